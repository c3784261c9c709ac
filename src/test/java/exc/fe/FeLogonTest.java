/*
 * Drives the sign-on panel against the in-JVM server that FeTestKit.start creates once for the
 * class, with each test opening a fresh panel through FeTestKit.logon and signing in through its
 * entries and button. Before each test, the global host is pointed at the server again. After each
 * test, the work list's frame is disposed and its registration dropped, so that showing() waits
 * for the list the next sign-on makes. The checks cover the local .pro files, the server's
 * wrong-password text, the background logon of a later panel, and a two-word user id.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing on from FeLaunch.main against the stand-in server.
 */
public class FeLogonTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		FeTestKit.start();
	}

	/**
	 * Each test signs on as a program just started does, with a host of its own.
	 */
	@Before
	public void newHost()
	{
		// The server was started on a free port, so the port is read from it rather than fixed.
		G.setHost("localhost", FeTestKit.server.socketPort());
	}

	@After
	public void closeList() throws Exception
	{
		GPanel list = G.getObject("exc.fe.FeList");
		if(list != null)
			G.getFrame(list.getPanel()).dispose();
		// Dropping the registration means a lookup by class name can only find a list that a later
		// sign-on creates.
		G.removeObject("exc.fe.FeList");
		GTestKit.sync();
	}

	@Test
	public void signOnWritesTheLocalFilesAndOpensTheWorkList() throws Exception
	{
		FeTestKit.signIn(FeTestKit.logon(), "jsmith", "john1");

		assertNotNull(FeTestKit.showing("exc.fe.FeList"));
		assertEquals("jsmith", GRow.loadFile("user.pro").getText(3));
		assertEquals("jsmith", GRow.loadFile("local.pro").getText(0));
		// config.pro's first sub-row must hold an entry whose field 0 is T:REGINI.
		assertTrue(GRow.loadFile("config.pro").getRow(0).findRow(0, "T:REGINI") != null);
		assertEquals(1, GRow.loadFile("prefill.pro").count());
	}

	@Test
	public void wrongPasswordShowsTheServersTextAndKeepsThePanel() throws Exception
	{
		FeLogon pan = FeTestKit.logon();
		FeTestKit.signIn(pan, "jsmith", "wrong");

		GMessage box = FeTestKit.box("The user id or password is not right.");
		FeTestKit.press(box, GPanel.OK);
		// Waits for the box to close before checking, so the panel is known to stay up once the
		// user can type again.
		GTestKit.waitFor(() -> !box.getPanel().isShowing());
		assertTrue(pan.getPanel().isShowing());
	}

	@Test
	public void signingOnAgainGoesOnFromTheBackgroundLogon() throws Exception
	{
		FeTestKit.signIn(FeTestKit.logon(), "jsmith", "john1");
		FeTestKit.showing("exc.fe.FeList");
		// Calls the @After method directly so the second sign-on starts without a list; running it
		// again after the test is harmless, since it checks for null.
		closeList();

		// the host keeps its session, so the background logon of user.pro's user succeeds
		FeLogon pan = FeTestKit.logon();
		// postDone_ is private, so it is read by reflection.
		Field done = FeLogon.class.getDeclaredField("postDone_");
		done.setAccessible(true);
		GTestKit.waitFor(() -> Integer.valueOf(0).equals(get(done, pan)));
		// The assertion repeats the wait's condition, so a wait that ends without reaching 0 fails
		// here.
		assertEquals(0, done.get(pan));
		FeTestKit.signIn(pan, "jsmith", "john1");

		assertNotNull(FeTestKit.showing("exc.fe.FeList"));
		assertEquals("jsmith", G.data.getRow("USER").getText(3));
	}

	@Test
	public void aUserIdWithASpaceSignsTheFirstOnAsTheSecond() throws Exception
	{
		// The first word of the id goes with the password given, and the USER row must afterwards
		// name the second word's user.
		FeTestKit.signIn(FeTestKit.logon(), "kwhite jsmith", "kim1");

		assertNotNull(FeTestKit.showing("exc.fe.FeList"));
		assertEquals("jsmith", G.data.getRow("USER").getText(3));
	}

	/**
	 * Wraps IllegalAccessException so the read can run inside a waitFor lambda, which cannot throw
	 * checked exceptions.
	 */
	private static Object get(Field f, Object o)
	{
		try
		{
			return f.get(o);
		}
		catch(IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}
}
