/*
 * For master expenses only, raises an expense exception when field 17 is GUtil.NO and field 16 is
 * GUtil.YES.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/**
 * Missing custom versus receipt.
 */

public class TeaRuleMISS extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (rxp != null) { return; }
    if (exp.getText (17).equals (GUtil.NO) && exp.getText (16).equals (GUtil.YES)) {
      setExpException ();
    }
  }
}
