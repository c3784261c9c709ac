package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GData;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDNumber;
import exc.com.GXLangText;
import exc.com.WCDate;
import exc.fe.FeProfile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/***********************************************************************************************
*	<code><strong>G</strong> is the global class.
*
************************************************************************************************
*/
public class G extends GUtil
{
    /**<code>WRK</code>pseudo-constant field 
    */
    public static final int WRK_PREPNAME = 0;
    /**<code>WRK</code>pseudo-constant field 
    */
    public static final int WRK_SUBNAME = 1;
    /**<code>WRK</code>pseudo-constant field 
    */
    public static final int WRK_APPNAME = 2;
    /**<code>WRK</code>pseudo-constant field 
    */
    public static final int WRK_ROUTE = 3;
    /**<code>EDIT</code>pseudo-constant field 
    */
    public static final int RESIZE = 1;
    /**<code>EDIT</code>pseudo-constant field 
    */
    public static final int MOVE = 2;
    
    /**constant profile name for REJECT table
    */
    public static final String REJECT = "REJECT";
    /**constant profile name for PREPARERS table
    */
    public static final String PREPARERS = "PREP";
    /**constant profile name for USER table
    */
    public static final String USER = "USER";
	/**constant profile name for PROFILE row
    */
    public static final String PROFILE = "PROFILE";
	/**constant profile name for PREFILL row
    */
    public static final String PREFILL = "SYS@PREFILL";
	/**constant profile name for OPTIONS table 
    */
    public static final String OPTIONS = "OPTIONS";
    /**constant profile name for WORK table
    */
    public static final String WORK = "WRK";
    /**constant profile name for WORKLIST table
    */
    public static final String WORKLIST = "WORKLIST";
	/**used by <code>GPanel</code> to set border pop location of form
	*/
	public static final int TOP = 0;
	/**used by <code>GPanel</code> to set border pop location of form
	*/
	public static final int BOTTOM = 1;
	/**used by <code>GPanel</code> to set border pop location of form
	*/
	public static final int LEFT = 2;
	/**used by <code>GPanel</code> to set border pop location of form
	*/
	public static final int RIGHT = 3;
	/**used by <code>GPanel</code> to set border pop location of form
	*/
	public static final int CENTER = 4;

	/**used by <code>GXBorder</code>
	*/
	public static final int ETCHIN = 2;
	/**used by <code>GXBorder</code>
	*/
	public static final int ETCHOUT = 3;
	/**used by <code>GXBorder</code>
	*/
	public static final int RAISED = 4;
	/**used by <code>GXBorder</code>
	*/
	public static final int INSET = 5;

    /** To limit NUMBER to 11 digits */
    protected static final double MAX_NUMBER = 1.0E+11;
    /**constant (static) for item type ENTRY
    */
    protected static final int ITEM_ENTRY = 0;
    /**constant (static) for item type NUMBER
    */
    protected static final int ITEM_NUMBER = 1;
    /**constant (static) for item type TEXTAREA
    */
    protected static final int ITEM_TEXTAREA = 2;
    /**constant (static) for item type TEXT
    */
    protected static final int ITEM_TEXT = 3;
    /**constant (static) for item type LTEXT
    */
    protected static final int ITEM_LTEXT = 4;
    /**constant (static) for item type GROUPBOX
    */
    protected static final int ITEM_GROUPBOX = 5;
    /**constant (static) for item type CHOICE
    */
    protected static final int ITEM_CHOICE = 6;
    /**constant (static) for item type PICTURE
    */
    protected static final int ITEM_PICTURE = 7;
    /**constant (static) for item type Spread
    */
    public static final int ITEM_SPREAD = 8;
    /**constant (static) for item type PANEL
    */
    protected static final int ITEM_PANEL = 9;
    /**constant (static) for item type CALCULATOR
    */
    protected static final int ITEM_CALCULATOR = 10;
    /**constant (static) for item type CALENDAR
    */
    protected static final int ITEM_CALENDAR = 11;
    /**constant (static) for item internal only <code>GPanels</code>
    */
    protected static final int ITEM_INTERNAL = 12;
    /**constant (static) for item type DRAW
    */
    protected static final int ITEM_DRAW = 13;
    /**constant (static) for item type CUSTOM
    */
    protected static final int ITEM_CUSTOM = 100;
    /**constant (static) for item type COMBO
    */
    protected static final int ITEM_COMBO = 101;
    /**constant (static) for item type DATE
    */
    protected static final int ITEM_DATE = 102;
    /**constant (static) for item type NUMCALC
    */
    protected static final int ITEM_NUMCALC = 103;
    /**constant (static) for item type CHECKBOX
    */
    protected static final int ITEM_CHECKBOX = 104;
    /**constant (static) for item type RADIOGROUP
    */
    protected static final int ITEM_RADIOGROUP = 105;
    /**constant (static) for item type BUTTONGROUP
    */
    protected static final int ITEM_BUTTONGROUP = 106;
    /**constant (static) for item type BUTTON
    */
    protected static final int ITEM_BUTTON = 107;
    /**constant (static) for item type LIST
    */
    protected static final int ITEM_LIST = 108;
    /**constant (static) for item type TABS
    */
    protected static final int ITEM_TABS = 109;
    /**constant (static) for not applicable
    */
    protected static final int NA = 0;
    /**constant (static) for default ENTRY field width
    */
    protected static final int ITEM_INPUT_CX = 50;
    /**constant (static) for default ENTRY field height
    */
    protected static final int ITEM_INPUT_CY = 16;
    /**constant (static) for alignment
    */
    protected static final int ITEM_ALIGN_SPACER = 2;

	/**constant (static) for drawing border type
	*/
	protected static final int GROUPBOX = 0;
	/**constant (static) for drawing border type
	*/
	protected static final int LINE = 1;

	/**constant (static) for drawing lines style
	*/
	public static final int NOLINES = 0;
	/**constant (static) for drawing lines style
	*/
	public static final int YLINES = 1;
	/**constant (static) for drawing lines style
	*/
	public static final int XLINES = 2;

    public static Font DEFAULT_FONT = null; 
    public static Font FONT_BOLD = null; 
    public static Font FONT_ITALIC = null; 

	public static Font TIMES13 = null;        

    /**constant (static) background of standard Panels
    */
    public static Color COLOR_PANEL_BACKGROUND = new Color(200, 216, 248);
    /**constant (static) selected color
    */
    public static final Color COLOR_SELECTED = new Color(32, 32, 128);
    /**constant (static) disabled color
    */
    public static final Color COLOR_DISABLED = new Color(128, 128, 128);
    /**constant (static) MS Color
    */
    public static final Color MS_GRAY = new Color(224, 224, 224);
    /**todays date
    */
    protected static final double today_ = WCDate.today();
    /**hidden frame used for loading images
    */
    protected static Frame frame_ = null;
    /**main panel
    */
    protected static GPanel main_ = null;

    /**host session
    */
    private static GHost session_ = null;
    /**
     * When set, hosts are built in socket mode with port_.
     */
    private static String sessionID_ = null;
    private static int port_ = 0;
    private static String cgi_ = null;
    private static URL http_ = null;

    public static final int OS_UNKNOWN = 0;
    public static final int OS_WIN = 1;
    public static final int OS_MAC = 2;
    public static final int OS_SUN = 3;
    public static final int OS_AIX = 4;
    
    public static final int VENDOR_UNKNOWN = 0;
	public static final int VENDOR_MS = 1;
	public static final int VENDOR_NC = 2;

    /**timeout value in millis
    */
    protected static final int tipMillis_ = 400;
    private static final boolean trace = false;

    /**Variables by name
    */
    public static GXVarMon vars = null;

    /**EXR by name
    */
    public static GXExrMon exr = null;

    /**ALL fonts are kept in here
    */
    private static Hashtable fontHash_ = new Hashtable(50);

    /**scratch buffer for font keys
    */
    private static StringBuffer fontBuffer_ = new StringBuffer(80);

    /**Last date used for current panel
    */
    private static double lastDateUsed_ = G.today();

    /**set by GPanel key processing
    */
    private static boolean blockMouse_ =false;

    /**the calculator
    */
    private static GCalc calc_ = null;

    /**the global FLY
    */
    private static GXFly fly_ = null;
    /**the tip watcher
    */
    public static GXWatcher tip_ = null;
    /**to do tips
    */
    private static Thread tipThread_ = null;
    /**for killing VM
    */
    private static Thread abortThread_ = null;
    /**panel that has the focus
    */
    private static GPanel panelFocus_ = null;
    /**loaded images by name
    */
    protected static Hashtable imageHash_ = new Hashtable(200);
    /**registered panels by name
    */
    private static Hashtable objectHash_ = new Hashtable(200);
    private static Hashtable profileHash_ = new Hashtable(10);
    /**pop frames
    */
    private static Vector pops_ = new Vector();
    /**Current object that is being tracked
    */
    protected static GXItem trackingObject_ = null;
    /**stack of tracked items
    */
    private static Stack tracking_ = new Stack();
    /**the clipboard
    */
    public static GXClipboard clipboard = null;

    /**small sort arrow image
    */
    protected static Image butDown_ = null;
    /**small sort arrow image
    */
    protected static Image butUp_ = null;
	/**MS VM or Netscape
	*/
	private static int vendor_ = VENDOR_UNKNOWN;
    /**defines OS type
    */
    private static int os_ = OS_UNKNOWN;
    public static final boolean real = true;

    /**DATA object that has save methods
    */
    public static GData data = null;

    private static MediaTracker tracker_ = null;
    private static Graphics gr_ = null;
    private static Image im_ = null;

    private static GRow smartList = null;
    /**
     * One row per list: update flag, save type spec and maximum count.
     */
    private static GRow smartListAttrs = null;
	/**
	 * List name to an array of {tag, text} pairs.
	 */
	private static Hashtable smartListTags = null;
    private static GRow form1_ = null;
    private static GRow last_ = null;
    private static boolean nl_ = true;

    /**last item that move acted upon
    */
    protected static GXItem lastMove_ = null;
    private static String qualifier_ = null;

	private static StringBuffer cl_ = new StringBuffer();
    private static StringBuffer vsValue_ = null;
    private static StringBuffer vsName_ = null;
    private static String[] days_ = null;
    private static String[] months_ = null;

