/*
 * Raises a general exception when the claim total in field 8 exceeds the rule's currency limit,
 * value 1 for foreign claims and value 0 otherwise; a limit of zero or less disables it.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Maximum allowed report total.
 */

public class TeaRuleTOTAL extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    GRow clm = G.data.getRow ("CLM");
    double total = clm.getNumber (8);
    int use = TccBase.getForeign () ? 1 : 0;
    double limit = getCurrency (use);
    if (total > limit && limit > 0) {
      String [] details = new String [2];
      details [0] = G.formatC (total);
      details [1] = G.formatC (limit);
      setGenException (details);
    }
  }
}
