/*
 * Holds a vector of GXItem children, draws them on its own GXPanelCanvas, and routes keyboard and
 * mouse input from that canvas, one shared hidden text field and one list to the item that has
 * focus. Focus is tracked by cursorIndex_ and focusItem_. It is moved by tab handling (processTab
 * and nextTab), by clicks (GPanel_Mouse and moveFocus) and by setCursor, and a move can first run
 * saveValue on the focused item, which may veto it. A GPanel inserted into another becomes a
 * child: when it runs out of tabable items it hands the tab back to its parent, and onOpenExt and
 * onCloseExt recurse into visible child panels. Caption strings are loaded once from G and GUtil
 * by the first constructor, and pops, message boxes, tips and window lookup are delegated to G.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import netscape.security.PrivilegeManager;

/*==================================================
 * CLASS:	GPanel
 * PURPOSE:	Creates an AWT-based panel for layout
 *==================================================*/

public class GPanel extends GXItem implements GXTipInt {

  // ----- Public Vars -----
  public static final String SYS_CHECKMARK = String.valueOf('\u221a');
  
  /**
   * Button and answer captions; these and the other caption fields stay null until the first
   * GPanel constructor runs setVars.
   */
  public static String YES;
  public static String NO;
  public static String OK;
  public static String REJECT;
  public static String CANCEL;
  public static String DELETE;
  public static String CLOSE; 

  public static final String DCLICK = "DCLICK";
  
  // ----- System Constants -----
  public final static int CYSPACE = 1;                              // Between label & entry.
  public final static int CYMARGIN = 3;                             // Between border & label.
  public final static int CXYESNO = 57;
  public final static int CYLINE = 18;                              // One line.
  public final static int CXBUTTON = 75;                 
  public final static int CYBUTTON = 20;
  public final static int CXNUMBER = 120;
  public final static int CXDATE = CXNUMBER;
  public final static int CYMENU = 3 + 16;
  
  public final static int F_CY_TBORDER = 4;
  public final static int F_CY_BBORDER = 3;
  public final static int F_CX_LBORDER = 3;
  public final static int F_CX_RBORDER = 3;
  public final static int F_CY_TITLE = 18;
  public final static int F_CY_SPACE = 1;
  
  public static int CYDELTA = 26;
  public static final int CXDELTA = 6;
  
  public final static int D_CY_TBORDER = 3;
  public final static int D_CY_BBORDER = 2;
  public final static int D_CX_LBORDER = 3;
  public final static int D_CX_RBORDER = 3;
  public final static int D_CY_TITLE = 18;
  public final static int D_CY_SPACE = 1;
  
  /**
   * CYMAX is computed once at class initialisation from CYDELTA's initial value (480 - 26 = 454),
   * so later assignments to the non-final CYDELTA do not change it.
   */
  public final static int CYMAX = 480 - CYDELTA;
  public final static int CXMAX = 634;
  
  // ----- Outside Use -----
  protected Object lastE_;
  /**
   * Time of the last onOpenExt; a parent compares it with each child's value so that a child panel
   * is reopened only when its timestamp is older.
   */
  protected long openTS_;
    
  /**
   * Static and shared by every panel: setMousePos updates it in place, and mouseCheck and
   * showTipText read it.
   */
  protected static Point mouseCurrent_ = new Point(0, 0);
  protected GXTextField input_ = null;
  protected GXCList list_ = null;
  protected GXItem focusItem_ = null;
  /**
   * Index in items_ of focusItem_, or -1 when nothing is focused; firstTab and lastTab move it to
   * just before the first item or just past the last one.
   */
  protected int cursorIndex_ = -1;
  /**
   * getClose returns "" while this is null.
   */
  protected String ans_ = null;
  /**
   * True only while mousePressed gives focus to a child panel, so that setFocus keeps the clicked
   * item instead of jumping to the first or last tabable one.
   */
  protected boolean fMouseEvent_ = false;
  /**
   * Items in paint order; itemLocate searches from the end, so a later item wins a hit where items
   * overlap.
   */
  protected GVector items_;
  /**
   * Predefined cursor type last set on the canvas by mouseMoved; 0 means the default cursor is
   * showing.
   */
  protected int curCursorType_;
  
  /**
   * Set by insert when this panel is added into another GPanel; it switches tab, key and focus
   * handling to the child behaviour.
   */
  private boolean fIsChild_ = false;
  private GXPanelCanvas thePanCanvas_ = null;
  /**
   * Starts off-screen at (-99, -99), so the first mouseCheck sees a move rather than showing a
   * tip.
   */
  private static Point mouseLast_ = new Point(-99, -99);
  /**
   * Set by setSkipOn; GPanel_KeyPress then treats the next key it processes as a tab and clears
   * the flag.
   */
  private boolean fFieldSkip_ = false;
  private GXTipster theTipster_ = null;
  /**
   * When set through setCaptureKeys, processCapture passes keys to handleKeyEvent before the
   * normal processing.
   */
  private boolean fCapture_ = false;
  /**
   * Font metrics of the canvas font, created on the first insert and used to format the focused
   * entry.
   */
  private FontMetrics fm;
  /**
   * False until the first drawItEx, which then positions the cursor; paintAllItems uses it to pick
   * the first tab stop once.
   */
  private boolean fInit_ = false;
  /**
   * input_ and the list are added to the canvas lazily by moveCursor, and again after
   * removeAll(true) empties the canvas.
   */
  private boolean fAddComponents_ = true;
  /**
   * Cached size of items_ that the loops use; add, insert, remove, removeAll and setItems keep it
   * equal to items_.size().
   */
  private int itemsCount_ = 0;
  private KeyListener myKeyListener_ = null;
  private MouseListener myMouseListener_ = null;
  private MouseMotionListener myMouseMotionListener_ = null;
  /**
   * Tri-state: -1 defers to the GUtil global, 1 means true and 0 means false; the same scheme
   * applies to prompt_.
   */
  private int fTabOnEnter_ = -1;
  private int prompt_ = -1;
  /**
   * Item whose message signalDefault fires when Enter is pressed.
   */
  private GXItem defaultObj_ = null;
  /**
   * Set by mouseEntered; the next setMousePos call then skips its update once and clears the flag.
   */
  protected boolean fBlockMouseMove_ = false;
  /**
   * The top panel increments this on each layout and children copy their parent's value;
   * setVisible(true) relays out a child whose count differs from its parent's.
   */
  protected int layoutCount_ = 0;

  // ----- Private -----
  private boolean blockClose_ = false;
  /**
   * Static re-entrancy guard that makes every panel's mousePressed ignore a press that arrives
   * while another press is still being processed.
   */
  private static boolean blockPress_ = false;
  
  /**
   * Loaded by setVars; the constructor uses OMP being null as the sign that the strings are not
   * loaded yet.
   */
  protected static String OMP, PRQ, ADD, UPDATE, ENTER;
  public static String REQUIRED;
 
  /**
   * Only stored and returned in this class.
   */
  private boolean freeze_ = false;
  /**
   * True while saveValue runs a value-change onChange; setCursor(GXItem) ignores calls made during
   * that handler.
   */
  private boolean blocksc_ = false;
  
  /**
   * Set to the clicked item while moveFocus moves focus; getMTI falls back to the parent chain
   * when it is null.
   */
  private GXItem mti_ = null;
 
  /**
   * Set true here and changed by setPopClose; not read in this class.
   */
  protected boolean popclose_;
  
  // ==================================================
  // === Constructors
  // ==================================================

  public GPanel() {
    // Builds a panel that is registered with G.
    this(true);
  }

  /**
   * reg chooses whether G.registerObject is called at the end of construction.
   */
  public GPanel(boolean reg) {
    super(9);
    // Loads the shared caption strings once, on the first construction of any GPanel.
    if (OMP == null)
      setVars();
    popclose_ = true;
    items_ = new GVector();
    setResize(3);
    // The canvas must exist before setBackground, because the override forwards the colour to
    // thePanCanvas_.
    thePanCanvas_ = new GXPanelCanvas(this);
    setBackground(Color.lightGray);
    // Each listener is created once per panel; the same key listener is attached to both input_
    // and the canvas, so keys from either take the same path.
    myKeyListener_ = new MyKeyListener(this);
    myMouseListener_ = new MyMouseListener(this);
    myMouseMotionListener_ = new MyMouseMotionListener(this);
    // A single text field shared by all of this panel's entry items; it stays hidden until
    // moveCursor adds it to the canvas and the focused item places it.
    input_ = new GXTextField("");
    input_.setVisible(false);
    input_.setFont(G.DEFAULT_FONT);
    input_.addKeyListener(input_);
    input_.addKeyListener(myKeyListener_);
    // Tab and Shift+Tab reach the key listeners (processTab) instead of the AWT's focus traversal.
    input_.setFocusTraversalKeysEnabled(false);
    thePanCanvas_.setFocusTraversalKeysEnabled(false);
    // the canvas holds the keys while no input has them, and a window opening gives it the focus
    thePanCanvas_.setFocusable(true);
    // Hidden list, also added to the canvas lazily; its inner list component gets the panel's
    // mouse listener.
    list_ = new GXCList(this, false);
    list_.setVisible(false);
    list_.getList().addMouseListener(myMouseListener_);
    thePanCanvas_.addMouseListener(myMouseListener_);
    thePanCanvas_.addMouseMotionListener(myMouseMotionListener_);
    thePanCanvas_.addKeyListener(myKeyListener_);
    // Runs after input_ exists because the overridden setVisible(false) calls setFocus(false),
    // which hides input_.
    setVisible(false);
    // Copied from the GUtil global; insert passes it on to every item added later.
    editableTemp_ = GUtil.editableTemp_;
    if (reg)
    	G.registerObject(this);
  }

