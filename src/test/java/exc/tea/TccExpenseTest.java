package exc.tea;

import static org.junit.Assert.assertFalse;

import exc.gx.G;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The detail panel below the expense grid of a new report opened from the work list.
 */
public class TccExpenseTest
{
	@Test
	public void aMealShownAndNotEditedLeavesTheTabWithoutAsking() throws Exception
	{
		TccSpread sp = TeaTestKit.expenses();
		double day = G.today() - 3;
		TccExpense e = TeaTestKit.startExpense(sp, "MEA", day);
		e.fAmt.setText("62");
		e.fCity.setText("MA Boston");
		EventQueue.invokeAndWait(() -> e.onChange(11000));
		int row = 0, col = sp.theSpread.colFindID(new Double(day));
		while(!"MEA".equals(sp.theSpread.getRowCode(row)))
			row++;
		int r = row;
		// a click on the meal's cell shows it below the grid
		EventQueue.invokeAndWait(() -> sp.theSpread.setCursor(r, col));
		TeaTestKit.next();
		GTestKit.waitFor(() -> !sp.getPanel().isShowing());

		assertFalse(sp.getPanel().isShowing());
	}
}
