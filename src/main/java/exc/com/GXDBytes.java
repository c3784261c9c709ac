/*
 * Holds a byte array as a GField of type 7, serialized as a type byte, an int length and the raw
 * bytes; fromStream reads them back in that order.
 */
package exc.com;

/**
 * Array of bytes.
 *
 */
public class GXDBytes extends GXDAdapter implements GField
{
  private static final byte type_ = 7;
  private static final int basecount_ = 8;
  protected byte[] ba_ = null;

  public  GXDBytes(){}

  public  GXDBytes(byte[] ba)
  {
    ba_ = ba;
  }

  public  GXDBytes(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    this.fromStream(buf);
  }

  public final GField copy()
  {
    GXDBytes gexc = new GXDBytes();
    gexc.load(this);
    return gexc;
  }

  protected final void fromStream(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    // A WCBufferException while reading is rethrown as a plain Exception with a corrupt-data
    // message.
    try
    {
      // Skips the type byte.
      buf.unbuffer(1);
      int len = buf.unbufferInt();
      if( len < 0 )
        throw new Exception("Corrupted data GField");
      byte[] s = buf.unbuffer(len);
      ba_ = s;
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
    // clone gives this field its own array, so later changes to the source array do not show here.
    ba_ = (((GXDBytes)gf).ba_).clone();
    super.checkRef();
  }

  public final WCBufferedStream toStream()
  {
    // Capacity is basecount_ plus one byte per array entry.
    int tlen = ba_.length;
    WCBufferedStream buf = new WCBufferedStream(basecount_ + tlen);
    buf.buffer(type_);
    buf.bufferInt(tlen);
    for(int i=0; i < tlen; i++)
      buf.buffer(ba_[i]);
    return buf;
  }
}
