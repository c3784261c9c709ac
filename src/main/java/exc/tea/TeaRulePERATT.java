/*
 * Raises an expense exception when the amount in field 4 divided by the attendee count exceeds the
 * rule's currency 0; the count is the rows of field 43, else field 55.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Maximum per attendee limit.
 */

public class TeaRulePERATT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    double limit = getCurrency (0);
    int na = 0;
    na = exp.getRow (43).count ();
    if (na == 0) { na = (int)exp.getNumber (55); }
    // A zero count skips the check rather than dividing by zero.
    if (na > 0) {
      double val = exp.getNumber (4) / na;
      if (val > limit) {
        String [] details = new String [1];
        details [0] = G.formatC (limit);
        setExpException (details);
      }
    }
  }
}
