package exc.tea;

import exc.com.GRow;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GXClipItem;
import exc.gx.GXDateCell;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * The expense spreadsheet that TccSpread shows: a row (TccSpreadRow) per expense type, a column
 * (TccCLabel) per date, and in each cell (TccSpreadCell) at most one row of EXP. Two expenses of
 * one type on one date take two rows of that type.
 * <p>
 * Column numbers: 0 is the label column, 1 to n the date columns in date order, n+1 the empty
 * column that takes a new date (not shown once the dates are locked). Row numbers: 0 to m-1 the
 * expense rows, m the empty row that takes a new expense type. The header with the dates, the
 * totals row at the bottom and the totals column at the right have no number.
 * <p>
 * Messages posted to TccSpread: 51000 (a new date is wanted; the typed text with it), 51001 (a new
 * expense type is wanted) and the drop message set by setDrop (GVector {Point(col,row), GRow}).
 * The menu message (addMenu) and the tip message (setTip) are sent by the panel itself.
 */
public class TccSpreadItem extends GXItem implements AdjustmentListener {
	// header and row heights, label, date and totals column widths, scroll bar width
	static final int CYHEAD = 30, CYROW = 18, CXLABEL = 150, CXCOL = 80, CXTOTAL = 80,
		CXSCROLL = 16;

	/**
	 * Set by lockDates: no date column can be added through the spread.
	 */
	public boolean fLocked_ = false;

	// rows (TccSpreadRow), date columns (TccCLabel, by date) and per row a GVector of cells
	// (TccSpreadCell), one per date column
	GVector rows_ = new GVector();
	GVector cols_ = new GVector();
	GVector cells_ = new GVector();
	double dTotal_ = 0;

