package exc.com;

/**
 * A presentation bound to a field. The field calls changed() after each value change while
 * isVisible() is true.
 *
 * @see GXDAdapter#setRef
 */
public interface GXRef {
  public boolean isVisible();
  public void changed();
}
