package exc.gx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GNumberTest extends GTestBase
{
	/**
	 * Shows the number on a panel with the cursor in it, and types the text there.
	 */
	private GNumber type(GNumber num, String text) throws Exception
	{
		GTestKit.Pan pan = new GTestKit.Pan().put(10, 10, 120, 0, num);
		frame = GTestKit.show(pan);
		pan.setCursor(num);
		GTestKit.type(pan.input_, text);
		return num;
	}

	@Test
	public void takesATypedNumberWithItsDecimalsAndRefusesALetter() throws Exception
	{
		GNumber num = new GNumber();
		num.setDecimal(2);
		assertEquals(12.34, type(num, "12.34a").getNumber(), 0);
	}
}
