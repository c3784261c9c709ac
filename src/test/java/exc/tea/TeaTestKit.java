package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeControl;
import exc.gx.G;
import exc.gx.GTestKit;
import exc.gx.GXFrame;

/**
 * What the expense form needs on top of GTestKit: its strings, a small configuration with one
 * expense type (OTH) and the expense tab as the only tab, and a new report opened by its creator.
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
		init();
		GUtil.setWho(1);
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
}
