/*
 * Accepts only entries that e.isCard reports as card items, showing EOEC otherwise. Delete hands
 * the linked card expense to TeaAdvance.onDeleteEx and returns false.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;

class TeaCredCTB extends TeaExpBase {

  /**
   * check entry
   */
  protected boolean onCheck(GRow gr) {
    boolean rc;

    if (e.isCard(gr)) {
      rc = true;
    } else {
      // error
      e.errorBox(G.gs("EOEC"));
      rc = false;
    }
    return rc;
  }

  protected boolean onDelete(GRow g) {
    TccCard card = (TccCard) G.createObject("exc.tea.TccCard");
    TeaAdvance.onDeleteEx(card.getExpense(g.getText(66)), e);
    return false;
  }
}
