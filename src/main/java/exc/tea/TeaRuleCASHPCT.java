/*
 * Raises a general exception when claim total minus cash, floored at zero, as a percent of the
 * total exceeds rule number 0; e.g. total 200 and cash 50 give 75%.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Maximum % cash eligible.
 */

public class TeaRuleCASHPCT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    GRow clm = G.data.getRow ("CLM");
    double total = clm.getNumber (12);
    double cash = clm.getNumber (13);
    double allowed = getNumber (0);
    double nonadv = Math.max (0, total - cash);
    if ((nonadv / total) * 100 > allowed) {
      setGenException ();
    }
  }
}
