package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * Panel that splits the expense total (or the credit total, when isExpense_ is false) across up to
 * MAXNO accounts, by amount and percent.
 */
public class TccAcctPA extends GPanel implements TccPrintInt {

	// CONSTANTS

	private static final int YDELTA = 19;
	private static final int CXBUT = 50;

	// STATIC VARIABLES
	
	private static int MAXNO = 3;
	
	// VARIABLES

	private GRow grBuffer = null;
	private GRow theData_ = null;

	private GCombo fAcct = null;
	private GNumber fAmt = null;
	private GNumber fPercent = null;
	private GNumber fTotal = null;
	private GNumber fTotalP = null;
	private GNumber fRemain = null;
	private GNumber fRemainP = null;
	private GButton fAdd = null;
	private GButton fDelete = null;
	
	private GList lst = null;
	
	private double repExpense_ = 0.0;
	private GButton fAccount = null;
	protected boolean isExpense_ = true;		// false = credit (revenue)
	private int fld_;
	private boolean fAll_;
	
	private GRow grSaveTotals = null;

	private boolean fAns_;

	private boolean canupd_;

	/**
	 * Constructor for TccAcctPA.
	 */
	public TccAcctPA() {
		theData_ = G.data.getRow("AAL");
		// Walks backward so deleting row i does not shift rows not yet visited.
		for (int i = theData_.count() - 1; i>=0; i--) {
			if (theData_.getRow(i).isBlank(T.AAL_ACTNAME)) {
				theData_.delete(i);
			}
		}
		setSize(580, 295);	
	}

	/**
	 * Only rows with a nonzero amount count, so a percent on a row without an amount is ignored.
	 * Fields exist only after onStart, hence the isStarted check.
	 */
	private void calcTotals() {
		int count = theData_.count();
		double dt;
		double totalAmt = 0d;
		double totalPct = 0d;
		GRow aal;
		for (int i = 0; i < count; i++) {
			aal = theData_.getRow(i);
			dt = aal.getNumber(fld_);
			if (dt != 0d) {
				dt = aal.getNumber(T.AAL_PERCENT);
				totalAmt += aal.getNumber(fld_);
				totalPct += dt;
			}
		}
		
		dt = G.round(repExpense_ - totalAmt);

		// set the table totals
	
		if (isStarted()) {
			// Example: total 200, rows of 50 (25%) and 30 (15%) show 80 and 40, leaving 120 and
			// 60.
			fTotal.setNumber(totalAmt);
			fTotalP.setNumber(totalPct);
			fRemain.setNumber(G.round(repExpense_ - totalAmt));
			fRemainP.setNumber(100.0 - totalPct);
		}
	}

	private void clearRecord() {
		grBuffer.clear();
		TccBase.initAct("TOTAL", fAcct);
	}

	private String[] formatLine(GRow aal) {
		return new String[] {
			aal.getText(T.AAL_ACTNAME),
			G.formatC(aal.getNumber(fld_)),
			GUtil.format(aal.getNumber(T.AAL_PERCENT), 2)
		};
	}

	/**
	 * Returns the account rows, or an empty row if there are none.
	 * @return GRow - row of data
	 */
	public GRow getData() {
		return (theData_ == null) ? new GRow() : theData_;
	}

