package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.applet.Applet;
import java.awt.Image;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import exc.com.GRow;
import exc.com.GUtil;

/**
 * The language tables, images and bootini.tbl files of the repository, read the way the client
 * reads them. Runs from the repository root, with a display.
 */
public class GResourcesTest {

	private static final String EN = "en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1";

	@BeforeClass
	public static void loadTables() throws Exception {
		// the rows the server's gettablist sends
		GRow x = new GRow();
		x.setRow("NLSBASE_en_US", table("NLSBASE_en_US"));
		x.setRow("NLSFORM_en_US", table("NLSFORM_en_US"));
		GUtil.addLanguage(EN);
		G.useLangPro(false);
		G.setLangEx(x, "en_US");
		G.useLangPro(true);
	}

	@AfterClass
	public static void noLanguage() {
		GUtil.lang = null;
	}

	private static GRow table(String name) throws Exception {
		GRow r = new GRow();
		r.setArray(0, Files.readAllLines(Paths.get("stubs/data/lang", name + ".txt")).toArray(new String[0]));
		return r;
	}

	@Test
	public void toolkitTextsComeFromTheTables() {
		assertEquals("OK", G.gs_("OKX"));
		assertEquals("Total", G.gs("TOT"));
		// read as G.getDays, G.getMonths and GTextMsg read them, without their caches
		String[] days = GUtil.getTokens(G.gs_("DYS"), '|');
		assertEquals(7, days.length);
		assertEquals("Sunday", days[0]);
		assertEquals(12, GUtil.getTokens(G.gs_("MNS"), '|').length);
		assertEquals(GTextMsg.VALID_DATES_ARE + 1, GUtil.getTokens(G.gs_("GTM"), '|').length);
	}

	@Test
	public void placeholdersTakeTheirValues() {
		String s = G.gss("YEO", new String[] { "Hotel", "90.00", "01/02/26", "80.00", "10.00" });
		assertFalse(s, s.contains("&"));
		// a label|tip pair for each of TccExpense's 21 fields
		assertEquals(42, GUtil.getTokens(G.gs("EIF"), '|').length);
	}

	@Test
	public void everyImageLoads() {
		for (String name : new File("src/main/images").list()) {
			Image im = G.getImage(name);
			assertNotNull(name, im);
			assertEquals(name, 16, im.getWidth(null));
		}
		assertNotNull(G.class.getResource("/exc/gifs/ex2.gif"));
	}

	@Test
	public void bootiniPointsAtThisMachine() {
		GXVarMon old = G.vars;
		Applet app = GUtil.app_;
		try {
			G.vars = new GXVarMon(300);
			G.loadSysIni(GUtil.loadFile2GRow("bootini.tbl"));
			assertEquals("localhost", G.vars.getText("SYS@URL"));
			assertEquals(EN, G.vars.getText("SYS@LANGSTART"));
			// the applet start reads the class resource, lines ending at CR LF
			GUtil.app_ = new Applet() {};
			G.vars = new GXVarMon(300);
			G.loadSysIni(G.loadRes("/exc/bootini.tbl"));
			assertEquals("9401", G.vars.getText("SYS@PORT"));
			assertEquals("http://localhost:9402/", G.vars.getText("SYS@WURL"));
		} finally {
			G.vars = old;
			GUtil.app_ = app;
		}
	}
}
