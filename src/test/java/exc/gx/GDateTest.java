package exc.gx;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.WCDate;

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
}
