package exc.gx;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.WCDate;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

public class GDateTest
{
	@Test
	public void aDateFieldShowsItsDateWithTheSeparatorsOnce() throws Exception
	{
		GTestKit.init();
		GRow row = new GRow();
		row.setDate(0, WCDate.getDate(2026, 11, 9));
		GDate date = new GDate(row.defineDate(0));
		GXFrame frame = GTestKit.show(new GTestKit.Pan().put(10, 10, 100, 18, date));

		assertEquals("11/09/26", date.getTextFormatted());
		frame.dispose();
	}

	/**
	 * End, then Shift+Home in a date field emptied by them read past the end of its mask; the
	 * selection now starts at the start, and a date typed replaces it.
	 */
	@Test
	public void anEmptiedDateTakesADateTypedAfterEndAndShiftHome() throws Exception
	{
		GTestKit.init();
		GRow row = new GRow();
		row.setDate(0, WCDate.getDate(2026, 11, 9));
		GDate date = new GDate(row.defineDate(0));
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 100, 18, date);
		GXFrame frame = GTestKit.show(pan);
		pan.setCursor(date);
		for(int i = 0; i < 2; i++)
		{
			GTestKit.key(pan.input_, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
			shift(pan.input_, KeyEvent.VK_SHIFT);
			shift(pan.input_, KeyEvent.VK_HOME);
			if(i == 0)
				GTestKit.key(pan.input_, KeyEvent.VK_BACK_SPACE, '\b');
		}
		GTestKit.type(pan.input_, "111026");

		assertEquals("11/10/26", pan.input_.getText());
		frame.dispose();
	}

	private static void shift(Component c, int code) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			KeyEvent ke = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED);
			for(KeyListener l : c.getKeyListeners())
				l.keyPressed(ke);
		});
	}
}
