/*
 * Drives the print dialog that opens after a report is signed with SUB, after message 701 to the
 * start panel, or after the work list's PRT command. The preview helper picks a layout row and
 * presses the preview button. It then waits for GPrint.PP to hold a new, showing preview, reads
 * that preview's private pageImages_ by reflection and disposes it. The drawn helper copies a page
 * into an RGB image and looks for any non-white pixel in a band of rows. The tests check page
 * counts per layout, ink in a band on every page, the default selection, Cancel and the work-list
 * path.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.prt.GPrint;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The print dialog a submitted report of jsmith's with a receipt to send opens with: each layout
 * in the preview.
 */
public class TccSubPTest
{
	/**
	 * Picks the layout of the list row and presses Preview; answers the preview's page images.
	 */
	private static GVector preview(GPanel print, int row) throws Exception
	{
		// The first GList in the dialog is the list of layouts.
		GList list = FeTestKit.items(print, GList.class).get(0);
		// GPrint.PP is kept before the press, so the wait can tell a new preview from one left by
		// an earlier call.
		GPrint old = GPrint.PP;
		EventQueue.invokeAndWait(() -> list.select(row));
		FeTestKit.press(print, G.gs("PPV"));
		GTestKit.waitFor(() -> GPrint.PP != old && GPrint.PP.isShowing());
		// pageImages_ is private, so it is read by reflection.
		Field pages = GPrint.class.getDeclaredField("pageImages_");
		pages.setAccessible(true);
		GPrint preview = GPrint.PP;
		// Disposed on the event thread so that no preview stays open into the next call.
		EventQueue.invokeAndWait(() -> preview.dispose());
		return (GVector)pages.get(preview);
	}

	/**
	 * Whether the lines of the page image between the two heights have anything drawn on them.
	 */
	private static boolean drawn(Object page, int from, int to)
	{
		Image img = (Image)page;
		// The copy gives a known RGB pixel format whatever the page image's own type is.
		BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(img, 0, 0, null);
		// Rows run from `from` up to, but not including, `to`. The 0xffffff mask drops alpha, so
		// any colour other than pure white counts as drawn.
		for(int y = from; y < to; y++)
			for(int x = 0; x < b.getWidth(); x++)
				if((b.getRGB(x, y) & 0xffffff) != 0xffffff)
					return true;
		// Also false when from >= to, because then the loop never runs.
		return false;
	}

	@Test
	public void eachLayoutPreviewsItsPagesEachWithItsFooting() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow exp = TeaTestKit.exp("OTH", TeaTestKit.D1, 300, "CARD");
		exp.setText(16, GUtil.YES);
		exp.setText(17, GUtil.YES);
		TeaTestKit.expenses(exp);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));
		GPanel print = FeTestKit.panel(TccSubP.class);

		// transmittal; with the summary; with the summary and the details
		for(int layout = 1; layout <= 3; layout++)
		{
			GVector pages = preview(print, layout);
			// Layout n is list row n and gives n pages: 1, 2 and then 3.
			assertEquals(layout, pages.size());
			for(int i = 0; i < pages.size(); i++)
				assertTrue(drawn(pages.elementAt(i), 740, 780));
		}
	}

	@Test
	public void theToolbarsPrintDialogCancelsWithoutClosingTheReport() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 45, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSub");
		TeaStart start = (TeaStart)G.getObject("exc.tea.TeaStart");
		// invokeLater returns at once, so the test thread is free to wait for the dialog and press
		// Cancel.
		EventQueue.invokeLater(() -> start.onChange(701));
		// The object is looked up by name on each poll, because the dialog is not known until it
		// shows.
		GTestKit.waitFor(() -> G.getObject("exc.tea.TccSubP").getPanel().isShowing());
		GPanel print = G.getObject("exc.tea.TccSubP");
		FeTestKit.press(print, GPanel.CANCEL);
		GTestKit.waitFor(() -> !print.getPanel().isShowing());

		assertFalse(print.getPanel().isShowing());
		// Cancel hides only the dialog; the start panel must still be showing afterwards.
		assertTrue(start.getPanel().isShowing());
	}

	@Test
	public void thePrintDialogOfAReportWithoutReceiptsStartsOnItsDefaultLayout() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 45, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));
		GPanel print = FeTestKit.panel(TccSubP.class);

		// PRINTDEF's second layout, the summary with the details, is the row shown selected
		assertEquals(TccSubP.SUM_DET, FeTestKit.items(print, GList.class).get(0).getSelectedObject());
		// Previewing list row 2 must give 2 pages.
		assertEquals(2, preview(print, 2).size());
	}

	@Test
	public void theWorkListPrintsAFormWithoutOpeningItWithItsTransmittal() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow exp = TeaTestKit.exp("OTH", TeaTestKit.D1, 300, "CARD");
		exp.setText(16, GUtil.YES);
		exp.setText(17, GUtil.YES);
		TeaTestKit.expenses(exp);
		String id = TeaTestKit.submit("john1");
		TeaTestKit.command(TeaTestKit.signOn("jsmith", "john1"), id, "PRT");
		GPanel print = FeTestKit.panel(TccSubP.class);

		// the transmittal layouts are offered for the form's own number only
		assertEquals(TccSubP.TRN, FeTestKit.items(print, GList.class).get(0).getObject(1));
		// The id returned by submit must be the one in column 0 of the CLM row, so the dialog
		// printed that form.
		assertEquals(id, G.data.getRow("CLM").getText(0));
		// Printing from the work list must leave the start panel hidden.
		assertFalse(G.getObject("exc.tea.TeaStart").getPanel().isShowing());
	}
}
