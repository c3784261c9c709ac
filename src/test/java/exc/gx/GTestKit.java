package exc.gx;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Shared setup for tests that run panels: the toolkit started once through G.init, a panel that
 * records its messages, and input events. It needs an X display.
 */
public class GTestKit
{
	/** The strings the toolkit itself asks for. */
	private static final String[] BASE = {
		"YES=Yes", "NOX=No", "OKX=OK", "CAN=Cancel", "CLO=Close", "DEL=Delete", "REJ=Reject",
		"ENT=Enter", "OMP=One moment please", "CUL=Calculator", "ERR=Error", "TOD=Today",
		"NON=None", "DYS=Sun|Mon|Tue|Wed|Thu|Fri|Sat",
		"MNS=Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec",
		"GTM=Incorrect entry|Letters only|Letters or blank|Digits only|Digits or blank"
			+ "|Letters or digits|Letters, digits or blank|At most & decimals|At most & digits"
			+ "|Not a number|Must be positive|Number too large|Number too large"
			+ "|At most & characters|At least & characters|Exactly & characters|Entry required"
			+ "|Incorrect date|Latest date is &|Earliest date is &|Dates from &|Valid dates:&"};

	private static boolean init_ = false;

	/**
	 * Runs G.init once. It reads bootini.tbl and lang.pro from the working folder; whichever is
	 * not there is written for it (a local host that is never called, and the strings above) and
	 * removed again.
	 */
	public static synchronized void init() throws Exception
	{
		if(init_)
		{
			// Another test may have dropped the language in between.
			if(GUtil.lang == null)
				GUtil.setLanguage(G.getLanguage());
			return;
		}
		File ini = new File("bootini.tbl");
		File lang = new File("lang.pro");
		boolean fIni = !ini.exists(), fLang = !lang.exists();
		try
		{
			if(fIni)
			{
				FileWriter w = new FileWriter(ini);
				w.write("URL=localhost\nPORT=1\n");
				w.close();
			}
			if(fLang)
			{
				GRow gr = new GRow();
				gr.getRow("NLSBASE_en_US").setArray(0, BASE);
				gr.getRow("NLSFORM_en_US").setArray(0, new String[0]);
				gr.getRow("LANG").setArray(0, new String[] {"en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1"});
				gr.saveFile("lang.pro", false);
			}
			// A missing string then gives null or "" instead of blocking the test for good.
			G.setAbort(false);
			G.useLangPro(false);
			G.init();
		}
		finally
		{
			if(fIni)
				ini.delete();
			if(fLang)
				lang.delete();
		}
		init_ = true;
	}

	/**
	 * Shows the panel in a frame of its own, as the program does, and paints it once; onStart,
	 * onOpen and the first paint, which puts the cursor on the first field, have run when this
	 * returns.
	 */
	public static GXFrame show(GPanel pan) throws Exception
	{
		init();
		GXFrame frame = new GXFrame(pan);
		final GXPanelCanvas c = pan.getPanel();
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Graphics g = c.getGraphics();
				g.setClip(0, 0, c.getWidth(), c.getHeight());
				c.paint(g);
			}
		});
		return frame;
	}

	/**
	 * Waits until the events posted so far have been handled.
	 */
	public static void sync() throws Exception
	{
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
	}

	/**
	 * Whether the panel's canvas has had its first paint, which moves the cursor to the first tab
	 * stop when another panel took the cursor since the panel started.
	 */
	public static boolean painted(GPanel pan)
	{
		return pan.getPanel().clipRect_ != null;
	}

	public static void waitFor(BooleanSupplier cond) throws Exception
	{
		for(int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			Thread.sleep(50);
		sync();
	}

	/**
	 * Posts a press and a release of the left button at x, y of the component. They are handled
	 * later on the event thread, so a click that pops a modal panel does not block the caller.
	 */
	public static void click(Component c, int x, int y)
	{
		long now = System.currentTimeMillis();
		post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
				false, MouseEvent.BUTTON1));
		post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now + 1, 0, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	/**
	 * Clicks the middle of an item of the panel.
	 */
	public static void click(GPanel pan, GXItem item)
	{
		click(pan.getPanel(), item.x + item.cx / 2, item.y + item.cy / 2);
	}

	/**
	 * Hands a key press to the component's key listeners on the event thread, as AWT does for the
	 * component with the keyboard focus.
	 */
	public static void key(final Component c, final int code, final char ch) throws Exception
	{
		key(c, code, ch, 0);
	}

	/**
	 * The same with modifier keys held (e.g. InputEvent.SHIFT_DOWN_MASK).
	 */
	public static void key(final Component c, final int code, final char ch, final int modifiers) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				KeyEvent ke = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch);
				KeyListener[] kl = c.getKeyListeners();
				for(int i = 0; i < kl.length; i++)
					kl[i].keyPressed(ke);
			}
		});
	}

	/**
	 * Posts a key press to the component that has the keyboard focus, as the keyboard does, once
	 * one has it (fails without).
	 */
	public static void keyToFocusOwner(int code, char ch) throws Exception
	{
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component[] owner = new Component[1];
		waitFor(() -> (owner[0] = kfm.getFocusOwner()) != null);
		if(owner[0] == null)
			throw new AssertionError("no focus owner");
		post(new KeyEvent(owner[0], KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
		sync();
	}

	/**
	 * Types the text into the component, one key press per character.
	 */
	public static void type(Component c, String text) throws Exception
	{
		for(int i = 0; i < text.length(); i++)
			key(c, KeyEvent.getExtendedKeyCodeForChar(text.charAt(i)), text.charAt(i));
	}

	private static void post(AWTEvent e)
	{
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	/**
	 * The first item of the panel whose text is the given label.
	 */
	public static GXItem find(GPanel pan, String label)
	{
		GVector items = pan.getItems();
		for(int i = 0; i < items.size(); i++)
		{
			GXItem item = (GXItem)items.elementAt(i);
			if(item.getText_().equals(label))
				return item;
		}
		return null;
	}

	/**
	 * A panel that adds the given items where asked in onStart and records the messages that
	 * reach it as "msg:obj".
	 */
	public static class Pan extends GPanel
	{
		public final Vector msgs = new Vector();
		private final Vector adds = new Vector();

		public Pan()
		{
			super(false);
			setSize(300, 200);
		}

		public Pan put(int x, int y, int cx, int cy, GXItem item)
		{
			adds.addElement(new Object[] {new int[] {x, y, cx, cy}, item});
			return this;
		}

		public void onStart()
		{
			for(int i = 0; i < adds.size(); i++)
			{
				Object[] o = (Object[])adds.elementAt(i);
				int[] r = (int[])o[0];
				add(r[0], r[1], r[2], r[3], (GXItem)o[1]);
			}
		}

		public boolean onChange(int msg, Object o1, Object o2, Object o3)
		{
			msgs.addElement(msg + ":" + o1);
			return true;
		}
	}
}
