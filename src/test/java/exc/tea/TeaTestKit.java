package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeControl;
import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GTextArea;
import exc.gx.GXDateCell;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

/**
 * What the expense form needs on top of GTestKit: its strings, a small configuration with one
 * expense type (OTH) and the expense tab as the only tab, and a new report opened by its creator.
 * Or the whole program: a new report opened from the work list against the stand-in server
 * (FeTestKit), with the configuration and strings of stubs/data.
 */
public class TeaTestKit
{
	/** The form strings asked for by the tests of this package. */
	private static final String[] FORM = {
		"AIE=About", "ALL=All", "AP1=Apply", "AP2=Applied", "BCK=Back", "CE1=Compress",
		"CM1=Comments", "CMP=Company", "CPY=Copy", "CTO=Account", "CUT=Cut", "DCR=Description",
		"DE1=Deleted", "DEQ=Details", "DEX=Describe the expense", "DTL=Details",
		"EA107=Dispute", "EA108=Undo dispute", "EDT=Edit", "ERI=Report information", "FIL=File",
		"HLP=Help", "HLT=Help topics", "IT1=Items (&1)", "ITZ=Itemize", "NEN=New entry",
		"NEW=New", "NFL=Select a form", "NM1=Name", "NSL=&1 selected", "NXT=Next",
		"PAS=Paste", "PRT=Print", "RA1=Report amount", "RAY=Reapply", "REM=Remove",
		"RIF=Report information", "RP1=Report purpose", "S2L=Save to disk", "SAV=Save",
		"TOT=Total", "TRP=Trip|Purpose|Category", "TTL=Title", "UDL=Undelete", "VDC=Domestic",
		"VIC=International", "VIE=View",
		"EIF=Expense|Expense type|Date|Date|Amount|Amount|Receipt|Receipt|Category|Category"
			+ "|Purpose|Purpose|Paid by|Paid by|Vendor|Vendor|City|City|Account|Account"
			+ "|Currency|Currency|Rate|Rate|Spouse|Spouse|Spouse amount|Spouse amount"
			+ "|No receipt because|Reason|Reimbursement|Reimbursement|Accounts|Accounts"
			+ "|Rate|Rate|Date|Date|Report amount|Report amount|VAT|VAT"};

	private static final String[] VARS = {
		"MAIN.EXP=EXP~Expenses~exc.tea.TccSpread~Expenses by date",
		"EXP.OTH=OTH~Other^Other expenses~NNYYYYN~TccDescribe~other~~RE1^0~~",
		"LIST.PAYS=SYS_PAY~N~N~V~CASH^Cash~CARD^Corporate card",
		"LIST.RE1=RE1~N~N~V~Reimbursable~Not reimbursable",
		"ITEMXXX=N", "PITEMXXX=N", "CARDS=XXX^card5", "PCUR=840"};

	private static boolean init_ = false;
	private static GXFrame frame_ = null;

	/**
	 * Starts the toolkit with the form's strings and configuration.
	 */
	public static synchronized void init() throws Exception
	{
		if(init_)
			return;
		// Loaded while no window shows: the toolkit thread loads it too, for a window's first
		// mouse crossing, and a click built on this thread at that moment deadlocks the two.
		Class.forName("java.awt.event.MouseEvent");
		GTestKit.init();
		// setLangEx replaces both tables: GTestKit's own strings (kept private there) go back in
		// as the base table, the form's strings make the form table.
		java.lang.reflect.Field base = GTestKit.class.getDeclaredField("BASE");
		base.setAccessible(true);
		GRow nls = new GRow();
		nls.getRow("NLSBASE_en_US").setArray(0, (String[])base.get(null));
		nls.getRow("NLSFORM_en_US").setArray(0, FORM);
		// no lang.pro is written for them
		G.useLangPro(false);
		G.setLangEx(nls, "en_US");
		G.vars.loadIniEx(VARS, null);
		table("TEAACT", "ACCTFLD.=US01~~0~Cost center~Cost center~~~N~N~N~N~0~N~E~~");
		table("TEAERATES", "840^1.00^5");
		table("TEAECFG", "840^USD^2^^^$^United States^US Dollar");
		G.vars.setVar("SYS@PREFILL", new GRow());
		G.loadLists(null);
		G.exr.setPCur();
		FeControl.allforms_ = new String[][] {{"TEA", "", "exc.tea", "TeaStart", "Expense report", ""}};
		GUtil.setFormType("TEA");
		init_ = true;
	}