	private TccSpread parent_ = null;
	private TccExpense child_ = null;
	private int curRow_ = 0, curCol_ = 1, saveRow_ = 0, saveCol_ = 1;
	private int topRow_ = 0, leftCol_ = 0, visRows_ = 1, visCols_ = 1;
	private int cxGrid_ = 0, cyGrid_ = 0;
	private int dropMsg_ = -1;
	private int dragRow_ = -1, dragCol_ = -1, dropRow_ = -1, dropCol_ = -1;
	private Scrollbar vScroll_ = null, hScroll_ = null;

public TccSpreadItem(TccSpread parent) {
	super(G.ITEM_SPREAD);
	parent_ = parent;
	setResize(CXEXACT | CYEXACT);
	vScroll_ = new Scrollbar(Scrollbar.VERTICAL);
	vScroll_.addAdjustmentListener(this);
	hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
	hScroll_.addAdjustmentListener(this);
}
/**
 * Adds the expense in the cell of its type and date, or (open false) puts it in place of the
 * expense at the cursor, moving it when its type or date changed. The row replaces the old one in
 * EXP or is appended to it. The cursor follows the expense when isNew is set or when it replaced
 * the current one.
 */
public boolean addExpense(GRow exp, boolean open, boolean isNew) {
	GRow expenses = G.data.getRow("EXP");
	TccSpreadCell cell = getCell(curRow_, curCol_);
	Point pt;
	if (!open && cell != null && cell.data_ != null) {
		cell.setData(expenses, exp);
		if (exp.getText(0).equals(getRowCode(curRow_))
				&& WCDate.getDate(exp.getDate(2)) == getCol(curCol_).id_) {
			pt = new Point(curCol_, curRow_);
		} else {
			cell.setData(null, null);
			pt = place(exp, null, curRow_);
		}
	} else pt = place(exp, expenses, curRow_);
	if (isNew || !open) {
		curRow_ = pt.y;
		curCol_ = pt.x;
		forceCellVisible();
	}
	calcTotals();
	return true;
}
/**
 * Adds a row for the expense type, unless there is one, and moves the cursor to it.
 */
public void addExpRow(TccExp exp) {
	int r = findRow(exp.code_);
	if (r == -1) r = addRow(exp.code_, exp.text_, exp);
	curRow_ = r;
	forceCellVisible();
}
/**
 * @return the position of the date among the date columns (0 for the first), which is one less
 * than its column number.
 */
public int addNewDateColumnEx(GXDateCell cell) {
	int idx = addDate(cell.getDate());
	repaint();
	return idx;
}
private int addDate(double date) {
	date = WCDate.getDate(date);
	int n = cols_.size(), i = 0;
	for (; i < n; i++) {
		double id = getCol(i + 1).id_;
		if (id == date) return i;
		if (id > date) break;
	}
	String day = G.getDays()[WCDate.getWeekDay(date)];
	if (day.length() > 3) day = day.substring(0, 3);
	// the '^' puts the day name and the date on two lines of the header
	cols_.insertElementAt(new TccCLabel(date, day + "^" + WCDate.getMDY(date, false), null, null), i);
	for (int r = rows_.size() - 1; r >= 0; r--) {
		((GVector)cells_.elementAt(r)).insertElementAt(new TccSpreadCell(getCellIndex(getRow(r))), i);
	}
	// positions at or after the new column keep their date
	if (curCol_ > i) curCol_++;
	if (saveCol_ > i) saveCol_++;
	layoutBars();
	return i;
}
private int addRow(String code, String text, TccExp exp) {
	TccSpreadRow row = new TccSpreadRow(code, text, (exp != null) ? child_.getExpenseObject(exp.index) : null);
	if (exp != null) {
		row.total_ = exp.total_;
		if (exp.image_ != null && exp.image_.length() > 0) {
			row.picture_ = exp.image_;
			row.image_ = G.getImage(exp.image_);
		}
	}
	GVector cells = new GVector();
	int index = getCellIndex(row);
	for (int c = cols_.size(); c > 0; c--) cells.addElement(new TccSpreadCell(index));
	rows_.addElement(row);
	cells_.addElement(cells);
	layoutBars();
	return rows_.size() - 1;
}
public void adjustmentValueChanged(AdjustmentEvent e) {
	if (e.getSource() == vScroll_) topRow_ = e.getValue();
	else leftCol_ = e.getValue();
	repaint();
}
/**
 * Sums the cells into the row totals, the date column totals and the grand total. The expense
 * object's getTotalIndex gives the field summed for each: [0] column totals, [1] row totals,
 * [2] the grand total; -1 means the cell's own field. Rows whose type is not counted in totals
 * add only to their row total.
 */
public void calcTotals() {
	int nr = rows_.size(), nc = cols_.size();
	int[] idx = new int[3];
	dTotal_ = 0;
	for (int c = 1; c <= nc; c++) getCol(c).dTotal = 0;
	for (int r = 0; r < nr; r++) {
		TccSpreadRow row = getRow(r);
		row.dTotal = 0;
		idx[0] = idx[1] = idx[2] = -1;
		if (row.object_ != null) row.object_.getTotalIndex(idx);
		for (int c = 1; c <= nc; c++) {
			TccSpreadCell cell = getCell(r, c);
			if (cell.data_ == null) continue;
			row.dTotal = G.round(row.dTotal + cell.getNumber(idx[1] != -1 ? idx[1] : cell.index_));
			if (row.total_) {
				TccCLabel col = getCol(c);
				col.dTotal = G.round(col.dTotal + cell.getNumber(idx[0] != -1 ? idx[0] : cell.index_));
				dTotal_ = G.round(dTotal_ + cell.getNumber(idx[2] != -1 ? idx[2] : cell.index_));
			}
		}
	}
	layoutBars();
	repaint();
}
public void clipCopy(int row, int col) {
	GRow data = getCellRow(row, col);
	if (data != null) {
		GXClipItem item = new GXClipItem(data.copy(), "SPRC" + getRowCode(row));
		G.clipboard.setContents(item, item);
	}
}
/**
 * Copies the expense to the clipboard and takes it out of the spread and EXP.
 */
public void clipCut(int row, int col) {
	TccSpreadCell cell = getCell(row, col);
	if (cell == null || cell.data_ == null) return;
	GRow data = cell.data_;
	clipCopy(row, col);
	cell.setData(G.data.getRow("EXP"), null);
	child_.resetCard(data);
	calcTotals();
	if (row == curRow_ && col == curCol_) showCell(true);
}
/**
 * @return the column number of the date, or -1.
 */
public int colFindID(Double id) {
	for (int c = cols_.size(); c > 0; c--) {
		if (getCol(c).id_ == id.doubleValue()) return c;
	}
	return -1;
}
/**
 * Drops the rows and, unless the dates are locked, the date columns that hold no expense.
 */
public void compressGrid() {
	for (int r = rows_.size() - 1; r >= 0; r--) {
		GVector cells = (GVector)cells_.elementAt(r);
		int c = cells.size() - 1;
		while (c >= 0 && ((TccSpreadCell)cells.elementAt(c)).data_ == null) c--;
		if (c == -1) {
			rows_.removeElementAt(r);
			cells_.removeElementAt(r);
			if (curRow_ > r) curRow_--;
		}
	}
	if (!fLocked_) {
		for (int c = cols_.size(); c > 0; c--) {
			int r = rows_.size() - 1;
			while (r >= 0 && getCell(r, c).data_ == null) r--;
			if (r == -1) {
				cols_.removeElementAt(c - 1);
				for (r = rows_.size() - 1; r >= 0; r--) ((GVector)cells_.elementAt(r)).removeElementAt(c - 1);
				if (curCol_ > c) curCol_--;
			}
		}
	}
	curRow_ = Math.min(curRow_, rows_.size());
	curCol_ = Math.min(curCol_, getMaxCol());
	calcTotals();
}
/**
 * Takes out of the spread and EXP every expense of the card key: the card row itself (15) and
 * the items shown for it (81).
 */
public void deleteCardKey(String key) {
	if (key.length() == 0) return;
	GRow expenses = G.data.getRow("EXP");
	for (int r = rows_.size() - 1; r >= 0; r--) {
		for (int c = cols_.size(); c > 0; c--) {
			TccSpreadCell cell = getCell(r, c);
			if (cell.data_ != null && (key.equals(cell.data_.getText(15)) || key.equals(cell.data_.getText(81)))) {
				cell.setData(expenses, null);
			}
		}
	}
	calcTotals();
}
/**
 * Takes the expense at the cursor out of the spread and EXP.
 */
public void deleteExpense() {
	TccSpreadCell cell = getCell(curRow_, curCol_);
	if (cell != null && cell.data_ != null) {
		cell.setData(G.data.getRow("EXP"), null);
		calcTotals();
	}
}
public void drawIt(Graphics gr, boolean hasFocus) {
	Graphics g = gr.create(x, y, cxGrid_, cyGrid_);
	try {
		paintGrid(g, hasFocus);
	} finally {
		g.dispose();
	}
}
private int findRow(String code) {
	for (int r = 0; r < rows_.size(); r++) {
		if (getRow(r).code_.equals(code)) return r;
	}
	return -1;
}
/**
 * Scrolls the cursor cell into view.
 */
public void forceCellVisible() {
	if (curRow_ < topRow_) topRow_ = curRow_;
	else if (curRow_ >= topRow_ + visRows_) topRow_ = curRow_ - visRows_ + 1;
	int c = curCol_ - 1;
	if (c < leftCol_) leftCol_ = c;
	else if (c >= leftCol_ + visCols_) leftCol_ = c - visCols_ + 1;
	layoutBars();
	repaint();
}
private TccSpreadCell getCell(int row, int col) {
	if (row < 0 || row >= rows_.size() || col < 1 || col > cols_.size()) return null;
	return (TccSpreadCell)((GVector)cells_.elementAt(row)).elementAt(col - 1);
}
/**
 * @return the expense at the cursor, or null.
 */
public GRow getCellData() {
	return getCellRow(curRow_, curCol_);
}
/**
 * The field a cell shows: the expense object's, or 3 (the amount) without one.
 */
private int getCellIndex(TccSpreadRow row) {
	return (row.object_ != null) ? row.object_.getCellIndex() : 3;
}
public GRow getCellRow(int row, int col) {
	TccSpreadCell cell = getCell(row, col);
	return (cell != null) ? cell.data_ : null;
}
private TccCLabel getCol(int col) {
	return (col >= 1 && col <= cols_.size()) ? (TccCLabel)cols_.elementAt(col - 1) : null;
}
/**
 * @param xl x relative to the spread.
 * @return the column number there, or -1 (totals column, beyond the columns).
 */
public int getColFromXLog(int xl) {
	if (xl < 0 || xl >= cxGrid_ - CXTOTAL) return -1;
	if (xl < CXLABEL) return 0;
	int j = (xl - CXLABEL) / CXCOL;
	int c = leftCol_ + j + 1;
	return (j < visCols_ && c <= getMaxCol()) ? c : -1;
}
public int getEmptyCol() {
	return cols_.size() + 1;
}
public int getEmptyRow() {
	return rows_.size();
}
/**
 * @return the last date, or null without date columns.
 */
public WCDate getHighDate() {
	int n = cols_.size();
	return (n > 0) ? new WCDate(getCol(n).id_) : null;
}
/**
 * @return where, on the panel, the empty row takes the name of a new expense type; the empty row
 * is scrolled into view.
 */
public Rectangle getListRect() {
	int r = rows_.size();
	if (r < topRow_ || r >= topRow_ + visRows_) {
		topRow_ = Math.max(0, r - visRows_ + 1);
		layoutBars();
		repaint();
	}
	return new Rectangle(x, y + CYHEAD + (r - topRow_) * CYROW, CXLABEL, CYROW);
}
private int getMaxCol() {
	return fLocked_ ? Math.max(1, cols_.size()) : cols_.size() + 1;
}
private TccSpreadRow getRow(int row) {
	return (row >= 0 && row < rows_.size()) ? (TccSpreadRow)rows_.elementAt(row) : null;
}
public String getRowCode(int row) {
	TccSpreadRow r = getRow(row);
	return (r != null) ? r.code_ : null;
}
/**
 * @param yl y relative to the spread.
 * @return the row number there, or -1 (header, totals row, beyond the rows).
 */
public int getRowFromYLog(int yl) {
	if (yl < CYHEAD || yl >= cyGrid_ - CYROW) return -1;
	int i = (yl - CYHEAD) / CYROW;
	int r = topRow_ + i;
	return (i < visRows_ && r <= rows_.size()) ? r : -1;
}
/**
 * @param pt a point on the panel.
 * @return the expense type, and the date of a date column, under the point, or null.
 */
public String getTipText(Point pt) {
	TccSpreadRow row = getRow(getRowFromYLog(pt.y - y));
	TccCLabel col = getCol(getColFromXLog(pt.x - x));
	if (row == null || col == null) return (row != null) ? row.text_ : null;
	return row.text_ + " " + WCDate.getMDY(col.id_);
}
public boolean handleKeyEvent(KeyEvent e) {
	if (e.getID() == KeyEvent.KEY_TYPED) {
		char ch = e.getKeyChar();
		if (ch <= ' ' || ch == KeyEvent.CHAR_UNDEFINED) return false;
		if (curRow_ == rows_.size()) parent_.postMessage(51001);
		else if (curCol_ == getEmptyCol() && !fLocked_) parent_.postMessage(51000, String.valueOf(ch), null, null);
		return true;
	}
	if (e.getID() != KeyEvent.KEY_PRESSED) return false;
	int r = curRow_, c = curCol_;
	switch (e.getKeyCode()) {
		case KeyEvent.VK_UP :
			r--;
			break;
		case KeyEvent.VK_DOWN :
			r++;
			break;
		case KeyEvent.VK_LEFT :
			c--;
			break;
		case KeyEvent.VK_RIGHT :
			c++;
			break;
		case KeyEvent.VK_PAGE_UP :
			r -= visRows_;
			break;
		case KeyEvent.VK_PAGE_DOWN :
			r += visRows_;
			break;
		case KeyEvent.VK_HOME :
			c = 1;
			break;
		case KeyEvent.VK_END :
			c = getMaxCol();
			break;
		default :
			return false;
	}
	setCursor(r, c);
	return true;
}
public boolean handleMouseDragged(MouseEvent e) {
	if (dragRow_ == -1) return false;
	int r = getRowFromYLog(e.getY() - y), c = getColFromXLog(e.getX() - x);
	if (r == rows_.size() || c <= 0) r = c = -1;
	if (r != dropRow_ || c != dropCol_) {
		dropRow_ = r;
		dropCol_ = c;
		repaint();
	}
	return true;
}
/**
 * A press moves the cursor: on the empty row it asks for a new expense type (51001), on the empty
 * column for a new date (51000), on the label column it changes only the row. A press on an
 * expense that is not a card charge starts a drag; its release on another cell posts the drop
 * message.
 */
public boolean handleMouseEvent(Object who, MouseEvent e) {
	int id = e.getID();
	if (id == MouseEvent.MOUSE_RELEASED && dragRow_ != -1) {
		GRow data = getCellRow(dragRow_, dragCol_);
		if (dropRow_ != -1 && (dropRow_ != dragRow_ || dropCol_ != dragCol_)) {
			GVector drop = new GVector();
			drop.addElement(new Point(dropCol_, dropRow_));
			drop.addElement(data);
			parent_.postMessage(dropMsg_, "", null, drop);
		}
		dragRow_ = dragCol_ = dropRow_ = dropCol_ = -1;
		repaint();
		return true;
	}
	if (!contains(e.getX(), e.getY())) return false;
	if (id != MouseEvent.MOUSE_PRESSED) return true;
	int r = getRowFromYLog(e.getY() - y), c = getColFromXLog(e.getX() - x);
	if (c == -1) return true;
	if (r == -1) {
		// the header: a date picks the column
		if (e.getY() - y < CYHEAD && c > 0) {
			if (c == getEmptyCol()) parent_.postMessage(51000);
			else setCursor(curRow_, c);
		}
		return true;
	}
	if (r == rows_.size()) {
		hiliteRow(r);
		parent_.postMessage(51001);
	} else if (c == getEmptyCol()) {
		setCursor(r, c);
		parent_.postMessage(51000);
	} else if (c == 0) {
		setCursor(r, curCol_);
	} else {
		setCursor(r, c);
		GRow data = getCellData();
		if (dropMsg_ != -1 && data != null && !child_.isCard(data) && !parent_.isProtected()) {
			dragRow_ = r;
			dragCol_ = c;
		}
	}
	return true;
}
/**
 * Moves the cursor to the column, as a click there does: the expense panel shows the cell.
 */
public void hiliteCol(int col) {
	setCursor(curRow_, col);
}
/**
 * Moves the cursor to the row, as a click there does: the expense panel shows the cell.
 */
public void hiliteRow(int row) {
	setCursor(row, curCol_);
}
/**
 * Without a size the spread fills the panel above the expense panel.
 */
public void itemAdded(GPanel pan) {
	if (cx == 0 || cy == 0) resizeSpread();
	super.itemAdded(pan);
	layoutBars();
}
/**
 * Fits the rows and columns shown to the size, with a scroll bar where they do not all fit.
 */
private void layoutBars() {
	int nr = rows_.size() + 1, nc = cols_.size() + (fLocked_ ? 0 : 1);
	boolean fV = false, fH = false;
	for (int i = 0; i < 3; i++) {
		cxGrid_ = cx - (fV ? CXSCROLL : 0);
		cyGrid_ = cy - (fH ? CXSCROLL : 0);
		visRows_ = Math.max(1, (cyGrid_ - CYHEAD - CYROW) / CYROW);
		visCols_ = Math.max(1, (cxGrid_ - CXLABEL - CXTOTAL) / CXCOL);
		if (i < 2) {
			fV = nr > visRows_;
			fH = nc > visCols_;
		}
	}
	topRow_ = Math.max(0, Math.min(topRow_, nr - visRows_));
	leftCol_ = Math.max(0, Math.min(leftCol_, nc - visCols_));
	vScroll_.setValues(topRow_, visRows_, 0, Math.max(nr, visRows_));
	vScroll_.setBlockIncrement(visRows_);
	hScroll_.setValues(leftCol_, visCols_, 0, Math.max(nc, visCols_));
	hScroll_.setBlockIncrement(visCols_);
	vScroll_.setBounds(x + cx - CXSCROLL, y, CXSCROLL, cyGrid_);
	hScroll_.setBounds(x, y + cy - CXSCROLL, cxGrid_, CXSCROLL);
	boolean show = isVisible();
	showBar(vScroll_, show && fV);
	showBar(hScroll_, show && fH);
}
/**
 * Puts every EXP row that TccSpread's filter lets through into its cell.
 */
public void loadCells() {
	GRow expenses = G.data.getRow("EXP");
	int count = expenses.count();
	for (int i = 0; i < count; i++) {
		GRow exp = expenses.getRow(i);
		if (parent_.loadFilter(exp)) place(exp, null, -1);
	}
	calcTotals();
}
/**
 * Adds a row for each preset expense type of the user's options.
 */
public void loadPreSet() {
	GRow codes = TccBase.drOptions_.getRow(TccBase.FORM1_OPTIONS_PRESET);
	int count = codes.count();
	for (int i = 0; i < count; i++) {
		TccExp exp = TccBase.exp.get(codes.getText(i), child_.getExpSelect());
		if (exp != null && findRow(exp.code_) == -1) addRow(exp.code_, exp.text_, exp);
	}
}
public void lockDates(GRow week) {
	int count = week.count();
	for (int i = 0; i < count; i++) addDate(week.getNumber(i));
	fLocked_ = true;
	curCol_ = Math.min(curCol_, getMaxCol());
	layoutBars();
}
private void paintGrid(Graphics g, boolean hasFocus) {
	int nr = rows_.size(), nc = cols_.size();
	int xTot = cxGrid_ - CXTOTAL, yTot = cyGrid_ - CYROW;
	g.setFont(font_);
	g.setColor(Color.white);
	g.fillRect(0, 0, cxGrid_, cyGrid_);
	g.setColor(G.MS_GRAY);
	g.fillRect(0, 0, cxGrid_, CYHEAD);
	g.fillRect(0, 0, CXLABEL, cyGrid_);
	g.fillRect(xTot, 0, CXTOTAL, cyGrid_);
	g.fillRect(0, yTot, cxGrid_, CYROW);
	String tot = G.gs("TOT");
	G.DrawTextInBox(g, xTot, 0, CXTOTAL, CYHEAD, tot, Color.black, G.CENTER, true);
	G.DrawTextInBox(g, 0, yTot, CXLABEL, CYROW, tot, Color.black, G.LEFT, true);
	G.DrawTextInBox(g, xTot, yTot, CXTOTAL, CYROW, G.format(dTotal_), Color.black, G.RIGHT, true);
	// date headers and column totals
	for (int j = 0; j < visCols_; j++) {
		int c = leftCol_ + j + 1, xc = CXLABEL + j * CXCOL;
		if (c > getMaxCol()) break;
		if (c == curCol_) {
			g.setColor(Color.lightGray);
			g.fillRect(xc, 0, CXCOL, CYHEAD);
		}
		TccCLabel col = getCol(c);
		if (col != null) {
			G.DrawTextInBox(g, xc, 0, CXCOL, CYHEAD, col.getText(), Color.black, G.CENTER, true);
			G.DrawTextInBox(g, xc, yTot, CXCOL, CYROW, G.format(col.dTotal), Color.black, G.RIGHT, true);
		}
	}
	// rows: label, cells, row total
	for (int i = 0; i < visRows_; i++) {
		int r = topRow_ + i, yr = CYHEAD + i * CYROW;
		if (r > nr) break;
		if (r == curRow_) {
			g.setColor(Color.lightGray);
			g.fillRect(0, yr, CXLABEL, CYROW);
		}
		TccSpreadRow row = getRow(r);
		if (row != null) {
			int xt = 0;
			if (row.image_ != null) {
				g.drawImage(row.image_, 2, yr + 1, 16, 16, null);
				xt = 18;
			}
			G.DrawTextInBox(g, xt, yr, CXLABEL - xt, CYROW, row.text_, Color.black, G.LEFT, true);
			G.DrawTextInBox(g, xTot, yr, CXTOTAL, CYROW, G.format(row.dTotal), Color.black, G.RIGHT, true);
		}
		for (int j = 0; j < visCols_; j++) {
			int c = leftCol_ + j + 1, xc = CXLABEL + j * CXCOL;
			if (c > getMaxCol()) break;
			Color fc = Color.black;
			if (r == curRow_ && c == curCol_) {
				g.setColor(hasFocus ? G.COLOR_SELECTED : Color.lightGray);
				g.fillRect(xc, yr, CXCOL, CYROW);
				if (hasFocus) fc = Color.white;
			}
			if (r == dropRow_ && c == dropCol_) {
				g.setColor(Color.black);
				g.drawRect(xc + 1, yr + 1, CXCOL - 3, CYROW - 3);
			}
			TccSpreadCell cell = getCell(r, c);
			if (cell != null && cell.data_ != null) {
				// card charges in blue
				if (fc == Color.black && child_.isCard(cell.data_)) fc = Color.blue.darker();
				G.DrawTextInBox(g, xc, yr, CXCOL, CYROW, cell.getText(), fc, G.RIGHT, true);
			}
		}
	}
	// grid lines
	g.setColor(Color.gray);
	int yEnd = CYHEAD + Math.min(visRows_, nr + 1 - topRow_) * CYROW;
	int cols = Math.min(visCols_, getMaxCol() - leftCol_);
	int xEnd = CXLABEL + cols * CXCOL;
	for (int i = 0; i <= visRows_ && CYHEAD + i * CYROW <= yEnd; i++) {
		g.drawLine(0, CYHEAD + i * CYROW, xEnd, CYHEAD + i * CYROW);
	}
	for (int j = 0; j <= cols; j++) g.drawLine(CXLABEL + j * CXCOL, 0, CXLABEL + j * CXCOL, yEnd);
	g.drawLine(0, yTot, cxGrid_, yTot);
	g.drawLine(xTot, 0, xTot, cyGrid_);
	g.setColor(Color.black);
	g.drawRect(0, 0, cxGrid_ - 1, cyGrid_ - 1);
}
/**
 * Puts a copy of the expense, dated by the column, in that column: on the row given when it is of
 * the expense's type and free there, else as addExpense would. Unless first is "N" (the dates
 * after the first of a paste over several dates) the cursor goes to the copy and the expense
 * panel shows it.
 */
public void pasteExpense(int row, int col, GRow data, String first) {
	TccCLabel label = getCol(col);
	if (label == null || data == null) return;
	GRow exp = (GRow)data.copy();
	exp.setDate(2, label.id_);
	Point pt = place(exp, G.data.getRow("EXP"), row);
	calcTotals();
	if (!"N".equals(first)) {
		curRow_ = pt.y;
		curCol_ = pt.x;
		forceCellVisible();
		showCell(true);
	}
}
/**
 * Puts the expense in a cell for its type and date: the row asked for when it fits, else the
 * first row of the type with a free cell, else a new row. Without a date column one is added.
 * @param data the row (EXP) to add the expense to, or null.
 * @return the column and row of the cell.
 */
private Point place(GRow exp, GRow data, int prefer) {
	int c = addDate(exp.getDate(2)) + 1;
	String code = exp.getText(0);
	int r = prefer;
	if (!code.equals(getRowCode(r)) || getCell(r, c).data_ != null) {
		int n = rows_.size();
		for (r = 0; r < n; r++) {
			if (getRowCode(r).equals(code) && getCell(r, c).data_ == null) break;
		}
		if (r == n) {
			TccExp te = TccBase.exp.get(code);
			r = addRow(code, (te != null) ? te.text_ : exp.getText(1), te);
		}
	}
	getCell(r, c).setData(data, exp);
	return new Point(c, r);
}
public void positionCol(double id) {
	int c = colFindID(new Double(id));
	if (c != -1) hiliteCol(c);
}
public void positionData(GRow data) {
	positionData(data, false);
}
/**
 * Moves the cursor to the cell holding the expense; fShow has the expense panel show it.
 */
public void positionData(GRow data, boolean fShow) {
	for (int r = rows_.size() - 1; r >= 0; r--) {
		for (int c = cols_.size(); c > 0; c--) {
			if (getCell(r, c).data_ == data) {
				curRow_ = r;
				curCol_ = c;
				forceCellVisible();
				if (fShow) showCell(true);
				return;
			}
		}
	}
}
/**
 * Moves the cursor to the first row of the expense type; fShow has the expense panel show the
 * cell.
 */
public void positionRow(String code, boolean fShow) {
	int r = findRow(code);
	if (r != -1) {
		hiliteRow(r);
		if (fShow) showCell(true);
	}
}
/**
 * Empties every cell; the rows and date columns stay.
 */
public void removeAll() {
	for (int r = rows_.size() - 1; r >= 0; r--) {
		for (int c = cols_.size(); c > 0; c--) getCell(r, c).setData(null, null);
	}
	calcTotals();
}
/**
 * The spread fills the panel's width and the height above the expense panel, which TccSpread
 * places at its bottom.
 */
public void resizeSpread() {
	int cyChild = (child_ != null) ? child_.getCalcCY() + 1 : 0;
	sizeTo(thePan_.cx - 2 * x, thePan_.cy - cyChild - y - 5);
}
public void restoreRowColPosition() {
	curRow_ = Math.min(saveRow_, rows_.size());
	curCol_ = Math.min(saveCol_, getMaxCol());
	forceCellVisible();
}
public void saveRowColPosition() {
	saveRow_ = curRow_;
	saveCol_ = curCol_;
}
protected void setBounds(int nX, int nY, int nCX, int nCY) {
	super.setBounds(nX, nY, nCX, nCY);
	layoutBars();
}
public void setChild(TccExpense child) {
	child_ = child;
}
/**
 * Moves the cursor to the cell and has the expense panel show it.
 */
public void setCursor(int row, int col) {
	curRow_ = Math.max(0, Math.min(row, rows_.size()));
	curCol_ = Math.max(1, Math.min(col, getMaxCol()));
	forceCellVisible();
	showCell(false);
}
public void setDrop(int msg) {
	dropMsg_ = msg;
}
public boolean setFocus(boolean focus) {
	super.setFocus(focus);
	// keys reach the focused item through the canvas
	if (focus && getPanel() != null) getPanel().requestFocus();
	repaint();
	return true;
}
public void setSize(int nCX, int nCY) {
	super.setSize(nCX, nCY);
	layoutBars();
}
public void setVisible(boolean fVisible) {
	super.setVisible(fVisible);
	layoutBars();
}
/**
 * A scroll bar is on the panel's canvas only while it is needed; a hidden one is taken off, as a
 * heavyweight hidden before the canvas shows can still come up on the screen.
 */
private void showBar(Scrollbar bar, boolean show) {
	if (show && bar.getParent() == null && getPanel() != null) getPanel().add(bar, 0);
	else if (!show && bar.getParent() != null) bar.getParent().remove(bar);
}
/**
 * Has the expense panel show the cell at the cursor: its expense, or a new one of the row's type
 * and the column's date. It is left alone on the empty row and column.
 */
private void showCell(boolean fUpdate) {
	GRow data = getCellData();
	TccSpreadRow row = getRow(curRow_);
	TccCLabel col = getCol(curCol_);
	if (child_.isStarted()) {
		if (data != null) child_.setCellData(data, null, null, 0.0, fUpdate);
		else if (row != null && col != null) child_.setCellData(null, row.code_, row.text_, col.id_, fUpdate);
	} else if (data != null) child_.stackExpense(data);
}
}
