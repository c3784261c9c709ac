/*
 * Each test starts a new report. The print helper submits it, then has a new TeaPrint print it to
 * the preview in the chosen layout on the event thread. The tests read private state by
 * reflection: TeaPrint's receipt tables, summary rows and category subtotals, and GPrint's page
 * images and drawing graphics. The preview left in the static GPrint.PP is disposed after every
 * test.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GPanel;
import exc.prt.GPrint;
import exc.prt.GTable;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.DebugGraphics;

import org.junit.After;
import org.junit.Test;

/**
 * The printout of a report of jsmith's just submitted, as its print dialog makes it.
 */
public class TeaPrintTest
{
	@After
	public void closePreview() throws Exception
	{
		EventQueue.invokeAndWait(() -> GPrint.PP.dispose());
	}

	private static GRow exp(double date, double amount, boolean receipt)
	{
		GRow exp = TeaTestKit.exp("OTH", date, amount, "CARD");
		// Column 16 is YES when the expense has a receipt and NO when it has none.
		exp.setText(16, receipt ? GUtil.YES : GUtil.NO);
		return exp;
	}

	/**
	 * Submits the new report with the expenses and prints it to the preview in the layout as the
	 * print dialog does.
	 */
	private static TeaPrint print(int layout, GRow... exps) throws Exception
	{
		TeaTestKit.expenses(exps);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));
		GPanel dlg = FeTestKit.panel(TccSubP.class);
		TeaPrint print = new TeaPrint();
		EventQueue.invokeAndWait(() -> print.PrintIt(false, dlg, layout));
		return print;
	}

	@Test
	public void anAdvanceItemSentWithTheReceiptsIsListedWithALaterReceipt() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow adv = exp(TeaTestKit.D1, 100, false);
		adv.setText(0, "ADV");
		// Column 46 of the advance holds its items: a 40 item with a receipt and a 60 item without
		// one.
		adv.getRow(46).addRow(exp(TeaTestKit.D1, 40, true));
		adv.getRow(46).addRow(exp(TeaTestKit.D1, 60, false));
		TeaPrint print = print(TccSubP.TRN, adv, exp(TeaTestKit.D1 + 1, 20, true));

		Field f = TeaPrint.class.getDeclaredField("trRecs");
		f.setAccessible(true);
		GTable[] receipts = (GTable[])f.get(print);
		// Two receipt tables are expected: one for the 40 item and one for the later 20 expense.
		// The 60 item and the advance itself have no receipt.
		assertEquals(2, Arrays.stream(receipts).filter(t -> t != null).count());
	}

	@Test
	public void theSummaryPrintsTheAdjustmentsOfTheSummaryTab() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow car = exp(TeaTestKit.D1, 187.20, true);
		car.setText(13, "NORE");
		TeaPrint print = print(TccSubP.TRN_SUM_DET, car, exp(TeaTestKit.D1, 20, true));

		Field f = TeaPrint.class.getDeclaredField("st");
		f.setAccessible(true);
		String adjustments = null;
		// The summary row labelled G.gs("EA02") has its amount in column 2.
		for(String[] row : (String[][])f.get(print))
			if(row[1].equals(G.gs("EA02")))
				adjustments = row[2];
		assertEquals(G.format(187.20), adjustments);
	}

	@Test
	public void theMealsSubtotalAddsTheMealsInTheReportCurrency() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "London trip", "Customer meeting");
		GRow usd = TeaTestKit.exp("MEA", TeaTestKit.D1, 42.15, "CARD");
		GRow gbp = TeaTestKit.exp("MEA", TeaTestKit.D1 + 1, 20, "CARD");
		// Column 3 is set to 30 and the rate in column 27 to 1.5, and 30 / 1.5 = 20.
		gbp.setNumber(3, 30);
		gbp.setText(25, "826");
		gbp.setNumber(27, 1.5);
		TeaPrint print = print(TccSubP.TRN_SUM_DET, usd, gbp);

		Field codes = TeaPrint.class.getDeclaredField("catSubExp");
		Field totals = TeaPrint.class.getDeclaredField("catSubTots");
		codes.setAccessible(true);
		totals.setAccessible(true);
		// catSubExp and catSubTots are parallel arrays, so the index of "MEA" in the codes picks
		// its total.
		int meals = Arrays.asList((String[])codes.get(print)).indexOf("MEA");
		// The expected total is 42.15 + 20 = 62.15, so the subtotal takes the amount given to exp,
		// not the 30 in column 3.
		assertEquals(62.15, ((double[])totals.get(print))[meals], 0.001);
	}

	@Test
	public void theTransmittalPrintsWithoutDirections() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		// With PRTTRNDIR removed, the layout must still produce its three pages.
		G.vars.remove("PRTTRNDIR");
		print(TccSubP.TRN_SUM_DET, exp(TeaTestKit.D1, 20, true));

		Field f = GPrint.class.getDeclaredField("pageImages_");
		f.setAccessible(true);
		assertEquals(3, ((GVector)f.get(GPrint.PP)).size());
	}

	@Test
	public void aWordWiderThanItsCellWrapsWithoutLosingALetter() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		print(TccSubP.TRN_SUM_DET, exp(TeaTestKit.D1, 20, true));

		String word = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder drawn = new StringBuilder();
		Field f = GPrint.class.getDeclaredField("pG");
		f.setAccessible(true);
		// Wraps the preview's graphics so that drawString records each piece of text instead of
		// drawing it.
		f.set(GPrint.PP, new DebugGraphics((Graphics)f.get(GPrint.PP))
		{
			public void drawString(String s, int x, int y)
			{
				drawn.append(s);
			}
		});
		// A 36-character word in a cell 60 wide must wrap into pieces whose joined text is the
		// whole word.
		EventQueue.invokeAndWait(() -> GPrint.PP.drawText(0, 3, word, 0, 0, 60, 40, false, null, null, 1.0, true));
		assertEquals(word, drawn.toString());
	}
}
