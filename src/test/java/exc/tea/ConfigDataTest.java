/*
 * Starts a server over stubs/data, signs on through GHost, fetches the configuration, and then
 * repeats the client's sign-on load into a fresh G.vars, then lists, rules and forms. The tests
 * then read that shared static state: forms, vars, rule objects, expense types and routing. signOn
 * must run before any test, because route and the rule checks use the rules it loaded. restore
 * puts the saved vars and forms back and reloads lists, rules and general questions from them, and
 * tearDown clears G.data between tests.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeControl;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GXVarMon;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.ExcServer;

/**
 * The configuration and users in stubs/data, read through the stand-in server and loaded as the
 * client loads them at sign-on. The toolkit's vars, lists, rules and forms are put back afterwards.
 */
public class ConfigDataTest
{
	/**
	 * Kept so restore can stop the server after the last test.
	 */
	private static ExcServer server_ = null;
	/**
	 * The toolkit's vars and forms as they were before signOn replaced them, saved so restore can
	 * put them back.
	 */
	private static GXVarMon vars_ = null;
	private static String[][] forms_ = null;

	@BeforeClass
	public static void signOn() throws Exception
	{
		GTestKit.init();
		// Mail file the server is given, removed when the JVM exits.
		File mail = File.createTempFile("mail", ".txt");
		mail.deleteOnExit();
		server_ = new ExcServer(new File("stubs/data"), null, mail);
		server_.start(0, 0);
		// The socket port is read back from the started server rather than fixed.
		GHost h = new GHost("127.0.0.1", server_.socketPort());
		// logon answers 0 on success, and getConfig must follow it; its results are read below
		// through getResult.
		assertEquals(0, h.logon("jsmith", "john1"));
		assertEquals(0, h.getConfig("jsmith", null, null, null));
		// Saved before G.vars and the forms are replaced below; saved any later, restore would
		// bring back the test's own values.
		vars_ = G.vars;
		forms_ = FeControl.allforms_;
		// the steps of FeLogon.launchIt
		G.vars = new GXVarMon(300);
		String lang = (String)h.getResult("lang");
		// getResult with no key is the whole configuration row, cached into the new vars.
		G.vars.addCache((GRow)h.getResult(), null);
		G.vars.loadRegIni(lang);
		G.vars.loadServer((GRow)h.getResult("profiles"), null, lang);
		G.loadLists(null);
		G.exr.setPCur();
		// The form list comes from the FORM vars just loaded, so it must follow loadServer.
		FeControl.setAllForms(G.vars.getArray("FORM"));
		TccRule.loadRules();
	}

	@AfterClass
	public static void restore()
	{
		// Vars go back first, because loadLists, loadRules and loadGen below all read G.vars.
		G.vars = vars_;
		G.loadLists(null);
		TccRule.loadRules();
		TccBase.loadGen();
		FeControl.allforms_ = forms_;
		server_.stop();
	}

	@After
	public void tearDown()
	{
		// Clears report data so one test's claim rows, such as route's total, don't reach the
		// next.
		G.data.clear();
	}

	@Test
	public void theSignOnConfigurationGivesTheExpenseForm() throws Exception
	{
		String[] form = FeControl.allforms_[0];

		assertEquals("TEA", form[0]);
		// Fields 2 and 3 join as package and class name.
		assertEquals(TeaStart.class.getName(), form[2] + "." + form[3]);
		assertEquals("PS", G.vars.getText("SYS@PREPARE"));
		String[] tabs = G.vars.getArray("MAIN");
		for (int i = 0; i < tabs.length; i++)
		{
			// The third '~' token of each MAIN entry is a class name; Class.forName also loads and
			// initializes it.
			String cls = GUtil.getTokens(tabs[i], '~')[2];
			assertTrue(cls, GPanel.class.isAssignableFrom(Class.forName(cls)));
		}
		// loadGen is not part of signOn, so it runs here; one general object is expected per GEN
		// var.
		TccBase.loadGen();
		assertEquals(G.vars.getVars("GEN").length, TccBase.genObjectsEx_.size());
	}

	@Test
	public void everyRuleClassHasARuleLine() throws Exception
	{
		TreeSet<String> classes = new TreeSet<String>(), rules = new TreeSet<String>();
		String[] files = new File("src/main/java/exc/tea").list();
		for (int i = 0; i < files.length; i++)
			if (files[i].startsWith("TeaRule"))
				classes.add(files[i].substring(7, files[i].length() - 5));
		// the rules loadRules made from the RULE lines, in run order
		Field f = TccRule.class.getDeclaredField("revObjectsEx_");
		// The field is private, so it is read through reflection.
		f.setAccessible(true);
		GVector loaded = (GVector)f.get(null);
		for (int i = 0; i < loaded.size(); i++)
			rules.add(((TccRule)loaded.elementAt(i)).rule);

		// One loaded rule per RULE line, and the set of rule names must equal the set of TeaRule
		// classes.
		assertEquals(G.vars.getArray("RULE").length, loaded.size());
		assertEquals(classes, rules);
	}

	@Test
	public void everyExpenseTypeNamesItsDetailPanel() throws Exception
	{
		TccExpMon mon = new TccExpMon();
		mon.load();

		// One loaded expense type per EXP var.
		assertEquals(G.vars.getVars("EXP").length, mon.count());
		for (int i = 0; i < mon.count(); i++)
		{
			// not initialized: the panels' static strings are not in the test's language table
			Class cls = Class.forName("exc.tea." + mon.get(i).getObject(), false, getClass().getClassLoader());
			assertTrue(mon.get(i).code_, TeaExpBase.class.isAssignableFrom(cls));
		}
	}

	@Test
	public void aReportOverTheLimitGoesToASecondApprover()
	{
		// 1193.30 is the total overTheLimit in TccApproveTest builds; here it yields a route of
		// two approvers.
		assertEquals(Arrays.asList("mjones", "dlee"), route(1193.30));
	}

	@Test
	public void aReportWithinTheLimitGoesToTheApproverOnly()
	{
		assertEquals(Arrays.asList("mjones"), route(500));
	}

	/**
	 * The rules run over a report of the given total by the employee whose approver is mjones;
	 * answers the approvers the report is routed to.
	 */
	private static List<String> route(double total)
	{
		G.data.clear();
		// Rule results are freed and data cleared first, so each call routes only its own total.
		TccRule.freeRes();
		// Claim field 8 holds the report total the rules test.
		G.data.getRow("CLM").setNumber(8, total);
		TccRule.runRules();
		TccRule.sumRules();
		GRow profile = new GRow();
		// Field 7 of the profile holds the employee's approver id.
		profile.setText(7, "mjones");
		GRow route = TccRule.getRouting(profile);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < route.count(); i++)
			ids.add(route.getRow(i).getText(0));
		return ids;
	}
}
