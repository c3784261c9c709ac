/*
 * Opens the recipients popup on an empty row, types a name into its entry's text field and presses
 * Enter, then checks that exactly one row with that name lands in the row the popup was given. The
 * teardown disposes the frame and clears the package's objects so the next test builds its popup
 * afresh.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GTestKit;
import exc.gx.GXFrame;
import exc.gx.GXTextField;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;


import org.junit.After;
import org.junit.Test;

public class TeaRecipientsTest
{
	private GXFrame frame;

	@After
	public void tearDown() throws Exception
	{
		if(frame != null)
			frame.dispose();
		// Lets the disposed frame's pending events run before the package's objects are cleared.
		GTestKit.sync();
		G.clearObjects("exc.tea.");
	}

	/**
	 * The key-typed event that follows a key press; the entry sends its key message on it.
	 */
	private static void typed(final Component c, final char ch) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			KeyEvent ke = new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, ch);
			// The listeners are called directly rather than the event being posted, so they all
			// run inside invokeAndWait before it returns.
			KeyListener[] kl = c.getKeyListeners();
			for(int i = 0; i < kl.length; i++)
				kl[i].keyTyped(ke);
		});
	}

	@Test
	public void aNameEnteredInThePopupJoinsTheGiftsRecipients() throws Exception
	{
		TeaTestKit.init();
		GRow recipients = new GRow();
		TeaRecipients pop = (TeaRecipients)G.newObject("exc.tea.TeaRecipients");
		pop.onChange(1000, recipients, "", null);
		frame = GTestKit.show(pop);
		GVector items = pop.getItems();
		int i = 0;
		while(!(items.elementAt(i) instanceof GEntry))
			i++;
		pop.setCursor((GEntry)items.elementAt(i));
		Component[] cs = pop.getPanel().getComponents();
		for(i = 0; i < cs.length; i++)
			if(cs[i] instanceof GXTextField)
			{
				GTestKit.type(cs[i], "Ann Lee");
				// A bare key-typed event follows the typed text, so the entry sends its key
				// message only after the text is in.
				typed(cs[i], 'e');
			}
		GTestKit.click(pop, GTestKit.find(pop, "Enter"));
		// The click may be handled later on the event thread, so the count is polled before it is
		// asserted.
		GTestKit.waitFor(() -> recipients.count() > 0);

		assertEquals(1, recipients.count());
		assertEquals("Ann Lee", recipients.getRow(0).getText(1));
	}
}
