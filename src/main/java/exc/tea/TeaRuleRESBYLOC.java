/*
 * Raises an expense exception, with amount and limit formatted in the currency from field 25, when
 * a REIM expense's field 3 exceeds its location limit in field 87; a zero limit, another type or a
 * split master raises nothing.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Expense amount above its location limit.
 */

public class TeaRuleRESBYLOC extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    
    double limit = exp.getNumber (87);
    double currency = exp.getNumber (3);
    boolean all = true;
    if (rxp == null) { 
      GRow split = exp.getRow (46);
      int count = split.count ();
      if (count > 0) {
        return; // split master entries are not checked
      }
    }
    if (all && !exp.getText (13).equals ("REIM")) {
      currency = 0;
    }
    if (currency > limit && limit != 0) {
      String [] details = new String [2];
      String showDef = exp.getText (25);
      details [0] = G.formatC (currency, showDef);
      details [1] = G.formatC (limit, showDef);
      setExpException (details);
    }
  }
}
