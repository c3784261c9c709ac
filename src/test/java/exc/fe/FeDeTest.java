/*
 * Runs data entry for a clerk. FeTestKit starts the program once for the class, and the After
 * method closes every window between tests. lookUp signs the clerk on, opens New and looks up an
 * employee number. The first test then opens that employee's form; the second edits T_REGINI.txt
 * so that the profile form appears after the look-up, and writes the old text back afterwards.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Data entry (role 16): a clerk finds an employee by number and enters a form for him.
 */
public class FeDeTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		FeTestKit.trace();
		FeTestKit.start();
	}

	@After
	public void closeAll() throws Exception
	{
		FeTestKit.closeAll();
	}

	/** New from the clerk's work list: the employee number typed and looked up. */
	private static FeDe lookUp(String empno) throws Exception
	{
		FeTestKit.menu(FeTestKit.signOn("kwhite", "kim1"), "NEW");
		FeDe de = (FeDe)FeTestKit.showing("exc.fe.FeDe");
		FeTestKit.items(de, GEntry.class).get(0).setText(empno);
		// The typed text is handed to onChange with code 700 before LUP is pressed, the same
		// pairing FeHelpTest uses for its look-up field.
		de.onChange(700, empno, null, null);
		FeTestKit.press(de, G.gs_("LUP"));
		return de;
	}

	@Test
	public void anEmployeeFoundByNumberGetsANewFormFromTheClerk() throws Exception
	{
		FeDe de = lookUp("100001");
		// The test waits for OK to become enabled before pressing it, since the look-up's result
		// comes in later.
		GTestKit.waitFor(() -> FeTestKit.button(de, GPanel.OK).isEnabled());
		FeTestKit.press(de, GPanel.OK);

		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		// Slot 3 of PROFILE holds the found employee's user id, the role is 16, and the proffill
		// request reached the server.
		assertEquals("jsmith", G.data.getRow("PROFILE").getText(3));
		assertEquals(16, GUtil.getWho());
		assertTrue(FeTestKit.requests().contains("proffill"));
	}

	@Test
	public void withoutTheCountryListTheClerksOwnCountryIsSearched() throws Exception
	{
		File ini = new File(FeTestKit.data(), "config/T_REGINI.txt");
		// The file is read whole so that the finally block can write back the exact old text even
		// if an assertion fails.
		String was = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		try
		{
			// no company and country lists; the profile form comes up after every look-up
			FeTestKit.write("config/T_REGINI.txt", was.replace("REGFILL=Y", "REGFILL=N").replace("DEPROF=N~N", "DEPROF=Y~N"));
			FeDe de = lookUp("100001");

			GPanel prof = FeTestKit.showing("exc.fe.FeProfile");
			assertNotNull(prof);
			assertEquals("jsmith", FeProfile.getData().getText(3));
			FeTestKit.press(prof, GPanel.CANCEL);
			// The look-up panel is cancelled only after the profile panel has gone.
			GTestKit.waitFor(() -> !prof.getPanel().isShowing());
			FeTestKit.press(de, GPanel.CANCEL);
		}
		finally
		{
			FeTestKit.write("config/T_REGINI.txt", was);
		}
	}
}
