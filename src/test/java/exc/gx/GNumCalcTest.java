/*
 * Drives the calculator that a number field pops from the button at its right end. Keys are
 * clicked on the calculator by their labels. The field's number and the messages its panel
 * recorded are checked after Enter or Escape. The field's message is 5, so its results reach the
 * panel as 5: followed by the value.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class GNumCalcTest extends GTestBase
{
	private GTestKit.Pan pan;
	private GNumCalc num;

	/**
	 * Clicks the button at the right end of the field and returns the calculator once it shows.
	 */
	private GCalc popCalculator() throws Exception
	{
		num = new GNumCalc();
		num.setMessage(5);
		pan = new GTestKit.Pan().put(10, 10, 120, 0, num);
		frame = GTestKit.show(pan);
		// The click lands 8 pixels left of the field's right edge, halfway down, where the test
		// expects the button to be.
		GTestKit.click(pan.getPanel(), num.right() - 8, num.y + num.cy / 2);
		GTestKit.waitFor(() -> G.getObject("exc.gx.GCalc") != null
				&& G.getObject("exc.gx.GCalc").getPanel().isShowing());
		return (GCalc)G.getObject("exc.gx.GCalc");
	}

	@Test
	public void theButtonPutsTheCalculatorsResultInTheField() throws Exception
	{
		GCalc calc = popCalculator();
		GTestKit.click(calc, GTestKit.find(calc, "1"));
		GTestKit.click(calc, GTestKit.find(calc, "2"));
		GTestKit.click(calc, GTestKit.find(calc, GPanel.ENTER));
		GTestKit.waitFor(() -> pan.msgs.contains("5:12.0"));

		assertEquals(12, num.getNumber(), 0);
		assertTrue(pan.msgs.contains("5:12.0"));
	}

	/**
	 * 5 x 3 = gives 15; +/- then + 20 = goes on from -15.
	 */
	@Test
	public void aNegatedResultIsWhatTheNextOperatorUses() throws Exception
	{
		GCalc calc = popCalculator();
		String[] keys = {"5", "x", "3", "=", "+/-", "+", "2", "0", "=", GPanel.ENTER};
		for(int i = 0; i < keys.length; i++)
			GTestKit.click(calc, GTestKit.find(calc, keys[i]));
		// The wait ends once the panel has 5:5.0, which is -15 + 20.
		GTestKit.waitFor(() -> pan.msgs.contains("5:5.0"));

		assertEquals(5, num.getNumber(), 0);
	}

	@Test
	public void aCancelledCalculatorLeavesTheField() throws Exception
	{
		GCalc calc = popCalculator();
		GTestKit.click(calc, GTestKit.find(calc, "7"));
		GTestKit.key(calc.getPanel(), KeyEvent.VK_ESCAPE, (char)27);
		GTestKit.waitFor(() -> !calc.getPanel().isShowing());

		assertEquals(0, num.getNumber(), 0);
		// Escape must leave the panel without any message from the field.
		for(int i = 0; i < pan.msgs.size(); i++)
			assertFalse(((String)pan.msgs.elementAt(i)).startsWith("5:"));
	}
}
