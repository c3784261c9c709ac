package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * A report charged to accounts by expense, submitted by jsmith with an expense on an account the
 * server has closed: the accounting errors show, the account of the line is changed from them and
 * the report goes out on the next submit.
 */
public class TccAcctErrTest
{
	@Test
	public void anExpenseOnAClosedAccountIsListedAndChangedBeforeTheReportGoesOut() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		int forms = TeaTestKit.workList("jsmith", "john1").count();
		TeaTestKit.newReport(list, "Boston trip", "Customer meeting");
		TeaTestKit.tick("GENCHG", true);
		G.data.getRow("CLM").setText(35, "EXPENSE");
		// as the account list leaves an account added while the server still had it open
		G.data.getRow("ACT").getRow(0).setText(1, "Old");
		GRow exp = TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD");
		exp.setText(24, "Old");
		TeaTestKit.expenses(exp);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		TccAcctErr errs = (TccAcctErr)FeTestKit.panel(TccAcctErr.class);
		GList lines = FeTestKit.items(errs, GList.class).get(0);
		assertEquals(1, lines.count());
		assertEquals(G.gs("EA75"), lines.getText(0, 0));

		FeTestKit.press(errs, G.gs("CEL") + "...");
		TccAcctE each = (TccAcctE)FeTestKit.panel(TccAcctE.class);
		EventQueue.invokeAndWait(() -> FeTestKit.items(each, GList.class).get(0).select(0));
		each.onChange(200);
		FeTestKit.press(each, G.gs("CCT") + "...");
		TccAcctEdit edit = (TccAcctEdit)FeTestKit.panel(TccAcctEdit.class);
		FeTestKit.items(edit, GCombo.class).get(0).setText("Home");
		FeTestKit.press(edit, GPanel.OK);
		GTestKit.waitFor(() -> !edit.getPanel().isShowing());
		FeTestKit.press(each, GPanel.CLOSE);
		GTestKit.waitFor(() -> !each.getPanel().isShowing());
		FeTestKit.press(errs, GPanel.OK);
		GTestKit.waitFor(() -> !errs.getPanel().isShowing());
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
		// the refused submit left nothing on the server
		assertEquals(forms + 1, TeaTestKit.workList("jsmith", "john1").count());
	}
}
