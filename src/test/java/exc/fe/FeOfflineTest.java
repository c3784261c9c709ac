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
		// a draft kept on disk, its CONTROL row as the work list stores it
		GData d = new GData();
		GRow c = d.getRow("CONTROL");
		c.setText(0, "drf0");
		c.setText(1, "jsmith");
		c.setDate(2, G.today());
		c.getRow(3).setText(0, "*Boston trip");
		c.setText(4, "DRFT");
		c.setText(5, "TEA");
		c.setNumber(9, 1);
		c.setNumber(10, 1);
		d.save("drf0");
		FeTestKit.server.stop();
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
}
