/*
 * Runs an itemization panel that splits one expense row (stackRow_) into dated sub-rows stored in
 * that row's field 46. The sub-rows are shown in a sorted list beside an embedded TccExpense
 * editor. setData must run before onOpen: it records the row, the target amount original_ and its
 * sign fPos_. onOpen loads field 46 into the list and keeps a copy for Cancel. addExpense,
 * copyCurrentRow and deleteExpense change theItemize_ and the list together, and each ends by
 * recomputing the total through calcTotal and repaintTotals; onClose checks that total against
 * original_ and may refuse to close.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TccItemize extends GPanel implements GSpreadInt
{
	/**
	 * Maps a list column index to the row field sortList sorts on, in the order the columns are
	 * added in onStart and filled by formatLine: field 2, field 1, field 12, field 3.
	 */
	private static final int[] FLDS_ =
		{ 2, 1, 12, 3 };

	public void forceCellVisible()
	{
	}

	public GRow getParent()
	{
		return stackRow_;
	}
	public TccExpBase getParentExpense()
	{
		return opexp_;
	}

	public boolean isNormal()
	{
		return true;
	}

	/**
	 * Returns the rounded field-3 sum, without handing back the other four totals.
	 */
	protected static double calcTotal(GRow offRow)
	{
		return calcTotal(offRow, null);
	}

	/**
	 * Sums fields 3, 4, 7, 8 and 85 over the sub-rows, rounds each sum with G.round, copies all
	 * five into dVals when one is given (it needs at least five slots) and returns the field-3
	 * sum. An empty row list yields 0; for example, field-3 amounts of 10.25 and 4.75 plus one
	 * blank row return 15.0.
	 */
	protected static double calcTotal(GRow offRow,double dVals[])
	{
		int lines;
		int x;
		double[] d = new double[5];
		GRow row;

		lines = offRow.count();
		for (x = 0; x < 4; d[x++] = 0)
			;
		for (x = 0; x < lines; x++)
		{
			row = offRow.getRow(x);
			// Rows with a blank field 0, such as an unfilled entry line, are left out of every
			// total.
			if (!row.isBlank(0))
			{
				d[0] += row.getNumber(3);
				d[1] += row.getNumber(4);
				d[2] += row.getNumber(7);
				d[3] += row.getNumber(8);
				d[4] += row.getNumber(85);
			}
		}
		for (x = 0; x < 5; x++)
		{
			d[x] = G.round(d[x]);
		}
		if (dVals != null)
		{
			System.arraycopy(d, 0, dVals, 0, 5);
		}
		return d[0];
	}

	private static final String ARO;
	private static final Color GREEN, BLUE;
	static
	{
		ARO = G.gs("ARO");
		GREEN = Color.green.darker();
		BLUE = G.COLOR_SELECTED;
	}

	/**
	 * Static, so it holds the list width from the most recently started panel and is shared by all
	 * instances.
	 */
	private static int LIST_CX = 0;
	private GRow expData = null;
	private GButton fDelete = null;
	private GList lst1 = null;
	private GText total = null;
	private GText remaining = null;
	private GRow stackRow_ = null;
	private GRow theItemize_ = null;
	private GRow theItemizeSave_ = null;
	private TccExpense child_ = null;
	/**
	 * Target that the itemized lines should add up to, rounded in setData to the amount field's
	 * decimals; for an ADV row it comes from field 57, otherwise from field 3.
	 */
	private double original_ = 0.;
	/**
	 * Field 3 of the parent row as it stood in onOpen, put back on Cancel.
	 */
	private double opened_ = 0.;
	private GButton fNextDay = null;
	private GButton fCopy = null;
	/**
	 * Latest date a copied or advanced line may carry; onStart resets it to today plus the second
	 * _DATERANGE value.
	 */
	private double highDate_ = WCDate.today();
	protected TccExp te_ = null;
	/**
	 * True when original_ is zero or positive; decides which direction counts as going past the
	 * target.
	 */
	private boolean fPos_;
	/**
	 * Row to preselect on open; it is compared with each loaded line through isEqual and cleared
	 * at the first match.
	 */
	private GRow grStart_ = null;
	/**
	 * Answer to the delete confirmation, written by message 401 and read by message 400.
	 */
	private boolean fYes_ = true;
	private boolean fAdvance_ = false;
	private boolean updated_ = false;
	private int fudge_ = G.isOS(3) ? 18 : 0;
	/**
	 * Static, so it is shared by every panel; addExpense resets it at the start of each call and
	 * sets it whenever it rejects a row.
	 */
	public static boolean ferror_ = false;

	private TccExpBase opexp_ = null;

	public TccItemize()
	{
		super();
		setSize(620, 414);
	}

	private boolean flagC_ = false; // for instruction INVC
	private boolean forced_ = false;

	/**
	 * Passes appendRow as true, so an accepted row is added as a new line instead of replacing the
	 * selected one.
	 */
	public final void addExpense(GRow newRow,boolean validate)
	{
		addExpense(newRow, true, validate);
	}

	/**
	 * Validates newRow, then either appends it or replaces the selected line. When the row is
	 * rejected, it shows a message, sets ferror_ and returns false.
	 */
	public boolean addExpense(GRow newRow, boolean appendRow, boolean validate)
	{
		int expx;
		String errID = "";
		int w = 280, h = -1;

		ferror_ = false;
		// Position of the row's expense name in TccBase.exp, used to check whether that expense
		// may be itemized (pitemizeop_ for card rows, itemizeop_ otherwise).
		expx = TccBase.exp.indexOf(newRow.getText(0));
		// A positive amount on an expense that may not be itemized is refused; zero or negative
		// amounts pass this check.
		if (!(child_.isCard(stackRow_) ? te_.pitemizeop_[expx]
			: te_.itemizeop_[expx])
			&& (newRow.getNumber(3) > 0))
		{
			messageBox(G.gs("ERR"), G.gs("ONA"), w, h, child_.left() + 20,
				child_.top() + 25);
			ferror_ = true;
			return false;
		}

		// The new amount must share the target's sign. With no target, the current itemized total
		// sets the sign: a total of -20 refuses +5 with EA114, and a zero total accepts either
		// sign.
		double purchAmt = original_;
		if (purchAmt == 0.0)
		{ // no original amount; use the current total
			purchAmt = calcTotal(theItemize_);
			if ((purchAmt < 0 && newRow.getNumber(3) > 0)
				|| (purchAmt > 0 && newRow.getNumber(3) < 0))
			{
				errID = "EA114";
			}
		}
		else if (purchAmt < 0 && newRow.getNumber(3) > 0)
		{
			errID = "EA112";
		}
		else if (purchAmt > 0 && newRow.getNumber(3) < 0)
		{
			errID = "EA113";
		}
		if (errID.length() > 0)
		{
			messageBox(
				G.gs("ERR"),
				G.gss(
					errID,
					new String[]
					{ G.format(purchAmt), G.format(newRow.getNumber(3)) }),
				w, h, child_.left() + 20, child_.top() + 25);
			ferror_ = true;
			return false;
		}
		String[] lineS = formatLine(newRow);
		Object obj = lst1.getSelectedObject();
		// Appends when asked to, when the list is empty, or when the selection is the list's
		// new-line entry (a GList rather than a GRow); otherwise the selected row is replaced.
		if (appendRow || lst1.count() == 0
			|| obj instanceof GList)
		{
			// For type_ 1 the running total may not pass the target. For example, a target of 100,
			// a current total of 80 and a new 30 give an excess of 10 at the amount's decimals, so
			// the row is refused.
			if (type_ == 1)
			{
				int size = newRow.number(3).getDecimal();
				double newAmt = newRow.getNumber(3);
				double total;
				// amount by which the new total exceeds the original
				total = GUtil.round(newAmt + calcTotal(theItemize_) - original_, size);
				if ((fPos_ && total > 0) || (!fPos_ && total < 0))
				{
					String amt = GUtil.format(newAmt, size);
					String pamt = GUtil.format(original_, size);
					String exceeds = GUtil.format(total, size);

					String expad = newRow.getText(1);
					String date = WCDate.getMDY(newRow.getDate(2));
					messageBox(G.gs("TAE"), G.gss("YEO", new String[]
					{ expad, amt, date, pamt, exceeds }), w, h, child_.left()
						+ 20, child_.top() + 25);
					ferror_ = true;
					return false;
				}
			}
			theItemize_.add(newRow);
			lst1.add(lineS, newRow);
			lst1.selectNew();
		}
		else
		{
			// Puts the new row at the old row's position in theItemize_, so the stored list and
			// the on-screen list stay in step.
			GRow oldRow = (GRow) obj;
			theItemize_.setRow(theItemize_.find(oldRow), newRow);
			lst1.replace(lineS, newRow);
			// With the C flag set, the selection moves to the first line whose field 0 is blank,
			// so the next unfilled line is ready.
			if (flagC_)
			{
				int x;
				int nLines = lst1.count();
				for (x = 0; x < nLines; x++)
				{
					if (((GRow) lst1.getObject(x)).isBlank(0))
					{
						lst1.select(x);
						break;
					}
				}
			}
		}
		updated_ = true;
		repaintTotals(calcTotal(theItemize_));
		return true;
	}

	public boolean applyingMore()
	{
		return false;
	}

	public void calcTotals()
	{
	}

	/**
	 * Appends |count| copies of the selected line, each copied from that same row. With advance,
	 * copy x is dated x+1 days from it, going backwards for a negative count: count 3 from day D
	 * gives D+1, D+2 and D+3. It stops at the first copy that breaks a limit, keeps the copies
	 * already added, and returns false.
	 */
	private boolean copyCurrentRow(boolean advance,int count)
	{
		boolean fOK = true;
		int x;
		int inc;

		inc = count >= 0 ? +1 : -1;
		count = Math.abs(count);
		GRow newRow = (GRow) lst1.getSelectedObject();
		for (x = 0; x < count; x++)
		{
			GRow offRow = (GRow) newRow.copy();
			if (child_.isCard(stackRow_))
			{ // test if credit fits into total
				double value = offRow.getNumber(3);
				// For card rows each copy must keep the itemized total at or below original_: a
				// total of 90, a copy of 20 and a target of 100 stop here.
				if (calcTotal(theItemize_) + value > original_)
				{
					errorBox(G.gss(
						"EAC",
						new String[]
						{ G.format(value), G.format(original_) }));
					fOK = false;
					break;
				}
			}
			String[] lineS;
			GField field = offRow.defineDate(2);
			double incremented;
			if (advance)
			{ // test if next day exceeds the latest allowed date
				incremented = field.getDate() + (x + 1) * inc;
				if (incremented > highDate_)
				{
					errorBox(G.gss(
						"DTN",
						WCDate.getMDY(highDate_)));
					fOK = false;
					break;
				}
				field.setDate(incremented);
			}
			lineS = formatLine(offRow);
			lst1.add(lineS, offRow);
			theItemize_.add(offRow);
			updated_ = true;
		}
		lst1.select(lst1.count());
		repaintTotals(calcTotal(theItemize_));
		return fOK;
	}

	public void deleteCardKey(String key)
	{

	}

	/**
	 * Removes the selected line from theItemize_ (when found) and from the list, reselects what
	 * the list now selects or else its new-line entry, and repaints the totals.
	 */
	public void deleteExpense()
	{
		updated_ = true;
		GRow daSelX = (GRow) lst1.getSelectedObject();
		int x = theItemize_.find(daSelX);
		if (x != -1)
		{
			theItemize_.delete(x);
		}
		lst1.delete(lst1.getSelectedIndex());
		int gg2;
		if ((gg2 = lst1.getSelectedIndex()) != -1)
		{
			lst1.select(gg2);
		}
		else
		{
			lst1.selectNew();
		}
		repaintTotals(calcTotal(theItemize_));
	}

	/**
	 * Builds the four list cells: the date from field 2; the expense text from field 1 (" ??? "
	 * when empty) with the field-91 memo in parentheses; trimmed field 12; and the trimmed field-3
	 * amount.
	 */
	private String[] formatLine(GRow offRow)
	{
		String[] lineS = new String[4];
		lineS[0] = WCDate.getMDY(offRow.getDate(2));
		lineS[1] = offRow.getText(1);
		if (lineS[1].length() == 0)
		{
			lineS[1] = " ??? ";
		}
		String memo = offRow.getText(91);
		if (memo.length() > 0)
		{
			lineS[1] += (" (" + memo + ")");
		}
		lineS[2] = offRow.getText(12).trim();
		lineS[3] = offRow.getText(3).trim();
		return lineS;
	}

	/**
	 * Collects every list row, in list order, into a new APPCRD row.
	 */
	public GRow getCredits()
	{
		GRow grApp = new GRow("APPCRD");
		int count = lst1.count();
		for (int x = 0; x < count; x++)
		{
			grApp.addRow((GRow) lst1.getObject(x));
		}
		return grApp;
	}

	/**
	 * Returns null when nothing is selected or when the new-line entry is selected.
	 */
	public GRow getCurrent()
	{
		GRow selX = null;
		Object selObj = lst1.getSelectedObject();
		if (selObj instanceof GRow)
		{
			selX = (GRow) selObj;
		}
		return selX;
	}

	public boolean updated()
	{
		return updated_;
	}

	/**
	 * Decides whether the panel may close. Cancel restores the saved sub-rows and the opening
	 * amount. Otherwise, an empty itemization either fails when forced_ is set or resets field 3
	 * to original_, and a non-empty one is checked against original_.
	 */
	public boolean onClose(Object close)
	{
		boolean closePanel = true;
		String action = (String) close;

		// Cancel restores the copy and the amount taken at open.
		if (action.equals(GPanel.CANCEL))
		{
			stackRow_.setRow(46, theItemizeSave_);
			stackRow_.setNumber(3, opened_);
		}
		else
		{
			if (stackRow_.getRow(46).count() == 0)
			{
				if (forced_)
				{
					errorBox(G.gs("EA102"));
					close(CANCEL);
					closePanel = false;
				}
				else
					stackRow_.setNumber(3, original_);
			}
			else
			{
				double newAmt = G.round(calcTotal(theItemize_));
				String tm = null;
				String msg = null;
				int w = 0, h = -1;
				int decpl = child_.fAmt.getDecimal();
				// For advance rows, a zero total restores the saved lines. Otherwise the panel
				// warns and stays open when a positive target's total goes negative, when a
				// negative target's total differs at all, or when the total's magnitude exceeds
				// the target's: a target of 100 with a total of 120 gives EA35.
				if (fAdvance_)
				{
					if (newAmt == 0.0)
					{
						stackRow_.setRow(46, theItemizeSave_);
						stackRow_.setNumber(3, original_);
					}
					else
					{
						String a = GUtil.format(newAmt, decpl);
						String b = GUtil.format(original_, decpl);
						if (fPos_ && newAmt < 0)
						{
							tm = G.gss("EA33", a);
						}
						else if (!fPos_ && newAmt != original_)
						{
							tm = G.gss("EA34", new String[]
							{ a, b });
						}
						else if (Math.abs(newAmt) > Math.abs(original_))
							tm = G.gss("EA35", new String[]
							{ a, b });
						if (tm != null)
						{
							messageBox(G.gs("EA36"), tm, 280,
								500, child_.left() + 20, child_.top() + 25);
							closePanel = false;
						}
					}
				}
				else if (original_ != newAmt && !fAdvance_)
				{
					switch (type_)
					{
					case 1:
						msg = G.gs("ADN");
						tm = G.gss("EA34", new String[]
						{ GUtil.format(newAmt, decpl), GUtil.format(original_, decpl) });
						w = 280;
						h = 500;
						closePanel = false;
						break;
					default:
						break;
					}

					// h stays -1 unless a case sets it, so only type_ 1 reaches this message.
					if (h >= 0)
					{
						messageBox(msg, tm, w, h, child_.left() + 20,
							child_.top() + 25);
					}
					if (type_ == 2)
					{
						GUtil.beep();
						yesNoBox(G.gs("ADN"), G.gss("EA112", new String[]
						{ G.format(newAmt), G.format(original_) }), -1);
						action = getClose();
						closePanel = action.equals(GUtil.YES);
					}
				}
			}
		}
		return closePanel;
	}

	/**
	 * Loads the parent's field-46 sub-rows into the list, keeps a copy and the opening amount for
	 * Cancel, and prepares the editor. The buttons start disabled; selecting a line (message 200)
	 * enables them.
	 */
	public boolean onOpen()
	{
		updated_ = false;
		child_.setProtect(isProtected());
		showPanel(child_, true);
		fAdvance_ = false;
		flagC_ = stackRow_ != null && TccExpense.hasFlag(stackRow_, 'C');
		child_.setFlagC(flagC_);
		if (stackRow_ != null)
		{
			int stayPut = -1;
			fAdvance_ = stackRow_.getText(0).equals("ADV");

			theItemize_ = stackRow_.getRow(46);
			theItemizeSave_ = (GRow) theItemize_.copy();
			opened_ = stackRow_.getNumber(3);
			int lax, count;
			count = theItemize_.count();
			// Offers a new-line entry only when the panel is editable and the C flag is off.
			lst1.setNewLine(!isProtected() && !flagC_);
			lst1.removeAll();
			String[] lineS;
			for (lax = 0; lax < count; lax++)
			{
				GRow offRow = theItemize_.getRow(lax);
				lineS = formatLine(offRow);
				lst1.add(lineS, offRow);
				if (grStart_ != null && offRow.isEqual(grStart_, 0, 3))
				{
					stayPut = lax;
					grStart_ = null; // do this only once
				}
			}
			// The expense field prompts on blank only while there are no lines yet.
			child_.fExp.setPromptOnBlank(count == 0);

			child_.setItemizeExp(stackRow_);
			String accName = stackRow_.getText(0);
			boolean fIncomeAccount = TccBase.getSpouse();
			TccBase.exp.enable("SPO", fIncomeAccount);
			TccBase.exp.getItemize(accName, child_.ExpSelect,
				child_.isCard(stackRow_), opexp_, stackRow_);
			child_.loadExpenses(true);
			// With no preselected line and no C flag, creating on an editable panel zeroes the
			// amount, resets the editor to the parent's date, and either fills the only expense
			// choice or opens the list; otherwise the first line is selected.
			if (stayPut == -1 && !flagC_)
			{
				// set amount to zero if new
				if (GUtil.isCreating() && !isProtected())
					stackRow_.setNumber(3, 0);
				child_.drExp.load(stackRow_);
				child_.clearExpense();
				child_.setDate(stackRow_.getDate(2));
				if (GUtil.isCreating() && !isProtected())
				{
					if (child_.fExp.count() == 1)
					{
						child_.setCellData(null, stackRow_.getText(0),
							stackRow_.getText(1), 0, true);
						child_.setDate(stackRow_.getDate(2));
						child_.setCursor(((TccExpBase) child_.getInstance())
							.getCursorItem());
					}
					else
						child_.fExp.showList(true);
				}
				else
					lst1.select(0);
			}
			else
			{
				lst1.select(stayPut == -1 ? 0 : stayPut);
			}
		}
		repaintTotals(calcTotal(theItemize_));
		fNextDay.setEnabled(false);
		fDelete.setEnabled(false);
		fCopy.setEnabled(false);
		return true;
	}

	/**
	 * Dispatches panel messages: 200 is line selection, 300 opens TccNext (its reply comes back as
	 * 301), 450 duplicates, 400 deletes and 401 carries the delete confirmation.
	 */
	public boolean onChange(int near_key,Object cmp,Object e,Object value)
	{
		String com = GPanel.getText(cmp);

		boolean modified = true;
		Object none = null;
		switch (near_key)
		{
		case 200:
			if (child_ != null)
			{
				boolean enable = false;
				boolean enableDate = false;
				// The new-line entry clears the editor, while a GRow is loaded into it.
				if (value instanceof GList)
				{
					child_.fDelete.setEnabled(false);
					child_.setEnterKey(true);
					child_.clearExpense();
				}
				else
				{
					GRow row = (GRow) value;
					child_.setCellData(row, null, null, 0., true);
					if (!isProtected() && !flagC_)
					{
						enable = true;
						// Next Day is enabled only while the line's date is before highDate_.
						enableDate = row.getDate(2) < highDate_;
					}
					boolean fBlank = child_.drExp.isBlank();
					child_.setVis(!fBlank);
					if (!fBlank && child_.drExp.isBlank(0))
					{
						child_.setCursor(child_.fExp);
						child_.fExp.showList(true);
					}
				}
				fNextDay.setEnabled(enableDate);
				fDelete.setEnabled(enable);
				fCopy.setEnabled(enable);
				if (flagC_)
					child_.fDelete.setEnabled(false);
			}
			break;
		case 300:
			pop((TccNext) G.createObject("exc.tea.TccNext"), "", 301);
			break;
		case 301:
			// The TccNext reply text is parsed into the day count; a negative count copies
			// backwards.
			if (!com.equals(GPanel.CANCEL))
			{
				copyCurrentRow(true, (int) GUtil.str2num(com));
			}
			break;
		case 450:
			copyCurrentRow(false, 1);
			break;
		case 400:
			// When GUtil.cdel is set, deletion goes ahead only if fYes_, set from message 401, is
			// true.
			if (GUtil.cdel)
			{
				yesNoBox(G.gs("CD1"), G.gs("AYS"), 401);
				if (!fYes_)
				{
					break;
				}
			}
			deleteExpense();
			break;
		case 401:
			fYes_ = com.equals(GPanel.YES);
			break;
		}
		return modified;
	}

	/**
	 * Lays out the panel: the list fills the top down to the editor's height, and the buttons
	 * stack 35 pixels apart at the right. The total and remaining labels sit under the list, and
	 * the TccExpense editor is inserted below them.
	 */
	public void onStart()
	{
		child_ = new TccExpense(
			"exc.tea.TccExpense2",this,2);
		child_.setBackground(G.COLOR_PANEL_BACKGROUND);
		child_.setBorder(Color.black);
		add(1, 1, new GPicture("mag2.gif"));
		int zero;
		int gx = (zero = 0) + 40;
		int gy = zero;
		lst1 = new GList();
		lst1.setSort(true);
		lst1.setBorder(Color.black);
		lst1.addColumn(70, G.gs("DTE"), 4);
		lst1.addColumn(200, G.gs("EXP"));
		lst1.addColumn(100, G.gs("STA"));
		lst1.addColumn(100, G.gs("AMT"), 3);

		lst1.setNewLine(!isProtected());
		lst1.setMessage(200);
		add(gx, gy, 0, cy - child_.getCalcCY() - 17, lst1);
		LIST_CX = lst1.cx;
		int gw;
		int gh = 20;
		gx = cx - 70 - 3;
		gy = 5 + 10;
		fDelete = new GButton(GPanel.DELETE);
		fDelete.setBorder(Color.gray);
		fDelete.setMessage(400);
		add(gx, gy, (gw = 70), gh, fDelete);
		gy += 35;
		fNextDay = new GButton(G.gs("ND1") + "...");
		fNextDay.setBorder(Color.gray);
		fNextDay.setMessage(300);
		add(gx, gy, gw, gh, fNextDay);
		gy += 35;
		fCopy = new GButton(G.gs("DUP"));
		fCopy.setBorder(Color.gray);
		fCopy.setMessage(450);
		add(gx, gy, gw, gh, fCopy);
		lst1.sort(0, true);
		int cyRight = lst1.y + lst1.cy + 5;
		int spacer = 3;
		int totalWidth = lst1.right() - 22 - 100;
		total = new GText();
		total.setJustify(3);
		add(totalWidth, lst1.bottom(), 100, 14, total);

		int btnAmt = lst1.left();
		{
			remaining = new GText();
			remaining.setForeground(Color.white);
			remaining.setBorder(Color.black);
			remaining.setFont(G.getFont("Helvetica", Font.PLAIN, 11));
			add(btnAmt, lst1.bottom(), 200, 14, remaining);
		}

		cyRight += 10;
		insert(5, cyRight, cx - 10, child_.getCalcCY(), child_, 0);
		// latest allowed date is today plus the configured date range
		double today = G.today();
		double DDD[] = (double[]) G.vars.getVar("_DATERANGE");
		if (DDD != null)
		{
			today += DDD[1];
		}
		highDate_ = today;
	}

	public void popItemize(GRow item)
	{

	}

	public void positionCol(double d)
	{
	}

	public void positionRow(String s,boolean b)
	{
	}

	public void refresh()
	{
	}

	/**
	 * Shows the itemized total and the remaining amount, which is original_ minus the total. For
	 * non-card rows the remaining label is blanked when the total passes the target in its sign's
	 * direction or when there is no target. Otherwise the label is blue while the remainder is
	 * positive, and green with a beep and EA113 at zero or below: a target of 100 with a total of
	 * 60 leaves 40 in blue.
	 */
	private void repaintTotals(double dOrg)
	{
		double dNew;

		total.setText(G.format(dNew = dOrg));
		int type = type_;
		double remn = G.round(original_ - dNew);
		// Once nothing remains to itemize, the editor stops prompting.
		if (remn == 0)
		{
			child_.fExp.setPrompt(false);
		}
		String str = GUtil.parseText(ARO,
			new String[]
			{ G.format(remn), G.format(original_) }, '&');
		if (!child_.isCard(stackRow_) && (
			(fPos_ && dNew > original_) || (!fPos_ && dNew < original_) ||
		(original_ == 0)))
		{
			str = "";
		}
		else
		{
			boolean positive;
			positive = remn > 0;
			remaining.setBackground(positive ? BLUE : GREEN);
			if (!positive)
			{
				GUtil.beep();
				str = G.gs("EA113");
			}
		}
		remaining.setText(str);
		// Add is enabled for any type_ other than 1, for advance rows, or when the total exactly
		// equals the target.
		child_.fAdd.setEnabled(type != 1
			|| original_ == dNew || fAdvance_);
	}

	public boolean saveOnDone()
	{
		return true;
	}

	public void setBlock(boolean block)
	{
	}

	public void setBlock(boolean b, boolean b1)
	{
	}

	/**
	 * Must run before onOpen. It stores the parent row and options, and derives original_ (field
	 * 57 for ADV rows, else field 3) rounded to field 3's decimals; fPos_ then treats a zero
	 * target as positive.
	 */
	public void setData(GRow rowData,int type,TccExp te,GRow grStart,
		TccExpBase opexp,boolean forced)
	{
		stackRow_ = rowData;
		type_ = type;
		fAdvance_ = rowData.getText(0).equals("ADV");
		if (fAdvance_)
		{
			original_ = rowData.getNumber(57);
		}
		else
		{
			original_ = rowData.getNumber(3);
		}
		original_ = GUtil.round(original_, rowData.number(3)
			.getDecimal());
		fPos_ = original_ >= 0;
		te_ = te;
		grStart_ = grStart;
		opexp_ = opexp;
		forced_ = forced;
	}

	/**
	 * Translates the clicked column through FLDS_ and sorts the list by that row field.
	 */
	public boolean sortList(GVector list,int col,boolean ascending)
	{
		col = FLDS_[col];
		if (col == -1)
		{
			return false;
		}
		GUtil.sortList(list, ascending, col);
		return true;
	}
}