  // ==================================================
  // === Public & Protected Methods
  // ==================================================

  /* Common key processing: tab, enter (default button) and escape (cancel dialog).
   */

  protected final int GPanel_KeyPress(KeyEvent ev) {
    // Returns processTab's result for a tab (1 consume, 2 a child's canvas was left), and 0 for
    // the other keys.
    int val = 0;
    // The key char is narrowed to a byte, so only its low 8 bits are compared with tab (9), line
    // feed (10) and escape (27).
    byte key = (byte) ev.getKeyChar();
    // tab and enter are not processed on key typed
    if ((key == 9 || key == 10) && ev.getID() == KeyEvent.KEY_TYPED)
      return val;
    // Set by setSkipOn: whatever key arrives here next (other than a typed tab or enter) is
    // processed as a tab, once.
    if (fFieldSkip_) {
      key = 9;
      fFieldSkip_ = false;
    }
    switch (key) {
      case 9 :
        val = processTab(ev);
        break;
      case 10 :
        // Synthetic events built with a zero timestamp, such as the Enter that sendonClose
        // dispatches, never fire the default button, and neither does Enter while tab-on-enter is
        // on.
        if (ev.getWhen() != 0 && !getTabOnEnter())
          signalDefault();
        break;
      // Escape closes with CANCEL only when the window is a Dialog; in a Frame it does nothing.
      case 27 :
        if (G.getWindow(thePanCanvas_) instanceof Dialog)
          close(CANCEL);
        break;
    }
    return val;
  }

  /* Common mouse processing for press (fPressed) and release.
   * Return true when the event was handled.
   */

  protected final boolean GPanel_Mouse(MouseEvent ev, boolean fPressed) {
    // Checks in order: popup trigger on a pop-capable source, meta-flagged events (AWT sets this
    // flag for the right button), synthetic zero-time events, then coordinate translation, the
    // tracking object or focus item, the onChange veto, and finally the hit test.
    if (ev.isPopupTrigger() && ev.getSource() instanceof GXPopInt) {
      handlePop(ev);
      return true;
    }
    if (ev.isMetaDown()) {
      ev.consume();
      return true;
    }
    // An event with a zero timestamp is reported as handled without any action.
    if (ev.getWhen() == 0)
      return true;
    Component c = (Component) ev.getSource();
    GXPanelCanvas canvas = thePanCanvas_;
    int x = ev.getX();
    int y = ev.getY();
    if (c != canvas) {
      // Clicks whose source is a GXCoreList are left to that list.
      if (c instanceof GXCoreList)
        return true;
      boolean fTranslated = false;
      // translate into the coordinates of this panel's canvas
      while (c != canvas && c instanceof GXPanelCanvas) {
        ev.translatePoint(c.getLocation().x, c.getLocation().y);
        fTranslated = true;
        c = c.getParent();
        if (c == null)
          return false;
      }
      if (fTranslated) {
        x = ev.getX();
        y = ev.getY();
      }
      else {
        // When the source is not a canvas, such as input_, its location is added to the local x
        // and y only; the event itself keeps its coordinates.
        x += c.getLocation().x;
        y += c.getLocation().y;
      }
    }
    // When a tracking object exists it takes precedence, and the focus item is not asked even if
    // the tracking object declines.
    if (G.trackingObject_ != null) {
      if (G.trackingObject_.handleMouseEvent(this, ev))
        return true;
    }
    else if (focusItem_ != null && focusItem_.handleMouseEvent(this, ev))
      return true;
    // Lets a subclass veto the click with "D" for press and "U" for release; a false return ends
    // processing as handled, before any hit test.
    if (!onChange(50001, fPressed ? "D" : "U", "", getObject()))
      return true;
    // Hit test in this canvas's coordinates; the last-added item under the point wins.
    int index = itemLocate(x, y);
    if (index < 0)
      return false;
    GXItem item = (GXItem) items_.elementAt(index);
    // Hidden, disabled or protected items get no action, but the event still counts as handled.
    if (item.visible_ && item.enable_ && !item.isProtected()) {
      // On release, an item that did not handle the event itself and has a message (other than an
      // entry) fires that message, so a click acts on release.
      if (!item.handleMouseEvent(this, ev) && !fPressed && item.msg_ != -1 
          && !(item instanceof GXBaseEntry))
        onChange(item.msg_, null, null, item.getObject());
      if (fPressed) {
        // On press, moveFocus returning 1 reports handled and 0 reports not handled; -1 falls
        // through to the consume step.
        int move = moveFocus(item, index);
        if (move != -1)
          return move == 1;
      }
      // Events from a GXTextArea are left unconsumed so the native text area still receives them.
      if (!(ev.getSource() instanceof GXTextArea))
        ev.consume();
    }
    return true;
  }

 /* Create a control menu bar for this panel */
 
  public MenuBar getMenuBar(GXFrame f) { return null; }
  
  /* User override called when the panel opens. Return false to abort.
   */
  
  public boolean onOpen() { return true; }
  
  //
  // ----------
  //
  
  protected static void setVars() {
    // Loads the keyed captions through G and copies the common button texts from GUtil.
    OMP = G.gs_q("OMP");
    PRQ = G.gs_q("PRQ");
    ADD = G.gs_q("ADD");
    UPDATE = G.gs_q("UPD");
    ENTER = G.gs_q("ENT");
    REQUIRED = G.gs_q("EIR");
    YES = GUtil.YES;
    NO = GUtil.NO;
    OK = GUtil.OK;
    CANCEL = GUtil.CANCEL;
    DELETE = GUtil.DELETE;
    CLOSE = GUtil.CLOSE;
    REJECT = GUtil.REJTXT;
  }
  
  /* Add an item to the panel.
   */
  
  public final int add(int x, int y, GXItem item) {
    return add(x, y, 0, 0, item);
  }
  
  public final int add(GXItem item) {
    return add(0, 0, item);
  }
  
  public final int add(int x, int y, int cx, int cy, GXItem item) {
    // add always appends, at index itemsCount_.
    return insert(x, y, cx, cy, item, itemsCount_);
  }
  
  /**
   * Appends the elements directly; unlike insert it sets no parent, bounds or editable flag and
   * calls no itemAdded.
   */
  public final void add(GVector items) {
    if (items == null)
      return;
    int count = items.size();
    items_.ensureCapacity(itemsCount_ + count);
    for (int i = 0; i < count; i++)
      items_.addElement(items.elementAt(i));
    itemsCount_ = items_.size();
  }

  /* Configure tool tips for the outline of the given rectangle.
   */
  
  protected final void addTip(int x, int y, int cx, int cy, int id) {
    addTip(x, y, cx, cy, id, null);
  } 
  
  protected final void addTip(int x, int y, int cx, int cy, int id, Object data) {
    // Creates the tipster on first use so that theTipster_ is not null on the next line.
    getTipster();
    theTipster_.addTip(x, y, cx, cy, id, data);
  }
 
  /* "pop"-off a panel above another panel.
   */
  
  public final void apop(GPanel other, String title) {
    // The apop overloads forward to G.apop, with -1 for options and (0,0) for the position when
    // these are not given.
    G.apop(this, other, title, -1, 0, 0);
  }
  
  public final void apop(GPanel other, String title, int options) {
    G.apop(this, other, title, options, 0, 0);
  }
  
  public final void apop(GPanel other, String title, int options, int x, int y) {
    G.apop(this, other, title, options, x, y);
  }

  /* Beep.
   */
  
  public void beep() {
    GUtil.beep();
  }
  
  /* Get parameters from the start string.
   */
  
  public String cl(String name) {
    return G.cl(name);
  }
  
  /* Clear current key event flag.
   **/
  
  public void clearKey() {
    // Afterwards getKey returns 0 until another key or mouse press is recorded.
    lastE_ = null;
  }
  
  /* Close the pop or frame containing this panel.
   */
  
  public final void close() {
    // Closes with an empty answer.
    close("");
  }
  
  public final void close(String ansI) {
    // blockClose_ is set while onOpen runs, so a close requested from onOpen is ignored.
    if (blockClose_)
      return;
    // The canvas is disabled while the window is torn down; the finally clause re-enables it on
    // every path, including the early returns and a swallowed exception.
    thePanCanvas_.setEnabled(false); 
    Frame fr;
    Container pWindow;
    // The parent of the top panel's canvas is either a GXPop, which is closed with the answer, or
    // a container inside a frame.
    Component c = getTopPanel();
    pWindow = c.getParent();
    try {
      if (pWindow instanceof GXPop) {
        ((GXPop) pWindow).close(ansI);
        return;
      }
      else {
        fr = G.getFrame(pWindow);
        // When no frame encloses the panel, nothing is closed.
        if (fr == null)
          return;
      }
      // The frame is hidden before dispose. Its icon is not flushed: the image is cached and
      // shared by the program's frames and dialogs, and one shown meanwhile by another thread would
      // wait for it for good, holding the AWT tree lock.
      fr.setVisible(false);
      fr.dispose();
    }
    catch (Exception e) {
    }
    finally {
      thePanCanvas_.setEnabled(true);
    }
  }
  
  /* Close a frame.
   */
  
  public void closeFrame() {
    // Waits 500 ms, then takes the top canvas's grandparent as the Frame; if that cast or lookup
    // throws, the exception is swallowed and nothing is closed.
    GUtil.sleep(500);
    try {
      Component c = getTopPanel(); 
      Frame fr = (Frame) c.getParent().getParent();
      fr.setVisible(false);
      fr.dispose();
    }
    catch (Exception e) {
    } 
  }
  
  /* Draw the panel.
   */
  
