/*
 * Checks the expense grid panel and the entry form below it, using one panel opened once for both
 * tests. The first test fills the form for a CAR expense, sends it message 11000 and reads back
 * the grid cell found by row code and date column. It also reads the running total of that
 * column's label. The second test adds two LOD rows on one day, then asks for the next tab, and
 * expects a refusal box that leaves the same panel showing.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The expense tab of a new report opened from the work list: the grid and the detail panel below.
 */
public class TccSpreadTest
{
	/**
	 * Computed once when the class loads, so both tests share the same day. Lookups box it as a
	 * Double to find its column.
	 */
	private static final double DAY = G.today() - 3;
	private static TccSpread sp;

	@BeforeClass
	public static void open() throws Exception
	{
		// Both tests work in this one panel, so rows added by one test are still there in the
		// other.
		sp = TeaTestKit.expenses();
	}

	@Test
	public void anExpenseEnteredBelowTheGridFillsTheCellOfItsTypeAndDate() throws Exception
	{
		TccExpense e = TeaTestKit.startExpense(sp, "CAR", DAY);
		e.fAmt.setText("150");
		e.fVen.setText("Hertz");
		e.fCity.setText("MA Springfield");
		TcpCar rental = (TcpCar)e.getExpenseObject(TccBase.exp.get("CAR").index);
		rental.fDays.setText("2");
		rental.fFare.setText("Compact");
		rental.fRentalNum.setText("RA123");
		// invokeAndWait makes the form's update finish on the event thread before the grid is
		// read.
		EventQueue.invokeAndWait(() -> e.onChange(11000));

		int row = 0, col = sp.theSpread.colFindID(new Double(DAY));
		while(!"CAR".equals(sp.theSpread.getRowCode(row)))
			row++;
		GRow exp = sp.theSpread.getCellRow(row, col);
		assertNotNull(exp);
		assertEquals(150, exp.getNumber(3), 0);
		// The labels in cols_ sit one index below the grid column, so col - 1 is the label of the
		// found date column.
		assertEquals(150, ((TccCLabel)sp.theSpread.cols_.elementAt(col - 1)).dTotal, 0);
	}

	@Test
	public void leavingTheTabWithTwoLodgingsOnADayIsRefused() throws Exception
	{
		for(int i = 0; i < 2; i++)
		{
			// DAY - 1 keeps these lodgings off the day the first test fills.
			GRow lod = TeaTestKit.exp("LOD", DAY - 1, 90);
			lod.setText(1, "Lodging");
			lod.setText(13, G.getList("SYS_REIM").getRow(0).getText(0));
			sp.addExpense(lod, true, true);
		}
		TeaTestKit.next();

		GMessage box = FeTestKit.box("Lodging on");
		assertNotNull(box);
		FeTestKit.press(box, GPanel.OK);
		// The box must be gone before the panel is checked, so that the panel lookup sees what is
		// left after OK.
		GTestKit.waitFor(() -> !box.getPanel().isShowing());
		assertSame(sp, FeTestKit.panel(TccSpread.class));
	}
}
