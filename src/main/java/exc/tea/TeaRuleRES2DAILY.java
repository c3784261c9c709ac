/*
 * Checks daily reimbursed totals against location limits at two code levels. run splits the LOCEXP
 * variable into its first token and the remaining tokens joined by '/', then calls checkCodes once
 * per level with its own message. checkCodes collects matching expenses or split rows from acc,
 * sorts them by date, groups consecutive rows of one date, and flagTotal raises a general
 * exception for each group whose REIM total exceeds its limit.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;

/**
 * Sum by account number and location
 */

public class TeaRuleRES2DAILY extends TccRule {
  
  private void checkCodes (String code, GRow expl, String msg) {
    int count = expl.count ();
    GRow expl_use = new GRow ();
    for (int i = 0; i < count; i++) {
      GRow expense_i = expl.getRow (i);
      GRow split = expense_i.getRow (46);
      int split_count = split.count ();
      // A master with split rows contributes only its splits, each matched by its own field 0.
      if (split_count > 0) {
        for (int ii = 0; ii < split_count; ii++) {
          GRow split_i = split.getRow (ii);
          String check = split_i.getText (0);
          // Matching is by substring, so an empty field 0, or a code contained in a longer listed
          // code, also matches.
          if (code.indexOf (check) != -1) {
            expl_use.addRow (split_i);
          }
        }
      } else {
        String check = expense_i.getText (0);
        if (code.indexOf (check) != -1) {
          expl_use.addRow (expense_i);
        }
      }
    }
    // Sorting on field 2 puts rows of one date next to each other, which the grouping loop below
    // relies on.
    expl_use.sort (2, true);
    
    // A date of -1 means no group yet; the first row seeds the group's date and currency.
    double curdate = -1;
    String curcurrency = "";
    double currency_tot = 0;
    double currency_lmt = 0;
    
    int use_cnt = expl_use.count ();
    for (int i = 0; i < use_cnt; i++) {
      GRow expense_i = expl_use.getRow (i);
      if (curdate == -1) {
        curdate = expense_i.getDate (2);
        curcurrency = expense_i.getText (25);
      }

      double eva_date = expense_i.getDate (2);
      String eva_currency = expense_i.getText (25);
      String eva_type = expense_i.getText (13);
      double eva_amt = expense_i.getNumber (3);
      double eva_limit = expense_i.getNumber (87);
      
      boolean write_msg = false;
      boolean last_new = false;
      if (curdate == eva_date) {
        // Only REIM rows in the group's first currency add to the total; other rows on that date
        // are passed over.
        if (eva_currency.equals (curcurrency) && eva_type.equals ("REIM")) {
          currency_tot += eva_amt;
          currency_lmt = Math.max (currency_lmt, eva_limit); // in case they are not equal
        }
        if (i + 1 == use_cnt) { write_msg = true; } // must do this here for final records
      } else {
        // A date change closes the previous group and starts one from this row; e.g. rows D1 40
        // and D1 70 with limit 100, then D2 20: reaching D2 flags D1's 110 and starts D2 at 20.
        write_msg = true;
        last_new = i + 1 == use_cnt;
      }
      
      if (write_msg) {
        flagTotal (msg, currency_tot, currency_lmt, curdate, curcurrency);
        curdate = eva_date;
        curcurrency = eva_currency;
        currency_tot = 0;
        // The new group's limit comes from its first row even when that row is not REIM.
        currency_lmt = eva_limit;
        if (eva_type.equals ("REIM")) { // in case it is plan
          currency_tot = eva_amt;
        }
        // A last row on a new date forms its own group, which no later row will check.
        if (last_new) {
          flagTotal (msg, currency_tot, currency_lmt, curdate, curcurrency);
        }
      }
    }
  }

  /**
   * A zero limit means no limit; the details are the message, the total and limit formatted in the
   * group currency, and the group date.
   */
  private void flagTotal (String msg, double currency_tot, double currency_lmt, double curdate,
      String curcurrency) {
    if (currency_tot > currency_lmt && currency_lmt != 0) {
      String [] details = new String [4];
      details [0] = msg;
      details [1] = G.formatC (currency_tot, curcurrency);
      details [2] = WCDate.getMDY (curdate);
      details [3] = G.formatC (currency_lmt, curcurrency);
      setGenException (details);
    }
  }
  
  public void run (GRow acc, GRow exp, GRow rxp) {
    String locid = getText (0);
    String codes = G.vars.getText ("LOCEXP");
    String [] dueling = GUtil.getTokens (codes, '~');
    String lowLevel = dueling [0]; // locations
    StringBuffer sb = new StringBuffer ();
    // Token 0 is checked alone; tokens 1 onward are each followed by '/', e.g. tokens A, C, D give
    // "A" and "C/D/".
    for (int i = 1; i < dueling.length; i++) {
      sb.append (dueling [i]);
      sb.append ('/');
    }
    String highLevel = new String (sb);
    // Both levels scan all of acc, so an expense matching both code sets is counted in each.
    checkCodes (lowLevel, acc, G.gs ("RL41"));
    checkCodes (highLevel, acc, G.gs ("RL42"));
  }
}
