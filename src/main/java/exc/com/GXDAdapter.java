package exc.com;

/**
 * GField Adapter with empty methods. Useful for simple fields. It notifyes a change
 * to the GXRef objects attached to this fields to alter the presentation.<br>
 * If you need GField methods, just extends from this class instead to implement
 * GField interface.
 *
 */
public class GXDAdapter
{
  /**
   * This stays null until the first setRef call, then grows by one entry for each distinct
   * reference.
   */
  private GXRef[] ref_ = null;

  /**
   * Only references that report themselves visible are told of the change. Subclasses call this
   * after each value change so bound presentations refresh.
   */
  protected void checkRef()
  {
    if( ref_ != null )
      for(int i=ref_.length-1; i>=0; i--)
        if( ref_[i].isVisible() )
          ref_[i].changed();
  }
  /**
   * Empty method.
   */
  public void     clear()
  {
  }
  /**
   * Empty method.
   */
  public GField   copy()
  {
    // Subclasses that can be copied override this and return a new field.
    return null;
  }
  /**
   * Empty method.
   */
  public Object   getDataAsObject(Object host)
  {
    return null;
  }
  /**
   * Empty method.
   */
  public double   getDate()
  {
    return 0;
  }
  /**
   * Empty method. It only provides a zero.
   * @see GUtil#getDecimal
   */
  public int      getDecimal()
  {
    return 0;
  }
  /**
   * Empty method. It only provides a zero.
   */
  public double   getNumber()
  {
    return 0.0;
  }

  /**
   * Return all related objects created for this field.
   * null if it wasn't created that related objects.
   */
  public GXRef[]    getRef()
  {
    return ref_;
  }
  /**
   * Empty method.
   */
  public String   getText()
  {
    return "";
  }
  /**
   * Return the current value converted to string. The host object is ignored here.
   *
   */
  public String   getText(Object host)
  {
    return getText();
  }
  /**
   * Empty method. Return if the field is blank.
   */
  public boolean  isBlank()
  {
    return false;
  }
  /**
   * Empty method.
   */
  public boolean  isEqual(GField fl)
  {
    // Any field compares equal here until a subclass overrides this.
    return true;
  }
  /**
   * Empty method.
   */
  public void     load(GField fl)
  {
  }
  /**
   * Empty method.
   */
  public void     setDate(double val)
  {
  }
  /**
   * Empty method.
   */
  public void     setDecimal(int dec)
  {
  }
  /**
   * Empty method.
   */
  public void     setNumber(double val)
  {
  }
  /**
   * Add a notifier to the field for a change in the presentation.
   * It is usefull when a field value goes changing and the value is presented automatic as for instance in grids representation.<br>
   * Multiple GXRef instances can be assigned to a field; a reference already assigned is not added twice.
   *
   * @param   ro   Reference to core field presentation.
   * @see GField
   */
  public void     setRef(GXRef ro)
  {
    // References are compared by identity, so an equal but distinct GXRef is still added.
    if( ref_ != null )
    {
      int len = ref_.length;
      for(int i=len-1; i >= 0; i--)
        if( ref_[i] == ro )// Allready assigned.
          return;
      // Copies into an array one longer, with ro placed last. For example, 2 references become 3.
      GXRef[] tmp = new GXRef[len + 1];
      for(int i=len-1; i >= 0; i--)
        tmp[i] = ref_[i];
      tmp[len] = ro;
      ref_ = tmp;
    }
    else
    {
      ref_ = new GXRef[1];
      ref_[0] = ro;
    }
  }
  /**
   * Empty method.
   */
  public void     setText(String txt)
  {
  }
  /**
   * Delegates to setText(val), ignoring the host object.
   */
  public void     setText(String val, Object host)
  {
    setText(val);
  }
  /**
   * Same as setText(val). No validation is done here, so null is always returned.
   */
  public String   setTextChk(String val)
  {
    // No validation happens at this level, so there is never an error message.
    setText(val);
    return null;
  }
  /**
   * Empty method.
   */
  public void     setTrans(GXTrans tr)
  {
  }
}
