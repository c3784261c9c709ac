package exc.com;

import exc.gx.G;

public class GXDDate extends GXDAdapter implements GField
{

  private static final int     basecount_ = 23;
  private static final byte type_ = 3;
  /**
   * Static, so it is shared by every GXDDate. setTextChk reads it right after its own setText
   * call.
   */
  private static boolean dateOk_;

  private double d_;

  public GXDDate() {
    d_ = 0.0;
  }

  public GXDDate(WCBufferedStream buf)
  throws WCBufferException
  {
    d_ = 0.0;
    this.fromStream(buf);
  }

  public final void clear()
  {
    d_ = 0.0;
    super.checkRef();
  }

  public final GField copy()
  {
    GXDDate gexc = new GXDDate();
    gexc.load(this);
    return gexc;
  }

  public void fromStream(WCBufferedStream buf)
  throws WCBufferException
  {
    // Buffer errors are passed on to the caller, leaving d_ at its previous value (0.0 when built
    // from a stream).
    try
    {
      buf.unbuffer(1);
      d_ = buf.unbufferDouble();
    }
    catch(WCBufferException ex)
    {
      throw ex;
    }
  }

  public final Object getDataAsObject(Object host)
  {
    return new Double(d_);
  }

  public final double getDate()
  {
    return d_;
  }

  public final double getNumber()
  {
    return d_;
  }

  public final String getText()
  {
    // Zero or negative values display as empty text.
    if(d_ > 0)
      return WCDate.getMDY(d_, false);
    else
      return "";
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
    GXDDate gd1;
    try
    {
      gd1 = (GXDDate)fl;
    }
    catch(Exception e)
    {
      return false;
    }
    return d_ == gd1.d_;
  }

  public final void load(GField fl)
  {
    // Copies through getNumber, so any field type can be loaded, not only GXDDate.
    d_ = fl.getNumber();
    super.checkRef();
  }

  public final void setData(double val)
  {
    d_ = val;
    super.checkRef();
  }

  public final void setDate(double val)
  {
    d_ = val;
    super.checkRef();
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

  /**
   * Parses the text as a date; an empty text clears the value.
   * Invalid dates leave the current value unchanged.
   */
  public final void setText(String val, Object fmt)
  {
    try
    {
      int num[] = new int[3];
      if( val.length() > 0 )
      {
        GUtil.lang.parseDateRaw(val, num);
        // The three parsed parts are passed in reverse array order.
        dateOk_ = WCDate.isValidDate(num[2], num[1], num[0]);
        if( dateOk_ )
          setNumber(WCDate.getDate(num[2], num[1], num[0]));
      }
      else
      {
        // Empty text clears the date and counts as valid.
        setNumber(0.0);
        dateOk_ = true;
      }
    }
    catch(Exception e){}
  }

  /**
   * Same as setText(val) but return a null message if GField is valid otherwise a string code is provided to print.
   */
  public String   setTextChk(String val)
  {
    String msg = null;
    // Reset first so that an exception inside setText is reported as an invalid date.
    dateOk_ = false;
    setText(val);
    if( ! dateOk_ )
      msg = G.gs_("DIN");
    return msg;
  }

  /**
   * @see #fromStream
   */
  public final WCBufferedStream toStream()
  {
    // Fixed layout: one type byte, then the date as a double.
    WCBufferedStream buf = new WCBufferedStream(basecount_);
    buf.buffer(type_);
    buf.bufferDouble(d_);
    return buf;
  }
}
