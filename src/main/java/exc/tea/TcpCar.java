/*
 * Adds car rental fields to the expense form from TeaExpBase: a day count for type "A", a car
 * class combo filled from the "CCLASS" list, and a rental number. onStart snapshots the form's
 * item set into commonFieldsML_ before adding the class and rental fields, and into
 * commonFieldsMR_ after. onCheck runs the base checks and then its own, remembering the chosen
 * class. protectData locks only fields that hold a value.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;

class TcpCar extends TeaExpBase {
	public static final int DAYS = 56, FARE = 65, FARECODE = 67, RENTALNUM = 68;

	GNumber fDays = null;
	GEntry fRentalNum = null;
	GCombo fFare = null;
	GRow grList_ = null;

	public boolean onChange(int what, Object item, Object value, Object id) {
		boolean accept = true;
		switch (what) {
		default:
			accept = super.onChange(what, item, value, id);
		}
		return accept;
	}
	public boolean onCheck(GRow dr) {
		boolean accept = false;
		if (super.onCheck(dr)) {
			// When GUtil.de is set, the car-specific checks are skipped.
			if (GUtil.de)
				return true;
			// Reports the first missing value in order: days (type A, zero), class, rental number.
			if (type("A") && fDays.getNumber() == 0)
				e.error(fDays, GPanel.REQUIRED);
			else if (fFare.isBlank())
				e.error(fFare, GPanel.REQUIRED);
			else if (fRentalNum.isBlank())
				e.error(fRentalNum, GPanel.REQUIRED);
			else {
				G.vars.setVar("CARCLASS", fFare.getText());
				// FARECODE receives the CCLASS list tag of the chosen class.
				dr.setText(FARECODE, G.getListTag("CCLASS", dr.getText(FARE)));
				accept = true;
			}
		}
		return accept;
	}
	public void onDisplay(GRow dr) {
		super.onDisplay(dr);
		if (GUtil.de)
			return;
		// Message 101 falls to the base handler through the default case.
		onChange(101);
	}
	protected void onStart(GRow dr) {
		super.onStart(dr);

		if (type("A")) {
			fDays = new GNumber(dr.defineNumber(DAYS));
			fDays.setDecimal(0);
			fDays.setPositive(true);
			fDays.setLabelc(G.gs("AM03"));
			fDays.setTipText(G.gs("AM04"));
			e.add(87, TccExpense.line[3], 120, 18, fDays);
		}
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		grList_ = G.getList("CCLASS");
		String fare = G.vars.getText("CARCLASS");
		// The default class is the last one used (CARCLASS), else the first CCLASS entry, so that
		// list needs at least one row.
		if (fare.length() == 0)
			fare = grList_.getRow(0).getText(0);

		fFare = new GCombo(dr.defineText(FARE, fare));
		fFare.setLabelc(G.gs("CCL"));
		fFare.setTipText(G.gs("SYC"));
		fFare.setEntry(false);
		fFare.setMessage(15100);
		int n = grList_.count();
		for (int i = 0; i < n; i++)
			fFare.add(grList_.getRow(i).getText(0));
		e.add(356, TccExpense.line[3], 180, 18, fFare);

		fRentalNum = new GEntry(dr.defineText(RENTALNUM));
		fRentalNum.setLabelc(G.gs("AM01"));
		fRentalNum.setTipText(G.gs("AM02"));
		e.add(356, TccExpense.line[4], 120, 18, fRentalNum);

		e.commonFieldsMR_ = e.getItems().copy();
	}
	protected void protectData(boolean v, boolean redraw) {
		super.protectData(v, redraw);
		// A field is locked only when v or redraw is true and the field isn't blank, so empty
		// required fields stay editable.
		boolean v2 = v || redraw;
		fFare.setProtect(v2 && !fFare.isBlank());
		fRentalNum.setProtect(v2 && !fRentalNum.isBlank());
		if (type("A"))
			fDays.setProtect(v2 && !fDays.isBlank());
	}
}