  protected void drawItEx(Graphics g, boolean fForce) {
    // A top panel paints to the Graphics it is given; a child paints into its own canvas's
    // graphics space.
    Graphics gCanvas;
    if (!fIsChild_)
      gCanvas = g;
    else
      gCanvas = thePanCanvas_.getGraphicsSpace();
    gCanvas.setFont(G.DEFAULT_FONT);
    // Fills the whole canvas with the background colour; the border is drawn one pixel inside
    // (width - 1, height - 1) so it stays visible.
    if (backColor_ != null) { 
      Dimension dim;
      gCanvas.setColor(backColor_);
      dim = thePanCanvas_.getSize();
      gCanvas.fillRect(0, 0, dim.width, dim.height);
    }
    if (colorBorder_ != null) {
      Dimension dim;
      gCanvas.setColor(colorBorder_);
      dim = thePanCanvas_.getSize();
      gCanvas.drawRect(0, 0, dim.width - 1, dim.height - 1);
    }
    paintAllItems(gCanvas, fForce);
    // After painting, a focus item that is no longer tabable gives way to the first tabable item;
    // the first draw places the cursor, and later draws only reset it.
    if (focusItem_ != null && !focusItem_.isTabable()) {
      firstTab();
      moveCursor();
    }
    else if (!fInit_)
      moveCursor();
    else
      resetCursor(focusItem_);
    fInit_ = true;
  }
  
  /* Note an error.
   */
  
  public final boolean error(GXItem item, String message) {
    // Reports through G and moves the cursor to the item; it returns false so callers can write
    // return error(item, msg).
    G.error(getPanel(), item, 0, message);
    setCursor(item);
    return false;
  }
  
  public final void errorBox(String msg) {
    // Uses the localised "ERR" string as the title.
    messageBox(G.gs_("ERR"), msg, 280, -1, 0, 0, null);
  }
  
  public final void errorBox(String title, String msg) {
    messageBox(title, msg, 280, -1, 0, 0, null);
  }
  
  /* Return string for conversion of the given number.
   */
 
  public String f(double dval) {
    // Plain Java conversion, for example 2.5 gives "2.5" and 1.0 gives "1.0"; f(3) gives "3".
    return Double.toString(dval);
  }
  
  public String f(int ival) {
    return Integer.toString(ival);
  }
  
  /* Do a search for this item in the item vector.
   */
  
  public final int findItem(GXItem item) {
    // Returns -1 when the item is not in this panel.
    return items_.indexOf(item);
  }
  
  /**
   * Resets the index to just before item 0 so the forward search starts at the first item; the old
   * focus item is not asked to release.
   */
  private final void firstTab() {
    cursorIndex_ = -1;
    focusItem_ = null;
    nextTab(true, false, true);
  }
  
  /* Do applicable formatting on current item using the given fontmetrics.
   */
  
  protected final void formatEntry(FontMetrics fm) {
    // Any exception, including the one from a null focus item, is swallowed.
    try {
      focusItem_.formatEntry(fm);
    }
    catch (Exception e) {
    }
  }
  
  /**
   * Do applicable formatting using cached fontmetrics.
  **/
  
  protected final void formatFocusEntry() {
    // fm stays null until the first insert.
    if (focusItem_ != null)
      focusItem_.formatEntry(fm);
  }
  
  /* Release the resources held by the panel and its items.
   */
  
  protected void freeRes() {
    // Frees each item, then drops the panel's references; isStarted returns false afterwards
    // because the canvas is gone.
    thePanCanvas_ = null;
    if (items_ != null) {
      int nItems = items_.size();
      for (int i = 0; i < nItems; i++)
        ((GXItem) items_.elementAt(i)).freeRes();
      items_ = null;
    }
    focusItem_ = null;
    cursorIndex_ = -1;
    list_ = null;
    defaultObj_ = null;
    fInit_ = false;
    myKeyListener_ = null;
    myMouseListener_ = null;
    myMouseMotionListener_ = null;
    super.freeRes();
  }
 
  /* Return the answer set on close, or "" if none.
   */
  
  public String getClose() {
    return (ans_ != null ? ans_ : "");
  }
  
  // ------------------------------
  // Get the most recently focused item.
  // ------------------------------
  
  public final GXItem getFocusItem() {
    return focusItem_;
  }
  
  // ------------------------------
  // Get the freeze setting.
  // ------------------------------
  
  public boolean getFreeze() {
    return freeze_;
  }

  // ------------------------------
  // Get graphics space.
  // ------------------------------
  
  public final Graphics getGraphicsSpace() {
    return thePanCanvas_.getGraphicsSpace();
  }

  // ------------------------------
  // Get the items vector.
  // ------------------------------
  
  public final GVector getItems() {
    return items_;
  }
  
  /* Return the char of the most recent key event, or 0 if none.
   */

  public char getKey() {
    // lastE_ can also be a MouseEvent (mousePressed stores it) or null; the failed cast is caught
    // and 0 is returned.
    try {
      return ((KeyEvent) lastE_).getKeyChar();
    }
    catch (Exception e) {
    } 
    return 0;
  }
  
  protected final KeyListener getKeyListener() {
    return myKeyListener_;
  }
  
  /**
   * Default: no list colours.
   */
  public Color[] getListColor(String[] ltexts) {
    return null;
  }
  
  // ------------------------------
  // Get the location of the panel.
  // ------------------------------
  
  public final Point getLocation() {
    // Falls back to (0,0) when the canvas cannot be read, for example after freeRes.
    Point pt;
    try {
      pt = thePanCanvas_.getLocation();
    }
    catch (Exception e) {
      pt = new Point(0, 0);
    }
    return pt;
  }
  
  /**
   * Returns this panel's clicked item while moveFocus is running, otherwise asks the parent chain;
   * the top panel returns null when it has none.
   */
  public GXItem getMTI() {
    if (mti_ == null)
      if (thePan_ != null)
        return thePan_.getMTI();
      else
        return null;
    else
      return mti_;
  }
  
  // ------------------------------
  // Get the mouse listener.
  // ------------------------------
  
  protected final MouseListener getMouseListener() {
    return myMouseListener_;
  }
  
  // ------------------------------
  // Get the mouse motion listener.
  // ------------------------------
  
  protected final MouseMotionListener getMouseMotionListener() {
    return myMouseMotionListener_;
  }
  
  /**
   * Returns the shared static Point itself, so its value changes as the mouse moves.
   */
  public Point getMousePosition() {
    return mouseCurrent_;
  }

  /* Return where a button goes to the right of the button before it.
   */

  protected final int getPreviousRight(GButton button) {
    // The button need not be added yet; then the previous button is the last one on the panel.
    int i = items_.indexOf(button);
    // For example, with a button at index 0 and a label at index 1 and the new button not yet
    // added, the search starts at 2, skips the label and returns button 0's right edge plus 15;
    // with no earlier button it returns 0.
    if (i < 0)
      i = itemsCount_;
    while (--i >= 0) {
      GXItem item = (GXItem) items_.elementAt(i);
      if (item instanceof GButton)
        return item.right() + 15;
    }
    return 0;
  }
 
  // ------------------------------
  // Get the canvas associated with this panel.
  // ------------------------------
  
  public final GXPanelCanvas getPanel() {
    return thePanCanvas_;
  }
  
  // ------------------------------
  // Get GXItem containing this panel.
  // ------------------------------
 
  protected final GXItem getPanelGXItem() {
    // Returns this panel as an item; the mouse listener uses it to make this panel the parent's
    // cursor item.
    return this;
  }
  
  // ------------------------------
  // Get prompt var.
  // ------------------------------
  
  protected final boolean getPrompt() {
    // A value set by setPrompt overrides the GUtil global.
    if (prompt_ != -1)
      return prompt_ == 1;
    else 
      return GUtil.getPrompt();
  }
  
  // ------------------------------
  // Return true if resizable.
  // ------------------------------
  
  public boolean getResizable() {
    return true;
  }
 
  // ------------------------------
  // Get the TOE (Tab on Enter) var.
  // ------------------------------
  
  private final boolean getTabOnEnter() {
    if (fTabOnEnter_ != -1)
      return fTabOnEnter_ == 1;
    else 
      return GUtil.getTabOnEnter();
  }
  
  // ------------------------------
  // Get displayable text.
  // ------------------------------
  
  protected static String getText(Object val) {
    // Null and non-String values give "".
    return (val instanceof String ? (String) val : "");
  }
  
  // ------------------------------
  // Getter for theTipster_.
  // ------------------------------
  
  public GXTipster getTipster() {
    if (theTipster_ == null)
      theTipster_ = new GXTipster();
    return theTipster_;
  }
  
  // ------------------------------
  // Getter for the panel to contain the given panel.
  // ------------------------------
  
  public Panel getTopPanel() {
    // Climbs through the parents while the panel is a child and returns the outermost panel's
    // canvas.
    GPanel p = this;
    while (p.isChild())
      p = p.getGPanel();
    return p.getPanel();
  }
  
  /*
   * Allow panels to process action events.
   */
  
  public void handleAction(ActionEvent ev) {
    
  }
  
  /* Send the event to the captured object.
   */
  
  private final boolean handleCapture(KeyEvent ev) {
    // A capturing panel handles the key through handleKeyEvent; otherwise a child asks its parent,
    // so the event rises to the nearest capturing ancestor, and a top panel without capture
    // returns false.
    boolean fHandled = false;
    if (fCapture_)
      return handleKeyEvent(ev);
    else if (fIsChild_)
      return thePan_.handleCapture(ev);
    return fHandled;
  }
  
  /* Allow panels to process item choice.
   */
  
  public void handleItemChanged(ItemEvent ev) {
    
  }
  
  /* Allow a panel to filter key events the item has processed. Redirect
   * down-panel.
   */
  
