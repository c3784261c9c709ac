/*
 * For master expenses only, raises an expense exception when the vendor in field 23 starts with
 * "OTH:".
 */
package exc.tea;

import exc.com.GRow;

/**
 * Other vendor allowed.
 */

public class TeaRuleVENDOR extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (rxp != null) { return; }
    if (exp.getText (23).startsWith ("OTH:")) {
      setExpException ();
    }
  }
}
