/*
 * Mileage expense section that swaps the editor's amount, currency, payment, vendor, city, receipt
 * and country fields for a protected amount, a miles entry and a rate label. resetRate takes the
 * rate from TccBase.getMileage for column 2 and stores it in MLGRATE. Editing miles (15001) or
 * message 10010 sets the amount to round(miles * rate / 100) in both fAmt and column 4. sumItemize
 * replaces the miles with the total over itemized rows of the same code.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/**
	Mileage expense
*/


class TcpMiles extends TeaExpBase
{
	// miles
	public final static int MLGMILES = 55;
	public final static int MLGRATE = 56;

	// miles
	private GNumber 	fAmt = null;
	private GNumber 	fMiles = null;
	private GText	 	fMileRateLabel = null;

	private static String	udmeas_ = null;

	public TcpMiles() {}

	public int getCellIndex() { return 4; }
	protected GXItem getCursorItem() { return fMiles; }
	public void getTotalIndex(int[] vCols) 
	{
		// Points the first three total columns at the amount cell, so vCols needs at least three
		// slots.
		for (int ii=0; ii < 3; ii++) 
			vCols[ii] = getCellIndex();
	}

	public boolean onChange(int cid, Object witem, Object oldv, Object newv)
	{

		switch(cid) 
		{

		case 10010:
			resetRate();
			// fall through: recompute the amount with the new rate
		case 15001:
			// Rate counts per 100 units: 120 miles at rate 55 give 120 * 55 / 100 = 66.
			double mile = G.round(fMiles.getNumber() * e.drExp.getNumber(MLGRATE) / 100.);
			fAmt.setNumber(mile);
			e.drExp.setNumber(4, mile);

			break;

		default:
			break;
		}
		return super.onChange(cid, witem, oldv, newv);
	}

	public void onDisplay(GRow drExp)
	{
		super.onDisplay(drExp);
		resetRate();
	}

	protected void onStart(GRow drExp)
	{
		super.onStart(drExp);

		fAmt = new GNumber(drExp.defineNumber(3));
		fAmt.setLabelc(G.gs("AMT"));
		fAmt.setTipText(G.gs("AOT"));
		fAmt.setProtect(true);
		fAmt.setBackground(Color.lightGray);
		e.add (87, TccExpense.line[2], 120, 18, fAmt);
		fAmt.setVisible(true);

		fMiles = new GNumber (drExp.defineNumber(MLGMILES));
		// The unit is cached in a static shared by all instances; the labels use it as read, and
		// the rate label later uses the lowercased form.
		String meas = udmeas_ = G.vars.getText("UDMEAS");
		fMiles.setLabelc(G.gss("MD1", meas));
		udmeas_ = udmeas_.toLowerCase();
		fMiles.setTipText(G.gss("ENO", meas));
		fMiles.setDecimal(1);
		fMiles.setPositive(true);
		fMiles.setMessage(15001);
		fMiles.setKeyMessage(15001);
		e.add(87, TccExpense.line[3], 120, 18, fMiles);

		drExp.defineNumber(MLGRATE);
		fMileRateLabel = new GText();
		// The rate label starts one pixel right of the amount field.
		e.add(87 + fAmt.cx + 1, TccExpense.line[2], 0, 18, fMileRateLabel);
		fMileRateLabel.setVisible(true);

		// The snapshot is taken before the editor's own fields are deleted, so it still includes
		// them.
		e.commonFieldsML_ = e.getItems().copy();
		e.delete(e.fAmt);
		e.delete(e.fUSAmt);
		e.delete(e.fPay);
		e.delete(e.fVen);
		e.delete(e.fCity);
		e.delete(e.fRec);
		e.delete(e.fRate);
		e.delete(e.fRateText);
		e.delete(e.fCtry);


	}

	protected void protectData(boolean consolidated, boolean lock)
	{
		// Miles are locked whenever itemized rows exist, because sumItemize derives them from
		// those rows; both parameters are ignored.
		fMiles.setProtect(e.drExp.getRow(46).count()>0);
	}

	private void resetRate()
	{
		double rate = TccBase.getMileage(e.drExp.getNumber(2));

		e.drExp.setNumber(MLGRATE, rate);
		// The label shows rate / 100, e.g. 55 becomes the formatted value of 0.55, followed by the
		// unit.
		String[] vs = { GUtil.f(rate / 100.), udmeas_ };
		fMileRateLabel.setText(G.gss("ARM", vs));
	}

	protected void sumItemize(GRow drExp)
	{
		GRow ds = drExp.getRow(46);
		String pay = getCode();

		int sz = ds.count();
		// With no itemized rows, the miles stay as entered.
		if (sz == 0) return ;

		GRow dd;
		double mi = 0.0;


		for (int ii=0; ii < sz; ii++) 
		{
			dd = ds.getRow(ii);

			// Only itemized rows whose code equals this expense's code are added to the total.
			if (TccExpense.getCode(dd).equals(pay))
				mi += dd.getNumber(MLGMILES);
		}

		drExp.setNumber(MLGMILES, mi);
	}
}
