/*
 * Holds the state and default behaviour shared by controls: bounds in the public x, y, cx, cy
 * fields, colour, font, focus, tab and protection flags, plus a data field that getDF creates
 * lazily from type_ and that all text reads and writes go through. An item works alone until it is
 * attached to a GPanel in thePan_; after that, repaints, tips, menus and freeze checks go through
 * that panel. Tips set before attaching wait in tipObject_ until itemAdded registers them.
 * itemAdded also records orig_, which layoutItem later scales or shifts according to the grow_
 * flags when the container is resized.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GXDDate;
import exc.com.GXDNumber;
import exc.com.GXDText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 *  GXItem, the base class of all controls.
 */
public class GXItem {

  /**
   * EXACT flags make layoutItem add the container's change in pixels to the original position or
   * size. For each axis the matching RATIO flag is tested first, so when both are set the RATIO
   * result wins.
   */
  public static final int XEXACT= 0x0008;  // X Position
  public static final int YEXACT= 0x0004;  // Y Position
  public static final int CXEXACT=0x0002;  // width
  public static final int CYEXACT=0x0001;  // height

  /**
   * RATIO flags make layoutItem multiply the original position or size by the container's
   * new-to-old size factor.
   */
  public static final int XRATIO = 0x0010;  // X Position
  public static final int YRATIO = 0x0020;  // Y Position
  public static final int CXRATIO=0x0040;  // width
  public static final int CYRATIO=0x0080;  // height

  public static final int OFF=    0;

  private boolean fTabClick_=     true;     // can get focus on a click

  protected Font font_=           G.DEFAULT_FONT;

  protected boolean visible_=     true;
  protected boolean gotFocus_=    false;
  protected boolean enable_=      true;
  protected boolean editable_=    true;
  /**
   * Set through setProtectPanel and combined with editable_ and the panel freeze in isEditable, so
   * a panel-wide protect never overwrites the item's own setProtect choice.
   */
  protected boolean editableTemp_=true;
  protected boolean tabable_=     true;     // can receive a tab

  protected boolean tabDirection_=true;     // current tab Direction of TABGROUP

  private String tipText_=        null;     // tip text
  
  protected int type_=            0;
  protected Color frontColor_=    Color.black;
  protected Color backColor_=     null;     // should be null for transparency
  protected Color colorBorder_=   null;
  protected int msg_=             -1;

  /**
   * Stays null until the item is attached; most setters repaint only when it is set, and freeRes
   * clears it again.
   */
  protected GPanel thePan_=       null;
  protected GPopMenu thePop_=     null;
  protected int thePopMsg_=       -1;

  public int x=0, y=0, cx=0, cy=0;         // contain the coords of the control

  protected int grow_=            OFF;
  /**
   * Baseline for layoutItem. saveOrigSize fills it only while its width or height is not positive,
   * and freeRes sets it to null.
   */
  protected Rectangle orig_=      new Rectangle(0,0,0,0);

  protected Object  object_=      null;
  protected GField df_=           null; // created by getDF or set by setDF

  /**
   * Tip held until a panel exists; itemAdded registers it and then clears it.
   */
  private Object tipObject_=      null;

  private boolean  trim_=         true;

  /**
   * Upper limit on the horizontal factor used for width only; the default places no limit.
   */
  private double maxCXFac_=       Double.MAX_VALUE;

  public GXItem() { }

  public GXItem(int type) {
    type_= type;
  }

  /**
   * function name: addMenu
   * args:          thePop  -- the menu we associate w/this control
   *                thePopMsg-- the msg this control sent to its forms
   *                            on each pull down.
   * description:   adds a menu to the GPanel
   **/
  public void addMenu(GPopMenu thePop, int thePopMsg) {
    // The menu is always stored, but it is added to the canvas only if a panel and its canvas
    // exist when this is called.
    thePop_=    thePop;
    thePopMsg_= thePopMsg;

    if (thePan_==null)
      return;

    Component canvas= getPanel();
    if (canvas==null)
      return;

    canvas.add(thePop);
  }
  
