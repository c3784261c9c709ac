package exc.fe;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.gx.GTestKit;

import org.junit.Test;

/**
 * Exit from the work list writes local.pro and ends the program. The program's System.exit is
 * caught here, so that the test JVM goes on.
 */
public class FeExitTest
{
	@Test
	@SuppressWarnings("removal")
	public void exitWritesLocalProAndEndsTheProgram() throws Exception
	{
		FeTestKit.start();
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		new java.io.File("local.pro").delete();
		FeTestKit.trapExit();
		try
		{
			FeTestKit.menu(fl, "EXT");
			GTestKit.waitFor(() -> FeTestKit.exitStatus != null);
		}
		finally
		{
			System.setSecurityManager(null);
		}

		assertEquals(Integer.valueOf(0), FeTestKit.exitStatus);
		assertEquals("jsmith", GRow.loadFile("local.pro").getText(0));
	}
}
