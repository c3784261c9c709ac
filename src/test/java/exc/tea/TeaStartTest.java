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

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving a new report as a draft on the server, which opens again from the work list, and then
 * on disk, which takes the place of the server copy.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
	 * Closes the report without saving it again and opens the first form of the work list.
	 */
	private static void reopen() throws Exception
	{
		command(G.getObject("exc.tea.TeaStart"), "CLO");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.NO);
		FeList list = (FeList)FeTestKit.showing("exc.fe.FeList");
		FeTestKit.items(list, GList.class).get(0).select(0);
		G.clearObjects("exc.tea.");
		command(list, "OPN");
		GTestKit.waitFor(() -> G.getObject("exc.tea.TeaStart") != null);
		FeTestKit.showing("exc.tea.TeaStart");
	}

	@Test
	public void aDraftSavedOnTheServerOpensAgainFromTheWorkList() throws Exception
	{
		TeaStart start = TeaTestKit.named("Boston trip");
		TeaTestKit.tick("GENINT", true);
		// the toolbar's Save
		EventQueue.invokeLater(() -> start.onChange(705));
		ok("Your form has been saved.");

		reopen();
		assertEquals("Boston trip", G.data.getRow("CLM").getText(3));
		assertEquals('X', G.data.getRow("CLM").getText(32).charAt(0));
	}

	@Test
	public void bTheDraftSavedToDiskIsADraftFileInPlaceOfTheServerCopy() throws Exception
	{
		command(G.getObject("exc.tea.TeaStart"), "S2L");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.YES);
		ok("Your form has been saved in your local folder.");

		GData drf = new GData();
		drf.load("drf0");
		assertEquals("Boston trip", drf.getRow("CLM").getText(3));
		command(G.getObject("exc.tea.TeaStart"), "CLO");
		FeTestKit.press(FeTestKit.panel(FeSave.class), GPanel.NO);
		FeList list = (FeList)FeTestKit.showing("exc.fe.FeList");
		GTestKit.waitFor(() -> FeTestKit.items(list, GList.class).get(0).count() == 1
			&& ((GRow)FeTestKit.items(list, GList.class).get(0).getObject(0)).getText(5).equals("drf0"));
		assertEquals("drf0", ((GRow)FeTestKit.items(list, GList.class).get(0).getObject(0)).getText(5));
	}
}
