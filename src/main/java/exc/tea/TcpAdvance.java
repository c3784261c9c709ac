/*
 * Collects advance amounts in the sub-rows of the "ADV" data row, each optionally with a date and
 * a control number, and shows their total. The constructor sizes the control arrays. onStart then
 * builds a header line and one line of controls per sub-row. onOpen enables each date and control
 * entry only beside a nonzero amount and computes the total, and message 100 repeats that for the
 * edited line. onClose either clears everything when closed with "DELETE" or validates every line.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TcpAdvance extends GPanel {
	/**
	 * Column indices inside each ADV sub-row: amount 1, date 2, control text 3.
	 */
	private static final int NUM = 3, AMT = 1, DATE = 2;
	private static final int cySpace = 1;
	/**
	 * Static and read once from ADVANCENO. A zero becomes 3 in the constructor, and that value
	 * stays for later instances.
	 */
	private static int advanceNo_ = (int) G.vars.getNumber("ADVANCENO");
	/**
	 * Zero means onClose checks no upper limit.
	 */
	private static final double advanceMax_ = G.vars.getNumber("ADVANCEMAX");
	private static final int XSTART = 90, yDelta = 19;
	private GEntry[] ctl = null;
	private GNumber[] amt = null;
	private GDate[] dte = null;
	private GNumber tot = null;
	private GRow drAdv = null;
	private boolean hasDate_ = false;
	private boolean hasControl_ = false;
	private boolean ctlreq_ = false;

	public TcpAdvance() {
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);
		if(advanceNo_ == 0)
			advanceNo_ = 3;
		amt = new GNumber[advanceNo_];
		dte = new GDate[advanceNo_];
		ctl = new GEntry[advanceNo_];
	}
	/**
	 * Needs onStart to have created amt and tot. For example, amounts 10, 0 and 25.5 give a total
	 * of 35.5.
	 */
	private void calcTotal() {
		double total = 0;
		for(int i = 0; i < advanceNo_; i++)
			total += amt[i].getNumber();
		tot.setNumber(total);
	}
	private void enableAmounts() {
		for(int i = 0; i < advanceNo_; i++) {
			// A zero amount disables and blanks its date and control number, so onClose never asks
			// for them.
			boolean use = amt[i].getNumber() != 0;
			if(hasDate_) {
				dte[i].setEnabled(use);
				if(!use)
					dte[i].clear();
			}
			if(hasControl_) {
				ctl[i].setEnabled(use);
				if(!use)
					ctl[i].clear();
			}
		}
	}
	public boolean onChange(int what, Object item, Object value, Object id) {
		boolean accept = true;
		switch (what) {
		case 100:
			int row = 0;
			// The line index is the Integer attached to each amount field with setObject in
			// onStart.
			int nobj = ((Integer) id).intValue();
			boolean use = amt[nobj].getNumber() != 0;
			if(hasControl_) {
				ctl[nobj].setEnabled(use);
				if(!use)
					ctl[nobj].clear();
			}
			if(hasDate_) {
				dte[nobj].setEnabled(use);
				if(!use)
					dte[nobj].clear();
			}
			calcTotal();
			break;
		}
		return accept;
	}
	public boolean onClose(Object item) {
		if(getText(item).equals("DELETE")) {
			for(int j = 0; j < advanceNo_; j++) {
				amt[j].clear();
				if(hasControl_)
					ctl[j].clear();
				if(hasDate_)
					dte[j].clear();
			}
			return true;
		}
		// Stops at the first error in line order: an amount over the maximum, then a blank date,
		// then a blank control number when one is required. With a maximum of 500, an amount of
		// 600 reports an error citing 500.
		for(int i = 0; i < advanceNo_; i++) {
			double r = amt[i].getNumber();
			if(r != 0) {
				if(advanceMax_ != 0 && r > advanceMax_) {
					error(amt[i], G.gss("ACV", G.format(advanceMax_)));
					return false;
				}
				if(hasDate_)
					if(dte[i].isBlank()) {
						error(dte[i], REQUIRED);
						return false;
					}
				if(ctlreq_)
					if(ctl[i].isBlank()) {
						error(ctl[i], REQUIRED);
						return false;
					}
			}
		}
		return true;
	}
	public boolean onOpen() {
		enableAmounts();
		calcTotal();
		return true;
	}
	public void onStart() {
		int x = XSTART, y = 30;
		drAdv = G.data.getRow("ADV");
		Font ft = G.FONT_BOLD;
		add(15, 10, new GPicture("money2.gif"));
		GText gq;

		gq = new GText(G.gs("AMT"));
		gq.setJustify(4);
		add(x, y, 120, 18, gq);
		gq.setFont(ft);
		gq.setBackground(Color.lightGray);
		gq.setBorderStyle(3);

		if (G.vars.getText("ADVANCEDATE").equals("Y")) {
			hasDate_ = true;
			x += XSTART + 40;
			gq = new GText(G.gs("DTE"));
			gq.setJustify(4);
			add(x, y, 120, 18, gq);
			gq.setBackground(Color.lightGray);
			gq.setFont(ft);
			gq.setBorderStyle(3);
		}
		// ADVANCENUMBER holds the control column heading, optionally followed by "~Y" to make the
		// number required. An empty value means no control column.
		String ccc = G.vars.getText("ADVANCENUMBER");
		if (ccc.length() > 0) {
			String cc[] = GUtil.getTokens(ccc, '~');
			ccc = cc[0];
			ctlreq_ = false;
			if (cc.length > 1)
				ctlreq_ = cc[1].equals("Y");
			hasControl_ = true;
			x += XSTART + 40;
			gq = new GText(ccc);
			gq.setJustify(4);
			add(x, y, 120, 18, gq);
			gq.setBackground(Color.lightGray);
			gq.setFont(ft);
			gq.setBorderStyle(3);
		}
		// The first line of controls lands at y 48, one yDelta below the headings, which sit at 30
		// less one.
		y--;
		y += yDelta;
		GXItem g2;
		for (int i = 0; i < advanceNo_; i++) {
			x = XSTART;
			GRow dr = drAdv.getRow(i);
			amt[i] = new GNumber(dr.defineNumber(AMT));
			amt[i].setMessage(100);
			amt[i].setKeyMessage(100);
			amt[i].setPositive(true);
			amt[i].setObject(new Integer(i));
			add(x, y, 120, 18, amt[i]);
			if (hasDate_) {
				x += XSTART + 40;
				dte[i] = new GDate(dr.defineDate(DATE));
				dte[i].setKeyMessage(200);
				dte[i].setMessage(200);
				// Dates are limited to the last 365 days up to today.
				dte[i].setDateRange(G.today() - 365, G.today());
				dte[i].setObject(new Integer(i));
				add(x, y, 120, 18, dte[i]);
			}
			if (hasControl_) {
				x += XSTART + 40;
				ctl[i] = new GEntry(dr.defineText(NUM));
				ctl[i].setMaxLength(6);
				add(x, y, 120, 18, ctl[i]);
			}
			y += yDelta;
		}
		g2 = new GText(cl(G.gs("TOT")), 2);
		g2.setFont(G.FONT_BOLD);

		// The total label and field are shown only with more than one line. tot is created
		// regardless, so calcTotal always has a target.
		if (advanceNo_ > 1)
			add(XSTART - 8, y, 0, 18, g2);

		tot = new GNumber();
		tot.setNumber(0);
		tot.setProtect(true);
		tot.setBackground(Color.lightGray);
		if (advanceNo_ > 1)
			add(XSTART, y, 120, 18, tot);
	}
}
