/*
 * Raises a general exception carrying the formatted amount when the claim's field 12 minus field
 * 13, floored at zero, exceeds the rule's currency value 0.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Maximum total cash advance.
 */

public class TeaRuleCASHTOTAL extends TccRule {

  public void run (GRow acc, GRow exp, GRow rxp) {
    GRow clm = G.data.getRow ("CLM");
    double total = clm.getNumber (12);
    double cash = clm.getNumber (13);
    double allowed = getCurrency (0);
    double nonadv = Math.max (0, total - cash);
    if (nonadv > allowed) {
      setGenException (new String [] { G.formatC (nonadv) });
    }
  }
}
