package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.gx.GTestKit;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A first start (no lang.pro) with nothing listening at the server's port: the abort's box shows,
 * and the program ends 10 seconds later. Its System.exit is caught here.
 */
public class FeAbortTest
{
	private static volatile boolean shown = false;

	@Test
	@SuppressWarnings("removal")
	public void aFirstStartWithTheServerDownShowsTheAbortBoxAndEnds() throws Exception
	{
		File ini = new File("bootini.tbl");
		byte[] bootini = Files.readAllBytes(ini.toPath());
		FeTestKit.trapExit();
		try
		{
			// port 1: nothing listens there
			Files.write(ini.toPath(), new String(bootini, "ISO-8859-1").replaceAll("(?m)^PORT=.*$", "PORT=1")
				.getBytes("ISO-8859-1"));
			new Thread(() -> FeLaunch.main(new String[0])).start();
			for(int i = 0; i < 6 && FeTestKit.exitStatus == null; i++)
				GTestKit.waitFor(() -> {
					for(Frame f : Frame.getFrames())
						shown |= f.isShowing() && String.valueOf(f.getTitle()).startsWith("Severe Error");
					return FeTestKit.exitStatus != null;
				});
		}
		finally
		{
			System.setSecurityManager(null);
			Files.write(ini.toPath(), bootini);
		}

		assertTrue(shown);
		assertEquals(Integer.valueOf(0), FeTestKit.exitStatus);
	}
}
