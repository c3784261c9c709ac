/*
 * Runs the policy rules by building reports from exp() rows, stepping the wizard with TeaTestKit
 * and reading through fired() which rule ids ended up in the report. One test shows every rule R01
 * to R33 fires on a report built to break them and only R01 on a plain one; the others check a
 * hard limit that stops a save, the routing of a foreign trip, a blank explanation that holds the
 * wizard, and the label of an exception's text field. Each test signs on and starts its own
 * report, but the static labels of TccExcPStd outlive a report, which is why the last test clears
 * them.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GTextArea;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The policy rules of the stand-in server's configuration, as the submit tab runs them over a
 * report of jsmith's.
 */
public class TccRuleTest
{
	private static final double D1 = TeaTestKit.D1;

	/**
	 * cols come in pairs of column and value: a String is set as text, a GRow as a sub-row, column
	 * 2 as a date and any other number as a number; exp("HTL", 300, "CARD", 27, 1.5) sets number
	 * 27 to 1.5. An odd count throws on the missing value.
	 */
	private static GRow exp(String code, double amount, String pay, Object... cols)
	{
		GRow exp = TeaTestKit.exp(code, D1, amount, pay);
		for(int i = 0; i < cols.length; i += 2)
			if(cols[i + 1] instanceof String)
				exp.setText((Integer)cols[i], (String)cols[i + 1]);
			else if(cols[i + 1] instanceof GRow)
				exp.setRow((Integer)cols[i], (GRow)cols[i + 1]);
			else if((Integer)cols[i] == 2)
				exp.setDate(2, ((Number)cols[i + 1]).doubleValue());
			else
				exp.setNumber((Integer)cols[i], ((Number)cols[i + 1]).doubleValue());
		return exp;
	}

	/**
	 * The ids of the rules whose exceptions or receipts the report holds.
	 */
	private static TreeSet<String> fired()
	{
		// A sorted set, so an id fired twice counts once and the result compares to the expected
		// set in any order.
		TreeSet<String> ids = new TreeSet<String>();
		// Ids come from four places: text 17 of each report exception, text 17 of each expense's
		// sub-row 44, the names in each expense's sub-row 106 and the names of TccBase's receipts.
		GRow exc = G.data.getRow("EXC");
		for(int i = 0; i < exc.count(); i++)
			ids.add(exc.getRow(i).getText(17));
		GRow exps = G.data.getRow("EXP");
		for(int i = 0; i < exps.count(); i++)
		{
			for(int j = 0; j < exps.getRow(i).getRow(44).count(); j++)
				ids.add(exps.getRow(i).getRow(44).getRow(j).getText(17));
			for(int j = 0; j < exps.getRow(i).getRow(106).count(); j++)
				ids.add(exps.getRow(i).getRow(106).getRow(j).getName());
		}
		for(int i = 0; i < TccBase.getReceipts().count(); i++)
			ids.add(TccBase.getReceipts().getRow(i).getName());
		return ids;
	}

	@Test
	public void everyRuleFiresOnAReportThatBreaksItAndNoneButAlwaysOnOneThatKeepsToThem() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TeaTestKit.tick("GENINT", true);
		TeaTestKit.tick("GENSPO", true);
		EventQueue.invokeAndWait(() -> {
			GRow cmt = new GRow();
			cmt.setText(1, "Mary K Jones");
			G.data.getRow("CMT").addRow(cmt);
			G.data.getRow("WRK").setText(0, "Pat L Brown");
			G.data.getRow("REJECT").setText(0, "Attach the folio");
		});
		// A sub-row whose first row carries 3.50 in text 6, passed to the last expense as column
		// 103.
		GRow vat = new GRow();
		vat.getRow(0).setText(6, "3.50");
		TeaTestKit.expenses(
			exp("MEA", 100, "CARD", 87, 50, 24, "TRAVEL", 16, GUtil.YES, 17, GUtil.NO),
			exp("HTL", 300, "CARD", 27, 1.5, 28, 1.0, 29, 1.2, 23, "OTH:Harbor Inn"),
			exp("LOD", 250, "CARD"),
			exp("GFT", 150, "CARD"),
			exp("BEN", 400, "CARD", 55, 2),
			exp("AIR", 1800, "CASH", 69, "F", 23, "BA"),
			exp("CAR", 100, "CASH", 32, "840", 23, "BU", 25, "826"),
			exp("OTH", 600, "CASH", 2, D1 - 100, 103, vat));
		TeaTestKit.nextTo("exc.tea.TccSub");

		TreeSet<String> all = new TreeSet<String>();
		// String.format pads to two digits, giving the 33 ids R01 to R33.
		for(int i = 1; i <= 33; i++)
			all.add(String.format("R%02d", i));
		assertEquals(all, fired());

