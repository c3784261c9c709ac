package exc.fe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GXItem;
import exc.sys.Sys;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Help and View menus of the work list: About, Help and the logon message.
 */
public class FeAboutTest
{
	private static final String MSG = "Reports for November are due by December 5.";
	private static GMessage atSignOn = null;
	private static FeList list = null;

	/** Signs on once; the day's first sign-on shows the logon message before the list. */
	@BeforeClass
	public static void signOn() throws Exception
	{
		FeTestKit.append("config/D_EXPENSE.txt", "D:LOGONMSG=" + MSG);
		FeTestKit.signIn(FeTestKit.start(), "jsmith", "john1");
		atSignOn = FeTestKit.box(MSG);
		FeTestKit.press(atSignOn, GPanel.OK);
		list = (FeList)FeTestKit.showing("exc.fe.FeList");
	}

	@AfterClass
	public static void closeList() throws Exception
	{
		FeTestKit.closeList();
	}

	private static boolean shows(GPanel pan, String text)
	{
		boolean found = false;
		for(GXItem i : FeTestKit.items(pan, GXItem.class))
			found |= i.getText_().contains(text);
		return found;
	}

	@Test
	public void theLogonMessageShowsAtSignOnAndFromTheViewMenu() throws Exception
	{
		assertNotNull(atSignOn);
		FeTestKit.menu(list, "LOG");

		GMessage box = FeTestKit.box(MSG);
		assertNotNull(box);
		FeTestKit.press(box, GPanel.OK);
	}

	@Test
	public void aboutShowsTheVersionAndTheHost() throws Exception
	{
		FeTestKit.menu(list, "AIE");

		GPanel about = FeTestKit.panel(FeAbout.class);
		assertTrue(shows(about, Sys.getVersion()));
		assertTrue(shows(about, G.gs_("SVR") + " = " + G.getHost().getHost()));
		FeTestKit.press(about, GPanel.OK);
	}

	@Test
	public void helpRunsTheWindowsStartCommandOnTheLocalHelpFile() throws Exception
	{
		FeTestKit.menu(list, "HLP");

		// this machine has no "start": the error of running it is shown
		GMessage box = FeTestKit.box("\"start\"");
		assertNotNull(box);
		FeTestKit.press(box, GPanel.OK);
	}
}
