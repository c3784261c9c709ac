/*
 * Opens a fresh expense spread before each test and closes it after, so no test sees another's
 * expenses. Expenses go in through addExpense on two fixed dates, the spread is driven with
 * onChange messages and mouse points, and the checks read grid cells, column totals from the
 * column labels and the report's EXP rows.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import exc.com.GRow;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GTestKit;
import exc.gx.GXDateCell;

import java.awt.EventQueue;
import java.awt.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TccSpreadItemTest
{
	/**
	 * Fixed dates, so the columns do not depend on today; D2 is the day after D1.
	 */
	private static final double D1 = WCDate.getDate(2026, 3, 2), D2 = D1 + 1;

	private TccSpread sp;
	private TccSpreadItem it;

	@Before
	public void setUp() throws Exception
	{
		sp = TeaTestKit.open();
		it = sp.theSpread;
	}

	@After
	public void tearDown() throws Exception
	{
		TeaTestKit.close();
	}

	private GRow add(double date, double amount)
	{
		GRow exp = TeaTestKit.exp("OTH", date, amount);
		sp.addExpense(exp, true, true);
		return exp;
	}

	private double total(int col)
	{
		// Grid columns count from 1 while cols_ counts from 0, so column 1 is element 0.
		return ((TccCLabel)it.cols_.elementAt(col - 1)).dTotal;
	}

	/**
	 * The spread's right-click menu on the cell (the point is relative to the spread).
	 */
	private void menu(int row, int col)
	{
		// Row 0, column 2 gives x = CXLABEL + CXCOL + 5 and y = CYHEAD + 5, five pixels inside
		// that cell.
		sp.onChange(888, "", "", new Point(TccSpreadItem.CXLABEL + (col - 1) * TccSpreadItem.CXCOL + 5,
				TccSpreadItem.CYHEAD + row * TccSpreadItem.CYROW + 5));
	}

	@Test
	public void aCopiedCellPastesIntoAnotherDate()
	{
		add(D1, 12.5);
		// A date column for D2 is added first, so the paste has a cell to land in.
		sp.onChange(500, new GXDateCell(D2), null, null);
		menu(0, 1);
		sp.onChange(901);
		menu(0, 2);
		sp.onChange(902, "Paste", null, null);

		GRow pasted = it.getCellRow(0, 2);
		assertEquals(D2, pasted.getDate(2), 0);
		assertEquals(12.5, pasted.getNumber(3), 0);
		// The pasted 12.5 is the only amount on D2, so column 2 totals 12.5 while the copy adds a
		// second expense.
		assertEquals(12.5, total(2), 0);
		assertEquals(2, G.data.getRow("EXP").count());
	}

	@Test
	public void anEditedExpenseMovesToItsNewDate()
	{
		GRow exp = add(D1, 12.5);
		GRow edited = (GRow)exp.copy();
		edited.setDate(2, D2);
		// With false the copy takes the place of the original: the grid moves it from D1 to D2 and
		// the report still holds one expense.
		sp.addExpense(edited, false, true);

		assertNull(it.getCellRow(0, 1));
		assertSame(edited, it.getCellRow(0, 2));
		assertSame(edited, sp.getCurrent());
		assertEquals(1, G.data.getRow("EXP").count());
		assertSame(edited, G.data.getRow("EXP").getRow(0));
	}

	@Test
	public void compressDropsADateWithoutExpenses()
	{
		add(D1, 12.5);
		add(D2, 7.25);
		// Deletes the current expense, the one on D2 added last, which leaves the D2 column empty
		// before the compress.
		sp.deleteExpense();
		sp.onChange(903);

		// Only D1 is left in column 1, so column 2 is the first empty one.
		assertEquals(2, it.getEmptyCol());
		assertEquals(1, it.colFindID(new Double(D1)));
		assertEquals(1, G.data.getRow("EXP").count());
	}

	@Test
	public void aLockedSpreadTakesNoDropOnANewDate()
	{
		GRow week = new GRow();
		// Number 0 of the row holds D1, the date the spread is locked to.
		week.setNumber(0, D1);
		sp.lockDates(week);
		GRow exp = add(D1, 12.5);
		GVector drop = new GVector();
		drop.addElement(new Point(it.getEmptyCol(), 0));
		drop.addElement(exp);
		sp.onChange(1902, "", null, drop);

		assertFalse(sp.getCalendar().isVisible());
		assertEquals(1, G.data.getRow("EXP").count());
		// Column 2 was never added: its x finds no column.
		assertEquals(-1, it.getColFromXLog(TccSpreadItem.CXLABEL + TccSpreadItem.CXCOL + 5));
	}

	@Test
	public void deletingACardKeyTakesTheChargeAndItsItems()
	{
		GRow charge = add(D1, 40);
		// Text 15 of the charge holds its card key, and text 81 of the item holds the same key.
		charge.setText(15, "AMX1");
		GRow item = add(D2, 10);
		item.setText(81, "AMX1");
		GRow other = add(D2, 5);
		sp.deleteCardKey("AMX1");

		assertEquals(1, G.data.getRow("EXP").count());
		assertSame(other, G.data.getRow("EXP").getRow(0));
		assertNull(it.getCellRow(0, 1));
		// Only the other expense's 5 is left on D2 once the item's 10 is gone.
		assertEquals(5, total(2), 0);
	}

	@Test
	public void aDateAddedWithTheCalendarShowsItsCellBelowTheGrid() throws Exception
	{
		add(D1, 12.5);
		EventQueue.invokeAndWait(() -> it.setCursor(0, 1));
		// the new date column's calendar, a date picked, OK
		sp.onChange(51000, "", null, null);
		sp.onChange(500, new GXDateCell(D2), null, null);
		// Closing the calendar ends the date pick, after which the form below the grid holds the
		// new empty cell.
		sp.getCalendar().setSubVisible(null, false);

		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense");
		assertEquals(D2, e.drExp.getDate(2), 0);
		// The new cell has no expense yet, so the form shows D2 with a zero amount.
		assertEquals(0, e.drExp.getNumber(3), 0);
	}

	@Test
	public void aClickOnACellShowsItsExpense() throws Exception
	{
		final GRow first = add(D1, 12.5);
		add(D2, 7.25);
		// The spread's own x and y are added because the click is relative to the panel; the
		// offsets land 5 pixels inside row 0, column 1.
		GTestKit.click(sp.getPanel(), it.x + TccSpreadItem.CXLABEL + 5,
				it.y + TccSpreadItem.CYHEAD + 5);
		// The click reaches the spread through the event queue, so the current expense changes
		// only some time later.
		GTestKit.waitFor(() -> sp.getCurrent() == first);

		assertSame(first, sp.getCurrent());
	}
}
