/*
 * Gift item panel that adds a purpose text area and a recipients button, keeps the button label in
 * step with the recipient subtable, and requires recipients for positive amounts. onStart must run
 * first because it stores drExp and creates fPurpose, fRecipients and fPic, which onChange,
 * setRecipientButton and protectData all use. Message 20002 from the button opens a TeaRecipients
 * popup on the RECIPIENTS subtable, and onCheck sends the same message itself when a required
 * recipient is missing. getPrintData turns the item and its recipients into label/value pairs.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPicture;
import exc.gx.GTextArea;
import exc.gx.GTextMsg;
import exc.gx.GXItem;

import java.awt.Color;

class TeaGifts extends TeaExpBase {

  public static final int PURPOSE = 65;
  public static final int RECIPIENTS = 43;

  //controls
  private GPicture fPic = null;
  private GTextArea fPurpose = null;
  private TeaRecipients theRecipients = null;
  private GRow drExp = null;  // HOLDER for the expense row
  private GButton fRecipients = null;
  /**
   * Recomputed from the amount on each check and relabel.
   */
  private boolean funder_ = false; //flag indicating if amount is negative

  // get the print data for a gift item.
  public String[][] getPrintData(GRow dr) {
    // Holds five label/value pairs: date, amount, description, recipient count and names. The
    // method returns null when there are no recipients.
    String[][] s = new String[5][2];
    GRow rc = dr.getRow(RECIPIENTS);
    Object obj = null;
    int count = rc.count();
    if (count == 0) { return null; }
    String sval = "";
    String sLastName = "", sFirstName = "", sSex = "", sRel = "", sMarried = "", sJob = "";
    s[0][0] = G.gs("DTE"); s[0][1] = WCDate.getMDY(dr.getNumber(2));
    s[1][0] = G.gs("AMT"); s[1][1] = dr.getText(3);
    s[2][0] = G.gs("DCR"); s[2][1] = dr.getText(65);
    s[3][0] = "# " + G.gs("ATT"); s[3][1] = GUtil.format(count, 0);
    for (int i = 0; i < rc.count(); i++) {
      GRow d = rc.getRow(i);
      String sn = d.getText(1);
      String sm = d.getText(3);
      String sd = d.getText(6);
      String sy = d.getText(4);
      // Each recipient adds its name and a date built from columns 3, 6 and 4, for example "Smith
      // (4/12/1980)".
      String ss = "(" + sm + "/" + sd + "/" + sy + ")";
      sval += " " + sn + " " + ss;
    }
    s[4][0] = G.gs("ATT"); s[4][1] = sval.trim();
    return s;
  }

  public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    switch (msg) {
      case 300:
        setRecipientButton();
        break;
      case 20002:
        theRecipients = (TeaRecipients)G.newObject("exc.tea.TeaRecipients");
       // An empty subtable is replaced by a fresh empty row before the popup edits it.
       if (drExp.getRow(RECIPIENTS).count() == 0) {
          GRow row = new GRow();
          drExp.setRow(RECIPIENTS, row);
        }
        if (!GUtil.de) {
          String stype = this.getOpt(1);
          // Option 1 selects the recipient type, and "AR" is used when it is blank.
          if (stype.length() == 0) { stype = "AR"; }
          theRecipients.onChange(1000, e.drExp.getRow(RECIPIENTS), stype, null);
          G.pop(e, theRecipients, G.gs("BP51"), -1, 0, 0);
          // Relabels the button so it shows the recipient count as it stands after the popup call.
          setRecipientButton();            
        }
        break;
      default:
        break;
    }
    // The base always returns true, so this panel never blocks a change.
    return super.onChange(msg, o1, o2, o3);
  }

  public boolean onCheck(GRow dr) {
    // the purpose is required unless type A; a positive amount needs at
    // least one recipient, otherwise the recipients are dropped.
    boolean ok = false;
    if (super.onCheck(dr)) {
      // When GUtil.de is set, every gift-specific check is skipped.
      if (GUtil.de) { return true; }
      if (!type("A") && fPurpose.isVisible() && fPurpose.isBlank()) { e.error(fPurpose, GTextMsg.getText(16)); }
      else {
        GRow rc = dr.getRow(RECIPIENTS);
        int min = 1;
        boolean bReq = recReq();
        funder_ = e.fAmt.getNumber() < 0.0;
        // A negative amount, such as -20, or a case where recipients are not required, drops the
        // subtable and passes the check.
        if (funder_ || !bReq) {
          dr.setRow(RECIPIENTS, null);
          ok = true;
        }
        else {
          if (bReq && rc.count() < min) {
            // Opens the recipients popup. The check passes only if at least one recipient exists
            // afterwards.
            onChange(20002, "", "", null);
            return (dr.getRow(RECIPIENTS).count() >= min);
          }
          ok = true;
        }
      }
    }
    return ok;
  }

  protected void onDisplay(GRow dr) {
    super.onDisplay(dr);
    setRecipientButton();
  }

  public void onNew(GRow dr) {
    super.onNew(dr);
    dr.clear(PURPOSE);
    dr.setRow(RECIPIENTS, null);
  }

  protected void onStart(GRow drExp) {
    int col = 87;
    int row = 3, cx = 180;
    GXItem x;
    x = e.fAmt;
    int colr = x.getOrigX() + x.getOrigCX();
    fPurpose = new GTextArea(drExp.defineText(PURPOSE));
    fPurpose.setTipText(G.gs("BP48"));
    fPurpose.setLabelc(G.gs("DCR"));
    fPurpose.setMaxLength(80);
    // The purpose field is only placed for non-A types. Placing it pushes the following rows down
    // two lines.
    if (!GUtil.de && !type("A")) { e.add(col, TccExpense.line[row], cx, 36, fPurpose); row += 2; }
    colr = col + cx;
    // common fields of the left column
    e.commonFieldsML_ = e.getItems().copy();
    // link button for recipients
    fRecipients = new GButton(G.gs("BP51") + "...");
    fRecipients.setBorder(Color.black);
    fRecipients.setMessage(20002);
    int rowr = TccExpense.line[4];
    fPic = new GPicture("people2.gif");
    fPic.setResize(16);
    if (!GUtil.de) {
      e.add(316, rowr - 4, fPic);
      e.add(356, rowr, 120, 24, fRecipients);
    }
    // common fields of the right column
    e.commonFieldsMR_ = e.getItems().copy();
    // Stored after layout. onChange and protectData read it later.
    this.drExp = drExp;
    // always do super to complete
    super.onStart(drExp);
  }

  protected void protectData(boolean how, boolean pall) {
    boolean ok = false;
    String cde = TccExpense.getCode(drExp);
    String s = cde + "/" + "BEN";
    // Protection applies when pall is set and the parent code occurs in "<own code>/BEN". For
    // example, own code GFT accepts a parent of GFT or BEN. Type 0 with how set also protects.
    ok = pall && (s.indexOf(TccExpense.getCode(e.getParent())) != -1);
    ok = (e.type_ == 0 && how) || ok;
    if (fPurpose != null) { fPurpose.setProtect(ok); }
    super.protectData(how, pall);
  }

  private boolean recReq() {
    // type 2 needs recipients only under an ADV parent.
    boolean ok = true;
    // Type 2 items need recipients only under an ADV parent. Every other type always needs them.
    if (e.type_ == 2 && !TccExpense.getCode(e.getParent()).equals("ADV")) { ok = false; }
    return ok;
  }

  private void setRecipientButton() {
    funder_ = (e.fAmt.getNumber() < 0.0);
    fRecipients.setVisible(!funder_ && recReq());
    fPic.setVisible(!funder_ && recReq());
    // With a negative amount the button and picture stay hidden and the label is not updated.
    if (funder_) { return; }
    int nc = e.drExp.getRow(RECIPIENTS).count();
    Color c = Color.black;
    String s = G.gs("BP51");
    // With 0 recipients the label is the plain text plus "..." in black. With 3 it reads "3
    // <text>..." in darker blue.
    if (nc == 0) { s += "..."; }
    else {
      s = "" + nc + " " + s + "..."; c = Color.blue.darker();
    }
    fRecipients.setText(s);
    fRecipients.setForeground(c);
  }
}