  public boolean handleKeyEvent(KeyEvent ev) {
    // The focus item may itself be a GPanel, so the event is passed down through nested panels.
    boolean fHandled = false;
    if (focusItem_ != null)
      fHandled = focusItem_.handleKeyEvent(ev);
    return fHandled;
  }
  
  /* Process any "pop" attempt from a pop-associated item by showing its
   * menu at the mouse position.
   */
  
  protected void handlePop(MouseEvent ev) {
    // Only a GPanel control is handled; any other control only has the event consumed.
    GXPopInt popI = (GXPopInt) ev.getSource();
    GPanel pan;
    try {
      pan = (GPanel) popI.getControl();
    }
    catch (ClassCastException e) {
      ev.consume();
      return;
    }
    int x = ev.getX();
    int y = ev.getY();
    // The hit test uses the event translated into the canvas, while x and y keep the source
    // coordinates used to place the menu.
    Component c = popI.getNative();
    if (c != thePanCanvas_) {
      Point pt = c.getLocation();
      ev.translatePoint(pt.x, pt.y);
    }
    GXItem item;
    int xPop = pan.itemLocate(ev.getX(), ev.getY());
    // A click on an empty area uses the panel itself, so the panel's own pop menu is shown.
    if (xPop < 0)
      item = pan;
    else
      item = (GXItem) pan.items_.elementAt(xPop);
    if (item.thePop_ != null) {
      // The point is passed relative to the item; for example x=30, y=20 with the item at (10,5)
      // gives (20,15); the menu is then posted on a new thread.
      pan.onChange(item.thePopMsg_, "", "", new Point(x - item.x, y - item.y));
      new Thread(new GXPostMenu(item.thePop_, ev.getComponent(), x, y)).start();
    }
    ev.consume();
  }
  
  /* Normal info box. 
   */
  
  public final void infoBox(String title, String msg) {
    messageBox(title, msg, 1048, -1, 0, 0, null);
  }
  
  /* Insert an item at the given index.
   */
  
  public final int insert(int x, int y, int cx, int cy, GXItem item, int index) {
    // A GPanel being inserted becomes a child, and its layout count is reset so setVisible
    // compares it with its new parent's count.
    if (item instanceof GPanel) {
      GPanel pan = (GPanel) item;
      pan.fIsChild_ = true;
      pan.layoutCount_ = 0;
    }
    // Parent link, bounds and editable flag are set before itemAdded is called.
    item.thePan_ = this;
    item.setBounds(x, y, cx, cy);
    item.editableTemp_ = editableTemp_;
    item.itemAdded(this);
    items_.insertElementAt(item, index);
    itemsCount_ = items_.size();
    // The font metrics are created once, from the canvas font, on the first insert.
    if (fm == null) {
      fm = Toolkit.getDefaultToolkit().getFontMetrics(getPanel().getFont()); 
    }
    // Returns the last index, which equals the new item's index when it was appended, as add does.
    return (itemsCount_ - 1);
  }
  
  // ----------
  
  protected final boolean isChild() {
    return fIsChild_;
  }
  
  /* Tell if a panel is the "family" of another.
   */
  
  private final boolean isFamily(GPanel p) {
    // True when p is this panel or any ancestor of it.
    if (this == p)
      return true;
    GPanel parent = getGPanel();
    if (parent != null)
      return parent.isFamily(p);
    return false;
  }
  
  /* Tell whether this panel is shown within a pop.
   */

  public final boolean isPop() {
    // True when the canvas sits directly in a GXPop.
    return (getPanel().getParent() instanceof GXPop);
  }
  
  /**
   * Lists the item types whose text saveValue validates and stores; type 9 is handled separately
   * there.
   */
  private final boolean isSaveType(int type) {
    boolean fSave;
    switch (type) {
      case 0 :
      case 1 :
      case 2 :
      case 100 :
      case 101 :
      case 102 :
      case 103 :
        fSave = true;
        break;
      default :
        fSave = false;
        break;
    }
    return fSave;
  }

  /* Tell whether panel is started.
   */

   public final boolean isStarted() {
    // Started means the canvas exists and has set its own init flag.
    return (thePanCanvas_ != null && thePanCanvas_.fInit_);
  }
    
  /* Tell whether item is allwed Tab focus and is not protected.
   */
  
  public final boolean isTabable() {
    // A panel can take a tab only if it is tabable itself and at least one of its items is tabable
    // and allows a forward tab.
    boolean fTabable = super.isTabable();
    if (fTabable) {
      GXItem item;
      int i = itemsCount_ - 1;
      while (i >= 0) {
        item = (GXItem) items_.elementAt(i);
        if (item.isTabable() && item.isTabKeyAllowed(true))
          return true;
        --i;
      }
    }
    else
      return fTabable;
    return false;
  }
  
  /* Return the index of the item within the item vector or -1
   * for does not contain.
   */
  
  private int itemLocate(int x, int y) {
    // Scans from last to first, so where items overlap the later one wins; for example, if items 0
    // and 2 both contain the point, 2 is returned.
    GXItem item;  
    int i = itemsCount_ - 1;
    while (i >= 0) {
      item = (GXItem) items_.elementAt(i);
      if (item.contains(x, y))
        return i;
      --i;
    }
    return -1;
  }
  
  /* Do drawing chores on this item. 
   */
  
  private final void itemPaint(Graphics g, GXItem item) {
    // The focus highlight is drawn only when this panel has focus and the item is its focus item.
    if (!item.isVisible())
      return;
    item.drawIt(g, gotFocus_ && item == focusItem_);
  }

  /* Move focus to the last tabable item.
   */

  private final void lastTab() {
    // Sets the index past the last item so the backward search starts at the last item.
    cursorIndex_ = itemsCount_;
    focusItem_ = null;
    nextTab(false, false, true);
  }

  /* Lay out this panel and its items once the panel is started.
   */

  public void layoutItem(int xPos, int yPos, int psizeX, int psizeY) {
    // The original size is saved the first time, while orig_ still has zero area.
    if (orig_.width * orig_.height == 0)
      super.saveOrigSize();
    // Equal arguments mean the parent is back at its original size, as in the call with (cx, cy,
    // orig_.width, orig_.height), so nothing is laid out.
    if (xPos == psizeX && yPos == psizeY)
      return;
    // A panel that has not started is skipped here; setVisible relays it out later through
    // layoutCount_.
    if (!isStarted())
      return;
    super.layoutItem(xPos, yPos, psizeX, psizeY);
    int count = itemsCount_;
    // A child takes its parent's count and the top panel counts up, so each layout pass leaves the
    // whole tree on one number.
    if (thePan_ != null)
      layoutCount_ = thePan_.layoutCount_;
    else
      layoutCount_++;
    GXItem item;
    for (int i = 0; i < count; i++) {
      item = (GXItem) items_.elementAt(i);
      // Each item is scaled against this panel's current size and its original size.
      item.layoutItem(cx, cy, orig_.width, orig_.height);
      if (focusItem_ == item) {
        // The focused item's input is repositioned and reformatted to match its new bounds.
        item.moveCursorExit();
        item.formatEntry(fm);
      }   
    }
  }
  
  // ----------
  
  public final void messageBox(String s1, String s2, int opt) {
    // The messageBox overloads fill in center -1, position (0,0), link null and mode 0.
    messageBox(s1, s2, opt, -1, 0, 0, null); 
  }
  
  public final void messageBox(String s1, String s2, int opt, int center) {
    messageBox(s1, s2, opt, center, 0, 0, null);
  }
  
  public final void messageBox(String s1, String s2, int opt, int center, int x, int y) {
    messageBox(s1, s2, opt, center, x, y, null);
  }
  
  public final void messageBox(String s1, String s2, int opt, int center, int x, int y, String link) {
    messageBox(s1, s2, opt, center, x, y, link, 0);
  }
  
  public final void messageBox(String s1, String s2, int opt, int center, int x, int y, String link,
      int mode) {
    // s1 becomes the pop title and s2 the message body.
    G.pop(this, new GMessage(s2, opt, link, mode), s1, center, x, y);
  }
  
  public final void messageBox(String s1, String s2, int opt, int center, String link) {
    messageBox(s1, s2, opt, center, 0, 0, link);
  }
  
  /* Show a tip if the mouse has not moved since the last check.
   */
  
  public final void mouseCheck() {
    // Two calls with the mouse still at the same point, for example (40,12), show a tip on the
    // second one; a move only records the new position.
    if (mouseLast_.equals(mouseCurrent_)) {
      if (theTipster_ != null)
        theTipster_.checkForTip(this, mouseCurrent_);
      G.startTip(false);
    } 
    else
      mouseLast_.setLocation(mouseCurrent_);
  }
  
  /* Reposition the cursor over the field and set the text of the input control.
   * Called on field changes to format contents.
   */
  
  public final void moveCursor() {
    // With no focus item the shared input is hidden.
    if (focusItem_ == null) {
      input_.setVisible(false);
      return;
    }
    // if this panel has no focus, ignore
    if (!gotFocus_)
      return;
    GXItem item = focusItem_;
    if (!item.isTabable())
      return;  
    // Added on first use; the list goes in at index 0, the top of the AWT z-order.
    if (fAddComponents_) {
      thePanCanvas_.add(input_);
      thePanCanvas_.add(list_.getList(), 0);
      fAddComponents_ = false;
    }
    // The item places its controls, is formatted with the cached metrics, its panel is recorded as
    // G's focus panel, and the cursor is then reset.
    item.moveCursorExit();
    item.formatEntry(fm);
    G.setPanelFocus(item.getGPanel());
    item.resetCursorExit();
  } 
  
