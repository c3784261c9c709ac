/*
 * Enters a meal expense of 20 in Boston three days back on a new report's expense tab, then checks
 * that it is saved as one EXP row and that no exceptions popup shows.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The vendor rule of the stand-in server's configuration on an expense entered below the grid.
 */
public class TeaRuleVENDORTest
{
	@Test
	public void aMealHasNoVendorListAndIsSavedWithoutAVendorException() throws Exception
	{
		TccExpense e = TeaTestKit.startExpense(TeaTestKit.expenses(), "MEA", G.today() - 3);
		e.fAmt.setText("20");
		e.fCity.setText("MA Boston");
		// Enter
		EventQueue.invokeLater(() -> e.onChange(11000));
		// Either outcome, a saved row or a showing exceptions panel, ends the wait, so a failure
		// does not hang the test.
		GTestKit.waitFor(() -> G.data.getRow("EXP").count() > 0 || exceptions());

		assertFalse(exceptions());
		assertEquals(1, G.data.getRow("EXP").count());
	}

	private static boolean exceptions()
	{
		GPanel pop = G.getObject("exc.tea.TccExcBase");
		return pop != null && pop.getPanel().isShowing();
	}
}
