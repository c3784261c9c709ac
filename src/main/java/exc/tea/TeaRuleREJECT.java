/*
 * Raises a general exception whenever the REJECT data row has children, passing its texts 0 and 1
 * as details.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Automatically illiminable
 */

public class TeaRuleREJECT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    GRow wkh = G.data.getRow ("REJECT");
    if (wkh.count () > 0) {
      String [] details = new String [2];
      details [0] = wkh.getText (0); 
      details [1] = wkh.getText (1);
      setGenException (details);
    }
  }
}
