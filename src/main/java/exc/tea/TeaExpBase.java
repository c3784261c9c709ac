/*
 * Shared behaviour for the expense item panels. Change messages are always accepted, and the check
 * defers to e.checkCommonFields. On display, the reimbursement is set to RE3 when the parent row's
 * code is ADC.
 */
package exc.tea;

import exc.com.GRow;

/*------------------------------------------------------------------------------
Common base for the expense item panels.
------------------------------------------------------------------------------*/
class TeaExpBase extends TccExpBase {

  // EVENT HANDLING

  protected boolean onChange(int msg, Object o1, Object o2, Object o3) {
    return true;
  }

  protected boolean onCheck(GRow dr) {
    return e.checkCommonFields(true, true);
  }

  // POPULATION handling

  protected void onDisplay(GRow dr) {
    GRow drp = e.getParent();
    // Top-level items have no parent and keep their reimbursement.
    if (drp != null) {
      String cde = TccExpense.getCode(drp);
      if (cde.equals("ADC"))
        e.setReim("RE3");
    }
  }
  protected void onNew(GRow dr) { }

  protected void onStart(GRow dr) { super.onStart(dr); }

  protected void protectData(boolean how, boolean pall) {
    super.protectData(how, pall);
  }
}