  /**
   * Does nothing when there is no focus item (the exception is swallowed).
   */
  protected final void moveCursorExit() {
    try {
      focusItem_.moveCursorExit();
    }
    catch (Exception e) {}
  }
  
  /* Move cursor on click of other than entry item.
   * Return: -1 continue other initiator, 1 block, 0 continue no other.
   */
  
  protected int moveFocus(GXItem item, int index) {
    // The save runs first, even when the click will not move focus; its result is used only when
    // the clicked item can take focus.
    boolean saveOK = saveValue();
    // for non tab-clickable allow
    if (!item.isTabClick()) {
      resetCursor(focusItem_);
      return 1;
    }
    // for tab-clickable block if not tabable
    if (!item.isTabable())
      return 0;
    // Visible to getMTI during the release, focus and cursor calls below.
    mti_ = item;
    if (saveOK) {
      if ((focusItem_ != item) && (focusItem_ != null))
        saveOK = focusItem_.setFocus(false);
      if (saveOK) {
        setFocusItem(index, item);
        moveCursor();
      }
    }
    mti_ = null;
    if (!saveOK) {
      if (G.trackingObject_ == item)
        G.setTracking(false, null);
      // Makes the mouse listeners ignore events while G's block flag stays set.
      G.setBlockMouse(true);
      GUtil.beep();
      resetCursor(focusItem_);
      return 1;
    }
    return -1;
  }
 
  /**
   * Returns 0 when no target is found, 1 when found or handled, and 2 when a child panel reaches
   * its first or last item; with fSetFocus false it only searches.
   */
  private final int nextTab(boolean fForward, boolean fSet, boolean fSetFocus) {
    // An unfocused child returns 1 at once without searching.
    if (fIsChild_ && !gotFocus_)
      return 1;
    GXItem item = null;
    boolean fContinue = false;
    int i, j;
    // The tab direction is recorded only on the search-only call.
    if (!fSetFocus)
      setTabDirection(fForward);
    // A top panel wraps around: for example, with 5 items and cursor 1, a backward search checks 0
    // and then 4, 3, 2, 1; a forward search from cursor 3 checks 4 and then 0, 1, 2, 3.
    if (!fForward) {
      // downward
      i = cursorIndex_ - 1;
      j = -1;
      search:
      for (int k = 0; k < 2; k++) {
        while (i > j) {
          item = (GXItem) items_.elementAt(i);
          if (item.isTabable() && item.isTabKeyAllowed(fForward)) {
            fContinue = true;
            break search;
          }
          --i;
        }
        // A child does not wrap; it returns 2 so its parent moves on instead.
        if (fIsChild_)
          return 2;
        // The second pass runs only if the first pass reached the end without a match.
        if (k == 0 && i == -1) {
          i = itemsCount_ - 1;
          j = cursorIndex_ - 1;
        }
      }
    }
    else {
      // upward
      i = cursorIndex_ + 1;
      j = itemsCount_;
      search:
      for (int k = 0; k < 2; k++) {
        while (i < j) {
          item = (GXItem) items_.elementAt(i);
          if (item.isTabable() && item.isTabKeyAllowed(fForward)) {
            fContinue = true;
            break search;
          }
          ++i;
        }
        if (fIsChild_)
          return 2;
        if (k == 0 && i == j) {
          i = 0;
          j = cursorIndex_ + 1;
        }
      }
    }
    if (!fContinue)
      return 0;
    if (fSetFocus) {
      // With fSet, the old focus item must agree to release; a refusal beeps and leaves focus
      // where it was.
      if (fSet && (focusItem_ != item) && focusItem_ != null && !focusItem_.setFocus(false)) {
        GUtil.beep();
        return 1;
      }
      setFocusItem(i, item);
    }
    // A child returns 1 from the search-only call and 0 after actually moving focus.
    if (fIsChild_) {
      if (!fSetFocus)
        return 1;
      return 0;
    }
    return 1;  
  }
  
  /* Perform a normal tab (set cursor to next/prev tab able field) when
   * tab on enter is set.
   */
  
  protected final void normalTab(boolean fForward) {
    // Builds a synthetic KEY_PRESSED tab with a zero timestamp; modifier 1 is SHIFT_MASK, so
    // fForward false means a backward tab.
    if (getTabOnEnter())
      processTab(new KeyEvent(getPanel(), 401, 0, fForward ? 0 : 1, 9));
  }
 
  /**
   * A convenience method for onChange(msg, null, null, null).
  **/
  
  public boolean onChange(int msg) {
    return onChange(msg, null, null, null);
  }
  
  /* Call to take a final look at entry before cleaning up
   * (to override system processing).
   */
  
  public boolean onClose(Object obj) {
    return true;
  }
  
  /**
   * Returns true to allow the close: the focus item must release, its value must save, every
   * visible child panel (scanned last to first) must agree, and finally onClose; any refusal stops
   * the chain.
   */
  protected final boolean onCloseExt(Object obj) {
    boolean abort = true;
    if (focusItem_ != null)
      abort = focusItem_.setFocus(false);
    if (abort) 
      if (!saveValue())
        abort = false;
    if (abort) {
      int nItems = itemsCount_ - 1;
      GXItem item;
      while (nItems >= 0) {
        item = (GXItem) items_.elementAt(nItems);
        if (item instanceof GPanel) {
          GPanel pan = (GPanel) item;
          if (pan.isVisible() && !pan.onCloseExt(obj))
            return false;
        }
        --nItems;
      }
    }
    if (abort)
      if (!onClose(obj))
        abort = false;
    return abort;
  }  
  
  /* User override on key event. Return true to disallow key event results
   * (such as accepting a "tab event").
   */
  
  public boolean onKey(int iF) {
    // The key listener calls this with 1 to 12 for F1 to F12.
    return false;
  }
  
  protected final boolean onOpenExt() {
    // The timestamp is set first so that children opened before this moment can be told apart.
    openTS_ = System.currentTimeMillis();
    if (focusItem_ != null)
      focusItem_.gotFocus_ = true;
    if (!onOpenP())
      return false;
    repaint();
    int count = itemsCount_;
    GXItem item;
    GPanel pan;
    int n = count - 1;
    while (n >= 0) {
      item = (GXItem) items_.elementAt(n);
      if (item instanceof GPanel) {
        pan = (GPanel) item;
        // Reopens only children that are initialised, visible and older than this open; a child
        // stamped in the same millisecond is skipped.
        if (pan.fInit_ && pan.openTS_ < openTS_ && pan.visible_) {
          if (!pan.onOpenExt())
            return false;
        }
      }
      --n;
    }
    return true;
  }
  
  /**
   * blockClose_ is set while onOpen runs, so close() called from it is ignored.
   */
  protected boolean onOpenP() {
    boolean val;
    blockClose_ = true;
    val = onOpen();
    blockClose_ = false;
    return val;
  }
  
  /**
   * User override called on start.
  **/
  
  public void onStart() {

  }
  
  /**
   * Create a frame containing the given GPanel and return it.
   * @param xobj className of GPanel to create
   * @return the frame created or null for unable
   */
  
  public final Frame open(String xobj) {
    // Asks for the UI permission through the security API that GUtil's flags select; any
    // Throwable, including a missing class, makes the method return null.
    try {
      if (GUtil.ie)
        PolicyEngine.assertPermission(PermissionID.UI);
      else if (GUtil.ns)
        PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
    }
    catch (Throwable t) {
      return null;
    }
    return (new GXFrame(G.createObject(xobj)));
  }
 
  /* Paint all visible items within the clip rectangle.
   */
  
  private final void paintAllItems(Graphics g, boolean fForce) {
    // The first paint of a top panel, or a forced paint of a child, with no cursor yet picks the
    // first tab stop.
    GUtil.checkTime();
    if (!fInit_ && 
        (!fIsChild_ || fForce) && 
         cursorIndex_ == -1)
      firstTab();
    int nItems = itemsCount_;
    Rectangle theRec = new Rectangle();
    Rectangle rClip = thePanCanvas_.clipRect_;
    boolean ie = GUtil.ie;
    // Without a clip rectangle nothing is painted.
    if (rClip == null)
      return;
    for (int i = 0; i < nItems; i++) {
      GXItem item = (GXItem) items_.elementAt(i);
      if (item == null || !item.visible_)
        continue;
      item.getRectangle(theRec);
      // When GUtil.ie is set every visible item is painted, whatever the clip.
      if (ie || theRec.intersects(rClip))
    	itemPaint(g, item);
    }
  }
  
  /* "pop"-up a panel above the current 
   */
  
  public final void pop(GPanel other) {
    // The pop overloads forward to G.pop, with an empty title, options -1 and position (0,0) where
    // these are not given.
    G.pop(this, other, "", -1, 0, 0);
  }
  
  public final void pop(GPanel other, String title) {
    G.pop(this, other, title, -1, 0, 0);
  }
  
  public final void pop(GPanel other, String title, int options) {
    G.pop(this, other, title, options, 0, 0);
  }
 
  /* "pop"-up a panel at given location
   */
  
  public final void pop(GPanel other, String title, int options, int x, int y) {
    G.pop(this, other, title, options, x, y);
  }
  
  public Thread postMessage(int msg) {
    // Returns the thread G creates to deliver the message.
    return G.postMessage(this, msg, null, null, null);
  }
  
  public Thread postMessage(int msg, Object obj1, Object obj2, Object obj3) {
    return G.postMessage(this, msg, obj1, obj2, obj3);
  }
 
  /* Perform further processing of those items added under this panel (top panel).
   * Return true to consume the event.
   */
  
  protected boolean processCapture(KeyEvent ev) {
    // Skipped while a tracking object exists; the key listener calls this before the normal
    // processing.
    boolean fHandled = false;
    if (G.trackingObject_ == null && (fCapture_ || fIsChild_))
      fHandled = handleCapture(ev);
    return fHandled;
  }
  
