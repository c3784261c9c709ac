/*
 * Raises an expense exception with the formatted limit and today's date when a REIM expense's date
 * in field 2 lies more than rule number 0 before today. A receipt row with the same date and the
 * same field 0 cancels it.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;

/**
 * This is older than <n> date.
 */

public class TeaRuleOLD extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    int limit = (int)getNumber (0);
    double today = G.today();
    double expdate = exp.getDate (2);
    boolean gen = false;
    // The test is strict, so an expense exactly limit units old is not flagged.
    if (today - expdate > limit) {
      if (exp.getText (13).equals("REIM")) {
        gen = true;
      }
    }
    if (rxp != null) { // do not trigger if receipt
      if (rxp.getDate (2) == expdate) { // same date
        if (rxp.getText (0).equals (exp.getText (0))) {
          gen = false;
        }
      }
    }
    if (gen) {
      String [] details = new String [2];
      details [0] = GUtil.format (limit, 0);
      details [1] = WCDate.getMDY (today);
  	  setExpException (details);
    }
  }
}
