/*
 * When TccBase.getSpouse() is true, calls setReceipt with true and the rule's text as detail.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Spouse receipt needed
 */

public class TeaRuleSPOREC extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (TccBase.getSpouse ()) {
      String [] details = new String [2];
      details [0] = text; 
      details [1] = "";
      setReceipt (true, details);
    }
  }
}
