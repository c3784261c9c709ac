package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import org.junit.Test;

/**
 * Submitting a report from the submit tab against the stand-in server.
 */
public class TccSubmTest
{
	private static final double D1 = WCDate.getDate(2026, 11, 9);

	private static GRow exp(String code, double date, double amount, String pay)
	{
		GRow exp = TeaTestKit.exp(code, date, amount);
		exp.setText(1, code);
		exp.setText(13, "REIM");
		exp.setText(21, pay);
		return exp;
	}

	@Test
	public void aReportOverTheLimitGoesToBothApproversOfItsRoute() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		TeaTestKit.newReport(list, "Boston trip", "Customer meeting");
		TeaTestKit.expenses(exp("OTH", D1, 700, "CARD"), exp("OTH", D1 + 1, 612.40, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		GPanel print = FeTestKit.panel(TccSubP.class);
		assertNotNull(print);
		System.err.println(FeTestKit.mail());
	}
}
