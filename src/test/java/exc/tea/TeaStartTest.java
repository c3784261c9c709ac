package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GData;
import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FeSave;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * Saving a new report as a draft on the server, which opens again from the work list, and then
 * on disk, which takes the place of the server copy.
 */
public class TeaStartTest
{
	private static void command(GPanel pan, String tag)
	{
		EventQueue.invokeLater(() -> pan.handleAction(new ActionEvent(pan, 0, tag)));
	}

	private static void ok(String text) throws Exception
	{
		GMessage box = FeTestKit.box(text);
		assertNotNull(text, box);
		FeTestKit.press(box, GPanel.OK);
		GTestKit.waitFor(() -> !box.getPanel().isShowing());
	}

	/**
	 * A new report of jsmith's of the name, saved as a draft on the server with the toolbar's Save,
	 * closed without saving again and opened from the work list.
	 */
	private static void reopened(String name) throws Exception
	{
		TeaStart start = TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), name, "Customer meeting");
		TeaTestKit.tick("GENINT", true);
		EventQueue.invokeLater(() -> start.onChange(705));
		ok("Your form has been saved.");
		String id = G.data.getRow("CLM").getText(0);
		command(start, "CLO");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.NO);
		FeList list = (FeList)FeTestKit.showing("exc.fe.FeList");
		G.clearObjects("exc.tea.");
		TeaTestKit.open(list, id);
		FeTestKit.showing("exc.tea.TeaStart");
	}

	@Test
	public void aDraftSavedOnTheServerOpensAgainFromTheWorkList() throws Exception
	{
		reopened("Boston trip");

		assertEquals("Boston trip", G.data.getRow("CLM").getText(3));
		assertEquals('X', G.data.getRow("CLM").getText(32).charAt(0));
	}

	@Test
	public void theDraftSavedToDiskIsADraftFileInPlaceOfTheServerCopy() throws Exception
	{
		reopened("Denver trip");
		command(G.getObject("exc.tea.TeaStart"), "S2L");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.YES);
		ok("Your form has been saved in your local folder.");

		GData drf = new GData();
		drf.load("drf0");
		assertEquals("Denver trip", drf.getRow("CLM").getText(3));
		command(G.getObject("exc.tea.TeaStart"), "CLO");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.NO);
		FeList list = (FeList)FeTestKit.showing("exc.fe.FeList");
		GList lst = FeTestKit.items(list, GList.class).get(0);
		// the one row of the report is the draft file's
		GTestKit.waitFor(() -> rows(lst, "Denver trip").equals("drf0"));
		assertEquals("drf0", rows(lst, "Denver trip"));
	}

	/**
	 * The form ids of the list's rows of the report name (a disk draft's with a star before it),
	 * joined by blanks.
	 */
	private static String rows(GList lst, String name)
	{
		String s = "";
		for(int i = 0; i < lst.count(); i++)
			if(((GRow)lst.getObject(i)).getText(FeList.L_NAME).endsWith(name))
				s += (s.length() > 0 ? " " : "") + ((GRow)lst.getObject(i)).getText(FeList.L_FORMID);
		return s;
	}
}
