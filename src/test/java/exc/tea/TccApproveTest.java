/*
 * Covers the work of approvers, the processor and an auditor on reports submitted by one user,
 * signing on as each in turn through TeaTestKit. A report's state is checked by its route status
 * for each user and, for completion, by the mail file. overTheLimit builds a report that routes to
 * a second approver. pickUser picks a named user for the approver's button. The user file written
 * before the class lets pickUser find "Gray".
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.com.GRow;
import exc.fe.FeApp;
import exc.fe.FeAppName;
import exc.fe.FeAud;
import exc.fe.FeList;
import exc.fe.FeRejRes;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GTextArea;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The approvers of a report submitted by jsmith act on it from their work lists.
 */
public class TccApproveTest
{
	@BeforeClass
	public static void anotherApprover() throws Exception
	{
		// Adds a further approver, role 3 with the EXPENSE profile, whom
		// theApproverChoosesTheNextApprover looks up by last name.
		FeTestKit.write("users/sgray.txt", "password=sam1", "first=Sam", "last=Gray", "empno=100009",
			"email=sam.gray@acme.example", "role=3", "profiles=EXPENSE,CRFMAIN", "lang=en_US", "ctyid=840",
			"company=ACME", "profile.15=840");
	}

	/**
	 * A report of jsmith's over the report total limit (R02), its exception explained in the
	 * submit wizard, submitted. Answers its id.
	 */
	private static String overTheLimit() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		// 400 + 400 + 393.30 = 1193.30, the total that ConfigDataTest routes to two approvers.
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 400, "CARD"),
			TeaTestKit.exp("OTH", TeaTestKit.D1 + 1, 400, "CARD"),
			TeaTestKit.exp("OTH", TeaTestKit.D1 + 2, 393.30, "CARD"));
		// The over-limit exception must be explained on TccExcSub before submitting.
		TeaTestKit.nextTo("exc.tea.TccExcSub");
		TeaTestKit.explain("Customer workshop");
		return TeaTestKit.submit("john1");
	}

	@Test
	public void theApproverSeesTheExceptionsApprovesAndTheRouteMovesOn() throws Exception
	{
		String id = overTheLimit();
		TeaTestKit.open(TeaTestKit.signOn("mjones", "mary1"), id);

		GPanel review = TeaTestKit.nextTo("exc.tea.TccExcept");
		// The review tab lists at least the over-limit exception.
		assertTrue(FeTestKit.items(review, GList.class).get(0).count() > 0);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("mary1", G.gs("APP"));

		// The approval confirmation's text is EA86 filled with EA83.
		assertNotNull(FeTestKit.box(G.gss("EA86", G.gs("EA83"))));
		// The first approver is done and the second is now active: the route moved on.
		assertEquals("APPR", TeaTestKit.status("mjones", "mary1", id));
		assertEquals("ACTV", TeaTestKit.status("dlee", "dana1", id));
	}

	@Test
	public void aRejectedReportShowsItsReasonToItsCreatorWhoSubmitsItAgain() throws Exception
	{
		String id = TeaTestKit.submitted("jsmith", "john1", 90);
		TeaTestKit.open(TeaTestKit.signOn("mjones", "mary1"), id);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("mary1", GPanel.REJECT);
		GPanel reject = FeTestKit.panel(TccReject.class);
		FeTestKit.items(reject, GTextArea.class).get(0).setText("Attach the hotel folio");
		FeTestKit.press(reject, GPanel.OK);
		// The reject confirmation's text is EA86 filled with the lowercased REJECT label plus
		// "ed".
		FeTestKit.press(FeTestKit.box(G.gss("EA86", GPanel.REJECT.toLowerCase() + "ed")), GPanel.OK);

		TeaTestKit.open(TeaTestKit.signOn("jsmith", "john1"), id);
		// Opening a rejected report shows its creator the reasons panel first.
		GPanel reasons = FeTestKit.panel(FeRejRes.class);
		assertEquals("Attach the hotel folio", FeTestKit.items(reasons, GTextArea.class).get(0).getText());
		FeTestKit.press(reasons, GPanel.OK);
		// Waits until TeaStart is registered, or the Next presses would find no panel.
		GTestKit.waitFor(() -> G.getObject("exc.tea.TeaStart") != null);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
		// After the second submit the first approver is active again.
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", id));
	}

	@Test
	public void theProcessorUnlocksTheReportAndCompletesItWithAReason() throws Exception
	{
		String id = TeaTestKit.submitted("jsmith", "john1", 60);
		TeaTestKit.open(TeaTestKit.signOn("mjones", "mary1"), id);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("mary1", G.gs("APP"));
		assertNotNull(FeTestKit.box(G.gss("EA86", G.gs("EA83"))));

		TeaStart start = TeaTestKit.open(TeaTestKit.signOn("tgreen", "tom1"), id);
		// Posted with invokeLater, so this thread is free to answer the WTO box the action raises.
		EventQueue.invokeLater(() -> start.handleAction(new ActionEvent(start, 0, "UF1")));
		FeTestKit.press(FeTestKit.box(G.gs("WTO")), GPanel.YES);
		// Waits until the report is no longer protected, that is unlocked.
		GTestKit.waitFor(() -> !G.isProtected());
		// unlocked on the first tab, Next goes on through the review of no exceptions
		GPanel subm = TeaTestKit.nextTo("exc.tea.TccSubm");
		FeTestKit.press(subm, G.gs("APP"));
		// The processor's approval asks for a reason before completing.
		GPanel reason = FeTestKit.panel(TccProcRsn.class);
		FeTestKit.items(reason, GTextArea.class).get(0).setText("Hotel folio checked");
		FeTestKit.press(reason, GPanel.OK);

		assertNotNull(FeTestKit.box(G.gss("EA86", G.gs("EA83"))));
		assertEquals("COMP", TeaTestKit.status("jsmith", "john1", id));
		// The reason reaches the mail file.
		assertTrue(FeTestKit.mail().contains("Hotel folio checked"));
	}

	@Test
	public void anAuditorPostsAnAuditReasonForTheFormHeLookedUp() throws Exception
	{
		String id = TeaTestKit.submitted("jsmith", "john1", 60);
		FeList list = TeaTestKit.signOn("rblack", "rita1");
		// The FAR action is posted with invokeLater, so this thread can work the FeAud panel it
		// opens.
		EventQueue.invokeLater(() -> list.handleAction(new ActionEvent(list, 0, "FAR")));
		GPanel aud = FeTestKit.panel(FeAud.class);
		FeTestKit.items(aud, GEntry.class).get(0).setText(id);
		// the key message the entry sends as it is typed in
		EventQueue.invokeAndWait(() -> aud.onChange(50, null, null, null));
		List<GButton> buttons = FeTestKit.items(aud, GButton.class);
		// Buttons 0 then 2 are clicked in that order; the panel closes after the second.
		GTestKit.click(aud, buttons.get(0));
		GTestKit.click(aud, buttons.get(2));
		GTestKit.waitFor(() -> !aud.getPanel().isShowing());
		TeaTestKit.open(list, id);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		FeTestKit.press(G.getObject("exc.tea.TccSubm"), G.gs("SUB"));
		GPanel reason = FeTestKit.panel(TccAudRsn.class);
		FeTestKit.items(reason, GCombo.class).get(0).setText("Receipt missing");
		FeTestKit.press(reason, GPanel.OK);

		assertNotNull(FeTestKit.box(G.gs("EA80")));
		// A separate GHost connection reads the route straight from the server.
		GHost host = new GHost("localhost", FeTestKit.server.socketPort());
		host.logon("rblack", "rita1");
		host.getWorkStatus("rblack", id);
		// Row 6 of the status answer holds the route rows; the last is the newest, with status in
		// text 1 and reason in text 7.
		GRow route = ((GRow)host.getResult()).getRow(6);
		assertEquals("AUDS", route.getRow(route.count() - 1).getText(1));
		assertEquals("Receipt missing", route.getRow(route.count() - 1).getText(7));
	}

	@Test
	public void theApproverChoosesTheNextApprover() throws Exception
	{
		String id = overTheLimit();
		TeaTestKit.open(TeaTestKit.signOn("mjones", "mary1"), id);
		GPanel subm = TeaTestKit.nextTo("exc.tea.TccSubm");
		pickUser(subm, G.gs("AAP"), "Gray");
		TeaTestKit.sign("mary1", G.gs("APP"));

		assertNotNull(FeTestKit.box(G.gss("EA86", G.gs("EA83"))));
		// The picked user, not the next one on the route, is now active.
		assertEquals("ACTV", TeaTestKit.status("sgray", "sam1", id));
	}

	@Test
	public void theApproverSendsACopyAndTheRouteGoesOn() throws Exception
	{
		String id = overTheLimit();
		TeaTestKit.open(TeaTestKit.signOn("mjones", "mary1"), id);
		pickUser(TeaTestKit.nextTo("exc.tea.TccSubm"), "Copy", "Black");
		TeaTestKit.sign("mary1", G.gs("APP"));

		assertNotNull(FeTestKit.box(G.gss("EA86", G.gs("EA83"))));
		// The copy user gets COPY status, and the route still moves on to the second approver.
		assertEquals("COPY", TeaTestKit.status("rblack", "rita1", id));
		assertEquals("ACTV", TeaTestKit.status("dlee", "dana1", id));
	}

	/**
	 * Presses the submit panel's button of the label and picks the user of the last name from
	 * the directory.
	 */
	private static void pickUser(GPanel subm, String button, String last) throws Exception
	{
		FeTestKit.press(subm, button);
		GPanel names = FeTestKit.panel(FeAppName.class);
		FeTestKit.items(names, GEntry.class).get(0).setText(last);
		// onChange(700) passes the typed last name to the panel before the lookup.
		EventQueue.invokeAndWait(() -> names.onChange(700, last, null, null));
		FeTestKit.press(names, G.gs_("LUP"));
		GPanel pick = FeTestKit.panel(FeApp.class);
		// Selects the first match in the directory list.
		EventQueue.invokeAndWait(() -> FeTestKit.items(pick, GList.class).get(0).select(0));
		FeTestKit.press(pick, GPanel.OK);
		// Each panel is waited on to close, so the next press finds the panel beneath it.
		GTestKit.waitFor(() -> !pick.getPanel().isShowing());
		FeTestKit.press(names, GPanel.OK);
		GTestKit.waitFor(() -> !names.getPanel().isShowing());
	}
}
