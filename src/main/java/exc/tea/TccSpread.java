/*
 * Shows the report's expense rows either as a date grid (theSpread) or as a flat numbered list
 * (list_), and sends most calls to whichever view isList_ selects. Rows come from the "EXP" data
 * row (exp_); each expense may hold itemized sub-rows under index 46, and in list mode field 86
 * holds the line number: whole for an expense, plus (i+1)/1000 for its items. onChange handles the
 * numbered messages from the calendar, list, expense combo, popup menu, clipboard and drag-drop.
 * list_, total and reim are created only in onStart, so list-mode and resize code needs onStart to
 * have run first.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDNumber;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCalendar;
import exc.gx.GComboPop;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPopMenu;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXClipItem;
import exc.gx.GXDateCell;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 *  Expense spread panel
 */

public class TccSpread extends GPanel implements GSpreadInt, TccSpFilter {
	// globals
	private int popMenuRow = -1, popMenuCol = -1;
	/**
	 * Message to replay for each date picked once the calendar closes (902 or 1903); -1 means no
	 * paste is waiting for dates.
	 */
	private int popCalendarMsg_ = -1;
	private boolean fsetCursorOnExpense_ = true;
	/**
	 * Dates picked in the calendar while a paste waits; they are replayed in order when message
	 * 500 arrives with no date.
	 */
	private GVector vDates_ = new GVector();

	// panels
	public TccSpreadItem theSpread = null;
	private GCalendar theCalendar = new GCalendar();
	private GComboPop fExpList = new GComboPop();

	/**
	 * Row dropped through message 1902, held until message 1903 pastes it after new dates are
	 * chosen.
	 */
	private GRow dropData_ = null;

	// expenses
	private TccExpense theExp = null;
	/**
	 * Second expense panel, shown by switchDisplay when the selected list line is an itemized
	 * sub-line (fractional line number).
	 */
	private TccExpense theExpS = null;

	// calendar
	private boolean fShowCal_ = false, fCalPopped_ = false;
	/**
	 * First date picked since the calendar popped (-1 for none); firstCol_ is one past the column
	 * addNewDateColumnEx returned for it.
	 */
	private double firstDate_ = -1;
	private int firstCol_ = -1;

	// list
	private GList list_ = null;
	/**
	 * Maps each configurable list column (after the four fixed ones) to an entry of
	 * TccExpense.FLD_INFO; built from the ELIST tokens in onStart.
	 */
	private int[] FLD_IDX = null;
	/**
	 * Highest whole line number handed out in list mode; a new expense gets ++last_.
	 */
	private int last_ = 0;

	/**
	 * Row colours for the list: getListColor gives ca[0] to expense lines and ca[1], filled with
	 * dark blue, to itemized sub-lines.
	 */
	private Color ca[][];
	private boolean isList_ = false;

