/*
 * Entry panel that links an item to one card credit. onStart builds a read-only amount field, a
 * combo of credits and a hidden red warning. onDisplay and onChange reload the combo from the
 * card's credit list. When the combo is empty, onDisplay shows the warning and beeps. Picking a
 * credit copies its absolute amount into the amount field. onCheck requires a selection and stores
 * the credit's expense key in field 66.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

/**
 * Entry panel for applying a card credit to an item
 */
class TeaCredCTA extends TeaExpBase {

  public static final int CREDIT = 65;
  GCombo fCombo = null;
  private GNumber fAmt = null;
  GRow credits_ = null;
  GText fWarn = null;

  private boolean comboCheck() {
    if (fCombo.count() == 0) {
      e.errorBox(G.gs("BP44"));
      return false;
    } else {
      return true;
    }
  }

  private String formatText(GRow gr) {
    StringBuffer sb = new StringBuffer();
    sb.append(WCDate.getMDY(gr.getDate(2)));
    sb.append(" | ");
    sb.append(G.format(gr.number(5)));
    sb.append(" | ");
    sb.append(gr.getText(4));
    return new String(sb);
  }

  protected void loadCombo() {
    // A protected combo keeps its current entries and is never rebuilt.
    if (fCombo.isProtected()) return;
    TccCard card = (TccCard) G.createObject("exc.tea.TccCard");
    TccItemize ti = (TccItemize) G
        .createObject("exc.tea.TccItemize");
    GRow crs = ti.getCredits();
    GRow crs2 = card.getCredits();
    credits_ = crs2;
    String typeCode;
    int n = crs.count();
    int m = crs2.count();
    GRow gr2;
    int jj;
    String exp = e.getParent().getText(83);
    fCombo.removeAll();
    // A credit is offered only if it is not marked APPLIED, its expense (row 6) has code OTX or
    // ADV, and its field 83 equals the parent's field 83.
    for (int k2 = 0; k2 < m; k2++) // recreate combo with only applicable credit items, excluding those applied to another expense
    {
      GRow gr = crs2.getRow(k2);
      {
        if (!gr.getText(0).equals(TccCard.APPLIED)) {
          gr2 = gr.getRow(6);
          typeCode = TccExpense.getCode(gr2);
          if (typeCode.equals("OTX") || typeCode.equals("ADV")) 
          	if (exp.equals(gr2.getText(83)))         	
          {
            boolean found=false;
            for (jj=0; jj<n; jj++) {
            	GRow tk = crs.getRow(jj);
            	// A credit counts as used elsewhere when another itemized credit has the negated
            	// amount and a field 66 equal to the expense's field 15. Example: an expense of
            	// 40.00 matches an itemized row of -40.00. The current row is skipped so that its
            	// own link stays selectable.
            	if (tk != ti.getCurrent() && gr2.getNumber(3)==(tk.getNumber(3)*-1))
            		if (gr2.getText(15).equals(tk.getText(66)))
            	{
            		found=true;
							break;
            	}            	
            }
            if (!found)
            	fCombo.add(formatText(gr), gr);
          }
        }
      }
    }
  }

  /**
   * notice change
   */
  public boolean onChange(int source, Object arg1, Object arg2, Object data) {
    switch (source) {
    case 100:
      GRow gr2 = (GRow) data;
      if (gr2 == null) {
        fAmt.clear();
      } else {
        // Credits may be stored as negatives, so a credit of -25.00 shows as 25.00.
        double d = Math.abs(gr2.getNumber(5));
        fAmt.setNumber(d);
      }
      break;
    }
    // The combo is rebuilt after every change, not only after a selection.
    loadCombo();
    return super.onChange(source, arg1, arg2, data);
  }

  /**
   * check entry
   */
  public boolean onCheck(GRow gr) {
    boolean rc = false;

    if (super.onCheck(gr)) {
      if (comboCheck()) {
        if (fCombo.isBlank()) {
          e.error(fCombo, GPanel.REQUIRED);
        } else {
          // The combo's object is the credit row, and row 6 is its expense. That expense's field
          // 15 goes into field 66, which loadCombo compares to exclude this credit elsewhere.
          GRow gr2 = (GRow) fCombo.getObject();
          gr2 = gr2.getRow(6);
          gr.setText(66, gr2.getText(15));
          rc = true;
        }
      }
    }
    return rc;
  }

  protected void onDisplay(GRow data) {
    super.onDisplay(data);
    boolean z;
    if (fCombo.isProtected() == false) {
      loadCombo();
      z = fCombo.count() == 0;
      fWarn.setVisible(z);
      if (z) {
        e.beep();
      }
    }
  }

  /**
   * define layout
   */
  protected void onStart(GRow data) {
    GVector rowItems;
    int L2 = 87;
    int T2 = 180;
    int line;
    // Replace amount with custom class
    fAmt = new GNumber(data.defineNumber(3));
    fAmt.setLabelc(G.gs("AMT"));
    fAmt.setTipText(G.gs("AOT"));
    fAmt.setProtect(true);
    fAmt.setBackground(Color.lightGray);
    e.substitute(e.fAmt, fAmt, 120, 18); // override defaults
    super.onStart(data);

    // create combo box
    line = TccExpense.line[3];
    fCombo = new GCombo(data.defineText(CREDIT));
    fCombo.setLabelc(G.gs("SEL"));
    fCombo.setTipText(G.gs("BP43"));
    fCombo.setEntry(false);
    // Message 100 makes a selection reach onChange as source 100.
    fCombo.setMessage(100);
    e.add(L2, line, (int) (T2 * 1.4), 18, fCombo);
    line = TccExpense.line[4];
    fWarn = new GText(G.gs("BP44"));
    fWarn.setForeground(Color.white);
    fWarn.setBackground(Color.red);
    fWarn.setBorder(Color.black);
    fWarn.setVisible(false);
    e.add(L2, line, fWarn);

    rowItems = e.getItems();
    e.commonFieldsML_ = rowItems.copy();
  }
}
