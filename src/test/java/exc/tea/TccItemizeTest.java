/*
 * Each test calls hotel(), which signs on, starts a new report and a hotel expense on DAY, then
 * posts the Itemize message to open TccItemize. Item lines are entered in a second expense form,
 * registered as TccExpense2: the type field is set and onChange 10000 gets the type's text and
 * TccExp, then an amount is filled in and onChange 11000 is sent. The checks read the hotel row's
 * item sub-row, the bill amount and the itemize list.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GText;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Itemizing a hotel bill entered on the expense tab of a new report.
 */
public class TccItemizeTest
{
	/**
	 * Set once when the class loads, four days back, so a line copied to the next day is still
	 * three days in the past.
	 */
	private static final double DAY = G.today() - 4;

	@Test
	public void theItemsAddUpIntoTheHotelBillAndALineCopiesToTheNextDay() throws Exception
	{
		TccExpense e = hotel();
		// the Itemize button
		e.postMessage(21000);
		TccItemize it = (TccItemize)FeTestKit.panel(TccItemize.class);
		assertNotNull(it);

		// The itemization's own form, apart from TccExpense1 below the grid.
		TccExpense item = (TccExpense)G.getObject("exc.tea.TccExpense2");
		TccExp lod = TccBase.exp.get("LOD");
		item.fExp.setText(lod.text_);
		// Run on the event thread with the type's text and entry, as picking the type does, so the
		// form is set up for lodging before the amount goes in.
		EventQueue.invokeAndWait(() -> item.onChange(10000, lod.text_, null, lod));
		item.fAmt.setText("60");
		EventQueue.invokeAndWait(() -> item.onChange(11000));
		// Next day on the lodging line
		FeTestKit.items(it, GList.class).get(0).select(0);
		// The lodging line is the only one, so row 0 is the line copied.
		it.postMessage(300);
		TccNext next = (TccNext)FeTestKit.panel(TccNext.class);
		// OK with the dialog's own values gives a single copy: two items in all, the second dated
		// DAY + 1.
		FeTestKit.press(next, GPanel.OK);
		GTestKit.waitFor(() -> !next.getPanel().isShowing());
		// The item form is closed first; only then does the itemize panel go away and the totals
		// get compared.
		FeTestKit.press(item, GUtil.CLOSE);
		GTestKit.waitFor(() -> !it.getPanel().isShowing());
		// the bill had no amount yet: it takes the items' total
		FeTestKit.press(FeTestKit.box("The amounts 120.00 and 0.00 do not agree"), GPanel.YES);
		FeTestKit.press(FeTestKit.box("The expense has been applied"), GPanel.OK);

		GRow hotel = e.drExp;
		// Sub-row 46 of the hotel row holds its items.
		GRow items = hotel.getRow(46);
		assertEquals(2, items.count());
		assertEquals(DAY + 1, items.getRow(1).getDate(2), 0);
		// 60 on DAY plus 60 on DAY + 1 gives 120, which the bill took.
		assertEquals(120, hotel.getNumber(3), 0);
	}

	@Test
	public void aNewItemShowsTheWeekdayOfTheBillsDate() throws Exception
	{
		hotel().postMessage(21000);
		FeTestKit.panel(TccItemize.class);

		TccExpense item = (TccExpense)G.getObject("exc.tea.TccExpense2");
		// The item form starts on the bill's date, so this is the weekday of DAY.
		String day = item.fDate.getDayName();
		List<String> texts = new ArrayList<String>();
		for(GText t : FeTestKit.items(item, GText.class))
			texts.add(t.getText_());
		assertTrue(day + " not among the texts " + texts, texts.contains(day));
	}

	@Test
	public void deletingAnItemTakesItsOwnLineOffTheList() throws Exception
	{
		hotel().postMessage(21000);
		TccItemize it = (TccItemize)FeTestKit.panel(TccItemize.class);
		TccExpense item = (TccExpense)G.getObject("exc.tea.TccExpense2");
		TccExp lod = TccBase.exp.get("LOD");
		item.fExp.setText(lod.text_);
		// The lodging line on DAY + 1 is entered before the meal on DAY, so only the sort puts the
		// meal first.
		EventQueue.invokeAndWait(() -> item.onChange(10000, lod.text_, null, lod));
		item.fDate.setDate(DAY + 1);
		item.fAmt.setText("60");
		EventQueue.invokeAndWait(() -> item.onChange(11000));
		TccExp mea = TccBase.exp.get("MEA");
		item.fExp.setText(mea.text_);
		EventQueue.invokeAndWait(() -> item.onChange(10000, mea.text_, null, mea));
		item.fDate.setDate(DAY);
		item.fAmt.setText("20");
		EventQueue.invokeAndWait(() -> item.onChange(11000));

		// sorted by the date column, as a click on its heading does: the meal of DAY comes first
		GList lst = FeTestKit.items(it, GList.class).get(0);
		EventQueue.invokeAndWait(() -> lst.sort(0, true));
		assertEquals(20, ((GRow)lst.getObject(0)).getNumber(3), 0);
		EventQueue.invokeAndWait(() -> lst.select(0));
		// the Delete button
		EventQueue.invokeAndWait(() -> it.onChange(400, null, null, null));
		// Only the 60 lodging line is left, so the selected row was removed and not the first or
		// last one entered.
		assertEquals(1, lst.count());
		assertEquals(60, ((GRow)lst.getObject(0)).getNumber(3), 0);
	}

	/**
	 * A hotel bill on DAY below the expense grid of a new report of jsmith's.
	 */
	private static TccExpense hotel() throws Exception
	{
		// A fresh sign-on and report on each call, so every test starts with an empty itemization.
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TccExpense e = TeaTestKit.startExpense((TccSpread)TeaTestKit.nextTo("exc.tea.TccSpread"), "HTL", DAY);
		e.fVen.setText("Marriott");
		// No amount is filled in, which is why the first test's bill stands at 0.00 against the
		// items' 120.00.
		e.fCity.setText("MA Boston");
		return e;
	}
}
