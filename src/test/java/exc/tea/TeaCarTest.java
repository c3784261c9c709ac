/*
 * Ticks GENOP3 to show the TeaCar panel and fills its five odometer numbers. It then submits the
 * report, reopens it from the work list and checks the readings in the CCR row.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GNumber;

import java.awt.EventQueue;
import java.util.List;

import org.junit.Test;

/**
 * The company-car odometer of a report of jsmith's, entered on the general tab and submitted.
 */
public class TeaCarTest
{
	@Test
	public void theOdometerReadingsAreStillThereWhenTheSubmittedReportIsOpened() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		TeaTestKit.newReport(list, "Boston trip", "Customer meeting");
		TeaTestKit.tick("GENOP3", true);
		TeaCar car = (TeaCar)FeTestKit.panel(TeaCar.class);
		// start, end, traveled, business, personal
		List<GNumber> miles = FeTestKit.items(car, GNumber.class);
		// The numbers are consistent: 12350 - 12000 = 350 miles traveled, split into 300 business
		// and 50 personal.
		double[] read = {12000, 12350, 350, 300, 50};
		EventQueue.invokeAndWait(() -> {
			for(int i = 0; i < read.length; i++)
				miles.get(i).setNumber(read[i]);
		});
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD"));
		String id = TeaTestKit.submit("john1");

		TeaTestKit.open(list, id);
		GRow ccr = G.data.getRow("CCR");
		// In CCR, columns 4, 5 and 8 hold the start, the end and the personal miles.
		assertEquals(12000, ccr.getNumber(4), 0);
		assertEquals(12350, ccr.getNumber(5), 0);
		assertEquals(50, ccr.getNumber(8), 0);
	}
}
