/*
 * Writes a GRow holding every kind of slot to a stream and reads it back through the GRow stream
 * constructor, then checks that a stream cut short is refused rather than read.
 */
package exc.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class WCBufferedStreamTest {

	private static GRow sample() {
		// Slots 0 to 5 hold text, a number, a date, a sub-row, a string array and bytes.
		GRow r = new GRow("top");
		r.addText("abc");
		r.addNumber(12.5);
		r.addDate(WCDate.getDate(2024, 2, 29));
		GRow sub = new GRow("sub");
		sub.addText("inner");
		r.add(sub);
		r.setArray(4, new String[] { "a", "", "\u00fc" });
		r.setBytes(5, new byte[] { 1, -2, 3 });
		r.setSize(7); // slot 6 stays null
		return r;
	}

	@Test
	public void rowReadsBackFromTheStreamItWasWrittenTo() throws Exception {
		GRow r = sample();
		GRow back = new GRow(r.toStream());
		// The name comes back upper-cased: top is read as TOP.
		assertEquals("TOP", back.getName());
		assertTrue(r.isEqual(back));
		assertEquals(2, back.field(1).getDecimal());
		assertEquals("inner", back.getRow(3).getText(0));
		assertArrayEquals(new String[] { "a", "", "\u00fc" }, back.getArray(4));
		assertArrayEquals(new byte[] { 1, -2, 3 }, back.getBytes(5));
		assertNull(back.field(6));
	}

	@Test
	public void truncatedRowIsRefused() throws Exception {
		byte[] b = sample().toStream().toBytes();
		WCBufferedStream s = new WCBufferedStream();
		// Dropping the last 2 bytes must raise a RuntimeException whose message starts with
		// Corrupted data GRow.
		s.setBuffer(Arrays.copyOf(b, b.length - 2));
		try {
			new GRow(s);
			fail("truncated row was read");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Corrupted data GRow"));
		}
	}
}
