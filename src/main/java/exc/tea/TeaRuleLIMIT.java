/*
 * Compares an expense's REIM amount with a limit picked by type_: the rule's own currency value 0
 * for 'V', otherwise the TccExp amount for that type on the expense date. Subclasses fix type_ in
 * their constructors; split masters and non-REIM expenses raise nothing.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Maximum allowed expense amount, by the limit type passed in setType.
 */

public class TeaRuleLIMIT extends TccRule {
  
  private char type_ = 'A';
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    TccExp expense = getExpense ();
    if (expense == null) { return; }
    double allowed = 0;
    if (type_ == 'V') {
      allowed = getCurrency (0);
    } else {
      allowed = expense.getAmt (type_, exp.getDate (2));
    }
    double total = exp.getNumber (4);
    if (rxp == null) {
      GRow split = exp.getRow (46);
      int count = split.count ();
      if (count > 0) {
        return; // split master entries are not checked
      }
    }
    double reim = 0;
    if (exp.getText (13).equals ("REIM")) {
      reim = total;
    }
    // A zero limit disables the check; e.g. REIM 120 against limit 100 raises with details 120 and
    // 100.
    if (reim > allowed && allowed != 0) {
      String [] details = new String [2];
      details [0] = G.formatC (reim);
      details [1] = G.formatC (allowed);
      setExpException (details);
    }
  }
  
  protected void setType (char ch) {
    type_ = ch;
  }
}
