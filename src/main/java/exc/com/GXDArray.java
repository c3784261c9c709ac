/*
 * Holds an array of strings as a GField of type 5. The stream form is the type byte, an int count
 * and then that many strings, and fromStream reads them back in the same order. copy and load give
 * the receiver its own array, and load then notifies the attached references.
 */
package exc.com;

/**
 * Simple text modifyable array.
 *
 */
public class GXDArray extends GXDAdapter implements GField
{
  private static final byte type_ = 5;
  private static final int basecount_ = 18;
  protected String[] sa_ = null;

  public  GXDArray(){}

  public  GXDArray(String[] sa)
  {
    sa_ = sa;
  }

  public  GXDArray(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    this.fromStream(buf);
  }

  public final GField copy()
  {
    GXDArray gexc = new GXDArray();
    gexc.load(this);
    return gexc;
  }

  protected final void fromStream(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    try
    {
      // Skips the type byte that toStream writes first.
      buf.unbuffer(1);
      int len = buf.unbufferInt();
      if( len < 0 )
        throw new Exception("Corrupted data GField");
      // The initial capacity is capped at 100, so a large count read from the stream does not
      // preallocate; the vector grows as strings are actually read.
      GVector v = new GVector(Math.min(len, 100));
      for(int i=0; i < len; i++)
        v.addElement(buf.unbufferString());
      sa_ = v.toStringArray();
    }
    catch(WCBufferException ex)
    {
      throw new Exception("Corrupted data GField");
    }
  }

  public final int getType()
  {
    return type_;
  }

  public final void load(GField gf)
  {
    // The cast throws ClassCastException if gf is not a GXDArray.
    sa_ = (((GXDArray)gf).sa_).clone();
    super.checkRef();
  }

  public final WCBufferedStream toStream()
  {
    // Buffer size estimate: the characters of each string plus 4 per string, e.g. {"ab","c"} gives
    // 3 + 8 = 11, plus basecount_ 18.
    int tlen = 0;
    for(int i=0; i < sa_.length; i++)
      tlen += sa_[i].length();
    tlen += sa_.length * 4; // extra bytes per string
    WCBufferedStream buf = new WCBufferedStream(basecount_ + tlen);
    buf.buffer(type_);
    buf.bufferInt(sa_.length);
    for(int i=0; i < sa_.length; i++)
      buf.bufferString(sa_[i]);
    return buf;
  }
}
