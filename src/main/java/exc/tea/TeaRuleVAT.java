/*
 * For non-split expenses whose field 17 is not GUtil.NO, raises an expense exception for each VAT
 * row in field 103 whose field 6 parses to a positive number.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/**
 * Disallow VAT-able for this expense.
 */

public class TeaRuleVAT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    // Not triggered for VAT that is split entry.
    boolean gen = true;
    if (rxp == null) {
      GRow split = exp.getRow (46);
      int count = split.count ();
      if (count > 0) {
        gen = false;
      }
    }
    if (!gen) { return; }

    GRow vatList = exp.getRow (103);
    int count = vatList.count ();
    if (count == 0) { return; }
    if (exp.getText (17).equals (GUtil.NO)) { return; }
    for (int i = 0; i < count; i++) {
      GRow dbVat = vatList.getRow (i);
      String user = dbVat.getText (6);
      double check = GUtil.str2num (user);
      // Each positive row calls setExpException again, so two such rows raise it twice.
      if (check > 0) { setExpException (); }
    }
  }
}
