/*
 * Raises an exception chosen by frequency: general for 'O', per expense for 'E' or 'C', none
 * otherwise.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Static message.
 */

public class TeaRuleALWAYS extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (freq == 'O') {
      setGenException ();
    } else if (freq == 'E' || freq == 'C') {
      setExpException ();
    }
  }
}