	/**
	 * Builds the label/value pairs for printing the account split.
	 * @return String[][] pairs to print, or null if there is nothing to print
	 */
	public String[][] getPrintData() {
			
		String[][] results = null;

		if (TccBase.getAccounting("TOTAL")) {
			// Index 0 of the TeaSum totals is the expense side and index 1 the credit side. fld_
			// is set here too, so printing does not depend on onStart.
			repExpense_ = ((TeaSum) G.createObject("exc.tea.TeaSum")).getTotal()[isExpense_ ? 0 : 1];
			fld_ = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;
			double pctTotal = 0d;
			double amtTotal = 0d;
			double diffTot;
			int lastNo = 0;
			int amtNo = 0;
			int fakeNo = 0;
			int resPos = 0;
			int i;
			GRow aal = null;
			String acctType = "";
			String did = G.vars.getText("ACCT_SHOWDEF"); // default text
			String dtext = (did.length() > 0) ? did : G.gs("EA95");
			
			// Retrieve the accounting table
	
			theData_ = G.data.getRow("AAL");
			// Returns null when there are no rows at all.
			if (theData_.count() == 0) return results;
			
			GRow theData2 = new GRow();

			// Collect the rows with an amount in a temporary row
			
			for (i = 0; i < theData_.count(); i++) {
				aal = theData_.getRow(i);
				if (aal.getNumber(fld_) != 0d) {
					theData2.addRow(aal);
					amtNo++;
					amtTotal += aal.getNumber(fld_);
					pctTotal += aal.getNumber(T.AAL_PERCENT);
				}
			}
			
			// Returns null when rows exist but none has an amount on this side.
			if (amtNo == 0) return results;
			
			diffTot = repExpense_ - amtTotal;
			
			// Each entry takes three lines plus a blank separator line
			//	between entries. If the percentages don't reach 100,
			//	one more entry is added for the remainder.
			
			if (pctTotal < 100) lastNo = 1;
	
			// Example: two entries plus a remainder give 3 * 3 + 2 = 11 lines.
			results = new String[(amtNo + lastNo) * 3
				+ (amtNo + lastNo - 1)][2];
	
			// Process the arrays
	
			for (i = 0; i < amtNo; i++) {
				aal = theData2.getRow(i);
	
				results[resPos][0] = G.gs("CTO");
				results[resPos++][1] = aal.getText(T.AAL_ACTNAME);
				results[resPos][0] = G.gs("AMT");
				results[resPos++][1] =
					GUtil.format(aal.getNumber(fld_), 2);
				results[resPos][0] = G.gs("PCT");
				results[resPos++][1] =
					GUtil.format(aal.getNumber(T.AAL_PERCENT), 2);
				// There is no separator after the last entry; the remainder block adds its own
				// leading blank line.
				if (i < amtNo - 1) {
					results[resPos][0] = " ";
					results[resPos++][1] = " ";
				}
			}
	
			// Put out the remainder and its blank line if necessary.
			
			if (pctTotal < 100) {
				results[resPos][0] = " ";
				results[resPos++][1] = " ";
				results[resPos][0] = G.gs("CTO");
				results[resPos++][1] = dtext; // default text
				results[resPos][0] = G.gs("AMT");
				results[resPos++][1] =
					GUtil.format(diffTot, 2);
				results[resPos][0] = G.gs("PCT");
				results[resPos++][1] =
					GUtil.format(100.0 - pctTotal, 2);
			}
		}
		return results;
	}

