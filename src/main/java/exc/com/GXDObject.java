package exc.com;

/**
 * General storage XD class includes any object. To check if such object
 * is a simple value or an array of values see if is not a String before.
 * It is not serialized to streams.
 *
 */
public class GXDObject extends GXDAdapter implements GField
{
  /**
   * This type is never written. toStream returns null and fromStream reads nothing.
   */
  private static final byte type_ = 8;
  protected Object obj_ = null;

  public  GXDObject()
  {
  }

  public  GXDObject(Object obj)
  {
    obj_ = obj;
  }

  public  GXDObject(WCBufferedStream buf)
  {
    this.fromStream(buf);
  }

  public final GField copy()
  {
    GXDObject gexc = new GXDObject();
    gexc.load(this);
    return gexc;
  }

  /**
   * Reads nothing, so a GXDObject built from a stream holds null.
   */
  protected final void fromStream(WCBufferedStream buf)
  {
  }

  public final int getType()
  {
    return type_;
  }

  public final void load(GField gf)
  {
    // Shares the same object reference rather than copying it, and sends no change notice.
    obj_ = ((GXDObject)gf).obj_;
  }

  public final WCBufferedStream toStream()
  {
    // Callers that serialize fields must handle this null.
    return null;
  }
}
