/*
 * Raises an expense exception for every expense it runs on.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Flagged for review 
 */

public class TeaRuleREVIEW extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    setExpException ();
  }
}