  /**
   * Reports whether the tip reached the panel's tipster, so callers know whether to keep it
   * pending.
   */
  private boolean addTip(GXItem item, Object object) {
    if (thePan_!=null) {
      thePan_.getTipster().addTip(item, object);
      return true;
    }
    return false;
  }

  public int bottom() { return y+cy; }

  public void checkForTip(Point pt) {
  }

  public void clear() {
    getDF().clear();
  }

  public void close() { }

  protected boolean contains(int px,int py) {
    // Edges are inclusive: an item at x=5 with cx=10 accepts px from 5 to 15. A hidden item never
    // contains a point.
    return (   px>=x && px<=x+cx
            && py>=y && py<=y+cy && visible_);
  }

  protected boolean containsTip(int px,int py) {
    return contains(px,py);
  }

  public void drawIt(Graphics gr, boolean hasFocus) { }

  protected void drawItEx(Graphics gr, boolean hasFocus) { }

  public void focusOff() {
    gotFocus_= false;
  }

  protected void formatEntry(FontMetrics fm) {
  }

  protected void freeRes() {
    thePan_= null; orig_= null; df_= null;
  }

  public final Color getBackground() {
    return backColor_;
  }

  public final GField getConnect() {
    return df_;
  }

  protected int getCursor(int nX, int nY) {
    return 0;
  }

  /**
   * Creates the data field once and caches it; later calls return the same object until setDF
   * replaces it.
   */
  protected final GField getDF() {
    if (df_!=null)
      return df_;
    // Types 1 and 103 get a number field, 102 a date field, and every other type a text field.
    switch(type_) {
    case 1:
    case 103:
      df_= new GXDNumber();
      break;
    case 102:
      df_= new GXDDate();
      break;
    default:
      df_= new GXDText();
      break;
    }
    return df_;
  }

  public Object getDataAsObject() {
    return getDF().getDataAsObject(this);
  }

  public GPanel getGPanel() { return thePan_; }

  public Graphics getGraphicsSpace() {
    return getPanel().getGraphicsSpace();
  }

  // return something reasonable. Overwritten by sub classes
  public Object getInfo(Point pt) { return null; }

  public GPopMenu getMenu() {
    return thePop_;
  }
  
  public Object getObject() {
    return object_;
  }

  public final int getOrigCX() {
    return orig_.width;
  }

  public final int getOrigCY() {
    return orig_.height;
  }

  public final int getOrigX() {
    return orig_.x;
  }

  public final int getOrigY() {
    return orig_.y;
  }

  protected GXPanelCanvas getPanel() {
    // Returns null instead of throwing when the item has no panel, because the failed call is
    // caught.
    try {
      return thePan_.getPanel();
    } catch (Exception e) {
      return null;
    }
  }

  protected void getRectangle(Rectangle rect) {
    rect.x=      x;
    rect.y=      y;
    rect.width=  cx;
    rect.height= cy;
  }

  public Dimension getSize() {
    return new Dimension(cx,cy);
  }
  
  public String getText() {
    return getDF().getText(this);
  }

  protected String getTextEx() {
    return getText_();
  }

  protected String getTextFull() {
    return getText_();
  }
  
  public String getText_() {
    return getDF().getText(this);
  }

  public final int getType() { return type_; }

  public String getValue() {
    return getText_();
  }

  public boolean handleKeyEvent(KeyEvent ke) {
    return false;
  }

  public boolean handleMouseDragged(MouseEvent me) {
    return false;
  }

  public boolean handleMouseEvent(Object evtWho, MouseEvent me) {
    return false;
  }

  protected void hideControls() { }

  public boolean isBlank() {
    // Expects getText to return a non-null string; text made only of whitespace counts as blank.
    return ( getText().trim().length()==0 );
  }

  public boolean isEditable() {
    // Editable only when the item is not protected, the panel has not turned editing off and the
    // panel is not frozen.
    return (editable_ && editableTemp_ && !isFreeze());
  }

  public boolean isEnabled() { return enable_; }

  private boolean isFreeze() {
    return (thePan_!=null && thePan_.getFreeze());
  }

  protected boolean isFrozen() {
    return (!isEnabled() || isProtected());
  }

  public boolean isProtected() {
    return !isEditable();
  }

  public final boolean isTabClick() { return fTabClick_; }

