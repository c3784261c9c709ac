/*
 * Raises a general exception when field 0 of any acc row occurs inside the rule's text 0; an empty
 * field 0 always matches, and the scan stops at the first hit.
 */
package exc.tea;

import exc.com.GRow;

/**
 * Agency availability
 */

public class TeaRuleAGENCY extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    boolean gen = false;
    for (int i = acc.count () - 1 ; i >= 0 && !gen; i--) {
      String agencies = getText (0);
      String find = acc.getRow (i).getText (0);
      gen = agencies.indexOf (find) == -1 ? false : true;
    }
    if (gen) { setGenException (); }
  }
}
