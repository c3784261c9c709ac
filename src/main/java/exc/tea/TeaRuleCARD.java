/*
 * For master expenses only (rxp null), raises an expense exception unless field 21 equals "CARD".
 */
package exc.tea;

import exc.com.GRow;

/**
 * Used other than credit card
 */

public class TeaRuleCARD extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (rxp != null) { return; }
    if (!exp.getText (21).equals ("CARD")) {
      setExpException ();
    }
  }
}