	/**
	 * Process Message Events
	 * @param meth int - message
	 * @param obj1 Object - parameter
	 * @param obj2 Object - parameter
	 * @param obj3 Object - parameter
	 * @return boolean true if ok, false if not
	 */
	public boolean onChange(int meth, Object obj1, Object obj2, Object obj3) {

		switch (meth) {
			case 1800:		// action button displays
				((String[]) obj1)[0] = G.gs("AC4");
				break;
								
			case 100:		// UPDATE and Add
				if (fAcct.isBlank()) {
					error(fAcct, REQUIRED);
					return false;
				}
				if (fAmt.isBlank()) {
					error(fAmt, REQUIRED);
					return false;
				}
				if (fPercent.isBlank()) {
					error(fPercent, REQUIRED);
					return false;
				}

				// The new line is selected when adding

				boolean last = lst.getSelectedObject() instanceof GList;

				// When adding, the account name may appear only once
				// among the rows with an amount.
				
				if (last) {
					String ftext = grBuffer.getText(T.AAL_ACTNAME);
					GRow aal;
					int count = theData_.count();
					for (int i = 0; i < count; i++) {
						aal = theData_.getRow(i);
						if (aal.getText(T.AAL_ACTNAME).equals(ftext)) {
							// A row of the same name with a zero amount does not block the add.
							if (aal.getNumber(fld_) != 0d) {
								error(fAcct, G.gs("OOE"));
								return false;
							}
						}	
					}
				}
				
				GRow aal = (GRow) grBuffer.copy();
				String[] line = formatLine(aal);

				if (last) {
					// The limit is checked only on add, so updates are never refused for it.
					if (lst.count() >= MAXNO) {
						error(fAcct, G.gss("MXA", f(MAXNO)));
						return false;
					}
					
					// Zeroes the other side's amount so that a row carries only an expense or only
					// a credit.
					aal.setNumber(isExpense_ ? T.AAL_AMTCREDIT :
						T.AAL_AMTEXPENSE, 0d);

					theData_.add(aal);
					lst.add(line, aal);
					lst.forceVisible(lst.count());
					clearRecord();		// clear the record
				} else {
					GRow sel = (GRow) lst.getSelectedObject();
					theData_.setRow(theData_.find(sel), aal);
					lst.replace(line, aal);
				}
				calcTotals();
				setCursor(fAcct);
				break;
				
			case 101:		// DELETE Button
				if (GUtil.cdel) {
					// The answer arrives as message 555 and sets fAns_; only a yes goes on to
					// delete.
					yesNoBox(G.gs("CD1"), G.gs("AYS"), 555);
					if (!fAns_) break;
				}

				int which = lst.getSelectedIndex();
				GRow delRow = (GRow) lst.getSelectedObject();
				
				lst.delete(which);
				lst.select(lst.getSelectedIndex());

				theData_.delete(theData_.find(delRow));
				setCursor(fPercent);
				calcTotals();
				break;
				
			case 200:		// List Select
				boolean last2 = obj3 instanceof GList;
				if (last2) {
					clearRecord();
				} else {
					GRow aal2 = (GRow) obj3;
					grBuffer.load(aal2);
				}
				setButtons(last2);
				break;

			case 555:		// Answer to DELETE
				// Any answer starting with Y counts as yes.
				fAns_ = getText(obj1).startsWith("Y");
				break;
				
			case 300:		// Amount Key
				// Derives the percent from the typed amount. When the amounts reach the total
				// exactly but the rounded percents miss 100, this row takes 100 minus the others.
				// Example with two-place rounding: three rows of 100 out of 300 give 33.33, 33.33
				// and 33.34.
				double dt2 = sumIt(false);
				double dt3 = sumIt(true) + fAmt.getNumber();

				double dt1 = G.round(100.0 * (fAmt.getNumber() /
					repExpense_));

				if (Math.abs(G.round(100.0 - (dt2 + dt1))) > 0d &&
					dt3 == repExpense_)
					dt1 = 100.0 - dt2;

				fPercent.setNumber(dt1);
				break;

			case 301:		// Percentage Key
				// The mirror of key 300. When the percents reach exactly 100, this row's amount
				// becomes the total minus the other amounts, so the amounts add up to repExpense_.
				dt2 = sumIt(true);
				dt3 = sumIt(false) + fPercent.getNumber();
				
				dt1 = G.round((fPercent.getNumber() / 100.0) * repExpense_);
	
				if (Math.abs(G.round(dt2 + dt1 - repExpense_)) > 0d &&
					dt3 == 100.0)
					dt1 = G.round(repExpense_ - dt2);
	
				fAmt.setNumber(dt1);
				break;
				
			// If a quick add is typed in, forward it to the
			// account add routine.
			
			case 302:
				String dd1 = getText(obj1);
				// Only a name not already in the combo opens the add-account dialog.
				if (dd1.length() != 0 && fAcct.find(dd1) == -1)
					onChange(900, null, null, null);
				break;

			// Add account key hit
			
			case 900:
				TeaAccount acc = (TeaAccount) G.createObject(
					"exc.tea.TeaAccount");
				acc.setList(fAcct.getText());
				pop(acc, "", 901);
				break;
				
			// New account created
			
			case 901:
				String aname = getText(obj1);
				// Cancel or a read-only user leaves the combo unchanged. Otherwise the new name is
				// set and the account list reloaded.
				if (!aname.equals(CANCEL) && canupd_) {
					fAcct.setText(aname);
					TeaAccount.cbLoadAcct(fAcct);
				}
				break;
			
			// Return whether the panel applies; the list
			// returns the print options.
			
			case 1000:
				// Returns false unless accounting is TOTAL and this side's total is nonzero.
				boolean applies = TccBase.getAccounting("TOTAL");
				if (applies) {
					String[] list = (String[]) obj3;
					list[0] = "P";
					list[1] = "N";

					int widx = isExpense_ ? 0 : 1;
					double[] totals = ((TeaSum)
						G.createObject("exc.tea.TeaSum")).getTotal();

					if (grSaveTotals != null &&
						grSaveTotals.getNumber(widx) != totals[widx])
						list[1] = "Y";
				
					if (totals[widx] == 0d)
						applies = false;
				}
				return applies;

			default:
				/* NOP */
		}

		return true;
	}