		// A second report of one 50 card expense, where only R01 is expected.
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Lunch", "Customer meeting");
		TeaTestKit.expenses(exp("OTH", 50, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSub");
		assertEquals("[R01]", fired().toString());
	}

	@Test
	public void anExpenseOverAHardLimitIsNotSaved() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TccExpense e = TeaTestKit.startExpense((TccSpread)TeaTestKit.nextTo("exc.tea.TccSpread"), "OTH", D1);
		// leaving the expense type for the description sets the expense up again
		GTestKit.waitFor(() -> e.getFocusItem() instanceof GTextArea);
		e.fAmt.setText("600");
		e.fCity.setText("MA Boston");
		((TccDescribe)e.getExpenseObject(TccBase.exp.get("OTH").index)).fReason.setText("Trade fair");
		// Posted without waiting, since the exceptions box these open is pressed from this thread
		// right after.
		EventQueue.invokeLater(() -> {
			// the key message of the amount field, then Enter
			e.onChange(10021);
			e.onChange(11000);
		});
		// its only exception is the hard limit: OK closes the box as Cancel does
		GPanel pop = FeTestKit.panel(TccExcBase.class);
		FeTestKit.press(pop, GPanel.OK);
		GTestKit.waitFor(() -> !pop.getPanel().isShowing());

		assertFalse(pop.getPanel().isShowing());
		// With the box closed, no expense was added to the report.
		assertEquals(0, G.data.getRow("EXP").count());
	}

	@Test
	public void aForeignTripNotApprovedBeforehandIsRoutedToTheSecondApproverToo() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "London trip", "Customer meeting");
		TeaTestKit.tick("GENINT", true);
		// Column 25 set to 826 on the one expense, with the foreign trip question ticked.
		TeaTestKit.expenses(exp("OTH", 80, "CARD", 25, "826"));
		GPanel exc = TeaTestKit.nextTo("exc.tea.TccExcSub");
		GList list = FeTestKit.items(exc, GList.class).get(0);
		// R33 is answered No and R14 Yes before going on to the submit tab.
		select(list, "R33");
		answer(GUtil.NO);
		select(list, "R14");
		answer(GUtil.YES);
		TeaTestKit.nextTo("exc.tea.TccSubm");

		// the profile's approver (a bare RA, order 0) before the second one (RA/APPR2, order 1)
		GRow route = TccRule.getRouting(G.data.getRow("PROFILE"));
		// The user ids in routing order, read from text 0 of each route row, expected as the
		// profile's approver followed by the second approver.
		List<String> ids = new ArrayList<String>();
		for(int i = 0; i < route.count(); i++)
			ids.add(route.getRow(i).getText(0));
		assertEquals("[mjones, dlee]", ids.toString());
	}

	@Test
	public void aRequiredExplanationLeftBlankStopsTheSubmitWizardAtItsExceptions() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		// Three 400 card expenses on three days in a row, among whose exceptions is R02.
		TeaTestKit.expenses(exp("OTH", 400, "CARD"), exp("OTH", 400, "CARD", 2, D1 + 1),
			exp("OTH", 400, "CARD", 2, D1 + 2));
		GPanel exc = TeaTestKit.nextTo("exc.tea.TccExcSub");
		select(FeTestKit.items(exc, GList.class).get(0), "R02");
		// With R02's explanation still blank, Next leaves the exceptions panel up.
		TeaTestKit.next();
		assertTrue(exc.getPanel().isShowing());

		TeaTestKit.explain("Customer workshop");
		assertTrue(TeaTestKit.nextTo("exc.tea.TccSubm").getPanel().isShowing());
	}

	@Test
	public void anExceptionsProblemLineIsLabelledExceptionTheFirstTimeItShows() throws Exception
	{
		// as in a program just started, whatever the tests before: the next rule panel sets up
		// the labels the panels share
		Field syn = TccExcPStd.class.getDeclaredField("syn_");
		// syn_ is a static field, so it is read and set on null rather than on a panel.
		syn.setAccessible(true);
		syn.set(null, null);
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TeaTestKit.expenses(exp("OTH", 50, "CASH"));
		TeaTestKit.nextTo("exc.tea.TccExcSub");

		TccExcPStd pan = (TccExcPStd)FeTestKit.panel(TccExcPStd.class);
		// The text field is labelled with the EXC string as G.cl makes it.
		assertEquals(G.cl(G.gs("EXC")), pan.fText.getLabel());
	}

	/**
	 * Answers the yes or no question of the exception shown.
	 */
	private static void answer(String yesNo) throws Exception
	{
		// Only the visible combos get the answer; hidden ones keep what they held.
		for(GCombo c : FeTestKit.items(FeTestKit.panel(TccExcPStd.class), GCombo.class))
			if(c.isVisible())
				c.setText(yesNo);
	}

	private static void select(GList list, String rule) throws Exception
	{
		// Rows with no object are skipped; when several rows match, each is selected in turn and
		// the last one stays selected.
		for(int i = 0; i < list.count(); i++)
			if(list.getObject(i) != null && ((GRow)list.getObject(i)).getText(17).equals(rule))
			{
				int row = i;
				EventQueue.invokeAndWait(() -> list.select(row));
			}
	}
}
