/*
 * Edits the user profile and the saved lists through their panels, then checks what the server
 * stored and what a later sign-on loads. The approvers helper posts to the work list, steps the
 * profile forward twice and returns its approvers page. There the tests either take an alternate
 * found by a directory look-up or decline a name that was never looked up. The list tests add an
 * entry through the list editor, and open an entry by its shown place while a blank entry is
 * hidden. Tests that sign on a second time call closeAll first, so that windows and threads from
 * the first session are gone.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The profile and the lists, opened from the work list and saved to the stand-in server.
 */
public class FeProfileTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		FeTestKit.start();
	}

	@After
	public void closeAll() throws Exception
	{
		FeTestKit.closeAll();
	}

	/** The server's profile row of the user. */
	private static GRow profile(String user, String password) throws Exception
	{
		// A separate host shows what the server stored, apart from the program's own G.data.
		GHost h = FeTestKit.host(user, password);
		h.getProfile(user);
		return (GRow)h.getResult();
	}

	/** Opens the profile from the work list and goes on to its last page, the approvers. */
	private static FeProfileE approvers(FeList fl) throws Exception
	{
		G.postMessage(fl, 600, null, null, null);
		FeProfile prof = (FeProfile)FeTestKit.showing("exc.fe.FeProfile");
		// onChange is called straight, once per page step, instead of pressing a button.
		prof.onChange(1200);
		prof.onChange(1200);
		return (FeProfileE)FeTestKit.showing("exc.fe.FeProfileE");
	}

	@Test
	public void anAlternateApproverFoundInTheDirectoryIsSavedAndKept() throws Exception
	{
		FeProfileE pe = approvers(FeTestKit.signOn("mjones", "mary1"));
		// Entry 1 takes the name typed for the alternate; the look-up is posted next and its
		// chooser confirmed.
		FeTestKit.items(pe, GEntry.class).get(1).setText("Lee");
		G.postMessage(pe, 900, null, null, null);
		FeTestKit.press(FeTestKit.showing("exc.fe.FeApp"), GPanel.OK);
		// Field 19 of the profile data receives the chosen id, and waiting for it ensures the
		// choice landed before the profile closes.
		GTestKit.waitFor(() -> FeProfile.getData().getText(19).equals("dlee"));
		FeTestKit.press(FeTestKit.showing("exc.fe.FeProfile"), GPanel.CLOSE);

		assertNotNull(FeTestKit.box(G.gs_("YPH")));
		// The id must reach the server, and after closeAll and a fresh sign-on, field 23 of USER
		// must still hold the name.
		assertEquals("dlee", profile("mjones", "mary1").getText(19));
		closeAll();
		FeTestKit.signOn("mjones", "mary1");
		assertEquals("Lee", G.data.getRow("USER").getText(23));
	}

	@Test
	public void noToAnAlternateNotLookedUpPutsTheOldOneBack() throws Exception
	{
		FeProfileE pe = approvers(FeTestKit.signOn("mjones", "mary1"));
		// Keeps the id and name from before the edit, to compare with after the refusal.
		String id = FeProfile.getData().getText(19), last = FeProfile.getData().getText(23);
		FeTestKit.items(pe, GEntry.class).get(1).setText("Green");
		// The edit is reported through onChange with no look-up posted, so closing the profile
		// raises a box about the unchecked name.
		pe.onChange(800, "Green", null, null);
		FeTestKit.press(FeTestKit.showing("exc.fe.FeProfile"), GPanel.CLOSE);
		FeTestKit.press(FeTestKit.box(G.gss("BP05", "Green")), GPanel.NO);

		// After the refusal, the wait lets the old value reach the entry before fields 23 and 19
		// are compared with the values kept at the start.
		GTestKit.waitFor(() -> !FeTestKit.items(pe, GEntry.class).get(1).getText().equals("Green"));
		assertEquals(last, FeProfile.getData().getText(23));
		assertEquals(id, FeProfile.getData().getText(19));
	}

	@Test
	public void aListEntryAddedIsKeptInTheProfile() throws Exception
	{
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		FeTestKit.menu(fl, "LSS");
		GPanel edit = FeTestKit.panel(FeSLEdit.class);
		// The button's label is the text followed by three dots.
		FeTestKit.press(edit, G.gs_("NEW") + "...");
		FeSLBase base = (FeSLBase)FeTestKit.showing("exc.fe.FeSLBase");
		FeTestKit.items(base, GEntry.class).get(0).setText("Denver");
		base.onChange(2000);
		FeTestKit.press(base, GPanel.CLOSE);
		// The editor's Close is pressed only once the entry panel is gone.
		GTestKit.waitFor(() -> !base.getPanel().isShowing());
		FeTestKit.press(edit, GPanel.CLOSE);

		assertNotNull(FeTestKit.box(G.gs_("YLH")));
		closeAll();
		FeTestKit.signOn("jsmith", "john1");
		GRow cities = G.getList("LOC");
		// After the new sign-on, scans the LOC list for an entry whose field 1 is the added city.
		boolean kept = false;
		for(int i = 0; i < cities.count(); i++)
			kept |= cities.getRow(i).getText(1).equals("Denver");
		assertTrue(kept);
	}

	@Test
	public void editOpensTheEntryPickedWhenABlankEntryIsHidden() throws Exception
	{
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		// Empties the first LOC entry of profile part 2, which the editor hides. Worked example:
		// two values show, and shown index 0 is stored index 1, so editing it must open Chicago,
		// not the blank.
		FeProfile.getPart(G.data.getRow("USER"), 2).getRow("LOC").setRow(0, new GRow());
		FeTestKit.menu(fl, "LSS");
		GPanel edit = FeTestKit.panel(FeSLEdit.class);
		GList values = FeTestKit.items(edit, GList.class).get(1);
		assertEquals(2, values.count());
		values.select(0);
		FeTestKit.press(edit, G.gs_("EDT") + "...");
		FeSLBase base = (FeSLBase)FeTestKit.showing("exc.fe.FeSLBase");

		assertEquals("Chicago", ((GRow)FeTestKit.items(base, GList.class).get(0).getSelectedObject()).getText(1));
	}
}
