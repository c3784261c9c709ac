package exc.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.fe.FeTestKit;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The secret-string tool from ssLaunch.main against the stand-in server.
 */
public class ssPanelTest
{
	private static ssPanel pan;
	private static List<GEntry> e;

	@BeforeClass
	public static void start() throws Exception
	{
		// the test's own clipboard contents, so that reading it back stays in this JVM: a query of
		// the X selection beside the tool's first setContents stalls them both
		clip().setContents(new StringSelection(""), null);
		FeTestKit.launch(() -> ssLaunch.main(new String[0]));
		pan = (ssPanel)FeTestKit.panel(ssPanel.class);
		// WURL, URL, WCGI, port, userid, password, string, result
		e = FeTestKit.items(pan, GEntry.class);
	}

	/**
	 * Change, then the connection kind picked in the combo, then Authenticate.
	 */
	private static void authenticate(String via, String password) throws Exception
	{
		FeTestKit.press(pan, "Change");
		GTestKit.sync();
		FeTestKit.items(pan, GCombo.class).get(0).setText(via);
		pan.onChange(110, via, null, null);
		e.get(0).setText("http://localhost:" + FeTestKit.server.httpPort() + "/");
		e.get(2).setText("exc");
		e.get(4).setText("jsmith");
		e.get(5).setText(password);
		FeTestKit.press(pan, "Authenticate");
	}

	private static String convert(String s) throws Exception
	{
		e.get(6).setText(s);
		e.get(7).setText("");
		FeTestKit.press(pan, "Convert");
		GTestKit.waitFor(() -> e.get(7).getText().length() > 0);
		return e.get(7).getText();
	}

	private static Clipboard clip()
	{
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	private static Object clipText()
	{
		try
		{
			return clip().getData(DataFlavor.stringFlavor);
		}
		catch(Exception x)
		{
			return null;
		}
	}

	@Test
	public void aConvertedStringConvertsBack() throws Exception
	{
		authenticate("HTTP", "john1");
		GTestKit.waitFor(() -> FeTestKit.button(pan, "Convert").isEnabled());

		String secret = convert("db secret 42");
		// the result shows before the tool puts it on the clipboard
		GTestKit.waitFor(() -> secret.equals(clipText()));
		assertEquals(secret, clipText());
		assertEquals("db secret 42", convert(secret));
	}

	@Test
	public void aWrongPasswordShowsTheServersText() throws Exception
	{
		authenticate("Direct", "wrong");

		GPanel box = FeTestKit.box("The user id or password is not right.");
		FeTestKit.press(box, GPanel.OK);
		GTestKit.waitFor(() -> !box.getPanel().isShowing());
		assertTrue(pan.getPanel().isShowing());
		assertTrue(!FeTestKit.button(pan, "Convert").isEnabled());
	}
}
