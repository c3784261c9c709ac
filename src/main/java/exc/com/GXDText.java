/*
 * Holds a string as a GField of type 1, optionally converted through a GXTrans. Values pass
 * through ss on the way in and gs on the way out. The translation (h2c in, c2h out) is applied
 * only when the host argument is the very GXTrans set with setTrans; otherwise the string is
 * stored and returned as is. The stream form is the type byte followed by the stored, untranslated
 * string.
 */
package exc.com;

/**
 * Simple text modifyable. Optionally using an array of translation
 * assigned to ramdon.
 *
 */
public class GXDText extends GXDAdapter implements GField
{
  private static final byte type_ = 1;
  private static final int basecount_ = 18;
  private String s_ = "";
  private GXTrans tr_ = null;

  public  GXDText(){}

  public  GXDText(String s)
  {
    // With a null host no translation takes place, so s is stored as given.
    ss(s, null);
  }

  public  GXDText(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    this.fromStream(buf);
  }

  public final void clear()
  {
    s_ = "";
    super.checkRef();
  }

  public final GField copy()
  {
    GXDText gexc = new GXDText();
    gexc.load(this);
    return gexc;
  }

  protected final void fromStream(WCBufferedStream buf)
  throws  Exception,
          WCBufferException
  {
    try
    {
      // Skips the type byte.
      buf.unbuffer(1);
      s_ = buf.unbufferString();
    }
    catch(WCBufferException ex)
    {
      throw new Exception("Corrupted data GField");
    }
  }

  public final Object getDataAsObject(Object host)
  {
    return gs(host);
  }

  public final double getNumber()
  {
    // Parsed from the untranslated string with GUtil.str2num.
    return GUtil.str2num(gs());
  }

  public final String getText()
  {
    return gs();
  }
  public final String getText(Object host)
  {
    return gs(host);
  }

  public final int getType()
  {
    return type_;
  }

  private String gs()
  {
    return gs(null);
  }

  private String gs(Object host)
  {
    // This is an identity comparison: a null host or a different GXTrans instance leaves s_
    // unconverted.
    if( tr_ != null && tr_ == host )
      return tr_.c2h(s_);
    else
      return s_;
  }

  public boolean isBlank()
  {
    // Whitespace-only text counts as blank.
    return getText().trim().length() == 0;
  }

  public final boolean isEqual(GField fl)
  {
    GXDText gd1;
    try
    {
      gd1 = (GXDText)fl;
    }
    catch(Exception e)
    {
      return false;
    }
    // Compares the stored, untranslated strings; any field that is not a GXDText gives false.
    return s_.equals(gd1.s_);
  }

  public final void load(GField fl)
  {
    // Takes the source's text through getText(), so a non-text source also works, e.g. a GXDNumber
    // gives its formatted value.
    ss(fl.getText(), null);
    super.checkRef();
  }

  /**
   * Execute a load operation using specified value.
   */
  public final void setData(String val)
  {
    ss(val, null);
    super.checkRef();
  }
  /**
   * Assign the value without any translation.
   */
  public final void setText(String val)
  {
    setText(val, null);
  }
  /**
   * Assign a new value transforming characters if specified host refers existent translation.
   * @see #setTrans(GXTrans)
   */
  public final void setText(String val, Object host)
  {
    ss(val, host);
    super.checkRef();
  }

  /**
   * Assign an Array of Translations to the current field.
   * @see #setText
   */
  public void setTrans(GXTrans itr)
  {
    // The current value is not converted; only later calls to ss and gs with this host are
    // affected.
    tr_ = itr;
  }

  private void ss(String val, Object host)
  {
    if( tr_ != null && tr_ == host )
      s_ = tr_.h2c(val);
    else
      s_ = val;
  }

  /**
   * @see #fromStream
   */
  public final WCBufferedStream toStream()
  {
    // Capacity is basecount_ plus the string's character count.
    WCBufferedStream buf = new WCBufferedStream(basecount_ + s_.length());
    buf.buffer(type_);
    buf.bufferString(s_);
    return buf;
  }

}