	private static void table(String name, String line)
	{
		GRow cache = new GRow(), row = new GRow();
		row.setText(0, "T:" + name);
		row.setText(2, GUtil.lang.getID());
		row.setArray(4, new String[] {line});
		cache.addRow(row);
		G.vars.addCache(cache, null);
	}

	/**
	 * Opens a new, named report in a frame of its own, as its creator writing it, and returns its
	 * expense tab.
	 */
	public static TccSpread open() throws Exception
	{
		return open(1);
	}

	/**
	 * Opens the report as the given one of its workers (GUtil.setWho), with write access.
	 */
	public static TccSpread open(int who) throws Exception
	{
		init();
		GUtil.setWho(who);
		GUtil.setAccess(1);
		G.data.getRow("CLM").setText(3, "Trip");
		frame_ = new GXFrame(new TeaStart());
		GTestKit.sync();
		return (TccSpread)G.getObject("exc.tea.TccSpread");
	}

	/**
	 * Closes the report and forgets its panels and data.
	 */
	public static void close() throws Exception
	{
		if(frame_ != null)
			frame_.dispose();
		frame_ = null;
		// the focus events of the closing frame come before its panels are freed
		GTestKit.sync();
		G.clearObjects("exc.tea.");
		G.data.clear();
		GUtil.setWho(0);
		GUtil.setAccess(0);
	}

	/**
	 * A reimbursable expense row of the given type, date and amount in the home currency, paid
	 * as given (CASH, CARD).
	 */
	public static GRow exp(String code, double date, double amount, String pay)
	{
		GRow exp = exp(code, date, amount);
		exp.setText(1, code);
		exp.setText(13, "REIM");
		exp.setText(21, pay);
		return exp;
	}

	/**
	 * An expense row of the given type, date and amount, in the home currency.
	 */
	public static GRow exp(String code, double date, double amount)
	{
		GRow exp = new GRow();
		exp.setText(0, code);
		exp.setDate(2, date);
		exp.setNumber(3, amount);
		exp.setNumber(4, amount);
		exp.setText(25, G.exr.getPCurrency().getCode(true));
		return exp;
	}

	/**
	 * Starts the program against the stand-in server, signs the user on and presses New on his
	 * work list; answers the report information dialog a new report opens with.
	 */
	public static TeaName newReport(String user, String password) throws Exception
	{
		FeTestKit.signIn(FeTestKit.start(), user, password);
		FeList list = (FeList)FeTestKit.showing("exc.fe.FeList");
		EventQueue.invokeLater(() -> list.handleAction(new ActionEvent(list, 0, "NEW")));
		return (TeaName)FeTestKit.panel(TeaName.class);
	}

	/**
	 * A new report of jsmith's, named; answers the report once its first tab shows.
	 */
	public static TeaStart named(String name) throws Exception
	{
		TeaName dlg = newReport("jsmith", "john1");
		FeTestKit.items(dlg, GEntry.class).get(0).setText(name);
		FeTestKit.press(dlg, GPanel.OK);
		GTestKit.waitFor(() -> !dlg.getPanel().isShowing());
		return (TeaStart)G.getObject("exc.tea.TeaStart");
	}

	/**
	 * Ticks or clears the general question of the code as a click on its checkbox does; the
	 * panel's answer to it may pop a box, so this does not wait for it.
	 */
	public static void tick(String code, boolean on) throws Exception
	{
		TccGeneral gen = (TccGeneral)G.getObject("exc.tea.TccGeneral");
		for(GCheckbox c : FeTestKit.items(gen, GCheckbox.class))
			if(((TccGen)TccBase.genObjectsEx_.elementAt(((Integer)c.getObject()).intValue())).code.equals(code))
				EventQueue.invokeLater(() -> c.itemStateChanged(new ItemEvent(new Checkbox(),
					ItemEvent.ITEM_STATE_CHANGED, c, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED)));
		GTestKit.sync();
	}