	public GRow exp_;
	private GText total = null;
	private GText reim = null;
	/**
	 * block_ makes message 600 ignore list selection changes; addExpenseList and deleteExpenseList
	 * clear it only when open_ is false.
	 */
	private boolean block_ = false, open_ = false;
	private String homecurc_;

/**
 * getInfo names the two expense panel classes; an instance already registered with G is reused,
 * otherwise one is built, the second in mode 3 and marked as a list panel.
 */
public TccSpread() { // c'tor
	theSpread = new TccSpreadItem(this);
// expense panels
	String fld[] = getInfo();
	theExp = (TccExpense)G.getObject(fld[0]);
	if (theExp == null) theExp = new TccExpense(fld[0], this, 0);
  theExpS = (TccExpense)G.getObject(fld[1]);
  if (theExpS == null) {
  	theExpS = new TccExpense(fld[1], this, 3);
  	theExpS.list_ = true;
  }
  // Home currency code; formatLine adds a currency only to amounts whose field 25 names a
  // different, non-empty currency.
  homecurc_ = G.exr.getPCurrency().getCode(true);
}
public final void addExpense(GRow exp, boolean isNew) {
	addExpense(exp, true, isNew);
}
public boolean addExpense(GRow exp, boolean open, boolean isNew) {
	if (!isList_) return theSpread.addExpense(exp, open, isNew);
	else return addExpenseList(exp, open, isNew);
}
public boolean addExpenseList(GRow exp, boolean open, boolean isNew) {
	GRow row1 = null;
	int last;
	if (open) {
		exp.setNumber(86, (double)++last_);
		list_.add(formatLine(exp, false), exp);
		last = last_;
	} else {
		row1 = (GRow)list_.getSelectedObject();
		int line = (int)row1.getNumber(86);
		list_.replace(formatLine(exp, false, (double)line), exp);
		deleteSub(exp, line);
		last = line;
	}
	GRow row = exp.getRow(46);
	int count = row.count();
	for (int i = 0; i < count; i++) {
		GRow row2 = row.getRow(i);
		row2.setNumber(86, (double)last+(i+1)/1000.0);
		list_.add(formatLine(row2, true), row2);
	}
  // Selection messages resume here unless setBlock was called with open set.
  if (!open_) setBlock(false);
	// Replaced item lines were appended at the end, so sorting on the line column puts them back
	// under their expense before the expense is selected again.
	if (!open) {
		list_.sort(0, true);
		count = list_.count();
		for (int idx=0; idx<count; idx++) {
			if (list_.getObject(idx) == exp) {
				list_.select(idx);
				break;
			}
		}
	}
	// For a new expense row1 is null and idx stays -1; for a replacement, the old row's position
	// in exp_ is overwritten.
	int idx = -1;
	if (row1 != null) idx = exp_.find(row1);
	exp_.setRow(idx, exp);
	if (open) selectNew();
	calcTotals();
	return true;
}
public boolean applyingMore() {
	return false;
}
public void calcTotals() {
	if (!isList_) theSpread.calcTotals();
	else calcTotalsList();
}
/**
 * Walks every expense in exp_ and sums field 4. If an expense has items, the items are summed
 * instead of the expense, so nothing counts twice. Field 13 equal to "REIM" also adds to the
 * reimbursable total. For example, an expense with items 30 (REIM) and 20 adds 50 to total and 30
 * to reim.
 */
private void calcTotalsList() {
	double sum = 0.0;
	double rim = 0.0;
	GRow exp = exp_;
	for (int x = exp.count()-1; x >= 0; x--) {
		GRow row1 = exp.getRow(x);
		GRow row = row1.getRow(46);
		int count = row.count();
		if (count != 0) {
			for (int i=count-1; i>=0; i--) {
				GRow row2 = row.getRow(i);
				double d = row2.getNumber(4);
				sum += d;
				if (row2.getText(13).equals("REIM")) rim += d;
			}
		} else {
			double d = row1.getNumber(4);
			sum += d;
			if (row1.getText(13).equals("REIM")) rim += d;
		}
	}
	total.setText(G.formatC(sum));
	reim.setText(G.formatC(rim));
}
public void deleteCardKey(String key) {
	if (!isList_) theSpread.deleteCardKey(key);
	else deleteCardKeyList(key);
}
/**
 * Removes only the first list line whose field 15 equals key, along with its item lines, and drops
 * it from exp_; the break stops the loop before deleted indexes shift.
 */
private void deleteCardKeyList(String key) {
	int count = list_.count();
	for (int zz=0; zz<count; zz++) {
		GRow orow = (GRow)list_.getObject(zz);
		if (orow.getText(15).equals(key)) {
			list_.delete(zz);
			deleteSub(orow, (int)orow.getNumber(86));
			exp_.delete(exp_.find(orow));
			break;
		}
	}
}
public void deleteExpense() {
	if (!isList_) theSpread.deleteExpense();
	else deleteExpenseList();
}
private void deleteExpenseList() {
	int idx = list_.getSelectedIndex();
	if (idx != -1) {
		GRow row = (GRow)list_.getObject(idx);
		list_.delete(idx);
		deleteSub(row, (int)row.getNumber(86));
    exp_.delete(exp_.find(row));
    calcTotals();
    if (!open_) setBlock(false);
    selectNew();
	}
}
/**
 * Deletes every list line whose line number truncates to id, apart from exp itself; for id 7 this
 * removes 7.001 and 7.002. Walking backwards keeps unvisited indexes valid while deleting.
 */
public void deleteSub(GRow exp, int id) {
	for (int x = list_.count()-1; x >= 0; x--) {
		GRow row = (GRow)list_.getObject(x);
		if (id == (int)row.getNumber(86) && row != exp) list_.delete(x);
	}
}
/**
 * One-shot: when onOpen asked for a date prompt, the first paint shows the expense panel and posts
 * 51000, which pops the calendar.
 */
public void drawIt(Graphics g, boolean frame) {
	super.drawIt(g, frame);
	if (fShowCal_) {
		showPanel(theExp, true);
		fsetCursorOnExpense_ = true;
		postMessage(51000);
		fShowCal_ = false;
		fCalPopped_ = true;
	}
}
public void forceCellVisible() {
	if (!isList_) theSpread.forceCellVisible();
	else list_.forceVisible(list_.getSelectedIndex());
}
private String[] formatLine(GRow exp, boolean sub) {
	return formatLine(exp, sub, exp.getNumber(86));
}
/**
 * Cells 0 to 3 are fixed: the line number (blank for item lines, which getListColor tests), the
 * two rule-flag icon columns, and the card icon index (0 when the card is not found). The rest
 * follow FLD_IDX and are formatted by the FLD_INFO type: 1 text, 2 number, 3 date.
 */
private String[] formatLine(GRow exp, boolean sub, double id) {
	int fields = FLD_IDX.length;
	String[] ca = new String[fields+4];
	int[][] fi = TccExpense.FLD_INFO;
	// id % 1 is zero only for whole numbers, so an item line such as 7.002 gets no visible number.
	if ((id % 1) == 0) ca[0] = GUtil.format(id, 0);
	else ca[0] = "";
	ca[1] = ca[2] = "";
	GRow rec = exp.getRow(44);
	if (rec.count() > 0) {
		TccRule.getApplies(null, rec, GUtil.getWho());
		if (TccRule.hasQ) ca[1] = "1";
		if (TccRule.hasE) ca[2] = "0";
	}
	ca[3] = "";
	String cn = exp.getText(15);
	if (cn.length() > 0) {
		int idx = TccBase.cardIndex(cn);
		if (idx == -1) idx = 0;
		ca[3] = String.valueOf(idx);
	}
	for (int i=0; i<fields; i++) {
		int ca_idx = 4+i, fld_idx=FLD_IDX[i], fld=fi[fld_idx][0];
		switch (fi[fld_idx][2]) {
			case 1:
				ca[ca_idx] = exp.getText(fld);
				break;
			case 2:
				if (fld_idx != 2) ca[ca_idx] = G.format(exp.number(fld));
				else {
					String s = exp.getText(25);
					// Only FLD_INFO entry 2 carries a currency: a foreign code in field 25 formats
					// the amount with that code and the number's own decimals.
					if ( (!s.equals(homecurc_) && s.length() > 0) ) {
						GXDNumber xd = exp.number(fld);
						ca[ca_idx] = G.formatC(xd.getNumber(), xd.getDecimal(), s);
					}
					else ca[ca_idx] = G.format(exp.number(fld));
				}
				break;
			case 3:
				ca[ca_idx] = WCDate.getMDY(exp.getDate(fld));
				break;
		}
	}
	return ca;
}
public GCalendar getCalendar() {
	return theCalendar;
}
public GRow getCurrent() {
	GRow row = null;
	if (isList_) {
		Object o = list_.getSelectedObject();
		if (o instanceof GRow) row = (GRow)o;
	} else row = theSpread.getCellData();
	return row;
}
protected String[] getInfo() {
	return new String[]{
		"exc.tea.TccExpense",
		"exc.tea.TccExpense4"
	};
}
public GList getList() {
	return list_;
}
/**
 * An expense line has a non-empty first cell, so it takes ca[0]; item lines take ca[1].
 */
public Color[] getListColor(String[] vals) {
	if (vals[0].length() > 0) return ca[0];
	else return ca[1];
}
public boolean isList() {
	return isList_;
}
public boolean isNormal() {
	return !isList_;
}
public void layoutItem(int l, int t, int w, int h) {
	super.layoutItem(l, t, w, h);
}
/**
 * Sorts exp_ on column 2, then numbers only the rows loadFilter accepts, so line numbers stay
 * consecutive among shown rows; last_ restarts at 0 on every load.
 */
private void loadCellsList() {
	GRow exp = exp_;
	int cnt = exp.count();
	exp.sort(2, true);
	last_ = 0;
	for (int i = 0; i < cnt; i++) {
		GRow row1 = exp.getRow(i);
		if (!loadFilter(row1)) continue;
		row1.setNumber(86, (double)++last_);
		list_.add(formatLine(row1, false), row1);
		GRow row = row1.getRow(46);
		int count = row.count();
		for (int x=0; x<count; x++) {
			GRow row2 = row.getRow(x);
			row2.setNumber(86, (double)last_+(x+1)/1000.0);
			list_.add(formatLine(row2, true), row2);
		}
	}
}
protected void loadExpenses() {
	theExp.loadExpensesEx(fExpList, false);
}
public boolean loadFilter(GRow exp) {
	return true;
}
public void lockDates(GRow week) {
	theSpread.lockDates(week);
}
/**
 * Every message path returns true.
 */
public boolean onChange(int msg, Object obj, Object mode, Object list) {
	String s = GPanel.getText(obj);
	switch(msg) {
		case 2 :
			setCursor(theSpread);
			break;
		// A calendar cell with a positive date adds a grid column. Any other 500 means picking has
		// ended: a waiting paste is replayed once per collected date, the first with "Y" and the
		// rest with "N".
		case 500 :
			GXDateCell cell = (GXDateCell)obj;
			if (cell != null && cell.getDate() > 0) {
				double dDate = cell.getDate();
				popMenuCol = theSpread.addNewDateColumnEx(cell);
				if (firstDate_ == -1) {
					firstDate_ = dDate;
					firstCol_ = popMenuCol + 1;
				}
				if (popCalendarMsg_ != -1) vDates_.addElement(new Double(dDate));
			} else {
				if (popCalendarMsg_ != -1) {
					int items = vDates_.size();
					for (int i = 0; i < items; i++) {
						Double id = (Double) vDates_.elementAt(i);
						popMenuCol = theSpread.colFindID(id);
						onChange(popCalendarMsg_, (i==0) ? "Y" : "N", "", null);
					}
					popCalendarMsg_ = -1;
				} else {
				  // With no paste waiting, the cursor goes to row 0 and the first new column, and
				  // the expense panel takes the first picked date.
				  theSpread.hiliteRow(0);
				  theSpread.hiliteCol((firstDate_ != -1) ? firstCol_ : 0);
				  if (firstDate_ != -1) theExp.setDate(firstDate_);
				  if (fCalPopped_) {
				  	showPanel(theExp, true);
				  	fCalPopped_ = false;
				  }
				  fsetCursorOnExpense_ = false;
				  setCursor(theExp);
				}
			}
			break;
		// Selecting a fractional line loads it into theExpS, otherwise into theExp; a double click
		// also opens itemization; no selection clears theExp for a new entry.
		case 600 :
			if (!block_) {
				boolean os = list instanceof GRow;
				switchDisplay((os) ? (GRow)list : null);
				if (os) {
					GRow row = (GRow)list;
					if (theExpS.isVisible()) {
						if (theExpS.isStarted()) theExpS.setCellData(row, null, null, 0.0, true);
						else theExpS.stackExpense(row);
					} else {
						if (theExp.isStarted()) theExp.setCellData(row, null, null, 0.0, true);
						else theExp.stackExpense(row);
					}
					if (GPanel.getText(mode).equals("DCLICK")) popItemize(row);
				} else {
					theExp.clearExpense();
				}
				theExp.setNew(!os);
			}
			break;
		// Non-empty text means an expense type was chosen and a grid row is added for it; empty
		// text restores the position saved by popExpList.
		case 666 :
			fExpList.setFocus(false);
			fExpList.setVisible(false);
			if (s.length() > 0) {
				TccExp exp = (TccExp)list;
				theExp.onChange(10000, exp.code_, null, exp);
				TccExp e2 = theExp.getExp();
				theSpread.addExpRow(e2);
				theExp.fExp.setText(e2.text_);
				theExp.fExp.showList(false);
			} else {
				theSpread.restoreRowColPosition();
			}
			break;
		case 800 :
			TccPerDiem.pop(s, this, theExp);
			break;
		case 801 :
			pop((GPanel)list);
			break;
		case 999 :
			String tips = theSpread.getTipText(getMousePosition());
			if (tips != null) showTipText(tips);
			break;
		// Builds the right-click menu for the cell under the point. Paste is enabled only when a
		// clipboard flavor named "SPRC" plus this row's code exists, because x stays below
		// df.length only after the break. Cut and copy are disabled for card rows, and Delete
		// shares message 900 with Cut.
		case 888 :
			if (!isProtected()) {
				Point pt = (Point)list;
				GPopMenu menu = theSpread.getMenu();
				menu.removeAll();
				menu.removeNotify();
				int c = theSpread.getColFromXLog(pt.x);
				int r = theSpread.getRowFromYLog(pt.y);
				if (c != -1 && r != -1) {
					theSpread.setCursor(r, c);
					popMenuRow = r;
					popMenuCol = c;
					String code = theSpread.getRowCode(r);
					boolean fPaste = false, fValid = false;
					String scode = null;
					String pst = G.gs("PAS");
					Transferable trf = G.clipboard.getContents(this);
					if (trf != null) {
						DataFlavor[] df = trf.getTransferDataFlavors();
						int x = 0;
						for (x = 0; x < df.length; x++) {
							String nm = df[x].getHumanPresentableName();
							if (nm.startsWith("SPRC")) {
								scode = nm.substring(4);
								if (scode.equals(code)) break;
							}
						}
						fPaste = (x < df.length);
						if (scode != null) {
							TccExp exp = TccBase.exp.get(scode);
							if (exp != null) pst += " " + exp.text_;
						}
					}
					MenuItem mi = menu.add(G.gs("CUT"), 900);
					MenuItem mi2 = menu.add(G.gs("CPY"), 901);
					MenuItem mi3 = menu.add(pst, 902);
					menu.addSeparator();
					MenuItem mi5 = menu.add(G.gs("DEL"), 900);
					menu.addSeparator();
					MenuItem mi4 = menu.add(TeaStart.COMPTAB, 903);
					GRow row = theSpread.getCellRow(r, c);
					fValid = (row != null && !theExp.isCard(row));
					mi.setEnabled(fValid);
					mi2.setEnabled(fValid);
					mi5.setEnabled(row != null);
					mi4.setEnabled(true);
					mi3.setEnabled(fPaste);
				}
			}
			break;
		case 900 :
			theSpread.clipCut(popMenuRow, popMenuCol);
			break;
		case 901 :
			theSpread.clipCopy(popMenuRow, popMenuCol);
			break;
		// Pasting is allowed when the grid is unlocked or the target column lies before the first
		// empty one. At or past the empty column the calendar opens first, and message 500 replays
		// 902 once per chosen date.
		case 902 :
			int lc = theSpread.getEmptyCol();
			if (!theSpread.fLocked_ || (popMenuCol < lc)) {
				Transferable tr = G.clipboard.getContents(this);
				if (tr instanceof GXClipItem) {
					GRow row = (GRow)((GXClipItem)tr).getData();
					if (popMenuCol >= lc) {
						popCalendarMsg_ = msg;
						popMenuCol = lc;
						vDates_.removeAllElements();
						popCalendar();
					} else theSpread.pasteExpense(popMenuRow, popMenuCol, row, s);
				}
			}
			break;
		case 903 :
			theSpread.compressGrid();
			break;
		// Drop point x is the column and y the row; dropping past the last date column defers the
		// paste to 1903 after new dates are picked.
		case 1902 :
			int lc2 = theSpread.getEmptyCol();
			GVector xrcs = (GVector)list;
			Point pt = (Point)xrcs.elementAt(0);
			if (!theSpread.fLocked_ || (pt.x < lc2)) {
				dropData_ = (GRow)xrcs.elementAt(1);
				popMenuRow = pt.y;
				popMenuCol = pt.x;
				if (popMenuCol >= lc2) {
					popCalendarMsg_ = 1903;
					popMenuCol = lc2;
					vDates_.removeAllElements();
					popCalendar();
				} else theSpread.pasteExpense(popMenuRow, popMenuCol, dropData_, s);
			}
			break;
		case 1903 :
			theSpread.pasteExpense(popMenuRow, popMenuCol, dropData_, s);
			break;
		case 1000 :
			String[] svals = (String[])list;
			svals[0] = "P";
			svals[1] = "N";
			return true;
		case 1001 :
			String[] znum = (String[])obj;
			znum[0] = TccPerDiem.getLocation((Integer)mode);
			break;
		case 1800 :
			String[] vals = (String[])obj;
			vals[0] = theExp.getSubject();
			break;
		case 51001 :
			if (!isProtected()) popExpList("");
			break;
		case 51000 :
			popCalendar(s);
			break;
		case 2500 :
			theExp.onChange(2500);
			break;
	}
	return true;
}
/**
 * The per diem excess check can veto closing first. onCheckEx returns either two strings or three,
 * the first being a severity letter. 'S' refuses silently, 'W' warns and allows closing, and any
 * other value shows the message and refuses. A refusal re-enables the compress and per diem menu
 * items.
 */
public boolean onClose(Object obj) {
	if (!isProtected() && TccPerDiem.on_) {
		String msg = TccPerDiem.calcExcess();
		if (msg != null) {
			errorBox(msg);
			return false;
		}
	}
	boolean fIsClosing = ((Boolean)obj).booleanValue();
	boolean fResult = true;
	if (fIsClosing) {
		String[] eret = TccBase.onCheckEx(this, 4);
		if (eret != null) {
			char severity = 'E';
			int off = 0;
			if (eret.length == 3) {
				severity = eret[0].charAt(0);
				off = 1;
			}
			if (severity == 'S') return false; // throw the book at 'em
			messageBox(eret[off], eret[off+1], (severity=='W') ? 1024+0x18 : 256+0x18, -1, 0, 0, null);
			fResult = (severity == 'W');
		}
	}
	TeaStart.enableCompress(!fResult);
	TeaStart.enablePerDiem(!fResult && TccPerDiem.on_);
	return fResult;
}
/**
 * Order matters: exp_ must be read before the per diem and date-prompt checks use its count.
 */
public boolean onOpen() {
 	resizeSpread();
	theExp.setSpread(this);
	TeaStart.enableCompress(GUtil.isCreating());
	TeaStart.enablePerDiem(TccPerDiem.on_);
	exp_ = G.data.getRow("EXP");
	if (TccPerDiem.on_) {
		if (theSpread.getEmptyCol() == 0 || TccPerDiem.checkNewDates() || exp_.count() == 0) {
			onChange(800, "", null, null);
		}
	} else {
		// The date prompt is used only in grid mode with no expenses yet; in that case drawIt pops
		// the calendar and the view is not switched here.
		fShowCal_ = (!isList_ && exp_.count() == 0 && TccBase.getDatePrompt());
		if (!fShowCal_) switchList(isList_);
	}
	return true;
}
/**
 * ELIST holds '~'-separated tokens. In the first, the third '^' field picks the saved list
 * settings; each later token is "field^title^width". For example "5^Amount^60" adds a 60-wide
 * column for FLD_INFO entry 5. Without ELIST, FLD_IDX and ca stay null.
 */
public void onStart() {
	String slist = G.vars.getText("ELIST");
	list_ = new GList();
	list_.setVisible(false);
	if (slist.length() > 0) {
		String[] tokens = GUtil.getTokens(slist, '~');
		String[] cols = GUtil.getTokens(tokens[0], '^');
		if (cols.length > 2) {
			int idx = (int)GUtil.str2num(cols[2]);
			list_.saveAs(this, "ELIST", idx+1);
		} else G.deleteListCtl(this, "ELIST");
		isList_ = TeaStart.fList.getState();
		list_.setMessage(600);
		list_.setNewLine(true);
		list_.setColumnResize(false);
		list_.setResize(65);
		list_.setListColor(this);
		FLD_IDX = new int[tokens.length-1];
		int[][] fi = TccExpense.FLD_INFO;
		list_.addColumn(30, "", 3);
		list_.addColumn(20, G.gs("LTQ"), TccBase.im4, false).setTipText(G.gs("QUE"));
		list_.addColumn(20, G.gs("LTE"), TccBase.im4, false).setTipText(G.gs("EXC"));
		list_.addColumn(18, G.gs("LCD"), TccBase.getCards(), false).setTipText(G.gs("CT1"));
		for (int x = 1; x < tokens.length; x++) {
			String[] toks2 = GUtil.getTokens(tokens[x], '^');
			int fld = (int)GUtil.str2num(toks2[0]);
			FLD_IDX[x-1] = fld;
			list_.addColumn((int)GUtil.str2num(toks2[2]),
							toks2[1],
							fi[fld][1]);
		}
		ca = new Color[2][tokens.length + 4];
		Color ccc = Color.blue.darker();
		for (int x = 0; x < ca[0].length; x++) ca[1][x] = ccc;
		list_.setSort(true);
	}
	theSpread.setChild(theExp);
	theSpread.loadPreSet();
	GRow newRow = G.data.getRow("_WEEK");
	if (newRow.count() > 0) theSpread.lockDates(newRow);
	GPopMenu menu = new GPopMenu();
	add(5, 5, theSpread);
	theSpread.addMenu(menu, 888);
	theSpread.setDrop(1902);
	theSpread.setProtectPanel(false);
	theExp.setBackground(G.COLOR_PANEL_BACKGROUND);
	theExp.setBorder(Color.black);
	theExpS.setBackground(G.COLOR_PANEL_BACKGROUND);
	theExpS.setBorder(Color.black);
	// The expense panel is docked along the panel's bottom edge, so its height must be known
	// before this insert.
	insert(5, getOrigCY()-theExp.getCalcCY()-1, getOrigCX() - 10, theExp.getCalcCY(), theExp, 0);
	theCalendar.setOpen(false);
	theCalendar.setVisible(false);
	theCalendar.setMessage(500);
	theCalendar.setDateRange(TccBase.getDateRange());
	add(100, 100, theCalendar);
	fExpList.setMessage(666);
	fExpList.setProtect(true);
	fExpList.setVisible(false);
	fExpList.setPrompt(true);
	fExpList.setRows(100);
	theExp.loadExpensesEx(fExpList,false);
	add(200, 100, fExpList);
	if (TccPerDiem.on_) {
		theSpread.setTip(999);
		TccPerDiem.insertDate(this, theExp);
	}
	// The list covers the grid's area minus 12 pixels, which leaves room for the total and
	// reimbursable fields below it.
	add(5, 5, theSpread.cx, theSpread.cy-12, list_);
	total = new GText();
	String tlbl = G.gs("RP1");
	total.setLabelc(tlbl);
	total.setFont(G.FONT_BOLD);
	total.setVisible(false);
	total.setResize(84);
	int ty = list_.bottom()+1;
	int tx = list_.left() + stringWidth(total, tlbl);
	add(tx, ty, 100, 12, total);
	reim = new GText();
	String rlbl = G.gs("RA1");
	reim.setLabelc(rlbl);
	reim.setFont(G.FONT_BOLD);
	reim.setVisible(false);
	reim.setResize(84);
	tx = total.right() + 5 + stringWidth(reim, rlbl);
	add(tx, ty, 100, 12, reim);
	int ey = theExp.y;
	add(theExp.x, ey+20, theExp.cx, theExpS.getCalcCY(), theExpS);
}
protected void popCalendar() {
	popCalendar(null);
}
/**
 * With per diem on, the per diem dialog replaces the calendar. Otherwise the calendar is centred
 * over the grid and preselects the day after the highest grid date, or today. The grid position is
 * saved for the later restore, and firstDate_ is reset so message 500 records a new first date.
 */
protected void popCalendar(String sqty) {
  if (isProtected()) return;
  if (theCalendar.isVisible()) return;
  if (TccPerDiem.on_) {
	  onChange(800, sqty, null, null);
  } else {
	  theCalendar.setLocation((theSpread.cx - theCalendar.cx) / 2, (theSpread.cy - theCalendar.cy) / 2);
	  WCDate testDate = theSpread.getHighDate();
	  if (testDate != null) testDate.addDays(1);
	  else testDate = new GXDateCell(G.today());
	  theCalendar.selectDate(testDate.getDate(), true);
	  theCalendar.setVisible(true); // show it!
	  setCursor(theCalendar);
	  theSpread.saveRowColPosition();
	  int col = theSpread.getEmptyCol();
	  theSpread.hiliteCol(col);
	  firstDate_ = -1;
  }
}
protected void popExpList(String prompt) {
	theSpread.saveRowColPosition();
	Rectangle listRect = theSpread.getListRect();
	theSpread.hiliteRow(theSpread.getEmptyRow());
	fExpList.setText(prompt);
	fExpList.setBounds(listRect.x, listRect.y, listRect.width, listRect.height);
	fExpList.setVisible(true);
	setCursor(fExpList);
}
/**
 * The line number is truncated, so a double click on an item line finds and selects its expense
 * line; message 21000 goes to theExp only when that expense has items.
 */
public void popItemize(GRow exp) {
	GRow irec2 = null;
	int id = (int)exp.getNumber(86);
	int cnt = list_.count();
	for (int zz=0; zz<cnt; zz++) {
		GRow orow = (GRow)list_.getObject(zz);
		double val = orow.getNumber(86);
		if (val == (double)id) {
			list_.select(zz);
			irec2 = orow.getRow(46);
			if (irec2.count() > 0) theExp.onChange(21000, null, exp, null);
			break;
		}
	}
}
public void positionCol(double id) {
	if (!isList_) theSpread.positionCol(id);
}
/**
 * Selects orow in the list and loads it into theExpS if that panel is showing; when orow is not
 * listed the list moves to a new blank entry.
 */
protected void positionData(GRow orow) {
	for (int zz=list_.count()-1; zz>=0; zz--) {
		GRow oo = (GRow)list_.getObject(zz);
		if (oo == orow) {
			list_.select(zz);
			if (theExpS.isVisible()) {
				if (theExpS.isStarted()) theExpS.setCellData(orow, null, null, 0.0, true);
				else theExpS.stackExpense(orow);
			}
			return;
		}
	}
	selectNew();
}
public void positionRow(String code, boolean fInit) {
	if (!isList_) theSpread.positionRow(code, fInit);
}
public void refresh() {
	switchList(isList_);
	GRow orow = getCurrent();
	if (orow != null) {
		if (!isList_) theSpread.positionData(orow, true);
		else positionData(orow);
	}
	theSpread.compressGrid();
	calcTotals();
}
public void resizeSpread() {
	theSpread.resizeSpread();
	resizeSpreadList();
}
/**
 * Any exception is ignored, which covers calls made before onStart has created list_, total and
 * reim.
 */
public void resizeSpreadList() {
	try {
		list_.sizeTo(theSpread.cx, theSpread.cy - 12);
		int ty = list_.bottom()+1;
		int tx = list_.left() + stringWidth(total, total.getLabel());
		total.moveTo(tx, ty);
		tx = total.right() + 5 + stringWidth(reim, reim.getLabel());
		reim.moveTo(tx, ty);
	} catch(Exception e) { }
}
public boolean saveOnDone() {
	return false;
}
private void selectNew() {
	list_.selectNew();
	theExp.setNew(true);
}
public void setBlock(boolean block) {
	setBlock(block, false);
}
public void setBlock(boolean block, boolean open) {
	block_ = block;
	open_ = open;
}
/**
 * The first four list columns are fixed, so column col maps to FLD_IDX[col-4]; column 5, for
 * example, sorts on FLD_IDX[1]. Column 0 sorts on the line number, keeping items under their
 * expense. Columns 1 to 3 return false.
 */
public boolean sortList(GVector vec, int col, boolean sort) {
	boolean ret = true;
	if (col >= 4)  { // sort on an expense col
		GUtil.sortList(vec, sort, TccExpense.FLD_INFO[FLD_IDX[col-1-3]][0]);
	} else {
		if (col == 0) { // line
			GUtil.sortList(vec, sort, 86);
		} else {
			ret = false; // not supported
		}
	}
	return ret;
}
/**
 * No row or a whole line number shows theExp; a fractional one shows theExpS, protected. Nothing
 * is done if the wanted panel is already visible.
 */
private void switchDisplay(GRow rec) {
	boolean fIntraday = (rec != null) ? (rec.getNumber(86) % 1) != 0 : false;
	if (!fIntraday) {
		if (theExp.isVisible()) return;
		showPanel(theExp, true);
		showPanel(theExpS, false);
	} else {
		if (theExpS.isVisible()) return;
		theExpS.setProtect(true);
		showPanel(theExpS, true);
		showPanel(theExp, false);
	}
}
private void switchList() {
	isList_ = !isList_;
	switchList(isList_);
}
/**
 * Rebuilds the view being switched to and carries the current row across: the grid repositions to
 * the list selection, and the list selects the grid's current cell. The total and reimbursable
 * fields show only in list mode.
 */
protected void switchList(boolean set) {
	isList_ = set;
	if (!set) {
		theSpread.removeAll();
		theSpread.loadCells();
		Object o = list_.getSelectedObject();
		if (o instanceof GRow) theSpread.positionData((GRow)o);
		switchDisplay(null);
		theSpread.setVisible(true);
		list_.setVisible(false);
		setCursor(theSpread);
	} else {
		list_.removeAll();
		loadCellsList();
		calcTotals();
		GRow row = theSpread.getCellData();
		positionData(row);
		switchDisplay(row);
		list_.setVisible(true);
		theSpread.setVisible(false);
		setCursor(list_);
	}
  total.setVisible(set);
  reim.setVisible(set);
}
public boolean updated() {
	return true;
}
}
