package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.gx.G;
import exc.gx.GPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Sign-on with SYS@UPDATES=Y and a newer zip in the server's update folder, written as
 * ZipOutputStream writes it: the entry's size follows its data.
 */
public class FeUpdateZipTest
{
	@Test
	public void aZipWhoseEntrySizeFollowsItsDataIsUnpacked() throws Exception
	{
		File zip = new File(FeTestKit.data(), "updates/exc1demo.zip");
		zip.getParentFile().mkdirs();
		try(ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip)))
		{
			z.putNextEntry(new ZipEntry("excdemo1.txt"));
			z.write("hello from the zip".getBytes());
		}
		FeTestKit.signIn(FeTestKit.start("UPDATES=Y"), "jsmith", "john1");

		FeTestKit.press(FeTestKit.box(G.gss("TRT", "0")), GPanel.YES);

		assertTrue(FeTestKit.box(G.gs_q("PRA")) != null);
		assertEquals("hello from the zip", new String(Files.readAllBytes(new File("excdemo1.txt").toPath())));
	}
}
