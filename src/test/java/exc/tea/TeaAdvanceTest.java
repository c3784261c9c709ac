package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GText;

import java.awt.EventQueue;

import org.junit.Before;
import org.junit.Test;

/**
 * jsmith's cash advance of 400.00 on the card tab of a new report, itemized with the 120.00 of it
 * that went back to the card as a credit, the 280.00 left carried over to the card.
 */
public class TeaAdvanceTest
{
	private TccCard card;
	private GRow advance, credit;
	private boolean warned;

	@Before
	public void applied() throws Exception
	{
		apply(false);
	}

	/**
	 * The advance itemized and applied; with clicked, the card credit line's row is clicked in the
	 * items list before Close.
	 */
	private void apply(boolean clicked) throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TeaTestKit.next();
		card = (TccCard)FeTestKit.panel(TccCard.class);
		GList list = FeTestKit.items(card, GList.class).get(0);
		int idx = index(list, "AMX2611005");
		advance = (GRow)list.getObject(idx);
		credit = (GRow)list.getObject(index(list, "AMX2611006"));
		// a click on the advance
		list.select(idx);
		EventQueue.invokeAndWait(() -> card.onChange(200, new Integer(idx), null, advance));
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		// the Itemize button, then a card credit line taking the credit its list offers; the
		// button's thread gives the advance the items' totals once the dialog closes
		Thread itemize = e.postMessage(21000);
		TccItemize it = (TccItemize)FeTestKit.panel(TccItemize.class);
		TccExpense item = (TccExpense)G.getObject("exc.tea.TccExpense2");
		TccExp cta = TccBase.exp.get("CTA");
		item.fExp.setText(cta.text_);
		EventQueue.invokeAndWait(() -> item.onChange(10000, cta.text_, null, cta));
		TeaCredCTA line = (TeaCredCTA)item.getExpenseObject(cta.index);
		EventQueue.invokeAndWait(() -> {
			line.fCombo.setText(line.fCombo.getChoices()[0]);
			line.onChange(100, null, null, line.fCombo.getObject(0));
		});
		EventQueue.invokeAndWait(() -> item.onChange(11000));
		if(clicked)
			EventQueue.invokeAndWait(() -> {
				FeTestKit.items(it, GList.class).get(0).select(0);
				warned = line.fWarn.isVisible();
			});
		FeTestKit.press(item, GUtil.CLOSE);
		itemize.join(30000);
		for(GCombo c : FeTestKit.items(e, GCombo.class))
			if(c.findExact("Carried to the card") >= 0)
				c.setText("Carried to the card");
		FeTestKit.press(e, TccCard.APPLY);
		for(int i = 0; i < 6 && !advance.getText(0).equals(TccCard.APPLIED); i++)
			GTestKit.waitFor(() -> advance.getText(0).equals(TccCard.APPLIED));
	}

	@Test
	public void theCreditIsCarriedAsItsOwnExpenseAndTheBalanceToTheCard() throws Exception
	{
		GRow adv = advance.getRow(TccCard.FLD_EXPREF), ctb = credit.getRow(TccCard.FLD_EXPREF);
		assertEquals(TccCard.APPLIED, advance.getText(0));
		assertEquals(TccCard.APPLIED, credit.getText(0));
		assertEquals(280, adv.getNumber(TeaAdvance.BALANCE), 0);
		assertEquals("CARRY", adv.getText(TeaAdvance.CARRYOVERCODE));
		assertEquals("CTB", ctb.getText(0));
		assertEquals("AMX2611005", ctb.getText(TeaAdvance.CARRYOVERCODE));
		TeaTestKit.next();
		TccSpread sp = (TccSpread)FeTestKit.panel(TccSpread.class);
		// the advance on its day, the carried credit on the day of the credit
		assertEquals(120, ((TccCLabel)sp.theSpread.cols_.elementAt(0)).dTotal, 0);
		assertEquals(-120, ((TccCLabel)sp.theSpread.cols_.elementAt(1)).dTotal, 0);
	}

	/**
	 * Showing the card credit line again rebuilt its list of credits, which wiped the line's card
	 * key: Apply then stopped at a null charge and applied nothing. The line's own credit stays in
	 * its list, so it shows no warning that there is none.
	 */
	@Test
	public void theAdvanceIsAppliedAfterItsCardCreditLineWasClicked() throws Exception
	{
		apply(true);
		assertFalse(warned);
		assertEquals(TccCard.APPLIED, advance.getText(0));
		assertEquals(TccCard.APPLIED, credit.getText(0));
	}

	@Test
	public void deletingTheCarriedCreditInTheGridTakesBackTheAdvanceToo() throws Exception
	{
		FeTestKit.press(click("CTB", 2), GUtil.DELETE);
		for(int i = 0; i < 6 && G.data.getRow("EXP").count() > 0; i++)
			GTestKit.waitFor(() -> G.data.getRow("EXP").count() == 0);

		assertEquals(0, G.data.getRow("EXP").count());
		assertEquals("", advance.getText(0));
		assertEquals("", credit.getText(0));
	}

	/**
	 * The applied advance's items open protected from the grid's form: opening them set the
	 * amount to zero, and Close, which adds nothing there, left it so; Escape (a cancel) set it to
	 * the whole charge.
	 */
	@Test
	public void theAdvanceKeepsItsAmountInTheFormAfterItsItemsAreShown() throws Exception
	{
		TccExpense e = click("ADV", 1);
		for(String close : new String[] { GPanel.CANCEL, GUtil.CLOSE })
		{
			Thread items = e.postMessage(21000);
			FeTestKit.panel(TccItemize.class);
			TccExpense item = (TccExpense)G.getObject("exc.tea.TccExpense2");
			if(close.equals(GPanel.CANCEL))
				EventQueue.invokeAndWait(() -> item.close(close)); // as Escape does
			else
				FeTestKit.press(item, close);
			items.join(30000);
			assertEquals(close, "120.00", e.fAmt.getText_());
		}
	}

	@Test
	public void enteringTheAppliedAdvanceAgainInTheGridKeepsTheCardsAppliedCount() throws Exception
	{
		assertEquals("2 " + TccCard.APPLIED, appliedCount());
		// Enter on the advance in the grid's form carries its credit to the card once more
		TccExpense e = click("ADV", 1);
		EventQueue.invokeAndWait(() -> e.onChange(11000));
		GTestKit.sync();
		assertEquals("2 " + TccCard.APPLIED, appliedCount());
	}

	/**
	 * The count of applied charges the card tab shows.
	 */
	private String appliedCount()
	{
		for(GText t : FeTestKit.items(card, GText.class))
			if(t.getText_().endsWith(" " + TccCard.APPLIED))
				return t.getText_();
		return null;
	}

	@Test
	public void theAdvanceKeepsTheCityOfItsChargeInTheGrid() throws Exception
	{
		TeaTestKit.next();
		assertEquals("MA Boston", G.data.getRow("EXP").findRow(0, "ADV").getText(30));
	}

	@Test
	public void aSubmittedReportLeavesTheServerOnlyTheBalanceCarriedToTheCard() throws Exception
	{
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));
		GHost host = FeTestKit.host("jsmith", "john1");
		for(int i = 0; i < 6 && charges(host).findRow(15, "AMX2611006") != null; i++)
			GTestKit.waitFor(() -> charges(host).findRow(15, "AMX2611006") == null);

		assertNull(charges(host).findRow(15, "AMX2611006"));
		GRow adv = charges(host).findRow(15, "AMX2611005");
		assertEquals(280, adv.getNumber(3), 0);
		assertEquals("Y", adv.getText(47));
		// the report deleted, the advance comes back whole for the other tests
		assertEquals(0, host.deleteForm("jsmith", G.data.getRow("CLM").getText(0)));
		assertEquals(400, charges(host).findRow(15, "AMX2611005").getNumber(3), 0);
	}

	/**
	 * On the Expenses tab, a click on the code's row in day column col (the first is 1); returns
	 * the form under the grid.
	 */
	private static TccExpense click(String code, int col) throws Exception
	{
		TeaTestKit.next();
		TccSpread sp = (TccSpread)FeTestKit.panel(TccSpread.class);
		int row = 0;
		while(!code.equals(sp.theSpread.getRowCode(row)))
			row++;
		int r = row;
		EventQueue.invokeAndWait(() -> sp.theSpread.setCursor(r, col));
		return (TccExpense)G.getObject("exc.tea.TccExpense");
	}

	/**
	 * The card charges the server prefills for jsmith now.
	 */
	private static GRow charges(GHost host)
	{
		host.getPrefill("jsmith");
		return ((GRow)host.getResult()).getRow(0);
	}

	private static int index(GList list, String key)
	{
		int i = 0;
		while(!((GRow)list.getObject(i)).getRow(TccCard.FLD_EXPREF).getText(15).equals(key))
			i++;
		return i;
	}
}
