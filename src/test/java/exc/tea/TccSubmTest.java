/*
 * Each test starts from a new report of jsmith's made in @Before. It adds expenses, moves to the
 * submit tab and signs with a password and G.gs("SUB"). The tests then check what signing leads
 * to: the print dialog, the mail, each user's status for the form, and no new form after a wrong
 * password. They also check the card errors panel for an applied charge and the print dialog
 * closing together with the start panel.
 */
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
		// The three amounts add up to 1312.40 over three days. That is what sends the report
		// through TccExcSub, where an explanation is entered before the submit tab.
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 450, "CARD"), TeaTestKit.exp("OTH", TeaTestKit.D1 + 1, 450, "CARD"),
			TeaTestKit.exp("OTH", TeaTestKit.D1 + 2, 412.40, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccExcSub");
		TeaTestKit.explain("Customer workshop");
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
		// The mail's To header must be followed directly by its Date header.
		assertTrue(FeTestKit.mail().contains("To: Mary K Jones <mary.jones@acme.example>\nDate"));
		// The same form number is read for each user, to show the submitter's status and the
		// approver's status.
		assertEquals("SUBM", TeaTestKit.status("jsmith", "john1", "TEA000001"));
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", "TEA000001"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndNothingIsSent() throws Exception
	{
		// The count is taken before the expense, so an equal count afterwards shows that no form
		// was added.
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
		// Column 15 holds the card key; this key is one the server's charges do not have.
		charge.setText(15, "AMX2699999");
		charge.setText(23, "UA");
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
		// Exactly one error row, with column 3 showing the charge's AIR code.
		assertEquals("AIR", list.getText(0, 3));
	}

	@Test
	public void thePrintDialogAfterSubmittingClosesWhenThePrintSectionWasSeenBefore() throws Exception
	{
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubP");
		TeaStart start = (TeaStart)G.getObject("exc.tea.TeaStart");
		EventQueue.invokeAndWait(() -> start.onChange(100));
		// The tab panel is kept so the loops below can see the name being given to a different
		// panel after signing.
		GPanel tab = G.getObject("exc.tea.TccSubP");
		TeaTestKit.sign("john1", G.gs("SUB"));
		// the dialog's own panel, registered in the tab's place
		for(int i = 0; i < 6 && G.getObject("exc.tea.TccSubP") == tab; i++)
			GTestKit.waitFor(() -> G.getObject("exc.tea.TccSubP") != tab);
		GPanel print = G.getObject("exc.tea.TccSubP");
		GTestKit.waitFor(() -> print.getPanel().isShowing());
		// Selecting NO_PRINT followed by OK must close the dialog without printing.
		EventQueue.invokeAndWait(() -> FeTestKit.items(print, GList.class).get(0).select(TccSubP.NO_PRINT));
		FeTestKit.press(print, GPanel.OK);
		// Up to six waits, each for both panels to be hidden, since the start panel closes after
		// the dialog.
		for(int i = 0; i < 6 && start.getPanel().isShowing(); i++)
			GTestKit.waitFor(() -> !print.getPanel().isShowing() && !start.getPanel().isShowing());

		assertFalse(print.getPanel().isShowing());
		assertFalse(start.getPanel().isShowing());
	}
}
