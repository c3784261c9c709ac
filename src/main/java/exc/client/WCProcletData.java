package exc.client;

import exc.com.WCObjectStream;

/**
 * This class is used by clients of WCProclet to send data back to the WCProclet.
 */

public class WCProcletData extends WCVector implements WCObjectStream {

  // Class level debug flag.
  static final boolean debug = false;

  public WCProcletData() {

  }

  /**
   * Sometimes the client may want to pass in common data. Clients implement
   * their own concrete classes that hold the common data. Name value pairs are
   * used to hold and pass the data.
   */
  public void add(WCNameValue nameValue) {
    super.addElement(nameValue);
  }

  /**
   * Add a generic object to the name/value list.
   */
  public void add(String name, Object object) {
    super.addElement(new WCNameValue(name, object));
  }

  /** Add data */
  public void addGRow(String name, byte[] data) {
    super.addElement(new WCNameValue(name, data, WCNameValue.GROW_TYPE));
  }

  /**
   * Debug output hook; does nothing.
   */

  protected void dbg(String s) {
  }

  /**
   * Get an object that is associated with the passed name. Objects are wrapped
   * with the WCNameValue class, and this will find the object with the passed
   * name-key. The key is normally built with classname.memberName, but it
   * doesn't have to be this values. This is just convention.
   * 
   * @param name
   *            java.lang.String
   * @return java.lang.Object
   */
  public Object get(String name) {
    Object ret = null;
    for (int i = 0; i < super.size(); i++) {
      ret = super.elementAt(i);
      if (ret instanceof WCNameValue) {
        WCNameValue na = (WCNameValue) ret;
        if (name.equals(na.getName())) {
          return na.getValue();
        }
      }
    }
    return null;
  }
}
