package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The card errors of a report of jsmith's submitted twice with card charges the server no longer
 * has.
 */
public class TccCardErrTest
{
	/**
	 * Marks the charge applied, as applying it on the card tab leaves it.
	 */
	private static void applied(GRow charge) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			GRow card = new GRow();
			card.setText(TccCard.FLD_STATUS, TccCard.APPLIED);
			card.setRow(TccCard.FLD_EXPREF, charge);
			TccBase.getZCard().addRow(card);
		});
	}

	@Test
	public void theSecondCardErrorShowsTheChargesOfItsOwnAnswer() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow air = TeaTestKit.exp("AIR", TeaTestKit.D1, 612.40, "CARD");
		air.setText(15, "AMX2699999");
		air.setText(23, "UA");
		TeaTestKit.expenses(air);
		applied(air);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));
		GPanel errors = FeTestKit.panel(TccCardErr.class);
		GList first = FeTestKit.items(errors, GList.class).get(0);
		// the reason column shows the server's reason
		assertEquals("The charge is not on your card.", ((GRow)first.getObject(0)).getText(1));
		FeTestKit.press(errors, GPanel.OK);
		GTestKit.waitFor(() -> !errors.getPanel().isShowing());

		GRow hotel = TeaTestKit.exp("HTL", TeaTestKit.D1, 538.75, "CARD");
		hotel.setText(15, "AMX2699998");
		applied(hotel);
		TeaTestKit.sign("john1", G.gs("SUB"));

		GList list = FeTestKit.items(FeTestKit.panel(TccCardErr.class), GList.class).get(0);
		assertEquals(2, list.count());
	}
}