	/**
	 * Close method.
	 * @param obj Object of parameters (for the check method)
	 * @return boolean true to close, false for errors
	 */
	public boolean onClose(Object obj) {
	
		// A Boolean argument needs no check

		if (obj instanceof Boolean) return true;
		// A boolean[] says in its first element whether to show error boxes. Any other argument
		// (the String of the popup's close box or Escape) shows them.
		boolean shoerr = !(obj instanceof boolean[]) || ((boolean[]) obj)[0];
	
		// Calculate variance
	
		double off = fRemain.getNumber();
	
		// If too much, flag it, else return good.
		
		if (off < 0) {
			String extra = null;
			if (shoerr) 
				errorBox(G.gss("TAC", new String[] {
					G.formatC(fTotal.getNumber()),
					G.formatC(repExpense_) }));
			return false;
		}
		
		// If too little and ALL, then no-can-do.
		
		if (fAll_ && off != 0d) {
			if (shoerr)
				errorBox(G.gs("AEM"));
			return false;
		}
		
		return true;
	}

	/**
	 * Open method.
	 * @return boolean true to open, false to not
	 */
	public boolean onOpen() {

		double[] totals = ((TeaSum) G.createObject(
			"exc.tea.TeaSum")).getTotal();
		int idx = isExpense_ ? 0 : 1;
		repExpense_ = totals[idx];

		// Totals saved at the last open. Only this panel's side is compared, and a change discards
		// the whole split.
		grSaveTotals = G.data.getRow("ACCTTOTS");
		grSaveTotals.setRowType(false, true, false);
		if (grSaveTotals != null &&
			grSaveTotals.getNumber(idx) != repExpense_) {

			// Expense amount changed since last time - delete table

			theData_.deleteAll();
			lst.removeAll();
		}

		// Then set background row to current and update

		grSaveTotals.setNumber(0, totals[0]);
		grSaveTotals.setNumber(1, totals[1]);

		// Calculate current totals

		calcTotals();

		TeaAccount.cbLoadAcct(fAcct);
		clearRecord();
		setButtons(true);
		// Read-only users start on the first row, because there is no new line for them.
		if (canupd_)
			lst.selectNew();			// position at new
		else
			lst.select(0);
		return true;
	}

