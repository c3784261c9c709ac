/*
 * Lets the user change the amount charged to each card, working on a copy of the "CRD" rows that
 * is written back only when OK is pressed. onStart builds a card combo sorted by FeProfile card
 * index, plus an amount field and a range note. onOpen asks the parent panel for a payments total,
 * adds CLM column 12 to it to get dTotal_, and then loads the first card through the card-switch
 * branch. Each card switch and each OK first run updateCardEntry, which checks the typed amount
 * against the current card's limits and stores it. OK then writes column 2 of every card into CLM
 * column 28.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GNumCalc;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

// adjusting payment, how much to be adjusted and what card profile
public class TccAdjust extends GPanel {

	private GNumCalc fAmt = null;
	private GRow clm_ = null;
	private GRow cards_ = null;  // working copy of card data
	/**
	 * Total the card amounts may cover together; set once in onOpen and read by calcTotal.
	 */
	private double dTotal_;
	private double dMaxLimit_;
	private double dLowLimit_ = 0;
	private GText fNote_ = null;
	private boolean lower_;

	private GCombo fCard = null;
	private GRow grCard_ = null;
	private String lastCard_ = "";

	public TccAdjust() {
		super(false);
		clm_ = G.data.getRow("CLM");
		cards_ = (GRow) G.data.getRow("CRD").copy(); // protect original record
		// The dialog is taller only when there are several cards, because onStart hides the combo
		// when there is a single card.
		setSize(300, cards_.count() > 1 ? 120 : 80);
	}

	/**
	 * Returns the part of dTotal_ not yet given to any card (column 1), rounded. For example, a
	 * total of 100 with cards at 30 and 50 gives 20. It is negative if the cards already exceed
	 * the total.
	 */
	private double calcTotal() {
		double d, dRemain;
		dRemain = 0;
		GRow cards = cards_;
		int size = cards.count();
		GRow dr;
		for (int i = 0; i < size; i++) {
			dr = cards.getRow(i);
			d = dr.getNumber(1);
			dRemain += d;
		}
		return G.round(dTotal_ - dRemain);
	}

	//============================================================
	// Overrides
	//============================================================

	public boolean onChange(int id, Object source, Object s1, Object s2) {
		switch (id) {

			case 100: {
				// Saves the amount typed for the previous card before switching. If it fails, the
				// combo reverts so that it still matches grCard_.
				if (!updateCardEntry()) {
					fCard.setText(lastCard_); // go back to last card
				}
				else {
					// Combo entries carry their card row as the object (fCard.add in onStart).
					GRow dr = (GRow) fCard.getObject();
					grCard_ = dr;
					lastCard_ = fCard.getText();
					double writeAmount = dr.getNumber(1);
					fAmt.setNumber(writeAmount);
					// With lower_ set the floor is zero; otherwise it is taken from column 4 of
					// the selected card.
					if (lower_)
						dLowLimit_ = 0;
					else
						dLowLimit_ = dr.getNumber(4);
					// A card may take its own amount plus whatever is unassigned. For example, 30
					// + (100 - 30 - 50) = 50.
					dMaxLimit_ = writeAmount + calcTotal();
					String values[] = {
							G.format(dLowLimit_), G.format(dMaxLimit_)
					};
					fNote_.setText(G.gss("VR1", values)); // allowed range note
				}
				break;
			}

			case 800: {
				// if  card information has been changed, then make a refresh
				if (!updateCardEntry()) {
					// On a failed check the dialog stays open with the error shown on the amount
					// field.
					break;
				}
				GRow cards = cards_;
				double dWrite = 0;
				int n = cards.count();
				GRow dr;
				// Sums column 2, which updateCardEntry sets to the amount net of columns 4 and 5.
				for (int i = n - 1; i >= 0; i--) {
					dr = cards.getRow(i);
					dWrite += dr.getNumber(2);
				}
				clm_.setNumber(28, dWrite);
				// Only here does the working copy replace the shared "CRD" row, so Cancel (900)
				// discards every change.
				G.data.setRow("CRD", cards_);
				close(GPanel.OK);
				break;
			}
			case 900:
				close();
				break;
		}
		return true;
	}

	//============================================================
	// Overrides
	//============================================================
	public boolean onOpen() {

		setTitle(G.gs("ACC"));
		int n = cards_.count();

		double ts[] = new double[1];
		// The one-element array is the out parameter that the parent fills in for message 1001.
		getGPanel().onChange(1001, ts, null, null); // get payments total
		dTotal_ = G.round(clm_.getNumber(12) + ts[0]);
		// grCard_ is still null here, so validation is skipped and the first card's amount and
		// limits are loaded. This must follow the dTotal_ assignment because calcTotal reads it.
		onChange(100); // make default set
		setCursor(fAmt);
		return true;
	}

	//============================================================
	//
	//============================================================
	public void onStart() {

		int x = 90;
		int y = 13;

		fCard = new GCombo();
		fCard.setEntry(false);
		fCard.setMessage(100);
		fCard.setLabelc(G.gs("CRD"));

		GRow cards = cards_;
		int n = cards.count();

		// sort to card pref order
		GRow dr;
		int id;
		GRow srt;
		GRow order = new GRow();
		int mw = 0;
		for (int i = 0; i < n; i++) {
			dr = cards.getRow(i);
			id = FeProfile.cardIndexOf(dr.getText(0));
			// Cards unknown to the profile get 99999 so that they sort after all known ones.
			if (id == -1)
				id = 99999;
			srt = new GRow();
			srt.setNumber(0, id);
			srt.setObject(1, dr);
			order.addRow(srt);
		}
		order.sort(0, true);

		String s;
		// now form the card list.
		for (int i = 0; i < n; i++) {
			dr = (GRow) order.getRow(i).getObject(1);
			s = FeProfile.getCardDesc(dr.getText(0), true);
			// The widest description sets the combo width (mw + 32 below).
			mw = Math.max(mw, stringWidth(fCard, s));
			fCard.add(s, dr);
			if (i == 0)
				fCard.setText(s);
		}

		add(x, y, mw + 32, 0, fCard);
		// With a single card the combo is hidden and the amount field takes its row.
		if (n > 1)
			y += 23;
		else
			fCard.setVisible(false);

		fAmt = new GNumCalc();
		fAmt.setLabelc(G.gs("NA1"));
		add(x, y, 120, 0, fAmt);
		y += 18;

		fNote_ = new GText();
		fNote_.setForeground(new Color(130, 0, 0));
		add(x, y, fNote_);

		// add OK and CANCEL buttons
		final int cxButton = 80;
		final int cyButton = 20;
		final int border = 20;
		// cy is the panel height, so the buttons sit 5 pixels above the bottom edge.
		y = cy - cyButton - 5;
		GButtonGroup g = new GButtonGroup();
		add(g);
		GButton b = new GButton(GPanel.OK);
		b.setMessage(800);
		add(border, y, cxButton, cyButton, b);
		g.add(b);
		g.setDefault(b);
		b = new GButton(GPanel.CANCEL);
		b.setMessage(900);
		add(border + cxButton + 20, y, cxButton, cyButton, b);
		g.add(b);
	}

	//============================================================
	//
	//============================================================
	protected void setLower(boolean b) {
		lower_ = b;
	}

	//============================================================
	// internal
	//============================================================
	private boolean updateCardEntry() {
		// Before the first card is loaded there is nothing to check or store, so the call
		// succeeds.
		if (grCard_ != null) {
			double d = fAmt.getNumber();
			if (d < dLowLimit_) {
				error(fAmt, G.gss("NAC", G.format(dLowLimit_)));
				return false;
			}
			if (d > dMaxLimit_) {
				error(fAmt, G.gss("NA2", G.format(dMaxLimit_)));
				return false;
			}
			grCard_.setNumber(1, d); // amount
			// Column 2 gets the amount minus columns 4 and 5. For example, 50 - 10 - 5 = 35.
			grCard_.setNumber(2, d - grCard_.getNumber(4) - grCard_.getNumber(5));
		}
		return true;
	}
}
