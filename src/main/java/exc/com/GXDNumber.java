/*
 * Holds a double with a decimal count as a GField of type 2. Text is parsed with GUtil.str2num and
 * formatted with GUtil.format using dec_. The stream form is the type byte, dec_ as an int and
 * then the double. Setters that change the value call checkRef, so attached visible GXRef objects
 * are told.
 */
package exc.com;

public class GXDNumber extends GXDAdapter implements GField
{

  private static final int    basecount_  = 29; // includes type (byte)
  private static final byte type_ = 2;

  private double d_ ;
  /**
   * The double constructor replaces this 2 with GUtil.getDecimal(); the stream constructor
   * replaces it with the stored count.
   */
  private int dec_ = 2;

  public GXDNumber() {
    this(0.0);
  }

  public GXDNumber(double val) {
    d_ = val;
    dec_ = GUtil.getDecimal();
  }

  public GXDNumber(WCBufferedStream buf)
  throws Exception,
         WCBufferException
  {
    this.fromStream(buf);
  }

  public final void clear()
  {
    d_ = 0.0;
    super.checkRef();
  }

  public final GField copy()
  {
    // The no-argument constructor sets defaults that load then overwrites from this field.
    GXDNumber gexc = new GXDNumber();
    gexc.load(this);
    return gexc;
  }

  public final void fromStream(WCBufferedStream buf)
  throws Exception,
         WCBufferException
  {
    try
    {
      // Skips the type byte; dec_ must be read before d_ to match toStream.
      buf.unbuffer(1);
      dec_ = buf.unbufferInt();
      d_ = buf.unbufferDouble();
    }
    catch(WCBufferException ex)
    {
      // Buffer read errors become a plain Exception with a corrupt-data message.
      throw new Exception("Corrupted data GXDNumber");
    }
  }

  public final Object getDataAsObject(Object host)
  {
    return new Double(d_);
  }

  public int getDecimal()
  {
    return dec_;
  }

  public final double getNumber()
  {
    return d_;
  }

  public final String getText()
  {
    return GUtil.format(d_, dec_);
  }

  public final int getType()
  {
    return type_;
  }

  public boolean isBlank()
  {
    return d_ == 0.0;
  }

  public final boolean isEqual(GField fl)
  {
    GXDNumber gd1;
    try
    {
      gd1 = (GXDNumber)fl;
    }
    catch(Exception e)
    {
      return false;
    }
    // Compares only the values; dec_ is ignored, so 1.5 with 1 decimal equals 1.5 with 3 decimals.
    return d_ == gd1.d_;
  }

  public final void load(GField fl)
  {
    // Unlike isEqual, a field of another type raises ClassCastException here.
    GXDNumber gd1 = (GXDNumber)fl;
    dec_ = gd1.dec_;
    d_ = gd1.d_;
    super.checkRef();
  }

  public void setDecimal(int dec)
  {
    // Does not call checkRef, so displays are not notified of the new decimal count.
    dec_ = dec;
  }

  public final void setNumber(double val)
  {
    d_ = val;
    super.checkRef();
  }

  public final void setText(String val)
  {
    setText(val, null);
  }

  public final void setText(String val, Object fmt)
  {
    d_ = GUtil.str2num(val);
    super.checkRef();
  }

  /**
   * @see #fromStream
   */
  public final WCBufferedStream toStream()
  {
    // The capacity is fixed because the record always holds one byte, one int and one double.
    WCBufferedStream buf = new WCBufferedStream(basecount_);
    buf.buffer(type_);
    buf.bufferInt(dec_);
    buf.bufferDouble(d_);
    return buf;
  }
}
