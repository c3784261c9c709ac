/*
 * When TccBase.getSpouse() is true, raises a general exception carrying the claim's field 23
 * amount, formatted with G.format.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

/**
 * Spouse disallowed.
 */

public class TeaRuleSPOUSE extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (TccBase.getSpouse ()) {
      GRow clm = G.data.getRow ("CLM");
      double spouse = clm.getNumber (23);
      setGenException (new String [] { G.format (spouse) });
    }
  }
}
