package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GTextArea;

import java.awt.EventQueue;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The card charges tab of a new report of jsmith's, whose card charges the server prefills.
 * The charge applied last is then looked for on the expense tab.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TccCardTest
{
	private static TccCard card;
	private static GList list;

	@BeforeClass
	public static void open() throws Exception
	{
		TeaTestKit.named("Boston trip");
		TeaTestKit.next();
		card = (TccCard)FeTestKit.panel(TccCard.class);
		list = FeTestKit.items(card, GList.class).get(0);
	}

	/**
	 * Picks the charge of the expense type in the list, as a click on it does: one row change, on
	 * the event thread.
	 */
	private static GRow pick(String code) throws Exception
	{
		int idx = indexOf(code);
		EventQueue.invokeAndWait(() -> list.select(idx));
		return (GRow)list.getObject(idx);
	}

	private static int indexOf(String code)
	{
		int i = 0;
		while(!((GRow)list.getObject(i)).getText(1).equals(code))
			i++;
		return i;
	}

	/**
	 * The very first click, while the form below the list is still hidden: a card charge's amount
	 * comes from the card and is locked.
	 */
	@Test
	public void aCardChargeClickedFirstHasItsAmountLocked() throws Exception
	{
		EventQueue.invokeAndWait(() -> list.select(0));
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		assertTrue(e.fAmt.isProtected());
	}

	/**
	 * The first click of the Meals charge, below the meal limit and with no answer to the limit
	 * question: the form shows the meal's purpose, as it does when the row is clicked again.
	 */
	@Test
	public void aCardChargeOfAMealClickedFirstShowsItsPurpose() throws Exception
	{
		EventQueue.invokeAndWait(() -> list.select(indexOf("MEA")));
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		GTextArea purpose = FeTestKit.items(e, GTextArea.class).get(0);
		// under load a CI run once saw it still hidden right after the click: waited for, as elsewhere
		GTestKit.waitFor(purpose::isVisible);
		assertTrue(purpose.isVisible());
	}

	@Test
	public void anAppliedCarRentalChargeTakesItsRentalDaysAndShowsInTheGrid() throws Exception
	{
		GRow charge = pick("CAR");
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		TcpCar rental = (TcpCar)e.getExpenseObject(TccBase.exp.get("CAR").index);
		// the charge has no rental days: the field is left open for them
		assertFalse(rental.fDays.isProtected());
		rental.fDays.setText("2");
		rental.fFare.setText("Compact");
		rental.fRentalNum.setText("RA123");
		EventQueue.invokeAndWait(() -> card.onChange(800));

		assertEquals(TccCard.APPLIED, charge.getText(0));
		TeaTestKit.next();
		TccSpread sp = (TccSpread)FeTestKit.panel(TccSpread.class);
		GRow exp = sp.theSpread.getCellRow(0, 1);
		assertEquals("CAR", exp.getText(0));
		assertEquals(2, exp.getNumber(TcpCar.DAYS), 0);
	}

	/**
	 * jsmith has one card: Paid by offers cash and the card once each.
	 */
	@Test
	public void thePaidByListOffersEachWayToPayOnce() throws Exception
	{
		pick("HTL");
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		assertEquals(Arrays.asList("Cash", "Corporate card"), Arrays.asList(e.fPay.getChoices()));
	}

	/**
	 * The row change after it, with no edits, loads the next charge without asking to save the
	 * Airfare.
	 */
	@Test
	public void theTicketNumberOfAnAirfareAppliedAndRemovedStays() throws Exception
	{
		GRow charge = pick("AIR");
		TccExpense e = (TccExpense)G.getObject("exc.tea.TccExpense1");
		GTestKit.click(e, e.fEnter);
		GTestKit.waitFor(() -> charge.getText(0).equals(TccCard.APPLIED));
		GTestKit.click(e, e.fEnter);
		GTestKit.waitFor(() -> !charge.getText(0).equals(TccCard.APPLIED));

		assertEquals("", charge.getText(0));
		assertEquals("001612345678900", e.drExp.getText(TeaAir.AIRTIX));

		// the Expense field entered and left unchanged is no edit either
		GTestKit.click(e, e.fExp);
		GTestKit.sync();
		// on the event thread: a save prompt would hold the row change there
		EventQueue.invokeLater(() -> list.select(indexOf("HTL")));
		GTestKit.waitFor(() -> e.drExp.getText(0).equals("HTL"));
		assertEquals("HTL", e.drExp.getText(0));
	}

	@Test
	public void aChargeIsDeletedAnotherDisputedAndAnOverdueOneFlagged() throws Exception
	{
		GRow meal = pick("MEA");
		// posted on 10/20/2026, over SHOWOVER (45) days ago
		assertEquals("0", meal.getText(12));
		FeTestKit.press((GPanel)G.getObject("exc.tea.TccExpense1"), GUtil.DELETE);
		GTestKit.sync();
		assertEquals(TccCard.DELETED, meal.getText(0));

		GRow hotel = pick("HTL");
		card.postMessage(750);
		GPanel dispute = FeTestKit.panel(site.DisputeCharge.class);
		FeTestKit.press(dispute, GPanel.OK);
		// the dispute goes on after the status is set, on the posted message's own thread
		GTestKit.waitFor(() -> hotel.getText(0).equals(G.gs("EA107")) && Thread.getAllStackTraces().values()
				.stream().flatMap(Arrays::stream).noneMatch(e -> e.getClassName().equals("exc.gx.GXPostMessage")));
		assertEquals(G.gs("EA107"), hotel.getText(0));
	}

	/**
	 * Undo dispute takes the charge's key out of the dispute list kept in local.pro again, which
	 * the charge's Remove and reports started later read back.
	 */
	@Test
	public void anUndoneDisputeLeavesTheDisputeList() throws Exception
	{
		GRow advance = pick("ADV");
		GRow disputes = ((FeList)G.getObject("exc.fe.FeList")).getLocal().getRow(3);
		int count = disputes.count();
		Thread dispute = card.postMessage(750);
		FeTestKit.press(FeTestKit.panel(site.DisputeCharge.class), GPanel.OK);
		dispute.join();
		assertEquals(count + 1, disputes.count());

		card.postMessage(750).join();
		assertEquals("", advance.getText(0));
		assertEquals(count, disputes.count());
	}
}