    /** prefix of the <code>NLSFORMC_<em>language name</em></code> entry in <code>lang.pro</code>.
    */
    public static final String NLSFORMC = "NLSFORMC";
    /** prefix of the <code>NLSFORM_<em>language name</em></code> entry in <code>lang.pro</code>.
    */
    public static final String NLSFORM = "NLSFORM";
    /** prefix of the <code>NLSBASE_<em>language name</em></code> entry in <code>lang.pro</code>.
    */
    public static final String NLSBASE = "NLSBASE";
    /** default language if <code>lang.pro</code> can not be loaded and no start language is set.
    */
    private static final String NLSSTART =
        "en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1";
    /** current <code>NLSFORM_<em>language name</em></code> or <code>lang.pro</code> entry.
    */
    private static String rfName_ = null;
    /** contents of <code>NLSBASE</code> entry for language.
    */
    private static GXLangText rc_ = null;
    /** contents of <code>NLSFORM_<em>language name</em></code> entry for language.
    */
    private static GXLangText rf_ = null;
    /** contents of any other language form entry for language.
    */
    private static GXLangText rs_ = null;
    /** Name of language localization, in upper case.
    */
    private static String locale_ = null;
    /** Name of the current <code>NLSFORM</code> entry.
    */
    private static String nlsform_ = null;
    /** Contents of current <code>lang.pro</code>
    */
    private static GRow langPro_ = null;
    /** Role bits granted by '*' in <code>letters2int</code>.
    */
    public static final int WHODEF = 16495;
    /** Optional input filter.
    */
    public static GFilterInt filter_ = null;
    /** This variable is set only for use by a <code>GPanel</code>
    */
    public static InputEvent event_ = null;
    /** Simple access strings
    */
    private static String access_ = "";
    /**
     * When false, setLangEx does not write lang.pro.
     */
    private static boolean useLangPro_ = true;
    /**
     * When false, missing strings return null or "" and a failed language fetch ends init quietly.
     */
    private static boolean fAbort_ = true;


    /**********************************************************************
    * Draws a rectangle that looks like a button.
    * @param	g 		graphics area to draw on
    * @param	x, y	starting coordinates
    * @param	cx, cy	width, height (i.e. distance from (x,y) to the opposite corners)
    * @param	c		background color
    * @param	thick	thickness of the shadow lines
    * @param	fUp true if the button is not depressed.
    **/
    public static final void Draw3DBox(Graphics g, int x, int y, int cx, int cy, Color c, int thick, boolean fUp)
    {
        //  Get the lighter and darker versions of the bg color.
        //  These colors depend on the color being rendered.
        //
        Color brighter = c.brighter();
        Color darker = c.darker();

        //  Paint the bg.
        //
        g.setColor(c);
        // The fill leaves room for the shadow lines: with thick 2 and cx 10, it is 6 wide starting
        // at x+2.
        g.fillRect(x+thick, y+thick, cx-2*thick, cy-2*thick);

        //  Calcuate the two (2) shadow colors depending on fUp.
        //
        int i;
        // A raised button is lit on top and left; a pressed one is shaded there.
        g.setColor(fUp ? brighter : darker);

        //  Paint the lines on the upper-half.
        //
        for (i = 0; i < thick; i++) {
            g.drawLine(x+i, y+i, x+cx-(i+1) , y+i); //top
            g.drawLine(x+i, y+i+1, x+i, y+cy-(i+1));
        }

        //  bot/right shadow should be opposite color.
        //
        g.setColor(fUp ? darker : brighter);

        //  Paint the lines on the lower-half.
        //
        for (i = 1; i <= thick; i++) {
            // The bottom and right lines start at i = 1, so the outermost lands on y+cy-1 and
            // x+cx-1, the last pixel inside the box.
            g.drawLine(x+i-1, y+cy-i, x+cx-i, y+cy-i);  //bottom
            g.drawLine(x+cx-i, y+i-1, x+cx-i, y+cy-i);  //right
        }
    }

    /**********************************************************************
    * Draws text in a rectangle with the standard justification.
    * @param    g 		graphics area to draw on
    * @param    x, y  	co-ordinates of top left corner
    * @param    cx, cy  width and height of the box
    * @param    just 	how to justify the text, one of LEFT, RIGHT, CENTER
    * @param	textColor text color
    * @param    fEnabled if true, draw normally, otherwise draw "disabled"
    * @see      Draw3DBox
    **/
    public static final void DrawTextInBox(Graphics g, int x, int y, int cx, int cy, String text, Color textColor, int just, boolean fEnabled)
    {
        int rem = text.length();
        // Empty text draws nothing.
        if (rem == 0)
            return;

        FontMetrics fm = g.getFontMetrics();
        int yChar = fm.getAscent();
        int cc = 0, rr = 0, xx = 0, yy = 0;
        int tt = 0; //tiny tracker
		Color cb = null, cf = null;

        g.setColor(textColor); 
        rr = text.indexOf("^", cc);
		cf = textColor;
		// Disabled text is drawn gray over a white copy one pixel down and right.
		if (!fEnabled) {
			cb = Color.white;
			cf = COLOR_DISABLED;
		}
        //  Draw text. According to justifaction.
        //
        switch (just)
        {
            case LEFT:
                xx = x + 2;
                yy = y + (cy/2) + (yChar/2);
                // if too big, chop.
                if (fm.stringWidth(text) > cx)
                {
					int end = chopData(fm, text, cx);
					text = text.substring(0, end);
                 }
                drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
                break;
            case RIGHT:
                xx = x + cx - fm.stringWidth(text) - 2;
                yy = y + (cy/2) + (yChar/2);
                drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
                break;
            case CENTER:
				// Allow for tiny button text stacking
				if (rr == -1) {
					xx = x + (cx/2) - (fm.stringWidth(text) / 2);
					yy = y + (cy/2) + (yChar/2);
                	drawStringEx(g, text, xx, yy, fEnabled, cf, cb);
					break;
				}
                while (cc < rem) {
                    if (rr == -1) {
                        // rr turns from the index of the next '^' into the length of the segment.
                        // The last segment runs to the end.
                        rr = rem - cc;
                    } else {
                        rr = rr - cc;
                    }
                    String s = text.substring(cc, cc + rr);
                    xx = x + (cx/2) - (fm.stringWidth(s) / 2);
                    // Line tt is centered at (2*tt+1)*cy/4. With cy = 40 the first two lines sit
                    // at y+10 and y+30, plus half the ascent.
                    yy = y + (((2 * tt) + 1) * (cy/4)) + (yChar/2) ;
                    drawStringEx(g, s, xx, yy, fEnabled, cf, cb);
                    // Skips the '^' itself.
                    cc = cc + rr + 1;
                    tt++;
                    rr = text.indexOf("^", cc);
                }
                break;
        }
    }

    /**
    * Does an async pop of <code>pop</code> and posts <code>msg</code> to the parent panel
    * with all message objects set to <code>null</code>.
    */
    public static final void apop(final GPanel parent, final GPanel pop, String title, final int msg, int x, int y)
    {
        Thread t = new Thread(new GXAPop(parent, pop, title));
        t.start();
        // The message is posted once the pop shows (or after 10 s), so that a handler that closes
        // the pop finds it up: closed before it shows, it would stay up with the frame disabled.
        new Thread() {
            public void run() {
                for (int i = 0; i < 100 && pop.getPanel() != null && !pop.getPanel().isShowing(); i++)
                    GUtil.sleep(100);
                G.postMessage(parent, msg, null, null, null);
            }
        }.start();
    }


    /**
    * Check for editable names.
    */
    public static boolean canEdit(String name)
    {
        // Only "Y" in the update flag allows editing.
        return (smartListAttrs.getRow(name).getText(0).equals("Y"));
    }

    /**
    * Check for savable names.
    */
    public static boolean canSave(String name)
    {
        // Any save type but "N", even an empty one, counts as savable.
        return (!(smartListAttrs.getRow(name).getText(1).equals("N")));
    }

	
    /**
    * Are we still on the same object ? 
    */
    public static void checkMove(GXItem it)
    {
        // The previous item is exited before the new one is entered.
        if (it != lastMove_) {
            if (lastMove_ != null) {
                lastMove_.mouseExited();
            }
            if (it != null) {
                it.mouseEntered();
            }
        }
        lastMove_ = it;

    }
    
    protected static final int chopData(FontMetrics fm, String s, int cxx)
    {
        char[] szText = s.toCharArray();

        int end;
        // The loop body is empty: end shrinks until the first end characters fit in cxx. It starts
        // one below the length, so callers pass only text that is too wide. It returns 0 if
        // nothing fits.
        for (end = szText.length - 1; fm.charsWidth(szText, 0, end) > cxx; end--)
            ;
			return end;
	}


	public static String cl(String name)
	{
		// Reuses a shared buffer; the returned copy stays valid after the next call.
		cl_.setLength(0);
		cl_.append(name);	
		cl_.append(":");	
		return new String(cl_);
	}


    /**
    * Remove objects that are no longer used
    */
    public static final void clearObjects(String prefix)
    {
        // Keys are collected first and removed after both passes, so the table does not change
        // while it is enumerated. The passes take disjoint keys, so an array the size of the table
        // is enough.
        String[] sa = new String[objectHash_.size()];
		GPanel gp;
        int i = 0;

        for (Enumeration e = objectHash_.keys() ; e.hasMoreElements() ;) {
			String s = (String) e.nextElement();
			if (s.startsWith(prefix)) {
            	sa[i++] = s;
				gp = getObject(s);
				gp.freeRes();
				// The focus reference is cleared so that getActivePanel does not return a freed
				// panel.
				if (gp == panelFocus_) {
					panelFocus_ = null;
				}
			}
        }
        for (Enumeration e = objectHash_.keys() ; e.hasMoreElements() ;) {
			String s = (String) e.nextElement();
			// Panels with other prefixes are also dropped once getPanel() returns null, but their
			// resources are not freed here.
			if (!s.startsWith(prefix)) {
				gp = getObject(s);
				if (gp.getPanel() == null) {
            		sa[i++] = s;
				}
			}
        }
        for (int j = 0; j < i; j++) {
            objectHash_.remove(sa[j]);
        }
    }

