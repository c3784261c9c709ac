/*
 * Raises a general exception carrying the WRK row's text 0 as detail whenever that text is
 * non-empty.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Corporate messages. 
 */

public class TeaRulePREPARE extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    String corp = G.data.getRow ("WRK").getText (0);
    if (corp.length () > 0) {
      String [] details = new String [1];
      details [0] = corp; 
      setGenException (details);
    }
  }
}