  /* Process a tab key: move focus to the next or previous tabable item.
   * Return 1 to consume the event, 2 when a child panel's canvas is left.
   */
  
  protected final int processTab(KeyEvent ev) {
    // Shift makes the tab go backward.
    boolean fForward = ((ev.getModifiers() & InputEvent.SHIFT_MASK) == 0);
    // A subclass can veto the tab with "F" or "B"; the event is then consumed.
    if (!onChange(50000, 
        fForward ? "F" : "B", "", getObject()))
      return 1;
    // The first call only searches; case 1 then saves and moves for real.
    switch (nextTab(fForward, false, false)) {
      case 0 :
        int nReturn = 1;
        // No target was found: the result is 2 when the event came from another panel's canvas,
        // otherwise 1.
        Container c = ((Component) ev.getSource()).getParent();
        if (c instanceof GXPanelCanvas) {
          GXPanelCanvas cnvs = (GXPanelCanvas) c;
          if (cnvs.control_ != this)
            nReturn = 2;
        }
        return nReturn;
      case 1 :
        // When the save fails focus stays put and the tab is still consumed.
        if (saveValue()) {
          nextTab(fForward, true, true);
          moveCursor();
        }
      break;
      case 2 :
        // The child ran off its end: it saves, drops its focus and parks its index before the
        // first or after the last item for the next entry, then lets the parent process the same
        // key and marks the parent focused.
        if (saveValue()) {
	      setFocus(false);
	      if (fForward)
	        firstTab();
	      else
	        lastTab();
	      int k = thePan_.tempKeyPressed(ev);
	      thePan_.superSetFocus(true);
	      return k;
        }
      return 0;
    }
    return 1;
  }
  
  /* Remove an item from the group.
   */
  
  public final void remove(GXItem item) {
    // When another item had focus, its index is recomputed because later items shift; for example,
    // focus at 3 and removing index 1 leaves cursorIndex_ at 2.
    int nIndex = items_.indexOf(item);
    if (nIndex != -1) {
      GXItem itemFocus = focusItem_;
      items_.removeElementAt(nIndex);
      itemsCount_--;
      
      if (itemFocus == null)
        return;
      if (itemFocus == item) {
        // The removed item had focus, so the index is reset to look for the first tab stop.
        firstTab();
      }
      else
        cursorIndex_ = items_.indexOf(itemFocus);
    }
  }
  
  public final void removeAll() {
    removeAll(true);
  }
  
  /**
   * With the flag set the canvas children go too, so input_ and the list are re-added on the next
   * moveCursor.
   */
  public final void removeAll(boolean fRemoveFromContainer) {
    items_.removeAllElements();
    itemsCount_ = 0;
    if (fRemoveFromContainer) {
      thePanCanvas_.removeAll();
      fAddComponents_ = true;
    }
    if (focusItem_ != null)
      focusItem_.gotFocus_ = false;
    focusItem_ = null;
    cursorIndex_ = -1;
  }
  
  /* Remove the tip for the given rectangle.
   */
  
  protected final void removeTip(Rectangle rec) {
    // Does nothing when no tip was ever added.
    if (theTipster_ == null)
      return;
    theTipster_.remove(rec);
  }

  /* Repaint a control.
   */

  public final void repaint() {
    thePanCanvas_.repaint();
  }
  
  /* Repaint a rectangle in a control.
   */

  public final void repaint(int x, int y, int cx, int cy) {
    thePanCanvas_.repaint(x, y, cx, cy);
  }
  
  /* Reset the cursor on the given item if this panel has focus.
   */
  
  protected final void resetCursor(GXItem item) {
    // The cursor is reset only while this panel has focus.
    if (item != null) {
      if (gotFocus_)
        item.resetCursorExit();
    }
  }
  
  /**
   * Also records this panel as G's focus panel unless the focus item is itself a panel.
   */
  protected final void resetCursorExit() {
    try {
      focusItem_.resetCursorExit();
      if (!(focusItem_ instanceof GPanel))
        G.setPanelFocus(this);
    }
    catch (Exception e) {
    } 
  }

  /* Save the data value.
   */
  
  protected boolean saveValue() {
    return saveValue(null);
  }
  
  /**
   * oldObj, when given, is passed as the previous value in place of the item's current data.
   */
  protected boolean saveValue(Object oldObj) {
    boolean fRet = true;
    if (focusItem_ != null) {
      GXItem item = focusItem_;
      int type = item.type_;
      if (isSaveType(type)) {
        String text = item.getValue();
        Object objP = (oldObj == null ? item.getDataAsObject() : oldObj);
        // setTextChk returns an error message or null; an error is reported and blocks the move.
        String result = item.setTextChk(text);
        if (result != null) {
          error(item, result);
          fRet = false;
        }
        else if (item.msg_ != -1) {
          // The value-change handler decides the result; blocksc_ makes setCursor calls from
          // inside it do nothing.
          blocksc_ = true;
          Object objC = item.getObject();
          fRet = onChange(item.msg_, item.getDataAsObject(), objP, objC);
          blocksc_ = false;
        }
      }
      else if (type == 9)
        fRet = ((GPanel) item).saveValue();
    }
    return fRet;
  }
  
  public boolean sendonClose() {
    return sendonClose("");
  }

  /**
   * Send close message to all controls.
   */
  
  public final boolean sendonClose(Object obj) {
    // Dispatches a synthetic Enter to the input so a pending entry is processed; its zero
    // timestamp keeps GPanel_KeyPress from firing the default button.
    boolean fReturn = true;
    if (isVisible() && (focusItem_ instanceof GEntry))
      input_.dispatchEvent(new KeyEvent((input_), 
          KeyEvent.KEY_PRESSED, 0, 0, '\n'));
    // A panel that has not started closes without running onCloseExt.
    if (isStarted())
      fReturn = onCloseExt(obj);
    return fReturn;
  }
  
  /* Define color of the panel.
   */
  
  public final void setBackground(Color color) {
    // Sets the colour on both the item and its canvas.
    super.setBackground(color);
    thePanCanvas_.setBackground(color);
  }

  /* Resize the panel.
   */

  public final void setBounds(int x, int y, int cx, int cy) {
    // The canvas and the item keep the same bounds.
    thePanCanvas_.setBounds(x, y, cx, cy);
    super.setBounds(x, y, cx, cy);
  }

  public final void setCaptureKeys(boolean fValue) {
    fCapture_ = fValue;
  }
  
  /* Move the cursor to the given item.
   */
  
  public final void setCursor(GXItem item) {
    // if called from within valuechanged event, do not allow
    if (blocksc_)
      return;
    // Moves without saving the old item's value first.
    setCursor(item, false);
  }
   
  /**
   * An untabable target returns false and changes nothing; when the target differs or the panel
   * lacks focus, the optional save and the old item's release must both succeed.
   */
  protected final boolean setCursor(GXItem item, boolean fSave) {
    if (!item.isTabable())
      return false;
    boolean fSetFocus = false;
    if (item != focusItem_ || !gotFocus_) {
      fSetFocus = true;
      if (focusItem_ != null) {
        if (fSave) { 
	      if (!saveValue()) 
	        return false;
        }
	    if (!focusItem_.setFocus(false))
	      return false;
      }
    }
    if (fSetFocus) {
      // A panel target gets a forward direction so it starts on its first item.
      if (item instanceof GPanel)
    	setTabDirection(true);
      setFocusItem(items_.indexOf(item), item);
    }
    moveCursor();
    return true;
  }
  
  public void setCursorFirst() {
    firstTab();
    moveCursor();
  }
  
  /**
   * Sets the index and item without calling setFocus on anything; an item not in the panel gives
   * index -1.
   */
  public final void setCursorIndex(GXItem item) {
    cursorIndex_ = -1;
    if (item != null)
      cursorIndex_ = items_.indexOf(item);
    focusItem_ = item;
  }

  protected final void setDefaultObject(GXItem item) {
    defaultObj_ = item;
  }
  
  /* Set the enabling of the object.
   */

  public final void setEnabled(boolean fValue) {
    // Enabling walks down the chain of focused nested panels (type 9 items are cast to GPanel),
    // marks each focus item focused and stops at the first non-panel; disabling only disables the
    // canvas.
    if (thePanCanvas_ != null) {
      thePanCanvas_.setEnabled(fValue);
      if (fValue) {
        gotFocus_ = true;
        GXItem focusItem;
        GPanel objPan = this;
        while (true) {
          focusItem = objPan.focusItem_;
          if (focusItem == null)
            break;
          focusItem.gotFocus_ = true;
          if (focusItem.type_ != 9)
            break;
          objPan = (GPanel) focusItem;
        }
        moveCursor();
      }
    }
  }
  
  public boolean setFocus(boolean fValue) {
    return setFocus(fValue, true);
  }
  
  /**
   * The previous focus flag is kept so that a refused release can restore it.
   */
  public boolean setFocus(boolean fValue, boolean fSave) {
    boolean gotFocus = gotFocus_;
    super.setFocus(fValue);
    if (fValue) {
      if (fIsChild_) {
        // A child that gains focus by tab, not by mouse and not already focused, starts at its
        // first or last item depending on the parent's tab direction.
        if (!fMouseEvent_ && !gotFocus) {
          if (getGPanel().tabDirection_)
            firstTab();
          else
            lastTab();
        }
        moveCursor(); 
      }
    }
    else {
      input_.setVisible(false);
      GXItem focusItem = focusItem_; // another thread may clear focusItem_ meanwhile
      if (focusItem != null) {
        if (!(focusItem instanceof GPanel)) {
          // Only non-panel items are saved here; a panel item saves its own focus item in its
          // setFocus(false).
          if (fSave && !saveValue()) {
            super.setFocus(gotFocus);
            return false;
          }
          focusItem.repaint();
        }
        if (!focusItem.setFocus(false)) {
          super.setFocus(gotFocus);
          return false;
        }
        focusItem_ = null;
        cursorIndex_ = -1;
      }
      // A child losing focus marks its parent focused, without the parent's override logic.
      if (fIsChild_)
        getGPanel().superSetFocus(true);
    }
    return true;
  }
  
