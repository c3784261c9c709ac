/*
 * Writes a config file with two account field definitions, then opens the account dialog of the
 * "Boston trip" report through its ACT action. The dialog and its three entry fields are kept in
 * static fields for both tests. NAME_ASCENDING makes the tests run in a fixed order: "aBlank…"
 * sorts before "anAccount…", so Travel is entered first, then Old, and then Close sends the
 * accounts to the server.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The account list of a new report (Edit, Accounts); the server checks the new accounts when it
 * closes. The cost centre here is padded on the left with zeros to its six digits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeaAccountTest
{
	private static TeaAccount acct;
	private static List<GEntry> fields;

	@BeforeClass
	public static void open() throws Exception
	{
		// Written before the dialog opens, so that the dialog is built with these field
		// definitions.
		FeTestKit.write("config/T_TEAACT.txt",
			"ACCTFLD.=US01~~0~Cost center~Six-digit cost center~~NNNNNN~Y~N~N~L~0~N~E~~",
			"ACCTFLD.=US01~~1~Project~Project code, if any~~CCCCCCCC~N~Y~N~N~0~N~E~~");
		TeaStart start = TeaTestKit.named("Boston trip");
		// invokeLater lets the test thread go on to find the dialog once it is showing.
		EventQueue.invokeLater(() -> start.handleAction(new ActionEvent(start, 0, "ACT")));
		acct = (TeaAccount)FeTestKit.panel(TeaAccount.class);
		// name, cost centre, project
		fields = FeTestKit.items(acct, GEntry.class);
	}

	private static void enter(String name, String costCentre) throws Exception
	{
		fields.get(0).setText(name);
		fields.get(1).setText(costCentre);
		// Message 400 comes before the Enter button, and sync then waits for the entry to be
		// taken.
		acct.onChange(400);
		FeTestKit.press(acct, G.gs_("ENT"));
		GTestKit.sync();
	}

	@Test
	public void aBlankOptionalProjectLetsTheAccountInAndTheCostCentreIsPadded() throws Exception
	{
		enter("Travel", "2002");

		GList list = FeTestKit.items(acct, GList.class).get(0);
		GRow travel = (GRow)list.getObject(list.findExact("Travel"));
		// "2002" has four digits, so two zeros are added on the left to make six: "002002".
		assertEquals("002002", travel.getText(2));
	}

	@Test
	public void anAccountTheServerRejectsIsTheOneSelected() throws Exception
	{
		enter("Old", "300300");
		FeTestKit.press(acct, GPanel.CLOSE);

		GMessage box = FeTestKit.box("The accounting entries are invalid.");
		assertNotNull(box);
		FeTestKit.press(box, GPanel.OK);
		// After the server rejects the accounts, the rejected one is selected and the dialog stays
		// open.
		assertEquals("Old", FeTestKit.items(acct, GList.class).get(0).getSelectedItem());
		assertTrue(acct.getPanel().isShowing());
	}
}
