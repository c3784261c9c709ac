/*
 * Opens a named new report once for the class, then answers general questions and reads back text
 * 32 of the claim row, a string with one character per question that is 'X' when ticked. Both
 * tests share that one report, so a tick set by one is still set when the other runs.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GDate;
import exc.gx.GMessage;
import exc.gx.GNumber;
import exc.gx.GPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The general questions of a new report opened from the work list.
 */
public class TccGeneralTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		TeaTestKit.named("Boston trip");
	}

	@Test
	public void theCashAdvanceQuestionOpensItsTabWhoseAmountsAreCappedByAdvanceMax() throws Exception
	{
		TeaTestKit.tick("GENADV", true);
		TcpAdvance adv = (TcpAdvance)FeTestKit.panel(TcpAdvance.class);
		assertNotNull(adv);
		GNumber amt = FeTestKit.items(adv, GNumber.class).get(0);

		amt.setText("2500");
		// 2500 is refused and 1500 is taken, so the cap lies between the two.
		assertFalse(adv.sendonClose("T"));
		amt.setText("1500");
		FeTestKit.items(adv, GDate.class).get(0).setDate(G.today() - 7);
		assertTrue(adv.sendonClose("T"));
		assertEquals(1500, G.data.getRow("ADV").getRow(0).getNumber(1), 0);
		// Position 4 of the tick string is set once the advance tab is saved.
		assertEquals('X', G.data.getRow("CLM").getText(32).charAt(4));
	}

	@Test
	public void aQuestionExcludedByAnAnsweredOneStaysUnticked() throws Exception
	{
		TeaTestKit.tick("GENOP3", true);
		TeaTestKit.tick("GENINT", true);

		GMessage box = FeTestKit.box("Foreign trip can not be selected together with Company car");
		assertNotNull(box);
		FeTestKit.press(box, GPanel.OK);
		String ticks = G.data.getRow("CLM").getText(32);
		// The question ticked first keeps its X at position 7, while the refused one stays blank
		// at position 0.
		assertEquals('X', ticks.charAt(7));
		assertEquals(' ', ticks.charAt(0));
	}
}