  /**
   * Keyed on the index: when index equals cursorIndex_, focusItem_ is left as it is.
   */
  private final void setFocusItem(int index, GXItem focusItem) {
    if (cursorIndex_ != index) {
      cursorIndex_ = index;
      focusItem_ = focusItem;
    }
    // The panel-focus bookkeeping is skipped only for a GPanel whose type is 100.
    if (focusItem.type_ != 100 || 
        !(focusItem instanceof GPanel)) {
      GPanel pan = G.getPanelFocus();
      superSetFocus(true);
      // If the previous panel is this one or an ancestor, this panel becomes the focus item of its
      // own parent; if they are unrelated the previous panel loses focus; if this panel is an
      // ancestor of it, nothing more is done.
      if (pan != null && pan != this) {
        boolean child = isFamily(pan);
        boolean parent = pan.isFamily(this);
        if (child || parent) {
          if (child) {
            GPanel gp = getGPanel();
            if (gp != null) {
              index = gp.findItem(this);
              if (index != -1) {
                if (gp.focusItem_ != null &&
                    gp.focusItem_ != this)
                  gp.focusItem_.setFocus(false);
                gp.setFocusItem(index, this);
              }
            }
          }
        }
        else
          pan.setFocus(false);
      }
    }
    // The item gets focus last, after the panels above it are updated.
    focusItem.setFocus(true);
  }

  /* Set the frozen condition of this panel.
   */

  public void setFreeze(boolean fValue) {
    freeze_ = fValue;
  }
  
  /**
   * Replaces the item vector: the old peers are hidden and all focus flags cleared, then the new
   * peers are shown; the focus item survives only if it is in the new vector, and cursorIndex_ is
   * left unchanged.
   */
  public final void setItems(GVector items) {
    if (focusItem_ != null)
      focusItem_.hideControls(); 
    // Runs while items_ and itemsCount_ still describe the old items.
    setPeersVisible(false);
    GXItem item;
    GVector oldItems;
    int n = items_.size() - 1;
    oldItems = items_;
    while (n >= 0) {
      item = (GXItem) oldItems.elementAt(n);
      item.gotFocus_ = false;
      --n;
    }
    items_ = items;
    // The count is updated before the new peers are shown, since setPeersVisible loops to
    // itemsCount_.
    n = (itemsCount_ = items.size()) - 1;
    while (n >= 0) {
      item = (GXItem) items.elementAt(n);
      item.gotFocus_ = false;
      --n;
    }
    setPeersVisible(true);
    if (focusItem_ != null) {
      if (items.indexOf(focusItem_) == -1) 
        focusItem_ = null;
      else
        focusItem_.gotFocus_ = true;
    } 
  }
 
  /* Reposition the child.
   */
  
  protected final void setLocation(int x, int y) {
    // The canvas and the item are moved together.
    thePanCanvas_.setLocation(x, y);
    super.setLocation(x, y);
  }
  
  /**
   * Skips one update after mouseEntered; otherwise it restarts the tip timer and updates the
   * shared point.
   */
  public void setMousePos(int x, int y) {
    if (!fBlockMouseMove_) {
      G.startTip(true);
      mouseCurrent_.setLocation(x, y);
    }
    else
      fBlockMouseMove_ = false;
  }
  
  protected final void setPeersVisible(boolean fVis) {
    int nItems = itemsCount_;
    GXItem item;
    for (int i = 0; i < nItems; i++) {
      item = (GXItem) items_.elementAt(i);
      // An item that is hidden stays hidden even when fVis is true.
      item.setPeerVisible(fVis && item.isVisible());
    }
  }

  public void setPopClose(boolean fValue) {
    popclose_ = fValue;
  }
  
  /* Set the prompt mode.
   */
  
  public final void setPrompt(boolean value) {
    // Overrides the GUtil default for this panel.
    prompt_ = (value ? 1 : 0);
  }
  
  /* Set all items protected (not editable) or editable. 
   */
  
  public void setProtect(boolean fValue) {
    // Sets every item and the panel itself; protecting also hides the shared input.
    boolean editable = !fValue;
    int nItems = itemsCount_;
    int i = 0;
    while (i < nItems) {
      ((GXItem) items_.elementAt(i)).setEditableTemp(editable);
      ++i;
    }
    setEditableTemp(editable);
    if (!editable)
      input_.setVisible(false);
    repaint();
  }
  
  protected final void setSkipOn() {
    fFieldSkip_ = true;
  }
  
  /* Set the title of the containing window.
   */
  
  public final void setTitle(String title) {
    // Any window that is not a Dialog is treated as a Frame.
    Window win = G.getWindow(thePanCanvas_);
	  if (win instanceof Dialog)
	    ((Dialog) win).setTitle(title);
	  else
	    ((Frame) win).setTitle(title);
  }
  
  // ----------
  
  public void setVisible(boolean aFlag) {
    // Showing an embedded (non-pop) child relays it out if its parent was laid out since the
    // child's last layout.
    super.setVisible(aFlag);
    if (aFlag && 
    	!isPop() && 
    	thePan_ != null) {
      if (
      thePan_.layoutCount_ != layoutCount_)
        layoutItem(thePan_.cx, thePan_.cy, 
          thePan_.orig_.width, thePan_.orig_.height);
    }
    try {
	  thePanCanvas_.setVisible(aFlag);
	  // Hiding also drops focus; exceptions, such as those after freeRes, are swallowed.
	  if (!aFlag)
	    setFocus(false);
    }
	catch (Exception e) {
	}
  }
  
  /* Show or hide a child panel. When shown, add it on top and open it.
   */

  public final boolean showPanel(GPanel panel, boolean fVisible) {
    // On show, the child's canvas goes to the top of the z-order with the item's bounds; hiding
    // leaves the canvas in the container.
    Container c = getPanel();
    Component cPanel = panel.getPanel();
    if (fVisible) {
      c.add(cPanel, 0);
      cPanel.setBounds(panel.x, panel.y, panel.cx, panel.cy);
    }
    panel.setTabable(fVisible);
    panel.setVisible(fVisible);
    panel.setEnabled(fVisible);
    // After the open hooks run, input_ asks for keyboard focus, and the new panel gets the cursor
    // if nothing here has focus yet.
    if (fVisible) {
      panel.onOpenExt();
      input_.requestFocus();
    }
    if (fVisible && focusItem_ == null)
      setCursor(panel, false);
    return true;
  }

  /* Show the tip text at the mouse position.
   */

  public final void showTipText(String text) {
    // An empty text shows nothing; otherwise the tip appears at the shared mouse position in dark
    // blue.
    if (text.length() > 0)
      
      G.displayFly(thePanCanvas_, mouseCurrent_.x, mouseCurrent_.y, 0, 
        10, text, Color.blue.darker(), false, true);
  }
  
  /* Signal the default (or focused) button, else pass on to the parent panel.
   */
  
  private void signalDefault() {
    // A focused button other than the default wins: with OK as default and focus on Cancel, Enter
    // fires Cancel's message.
    GXItem item;
    if (defaultObj_ != null) {
      item = defaultObj_;
      if (focusItem_ instanceof GButton && 
          focusItem_ != defaultObj_)
        item = focusItem_;
      int msg = item.msg_;
      // A disabled item or one without a message does nothing, and the key is not passed on to the
      // parent.
      if (msg != -1 && item.isEnabled())
        onChange(msg, "", "", item.getObject());
    }
    else if (isChild())
      getGPanel().signalDefault();
  }
  
  /* Set the size of the panel.
   */
  
  public void sizeTo(int cx, int cy) {
    // The canvas keeps its current x and y.
    thePanCanvas_.setBounds(x, y, cx, cy);
    super.sizeTo(cx, cy);
  }
  
  /* Sort the given list.
   */
  
  public boolean sortList(GVector list, int pos, boolean fDesc) {
    // The argument order differs from GUtil.sortList; this version always returns true.
    GUtil.sortList(list, fDesc, pos);
    return true;
  }
  
  /* Return the pixel width of the given string.
   */
  
  public int stringWidth(GXItem item, String s) {
    return G.getFontMetrics(item).stringWidth(s);
  }
  
  // ------------------------------
  // Calls the inherited setFocus() method.
  // ------------------------------
  
  protected final void superSetFocus(boolean fValue) {
      // Skips this class's override, so there is no save and no first-tab logic.
      super.setFocus(fValue);
  }

  /* Switch focus to the given item.
   */
  
  protected final void switchFocus(GXItem item) {
    // Unlike setCursor, no saveValue is run; an item not in the panel is ignored.
    int index = items_.indexOf(item);
    if (index < 0)
      return;
    if (focusItem_ == null || focusItem_.setFocus(false)) {
      setFocusItem(index, item); 
      moveCursor();
    }
  }
  
  /* Handle a key event passed on from a child panel.
   */
  
  private final int tempKeyPressed(KeyEvent ev) {
    // An unfocused child forwards the key to its parent until a focused panel is reached; that
    // panel offers it to the tracking object or focus item first, then to the common processing.
    int val = 0;
    if (fIsChild_ && !gotFocus_)
      return getGPanel().tempKeyPressed(ev);
    else if (!tempsendKeyEvent(ev)) {
      val = GPanel_KeyPress(ev);
      if (val == 1)
        ev.consume();
    }
    return val;
  }
  
