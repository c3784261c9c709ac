/*
 * Records an audit reason chosen from the "AUD" list, plus a free comment, in an "AUD" row held
 * inside CLM row 52; onStart creates that row if it is missing. The combo and text area are bound
 * to text columns 8 and 9 of that buffer. onOpen runs G.tag2text on the buffer before focusing the
 * combo, and OK runs G.text2tag and then stamps column 3 with today's date. Both buttons send
 * message 100, and onChange reads the text of the item passed as s2 to tell OK from Cancel. getMis
 * hands the same buffer row to the caller.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
 A TccAudRsn is where you enter a reason of an error.
 */

public class TccAudRsn extends GPanel {


	private static final int TYPE = 0;
	private static final int REASON = 1;

	private static final int yDelta = 19;  // distance between items (vertical)
	private static final int cxButton = 60;

	private GCombo fType = null;
	private GTextArea fReason = null;

	private GRow grBuf_ = null; // reason data buffer

	/**
	 * The reason is stored in column TEXT and the comment in TEXT + 1. TAG is the column that
	 * G.text2tag and G.tag2text convert together with TEXT.
	 */
	private static final int TEXT = 8;
	private static final int TAG = 10;


	public TccAudRsn() {
		setResize(6);
		setSize(450, 145);
	}

	/**
	 * Returns the row that lives inside CLM, so the caller sees edits made here; it is null until
	 * onStart runs.
	 */
	protected GRow getMis() {
		return grBuf_;
	}

	//============================================================
	// Overrides
	//============================================================
	public final boolean onChange(int id, Object source, Object s1, Object s2) {

		switch (id) {
			case 100: {
				String s = ((GXItem) s2).getText();

				// if user press OK, validate
				if (s.equals(GPanel.OK)) {
					// Only OK checks for a reason; Cancel closes without validating or saving.
					if (fType.isBlank()) {
						error(fType, GPanel.REQUIRED);
						return true;
					}

					// now save AUD reason info
					G.text2tag("AUD", grBuf_, TAG, TEXT);
					grBuf_.setDate(3, G.today()); // set or reset audit date
				}
				// The button text (OK or CANCEL) becomes the close result.
				close(s);
				break;
			}
		}
		return true;
	}

	public boolean onOpen() {

		G.tag2text("AUD", grBuf_, TAG, TEXT);
		setCursor(fType);
		return true;
	}

	//============================================================
	//
	//============================================================
	public void onStart() {
		// define buffer
		GRow clm = G.data.getRow("CLM");
		GRow mis = clm.getRow(52);

		grBuf_ = mis.findRow(0, "AUD"); // find reason buffer
		if (grBuf_ == null) { // none exists, create it
			grBuf_ = new GRow();
			grBuf_.setText(0, "AUD");
			grBuf_.setNumber(1, 1); // row size of text area
			mis.addRow(grBuf_);
		}

		setTitle(G.gs("AU1"));
		GRow audit = G.data.getRow("CLM");
		int x, y;

		Font f = G.getFont("Helvetica", Font.BOLD + Font.ITALIC, 15);

		GXItem i = new GPicture("sum2.gif");
		add(5, 5, i);

		String title = G.gs("IAR");

		i = new GText(title);
		i.setFont(f);
		i.setForeground(Color.blue);
		add(40, 10, i);

		x = 70;
		y = 50;

		// (2) Reason text area
		// ~~~~~~~~~~~~~~~~~~~~
		fType = new GCombo(grBuf_.defineText(TEXT));
		fType.setLabelc(G.gs("RES"));
		fType.setSearch(true); // set search mode
		fType.setEntry(false);

		GRow ret = G.getList("AUD"); // audit reason list
		int n = ret.count();
		for (int ii = 0; ii < n; ii++)
			fType.add(ret.getRow(ii).getText(0));
		add(x, y, 350, 18, fType);
		fType.setProtectPanel(false);

		y += 19 + 3;
		// The comment is bound to column 9, next to the reason.
		fReason = new GTextArea(grBuf_.defineText(TEXT + 1), 1);
		fReason.setLabelc(G.gs("CMT"));
		add(x, y, 350, 38, fReason);
		fReason.setProtectPanel(false);


		// (3) Add OK and Cancel buttons
		// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		GButtonGroup g = new GButtonGroup();
		add(g);
		GButton b = new GButton(GPanel.OK);
		b.setMessage(100);
		// The button stores itself as its object so that onChange can read its text from s2.
		b.setObject(b);
		x = 20;
		add(x, fReason.bottom() + 8, cxButton, 20, b);
		g.add(b);
		g.setDefault(b);
		b = new GButton(GPanel.CANCEL);
		b.setMessage(100);
		b.setObject(b);
		x = g.getItems() == null ? 0 : 0;
		// Cancel is placed to the right of the previously added item.
		x = getPreviousRight(b);
		add(x, fReason.bottom() + 8, cxButton, 20, b);
		g.add(b);
	}
}
