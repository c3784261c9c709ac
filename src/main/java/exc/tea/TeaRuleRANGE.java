/*
 * Raises an expense exception when field 27 is below field 28 or above field 29; a bound of zero
 * is ignored.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Range set up for this expense type.
 */

public class TeaRuleRANGE extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    double low = exp.getNumber (28);
    double high = exp.getNumber (29);
    if ((low != 0 && exp.getNumber (27) < low) || (high != 0 && exp.getNumber (27) > high)) {
      setExpException ();
    }
  }
}