    private static String[] combineArrays(String[] sa1, String[] sa2)
    {
        String[] out = new String[sa1.length + sa2.length];
        System.arraycopy(sa1, 0, out, 0, sa1.length);
        System.arraycopy(sa2, 0, out, sa1.length, sa2.length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                bo.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bo.toByteArray();
    }

    private static void compressLP(GRow gr)
    {
        // Runs backwards so that deletions do not shift rows still to be visited. NLSFORMC rows
        // also match NLSFORM and are removed too.
        for (int i = gr.count()-1; i >= 0; i--) {
            String s = gr.getRow(i).getName();
            if (s.startsWith(NLSBASE) || s.startsWith(NLSFORM)) {
                gr.delete(i);
            }
        }
    }

    /**
    * Creates object from class and qualifier specification
    */
    public static final GPanel createObject(String name)
    {
        GPanel o = null;

		// Same qualifier rule as swizzle.
		if (qualifier_ != null && !name.startsWith(qualifier_)) {
			name = qualifier_ + name;
		}
        // An already registered panel is reused; newObject does not register what it creates.
        if ((o = getObject(name)) == null) {
            o = newObject(name);
        }
		return o;
    }

	/**deletes the list control
	*/
	public static void deleteListCtl(Object o, String name)
	{
		setListCtl(G.prefixClass(o, name), null);
	}

    /**
    * This fly pops up when the focus is in an item
    */
    protected static final void displayFly(Container c, int x, int y, int cy, int yOffset, String text, Color color,
        boolean alarm, boolean fMouseMove)
    {
        GXFly theFly = getFly();

		// Index 0 puts the fly in front of the container's other children.
		c.add(theFly, 0);
        theFly.setFly(c, x, y + yOffset, cy, text, false, null);
        theFly.setForeground(color);
        theFly.setVisible(true);
        theFly.setMouseMove(fMouseMove);

        if (alarm) {
            GUtil.beep();
        }
    }


    /**************************************************************************************
      * Draws a standard border around an item
      * @param   g      			graphics area to draw on
      * @param   x, y, cx, cy  	size of item (its "real" dimensions)
      */
    protected static final void drawBorder(int style, Graphics g, int x, 
		int y, int cx, int cy, Color color, int thickness)
    {
		switch (style)
		{
		case G.GROUPBOX:
        	// Most styles draw one pixel left of x and two pixels wider. Unknown styles draw
        	// nothing.
        	paintGroup(g, x-1, y, cx+1, cy-1, color, thickness);
			break;
		case G.LINE:
			paintFlat(g, x-1, y, cx+2, cy, color, thickness);
			break;

		case G.ETCHIN:
		case G.ETCHOUT:
			paintEtched(style == G.ETCHIN, g, x-1, y, cx+2, cy, Color.gray, thickness);
			break;
		case G.INSET:
			paintPop(true, g, x-1, y, cx+2, cy, Color.gray, thickness);
			break;
		case G.RAISED:
			paintPop(false, g, x-1, y, cx+2, cy, Color.gray, thickness);
			break;
		default:
			break;
		}
    }

    /////////////////////////////////////////////////////////////////
    // DrawDotLine
    //
    private static final void drawLineDotH(Graphics g, int x1, int y, int x2)
    {
        Color c = g.getColor();
        g.setColor(Color.white);
        // Dashes are 2 pixels every 3 over a white base line. For x1 = 0, x2 = 10 they cover 1-2,
        // 4-5 and 7-8, plus the end pixel 9.
        x1++;
        x2--;
        g.drawLine(x1, y, x2, y);
        g.setColor(c);
        while (x1 < x2) {
            g.drawLine(x1, y, x1+1, y);
            x1 += 3;
        }
        g.drawLine(x2, y, x2, y);
    }

    private static final void drawLineDotV(Graphics g, int x, int y1, int y2)
    {
        Color c = g.getColor();
        g.setColor(Color.white);
        y1++;
        y2--;
        g.drawLine(x, y1, x, y2);
        g.setColor(c);
        while (y1 < y2) {
            g.drawLine(x, y1, x, y1+1);
            y1 += 3;
       }
       g.drawLine(x, y2, x, y2);
    }

    protected static final void drawRectDot(Graphics g, int x, int y, int cx, int cy)
    {
        drawLineDotH(g, x, y, x + cx);
        drawLineDotH(g, x, y + cy, x + cx);
        drawLineDotV(g, x, y, y + cy);
        drawLineDotV(g, x + cx, y, y + cy);
    }

    protected static final void drawStringEx(Graphics g, String text, int x, int y, boolean fEnabled, Color f, Color b)
    {
        if (!fEnabled) {
			g.setColor(b);
			g.drawString(text, x + 1, y + 1);
        }
      	g.setColor(f);
        g.drawString(text, x, y);
    }

    /**
    * Display error back
    */
    protected static final void error(Container c, GXItem it, int xOffset, String text)
    {
        // The error fly is shown under the item, in red, with a beep.
        displayFly(c, it.x+xOffset, it.y+it.cy, it.cy, 0, text, Color.red, true, false);
    }

    /**
    * Loads a language from the host; returns an error text or <code>null</code>.
    */
    public static String fetchLang(String id)
    {
        if (GUtil.getLangInf(id) == null) {
            return "Language(" + id + ") not defined";
        } else {
			GRow x = null;
	        GHost host = getNewHost();
   	        host.setCompanyId(0);
			if (host.getTableList(id) != 0) {
				return "Can not load language(" + id + ")~" + host.getText();
			} else {
    	        langPro_ = x = (GRow) host.getResult();
        	    setLangEx(x, id);
			}
		}
        return null;
    }


    /**
    * Numbers formattd acording to exchange.dat/EXR and lang.pro data
    */
    public static String format(double d)
    {
        return GUtil.format(d, exr.dec());
    }

    /**
    * Numbers formattd acording to exchange.dat/EXR and lang.pro data
    */
    public static String format(GXDNumber f)
    {
        return GUtil.format(f.getNumber(), f.getDecimal());
    }

	public static String format(GNumber f)
	{
		return GUtil.format(f.getNumber(), f.getDecimal());
	}

    /**
    * Numbers formattd acording to exchange.dat/EXR and lang.pro data
    */
    public static String formatC(double d)
    {
        return exr.format(d, exr.dec(), null, true);
    }

    /**
    * Numbers formattd acording to exchange.dat/EXR and lang.prodata
    */
    public static String formatC(double d, int dec)
    {
        return exr.format(d, dec, null, true);
    }

    public static String formatC(double d, int dec, String code)
    {
        return exr.format(d, dec, code, true);
    }

    public static String formatC(double d, String code)
    {
        return formatC(d, code, false);
    }

    public static String formatC(double d, String code, boolean hcur)
    {
        // Decimals come from the currency given by code.
        return exr.format(d, ((GExr) exr.get(code)).getDecimal(), code, hcur);
    }


    /**
    * gets the panel that currently has the focus
    */
	public final static GPanel getActivePanel()
	{
		return panelFocus_;
	}

    protected final static boolean getBlockMouse()
    {
        // Reading clears the flag, so a block applies to one mouse action.
        boolean b = blockMouse_;
        blockMouse_ = false;
        return b;
    }


    protected static final GCalc getCalculator()
    {
        if (calc_ == null) {
            calc_ = new GCalc();
        }
        return calc_;
    }

    public static String getCurSymbol(String code)
    {
        return exr.getCurSymbol(code);
    }

    /**
    * Returns an array of days names
    */
    public static String[] getDays()
    {
		if (days_ == null) {
			days_ = GUtil.getTokens(gs_("DYS"), '|');
		}
        return days_;
    }

    /**
    * gets event
    */
    public static InputEvent getEvent()
    {
        return event_;
    }

    protected final static GXFly getFly()
    {
        return fly_;
    }

    /**
    * return a given font, if font is there already, return
    * the reference, otherwise, create one & put it in hashtable
    */
    public final static Font getFont(String type, int style, int size)
    {
        // The key is type, style, '|' and size, so bold Helvetica 11 gives "Helvetica1|11". The
        // separator keeps the two numbers apart. The buffer is shared, so calls must not overlap
        // across threads.
        fontBuffer_.setLength(0);
        fontBuffer_.append(type);
        fontBuffer_.append(style);
        fontBuffer_.append('|');
        fontBuffer_.append(size);
        String s = fontBuffer_.toString();

		Font f = (Font) fontHash_.get(s);
        if (f == null) {
            f = new Font(type, style, size);
            fontHash_.put(s, f);
        }
        return f;
    }


    /**
    * get the metrics on the font of an item
    */
    protected static FontMetrics getFontMetrics(GXItem it)
    {
        return Toolkit.getDefaultToolkit().getFontMetrics(it.font_);
    }

    /**
    * return a reference to the Frame that contains the component
    */
    public final static Frame getFrame(Component theComponent)
    {
        // The cast holds because getFrame(true, ...) returns only a Frame or null.
        return (Frame) getFrame(true, theComponent);
    }

    /**
    * return frame
    */
    private static Window getFrame(boolean f, Component theComponent)
    {
        Component currParent = theComponent;
        Window item = null;

        while (currParent != null) {
            // f selects Frames only; otherwise any Window matches. The result is null when no
            // ancestor matches.
            if ((f && currParent instanceof Frame) || (!f && currParent instanceof Window)) {
                item = (Window) currParent;
                break;
            }
            currParent = currParent.getParent();
        }
        return item;
    }

    /**
    * return a reference to the graphics object
    * At this level it can return the java.awt.Graphics
	* @param c for the offscreen image or <code>null</code>
    */
    public static Graphics getGr(Component c)
	{
		// The offscreen image is created once, screen-sized, from the first component passed. On
		// failure gr_ stays null and the next call tries again.
		if (gr_ == null) {
			try {
	        	Dimension d = getScreenSize();
				im_ = c.createImage(d.width, d.height);
            	gr_ = im_.getGraphics();
			} catch (Exception e) {
			}
	    }
        return gr_;
    }
    /**
    * return the offscreen image created by <code>getGr</code>
    */
    public static Image getGri() {
		return im_;
	}

    public final static GHost getHost()
    {
        return session_;
    }

    /**
    * return image, if there already -- return the
    * reference, otherwise, create one & put it in hashtable
    */
    public final static Image getImage(String s)
    {
		// A name without a dot gets ".gif" appended, and the cache key includes it.
		int i = s.indexOf('.');
		if (i == -1) {
			s += ".gif";
		}
        Image im = (Image) imageHash_.get(s);
		String sl = null;
        if (im == null) {
			try {
				sl = "/exc/gifs/";
	            // Under IE or Netscape, images come from /exc/gifs/ after network rights are
	            // requested. Elsewhere they come from the resource root. A refused request returns
	            // null.
	            if (ie) {
        	        PolicyEngine.assertPermission(PermissionID.NETIO);
				} else if (ns) {
					PrivilegeManager.enablePrivilege("UniversalConnect");
				} else {
					sl = "/";
				}
			} catch (Throwable e) {
				return null;
			}
            try {
				StringBuffer sb = new StringBuffer(100);
				int cnt = 1;
				InputStream in = null;
				Class cl = null;
				// The hidden frame is created on first use and also serves as the MediaTracker's
				// component.
				if (frame_ == null) {
					frame_ = new Frame();
				}
				cl = G.class;

				// This loop runs once.
				for (; cnt > 0; cnt--) {
					sb.setLength(0);
					sb.append(sl);
					sb.append(s);
					in =  cl.getResourceAsStream(new String(sb));
					if (in != null) {
						break;
					}
				}
				if (in == null) {
					return null;
				}
        	    byte[] buffer = readAll(in);
           	    im = Toolkit.getDefaultToolkit().createImage(buffer);
			} catch (IOException e) {
				return null;
			}

        	if (tracker_ == null) {
    			tracker_ = new MediaTracker(frame_);
            }

			try {
				boolean rc = false;
				tracker_.addImage(im, 0);
				// Waits at most 10 x 100 ms = 1 s. The image is cached even if loading has not
				// finished by then.
				for (i = 0; i < 10 && !rc; i++) {
					rc = tracker_.waitForID(0, 100);
				}
			} catch (InterruptedException e)
			{
			}
			if (im != null) {
            	imageHash_.put(s, im);
			}
        }
        return im;
    }

    /**
    * Current language
    */
    public static String getLanguage()
    {
        return locale_;
    }

    /**
    * Gets the last date posted
    */
    protected final static double getLastDateUsed()
    {
        return lastDateUsed_;
    }

    /**
    * Gets smart list
    */
    public static GRow getList(String name)
    {
		return smartList.getRow(name);
    }

    /**
    * Gets list control
    */
    protected static byte[] getListCtl(String name)
    {
		GRow gr = FeProfile.getPart(data.getRow(USER), 0);
		return gr.getRow(3).getRow(name).getBytes(0);
    }

	/**returns the tag of a text in a tagged list, or the text if none
	*/
	public static String getListTag(String list, String text)
	{
		// The search runs from the end, so with duplicate texts the last entry wins.
		String[][] saa = (String[][]) smartListTags.get(list);
		if (saa == null) {
			return text;
		}
		for (int i = saa.length - 1; i >= 0; i--) {
			if (saa[i][1].equals(text)) {
				return saa[i][0];
			}
		}
		return text;
	}

	/**returns the text of a tag in a tagged list, or the tag if none
	*/
	public static String getListText(String list, String tag)
	{
		if (list == null || list.length() == 0) {
			return tag;
		}
		String[][] saa = (String[][]) smartListTags.get(list);
		if (saa == null) {
			return tag;
		}
		for (int i = saa.length - 1; i >= 0; i--) {
			if (saa[i][0].equals(tag)) {
				return saa[i][1];
			}
		}
		return tag;
	}

    /**
    * Returns an array of month names
    */
    public static String[] getMonths()
    {
		if (months_ == null) {
			months_ = GUtil.getTokens(gs_("MNS"), '|');
		}
        return months_;
    }

    public static String getNewFileName(String prefix)
    {
        String s;
        File dir, f;
        int i;
        if (GUtil.isApplet()) {
            try {
                if (GUtil.ie) {
                    PolicyEngine.assertPermission(PermissionID.FILEIO);
                    PolicyEngine.assertPermission(PermissionID.PROPERTY);
                } else if (ns) {
                    PrivilegeManager.enablePrivilege("UniversalFileAccess");
                    PrivilegeManager.enablePrivilege("UniversalPropertyRead");
                }
            } catch (Throwable e) {
                // Without file and property rights it returns null.
                return null;
            }
        }
        // Applets use the home directory; applications use the working directory.
        if (GUtil.isApplet()) {
            s = "user.home";
        } else {
            s = "user.dir";
        }
        dir = new File(System.getProperty(s));
        f = null;
        // Tries prefix0, prefix1, ... and returns the first name not yet in the directory, e.g.
        // "exp2" when exp0 and exp1 exist. It returns the bare name, not the path.
        for (i=0, s=null; true; i++) {
            s = prefix + i;
            f = new File(dir, s);
            if (!f.exists()) {
                break;
            }
        }
        return s;
    }

    /**
    * Creates a new host connection with the current session settings.
    */
	public final static GHost getNewHost()
	{
        // Socket mode wins whenever sessionID_ is set, even after setHost with a URL.
        if (sessionID_ != null) {
            return new GHost(sessionID_, port_);
        }
        return new GHost(http_, cgi_);
	}

    /**
    * OS type
    */
	public final static int getOS() 
	{
		return os_;
	}

    /**
    * Object in frame
    */
    public final static GPanel getObject(String name)
    {
        return (GPanel) objectHash_.get(name);
    }

    protected final static GPanel getPanelFocus()
    {
        return panelFocus_;
    }

	/**
	* Class name prefix used when creating objects
	*/
	public static String getQualifier()
	{
		return qualifier_;
	}
    
	/**MS VM or Netscape
	*/
	public final static int getVendor() {
		return vendor_;
	}

    /**
    * return a reference to the Window that contains the component
    */
    public final static Window getWindow(Component theComponent)
    {
        return getFrame(false, theComponent);
    }

    /**
    * Get form string; aborts on failure if abort is enabled
    */
    public static String gs(String name)
    {
        String s = gsp(name);

		// With abort off, a missing string returns null.
		if (s == null && fAbort_) {
           	GUtil.abort("Can not find FORM string="+name);
		}
        return s;

    }

    /**
    * return localized string or abort.
    */
    public static String gs_(String name)
    {
        return gs_(name, true);
    }

    /**
    * return localized string or optionally abort.
    */
    public static String gs_(String name, boolean b)
    {
        String s;

        // Before any language is loaded, every string is "".
        if (rc_ == null) {
            return "";
        }
        // Base strings are searched first, then the main form strings.
        if ((s = (String) rc_.getObject(name)) == null) {
            s = (String) rf_.getObject(name);
        }
        if (s == null) {
            s = "";
            if (b && fAbort_) {
                GUtil.abort("Can not find BASE string="+name);
            }
        }
        return s;
    }

    /**
    * return localized string.
	* does not abort on error, returns ""
    */
	public static String gs_q(String name)
	{
        return gs_(name, false);
	}

    /**
    * return localized string.
	* does not abort on error, returns def
    */
	public static String gs_q(String name, String def)
	{
        String s = gs_(name, false);
		// An entry that is defined but empty also yields def.
		if (s.length() == 0) {
			s = def;
		}
		return s;
	}

    /**
    * return localized string of any group.
    */
    private static String gsp(String name)
    {
        String s;

        // Lookup order is the current form (rs_), then the main form when rs_ is a different form,
        // then the base strings.
        if ((s = (String) rs_.getObject(name)) == null) {
            if (rs_ != rf_) {
                s = (String) rf_.getObject(name);
            } else {
                s = (String) rc_.getObject(name);
            }
        }
        if (s == null) {
            s = (String) rc_.getObject(name);
        }
        return s;
    }

    public static String gss(String name, String s)
	{
		return gss(name, new String[]{s});
	}

    public static String gss(String name, String[] sa)
    {
		return GUtil.parseText(gs(name), sa, '&');
    }

    public static String gss_(String name, String s)
	{
		return gss_(name, new String[]{s});
	}

    public static String gss_(String name, String[] sa)
    {
		return GUtil.parseText(gs_(name), sa, '&');
    }

    public static boolean hasRights(String s)
    {
        // True when s contains access_. With the initial empty access string, any s passes.
        return (s.indexOf(access_) != -1);
    }


    /**
    * Do initialization for the entire GX. The order of these loads must
    * reflect dependencies. Ini var are first.
    */
    public static void init()
    {
        nl_=true;
				
        // These are created first because loadSysIni and the host checks below read vars.
        data = new GData();
        vars = new GXVarMon(300);
        exr = new GXExrMon(150);

		GUtil.init();

		String s;
        s = System.getProperty("java.vendor").toUpperCase();
        if (s.startsWith("MICROSOFT")) {
            vendor_ = VENDOR_MS;
        } else if (s.startsWith("NETSCAPE")) {
			vendor_ = VENDOR_NC;
        }
        s = System.getProperty("os.name").toUpperCase();
        // Only Windows and SUN names are detected here; other systems stay OS_UNKNOWN.
        if (s.startsWith("WINDOWS")) {
            os_ = OS_WIN;
        }
        if (s.startsWith("SUN")) {
            os_ = OS_SUN;
        }
        fly_ = new GXFly();
        fly_.setVisible(false);
        clipboard = new GXClipboard();
        tip_ = new GXWatcher(null);

        //  Start the tip watcher thread
        tipThread_ = new Thread(tip_);
        tipThread_.start();

        // Add a new thread which will call abort if this looks like an infinite loop
        abortThread_ = new Thread(new GXAbort());
        abortThread_.start();

        GUtil.drSysOptions = FeProfile.getPart(data.getRow(USER), 0);
        DEFAULT_FONT = G.getFont("Helvetica", Font.PLAIN, 11);
        FONT_BOLD = G.getFont("Helvetica", Font.BOLD, 11);
        FONT_ITALIC = G.getFont("Helvetica", Font.ITALIC, 11);

		TIMES13 = G.getFont("TimesRoman", Font.PLAIN, 13);        

		vsValue_ = new StringBuffer();
		vsName_ = new StringBuffer();

		GRow gr;
		if (!GUtil.isApplet()) {
        	gr = GUtil.loadFile2GRow("bootini.tbl");
		} else {
			gr = loadRes("/exc/bootini.tbl");
		}

        if (gr == null) {
            GUtil.abort("bootini.tbl not found");
            return;
        }
        loadSysIni(gr);

        // Applet parameters are read after bootini.tbl, so they override its SYS@ values.
        if (GUtil.isApplet()) {
            s = GUtil.app_.getParameter("SESSIONID");
            if (s != null) {
            	vars.setVar("ZSESS", s);
            }
            s = GUtil.app_.getParameter("WURL");
            if (s != null) {
            	vars.setVar("SYS@WURL", s);
            }
            s = GUtil.app_.getParameter("URL");
            if (s != null) {
            	vars.setVar("SYS@URL", s);
            }
            s = GUtil.app_.getParameter("WCGI");
            if (s != null) {
            	vars.setVar("SYS@WCGI", s);
            }
            s = GUtil.app_.getParameter("HELPURL");
            if (s != null) {
            	vars.setVar("SYS@HELPURL", s);
            }
            s = GUtil.app_.getParameter("ERSSSO");
            vars.setVar("SYS@ERSSSO", (s != null) ? s : "N");
        }
        // SYS@URL selects socket mode and then requires SYS@PORT. Otherwise SYS@WURL and SYS@WCGI
        // select HTTP mode, and any other combination aborts.
        s = vars.getText("SYS@URL");
        if (s.length() > 0) {
			String ses = s;
        	s = vars.getText("SYS@PORT");
			int port = 0;
			if (s.length() > 0) {
				port = GUtil.str2int(s);
			} else {
            	GUtil.abort("No PORT parm in bootini.tbl");
           		return;
			}
			G.setHost(ses, port);
		} else {
        	s = vars.getText("SYS@WURL");
			if (s.length() > 0) {
				String ses = s;
        		s = vars.getText("SYS@WCGI");
				if (s.length() > 0) {
					String cgi = s;
					G.setHost(ses, cgi);
				} else {
            		GUtil.abort("No WCGI parm in bootini.tbl");
           			return;
				}
			} else {
           		GUtil.abort("Missing URL/WURL in bootini");
           		return;
			}
        }

		// lang.pro on disk wins. Otherwise SYS@LANGSTART or NLSSTART is registered and fetched
		// from the host under the id before the first '~', e.g. "en_US".
		if (!loadLangDisk()) {
			s = vars.getText("SYS@LANGSTART");
			if (s.length() == 0) {
				s = NLSSTART;        
			}
	        GUtil.addLanguage(s);
	        s = fetchLang(s.substring(0, s.indexOf('~')));
			// With abort off, a failed fetch ends init quietly, before the panel color is read and
			// langReset runs.
			if (s != null) {
				if (fAbort_) {
	            	GUtil.abort(s);        
				}
            	return;
			}
		}

		try {
			// SYS@PANELCOLOR is "r,g,b", e.g. "200,216,248". A missing or bad value keeps the
			// default.
			String[] sa = GUtil.getTokens(vars.getText("SYS@PANELCOLOR"), ',');
			G.COLOR_PANEL_BACKGROUND = new Color(GUtil.str2int(sa[0]), GUtil.str2int(sa[1]), GUtil.str2int(sa[2]));
		} catch (Exception e) {
		}

		// Runs last because it reads the localized strings loaded above.
		G.langReset();
	}
    protected final static void init2(Frame f)
    {
        butDown_ = getImage("minidsort.gif");
        butUp_ = getImage("miniusort.gif");
    }

    /**
    * return true if there are no flys
    */
    protected final static boolean isClear()
    {
        return !fly_.isVisible();
    }

	/**
	* return true if running on the given OS type
	*/
	public final static boolean isOS(int os)
	{
		return os == os_;
	}

    /**
    * return true if there are the data is protected
    */
    public final static boolean isProtected()
    {
        return !editableTemp_;
    }

    /**
    * Returns true if the obect parameter is being tracked (usually by the mouse).
    * @param o a reference to the object to check.
    */
    public static final boolean isTracking(GXItem o)
    {
		return !(tracking_.size() == 0) && (o == tracking_.peek());
    }

    /**
    * Reloads the localized status and button texts.
    */
    public static void langReset() {
        YES = gs_q("YES");
        NO = gs_q("NOX");
        OK = gs_q("OKX");
        REJTXT = gs_q("REJ");
        CANCEL = gs_q("CAN");
        CLOSE = gs_q("CLO");
        DELETE = gs_q("DEL");
        ACTV = gs_q("ACT");
        APPR = gs_q("APR");
        ARCH = gs_q("ARQ");
        CANC = gs_q("CA1");
        COMP = gs_q("COM");
        PAID = gs_q("PAD");
        DELT = gs_q("DE1");
        DRFT = gs_q("DFT");
        PREP = gs_q("PRP");
        REJC = gs_q("RE1");
        SUBM = gs_q("SB1");
        AUDS = gs_q("AUD");
        COPY = gs_q("CPY");
        PEND = gs_q("PDG");
        RECV = gs_q("RVD");
        AWAI = gs_q("AWA");
        // codes_ maps status codes to their localized texts. This method must run again after a
        // language change.
        codes_.put("ACTV", ACTV);
        codes_.put("ARCH", ARCH);
        codes_.put("APPR", APPR);
        codes_.put("CANC", CANC);
        codes_.put("COMP", COMP);
        codes_.put("PAID", PAID);
        codes_.put("DELT", DELT);
        codes_.put("DRFT", DRFT);
        codes_.put("PREP", PREP);
        codes_.put("REJC", REJC);
        codes_.put("SUBM", SUBM);
        codes_.put("AUDS", AUDS);
        codes_.put("COPY", COPY);
        codes_.put("PEND", PEND);
        codes_.put("RECV", RECV);
        codes_.put("AWAI", AWAI);
		GPanel.setVars();
    }

	/**
	 * Converts role letters to OR-ed bits: "AP" gives 2 | 4 = 6. Unknown letters add nothing, and
	 * repeated ones change nothing.
	 */
	public static int letters2int(String who) {
        char[] ca = who.toCharArray();
        int iwho = 0;
        for (int i = 0; i < ca.length; i++) {
            int k = 0;
            switch (ca[i]) {
            case 'D':
                k = 16;
                break;
            case 'S':
                k = 16384;
                break;
            case 'B':
                k = 32768;
                break;
            case 'A':
                k = 2;
                break;
            case 'E':
                k = 1;
                break;
            case 'P':
                k = 4;
                break;
            case 'X':
                k = 32;
                break;
            case 'C':
                k = 8;
                break;
            case 'U':
                k = 64;
                break;
            // WHODEF = 16495 = 1+2+4+8+32+64+16384. That is every letter here except D (16) and B
            // (32768).
            case '*':
                k = G.WHODEF;
                break;
            default:
                break;
            }
            iwho = iwho | k;
        }
        return iwho;

	}

    /**
    * Get disk based files in current dir.
    */
    public static String[] listFiles(String prefix)
    {
		if (GUtil.isApplet()) {
			try {
				if (ie) {
					PolicyEngine.assertPermission(PermissionID.FILEIO);
					PolicyEngine.assertPermission(PermissionID.PROPERTY);
				} else if (ns) {
					PrivilegeManager.enablePrivilege("UniversalFileAccess");
					PrivilegeManager.enablePrivilege("UniversalPropertyRead");
				}
			} catch (Throwable e) {
				return null;
			}
		}
		String s;
		if (GUtil.isApplet()) {
          	s = "user.home";
		} else {		
           	s = "user.dir";
		}
		File dir = new File(System.getProperty(s));

		String[] sa = dir.list();
		String[] sb = new String[sa.length];
		int j = 0;
		for (int i = 0; i < sa.length; i++) {
			if (sa[i].startsWith(prefix)) {
				sb[j++] = sa[i];
			}
		}
		// Copied into an array of exactly the matching count.
		String[] sc = new String[j];
		for (int i = 0; i < j; i++) {
			sc[i] = sb[i];
		}
		return sc;
    }

	private static boolean loadLangDisk()
	{
        GRow gr = GRow.loadFile("lang.pro");
        boolean rc = false;
        if (gr != null) {
            String s = null;
            String nameBase = null;
            String nameForm = null;
            String localeBase = null;
            GRow grBase = null;
            GRow grForm = null;
			GRow grFormC = null;
            GRow gra;
            int cnt = gr.count();

            for (int i = 0; i < cnt; i++) {
                gra = gr.getRow(i);
                s = gra.getName();
                if (s.startsWith(NLSBASE)) {
                    grBase = gra;
                    nameBase = s;
                } else if (s.startsWith(NLSFORMC)) {
					grFormC = gra;
                } else if (s.startsWith(NLSFORM)) {
                    grForm = gra;
                    nameForm = s;
                }
            }
            if (nameBase != null) {
                // The locale is the text after the first underscore. "NLSBASE_en_US" gives
                // "en_US", which is stored upper-cased as "EN_US".
                localeBase = nameBase.substring(nameBase.indexOf('_') + 1);
                if (grBase != null) {
                    rc_ = new GXLangText((grBase).getArray(0));
                    if (grForm != null) {
                        nlsform_ = nameForm;
                        String[] saform = grForm.getArray(0);
						if (grFormC != null) {
							saform = combineArrays(saform, grFormC.getArray(0));
						}
                        rs_ = rf_ = new GXLangText(saform);
                        locale_ = localeBase.toUpperCase();
                        String[] sa = gr.getRow("LANG").getArray(0);
                        for (int i = 0; i < sa.length; i++) {
                            GUtil.addLanguage(sa[i]);
                        }
                        GUtil.setLanguage(locale_);
                        langPro_ = gr;
                        // The NLS tables are dropped only after they have been copied into rc_ and
                        // rf_. langPro_ keeps the other form tables, which setFormNLS looks up by
                        // name.
                        G.compressLP(gr);
                        rc = true;
                    }
                }
            }
        }
        return rc;
	}

    private static void loadList(String name, String[] init, boolean update,
		String sort, String savetype, int savecount, boolean tag)
    {
        GRow grName = null;
        boolean date = true;

        // Save types 'Y' and 'M' keep the list in the form. Column 0 then holds the date and the
        // text starts at column 1.
        char cSave = savetype.charAt(0);
        boolean save = "YM".indexOf(cSave) != -1;
        if (save) {
            trimList(name, savecount, cSave);
            grName = form1_.getRow(name);
        } else {
            grName = new GRow();
        }
        GRow grRec;
        // Type 'M' always merges the init values. Other types use them only while the list is
        // empty.
        if (init != null && (cSave == 'M' || grName.count() == 0)) {
            double dateval = 0;
            if (save && cSave == 'M') {
                // Init rows of a saved 'M' list get date -1. saveList and trimList use that date
                // to leave them out of what is stored.
                dateval = -1;
            }

			
			if (tag) {
				init = saveTags(name, init);
			}
            for (int i = 0; i < init.length; i++) {
                grRec = new GRow();
                int k = 0;
                if (save) {
                    grRec.setDate(k++, dateval);
                }
                // An entry containing '^' fills one column per token.
                if (init[i].indexOf('^') == -1) {
                    grRec.setText(k, init[i]);
                } else {
                    String[] sa = GUtil.getTokens(init[i], '^');
                    for (int j=0; j < sa.length; j++) {
                        grRec.setText(k++, sa[j]);
					}
                }
                grName.addRow(grRec);
            }
            date = false;
        }
        if (sort != null) {
            try {
                int fld = 0;
                if (sort.length() > 1) {
                    // A sort spec is 'A' or 'D', optionally followed by a field number. A bad spec
                    // leaves the list unsorted.
                    fld = (int) GUtil.str2num(sort.substring(1));
                }
                // Saved lists have the date in column 0, so the sort field shifts by one.
                if (save) {
                    fld++;
                }
                grName.sort(fld, sort.charAt(0)=='A');
            } catch (Exception e) {
            }
        }
        smartList.setRow(name, grName);

        // Text 0 is the update flag Y/N, text 1 the save type spec and number 2 the maximum count.
        // canEdit, canSave and saveLists read these positions.
        GRow gr = new GRow();
        gr.setText(0, (update) ? "Y" : "N");
        gr.setText(1, savetype);
        gr.setNumber(2, savecount);
        smartListAttrs.setRow(name, gr);
        // Restores the last saved value of the list's "_L" variable.
        loadVar(name + "_L");
    }

	/**
	Loads the smart lists defined by the LIST variable. Each line is
		separated by '~': name, update flag (optionally "^" and a sort
		spec starting with 'A' or 'D'), save type (optionally "^" and a
		maximum count) and an optional source: "F" reads the table named
		in the next field, "V" takes the remaining fields as values.
		Source options after "^": "T" for tagged values, "R" to replace
		L(name) references with form strings.
	*/
    public static void loadLists(GRow profile)
    {
        // All lists are rebuilt from scratch on each call.
        smartList = new GRow();
        smartListAttrs = new GRow();
		smartListTags = new Hashtable();

        if (profile != null) {
            openForm(profile);
        }
        // A form and last-values row are created only when no form was opened before, so later
        // saving still has a place to write.
        if (form1_ == null) {
            form1_ = new GRow();
            last_ = new GRow();
        }

        // A line such as "CITY~Y^A~M^30~V~Paris~Rome" loads list CITY as editable and sorted
        // ascending. It is merge-saved with up to 30 entries and seeded with Paris and Rome.
        String[] sa = vars.getArray("LIST");
        for (int i = 0; i < sa.length; i++) {
            String[] sa1 = GUtil.getTokens(sa[i], '~');
			String[] sa2;
			boolean tag = false, trs = false;
			String[] src = null;
            if (sa1.length > 3) {
				sa2 = GUtil.getTokens(sa1[3], '^');
				if (sa2.length > 1) {
					tag = sa2[1].indexOf("T") != -1;
					trs = sa2[1].indexOf("R") != -1;
				}
				if (sa2[0].equals("F")) {
            		// "F" reads the value table named in the fifth field.
            		src = vars.getTable(sa1[4]);
					// With "R", each value has its L(name) references replaced.
					if (src.length > 0 && trs) {
						String[] sa3 = new String[src.length];
						for (int j = 0; j < src.length; j++) {
							sa3[j] = varSub(src[j], vsName_, vsValue_);
						}
						src = sa3;
					}
				} else if (sa2[0].equals("V")) {
					src = new String[sa1.length - 4];
					for (int j = 0; j < src.length; j++) {
						src[j] = sa1[j+4];
					}
				}
			}
            // Without "^count" in the save type, a list keeps at most 20 entries.
            int k = 20;
            int index = sa1[2].indexOf("^");
            if (index != -1) {
                k= (int) GUtil.str2num(sa1[2].substring(index+1));
            }
            String sort = null;
			boolean update = false;
            if (sa1[1].indexOf('^') != -1) {
                sa2 = GUtil.getTokens(sa1[1], '^');
                update = sa2[0].equals("Y");
				sort = sa2[1];
				// A sort spec that does not start with 'A' or 'D' is dropped.
				if (sort.length() == 0 || "AD".indexOf(sort.charAt(0)) == -1) {
					sort = null;
				}
            } else {
                update = sa1[1].equals("Y");
            }
            loadList(sa1[0], src, update, sort, sa1[2], k, tag);
        }
    }

    /**
    * loads and instantiates the class <code>name</code>, or returns <code>null</code>.
    */
    public static Object loadObject(String name)
    {
        Class cl;
        try {
            cl = Class.forName(name);
        } catch (Exception e) {
            return null;
        }
        try {
            return cl.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

	/**
	* Loads a text resource as lines into a GRow, skipping '#' comment lines.
	*/
    public static GRow loadRes(String name)
	{
		BufferedReader code = null;
        GVector v = new GVector();
		try {
			Class cl = GUtil.app_.getClass();
			InputStream in = null;
			in = cl.getResourceAsStream(name);
			if (in == null) {
            	return null;
			 }			
        	byte[] buffer = readAll(in);
			char[] ca = new String(buffer).toCharArray();
			int st = 0;
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < ca.length; i++) {
				// A line ends at '\r', and the character after it is skipped too, so CRLF endings
				// are expected. "a\r\nb\r\n" gives "a" and "b", while a file with bare LF endings
				// comes back as one line. A last line without '\r' is still kept.
				while (i < ca.length && ca[i] != '\r') {
					i++;
				}
				String s = new String(ca, st, i-st);
               	// Empty lines and lines starting with '#' are dropped.
               	if (s.length() > 0 && s.charAt(0) != '#') {
					v.addElement(s);
				}
				i++;
				st = i+1;
			}
			GRow g = new GRow();
			g.setArray(0, v.toStringArray());
			return g;
        } catch (Exception e) {
        	return null;
		}
	}
    /**
    * Loads the system ini lines as SYS@ variables
    */
    public static void loadSysIni(GRow gr)
    {
        vars.loadIniEx(gr.getArray(0), "SYS@");
    }

    /**
    * Sets a variable from its last saved value
    */
    public static void loadVar(String name)
    {
		vars.setVar(name, last_.getRow(name).getText(0));
    }

	/**
	* used by item to advise of mouse moving; exits the last item
	* if it is not on the given panel
	*/
	public static void mouseMoved(Object o, MouseEvent e)
	{
		// Items on other panels get their exit here, since checkMove sees only the moving panel's
		// items.
		if (lastMove_ != null && lastMove_.thePan_ != o) {
			lastMove_.mouseExited();
			lastMove_ = null;
		}
	}

	/**
	* instantiates a GPanel by class name
	*/
    public final static GPanel newObject(String name)
    {
        Class cl;
        GPanel o = null;

		if (qualifier_ != null && !name.startsWith(qualifier_)) {
			name = qualifier_ + name;
		}
        try {
            cl = Class.forName(name);
            // Only GPanel subclasses are created, and any failure gives null.
            if (GPanel.class.isAssignableFrom(cl)) {
                try {
                    o = (GPanel) cl.newInstance();
                } catch (InstantiationException ie) {
                } catch (IllegalAccessException iae) {
				}
            }
        } catch (ClassNotFoundException c) {
        }
        return o;
    }

    /**
    * opens the form part of the profile
    */
    public static void openForm(GRow profile)
    {
        // Form data is part 2 of the profile, and LASTS holds the last saved values. nl_ flags
        // that a reload is due.
        form1_ = FeProfile.getPart(profile, 2);
        last_ = form1_.getRow("LASTS");
        nl_ = true;
    }

    protected static final void paintEtched(boolean fIn, Graphics g, int x, int y, int cx, int cy, Color color, int thickness)
    {
        Color topLeft = fIn ? color : Color.white;
        Color bottomRight = fIn ? Color.white : color;

        g.setColor(topLeft);
		cx -= thickness;
		cy -= thickness;
        // Each color draws thickness/2 rectangles, the second set offset by thickness/2. A
        // thickness of 1 draws nothing.
        for (int i = 0; i < thickness / 2; i++) {
            g.drawRect(x+i, y+i, cx, cy);
        }
        g.setColor(bottomRight);
        for (int i = 0; i < thickness / 2; i++) {
            g.drawRect(x+thickness/2+i, y+thickness/2+i, cx, cy);
        }
    }

    protected static final void paintFlat(Graphics g, int x, int y, int cx, int cy, Color color, int thick)
    {
		g.setColor(color);
		// Each pass is one pixel further in and two pixels smaller.
		for (int i = 0; i < thick; i++) {
    	    g.drawRect(x+i, y+i, cx-(i*2)-1, cy-(i*2)-1);
		}
    }

    protected static final void paintGroup(Graphics g, int x, int y, int cx, int cy, Color color, int thickness)
    {
		g.setColor(Color.white);
       	g.drawRect(x+1, y+1, cx, cy-1);
		g.setColor(color);
       	g.drawRect(x, y, cx, cy-1);
    }

    protected static final void paintPop(boolean fIn, Graphics g, int x, int y, int cx, int cy, Color color, int thickness)
    {
        Color topLeft = fIn ? color : Color.white;
        Color bottomRight = fIn ? Color.white : color;

        g.setColor(Color.gray);
		g.drawLine(x, y, x + cx, y);
		g.drawLine(x, y, x, y+cy);
        g.setColor(Color.black);
		g.drawLine(x+1, y+1, x+cx-2, y+1);
		g.drawLine(x+1, y+1, x+1, y+cy-2);
        g.setColor(Color.white);
		g.drawLine(x, y+cy, x+cx, y+cy);
		g.drawLine(x+cx, y+cy, x+cx, y);
        g.setColor(Color.lightGray);
		g.drawLine(x+1, y+cy-1, x+cx-2, y+cy-1);
		g.drawLine(x+cx-1, y+cy-1, x+cx-1, y+1);
    }

    /**
    * Do a sync pop of the panel in a dialog.
	* When opening a <code>GXLookup</code>, G.popFrame may be more appropriate.
	* @param x and y are offsets from the location of the parent window
    */
    public static final void pop(GPanel parent, GPanel pop, String title, int id, int x, int y)
    {
        // Without the UI right under IE or Netscape the pop is skipped with no message.
        try {
            if (GUtil.ie) {
                PolicyEngine.assertPermission(PermissionID.UI);
            } else if (ns) {
                PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
            }
        } catch (Throwable e) {
            return;
        }
        GXItem focusItem = parent.getFocusItem();
		// Force current item to postEvent
        parent.setFocus(false, false);

		Component c = parent.getPanel();
        Frame f = G.getFrame(c);
		Window w = G.getWindow(c);
        // The frame stays disabled while the dialog is up, which keeps input away from the parent.
        f.setEnabled(false);
        // A mouse block left by the click that opened the pop (a combo list's) would swallow the
        // pop's first click.
        blockMouse_ = false;
        GXPop dDialog = new GXPop(f, parent, pop, id, title, 1);
        // Offsets are applied only when x + y is not zero, so x = 5, y = -5 also means no offset.
        if (x + y != 0)  {
			Point pt = w.getLocation();
            pop.setLocation(pt.x + x, pt.y + y);
		}
        try {
			// pops_ lists the open dialogs in opening order. It is synchronized because pops can
			// run on different threads.
			synchronized (pops_) {
				pops_.addElement(dDialog);
			}
            // This is the sync part: the cleanup below runs only after setVisible returns.
            dDialog.setVisible(true);
        } catch (Exception e) {
        }
		if (w != f) {
 			// This applies when the parent sits in a window other than its frame. It waits up to 1
 			// s (10 x 100 ms) for the frame to be enabled again, then disables it once more so the
 			// frame stays blocked.
 			for (int i = 0; !f.isEnabled() && i < 10; i++) {
				GUtil.sleep(100);
      		}
      		f.setEnabled(false); 
		}
		synchronized (pops_) {
			int k = pops_.indexOf(dDialog);
			// b is true when other pops were opened after this one. Focus is then left alone,
			// since a later dialog is still on top.
			boolean b = k != pops_.size() - 1;
			pops_.removeElementAt(k);
			if (!b) {
				// Focus goes back to the parent's window if it is still shown, otherwise to the
				// next pop down the stack, otherwise to the frame.
				if (w.isVisible()) {
				} else if (pops_.size() > 0) {
					w = (Window) pops_.lastElement();
				} else {
					w = f;
					w.repaint();
				}

				parent.setFocus(true);

        		// Restore focus on last active item
				if (focusItem != null) {
        			parent.switchFocus(focusItem);
				}
				w.setEnabled(true);
				w.toFront();
			}
		}
    }

	public final static boolean popFrame(String s, GPanel p, int msg)
	{
		return popFrame(s, p, msg, -1);
	}

	public final static boolean popFrame(String s, GPanel p, int msg, int popmsg)
	{
		try {
			if (GUtil.ie) {
				PolicyEngine.assertPermission(PermissionID.UI);
			} else if (ns) {
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
		} catch (Throwable e) {
			return false;
		}
		try {
        	Thread t = new Thread(new GXPopFrame(s, p, msg, popmsg));
        	t.start();
		} catch (Exception e) {
			return false;
		}
		// true only means the pop thread was started.
		return true;
	}
    /**
    * Do an async post. Causes a message to the panel with event <code>msg</code>
    * and objects <code>o1</code>, <code>o2</code> and <code>o3</code>.
    */
    public static Thread postMessage(GPanel p, int msg, Object o1, Object o2, Object o3)
    {
        // Runs on its own thread. The returned thread lets a caller wait for delivery.
        Thread t = new Thread(new GXPostMessage(p, msg, 100, o1, o2, o3));
        t.start();
		return t;
    }

    protected static String prefixClass(Object o, String name)
    {
        StringBuffer sb = new StringBuffer(128);
        sb.append(o.getClass().getName());
        sb.append('.');
        sb.append(name);
        // The key is upper-cased: class exc.gx.Foo with name "cols" gives "EXC.GX.FOO.COLS".
        return new String(sb).toUpperCase();
    }

    /**************************************************************************************
    * Registers a GPanel with the system by class name.
    * @param o The <code>GPanel</code> to register
    * @see GPanel
    */
    public final static void registerObject(GPanel o)
    {
        G.registerObject(o.getClass().getName(), o);
    }

    /**************************************************************************************
    * Registers a GPanel with the system by symbolic name.
    * @param name symbolic name of the panel
    * @param o The <code>GPanel</code> to register
    * @see GPanel
    */
    public final static void registerObject(String name, GPanel o)
    {
        // A second panel under the same name replaces the first.
        objectHash_.put(name, o);
    }

    /**
    * Returns whether a reload is pending and clears the flag.
    */
    public static boolean reload()
    {
		// Read-and-clear: returns true once after each init or openForm.
		boolean b = nl_;
		nl_ = false;
        return b;
    }

    /**
    * Remove an object from memory.
    */
    public static void removeObject(String name)
    {
        objectHash_.remove(name);
    }

    /**
    * Rounds to the default number of decimals.
    */
    public static double round(double d)
    {
        return GUtil.round(d, exr.dec());
    }

    /**
    * Writes smart list.
    */
    protected static void saveList(String name, int max)
    {
        GRow gr = smartList.getRow(name);
        int count = gr.count();
        // An empty list writes nothing, so the form keeps its previous content.
        if (gr.count() == 0) {
            return;
        }
        GRow attrs = smartListAttrs.getRow(name);
        String type = GUtil.getTokens(attrs.getText(1), '^')[0];

        GRow temp = gr;
        if (type.equals("M")) {
            // Works on a copy, so the -1 init rows stay in the list shown for this session.
            temp = (GRow) gr.copy();
            for (int i = count -1; i >=0; i--) {
                if (gr.getRow(i).getDate(0) == -1) {
                    temp.delete(i);
                }
            }
        }
        if ("YM".indexOf(type) != -1) {
            temp = trimDated(temp, max);
        }
        form1_.setRow(name, temp);
        saveVar(name + "_L", 0);
     }

    /**
    * Writes smart list.
    */
    public static void saveLists()
    {

        int count = smartList.count();
        for (int i=0; i < count; i++) {
            GRow gr = smartList.getRow(i);
            GRow attrs = smartListAttrs.getRow(gr.getName());
			String z;
            // Types "N" and empty are not saved as lists, but their "_L" variable is still
            // written.
            if (attrs.getText(1).equals("N") || attrs.getText(1).equals("")) {
				z = "Z";
            } else {
                saveList(gr.getName(), (int) attrs.getNumber(2));
            }
            saveVar(gr.getName() + "_L", 0);
        }
    }

	/**splits tagged lines into tags and texts
	*/
	private static String[] saveTags(String name, String[] init)
	{
		String[][] tab = new String[init.length][2];
		String[] init2 = new String[init.length];
		for (int i = 0; i < init.length; i++) {
			String s = init[i];
			// Each entry is "tag^text", e.g. "US^United States", and the text may hold further
			// '^'. An entry without '^' aborts and returns init untouched, leaving no tags for the
			// list.
			int k = s.indexOf('^');
			if (k == -1) {
        		GUtil.abort("Tagged table(" + name + ") has incorrect format.");
        		return init;
			}
			String val = s.substring(k+1);
			tab[i][0] = s.substring(0, k);
			tab[i][1] = val;
			init2[i] = val;
		}
		smartListTags.put(name, tab);		
		return init2;
	}


    /**
    * Writes var into last values under symbolic name.
    */
    public static void saveVar(String name)
    {
        saveVar(name, 1);
    }

    /**
    * Writes var into last values under symbolic name.
    */
    private static void saveVar(String name, int perm)
    {
        String s = vars.getText(name);
        if (s.length() > 0) {
            // perm is 1 for values saved through saveVar(String) and 0 for list variables.
            GRow gr = last_.getRow(name);
            gr.setText(0, vars.getText(name));
            gr.setNumber(1, perm);
        } else {
            // An empty value removes the saved entry instead of storing "".
            int i = last_.findByName(name);
            if (i != -1) {
                last_.delete(i);
            }
        }
    }

	public static void setAbort(boolean b)
	{
		fAbort_ = b;
	}

    /**
    * blocks the next mouse action until read by getBlockMouse
    */
    protected final static void setBlockMouse(boolean b)
    {
        blockMouse_ = b;
    }

	/**Adds entries of <code>list</code> to the dated list <code>name</code>
	* with today's date if they are not in it yet.
	* Blank entries and consecutive duplicates are dropped from the list first.
	*/
	public static void setDatedList(String name, String[] list)
	{
		String s = "", s1 = "", s2 = "";
		GRow gr = G.getList(name);		
		GRow gr1 = null, gr2 = null, grTrim, grNew;
		int i, j, count;

		// Keep non-blank rows, skipping consecutive duplicates.
		grTrim = new GRow(name);
		count = gr.count();
		// Of each run of equal trimmed texts, only the first row is kept, and blank rows are
		// dropped. Texts A, A, B, A give A, B, A.
		for (i = 0; i < count;) {
			gr1 = gr.getRow(i);
			s1 = gr1.getText(1).trim();		
			if (s1.length() > 0) {
				for (j = i+1; j < count; j++) {
					gr2 = gr.getRow(j);
					s2 = gr2.getText(1).trim();		
					if (!s2.equals(s1)) {
						break;
					}
				}
				grTrim.add(gr1);
				i = j;
			} else {
				i++;
			}
		}
		// If every row was blank, the original list is kept and extended.
		if (grTrim.count() > 0) {
			G.setList(grTrim, name);
			gr = grTrim;
		}
		count = gr.count();
		String[] sa = new String[count];
		for (i = 0; i < count; i++) {
			sa[i] = gr.getRow(i).getText(1).trim();
		}
		for (i = 0; i < list.length; i++) {
			s = list[i].trim();
			if (s.length() == 0) {
				continue;
			}
			for (j = 0; j < count; j++) {
				if (sa[j].equals(s)) {
					break;
				}
			}
			// New texts get today's date in column 0, matching the dated-list layout.
			if (j >= count) {
				grNew = new GRow();
      	    	grNew.setDate(0, G.today());
   	    		grNew.setText(1, s);
				gr.add(grNew);
			}
		}
	}

	protected static final void setFlyOff()
	{
		setFlyOff(false);
	}

	protected static final void setFlyOff(boolean fMouseOperation)
	{
        GXFly theFly = getFly();

        if (theFly.isVisible()) {
			// During mouse operations, the fly is hidden only if it was shown with mouse moving
			// enabled.
			if (fMouseOperation && !theFly.getMouseMove()) {
				return ;
			}
			theFly.setMouseMove(true); 
            theFly.setVisible(false);
			Container p = theFly.getParent();
			if (p != null) {
				p.remove(theFly);
			}
        }
	}

    /**
    * Loads the NLS strings of a form; returns an error text or <code>null</code>
    */
    public static String setFormNLS(String name) 
	{
		String s = null;
		GXLangText old = rs_;
        // Form names get the upper-case locale, so "ORDER" becomes "ORDER_EN_US".
        name = name + '_' + locale_;
        // Asking again for the current form returns null at once.
        if (!name.equals(rfName_)) {
            if (name.equals(nlsform_)) {
                rs_ = rf_;
            } else {
				rs_ = null;
				String[] data = null;
				// Search order is the main form, then rows in lang.pro, then the host when online.
				int k = langPro_.findByName(name);
				if (k != -1) {
					data = langPro_.getRow(name).getArray(0);
                } else if (GUtil.getOnline()) {
					GHost host = getNewHost();
					if (host.getTable(name) == 0) {
						data = ((GRow) host.getResult()).getArray(0);
					}
				}
				if (data != null) {
                	rs_ = new GXLangText(data);
				}
            }
            // On failure rfName_ keeps the old name, so a later call tries again.
            if (rs_ == null) {
				rs_ = old;
				s = "Language file(" + name + ") not found";
            } else {
				rfName_ = name;
			}
        }
		return s;
    }

    /**
    * Sets the socket mode session and port
    */
    public final static void setHost(String ses, int port)
    {
        // Setting sessionID_ makes getNewHost build socket-mode hosts.
        sessionID_ = ses;
        port_ = port;
        session_ = new GHost(ses, port);
    }
    /**
    * Sets the socket less mode URL and cgi
    */
    public final static void setHost(String ses, String cgi)
    {
        cgi_ = cgi;
        try {
            http_ = new URL(ses);
        } catch (MalformedURLException e) {
            GUtil.abort("WURL="+ses+" can not be created.");
            return;
        }
        session_ = new GHost(http_, cgi);
    }

    /**
    * Sets the language from loaded NLS tables.
    */
    public static void setLangEx(GRow x, String id)
    {
        String[] sabase = null;
        String[] saform = null;
        String[] sa = null;

        sabase = x.getRow(NLSBASE + "_" + id).getArray(0);
        saform = x.getRow(NLSFORM + "_" + id).getArray(0);
        // All three rows NLSBASE_id, NLSFORM_id and NLSFORMC_id are read. The NLSFORMC entries are
        // appended after the form entries into one form table.
        sa = x.getRow(NLSFORMC + "_" + id).getArray(0);
		int saln = sa.length;
		if (saln > 0) {
			String[] san = new String[saform.length + saln];

			System.arraycopy(saform, 0, san, 0, saform.length);
			System.arraycopy(sa, 0, san, saform.length, saln);

			sa = null;
			saform = san;
		}

        locale_ = id.toUpperCase();

        rc_ = new GXLangText(sabase);
        rs_ = rf_ = new GXLangText(saform);

        nlsform_=NLSFORM + "_" + locale_;
        GUtil.setLanguage(locale_);

        GRow gra = new GRow();
        gra.setArray(0, GUtil.getLanguages().toStringArray());
        // The LANG row is replaced with every language known to GUtil, so the next start can list
        // them from lang.pro.
        x.setRow("LANG", gra);
        // lang.pro is written before compressLP runs. The file keeps the NLS tables that are then
        // removed from the in-memory copy.
        if (useLangPro_) {
        	x.saveFile("lang.pro", false);
		}
        G.compressLP(x);
    }

    /**
    * Sets the last date used.
    */
	protected final static void setLastDateUsed(double d)
	{
		lastDateUsed_ = d;
	}

    /**
    * Sets smart list.
    */
    public static void setList(GRow gr, String name)
    {
		smartList.setRow(name, gr);		
    }

    /**
    * Sets list control.
    */
    protected static void setListCtl(String name, byte[] ba)
    {
		if (name == null) {
			return;
		}
		// List controls live in row 3 of part 0 of the USER profile.
		GRow gr = FeProfile.getPart(data.getRow(USER), 0).getRow(3);  
		if (ba == null) {
			// With ba null, every entry whose name contains name, ignoring case, is removed. "A.B"
			// also removes "A.BX".
			name = name.toUpperCase();
			for (int i = gr.count()-1; i >= 0; i--) {
				GRow gra = gr.getRow(i);
				if (gra.getName().toUpperCase().indexOf(name) != -1) {
					gr.delete(i);
				}
			}
			return;
		}
		// Entries containing the name are cleared first, then the new bytes are stored.
		setListCtl(name, null);
		gr.getRow(name).setBytes(0, ba);
    }

    /**
    * Sets system options.
    */
    public static void setOptions(GRow gr)
    {
        GUtil.drSysOptions = gr;
    }

    protected final static void setPanelFocus(GPanel p)
    {
        panelFocus_ = p;
    }

    /**
    * Either protect or not protected the form.
    */
    public final static void setProtect(boolean b)
    {
        // Applies to every registered panel.
        editableTemp_ = !b;
        for (Enumeration e = objectHash_.elements() ; e.hasMoreElements() ;) {
            GPanel p = (GPanel) e.nextElement();
            p.setProtect(b);
        }
    }

    /**
    * Sets the class name prefix used when creating objects.
    */
    public static void setQualifier(String s)
    {
        qualifier_ = s;
    }

	public static void setRights(String s)
	{
		access_ = s;
	}

    /**
    * Sets the mouse sensing vector
    */
    protected final static void setTextWatcher(GXTipInt p)
    {
        tip_.setTextWatcher(p);
    }

    /**
    * Sets the mouse sensing vector
    */
    protected final static void setTipWatcher(GPanel p)
    {
        tip_.setTipWatcher(p);
    }

    /**
    * Set/remove current object that is being tracked (usually by the mouse).
    * @param fOn true if this object wants to be tracked, false else.
    * @param o a reference to the object to check.
    */
    public static final void setTracking(boolean fOn, GXItem o)
    {
		if (fOn) {
			tracking_.push(o);
			trackingObject_ = o;
		} else {
			int i = tracking_.size();
            if (i > 0) {
				// With o null, the top item is popped whatever it is.
				if (o != null) {
					Object po = tracking_.peek();
					// An item that is not on top is removed from inside the stack, and the current
					// tracked item stays as it is.
					if (o != po) {
						int index = tracking_.indexOf(o);
						if (index != -1) {
							tracking_.removeElementAt(index);
						}
						return;
					}
				}
				tracking_.pop();
				// trackingObject_ mirrors the top of the stack.
				if (i > 1) {
					trackingObject_ = (GXItem) tracking_.peek();
				} else {
					trackingObject_ = null;
				}
			}
		}
    }
          
    /**
    * Sets a variable value.
    */
    public static void setVarEx(String name, Object value)
    {        
        vars.put(name, value);
    }

    public static final void shutdown()
    {
        tipThread_.stop();
		// The abort thread is not stopped when it is the one shutting down, so the exit still
		// happens.
		if (Thread.currentThread() != abortThread_) {
        	abortThread_.stop();
		}
        if (!GUtil.isApplet()) {
    		if (frame_ != null)	// none yet when the start itself aborts
    			frame_.dispose();
			System.exit(0);
		} else {
			// An applet only hides the frame after 500 ms, and the VM keeps running.
			GUtil.sleep(500);
           	if (frame_ != null)
           		frame_.setVisible(false);
			GUtil.app_.showStatus("");
		}
    }

    /**
    * Sets the tool tip viewing state.
    */
    protected final static void startTip(boolean b)
    {
        tip_.startTip(b);
    }

	public static String swizzle(String sc)
	{
		return (qualifier_ != null && !sc.startsWith(qualifier_)) ? qualifier_ + sc : sc;
	}

	/**sets a text from tag
	*/
	public static void tag2text(String list, GRow gr, int tag, int text)
	{
		// The text is cleared when the list or tag is empty or the tag is not in the list. A tag
		// whose text equals the tag counts as not found.
		boolean ok = list != null && list.length() > 0;
		String s = null, s1 = null;
		if (ok) {
			s = gr.getText(tag);
			ok &= s.length() > 0;
		}
		if (ok) {
			s1 = getListText(list, s);
			ok &= !s1.equals(s);
		}
		if (ok) {
			gr.setText(text, s1);	
		} else {
			gr.clear(text);
		}
	}


	/**sets a tag from text or, if text is unavailable, the def
	*/
    public static void text2tag(String list, GRow gr, int tag, int text)
    {
		text2tag(list, gr, tag, text, "");
	}
	/**sets a tag from text or, if text is unavailable, the def
	*/
    public static void text2tag(String list, GRow gr, int tag, int text, String def)
    {
		// list must be non-null here. A text that is not found gives def.
		boolean ok = list.length() > 0;
		String s1 = null,  s = null;
		if (ok) {
			s = gr.getText(text);
			s1 = getListTag(list, s);
			ok &= !s1.equals(s);
		}
		if (ok) {
			gr.setText(tag, s1);
		} else {
			gr.setText(tag, def);
		}
	}


    /**
    * Current date.
    */
    public final static double today()
    {
        return today_;
    }

    /**
    * Keeps only the <code>max</code> newest dated rows.
    */
    private static GRow trimDated(GRow gr, int max)
    {
        if (gr==null) {
            return null;
        }

        int count = gr.count();
        // Lists at or below max keep their order.
        if (count > max) {
            // Rows are sorted newest first, everything from index max on is deleted, and the rest
            // is re-sorted by the text in column 1. With 25 rows and max 20, the 5 oldest go.
            gr.sort(0, false);
            for (int i = count-1; i >= max; i--) {
                gr.delete(i);
            }
            gr.sort(1, true);
        }
        return gr;
    }

    /**
    * Trims a saved list of the form, dropping undated rows.
    */
    protected static void trimList(String name, int max, char type)
    {
        GRow gr = form1_.getRow(name);
        int count = gr.count();
        if (gr.count() == 0) {
            return;
        }
        boolean save = "YM".indexOf(type) != -1;

        // Types other than 'Y' and 'M' are written back unchanged.
        GRow temp = gr;
        if (save) {
            temp = (GRow) gr.copy();
 
            for (int i = count -1; i >=0; i--) {
            	// Rows dated -1 are init entries of 'M' lists and are not stored.
            	if (gr.getRow(i).getDate(0) == -1) {
					temp.delete(i);
   				}
            }
            temp = trimDated(temp, max);
        }
        form1_.setRow(name, temp);
    }

    public static void useLangPro(boolean b)
    {
		useLangPro_ = b;
    }

	/**
	* Replaces L(name) references with form strings.
	*/
    public static String varSub(String text)
    {
		return varSub(text, vsName_, vsValue_);
	}

    private static String varSub(String text, StringBuffer varname, StringBuffer after)
    {
		// Text without "L(" is returned as is, before the shared buffers are touched. Those
		// buffers serve every caller, so calls must not overlap across threads.
		if (text.indexOf("L(") == -1) {
			return text;
		}
		after.setLength(0);
		varname.setLength(0);
		char[] ca = text.toCharArray();
		boolean inName = false;

		for (int i = 0; i < ca.length; i++) {
			// "L(name)" is replaced by gs(name). In "L(name^rest)" the part from '^' to ')' is
			// skipped. "Due L(TOT) now" gives "Due " + gs("TOT") + " now".
			if (ca[i] == 'L' && !inName && i < ca.length-1 && ca[i+1] == '(') {
				inName = true;
				i++;
			} else if ((ca[i] == ')' || ca[i] == '^') && inName) {
				if (varname.length() > 0) {
					after.append(gs(varname.toString()));				
				} else {
            		// "L()" with no name aborts.
            		GUtil.abort("G.varSub problem line="+text);
				}
				varname.setLength(0);
				inName = false;
				if (ca[i] == '^') {
					// Stops on the ')' so that the loop's own increment steps past it.
					for (; i < ca.length && ca[i] != ')'; i++)
					;
				}
			} else if (!inName) {
				after.append(ca[i]);
			} else {
				varname.append(ca[i]);
			}
		}
		// An unclosed reference at the end, such as "x L(ABC", is copied back as written.
		if (varname.length() > 0) {
			after.append("L(");				
			after.append(varname.toString());				
		}
		return new String(after);
	}

    /**
    * Wraps text with the font metrics of the item.
    */
    public static String[] wordWrap(GXItem it, String text, int cxMax)
    {
		return wordWrap(text, getFontMetrics(it), cxMax, null);
    }

	/** Wraps text into lines no wider than cxMax; '|' forces a line break.
	 * The widest line is stored in cxa[0] if cxa is given.
	*/
	public static String[] wordWrap(String text, FontMetrics fm, int cxMax, int[] cxa)
	{
	    GVector v = new GVector();
	    int i, cxLine; //pixel widths
	    int cx, cxToken = 0, cxBlank = fm.stringWidth(" ");
		// Each '|' becomes " | " so it splits off as its own token, which then forces a line
		// break.
		boolean hasNL = text.indexOf('|') != -1;
		if (hasNL) {
			String[] sa = GUtil.getTokens(text, '|');
    		StringBuffer sb = new StringBuffer(text.length()+50);
			for (i = 0; i < sa.length; i++) {
				if (i > 0) {
					sb.append(" | ");
				}
				sb.append(sa[i]);
	            cxToken = fm.stringWidth(sa[i]) + cxBlank; 
			}
			text = new String(sb);
		}
		String[] sa = GUtil.getTokens(text, ' ');
    	StringBuffer sb = new StringBuffer(cxMax);
		boolean nl = false;
	    for (cx = 0, cxLine=0, i = 0; i < sa.length; i++) {
	        // Every word counts with one trailing blank, and lines keep that blank. With blank 4,
	        // cxMax 60 and words 20, 30 and 25 wide, the first two fit (58) and the third starts a
	        // new line; cxa[0] is 58.
	        cxToken = fm.stringWidth(sa[i]) + cxBlank; 
			nl = sa[i].equals("|");
	        // A first word wider than cxMax yields an empty first line and then sits on a line of
	        // its own.
	        if (cxLine + cxToken > cxMax || nl) {
	            v.addElement(new String(sb));
	            if (cx < cxLine) {
	                cx = cxLine;
	            }
	            sb = new StringBuffer(cxMax);
	            cxLine = 0;
				if (nl) {
					continue;
				}
	        }
	    	sb.append(sa[i]);
			sb.append(" ");
	    	cxLine = cxLine + cxToken; 
	    }
        if (cxLine > 0) {
			v.addElement(new String(sb));
 	        if (cx < cxLine) {
 	            cx = cxLine;
 	        }
		}
		if (cxa != null) {
			cxa[0] = cx;
		}
 	    return v.toStringArray();
	}

}
