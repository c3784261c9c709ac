package exc.com;

/**
 * Translation between the code stored in a text field (c) and the text shown to the user (h).
 *
 * @see GXDText#setTrans
 */
public interface GXTrans {
  public String c2h(String code);
  public String h2c(String text);
}
