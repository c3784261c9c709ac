/*
 * Raises a general exception when any comment in the claim's CMT list has an author, field 1,
 * other than the current user's full name.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;

public class TeaRuleCOMMENT extends TccRule {
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    GRow cmtList = G.data.getRow ("CMT");
    int count = cmtList.count (); // all comments
    if (count == 0) { return; }
    GRow user = G.data.getRow ("USER");
    String mine = FeProfile.getFullName (user);
    int i = 0;
    for ( ; i < count; i++) {
      String name = cmtList.getRow (i).getText (1);
      if (!name.equals (mine)) { break; }
    }
    // i stays below count only when the loop broke on another author.
    if (i < count) {
      setGenException ();
    }
  }
}