  /**
   * Send the event to the tracking object or focus item.
   */
  
  private final boolean tempsendKeyEvent(KeyEvent ev) {
    // Unlike sendKeyEvent, the focus item is not asked when a tracking object exists, even if it
    // declines.
    boolean fHandled = false;
    if (G.trackingObject_ != null)
      fHandled = G.trackingObject_.handleKeyEvent(ev);
    else if (focusItem_ != null)
      fHandled = focusItem_.handleKeyEvent(ev);
    if (fHandled)
      ev.consume(); 
    return fHandled;
  }
 
  /* Move to the top of the stack.
   */
  
  public final void toFront(GPanel panel) {
    // Re-adding at index 0 moves the canvas to the top of the AWT z-order; exceptions are
    // swallowed.
    Container con = getPanel();
    Component c = panel.getPanel();
    try {
      con.add(c, 0);
      c.repaint();
    }
    catch (Exception e) {
    }
  }
  
  /* Yes-No message box call.
   */
  
  public final void yesNoBox(String title, String msg, int value) {
    // yesNoBox passes value as the center argument of messageBox; the four-argument form passes
    // second as mode.
    messageBox(title, msg, 515, value, 0, 0, null);
  }
  
  public final void yesNoBox(String title, String msg, int value, int second) {
    messageBox(title, msg, 515, value, 0, 0, null, second);
  }
  
  /**
   * Static nested listener bound to one panel; the same instance serves input_ and the canvas.
   */
  static class MyKeyListener extends KeyAdapter {
    
    private final GPanel owner;
    
    MyKeyListener(GPanel owner) {
      this.owner = owner;
    }
    
    public void keyPressed(KeyEvent ev) {
      // The event is recorded even when it has already been consumed.
      G.event_ = ev;
      owner.lastE_ = ev;
      if (ev.isConsumed())
        return;
      int nKeyPressed = ev.getKeyCode();
      if (nKeyPressed >= KeyEvent.VK_F1 && 
          nKeyPressed <= KeyEvent.VK_F12) {
        // F1 to F12 map to 1 to 12 (F5 gives 5) and go to G's focus panel, not necessarily the
        // owner; true stops processing.
        if (G.getPanelFocus().onKey(1 + (nKeyPressed - KeyEvent.VK_F1)))
          return;   
      }
      // A focused nested panel processes the key through its own listener instead.
      if (owner.focusItem_ instanceof GPanel) {
        ((GPanel) owner.focusItem_).getKeyListener().keyPressed(ev);
        return;
      }
      if (owner.processCapture(ev))
        return;
      boolean fDispatch = true;
      // A real key on an unfocused child goes to its parent.
      if (ev.getWhen() != 0 && owner.fIsChild_ && !owner.gotFocus_) {
          owner.getGPanel().tempKeyPressed(ev);
        fDispatch = false;
    }
    // The tracking object or focus item comes first; a common result of 2 gives the owner focus
    // again.
    if (fDispatch && !this.sendKeyEvent(ev)) {
      int val = owner.GPanel_KeyPress(ev);
      if (val == 1)
    	  ev.consume();
      if (val == 2) {
        owner.setFocus(true);
    	  }
      }
    }
    
    public void keyTyped(KeyEvent ev) {
      G.event_ = ev;
      char cKeyCode = ev.getKeyChar();
      // ignore return/escape
      switch (cKeyCode) {
        case KeyEvent.VK_ENTER :
        case KeyEvent.VK_ESCAPE :
          return;
      }
      if (!this.sendKeyEvent(ev)) 
        if (owner.GPanel_KeyPress(ev) == 1)
          ev.consume();      
    }
  
    /**
     * The focus item is asked only if the tracking object is absent or declines.
     */
    public final boolean sendKeyEvent(KeyEvent ev) {
      boolean fHandled = false;
      if (G.trackingObject_ != null)
        fHandled = G.trackingObject_.handleKeyEvent(ev);
      if (!fHandled && owner.focusItem_ != null)
        fHandled = owner.focusItem_.handleKeyEvent(ev);
          
      if (fHandled)
      	ev.consume(); 
      return fHandled;
    }
  }
  
  static class MyMouseListener extends MouseAdapter {
    
    private final GPanel owner;
    
    MyMouseListener(GPanel owner) {
      this.owner = owner;
    }
    
    /**
     * Finds the nearest enclosing canvas and makes G watch that canvas's panel for tips; the owner
     * then skips one mouse-position update.
     */
    public void mouseEntered(MouseEvent ev) {
      G.event_ = ev;
      Component c = (Component)ev.getSource();
      while (!(c instanceof GXPanelCanvas)) {
        if (c == null)
          break;
        c = c.getParent();
      }
      if (c != null) {
        G.setTipWatcher(((GXPanelCanvas) c).control_);
     }

      owner.fBlockMouseMove_ = true;
  }

    public void mouseExited(MouseEvent ev) {
      G.event_ = ev;
      G.startTip(false);
    }
    
    public void mousePressed(MouseEvent ev) {
      G.event_ = ev;
      owner.lastE_ = ev;
      // Presses are ignored while G blocks the mouse or while another press is still being
      // processed; the guard is cleared in finally.
      if (G.getBlockMouse())
        return;
      if (GPanel.blockPress_)
        return;
      GPanel.blockPress_ = true;
      try {
      Component c = (Component)ev.getSource();
      while (!(c instanceof GXPanelCanvas))
    	c = c.getParent();
      GPanel pTarget = ((GXPanelCanvas) c).control_;
      // A click inside an unfocused child dismisses the parent's tracking object (unless it is the
      // parent's focus item), releases the parent's focus item, makes the owner the parent's
      // cursor item and gives the child focus without moving to its first or last item.
      if (pTarget.fIsChild_ && !pTarget.gotFocus_) {
        GPanel pFocus = pTarget.getGPanel();
        if (G.trackingObject_ != null && 
            G.trackingObject_ != pFocus.focusItem_) {
          G.trackingObject_.setVisibleTr(false);
          G.setTracking(false, null);
        }
        if (pFocus.focusItem_ != null)
          pFocus.focusItem_.setFocus(false);
        pFocus.setCursorIndex(owner.getPanelGXItem());
        pTarget.fMouseEvent_ = true;
        if (pTarget.focusItem_ != null) {
          pTarget.focusItem_ = null;
          pTarget.cursorIndex_ = -1;
        }
        pTarget.setFocus(true);
        pTarget.fMouseEvent_ = false;
      }
      G.setFlyOff();
      G.startTip(false);
      // The common handler then picks the clicked item.
      owner.GPanel_Mouse(ev, true);
      }
      finally {
      GPanel.blockPress_ = false;
      }
    }
      
    public void mouseReleased(MouseEvent ev) {
      G.event_ = ev;
      if (G.getBlockMouse())
        return;
      // Releases are ignored while G blocks the mouse.
      owner.GPanel_Mouse(ev, false);
    }
  }
  
  /**
   * Mouse motion listener.
  **/
  
  static class MyMouseMotionListener extends MouseMotionAdapter {
    
    private final GPanel owner;
    
    MyMouseMotionListener(GPanel owner) {
      this.owner = owner;
    }
    
    /**
     * Turns tips off and sends the drag to the tracking object, or else to the focus item.
     */
    public void mouseDragged(MouseEvent ev) {
      G.event_ = ev;
      G.setFlyOff(true);
      G.startTip(false);
	  if (G.trackingObject_ != null)
	    G.trackingObject_.handleMouseDragged(ev);
	  else if (owner.focusItem_ != null)
	    owner.focusItem_.handleMouseDragged(ev);
    }
      
    public void mouseMoved(MouseEvent ev) {
      G.event_ = ev;
      G.mouseMoved(owner.getPanel().control_, ev);
      if (owner.getTipster().onMove())
        G.setFlyOff(true);
	  if (G.trackingObject_ != null)
	    G.trackingObject_.handleMouseEvent(owner, ev);
      GXItem item = null;
      boolean onPanel = true;
      Component target = (Component)ev.getSource();
      // A source other than the canvas has its location added; the shared mouse position is
      // updated only when the mouse is over the canvas itself.
      if (target != owner.getPanel())
    	onPanel = false;
      if (!onPanel) {
        Point pt = target.getLocation();
        ev.translatePoint(pt.x, pt.y);
      }
      boolean fDefaultCursor = true;
      int x = ev.getX(), y = ev.getY();
      if (onPanel)
        owner.setMousePos(x, y);
      int xItem = owner.itemLocate(x, y);
      if (xItem >= 0) {  
        item = (GXItem) owner.items_.elementAt(xItem);
        // Input items choose the cursor shape; types 0, 2 and 101 also register as G's text
        // watcher.
        if (item instanceof GXBaseInput) {
	      fDefaultCursor = false; 
	      switch (item.type_) {
            case 0 :
            case 2 :
            case 101 :
      	      G.setTextWatcher((GXBaseEntry) item);
            break;
	      }
	      int nCursor = item.getCursor(x, y);
          // The canvas cursor is changed only when the type differs from the cached one.
          if (owner.curCursorType_ != nCursor) {
            owner.getPanel().setCursor(Cursor.getPredefinedCursor(nCursor));
            owner.curCursorType_ = nCursor;
	      }
	    }
      }
      G.checkMove(item);
      // Away from input items, the cursor is reset to the default once.
      if (fDefaultCursor && owner.curCursorType_ != 0) {
        owner.getPanel().setCursor(Cursor.getDefaultCursor());
        owner.curCursorType_ = 0;
      }
    }
  }
  
}
