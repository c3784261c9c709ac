/*
 * Checks that signing on with updates turned on fetches a newer file found in the server's update
 * folder once Yes is pressed on the box that offers it. Afterwards the new copy is read from a
 * .new file, and a file with a leading underscore exists.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.gx.G;
import exc.gx.GPanel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Sign-on with SYS@UPDATES=Y and a newer file in the server's update folder.
 */
public class FeUpdateTest
{
	@Test
	public void aNewerFileIsDownloadedAndApplied() throws Exception
	{
		FeTestKit.write("updates/exc0demo.txt", "hello from the update");
		FeTestKit.signIn(FeTestKit.start("UPDATES=Y"), "jsmith", "john1");

		// The box is found by its text from the language table, and pressing YES accepts the
		// update.
		FeTestKit.press(FeTestKit.box(G.gss("TRT", "0")), GPanel.YES);

		assertTrue(FeTestKit.box(G.gs_q("PRA")) != null);
		assertEquals("hello from the update", new String(Files.readAllBytes(new File("exc0demo.new").toPath())).trim());
		assertTrue(new File("_exc0demo.txt").exists());
	}
}
