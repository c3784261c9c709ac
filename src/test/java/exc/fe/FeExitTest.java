package exc.fe;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.gx.GTestKit;

import java.security.Permission;

import org.junit.Test;

/**
 * Exit from the work list writes local.pro and ends the program. The program's System.exit is
 * caught here, so that the test JVM goes on.
 */
public class FeExitTest
{
	private static volatile Integer status = null;

	@Test
	@SuppressWarnings("removal")
	public void exitWritesLocalProAndEndsTheProgram() throws Exception
	{
		FeTestKit.start();
		FeList fl = FeTestKit.signOn("jsmith", "john1");
		new java.io.File("local.pro").delete();
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int code)
			{
				status = code;
				throw new SecurityException("exit " + code);
			}
		});
		try
		{
			FeTestKit.menu(fl, "EXT");
			GTestKit.waitFor(() -> status != null);
		}
		finally
		{
			System.setSecurityManager(null);
		}

		assertEquals(Integer.valueOf(0), status);
		assertEquals("jsmith", GRow.loadFile("local.pro").getText(0));
	}
}
