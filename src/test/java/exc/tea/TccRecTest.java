package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GYesNo;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The receipts checklist on the Submit tab of a new report.
 */
public class TccRecTest
{
	@Test
	public void aMissingReceiptIsMarkedSentOnTheChecklist() throws Exception
	{
		TccSpread sp = TeaTestKit.expenses();
		GRow exp = TeaTestKit.exp("OTH", G.today() - 3, 100);
		exp.setText(1, "Other");
		// a receipt is needed, none was sent, and why
		exp.setText(16, GUtil.YES);
		exp.setText(17, GUtil.NO);
		exp.setText(41, "Lost it");
		sp.addExpense(exp, true, true);
		TeaTestKit.next();
		// the Receipts tab, second of the Submit tab
		TccSub sub = (TccSub)G.getObject("exc.tea.TccSub");
		EventQueue.invokeAndWait(() -> sub.onChange(100, new Integer(1), null, new Integer(1)));
		TccRec rec = (TccRec)FeTestKit.panel(TccRec.class);

		GList list = FeTestKit.items(rec, GList.class).get(0);
		assertEquals(1, list.count());
		list.select(0);
		EventQueue.invokeAndWait(() -> rec.onChange(200, null, null, list.getObject(0)));
		FeTestKit.items(rec, GYesNo.class).get(0).setText(GUtil.YES);
		EventQueue.invokeAndWait(() -> rec.onChange(400));
		EventQueue.invokeAndWait(() -> rec.onChange(100));

		assertEquals(GUtil.YES, G.data.getRow("EXP").getRow(0).getText(17));
	}

	@Test
	public void anUnansweredReceiptOfAnExpenseStillAsksForInput() throws Exception
	{
		// the second report of this JVM: signed on again, not started again
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow exp = TeaTestKit.exp("OTH", G.today() - 3, 100);
		exp.setText(1, "Other");
		TeaTestKit.expenses(exp);
		TeaTestKit.next();
		// a receipt a rule asks for on the expense, not yet answered
		TccBase.setReceipt("R1", new String[] { "Taxi", "20" }, false, G.data.getRow("EXP").getRow(0));
		TccRec rec = (TccRec)G.createObject("exc.tea.TccRec");
		String[] result = new String[3];
		EventQueue.invokeAndWait(() -> rec.onChange(1000, "SUB", null, result));

		assertEquals("Y", result[1]);
	}
}
