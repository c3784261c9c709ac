/*
 * Builds the rows of the claim summary and its detail views from a totals array indexed by
 * position, through the sendOut and showZeros helpers of TeaSumBase. The constructor reads a
 * deduction amount into extra_ from the third '~' token of BPDPAY when the profile enables pay
 * deduction; getSummary, onChange and shouldAdjust then use extra_ to label a small balance owed,
 * to hand the amount out on code 1001, and to ask for adjustment.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GPanel;

public class TeaSum extends TeaSumBase {
  
  /**
   * Set once at construction; any exception while reading it leaves zero.
   */
  private double extra_ = 0;

  public TeaSum () {
    try {
      String bpdpay = G.vars.getText ("BPDPAY");
      String [] line = GUtil.getTokens (bpdpay, '~');
      if (deductPay ()) {
        extra_ = GUtil.str2num (line [2]);
      }
    } catch (Exception ex) {
      extra_ = 0;
    }
  }
  
  /**
   * True when field 14 of profile part 1 equals GPanel.YES; it is read again on each call, while
   * extra_ keeps the value found at construction.
   */
  protected boolean deductPay () { 
    GRow prof = G.data.getRow ("PROFILE");
    GRow part1 = FeProfile.getPart (prof, 1);
    return part1.getText (14).equals (GPanel.YES);
  }

  /**
   * ver picks the view: 0 user amounts, 1 company amounts, 3 detail, 4 all amounts; any other
   * value yields only the placeholder row.
   */
  protected GRow getDetail (double total [], int ver) {
    showZeros (false);
    GRow out = new GRow ();
    if (ver == 0) { // user amounts
      sendOut (out, G.gs ("EA06"), total [17]);
      sendOut (out, G.gs ("EA07"), total [20]);
      sendOut (out, G.gs ("EA08"), total [11]);
      sendOut (out, G.gs ("EA09"), total [14]);
    } else if (ver == 1) { // company amounts
      sendOut (out, G.gs ("EA10"), total [19]);
      sendOut (out, G.gs ("EA11"), total [22]);
      sendOut (out, G.gs ("EA12"), total [13]);
      sendOut (out, G.gs ("EA13"), total [16]);
      sendOut (out, G.gs ("EA14"), total [28]);
      sendOut (out, G.gs ("EA15"), total [3]);
    } else if (ver == 3) { // detail
      sendOut (out, G.gs ("EA16"), total [17]);
      // In the detail view entries 19 and 22 are shown with the sign reversed, next to 17 and 20.
      sendOut (out, G.gs ("EA17"), -1 * total [19]);
      sendOut (out, G.gs ("EA18"), total [20]);
      sendOut (out, G.gs ("EA19"), -1 * total [22]);
      sendOut (out, G.gs ("EA20"), total [10]);
      // cards
      GRow card = G.data.getRow ("CRD");
      int count = card.count ();
      // Card lines appear only with two or more cards, each labelled by the last four characters
      // of field 0, e.g. "123456789" gives "6789"; shorter numbers are skipped.
      if (count > 1) {
        for (int i = 0; i < count; i++) {
          GRow one = card.getRow (i);
          String num = one.getText (0);
          int len = num.length ();
          if (len >= 4) {
            sendOut (out, G.gss ("EA21", num.substring (len - 4)), one.getNumber (1));
          }
        }
      }
    } else if (ver == 4) { // all amounts
      sendOut (out, G.gs ("EA22"), total [11]);
      sendOut (out, G.gs ("EA23"), -1 * total [13]);
      sendOut (out, G.gs ("EA24"), -1 * total [28]);
      sendOut (out, G.gs ("EA20"), -1 * total [10]);
    }
    // Callers therefore always get at least one row, the EA25 text.
    if (out.count () == 0) { // nothing to show
      GRow grw = new GRow ();
      grw.setText (0, G.gs ("EA25"));
      out.addRow (grw);
    }
    return out;
  }
  
  /**
   * Returns the D:SUMMSG text only when total[19] is positive, otherwise an empty string.
   */
  protected String getMessage (double [] total) {
    String mess = "";
    if (total [19] > 0) {
      mess = G.vars.getText ("D:SUMMSG");
    }
    return mess;
  }

  protected GRow getSummary (double total []) {
    showZeros (true);
    GRow out = new GRow ();
    sendOut (out, G.gs ("EA01"), total [0], "Y", "Y");
    sendOut (out, G.gs ("EA02"), total [1]);
    sendOut (out, G.gs ("EA03"), total [4]);
    String adj = null;
    int ind = -1;
    // The EA04 row gets the ADJ text and indicator 100 only when canAdjust and shouldAdjust both
    // hold; otherwise null and -1 are passed.
    if (canAdjust () && shouldAdjust ()) { adj = G.gs ("ADJ"); ind = 100 ; }
    sendOut (out, G.gs ("EA04"), total [9], null, null, adj, ind);
    String label;
    double to_user = total [8];
    // A zero or positive balance uses DU2; a negative one uses EA05 when deduction is on and its
    // size is within extra_, else DEC, e.g. extra_ 50: -30 gives EA05, -80 gives DEC.
    if (to_user >= 0) {
      label = G.gss ("DU2", G.vars.getText ("SYS@EMP"));
    } else {
      if (deductPay () && Math.abs (to_user) <= extra_) {
        label = G.gs ("EA05");
      } else {
        label = G.gs ("DEC");
      }
    }
    // The amount is printed as its absolute value, since the label already carries the direction.
    sendOut (out, label, Math.abs (total [8]), "Y", "Y");
    showZeros (false);
    return out;
  }
  
  public boolean onChange (int code, Object caller, Object okay, Object data) {
    switch (code) {
    case 1001:
      double [] tot = (double [])caller;
      // For code 1001 the caller must be a double array; slot 0 is overwritten with extra_ before
      // the base class handles the event.
      tot [0] = extra_; // amount to deduct
      break;
    default:
      break;
    }
    return super.onChange (code, caller, okay, data);
  }
  
  protected boolean shouldAdjust () {
    // The non-short-circuit | always runs super.shouldAdjust; the result is true when the base
    // says so or deduction is on with a positive extra_.
    return super.shouldAdjust () | (deductPay () && extra_ > 0);
  }
  
  //
  // main total method, first call
  //

  protected void totalStart () {}

  //
  // per expense, main loop
  //

  protected void totalExp (GRow acc, GRow exp, double [] total) {}
  
  //
  // at end, execute summary, clean up
  //
  
  protected void totalEnd (double [] total) {}
}