	/**
	 * Started method.
	 */
	public void onStart() {
		
		// Updates need write access; user type 2 also needs
		// ACCTAPP not set to N.
		
		canupd_ = GUtil.isWrite() &&
			(GUtil.getWho() != 2 ||
			!G.vars.getText("ACCTAPP").equals("N"));

		// set expense or credit field
		
		fld_ = isExpense_ ? T.AAL_AMTEXPENSE : T.AAL_AMTCREDIT;

		// Maximum number of accounts
		
		int max = (int) G.vars.getNumber("ACCTMAX");
		// A zero or missing ACCTMAX keeps the current limit.
		if (max > 0) MAXNO = max;

		// Whether the full amount must be assigned
		
		fAll_ = G.vars.getText("ACCT_TOTALL").equals("Y");

		// Move saved nonzero rows to list
		
		int count = theData_.count();
		GRow aal;
		lst = new GList();
		for (int i = 0; i < count; i++) {
			aal = theData_.getRow(i);				// get the line

			// Rows with an amount are appended to the list.
			
			if (aal.getNumber(fld_) != 0d) {
				// Erase the other value in case of stray
				aal.setNumber(isExpense_ ? T.AAL_AMTCREDIT :
					T.AAL_AMTEXPENSE, 0d);

				lst.add(formatLine(aal), aal);
			}
		}

		// Frame around the list on top
	
		grBuffer = new GRow();

		add(5, 5, new GPicture("acct2.gif"));
		GXItem gx = new GText(G.gs(isExpense_ ? "AC4" : "AC3"));
		gx.setForeground(TccSub.COLOR_HEAD);
		gx.setFont(TccSub.FONT_HEAD);
		add(45, 8, gx);

		GXItem frame = new GGroupbox();
		frame.setBackground(G.COLOR_PANEL_BACKGROUND);
		frame.setBorder(Color.black);
		add(25, 45, 530, 100, frame);
		
		lst.setMessage(200);
		lst.addColumn(150, G.gs("CTO"));
		lst.addColumn(150, G.gs("AMT"), 3);
		lst.addColumn(149, G.gs("PCT"), 3);
		lst.addColumn(1, "");
		if (canupd_) lst.setNewLine(true);

		add(frame.left() - 1, frame.bottom() - 2, 533, 150, lst);

		int off = 115;			// Left offset
		int cy = 53;			// start of box
		fAcct = new GCombo(
			grBuffer.defineText(T.AAL_ACTNAME));
		fAcct.setSearch(true);	// list search
		fAcct.setMessage(302);
		fAcct.setKeyMessage(302);
		fAcct.setLabelc(G.gs("CTO"));
		add(off, cy, 120, 18, fAcct);

		// Button for account table
		
		GButton xb = new GButton();
		xb.setTabable(false);
		xb.setPicture("minidet2.gif");
		xb.setBorder(Color.black);
		xb.setMessage(900);
		add(fAcct.right(), cy + 1, 21, 15, xb);
		
		cy += YDELTA;			// next line
		// The amount field is bound to fld_, so fld_ must already be chosen at this point.
		fAmt = new GNumber(grBuffer.defineNumber(fld_));
		fAmt.setPositive(true);
		fAmt.setKeyMessage(300);
		fAmt.setLabelc(G.gs("AMT"));
		add(off, cy, 120, 18, fAmt);
		if (canupd_) fAmt.setProtectPanel(false);
		
		fPercent = new GNumber(grBuffer.defineNumber(T.AAL_PERCENT));
		fPercent.setKeyMessage(301);
		fPercent.setLabelc(G.gs("OPC"));
		add(fAmt.right() + 80, cy, 60, 18, fPercent);
		if (canupd_) fPercent.setProtectPanel(false);

		cy += YDELTA;
		fTotal = new GNumber();
		fTotal.setProtect(true);
		fTotal.setBackground(Color.lightGray);
		fTotal.setLabelc(G.gs("TCH"));
		add(off, cy, 120, 18, fTotal);
	
		fTotalP = new GNumber();
		fTotalP.setProtect(true);
		fTotalP.setBackground(Color.lightGray);
		add(fTotal.right() + 80, cy, 60, 18, fTotalP);
	
		cy += YDELTA;
		fRemain = new GNumber();
		fRemain.setProtect(true);
		fRemain.setBackground(Color.lightGray);
		fRemain.setLabelc("*" + G.gs("RMG"));
		add(off, cy, 120, 18, fRemain);
	
		fRemainP = new GNumber();
		fRemainP.setProtect(true);
		fRemainP.setBackground(Color.lightGray);
		add(fTotal.right() + 80, cy, 60, 18, fRemainP);
		cy += YDELTA - 3;
	
		off = frame.left() + 1;
		gx = new GText("*" + G.gs(fAll_ ? "YMC" : "RAW"));
		gx.setFont(G.getFont("Helvetica", 2, 10));
		gx.setForeground(new Color(130, 0, 0));
		add(off, cy, gx);
		
		// Button Panel
		
		off = frame.right() - 50 - 15;
	
		// Box around buttons
		
		GXItem gb = new GGroupbox();
		gb.setBackground(Color.lightGray);
		gb.setBorder(Color.black);
		add(off - 15, 45, 80, 100, gb);
		
		GButtonGroup fBtns = new GButtonGroup();
		add(fBtns);
		cy = gb.top() + 10;
		
		fAdd = new GButton(ADD);
		fAdd.setMessage(100);
		add(off, cy, CXBUT, 20, fAdd);
		fAdd.setEnabled(canupd_);
		fBtns.add(fAdd);
		fBtns.setDefault(fAdd);
		
		fDelete = new GButton(G.gs("DEL"));
		fDelete.setMessage(101);
		add(off, cy + 25, CXBUT, 20, fDelete);
		// Delete starts disabled; setButtons enables it only when an existing row is selected and
		// updates are allowed.
		fDelete.setEnabled(false);
		fBtns.add(fDelete);
		
		clearRecord();
		setCursor(fAcct);
	}
	
	/**
	 * adding is true on the new line: the button reads ADD and delete is off. Otherwise it reads
	 * UPDATE.
	 */
	private void setButtons(boolean adding) {
		fDelete.setEnabled(!adding && canupd_);
		fAdd.setText(adding ? ADD : UPDATE);
		fAdd.setEnabled(canupd_);
	}
	
	/**
	 * Calculate the total number of percentage or amount for the
	 * records excluding the current one to be entered into the list.
	 * This is used in determining the amount or percent on keyhit.
	 */
	private double sumIt(boolean amt) {
		// Sums the listed rows other than the selected one, giving the amount or percent that the
		// other entries already take.
		int count = lst.count();
		int selected = lst.getSelectedIndex();
		double a = 0d, p = 0d;
		GRow aal;
		for (int i = 0; i < count; i++) {
			if (i != selected) {
				aal = (GRow) lst.getObject(i);
				a += aal.getNumber(fld_);
				p += aal.getNumber(T.AAL_PERCENT);
			}
		}
		return amt ? a : p;
	}
	
}
