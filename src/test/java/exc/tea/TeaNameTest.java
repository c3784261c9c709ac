package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import org.junit.Test;

/**
 * Naming a new report opened from the work list.
 */
public class TeaNameTest
{
	@Test
	public void aNewReportTakesItsNameAndCategoryAndQuitPutsBackTheOldValues() throws Exception
	{
		TeaName dlg = TeaTestKit.newReport("jsmith", "john1");
		FeTestKit.items(dlg, GEntry.class).get(0).setText("Boston trip");
		FeTestKit.items(dlg, GCombo.class).get(0).setText("Training");
		FeTestKit.press(dlg, GPanel.OK);
		GTestKit.waitFor(() -> !dlg.getPanel().isShowing());

		GRow clm = G.data.getRow("CLM");
		assertEquals("Boston trip", clm.getText(3));
		// the purpose left blank takes the name, the category is kept by its tag
		assertEquals("Boston trip", clm.getText(4));
		assertEquals("TRN", clm.getText(58));

		// the General tab's report information button
		Thread info = G.getObject("exc.tea.TccGeneral").postMessage(800);
		GTestKit.waitFor(() -> dlg.getPanel().isShowing());
		assertTrue(dlg.getPanel().isShowing());
		FeTestKit.items(dlg, GEntry.class).get(0).setText("Chicago trip");
		FeTestKit.items(dlg, GCombo.class).get(0).setText("Conference");
		FeTestKit.press(dlg, GPanel.CANCEL);
		// the button's thread puts the old values back once the dialog closes
		info.join(30000);

		assertEquals("Boston trip", clm.getText(3));
		assertEquals("Training", clm.getText(53));
	}
}