  protected boolean isTabKeyAllowed(boolean inDirection) {
    return true; // all keys by default allowed
  }
    
  protected boolean isTabable() {
    // A hidden or disabled item never takes a tab stop, whatever tabable_ says.
    return (tabable_ && visible_ && enable_);
  }

  public boolean isVisible() {
    // An item that has not been attached is reported as not visible even if visible_ is true.
    return (visible_ && thePan_!=null);
  }

  public void itemAdded(GPanel GPan) {
    // The original bounds must be saved before any resize reaches layoutItem. The pending tip is
    // then passed to addTip and cleared.
    saveOrigSize(); // save the size of the thing

    if (tipObject_!=null){
      addTip(this, tipObject_);
      tipObject_= null;
    }
  }

  public boolean itemSelected(boolean which) {
    return false;
  }

  /**
   * newX and newY are the container's new size and X and Y its old one. Positions and sizes come
   * from orig_, not from the current bounds. Example: orig x=100, width 50, container 400 to 600
   * gives facX 1.5 and diffX 200, so XRATIO puts x at 150, XEXACT at 300, CXRATIO makes width 75
   * and CXEXACT makes width 250.
   */
  protected void layoutItem(int newX, int newY, int X, int Y) {
    // Axes that have no flag keep their current values.
    int  nX=x, nY=y, nCX=cx, nCY=cy;

    if (grow_==OFF)
      return;

    if (newX==X && newY==Y) // no sizing took place
      return;

    double facX = (double)newX/(double)X;
    double facY = (double)newY/(double)Y;

    int diffX=    (newX-X);
    int diffY=    (newY-Y);

    if ((grow_&XRATIO)>0)
      nX =    (int)(facX*orig_.x);
    else
    if ((grow_&XEXACT)>0)
      nX=     orig_.x+diffX;

    // The limit is applied after nX is computed, so it caps only the width. With a limit of 1.2
    // and facX 1.5, a width of 50 becomes 60.
    if (facX>maxCXFac_)
      facX= maxCXFac_;

    if ((grow_&CXRATIO)>0)
      nCX =   (int)(facX*orig_.width);
    else
    if ((grow_&CXEXACT)>0)
      nCX=    orig_.width+diffX;

    if ((grow_&YRATIO)>0)
      nY =    (int)(facY*orig_.y);
    else
    if ((grow_&YEXACT)>0)
      nY=     orig_.y+diffY;

    if ((grow_&CYRATIO)>0)
      nCY=    (int)(facY*orig_.height);
    else
    if ((grow_&CYEXACT)>0)
      nCY=    orig_.height+diffY;

    // Goes through setBounds, so a subclass override sees the new bounds.
    setBounds(nX,nY,nCX,nCY);
  }

  public final int left() { return x; }

  public void mouseEntered() {
  }

  public void mouseExited() {
  }

  protected void moveCursorExit() { }

  public void moveTo(int nX, int nY) {
    // Repaints the old area, moves, then repaints the new area so both get redrawn.
    repaint();
    setLocation(nX, nY);
    repaint();
  }

  public boolean onChange(int state, Object oldText, Object newText, Object sender) {
    return true;
  }

  protected boolean onMove() {
    return true;
  }
    
  public void repaint() {
    repaint(x, y, cx, cy);
  }

  /**
   * The parameters hide the fields of the same name. If there is no panel, the exception is
   * swallowed and nothing is drawn.
   */
  public void repaint(int x, int y, int cx, int cy) {
    try {
      thePan_.repaint(x, y, cx, cy);
    } catch (Exception e) { }
  }
  
  protected void resetCursorExit() { }

  public final int right() { return x+cx; }
    
  protected final void saveOrigSize() {
    // After the first time a positive width and height are recorded they stay fixed, so later
    // moves don't shift the layout baseline.
    if (orig_.width>0 && orig_.height>0)
      return;
    
    orig_.setBounds(x,y,cx,cy);
  }

  public void setBackground(Color bg) {
    backColor_= bg;
  }

  public void setBorder(Color color) {
    colorBorder_= color;
  }

  protected void setBounds(int nX, int nY, int nCX, int nCY) {
    // Size is set first so that a setLocation override sees the new size.
    cx= nCX; cy= nCY;
    setLocation(nX, nY);
  }

