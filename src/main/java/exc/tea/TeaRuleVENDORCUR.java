/*
 * Flags a master expense whose vendor code in field 23 is not in the allowed-vendor text D:PVEN
 * plus lexcode for its expense type. The expense exception lists up to five allowed vendor keys
 * from that type's list, with "..." when entries remain. A "NONE" list, an empty list for any
 * vendor but "OTH:", or any exception raises nothing.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

import java.util.Hashtable;

/**
 * Used other than allowed vendor.
 */

public class TeaRuleVENDORCUR extends TccRule {
  
  private Hashtable hashLoc_ = null;
  /**
   * Holds the vendor code of the expense being checked and is overwritten at the start of each
   * run.
   */
  private String vcode_ = null;
  
  public TeaRuleVENDORCUR () {
    hashLoc_ = new Hashtable ();
  }
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (rxp != null) { // only look at master expense which is how they are built
      if (!rxp.getText (0).equals ("ADV")) { // canceled advance with split expense
        return;
      }
    }
    
    boolean need = false;
    vcode_ = exp.getText (23);
    try {
      // lexcode is the venname_ of the TccExp that TccBase.exp maps from field 0; it names both
      // the variable and the list used for the detail.
      String lexcode = TccBase.exp.get (exp.getText (0)).venname_;
      String venlist = G.vars.getText ("D:PVEN" + lexcode);
      
      if (venlist.equals ("NONE")) {
        return;
      }
      // With an empty list only "OTH:" goes on, and it is then always flagged since it cannot be
      // found in an empty string.
      if (venlist.length () == 0 && !vcode_.equals ("OTH:")) {
        return; // no list to enforce
      }
      // Matching is by substring; the length test is needed because an empty code is found at
      // index 0 of any string.
      if (venlist.indexOf (vcode_) == -1 || vcode_.length () == 0) {
        need = true;
      }
      
      if (need) {
        GRow list = G.getList (lexcode);
        int count = list.count ();
        StringBuffer cars = new StringBuffer ();
        int tokens = 5, k = 0;
        // Up to five keys whose tag occurs in venlist are joined with commas; key falls back to
        // field 1 when field 0 is empty.
        for (k = 0; k < count && tokens > 0; k++) {
          GRow current = list.getRow (k);
          String key = current.getText (0);
          if (key.length () == 0) {
            key = current.getText (1);
          }
          String tag = G.getListTag (lexcode, key);
          if (venlist.indexOf (tag) != -1) {
            if (tokens < 5) {
              cars.append (',');
            }
            cars.append (key);
            --tokens;
          }
        }
        // The ellipsis appears only when five were found before the list ran out.
        if (tokens < 5 && k < count) {
          cars.append ("...");
        }
        String [] details = new String [1];
        details [0] = new String (cars);
        setExpException (details);
      }
    } catch (Exception ex) {
      return;
    }
  }
}
