/*
 * Raises an expense exception when the seat class in field 69 occurs in the rule's class list,
 * which is "F" when empty.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Seat class not allowed.
 */

public class TeaRuleSEAT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    String classes = getText (0);
    if (classes.length () == 0) {
      classes = "F";
    }
    String seat = exp.getText (69);
    if (seat.length () > 0 && classes.indexOf (seat) != -1) {
      setExpException ();
    }
  }
}
