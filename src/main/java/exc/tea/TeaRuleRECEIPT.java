/*
 * Calls setReceipt with true and the rule's text as detail, for every expense.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Receipt not needed
 */

public class TeaRuleRECEIPT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    String [] details = new String [2];
    details [0] = text; 
    details [1] = "";
    setReceipt (true, details);
  }
}
