package exc.gx;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class GEntryTest extends GTestBase
{
	/**
	 * A field with the mask, shown with the cursor in it: the first keys typed, End, then the
	 * others.
	 */
	private GEntry typeAroundEnd(String mask, String before, String after) throws Exception
	{
		GEntry entry = new GEntry();
		entry.setMask(mask);
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 0, entry);
		frame = GTestKit.show(pan);
		pan.setCursor(entry);
		GTestKit.type(pan.input_, before);
		GTestKit.key(pan.input_, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		GTestKit.type(pan.input_, after);
		return entry;
	}

	@Test
	public void aMaskedFieldTakesAKeyAfterEnd() throws Exception
	{
		assertEquals("12345", typeAroundEnd("NNNNNN", "1234", "5").getText().trim());
	}

	@Test
	public void aMaskedFieldTakesAllKeysTypedAfterEnd() throws Exception
	{
		assertEquals("1234", typeAroundEnd("NNNN", "12", "34").getText());
	}
}
