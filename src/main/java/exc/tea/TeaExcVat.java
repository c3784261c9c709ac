/*
 * Shows up to four tax amounts taken from the rows of a nested table, with one number field for
 * each row whose rate is above zero, and writes edited amounts back to those rows. onStart must
 * run before loadData because it creates the four fields. loadData must run before saveData
 * because it sets vat_ and attaches each visible field to its source row.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.GNumber;
import exc.gx.GXItem;

public class TeaExcVat extends TccExcPBase {
  private GNumber[] fAmt = null;
  private GRow vat_ = null;

  protected String getStatus(GRow dr, TccRule rule) { return COMPLETE; }

  protected void loadData(GRow dr) {
    vat_ = (GRow)dr.getObject(7);
    vat_ = vat_.getRow(103);
    vat_.count();
    int i = 0;
    // Only the first four rows are scanned. With rates 0, 5, 0 and 10, fields 0 and 1 show rows 1
    // and 3, and fields 2 and 3 are hidden.
    for (int j = 0; j < 4; j++) {
      GRow d = vat_.getRow(j);
      double rate = GUtil.str2num(d.getText(6));
      if (rate > 0) {
        fAmt[i].setVisible(true);
        fAmt[i].setLabelc(d.getText(1));
        fAmt[i].setNumber(d.getNumber(8));
        fAmt[i].setObject(d);
        i++;
      }
    }
    // Hidden fields lose their row, so saveData skips them.
    while (i < 4) {
      fAmt[i].setVisible(false);
      fAmt[i].setObject(null);
      i++;
    }
  }

  protected boolean onCheck(TccRule rule, GRow dr, boolean quiet) { return true; }
  protected void onDisplay(GRow dr) { super.onDisplay(dr); }

  public void onStart() {
    super.onStart();
    fAmt = new GNumber[4];
    for (int i = 0; i < fAmt.length; i++) {
      fAmt[i] = new GNumber();
      fAmt[i].setLabelc("Tax " + i);
      add(col1, line[2 + i], 0, 18, fAmt[i]);
     }
  }

  protected void saveData(GRow dr) {
    vat_.count();
    for (int i = 0; i < fAmt.length; i++) {
      if (fAmt[i].isVisible()) {
        GRow d = (GRow)fAmt[i].getObject();
        d.setNumber(8, fAmt[i].getNumber());
      }
    }
  }

}
