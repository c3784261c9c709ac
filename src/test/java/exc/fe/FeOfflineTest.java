package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import exc.com.GData;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Working offline: after one sign-on on line, with a draft on disk and the server gone.
 */
public class FeOfflineTest
{
	@BeforeClass
	public static void signOnOnceAndStopTheServer() throws Exception
	{
		FeTestKit.signIn(FeTestKit.start(), "jsmith", "john1");
		GPanel list = FeTestKit.showing("exc.fe.FeList");
		G.getFrame(list.getPanel()).dispose();
		draft("drf0", "*Boston trip");
		FeTestKit.server.stop();
	}

	/**
	 * A draft kept on disk, its CONTROL row as the work list stores it.
	 */
	private static void draft(String file, String name)
	{
		GData d = new GData();
		GRow c = d.getRow("CONTROL");
		c.setText(0, file);
		c.setText(1, "jsmith");
		c.setDate(2, G.today());
		c.getRow(3).setText(0, name);
		c.setText(4, "DRFT");
		c.setText(5, "TEA");
		c.setNumber(9, 1);
		c.setNumber(10, 1);
		d.save(file);
	}

	/**
	 * The work list shows the draft, and only it.
	 */
	private static void assertDraftListed() throws Exception
	{
		GPanel list = FeTestKit.showing("exc.fe.FeList");
		GList l = FeTestKit.items(list, GList.class).get(0);
		assertEquals(1, l.count());
		assertEquals("*Boston trip", l.getText(0, 4));
		assertFalse(GUtil.getOnline());
		G.getFrame(list.getPanel()).dispose();
		G.removeObject("exc.fe.FeList");
	}

	@Test
	public void workOfflineSignsOnFromTheLocalFiles() throws Exception
	{
		FeLogon pan = FeTestKit.logon();
		FeTestKit.items(pan, GCheckbox.class).get(0).setText("X");
		FeTestKit.signIn(pan, "jsmith", "john1");

		assertDraftListed();
	}

	@Test
	public void serverDownOffersToWorkOffline() throws Exception
	{
		FeTestKit.signIn(FeTestKit.logon(), "jsmith", "john1");
		FeTestKit.press(FeTestKit.box(G.gs_q("DWO")), GPanel.YES);

		assertDraftListed();
	}

	@Test
	public void offlineARefreshRebuildsTheListFromTheDisk() throws Exception
	{
		FeLogon pan = FeTestKit.logon();
		FeTestKit.items(pan, GCheckbox.class).get(0).setText("X");
		FeTestKit.signIn(pan, "jsmith", "john1");
		GPanel list = FeTestKit.showing("exc.fe.FeList");
		GList l = FeTestKit.items(list, GList.class).get(0);
		// a form saved while offline, then the refresh its save asks for
		draft("drf1", "*Denver trip");
		try
		{
			FeTestKit.menu(list, "RFL");
			GTestKit.waitFor(() -> l.count() == 2);

			assertEquals(2, l.count());
		}
		finally
		{
			new File("drf1").delete();
			FeTestKit.closeList();
		}
	}
}
