/*
 * Checks the vendor in field 23 of a master expense against the vendors allowed for its location
 * in field 32. The constructor builds hashCar_ once from the TEACARCTY table; run looks up the
 * location and, when the vendor is not listed, raises an expense exception naming up to five
 * allowed vendors from the CAR list. Locations without an entry, and lookups that throw, raise
 * nothing.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

import java.util.Hashtable;

/**
 * Used other than allowed vendor.
 */

public class TeaRuleVENDORCAR extends TccRule {
  
  private Hashtable hashLoc_ = null;
  private Hashtable hashCar_ = null;
  
  /**
   * Builds hashCar_ from TEACARCTY entries of the form "location^vendor", grouping vendors per
   * location into "/a/b/" strings. An empty table stores nothing.
   */
  public TeaRuleVENDORCAR () {
    hashLoc_ = new Hashtable ();
    hashCar_ = new Hashtable ();
    
    String [] codes = G.vars.getTable ("TEACARCTY");
    // Sorting makes entries of one location adjacent, which the grouping loop needs; e.g. L1^A,
    // L1^B, L2^C store L1 as "/A/B/" and L2 as "/C/".
    GUtil.sortList (codes, true);
    
    String lc = "";
    StringBuffer sb = new StringBuffer ();
    for (int i = 0; i < codes.length; i++) {
      String [] setup = GUtil.getTokens (codes [i], '^');
      // The first entry seeds lc so it joins the first group instead of flushing an empty one.
      if (i == 0) {
        lc = setup [0];
      }
      if (setup [0].equals (lc)) { // same as last
        sb.append ('/');
        sb.append (setup [1]);
      } else {
        sb.append ('/');
        hashCar_.put (lc, new String (sb));
        sb.setLength (0);
        sb.append ('/');
        sb.append (setup [1]);
        lc = setup [0];
      }
    }
    // The last group is never flushed inside the loop, so it is stored here.
    if (sb.length () > 0) {
      sb.append ('/');
      hashCar_.put (lc, new String (sb));
    }
  }
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    if (rxp != null) { // only look at master expense
      if (!rxp.getText (0).equals ("ADV")) { // canceled advance with split expense
        return;
      }
    }

    try {
      String location = exp.getText (32);
      String codes = (String)hashCar_.get (location);
      // A location with no entry has no vendor restriction and passes.
      if (codes != null) {
        String car = exp.getText (23);
        // Whole-code match against the '/'-joined vendor list.
        if (codes.indexOf ("/" + car + "/") == -1) {
          GRow list = G.getList ("CAR");
          int count = list.count ();
          StringBuffer cars = new StringBuffer ();
          int tokens = 5, k = 0;
          // Collects up to five CAR keys whose tag appears in the location's codes; key falls back
          // to field 1 when field 0 is empty.
          for (k = 0; k < count && tokens > 0; k++) {
            GRow current = list.getRow (k);
            String key = current.getText (0);
            if (key.length () == 0) {
              key = current.getText (1);
            }
            String tag = G.getListTag ("CAR", key);
            if (codes.indexOf (tag) != -1) {
              // The first match gets no leading comma, since tokens is still 5.
              if (tokens < 5) {
                cars.append (',');
              }
              cars.append (key);
              --tokens;
            }
          }
          // The ellipsis is added only when five matched and entries remain; a fifth match on the
          // last entry leaves k equal to count and adds none.
          if (tokens < 5 && k < count) {
            cars.append ("...");
          }
          String [] details = new String [1];
          details [0] = new String (cars);
          setExpException (details);
        }
        return;
      }
    } catch (Exception ex) {
      // Any exception in the lookup or list walk ends the rule without flagging the expense.
      return;
    }
  }
}
