package exc.gx;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class GDateTest extends GTestBase
{
	private final GTestKit.Pan pan = new GTestKit.Pan();

	/**
	 * Shows the panel with a date field of 11/09/26.
	 */
	private GDate show() throws Exception
	{
		GRow row = new GRow();
		row.setDate(0, WCDate.getDate(2026, 11, 9));
		GDate date = new GDate(row.defineDate(0));
		frame = GTestKit.show(pan.put(10, 10, 100, 18, date));
		return date;
	}

	/**
	 * End, then Shift+Home, as a user selects the field's text from the keyboard.
	 */
	private void endShiftHome() throws Exception
	{
		GTestKit.key(pan.input_, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		GTestKit.key(pan.input_, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
		GTestKit.key(pan.input_, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED, InputEvent.SHIFT_DOWN_MASK);
	}

	@Test
	public void aDateFieldShowsItsDateWithTheSeparatorsOnce() throws Exception
	{
		assertEquals("11/09/26", show().getTextFormatted());
	}

	/**
	 * End, then Shift+Home in a date field emptied by them read past the end of its mask; the
	 * selection now starts at the start, and a date typed replaces it.
	 */
	@Test
	public void anEmptiedDateTakesADateTypedAfterEndAndShiftHome() throws Exception
	{
		pan.setCursor(show());
		for(int i = 0; i < 2; i++)
		{
			endShiftHome();
			if(i == 0)
				GTestKit.key(pan.input_, KeyEvent.VK_BACK_SPACE, '\b');
		}
		GTestKit.type(pan.input_, "111026");

		assertEquals("11/10/26", pan.input_.getText());
	}

	/**
	 * A separator typed at the start of an emptied date field threw out of the key handler; the
	 * field now stays empty and takes the date typed after it.
	 */
	@Test
	public void aSeparatorTypedFirstInAnEmptiedDateIsNotTaken() throws Exception
	{
		pan.setCursor(show());
		endShiftHome();
		GTestKit.key(pan.input_, KeyEvent.VK_BACK_SPACE, '\b');
		GTestKit.type(pan.input_, "/121026");

		assertEquals("12/10/26", pan.input_.getText());
	}

	/**
	 * A date typed over the whole selected date may start with the digit the old one starts with.
	 */
	@Test
	public void aDateTypedOverASelectedDateTakesItsFirstDigit() throws Exception
	{
		pan.setCursor(show());
		endShiftHome();
		GTestKit.type(pan.input_, "120126");

		assertEquals("12/01/26", pan.input_.getText());
	}

	/**
	 * With Monday as the first day of the week, a month whose 1st is a Sunday (February 2026)
	 * still shows its 1st, and selecting it selects it.
	 */
	@Test
	public void aMondayFirstCalendarShowsTheFirstOfAMonthStartingOnSunday() throws Exception
	{
		String fmt = GUtil.lang.getDateFormat();
		int first = GUtil.lang.getFirstDay();
		GUtil.lang.setDateFormat(fmt + "^2");
		try
		{
			GCalendar cal = new GCalendar();
			frame = GTestKit.show(pan.put(10, 10, 0, 0, cal));
			double d = WCDate.getDate(2026, 2, 1);
			cal.selectDate(d, true);

			assertEquals(1, cal.getDates().length);
			assertEquals(d, cal.getDates()[0], 0);
		}
		finally
		{
			GUtil.lang.setDateFormat(fmt + "^" + first);
		}
	}
}