  protected final void setDF(GField df) { df_=df; }

  protected void setEditableTemp(boolean fEdit) {
    editableTemp_= fEdit;
  }

  public void setEnabled(boolean fEnabled) {
    enable_= fEnabled;
    if (thePan_!=null)
      repaint();
  }

  public boolean setFocus(boolean focus) {
    gotFocus_= focus;
    return true; // allow the focus change
  }

  public void setFont(Font font) {
    font_= font;
  }

  public void setForeground(Color fg) {
    frontColor_= fg;
  }

  public void setLabel(String nOne) { }

  /**
   *  function name: setLabelc
   *  args:          nOne same as setLabel
   *  description:   Sets the label for the control.
   **/
  public void setLabelc(String nOne) {
    // Passes the text through G.cl before handing it to setLabel.
    setLabel(G.cl(nOne));
  }

  protected void setLocation(int nX, int nY) {
    x= nX; y= nY;
  }

  protected void setMaxCXRatio(double MAX) {
    maxCXFac_= MAX;
  }
  
  public final void setMessage(int msg) {
    msg_= msg;
  }

  public final void setObject(Object object) {  // sets a field that can be gotten
    object_= object;
  }

  protected void setPeerVisible(boolean visible) { }

  public void setProtect(boolean fProtect) {
    editable_= !fProtect;
    if (thePan_!=null)
      repaint();
  }
  
  public void setProtectPanel(boolean fProtect) {
    setEditableTemp(!fProtect);
  }

  /**
   *  function name: setResize
   *  args:          rsz a combination of the EXACT and RATIO flags
   *  description: Sets the resize flags.
   *               These flags control how an item relates to its container
   */
  public final void setResize(int rsz) {
    grow_= rsz;
  }

  public void setSize(int nX, int nY) {
    cx= nX; cy= nY;
  }

  public final void setTabClick(boolean fTabClick) {
    fTabClick_= fTabClick;       
  }

  protected final void setTabDirection(boolean fForward) {
    tabDirection_= fForward;
  }

  public final void setTabable(boolean fStop) {
    tabable_= fStop;
  }
    
  public void setText(String text) {
    // Trims only when trim_ is set; unlike setText_, it also repaints when attached.
    getDF().setText(trim(text), this);

    if (thePan_!=null)
      repaint(); 
  }

  protected String setTextChk(String sIn) {
    // Always trims, whatever trim_ says, and returns the text as the data field accepts it.
    sIn= getDF().setTextChk(sIn.trim());
    if (thePan_!=null)
      repaint(); 
    return sIn;
  }

  protected void setTextEx(String text) {
    setText(text);
  }

  public void setText_(String text) {
    getDF().setText(trim(text), this);
  }

  public final void setTip(int tid) { // this is a resource string id
    // -1 means no tip. Otherwise the id is registered now or kept pending, replacing any earlier
    // pending tip.
    if (tid!=-1) {
      Integer o= new Integer(tid);
      if (!addTip(this, o))
        tipObject_= o;
    }
  }

  /**
   *  function name: setTipText
   *  args:          tip   - the tip as a String
   *  description: sets the string that goes into the tip
   */
  public void setTipText(String tip) {
    if (tip!=null){
      if (!addTip(this, tip))
        tipObject_= tip;
    }
  }

  public void setTrim(boolean trim) {
    trim_= trim;
  }

  public void setValue(String value) {
  }

  public void setVisible(boolean fVisible) {
    // Repaints only on a real change while attached; the area repainted is the item's unchanged
    // bounds.
    if (visible_!=fVisible && thePan_!=null)
      repaint();
    visible_= fVisible;
  }

  public void setVisibleTr(boolean visible) {
    setVisible(visible);
  }

  public void sizeTo(int nCX, int nCY) {
    // Repaints the old size and then the new one, so a shrinking item leaves no stale pixels.
    repaint();
    setSize(nCX, nCY);
    repaint();
  }

  public int top() {
    return y;
  }

  protected String trim(String in) {
    // When trim_ is set, in must not be null.
    if (trim_)
      in= in.trim();
    return in;
  }
}
