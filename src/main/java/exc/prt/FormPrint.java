package exc.prt;

/**
 * A form that prints itself through GPrint; print() may run more than once.
 */
public interface FormPrint {

  public void print();
}
