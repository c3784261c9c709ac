package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;

import org.junit.Test;

/**
 * A report charged to accounts by expense, submitted by jsmith with an expense on an account the
 * server has closed: the accounting errors show, the account of the line is changed from them and
 * the report goes out on the next submit. Charged by total, the allocation the errors open in a
 * window of its own is changed there and the window closed by its close box. A report charged by
 * expense opens again with its accounting answer.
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

	@Test
	public void anAllocationOnAClosedAccountIsChangedInItsWindowWhichItsCloseBoxCloses() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		TeaTestKit.newReport(list, "Boston trip", "Customer meeting");
		TeaTestKit.tick("GENCHG", true);
		G.data.getRow("ACT").getRow(0).setText(1, "Old");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD"));
		TccAcctPA all = (TccAcctPA)TeaTestKit.nextTo("exc.tea.TccAcctPA");
		FeTestKit.items(all, GCombo.class).get(0).setText("Old");
		EventQueue.invokeAndWait(() -> {
			FeTestKit.items(all, GNumber.class).get(0).setNumber(70);
			all.onChange(300);
		});
		FeTestKit.press(all, G.gs("ADD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		TccAcctErr errs = (TccAcctErr)FeTestKit.panel(TccAcctErr.class);
		FeTestKit.press(errs, G.gs("CAL"));
		for(int i = 0; i < 6 && !(G.getWindow(all.getPanel()) instanceof Dialog && all.getPanel().isShowing()); i++)
			GTestKit.waitFor(() -> G.getWindow(all.getPanel()) instanceof Dialog && all.getPanel().isShowing());
		// the user's clicks and keys reach it only when enabled
		assertTrue(all.getPanel().isEnabled());
		GList rows = FeTestKit.items(all, GList.class).get(0);
		EventQueue.invokeAndWait(() -> {
			rows.select(0);
			all.onChange(200, null, null, rows.getObject(0));
		});
		FeTestKit.items(all, GCombo.class).get(0).setText("Home");
		FeTestKit.press(all, G.gs("UPD"));
		Window pop = G.getWindow(all.getPanel());
		EventQueue.invokeLater(() -> pop.dispatchEvent(new WindowEvent(pop, WindowEvent.WINDOW_CLOSING)));
		GTestKit.waitFor(() -> !pop.isShowing());
		assertFalse(pop.isShowing());
		FeTestKit.press(errs, GPanel.OK);
		GTestKit.waitFor(() -> !errs.getPanel().isShowing());
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
	}

	@Test
	public void aReportChargedByExpenseOpensAgainWithItsAccountingQuestionTicked() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		TeaTestKit.newReport(list, "Boston trip", "Customer meeting");
		TeaTestKit.tick("GENCHG", true);
		G.data.getRow("CLM").setText(35, "EXPENSE");
		GRow exp = TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD");
		exp.setText(24, "Home");
		TeaTestKit.expenses(exp);
		String id = TeaTestKit.submit("john1");

		TeaTestKit.open((FeList)FeTestKit.showing("exc.fe.FeList"), id);
		TccGeneral gen = (TccGeneral)FeTestKit.showing("exc.tea.TccGeneral");
		String tick = null;
		for(GCheckbox c : FeTestKit.items(gen, GCheckbox.class))
			if(((TccGen)TccBase.genObjectsEx_.elementAt(((Integer)c.getObject()).intValue())).code.equals("GENCHG"))
				tick = c.getText();
		assertEquals("X", tick);
		assertTrue(TccBase.getAccounting("EXPENSE"));
	}
}
