/*
 * Exercises a panel's layout, keyboard focus, pops, text wrapping and list columns through real
 * AWT events. Each test builds a recording panel, shows it in its own frame and posts clicks and
 * keys. It then waits for the focus item, the messages or the shown state to settle before
 * checking them. waitFor gives up after 100 polls of 50 ms, about 5 seconds, so a wrong state
 * fails at the assertion rather than hanging. Tests that show a frame in each round of a loop
 * dispose it themselves, because the base class disposes only the frame it holds last.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.com.GUtil;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Arrays;

import org.junit.Test;

public class GPanelTest extends GTestBase
{
	@Test
	public void aButtonGoesRightOfThePreviousButton() throws Exception
	{
		GButton ok = new GButton("OK");
		GTestKit.Pan pan = new GTestKit.Pan().put(20, 100, 80, 20, ok).put(20, 10, 0, 0, new GText("note"));
		frame = GTestKit.show(pan);

		// OK spans x 20 to 100 (width 80), so a button going right of it is expected to start at
		// 115, a gap of 15.
		assertEquals(115, pan.getPreviousRight(new GButton("Cancel")));
	}

	@Test
	public void aFieldClickedAfterAListTakesTheKeys() throws Exception
	{
		GCombo combo = new GCombo();
		GDate date = new GDate();
		GList list = new GList();
		list.addColumn(100, "Name");
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 18, combo).put(10, 40, 120, 18, date)
			.put(10, 80, 200, 80, list);
		frame = GTestKit.show(pan);
		// Each field is expected to hand the keys to the panel's shared input_ component once
		// clicked, even after the list held them.
		for(GXItem field : new GXItem[] {combo, date})
		{
			// the list takes the keyboard, as a click on it does, and hides the field's input
			GTestKit.sync();
			// setCursor runs on the event thread, where a real click on the list would run it.
			EventQueue.invokeAndWait(() -> pan.setCursor(list));
			GTestKit.waitFor(() -> !pan.input_.isVisible());
			GTestKit.click(pan, field);
			GTestKit.waitFor(() -> pan.input_.isFocusOwner());

			assertTrue(field.getClass().getName(), pan.input_.isFocusOwner());
		}
	}

	@Test
	public void tabFromTheKeyboardMovesTheCursorToTheNextField() throws Exception
	{
		GEntry first = new GEntry();
		GEntry second = new GEntry();
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 18, first).put(10, 40, 120, 18, second);
		frame = GTestKit.show(pan);
		GTestKit.click(pan, first);
		GTestKit.waitFor(() -> pan.input_.isFocusOwner());
		GTestKit.keyToFocusOwner(KeyEvent.VK_TAB, '\t');
		// The wait gives the posted Tab time to move the cursor, and the assertion after it fails
		// if about 5 seconds pass first.
		GTestKit.waitFor(() -> pan.focusItem_ == second);

		assertTrue(pan.focusItem_ == second);
	}

	@Test
	public void keysReachTheButtonOrCheckBoxTheCursorIsOn() throws Exception
	{
		GButton ok = new GButton("OK");
		ok.setMessage(77);
		// A fresh panel and frame each round, and the frame is disposed at the end of the round,
		// since tearDown only disposes the last one.
		for(GXItem item : new GXItem[] {ok, new GCheckbox()})
		{
			GTextArea first = new GTextArea();
			GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 40, first).put(10, 60, 80, 20, item);
			frame = GTestKit.show(pan);
			GTestKit.click(pan, first);
			GTestKit.waitFor(() -> pan.focusItem_ == first);
			GTestKit.keyToFocusOwner(KeyEvent.VK_TAB, '\t');
			GTestKit.waitFor(() -> pan.focusItem_ == item);
			// the keys go where the cursor is, not to the text area it left
			assertFalse(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof GXTextArea);
			GTestKit.keyToFocusOwner(KeyEvent.VK_ENTER, '\n');
			GTestKit.keyToFocusOwner(KeyEvent.VK_TAB, '\t');
			GTestKit.waitFor(() -> pan.focusItem_ == first);

			assertTrue(pan.focusItem_ == first);
			// Only the OK button's round expects its message 77 to be recorded, as 77: with an
			// empty object. The checkbox round expects it absent.
			assertEquals(item == ok, pan.msgs.contains("77:"));
			frame.dispose();
		}
	}

	@Test
	public void aPopOpenedByAComboListsPickTakesItsFirstClick() throws Exception
	{
		GDate date = new GDate();
		GTestKit.Pan pop = new GTestKit.Pan().put(10, 10, 120, 18, new GCombo()).put(10, 40, 120, 18, date);
		GTestKit.Pan pan = new GTestKit.Pan();
		frame = GTestKit.show(pan);
		// a combo list's press and release block the next mouse press; its pick opens the pop
		G.setBlockMouse(true);
		// G.pop blocks while the pop is open, so it runs on a thread of its own.
		new Thread(() -> G.pop(pan, pop, "Cars", -1, 0, 0)).start();
		GTestKit.waitFor(() -> pop.getPanel().isShowing());
		GTestKit.click(pop, date);
		GTestKit.waitFor(() -> pop.focusItem_ == date);

		assertTrue(pop.focusItem_ == date);
		// The pop is closed on the event thread so the thread blocked in G.pop can end.
		EventQueue.invokeAndWait(() -> pop.close());
	}

	@Test
	public void aPopClosedByTheMessageItPostsDoesNotStayUp() throws Exception
	{
		// its onOpen takes longer than the message's own delay; a close while it runs is ignored
		GTestKit.Pan pop = new GTestKit.Pan()
		{
			public boolean onOpen()
			{
				GUtil.sleep(500);
				return true;
			}
		};
		GTestKit.Pan pan = new GTestKit.Pan()
		{
			public boolean onChange(int msg, Object o1, Object o2, Object o3)
			{
				if(msg == 7)
					pop.close();
				return super.onChange(msg, o1, o2, o3);
			}
		};
		frame = GTestKit.show(pan);
		// apop opens the pop without blocking the test, and message 7 then reaches onChange, which
		// closes the pop.
		pan.apop(pop, "One moment", 7);
		GTestKit.waitFor(() -> pan.msgs.contains("7:null"));
		GTestKit.waitFor(() -> !pop.getPanel().isShowing());

		assertFalse(pop.getPanel().isShowing());
		// The owner frame is expected to be enabled again once the pop has gone.
		assertTrue(frame.isEnabled());
	}

	@Test
	public void aClosedFrameLeavesTheIconItSharesLoaded() throws Exception
	{
		// the frames and dialogs share the cached icon; one shown while it is flushed waits for good
		Image icon = G.getImage("minical7.gif");
		GTestKit.Pan pan = new GTestKit.Pan();
		frame = GTestKit.show(pan);
		frame.setIconImage(icon);
		EventQueue.invokeAndWait(() -> pan.close());

		// ALLBITS still set means the shared icon stayed fully loaded after the frame using it
		// closed.
		assertTrue((Toolkit.getDefaultToolkit().checkImage(icon, -1, -1, null) & ImageObserver.ALLBITS) != 0);
	}

	@Test
	public void aWordTooLongForItsLineKeepsAllItsLetters() throws Exception
	{
		GTextArea area = new GTextArea();
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 80, 40, area);
		frame = GTestKit.show(pan);
		GTestKit.click(pan, area);
		GTestKit.waitFor(() -> pan.focusItem_ == area);
		// Typing goes to the GXTextArea component on the canvas, which is found among the canvas's
		// children.
		GXTextArea text = (GXTextArea)Arrays.stream(pan.getPanel().getComponents())
			.filter(c -> c instanceof GXTextArea).findFirst().get();
		GTestKit.type(text, "Ref:ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		// the area wraps its lines when it paints
		EventQueue.invokeAndWait(() -> text.paint(text.getGraphics()));

		assertEquals("Ref:ABCDEFGHIJKLMNOPQRSTUVWXYZ", area.getText());
	}

	@Test
	public void resetColumnsPutsBackAColumnDraggedBeforeAnyLayoutWasSaved() throws Exception
	{
		GList list = new GList();
		for(String head : new String[] {"Created", "Name", "Status"})
			list.addColumn(60, head);
		list.saveAs(this, "MOVED", 1);
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 220, 80, list);
		frame = GTestKit.show(pan);
		GXCoreList core = (GXCoreList)Arrays.stream(pan.getPanel().getComponents())
			.filter(c -> c instanceof GXCoreList).findFirst().get();
		// the Status heading dragged left and dropped after Created
		long now = System.currentTimeMillis();
		// The press at x 150 is meant to land on Status, the third 60-pixel column. The drop at 40
		// is meant to land on Created, the first.
		int[][] moves = {{MouseEvent.MOUSE_PRESSED, 150}, {MouseEvent.MOUSE_DRAGGED, 140},
			{MouseEvent.MOUSE_DRAGGED, 40}, {MouseEvent.MOUSE_RELEASED, 40}};
		for(int[] m : moves)
		{
			// one at a time, as the queue would merge two drags waiting in it
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(core, m[0], now++,
				m[0] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, m[1], 8, 1, false, MouseEvent.BUTTON1));
			GTestKit.sync();
		}
		// After the drop Status sits at index 1. Message 100, sent to the list next, must bring
		// back the order the columns were added in.
		assertEquals("Status", ((GListCol)core.cols_.elementAt(1)).head_);
		EventQueue.invokeAndWait(() -> list.onChange(100, null, null, null));

		String heads = "";
		for(int i = 0; i < core.cols_.size(); i++)
			heads += ((GListCol)core.cols_.elementAt(i)).head_ + " ";
		assertEquals("Created Name Status ", heads);
	}
}
