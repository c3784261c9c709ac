package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The city limits of the stand-in server's location table on an expense entered below the grid.
 */
public class TccExpBaseTest
{
	@Test
	public void aMealInAListedCityTakesTheLimitOfThatCity() throws Exception
	{
		TccExpense e = TeaTestKit.startExpense(TeaTestKit.expenses(), "MEA", G.today() - 3);
		e.fAmt.setText("60");
		// a US city is entered after its state code
		e.fCity.setText("MA Boston");
		// Enter
		EventQueue.invokeLater(() -> e.onChange(11000));
		GTestKit.waitFor(() -> G.data.getRow("EXP").count() > 0 || exceptions());

		// over the limit of other cities (50), not over Boston's (75)
		assertFalse(exceptions());
		assertEquals(75, G.data.getRow("EXP").getRow(0).getNumber(87), 0);
	}

	private static boolean exceptions()
	{
		GPanel pop = G.getObject("exc.tea.TccExcBase");
		return pop != null && pop.getPanel().isShowing();
	}
}
