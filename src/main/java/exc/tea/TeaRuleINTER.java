/*
 * Raises a general exception whenever TccBase.getForeign() returns true.
 */
package exc.tea;

import exc.com.GRow;

public class TeaRuleINTER extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (TccBase.getForeign ()) {
      setGenException ();
    }
  }
}
