/*
 * Builds a report charged by expense, adds one expense on account Home from the spreadsheet tab,
 * goes to Submit, and changes that expense's account to Travel through the TccAcctE list and the
 * TccAcctEdit dialog.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import org.junit.Test;

/**
 * Accounting by expense in a new report: the cost centre of an expense changed on the Submit tab.
 */
public class TccAcctETest
{
	@Test
	public void anExpensesAccountIsChangedFromTheAccountsList() throws Exception
	{
		TeaTestKit.named("Boston trip");
		TeaTestKit.tick("GENCHG", true);
		// Claim field 35 set to EXPENSE charges accounts by expense.
		G.data.getRow("CLM").setText(35, "EXPENSE");
		// Two Next presses reach the spreadsheet tab.
		TeaTestKit.next();
		TeaTestKit.next();
		TccSpread sp = (TccSpread)FeTestKit.panel(TccSpread.class);
		// An OTH expense dated three days before today, for 40.
		GRow exp = TeaTestKit.exp("OTH", G.today() - 3, 40);
		// Field 24 holds the expense's account, the field checked at the end.
		exp.setText(24, "Home");
		sp.addExpense(exp, true, true);
		// Moves on to the Submit tab, whose panel is then looked up by class name.
		TeaTestKit.next();

		// the Accounts button of the Submit tab
		FeTestKit.press((GPanel)G.getObject("exc.tea.TccSub"), "Accounts");
		TccAcctE list = (TccAcctE)FeTestKit.panel(TccAcctE.class);
		assertNotNull(list);
		FeTestKit.items(list, GList.class).get(0).select(0);
		// The first line is selected before onChange(200), and the edit button pressed next
		// applies to it.
		list.onChange(200);
		FeTestKit.press(list, G.gs("CCT") + "...");
		TccAcctEdit edit = (TccAcctEdit)FeTestKit.panel(TccAcctEdit.class);
		FeTestKit.items(edit, GCombo.class).get(0).setText("Travel");
		FeTestKit.press(edit, GPanel.OK);
		GTestKit.waitFor(() -> !edit.getPanel().isShowing());

		assertEquals("Travel", G.data.getRow("EXP").getRow(0).getText(24));
	}
}
