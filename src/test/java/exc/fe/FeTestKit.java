package exc.fe;

import exc.client.GHost;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GXFrame;
import exc.gx.GXItem;
import exc.gx.GXPanelCanvas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.ExcServer;

/**
 * Shared setup for the front end tests: the stand-in server in this JVM on free ports, its data a
 * copy of stubs/data; the program started as FeLaunch.main starts it, with bootini.tbl pointed at
 * that server while G.init reads it. The files the program writes in the working folder are
 * removed when the JVM ends, and those that were there before are put back. It needs an X display.
 */
public class FeTestKit
{
	private static File data = null;
	public static ExcServer server = null;
	private static File saved = null;
	private static byte[] bootini = null;
	private static final StringBuffer trace_ = new StringBuffer();
	/** Whether the program was started in this JVM; a later sign-on takes a new sign-on panel. */
	public static boolean started = false;

	/**
	 * The data folder, a copy of stubs/data made on the first call.
	 */
	public static File data() throws Exception
	{
		if(data != null)
			return data;
		data = Files.createTempDirectory("fedata").toFile();
		Runtime.getRuntime().addShutdownHook(new Thread(FeTestKit::restore));
		Path src = new File("stubs/data").toPath();
		try(Stream<Path> all = Files.walk(src))
		{
			for(Path p : (Iterable<Path>)all::iterator)
			{
				Path to = data.toPath().resolve(src.relativize(p).toString());
				if(Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return data;
	}

	/**
	 * Writes a file of the data folder, e.g. a user of the test's own.
	 */
	public static void write(String name, String... lines) throws Exception
	{
		File f = new File(data(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/**
	 * Starts the server on free ports and the program as FeLaunch.main does; the lines given are
	 * added to bootini.tbl. Returns the sign-on panel once it shows.
	 */
	public static FeLogon start(String... ini) throws Exception
	{
		launch(() -> FeLaunch.main(new String[0]), ini);
		return waitLogon(null);
	}

	/**
	 * Starts the server on free ports and the main method given (once a JVM), with bootini.tbl
	 * pointed at the server while it runs.
	 */
	public static void launch(Runnable main, String... ini) throws Exception
	{
		// MouseEvent's class set-up takes the toolkit lock: done while a window shows, it can
		// deadlock with the toolkit thread handling a mouse crossing event
		Class.forName("java.awt.event.MouseEvent");
		server();
		saved = Files.createTempDirectory("feroot").toFile();
		for(String n : new File(".").list())
			if(isRunFile(n))
				Files.move(new File(n).toPath(), new File(saved, n).toPath());
		File f = new File("bootini.tbl");
		bootini = Files.readAllBytes(f.toPath());
		List<String> lines = new ArrayList<String>();
		for(String s : new String(bootini, StandardCharsets.ISO_8859_1).split("\r?\n"))
			if(!s.startsWith("PORT=") && !s.startsWith("WURL=") && !s.startsWith("URL="))
				lines.add(s);
		lines.add("URL=localhost");
		lines.add("PORT=" + server.socketPort());
		lines.add("WURL=http://localhost:" + server.httpPort() + "/");
		lines.addAll(Arrays.asList(ini));
		Files.write(f.toPath(), lines, StandardCharsets.ISO_8859_1);
		started = true;
		try
		{
			main.run();
		}
		finally
		{
			Files.write(f.toPath(), bootini);
			bootini = null;
		}
	}

	/**
	 * The server, started on free ports on the first call.
	 */
	public static ExcServer server() throws Exception
	{
		if(server == null)
		{
			server = new ExcServer(data(), null, new File(data, "mail.txt"));
			server.start(0, 0);
		}
		return server;
	}

	/**
	 * A sign-on panel in a frame of its own, as FeLaunch.main opens it, once it shows.
	 */
	public static FeLogon logon() throws Exception
	{
		FeLogon old = FeLogon.fe;
		new GXFrame((GPanel)G.loadObject("exc.fe.FeLogon"), true, true);
		return waitLogon(old);
	}

	private static FeLogon waitLogon(FeLogon old) throws Exception
	{
		// painted too: a panel's first paint that comes after the next sign-on panel has started
		// takes the cursor from that panel (to Exit) while the test fills it in and clicks
		BooleanSupplier shown = () -> FeLogon.fe != old && FeLogon.fe != null && FeLogon.fe.getPanel().isShowing()
			&& GTestKit.painted(FeLogon.fe);
		// as long as panel() waits: a slow machine may take more than one waitFor to show it
		for(int i = 0; i < 6 && !shown.getAsBoolean(); i++)
			GTestKit.waitFor(shown);
		return FeLogon.fe;
	}

	/**
	 * Fills in the user id and password and presses Sign in.
	 */
	public static void signIn(FeLogon pan, String user, String password) throws Exception
	{
		List<GEntry> e = items(pan, GEntry.class);
		e.get(0).setText(user);
		e.get(1).setText(password);
		press(pan, G.gs_("SGX"));
	}

	/**
	 * The panel of the class shown in any window, once it shows (null after about 30 seconds);
	 * finds also the panels the program does not register.
	 */
	public static GPanel panel(Class<?> cls) throws Exception
	{
		for(int i = 0; i < 6 && find(cls) == null; i++)
			GTestKit.waitFor(() -> find(cls) != null);
		return find(cls);
	}

	private static GPanel find(Class<?> cls)
	{
		for(Window w : Window.getWindows())
		{
			GPanel p = w.isShowing() ? find(w, cls) : null;
			if(p != null)
				return p;
		}
		return null;
	}

	private static GPanel find(Container c, Class<?> cls)
	{
		if(c instanceof GXPanelCanvas && cls.isInstance(((GXPanelCanvas)c).getControl()))
			return (GPanel)((GXPanelCanvas)c).getControl();
		for(Component k : c.getComponents())
		{
			GPanel p = k instanceof Container ? find((Container)k, cls) : null;
			if(p != null)
				return p;
		}
		return null;
	}

	/**
	 * The items of the panel of the class, in the order they were added.
	 */
	public static <T> List<T> items(GPanel pan, Class<T> cls)
	{
		List<T> l = new ArrayList<T>();
		for(int i = 0; i < pan.getItems().size(); i++)
			if(cls.isInstance(pan.getItems().elementAt(i)))
				l.add(cls.cast(pan.getItems().elementAt(i)));
		return l;
	}

	/**
	 * The text of the mail file the server writes, empty without one.
	 */
	public static String mail() throws Exception
	{
		File f = new File(data(), "mail.txt");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Clicks the button of the panel that has the label.
	 */
	public static void press(GPanel pan, String label)
	{
		GTestKit.click(pan, button(pan, label));
	}

	/**
	 * The button of the panel that has the label.
	 */
	public static GButton button(GPanel pan, String label)
	{
		for(GButton b : items(pan, GButton.class))
			if(b.getText_().equals(label))
				return b;
		throw new AssertionError("no button " + label + " on " + pan.getClass().getName());
	}

	/**
	 * The registered panel of the class once it shows (null after about 30 seconds).
	 */
	public static GPanel showing(String cls) throws Exception
	{
		for(int i = 0; i < 6; i++)
			GTestKit.waitFor(() -> shows(cls));
		return shows(cls) ? G.getObject(cls) : null;
	}

	/**
	 * Whether the registered panel of the class shows. A panel is registered when it is made, and
	 * has its canvas only once its frame is built.
	 */
	public static boolean shows(String cls)
	{
		GPanel pan = G.getObject(cls);
		return pan != null && pan.getPanel() != null && pan.getPanel().isShowing();
	}

	/** The status the program called System.exit with, once trapExit has caught it. */
	public static volatile Integer exitStatus = null;

	/**
	 * Catches the program's System.exit until the security manager is set back to null, so that
	 * the test JVM goes on; the status is kept in exitStatus.
	 */
	@SuppressWarnings("removal")
	public static void trapExit()
	{
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int code)
			{
				exitStatus = code;
				throw new SecurityException("exit " + code);
			}
		});
	}

	/**
	 * The message box showing a line that contains the text (its first line: a box breaks its
	 * text at bars), once it shows (null after about 30 seconds).
	 */
	public static GMessage box(String message) throws Exception
	{
		String text = message.split("\\|")[0];
		for(int i = 0; i < 6 && !hasLine(text); i++)
			GTestKit.waitFor(() -> hasLine(text));
		return hasLine(text) ? (GMessage)G.getObject("exc.gx.GMessage") : null;
	}

	private static boolean hasLine(String text)
	{
		GPanel msg = G.getObject("exc.gx.GMessage");
		if(msg == null || !msg.getPanel().isShowing())
			return false;
		for(int i = 0; i < msg.getItems().size(); i++)
			if(((GXItem)msg.getItems().elementAt(i)).getText_().contains(text))
				return true;
		return false;
	}

	/**
	 * The files the program keeps in its working folder (and the server's data folder) are
	 * removed; those that were there before come back.
	 */
	private static void restore()
	{
		try
		{
			if(bootini != null)
				Files.write(new File("bootini.tbl").toPath(), bootini);
			for(String n : saved == null ? new String[0] : new File(".").list())
				if(isRunFile(n) && new File(n).isFile())
					new File(n).delete();
			for(File f : saved == null ? new File[0] : saved.listFiles())
				Files.move(f.toPath(), new File(f.getName()).toPath());
			if(saved != null)
				saved.delete();
			try(Stream<Path> all = Files.walk(data.toPath()))
			{
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The files the program keeps in its working folder.
	 */
	private static boolean isRunFile(String n)
	{
		return n.endsWith(".pro") || n.startsWith("drf") || n.startsWith("_exc") || n.startsWith("exc")
			|| n.equals("localhost");
	}

	/**
	 * Adds lines at the end of a file of the data folder, e.g. a config line of the test's own.
	 */
	public static void append(String name, String... lines) throws Exception
	{
		Files.write(new File(data(), name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8,
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Signs on from a new sign-on panel and returns the work list once it shows.
	 */
	public static FeList signOn(String user, String password) throws Exception
	{
		signIn(logon(), user, password);
		return (FeList)showing("exc.fe.FeList");
	}

	/**
	 * Closes every window and the work list after a test, and forgets the form's panels.
	 */
	public static void closeAll() throws Exception
	{
		closeWindows();
		G.clearObjects("exc.tea.");
		closeList();
	}

	/**
	 * Closes every window, again until the program's own threads are done: a form's frame watch
	 * (GXPopFrame) shows the work list again within a second of the form's frame going and reloads
	 * the configuration from the host, and what it posts (a refresh with its one-moment box, a
	 * clerk's next look-up) runs on threads of its own. Left running, these would use the next
	 * sign-on's host before it is signed on, or put a modal box over the next sign-on panel.
	 */
	public static void closeWindows() throws Exception
	{
		// a sign-on that has shown the work list waits in launchIt until the list's frame is
		// visible, for good if the frame is disposed first
		GTestKit.waitFor(() -> !busy("exc\\.fe\\.FeLogon\\.launchIt"));
		// idle twice in a row, a moment apart: a thread just started has not entered its code yet
		for(int i = 0, idle = 0; i < 12 && idle < 2; i++)
		{
			for(Window w : Window.getWindows())
				w.dispose();
			GTestKit.waitFor(() -> !busy(BUSY));
			idle = busy(BUSY) ? 0 : idle + 1;
			Thread.sleep(200);
		}
		GTestKit.sync();
	}

	/** A thread that runs the program's watch of a form's frame, a posted message or a pop. */
	private static final String BUSY = "exc\\.gx\\.(GXPopFrame|GXPostMessage|GXAPop|G\\$\\d+)\\..*";

	/**
	 * Whether a thread runs a method whose class and name (class.method) match the pattern.
	 */
	private static boolean busy(String method)
	{
		for(StackTraceElement[] st : Thread.getAllStackTraces().values())
			for(StackTraceElement e : st)
				if((e.getClassName() + "." + e.getMethodName()).matches(method))
					return true;
		return false;
	}

	/**
	 * Closes the work list, as a test does before the next sign-on.
	 */
	public static void closeList() throws Exception
	{
		GPanel list = G.getObject("exc.fe.FeList");
		if(list != null)
			G.getFrame(list.getPanel()).dispose();
		G.removeObject("exc.fe.FeList");
		GTestKit.sync();
	}

	/**
	 * A host of the test's own, signed on to the server as the user.
	 */
	public static GHost host(String user, String password) throws Exception
	{
		GHost h = new GHost("localhost", server().socketPort());
		if(h.logon(user, password) != 0)
			throw new AssertionError(h.getText());
		return h;
	}

	/**
	 * Chooses the menu command of the panel's frame, on a thread of its own as menu events come,
	 * so that a panel it pops does not hold up the caller.
	 */
	public static void menu(GPanel pan, String command)
	{
		new Thread(() -> pan.handleAction(new ActionEvent(pan, ActionEvent.ACTION_PERFORMED, command))).start();
	}

	/**
	 * Has the server print each request it answers (-Dexc.trace) and keeps those lines for
	 * requests(); called before the server starts.
	 */
	public static void trace()
	{
		System.setProperty("exc.trace", "true");
		PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				err.write(b);
				trace_.append((char)b);
			}
		}, true));
	}

	/**
	 * The names of the requests the server answered since trace(), in order.
	 */
	public static List<String> requests()
	{
		List<String> l = new ArrayList<String>();
		for(String s : trace_.toString().split("\n"))
			if(s.startsWith("ExcServer: ") && s.contains(" -> "))
				l.add(s.substring(11, s.indexOf(" -> ")));
		return l;
	}
}
