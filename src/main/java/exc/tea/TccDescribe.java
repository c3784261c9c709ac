/*
 * Adds a required description text area, bound to text column 65, to the base expense panel for
 * every type except "A". onCheck passes only when the base checks pass and the area, if shown, is
 * filled.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTextArea;

class TccDescribe extends TeaExpBase {
	
	// additional item(s)
	public static final int REASON = 65;

	GTextArea fReason = null;

	public boolean onCheck(GRow g) {
		boolean v = false;
		if (super.onCheck(g)) {
			if (fReason!= null && fReason.isVisible() && fReason.isBlank())
				e.error(fReason, GPanel.REQUIRED);
			else
				v = true;
		}
		return v;
	}

	protected void onStart(GRow g) {
		super.onStart(g);
		final int millDef = 87;
		final int nameW = 180;

		if (!type("A")) {
			fReason = new GTextArea(g.defineText(REASON), 1);
			fReason.setLabelc(G.gs("DCR"));
			fReason.setTipText(G.gs("DEX"));
			fReason.setMaxLength(80);
			e.add(millDef, TccExpense.line[3], nameW, 37, fReason);
		}

        // The copy is taken after fReason is added, so it includes that field whenever one was
        // created.
        e.commonFieldsML_ = e.getItems().copy();
	}
}
