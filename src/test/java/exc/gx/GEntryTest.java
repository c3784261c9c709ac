package exc.gx;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class GEntryTest extends GTestBase
{
	@Test
	public void aMaskedFieldTakesAKeyAfterEnd() throws Exception
	{
		GEntry entry = new GEntry();
		entry.setMask("NNNNNN");
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 0, entry);
		frame = GTestKit.show(pan);
		pan.setCursor(entry);
		GTestKit.type(pan.input_, "1234");
		GTestKit.key(pan.input_, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		GTestKit.type(pan.input_, "5");

		assertEquals("12345", entry.getText().trim());
	}

	@Test
	public void aMaskedFieldTakesAllKeysTypedAfterEnd() throws Exception
	{
		GEntry entry = new GEntry();
		entry.setMask("NNNN");
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 0, entry);
		frame = GTestKit.show(pan);
		pan.setCursor(entry);
		GTestKit.type(pan.input_, "12");
		GTestKit.key(pan.input_, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		GTestKit.type(pan.input_, "34");

		assertEquals("1234", entry.getText());
	}
}
