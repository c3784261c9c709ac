/*
 * Drives the work list end to end. Helpers build forms the way the client does: a profile fetched
 * from the server plus the report name in CLM. A form is then either submitted over a separate
 * GHost or saved as a disk draft in the working folder. The tests sign on through the screens and
 * act by menus, by posted messages (201 opens, 610 shows status) or by onChange codes. Taking the
 * size of FeTestKit.requests before an action and slicing with sent(n) shows which requests that
 * action caused. All tests share one started program and server, so rows are found by id or text,
 * not by position.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GData;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GFButton;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GTestKit;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The work list of a signed-on user and the screens it opens, against the stand-in server. The
 * forms are put on the server through a host of the test's own, as the client sends them.
 */
public class FeListTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// The second form definition is appended before FeTestKit.start runs.
		FeTestKit.trace();
		// a second form, so that New offers the choice
		FeTestKit.append("config/P_EXPENSE.txt",
			"FORM.TRQ=TRQ~REQ~exc.tea~TeaStart~Travel Request~Ask before you travel~Request approval~NLSFORM");
		FeTestKit.start();
	}

	@After
	public void closeAll() throws Exception
	{
		FeTestKit.closeAll();
	}

	/** A form of jsmith as the client sends it: his profile and the report's name. */
	private static byte[] form(String name) throws Exception
	{
		// Each call signs on a new host, and getProfile leaves the profile row in getResult.
		GHost h = FeTestKit.host("jsmith", "john1");
		h.getProfile("jsmith");
		GData d = new GData();
		d.setRow("PROFILE", (GRow)h.getResult());
		// Slot 3 of CLM carries the report name; aDiskDraftOpensFromItsFile reads it back from
		// there.
		d.getRow("CLM").setText(3, name);
		return d.getDataBytes();
	}

	/** Submits a form of jsmith to mjones; returns its work id. */
	private static String submit(String name) throws Exception
	{
		GRow desc = new GRow();
		desc.setText(0, name);
		WCVector to = new WCVector();
		to.addElement(new WCWorker("mjones", 2));
		GHost h = FeTestKit.host("jsmith", "john1");
		// The route is one approver; 0 means the submit succeeded, and slot 0 of the result row is
		// the new work id that the tests look for in list column 8.
		assertEquals(0, h.sendRequest(GHost.SUBMIT, "TEA", null, desc, form(name), to, null, null));
		return ((GRow)h.getResult()).getText(0);
	}

	/** A disk draft of jsmith, as the form saves one to the working folder. */
	private static void draft(String file, String name) throws Exception
	{
		GData d = new GData();
		d.setData(form(name));
		// The CONTROL row marks the data as a draft: slot 0 is the file name, 1 the owner, 2
		// today, 3 a row with the report name, 4 the status DRFT and 5 the form type.
		GRow w = d.getRow("CONTROL");
		w.setText(0, file);
		w.setText(1, "jsmith");
		w.setDate(2, WCDate.today());
		w.getRow(3).setText(0, name);
		w.setText(4, "DRFT");
		w.setText(5, "TEA");
		w.setNumber(9, 1);
		w.setNumber(10, 1);
		// The path is relative, so the file lands in the current folder, where
		// deletingADiskDraftRemovesItsFile checks it.
		d.save(file);
	}

	private static GFButton tool(GPanel pan, String label)
	{
		for(GFButton b : FeTestKit.items(pan, GFButton.class))
			if(b.getText_().equals(label))
				return b;
		// A missing label fails the test with that label in the message.
		throw new AssertionError("no tool " + label);
	}

	private static GList list(GPanel pan)
	{
		// Both FeList and FeStatus are read through their first GList.
		return FeTestKit.items(pan, GList.class).get(0);
	}

	/** The first row of the list whose column holds the text. */
	private static int row(FeList fl, int col, String text)
	{
		// Scans the rows in order and returns the first match; rows counts every match instead.
		for(int i = 0; i < list(fl).count(); i++)
			if(list(fl).getText(i, col).equals(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	private static void select(FeList fl, int col, String text)
	{
		list(fl).select(row(fl, col, text));
	}

	/** The requests the server answered after the first n. */
	private static List<String> sent(int n)
	{
		List<String> r = FeTestKit.requests();
		// requests() keeps growing over the whole run, so the view from n holds only the later
		// entries.
		return r.subList(n, r.size());
	}

	private static int rows(FeList fl, int col, String text)
	{
		int n = 0;
		for(int i = 0; i < list(fl).count(); i++)
			if(list(fl).getText(i, col).equals(text))
				n++;
		return n;
	}

	@Test
	public void newOffersTheFormsAndOpensTheChosenOne() throws Exception
	{
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		FeTestKit.menu(fl, "NEW");

		FeForms forms = (FeForms)FeTestKit.showing("exc.fe.FeForms");
		// Code 200 with forms_[1] picks the second form, the TRQ form appended in start, which
		// GUtil.getFormType then reports.
		forms.onChange(200, null, "", FeControl.forms_[1]);
		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		assertEquals("TRQ", GUtil.getFormType());
		// without a name the new report closes again, back to the list
		FeTestKit.press(FeTestKit.showing("exc.tea.TeaName"), GPanel.CANCEL);
		// Cancelling the name panel closes the report; the list comes back only after that, so the
		// test waits for it.
		GTestKit.waitFor(() -> fl.getPanel().isShowing());
		assertTrue(fl.getPanel().isShowing());
		// the "opening" message closed while the list was hidden stays closed
		assertFalse(G.getObject("exc.gx.GMessage").getPanel().isShowing());
	}

	@Test
	public void aServerFormOpensFromItsWorkData() throws Exception
	{
		String id = submit("Denver trip");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		// The count is taken after sign-on, so workdata is credited to opening the form and not to
		// loading the list.
		int sent = FeTestKit.requests().size();
		select(fl, 8, id);
		G.postMessage(fl, 201, null, null, null);

		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		assertEquals(id, G.data.getRow("CONTROL").getText(0));
		assertTrue(sent(sent).contains("workdata"));
	}

	@Test
	public void aDiskDraftOpensFromItsFile() throws Exception
	{
		draft("drf7", "Boston trip");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		int sent = FeTestKit.requests().size();
		select(fl, 8, "drf7");
		// Column 8 held the file name, and the form opens from the disk with no workdata request.
		G.postMessage(fl, 201, null, null, null);

		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		assertEquals("Boston trip", G.data.getRow("CLM").getText(3));
		assertFalse(sent(sent).contains("workdata"));
	}

	@Test
	public void aRejectedFormShowsTheReasonFirst() throws Exception
	{
		String id = submit("Chicago trip");
		GData d = new GData();
		d.setData(form("Chicago trip"));
		// The REJECT row's slot 0 carries the reason, which FeRejRes must show before the form
		// opens.
		d.getRow("REJECT").setText(0, "The hotel receipt is missing");
		assertEquals(0, FeTestKit.host("mjones", "mary1").sendRequest(GHost.REJECT, null, id, null,
			d.getDataBytes(), null));
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		select(fl, 8, id);
		G.postMessage(fl, 201, null, null, null);

		GPanel rej = FeTestKit.showing("exc.fe.FeRejRes");
		boolean shown = false;
		for(GXItem i : FeTestKit.items(rej, GXItem.class))
			shown |= i.getText_().equals("The hotel receipt is missing");
		assertTrue(shown);
		FeTestKit.press(rej, GPanel.OK);
		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
	}

	@Test
	public void archivedFormsJoinTheListAndOpenFromTheArchive() throws Exception
	{
		String id = submit("New York trip");
		GData d = new GData();
		d.setData(form("New York trip"));
		// Two approvals, by two different users, move the form into the archive.
		assertEquals(0, FeTestKit.host("mjones", "mary1").sendRequest(GHost.APPROVE, null, id, null,
			d.getDataBytes(), null));
		assertEquals(0, FeTestKit.host("tgreen", "tom1").sendRequest(GHost.APPROVE, null, id, null,
			d.getDataBytes(), null));
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		FeTestKit.menu(fl, "FAR");
		FeTestKit.press(FeTestKit.showing("exc.fe.FeArq"), G.gs_("RTR"));
		// FAR opens FeArq, and RTR fetches the archive; column 5 holds the status, so ARCH rows
		// mark the archived forms.
		GTestKit.waitFor(() -> rows(fl, 5, GUtil.ARCH) > 0);
		assertTrue(FeTestKit.requests().contains("archlist"));
		// Each list row carries its GRow, whose L_FORMID slot holds the work id.
		assertEquals(id, ((GRow)list(fl).getObject(row(fl, 5, GUtil.ARCH))).getText(FeList.L_FORMID));

		int sent = FeTestKit.requests().size();
		select(fl, 5, GUtil.ARCH);
		G.postMessage(fl, 201, null, null, null);
		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		assertTrue(sent(sent).contains("archget"));
		// An archived form is fetched with archget and never with workdata.
		assertFalse(sent(sent).contains("workdata"));
	}

	@Test
	public void afterARefreshArchivedFormsJoinTheWorkListAndDoNotReplaceIt() throws Exception
	{
		String done = submit("Trip done before");
		GData d = new GData();
		d.setData(form("Trip done before"));
		FeTestKit.host("mjones", "mary1").sendRequest(GHost.APPROVE, null, done, null, d.getDataBytes(), null);
		FeTestKit.host("tgreen", "tom1").sendRequest(GHost.APPROVE, null, done, null, d.getDataBytes(), null);
		draft("drf9", "Draft beside the archive");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		// This form is submitted after sign-on, so only the refresh can bring it into the list.
		String id = submit("Trip after the sign-on");
		FeTestKit.menu(fl, "RFL");
		GTestKit.waitFor(() -> rows(fl, 8, id) == 1);

		FeTestKit.menu(fl, "FAR");
		FeTestKit.press(FeTestKit.showing("exc.fe.FeArq"), G.gs_("RTR"));
		// the list is rebuilt, then turned to its second tab: both rows once it is done
		GTestKit.waitFor(() -> rows(fl, 5, GUtil.ARCH) > 0 && rows(fl, 8, id) == 1);
		// If the archive replaced the work list, the form would be missing; if it were added
		// twice, the count would be 2.
		assertEquals(1, rows(fl, 8, id));
	}

	@Test
	public void auditRowsJoinTheListOnTheSecondTab() throws Exception
	{
		submit("Audited trip");
		FeList fl = FeTestKit.signOn("rblack", "rita1");
		FeTestKit.menu(fl, "FAR");
		GPanel aud = FeTestKit.showing("exc.fe.FeAud");
		// For this user FAR opens FeAud; the second entry takes the employee number and onChange
		// 100 passes it on before SR1 searches.
		FeTestKit.items(aud, GEntry.class).get(1).setText("100001");
		aud.onChange(100);
		FeTestKit.press(aud, G.gs_("SR1"));

		GTestKit.waitFor(() -> rows(fl, 5, GUtil.AUDS) > 0);
		assertTrue(rows(fl, 5, GUtil.AUDS) > 0);
		// Audit rows go on a second tab, so the list now has two.
		assertEquals(2, FeTestKit.items(fl, GTabs.class).get(0).count());
	}

	@Test
	public void deletingADiskDraftRemovesItsFile() throws Exception
	{
		draft("drf8", "Draft to delete");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		select(fl, 8, "drf8");
		FeTestKit.menu(fl, "DEL");
		// The confirm box's text is PRM filled with the Delete label and the report name, and YES
		// confirms it.
		FeTestKit.press(FeTestKit.box(G.gss_("PRM", new String[] {G.gs_("DEL"), "Draft to delete"})), GPanel.YES);

		GTestKit.waitFor(() -> !new File("drf8").exists());
		assertFalse(new File("drf8").exists());
		// Both the file and its row must be gone.
		assertEquals(0, rows(fl, 8, "drf8"));
	}

	@Test
	public void cancellingASubmittedFormReplacesItsRow() throws Exception
	{
		String id = submit("Trip to cancel");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		select(fl, 8, id);
		FeTestKit.menu(fl, "CAN");
		FeTestKit.press(FeTestKit.box(G.gss_("PRM", new String[] {GPanel.CANCEL, "Trip to cancel"})), GPanel.YES);

		// A box built from FS1 and CAD confirms the cancel, and the row's status becomes CANC.
		assertNotNull(FeTestKit.box(G.gss_("FS1", G.gs_("CAD"))));
		assertEquals(1, rows(fl, 5, GUtil.CANC));
		GHost h = FeTestKit.host("jsmith", "john1");
		h.getWorkList("jsmith");
		// The server's own work list agrees: the row found by id in slot 0 has CANC in slot 4.
		assertEquals("CANC", ((GRow)h.getResult()).findRow(0, id).getText(4));
	}

	@Test
	public void statusShowsTheRouteWithItsDates() throws Exception
	{
		String id = submit("Status trip");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		select(fl, 8, id);
		// Message 610 opens FeStatus for the selected row.
		G.postMessage(fl, 610, null, null, null);

		GPanel st = FeTestKit.panel(FeStatus.class);
		GList route = list(st);
		// The route has two rows: the submission, dated today in column 2, and the approver's
		// step, which is ACTV in column 1.
		assertEquals(2, route.count());
		assertEquals(WCDate.getMDY(WCDate.today()), route.getText(0, 2));
		assertEquals(GUtil.ACTV, route.getText(1, 1));
	}

	@Test
	public void remindMailsTheApproverAgain() throws Exception
	{
		String id = submit("Reminded trip");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		select(fl, 8, id);
		FeTestKit.menu(fl, "RNA");

		assertNotNull(FeTestKit.box(G.gs_("AHB")));
		// The mail subject names the form's work id.
		assertTrue(FeTestKit.mail().contains("Subject: Reminder: form " + id));
	}

	@Test
	public void refreshReadsTheWorkListAgain() throws Exception
	{
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		String id = submit("Later trip");
		// The form submitted after sign-on is absent until RFL reads the list again.
		assertEquals(0, rows(fl, 8, id));
		FeTestKit.menu(fl, "RFL");

		GTestKit.waitFor(() -> rows(fl, 8, id) == 1);
		assertEquals(1, rows(fl, 8, id));
	}

	@Test
	public void sortByNameOrdersTheRowsAndAgainReverses() throws Exception
	{
		submit("Alpha trip");
		submit("Zulu trip");
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		FeTestKit.menu(fl, "B_NM");
		// B_NM sorts on column 4, so the first row sorts before the last; the names Alpha and Zulu
		// make sure the two differ.
		GTestKit.waitFor(() -> list(fl).getText(0, 4).compareTo(list(fl).getText(list(fl).count() - 1, 4)) < 0);
		assertTrue(list(fl).getText(0, 4).compareTo(list(fl).getText(list(fl).count() - 1, 4)) < 0);

		FeTestKit.menu(fl, "B_NM");
		// A second B_NM reverses the order.
		GTestKit.waitFor(() -> list(fl).getText(0, 4).compareTo(list(fl).getText(list(fl).count() - 1, 4)) > 0);
		assertTrue(list(fl).getText(0, 4).compareTo(list(fl).getText(list(fl).count() - 1, 4)) > 0);
	}

	@Test
	public void anApproverStartsOnTheSecondTabAndTheViewFilters() throws Exception
	{
		submit("Waiting trip");
		FeList fl = FeTestKit.signOn("mjones", "mary1");
		GTabs tabs = FeTestKit.items(fl, GTabs.class).get(0);
		assertEquals(2, tabs.count());
		assertTrue(rows(fl, 5, GUtil.ACTV) > 0);

		// onChange 850 with APPR filters the view, so no ACTV rows remain.
		fl.onChange(850, GUtil.APPR, null, null);
		assertEquals(0, rows(fl, 5, GUtil.ACTV));
		// onChange 450 with 0 turns to the first tab, which is empty for this approver.
		fl.onChange(450, Integer.valueOf(0), null, null);
		assertEquals(0, list(fl).count());
	}

	@Test
	public void anEmptyTabOrViewLeavesOpenAndPrintDisabled() throws Exception
	{
		submit("Trip on the other tab");
		FeList fl = FeTestKit.signOn("mjones", "mary1");
		GFButton open = tool(fl, G.gs_("OPN"));
		fl.onChange(450, Integer.valueOf(0), null, null);
		// On the empty first tab, both Open and Print are disabled.
		assertFalse(open.isEnabled() || tool(fl, G.gs_("PRT")).isEnabled());

		fl.onChange(450, Integer.valueOf(1), null, null);
		assertTrue(open.isEnabled());
		// An action whose command is GUtil.PAID leaves Open disabled again.
		fl.handleAction(new ActionEvent(fl, ActionEvent.ACTION_PERFORMED, GUtil.PAID));
		assertFalse(open.isEnabled());
	}

	@Test
	public void theStatusColumnTakesTheColorOfTheStatus() throws Exception
	{
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		// Index 5 of the record holds the status, REJC here.
		String[] rec = {"", "", "0", "", "Trip", GUtil.REJC, "John Q Smith", "TEA000001"};

		Color[] c = fl.getListColor(rec);
		// getListColor returns one color per column, and the status column of a rejected row is
		// orange.darker().
		assertEquals(Color.orange.darker(), c[5]);
	}
}