	/**
	 * Presses Next on the report's toolbar; a box it pops is not waited for.
	 */
	public static void next() throws Exception
	{
		TeaStart start = (TeaStart)G.getObject("exc.tea.TeaStart");
		EventQueue.invokeLater(() -> start.onChange(200));
		GTestKit.sync();
	}

	/**
	 * A new report of jsmith's, named, on its expense tab.
	 */
	public static TccSpread expenses() throws Exception
	{
		named("Boston trip");
		next();
		next();
		return (TccSpread)FeTestKit.panel(TccSpread.class);
	}

	/**
	 * Starts a new expense of the type on the day as the grid does: the day from the calendar the
	 * new date column opens, the type from the expense picker. Answers the detail panel below the
	 * grid.
	 */
	public static TccExpense startExpense(TccSpread sp, String code, double day)
	{
		sp.onChange(51000, "", null, null);
		sp.onChange(500, new GXDateCell(day), null, null);
		sp.getCalendar().setSubVisible(null, false);
		TccExp exp = TccBase.exp.get(code);
		sp.onChange(666, exp.text_, null, exp);
		return (TccExpense)G.getObject("exc.tea.TccExpense");
	}

	/**
	 * Signs the user on as the program does: started with the stand-in server on the first call,
	 * on a new sign-on panel with a host of its own after that, the windows left from before
	 * closed (also after a sign-on that failed). Answers the work list once it shows, past the
	 * configuration's sign-on message.
	 */
	public static FeList signOn(String user, String password) throws Exception
	{
		boolean again = FeTestKit.started;
		if(again)
		{
			FeTestKit.closeWindows();
			G.removeObject("exc.fe.FeList");
			G.setHost("localhost", FeTestKit.server.socketPort());
		}
		FeTestKit.signIn(again ? FeTestKit.logon() : FeTestKit.start(), user, password);
		for(int i = 0; i < 6 && !FeTestKit.shows("exc.fe.FeList"); i++)
		{
			GTestKit.waitFor(() -> FeTestKit.shows("exc.fe.FeList") || logonMessage() != null);
			if(logonMessage() != null)
				FeTestKit.press(logonMessage(), GPanel.OK);
		}
		return (FeList)G.getObject("exc.fe.FeList");
	}

	private static GPanel logonMessage()
	{
		String msg = G.vars.getText("D:LOGONMSG");
		GPanel box = G.getObject("exc.gx.GMessage");
		if(msg.length() == 0 || box == null || !box.getPanel().isShowing())
			return null;
		for(int i = 0; i < box.getItems().size(); i++)
			if(msg.startsWith(((GXItem)box.getItems().elementAt(i)).getText_()))
				return box;
		return null;
	}

	/**
	 * Presses New on the work list and answers the report information dialog with the name and
	 * purpose; answers the report once the dialog has closed.
	 */
	public static TeaStart newReport(FeList list, String name, String purpose) throws Exception
	{
		EventQueue.invokeLater(() -> list.handleAction(new ActionEvent(list, 0, "NEW")));
		return name(name, purpose);
	}

	/**
	 * Answers the report information dialog a new report opens with; answers the report once
	 * the dialog has closed.
	 */
	public static TeaStart name(String name, String purpose) throws Exception
	{
		GPanel dlg = FeTestKit.panel(TeaName.class);
		FeTestKit.items(dlg, GEntry.class).get(0).setText(name);
		FeTestKit.items(dlg, GEntry.class).get(1).setText(purpose);
		FeTestKit.press(dlg, GPanel.OK);
		GTestKit.waitFor(() -> !dlg.getPanel().isShowing());
		return (TeaStart)G.getObject("exc.tea.TeaStart");
	}

	/**
	 * Goes on to the expense tab and adds the expenses to its grid as the grid's own entry does.
	 */
	public static void expenses(GRow... exps) throws Exception
	{
		TccSpread sp = (TccSpread)nextTo("exc.tea.TccSpread");
		EventQueue.invokeAndWait(() -> {
			for(int i = 0; i < exps.length; i++)
				sp.addExpense(exps[i], true, true);
		});
	}

