/*
 * Checks number and date handling under a language held in the static GUtil.lang, which
 * GUtil.format, str2num, WCDate and GXDDate read. The After method clears it so that a language
 * never carries over into the next test. DE uses ',' for decimals and a day-first date with a
 * four-digit year, and EN uses a month-first date with a two-digit year.
 */
package exc.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

public class GXLangTest {

	private static final String EN = "en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1";
	private static final String DE = "de_DE~Deutsch~dd.mm.yyyy^2~,^.^3^-^-1,1";

	@After
	public void noLanguage() {
		GUtil.lang = null;
	}

	@Test
	public void numbersUseTheDecimalSymbol() {
		GUtil.lang = new GXLang(DE);
		// Under DE, -1.5 with 2 decimals comes out as -1,50.
		assertEquals("-1,50", GUtil.format(-1.5, 2));
		assertEquals(-1234.5, GUtil.lang.parseNum("-1234,5", 0, false), 0);
		assertEquals(12.25, GUtil.lang.parseNum("  12,25", 2, false), 0);
		// program-written numbers read in any language
		assertEquals(0.75, GUtil.str2num("0.75"), 0);
	}

	@Test
	public void smallNumbersKeepTheirLeadingZeros() {
		GUtil.lang = new GXLang(DE);
		// Digits after the comma are padded to the count asked for, so 0.000015 with 8 gives
		// 0,00001500.
		assertEquals("0,0005", GUtil.format(0.0005, 4));
		assertEquals("-0,00012345", GUtil.format(-0.00012345, 8));
		assertEquals("0,00001500", GUtil.format(0.000015, 8));
	}

	@Test
	public void badNumberIsRefused() {
		GUtil.lang = new GXLang(DE);
		try {
			GUtil.lang.parseNum("1.5", 0, false);
			fail("1.5 read with ',' as decimal symbol");
		} catch (NumberFormatException e) {
		}
		// str2num does not throw on 1,2,3 but returns 0, unlike parseNum above.
		assertEquals(0, GUtil.str2num("1,2,3"), 0);
	}

	@Test
	public void datesFollowTheFormat() {
		GUtil.lang = new GXLang(EN);
		double d = WCDate.getDate(2024, 12, 25);
		assertEquals("12/25/24", WCDate.getMDY(d, false));
		assertEquals("12/25/2024", WCDate.getMDY(d));
		GXDDate f = new GXDDate();
		f.setText("122524"); // entry text without its separators
		assertEquals(d, f.getDate(), 0);
		// A two-digit year 51 reads as 1951.
		f.setText("1/5/51");
		assertEquals(WCDate.getDate(1951, 1, 5), f.getDate(), 0);
		f.setText("13/01/24"); // no month 13: value kept
		assertEquals(WCDate.getDate(1951, 1, 5), f.getDate(), 0);
	}

	@Test
	public void dayFirstFormatWithFourDigitYear() {
		GXLang de = new GXLang(DE);
		assertEquals("nnPnnPnnnn", de.getDateMask());
		assertEquals("  .  .    ", de.getDatePic());
		// Day, month and year come in that order with widths 2, 2 and 4, so parseDateRaw splits
		// 25122024 into 25, 12 and 2024.
		assertArrayEquals(new int[] { 0, 1, 2 }, de.getDateOrder());
		assertArrayEquals(new int[] { 2, 2, 4 }, de.getDateNum());
		assertEquals(2, de.getFirstDay());
		assertEquals("25.12.2024", de.formatDate(WCDate.getDate(2024, 12, 25), false));
		int[] num = new int[3];
		de.parseDateRaw("25122024", num);
		assertArrayEquals(new int[] { 25, 12, 2024 }, num);
		de.setDateFormat("yyyy-mm-dd^");
		assertEquals("2024-12-25", de.formatDate(WCDate.getDate(2024, 12, 25), false));
		// In 2024-12-25 the day starts at index 8, the month at 5 and the year at 0, and the first
		// day of the week stays 2 after the format change.
		assertArrayEquals(new int[] { 8, 5, 0 }, de.getDateStart());
		assertEquals(2, de.getFirstDay());
	}
}
