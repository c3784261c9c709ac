/*
 * A page's session, created by a GHost logon, is passed to FeLaunch through AppletHost parameters.
 * The client must reach the work list as that user and write user.pro into the redirected home
 * folder.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.client.WCRemoteProcletCall;
import exc.gx.G;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import host.AppletHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FeLaunch started as the browser's plug-in starts it, from a page that has signed on.
 */
public class FeLaunchAppletTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void thePagesSessionSignsOnThroughGetsess() throws Exception
	{
		int http = FeTestKit.server().httpPort();
		GHost page = new GHost("localhost", FeTestKit.server.socketPort());
		page.logon("jsmith", "john1");
		// The session id is private to WCRemoteProcletCall, so it is read by reflection from the
		// signed-on host.
		Field f = WCRemoteProcletCall.class.getDeclaredField("session_");
		f.setAccessible(true);
		// the applet keeps its files in the user's home
		System.setProperty("user.home", home.getRoot().getPath());
		Map<String, String> p = new HashMap<String, String>();
		p.put("SESSIONID", (String)f.get(page));
		p.put("URL", "");
		// WURL points at the test server's HTTP port, the same one the page URL below uses.
		p.put("WURL", "http://localhost:" + http + "/");
		p.put("WCGI", "exc");
		new AppletHost(new URL("http://localhost:" + http + "/exc.html"), p).run(new FeLaunch());

		assertNotNull(FeTestKit.showing("exc.fe.FeList"));
		assertEquals("jsmith", G.data.getRow("USER").getText(3));
		assertTrue(new File(home.getRoot(), "user.pro").exists());
	}
}
