/*
 * Raises an expense exception when the expense's field 24 is non-empty and differs from the
 * ACCT_SHOWDEF value read at construction.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

public class TeaRuleACCT extends TccRule {
  
  private String showdef_ = G.vars.getText ("ACCT_SHOWDEF");
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    String acct = exp.getText (24);
    if (acct.length() > 0 && !acct.equals (showdef_)) {
      setExpException ();
    }
  }
}
