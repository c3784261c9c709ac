/*
 * Opens the Options panel from the work list by menu command and drives two of its tabs: date
 * format and decimal symbol on the first, and a directory look-up that adds a preparer on the
 * second. Each result is checked both in the program's globals and in what the server stored, read
 * back through a separate GHost signed on as the same user. After every test, FeTestKit.closeAll
 * disposes all windows and waits for the program's threads, so that the next sign-on starts clean.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GTestKit;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Options panel of the work list, with its tabs from SYS@OPT, against the stand-in server.
 */
public class FePrefTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// a second language, so that the General tab offers a second date format
		FeTestKit.append("config/T_REGINI.txt", "LANG.en_GB=en_GB~English (UK)~dd/mm/yy^2~.^,^3^-^-1.1");
		// Must come before FeTestKit.start, which creates the server over this data folder.
		FeTestKit.start();
	}

	@After
	public void closeAll() throws Exception
	{
		FeTestKit.closeAll();
	}

	@Test
	public void theGeneralTabSetsTheDateFormatAndTheDecimalSymbol() throws Exception
	{
		FeTestKit.menu(FeTestKit.signOn("jsmith", "john1"), "OPT");
		FePref1 gen = (FePref1)FeTestKit.showing("exc.fe.FePref1");
		// The choices are sent straight to onChange with the texts a user would pick, rather than
		// by driving the panel's combo items.
		gen.onChange(100, null, null, "dd/mm/yy");
		gen.onChange(200, null, null, ", (comma)");
		FeTestKit.press(FeTestKit.showing("exc.fe.FePref"), GPanel.CLOSE);

		assertNotNull(FeTestKit.box(G.gs_("YOH")));
		// Worked example: the date 2026-12-17 must now print day first, as 17/12/2026.
		assertEquals("17/12/2026", WCDate.getMDY(WCDate.getDate(2026, 12, 17)));
		assertEquals(',', GUtil.lang.getDecSym());
		GHost h = FeTestKit.host("jsmith", "john1");
		h.getProfile("jsmith");
		// Sub-row 6 of profile part 0 holds the saved options, each keyed by name in field 0.
		GRow saved = FeProfile.getPart((GRow)h.getResult(), 0).getRow(6);
		assertEquals("dd/mm/yy", saved.getRow("DTEFMT").getText(0));
		assertEquals(",", saved.getRow("DECSYM").getText(0));
	}

	@Test
	public void aPreparerFoundInTheDirectoryIsSavedWhenTheTabCloses() throws Exception
	{
		FeTestKit.menu(FeTestKit.signOn("jsmith", "john1"), "OPT");
		GPanel pref = FeTestKit.showing("exc.fe.FePref");
		// Selecting tab index 1 builds FePref2.
		FeTestKit.items(pref, GTabs.class).get(0).setTab(1, true);
		FePref2 preps = (FePref2)FeTestKit.showing("exc.fe.FePref2");
		FeTestKit.items(preps, GEntry.class).get(0).setText("White");
		// The message is posted with the name already typed, and the chooser that follows is
		// confirmed with OK.
		G.postMessage(preps, 500, null, null, null);
		FeTestKit.press(FeTestKit.showing("exc.fe.FeApp"), GPanel.OK);
		// Waits for the add button to become enabled, so that the look-up's choice has arrived
		// before the button is pressed.
		GTestKit.waitFor(() -> FeTestKit.button(preps, G.gs_q("ADD")).isEnabled());
		FeTestKit.press(preps, G.gs_q("ADD"));
		FeTestKit.press(pref, GPanel.CLOSE);
		// the options update ends with a box; one that shows after the test closed its windows
		// would block the next sign-on
		assertNotNull(FeTestKit.box(G.gs_("YOH")));

		GHost h = FeTestKit.host("jsmith", "john1");
		// The server may store the change after the box shows, so the check polls. getPrep must
		// return 0, and row 0 of its result must list the added id, while row 1 must not.
		GTestKit.waitFor(() -> h.getPrep("XXX") == 0 && ((GRow)h.getResult()).getRow(0).findRow(0, "kwhite") != null);
		assertNotNull(((GRow)h.getResult()).getRow(0).findRow(0, "kwhite"));
		assertNull(((GRow)h.getResult()).getRow(1).findRow(0, "kwhite"));
	}

	@Test
	public void aLookUpThatFindsNobodyNamesWhatWasTyped() throws Exception
	{
		FeTestKit.menu(FeTestKit.signOn("jsmith", "john1"), "OPT");
		FeTestKit.items(FeTestKit.showing("exc.fe.FePref"), GTabs.class).get(0).setTab(1, true);
		FePref2 preps = (FePref2)FeTestKit.showing("exc.fe.FePref2");
		FeTestKit.items(preps, GEntry.class).get(0).setText("Qqq");
		G.postMessage(preps, 500, null, null, null);
		// gss_ builds the expected text with the typed name filled in.
		assertNotNull(FeTestKit.box(G.gss_("NNF", "Qqq")));
	}
}