	/**
	 * Presses Next until the panel of the class shows (the submit tab's sections too); answers it.
	 */
	public static GPanel nextTo(String cls) throws Exception
	{
		GTestKit.waitFor(() -> FeTestKit.shows("exc.tea.TeaStart"));
		for(int i = 0; i < 8 && !FeTestKit.shows(cls); i++)
			next();
		GTestKit.waitFor(() -> FeTestKit.shows(cls));
		return G.getObject(cls);
	}

	/**
	 * Types the explanation into the exception the submit wizard's exceptions section shows.
	 */
	public static void explain(String text) throws Exception
	{
		for(GTextArea t : FeTestKit.items(FeTestKit.panel(TccExcPStd.class), GTextArea.class))
			if(t.isVisible())
				t.setText(text);
	}

	/** A day of the report period the tests use. */
	public static final double D1 = WCDate.getDate(2026, 11, 9);

	/**
	 * A new report of the user's with other expenses of the amounts paid by card on days from
	 * D1 on, submitted with his password; its print dialog is answered with Do not print.
	 * Answers its id.
	 */
	public static String submitted(String user, String password, double... amounts) throws Exception
	{
		newReport(signOn(user, password), "Boston trip", "Customer meeting");
		GRow[] exps = new GRow[amounts.length];
		for(int i = 0; i < amounts.length; i++)
			exps[i] = exp("OTH", D1 + i, amounts[i], "CARD");
		expenses(exps);
		return submit(password);
	}

	/**
	 * Submits the open report with the password and answers its print dialog with Do not print.
	 * Answers its id.
	 */
	public static String submit(String password) throws Exception
	{
		nextTo("exc.tea.TccSubm");
		sign(password, G.gs("SUB"));
		GPanel print = FeTestKit.panel(TccSubP.class);
		String id = G.data.getRow("CLM").getText(0);
		EventQueue.invokeAndWait(() -> FeTestKit.items(print, GList.class).get(0).select(TccSubP.NO_PRINT));
		FeTestKit.press(print, GPanel.OK);
		GTestKit.waitFor(() -> !print.getPanel().isShowing());
		return id;
	}

	/**
	 * Selects the form on the work list and presses Open; answers the report once it shows, or
	 * once the reasons of a rejected form show before it.
	 */
	public static TeaStart open(FeList list, String id) throws Exception
	{
		command(list, id, "OPN");
		GTestKit.waitFor(() -> FeTestKit.shows("exc.tea.TeaStart") || FeTestKit.shows("exc.fe.FeRejRes"));
		return (TeaStart)G.getObject("exc.tea.TeaStart");
	}

	/**
	 * Selects the form on the work list and gives the command of a menu item (OPN, PRT).
	 */
	public static void command(FeList list, String id, String command) throws Exception
	{
		GList lst = FeTestKit.items(list, GList.class).get(0);
		for(int i = 0; i < lst.count(); i++)
			if(((GRow)lst.getObject(i)).getText(FeList.L_FORMID).equals(id))
			{
				int row = i;
				EventQueue.invokeAndWait(() -> lst.select(row));
			}
		EventQueue.invokeLater(() -> list.handleAction(new ActionEvent(list, 0, command)));
	}

	/**
	 * The user's work list on the server: a row a form, 0 its id, 4 its status.
	 */
	public static GRow workList(String user, String password) throws Exception
	{
		GHost host = new GHost("localhost", FeTestKit.server.socketPort());
		host.logon(user, password);
		host.getWorkList(user);
		return (GRow)host.getResult();
	}

	/**
	 * The status of the form in the user's work list on the server, empty when it is not there.
	 */
	public static String status(String user, String password, String id) throws Exception
	{
		GRow row = workList(user, password).findRow(0, id);
		return row == null ? "" : row.getText(4);
	}

	/**
	 * Types the password on the submit panel and presses its button of the label.
	 */
	public static void sign(String password, String button) throws Exception
	{
		GPanel subm = G.getObject("exc.tea.TccSubm");
		FeTestKit.items(subm, GEntry.class).get(0).setText(password);
		FeTestKit.press(subm, button);
	}
}
