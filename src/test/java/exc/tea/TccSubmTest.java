package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * Submitting a new report of jsmith's from the submit tab against the stand-in server.
 */
public class TccSubmTest
{
	@Before
	public void newReport() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
	}

	@Test
	public void aReportOverTheLimitGoesToItsApproverAndShowsSubmitted() throws Exception
	{
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 700, "CARD"), TeaTestKit.exp("OTH", TeaTestKit.D1 + 1, 612.40, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
		assertTrue(FeTestKit.mail().contains("To: Mary K Jones <mary.jones@acme.example>\nDate"));
		assertEquals("SUBM", TeaTestKit.status("jsmith", "john1", "TEA000001"));
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", "TEA000001"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndNothingIsSent() throws Exception
	{
		int forms = TeaTestKit.workList("jsmith", "john1").count();
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("wrong", G.gs("SUB"));

		assertNotNull(FeTestKit.box(G.gs("IPP")));
		assertEquals(forms, TeaTestKit.workList("jsmith", "john1").count());
	}

	@Test
	public void aCardChargeTheServerNoLongerHasIsShownInTheCardErrors() throws Exception
	{
		GRow charge = TeaTestKit.exp("AIR", TeaTestKit.D1, 612.40, "CARD");
		charge.setText(15, "AMX2699999");
		TeaTestKit.expenses(charge);
		// as applying the charge on the card tab leaves it
		EventQueue.invokeAndWait(() -> {
			GRow card = new GRow();
			card.setText(TccCard.FLD_STATUS, TccCard.APPLIED);
			card.setRow(TccCard.FLD_EXPREF, charge);
			TccBase.getZCard().addRow(card);
		});
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		GPanel errors = FeTestKit.panel(TccCardErr.class);
		GList list = FeTestKit.items(errors, GList.class).get(0);
		assertEquals(1, list.count());
		assertEquals("AIR", list.getText(0, 3));
	}
}
