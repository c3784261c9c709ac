/*
 * Drives the toolkit's message boxes. Each test opens a box from a recording panel on a thread of
 * its own and waits until it shows. It then answers with a click or a key and checks the close
 * label and the messages the panel kept. The box is found through the object registered under its
 * class name. That entry is cleared first, so a box left by an earlier test is not taken for the
 * new one.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class GMessageTest extends GTestBase
{
	/**
	 * Opens the box on a thread of its own (the pop is modal) and returns it once it shows.
	 */
	private GMessage open(final GTestKit.Pan pan, final Runnable box) throws Exception
	{
		frame = GTestKit.show(pan);
		G.removeObject("exc.gx.GMessage");
		// The box call blocks until the box closes, so it cannot run on the test thread, which
		// must go on to press its buttons.
		new Thread(box).start();
		GTestKit.waitFor(() -> G.getObject("exc.gx.GMessage") != null
				&& G.getObject("exc.gx.GMessage").getPanel().isShowing());
		return (GMessage)G.getObject("exc.gx.GMessage");
	}

	@Test
	public void yesNoBoxClosesWithTheLabelOfTheButtonPressed() throws Exception
	{
		final GTestKit.Pan pan = new GTestKit.Pan();
		// 77 is the message the box sends to the panel's onChange, and the panel records it with
		// the label of the button pressed, here 77:No.
		GMessage msg = open(pan, () -> pan.yesNoBox("Delete", "Delete the line?", 77));

		GTestKit.click(msg, GTestKit.find(msg, GPanel.NO));
		GTestKit.waitFor(() -> !msg.getPanel().isShowing());

		assertEquals(GPanel.NO, pan.getClose());
		assertTrue(pan.msgs.contains("77:" + GPanel.NO));
	}

	@Test
	public void enterAnswersWithTheDefaultButtonTheModeNames() throws Exception
	{
		final GTestKit.Pan pan = new GTestKit.Pan();
		// With the fourth argument 2, Enter is expected to close the box with No.
		GMessage msg = open(pan, () -> pan.yesNoBox("Cancel", "Drop the changes?", 78, 2));

		// once the box holds the keys: its window takes the focus before its canvas does
		GTestKit.waitFor(() -> msg.getPanel().isFocusOwner());
		GTestKit.keyToFocusOwner(KeyEvent.VK_ENTER, '\n');
		GTestKit.waitFor(() -> !msg.getPanel().isShowing());

		assertEquals(GPanel.NO, pan.getClose());
	}

	@Test
	public void errorBoxBreaksTheTextAtBarsAndHasOnlyOk() throws Exception
	{
		final GTestKit.Pan pan = new GTestKit.Pan();
		GMessage msg = open(pan, () -> pan.errorBox("first line|second line"));

		assertTrue(GTestKit.find(msg, "first line") instanceof GText);
		assertTrue(GTestKit.find(msg, "second line") instanceof GText);
		assertNull(GTestKit.find(msg, GPanel.YES));
		GTestKit.click(msg, GTestKit.find(msg, GPanel.OK));
		GTestKit.waitFor(() -> !msg.getPanel().isShowing());
		assertEquals(GPanel.OK, pan.getClose());
	}

	@Test
	public void aTildeBreaksTheLineAsTheHostWrapsAText() throws Exception
	{
		final GTestKit.Pan pan = new GTestKit.Pan();
		GMessage msg = open(pan, () -> pan.infoBox("Note", "first line~second line"));

		assertTrue(GTestKit.find(msg, "first line") instanceof GText);
		assertTrue(GTestKit.find(msg, "second line") instanceof GText);
		GTestKit.click(msg, GTestKit.find(msg, GPanel.OK));
		GTestKit.waitFor(() -> !msg.getPanel().isShowing());
	}
}
