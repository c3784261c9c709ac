/*
 * Checks where the message of a chosen pop-up menu item goes. An item without a target reaches the
 * panel's onChange as message:label. An item added with a target reaches that item's onChange and
 * not the panel. Items are chosen by dispatching their action event on the event thread.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.Vector;

import org.junit.Test;

public class GPopMenuTest extends GTestBase
{
	/**
	 * Chooses the menu item as AWT does when it is clicked.
	 */
	private static void choose(final MenuItem mi) throws Exception
	{
		EventQueue.invokeAndWait(() -> mi.dispatchEvent(
				new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel())));
	}

	@Test
	public void anItemReachesThePanelsOnChangeWithItsMessage() throws Exception
	{
		GText text = new GText("cell");
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 0, 0, text);
		frame = GTestKit.show(pan);
		GPopMenu menu = new GPopMenu();
		// 888 is the message given to the menu on the text, and the assertions look only at the
		// item's own 900.
		text.addMenu(menu, 888);
		MenuItem mi = menu.add("Cut", 900);

		choose(mi);

		assertTrue(pan.msgs.contains("900:Cut"));
	}

	@Test
	public void anItemWithATargetReachesTheTarget() throws Exception
	{
		final Vector got = new Vector();
		GText text = new GText("cell")
		{
			public boolean onChange(int msg, Object o1, Object o2, Object o3)
			{
				got.addElement(msg + ":" + o1);
				return true;
			}
		};
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 0, 0, text);
		frame = GTestKit.show(pan);
		GPopMenu menu = new GPopMenu();
		text.addMenu(menu, 888);

		choose(menu.add("Reset columns", 100, text));

		assertEquals("[100:Reset columns]", got.toString());
		assertTrue(!pan.msgs.contains("100:Reset columns"));
	}
}
