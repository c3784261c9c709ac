package exc.tea;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import exc.gx.G;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * An air ticket entered on the expense tab of a new report.
 */
public class TeaAirTest
{
	@Test
	public void aTicketNumberWithAWrongCheckDigitIsRefusedAtTheTicket() throws Exception
	{
		TccExpense e = TeaTestKit.startExpense(TeaTestKit.expenses(), "AIR", G.today() - 3);
		e.fAmt.setText("400");
		e.fVen.setText("United Airlines");
		e.fCity.setText("IL Chicago");
		TeaAir air = (TeaAir)e.getExpenseObject(TccBase.exp.get("AIR").index);
		// the first 14 digits modulo 7 give 6, not 5
		air.fTic.setText("016123456789015");

		boolean[] ok = {true};
		EventQueue.invokeAndWait(() -> ok[0] = e.onChange(40000));
		assertFalse(ok[0]);
		assertSame(air.fTic, e.getFocusItem());
	}
}
