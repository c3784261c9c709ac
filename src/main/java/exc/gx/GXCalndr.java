/*
 * A month calendar drawn on its own canvas as a 6 by 7 grid of reusable date cells, either as a
 * pop-up under a control or kept open with stay_. setInit attaches the canvas to a top panel and
 * fixes the weekday order, setCalendar fills the grid, and drawItEx paints the header, weekday
 * names, cells and optional footer buttons. Key, drag and mouse handlers move a cursor, select
 * days or whole weeks, and page months, reporting to control_ through controlSetText and
 * setSubVisible and to thePan_ through onChange. A mouse press only decides to close by setting
 * fClose_ and result_; the matching release hides the calendar and delivers the result. setInit
 * must run before showing, since thePan_ and control_ come from it, and the grid is built lazily
 * on the first paint.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/*
 * Graphics Calendar
 *
 */
public class GXCalndr extends GXItem implements GXCBackInt, GXControlInt {
  /**
   * Indexes shared by butText, buttons_ and but_; callBack tells the footer buttons apart by
   * comparing labels at these positions.
   */
  public static final int OK = 0;
  public static final int TODAY = 1;
  public static final int NONE = 2;

  /**
   * Day rows begin at y = 2 * cyCell_ = 40 and are cyDate_ = 13 pixels tall, so the 42 cells span
   * y 40 to 117.
   */
  private static final int
      cxCell_ = 20,       // Horizontal pixels per day cell
      cyCell_ = 20,
      cyDate_ = 13,           // Height between rows or vertical pixels per day cell
      cyFoot_ = 16,
      cyHeader_ = cyCell_,
      cxCalendar_ = 140,
      rows_ = 6,
      cols_ = 7,
      vcount_ = rows_ * cols_;

  /**
   * Labels are shared by all instances and loaded by the first constructor only.
   */
  private static String[] butText = new String[3];
  /**
   * Compared with every cell when painting to pick the highlight, and handed out as the result of
   * the Today button.
   */
  private static GXDateCell today_ = new GXDateCell();

  /**
   * Set by subclasses to swallow exactly one following release event; the release handler clears
   * it.
   */
  protected boolean fIgnoreMouseRelease_ = false;
  private Panel topPan_ = null;
  private int xOffset_ = 0;
  private int yOffset_ = 0;
  private GXCanvas myCanvas_ = null;
  /**
   * Cursor cell; stays -1 until selectDate, startCursor or a key move sets it.
   */
  private int cursorStartRow_ = -1;
  private int cursorStartCol_ = -1;
  private boolean fSelectMany_ = true;
  /**
   * Index, row and column of the cell most recently turned on; flipCell and selectDate keep the
   * three in step, and in week mode lastSelectRow_ is the first row of the selected week.
   */
  private int lastSelectCell_ = -1;
  private int lastSelectRow_ = -1;
  private int lastSelectCol_ = -1;
  private boolean scrollMonths_ = true;
  /**
   * When non-null, only cells whose date equals one of these values are enabled, and the low/high
   * range is ignored.
   */
  private double[] dates_ = null;
  protected WCDate lowDate_ = null;
  protected WCDate highDate_ = null;
  /**
   * Day 1 of the months holding the range bounds; isPageOk stops paging once startDate reaches one
   * of them.
   */
  private WCDate lowStartDate_ = null;
  private WCDate highStartDate_ = null;
  /**
   * 40 + 6 * 13 = 118 pixels; setButtonsVisible adds or removes cyFoot_ for the footer.
   */
  private int cyCalendar_ = cyCell_ * 2 + rows_ * cyDate_;
  /**
   * Last cell touched by a drag, so moving within one cell does no repeated work.
   */
  private int dragRow_ = -1;
  private int dragCol_ = -1;
  private Rectangle leftButton = null;
  private Rectangle rightButton = null;
  private Rectangle calButton = null;
  /**
   * State a drag applies to every cell it crosses: the opposite of the pressed cell's state.
   */
  private boolean dragSelect_ = false;
  /**
   * Day 1 of the month on display; null until the first selectDate or setCalendar.
   */
  private GXDateCell startDate = null;

  private GXCalCtlInt control_ = null;
  /**
   * The 42 cells are created once and reused; setCalendar only rewrites their dates and selection.
   */
  private GVector v = new GVector(vcount_);
  private boolean fButtonsVisible_ = false;
  protected boolean fPreSelect_ = true;
  private boolean[] buttons_ = new boolean[3];
  private GButton[] but_ = new GButton[3];

  private static Image imageLeft_ = null;
  private static Image  imageRight_ = null;

  /**
   * fClose_ is decided while the mouse is pressed and carried out on release.
   */
  private boolean fSelectClose_ = true;
  private boolean fClose_ = false;
  private static String[] months_ = null;
  private static String[] dayName_ = null;
  protected int actionmsg_ = -1;

  /**
   * -1 for day mode, otherwise the number of week rows (1 or 2) selected together.
   */
  private int week_ = -1;
  protected boolean stay_ = false;  // Is the calendar always open?
  /**
   * Zero-based index of the locale's first weekday, set in setInit.
   */
  private int firstDay_ = 0;
  /**
   * days_[col] is the dayName_ index shown in column col; it is static, so all instances share the
   * order last set by setInit.
   */
  private static int[] days_ = new int[7];

  /**
   * Date chosen with the Today or None button, delivered when the release closes the calendar;
   * cleared on each show.
   */
  private WCDate result_ = null;

  public GXCalndr() {
    super(11);

    // The month and day names are loaded only once for all instances.
    if (months_ == null) {
      months_ = G.getMonths();
      dayName_ = G.getDays();
    }
    if (butText[0] == null) {
      butText[0] = G.gs_("OKX");
      butText[1] = G.gs_("TOD");
      butText[2] = G.gs_("NON");
    }

    GXCalndrStart();
  }

  /**
   * Sizes the item to 7 * 20 = 140 by 118 pixels and the canvas 2 pixels larger for its border;
   * the arrow images are fetched only by the first instance.
   */
  private final void GXCalndrStart() {
    cy = cyCalendar_;  // Will vary whether to show buttons or not
    cx = cols_ * cxCell_;

    // Fills the vector with all 42 cells in row-major order: index = row * 7 + col.
    for (int i = 0; i < vcount_; i++)
      v.addElement(new GXDateCell());

    visible_ = false;
    myCanvas_ = new GXCanvas();

    boolean vis = myCanvas_.isVisible();
    if (vis)
      myCanvas_.setVisible(false);

    myCanvas_.setSize(cx+2, cy+2);

    if (imageLeft_ != null)
    	return;

    imageLeft_ = G.getImage("minilar.gif");
    imageRight_ = G.getImage("minirar.gif");

    if (vis)
      myCanvas_.setVisible(true);
  }

  public final boolean buttonContains(int x, int y) {
    return false;
  }

  /**
   * Today returns today_ and None returns a date of 0.0; OK leaves cd null. Any label other than
   * OK only sets fClose_, so the release handler hides the calendar and passes result_; OK hides
   * at once and reports cd.
   */
  public final void callBack(Object arg) {  // button event
    WCDate cd = null;
    String butActionName = (String)arg;

    if (butActionName.equals(butText[TODAY])) {  // Clicked on "Today" button
      today_.select_ = true;
      result_ = cd = today_;
    }
    else if (butActionName.equals(butText[NONE]))  // Clicked on "None" button
      result_ = cd = new WCDate(0.0);

    if (control_ != null) {
      if (!butActionName.equals(butText[OK]))
        fClose_ = true;
      else {
    	  if (!(this instanceof GCalendar)) {
    		  G.setBlockMouse(true);
    	  }
        control_.setSubVisible(this, false);   // triggers repaint
        control_.controlSetText(cd, true);   // Turn off focus
      }
    }
  }

  /**
   * Clears every selection flag and re-enables every cell without repainting; callers repaint.
   */
  protected void clearDates() {
    for (int i = vcount_-1; i >= 0; i--) {
      GXDateCell rcd = (GXDateCell)v.elementAt(i);
      rcd.select_ = false;
      rcd.enable_ = true;
    }
  }

  /**
   * Does nothing for a calendar that stays open; otherwise hides it and reports no date to the
   * control.
   */
  public final void close() {
    if (stay_)
      return;
    control_.setSubVisible(this, false);  // triggers paint through setSubVisible
    control_.controlSetText(null, true);
  }

  public boolean controlSetText(Object str, boolean fAccept) {
  	return true;
  }

  /**
   * Painting is skipped while the canvas is hidden. The first visible paint builds the grid
   * through selectDate on today's date, pre-selected when fPreSelect_ is set.
   */
  protected final void drawItEx(Graphics g, boolean doBorder) {
    if (!myCanvas_.isVisible())
      return;

    int xOffset = 0;
    int yOffset = 0;
    int initX = 0;
    int initY = 0;

    if (startDate == null)
      selectDate(G.today(), fPreSelect_, true);

    int month = startDate.getMonth();
    String sn = null;
    int y = 0;

    g.setFont(G.DEFAULT_FONT);

    // Draw the containing box for the whole calendar.

    int cx = cols_ * cxCell_ + 2;
    // cyCalendar_ already includes the footer height when buttons are shown, so the box grows with
    // it.
    int cy = cyCalendar_ + 2;

    G.Draw3DBox(g, xOffset, yOffset, cx, cy, Color.lightGray, 3, true);
    g.setColor(Color.black);
    g.drawRect(xOffset, yOffset, cx, cy);

    if (stay_ && gotFocus_) {
    	g.setColor(Color.gray);
    	G.drawRectDot(g, xOffset, yOffset, cx-1, cy-1);
    }

    // Header: month name/year with the month scroll buttons

    sn = months_[month-1] + " " + startDate.getYear();  // 0-based arrays

    FontMetrics fm = g.getFontMetrics();
    int height = fm.getAscent();
    int cxs = fm.stringWidth(sn);
    int cxpad = 20;

    int cxf = 70 - fm.stringWidth("XSeptember 1996") / 2;
    int cyh = 10 - height/2;
    int cxbut = 15;       // Height of the expand buttons

    if (scrollMonths_) {
      int yup = 5;
      G.Draw3DBox(g, xOffset+5, yOffset+5, cxCalendar_ - 10, cxbut, Color.lightGray, 1, true);
      if (isPageOk(true))
        g.drawImage(imageLeft_, 4, yup, myCanvas_);

      // Hit areas are wider than the arrow images: the left one spans x 4 to 42 and the right one
      // x 100 to 138, each 15 pixels tall.
      leftButton = new Rectangle(4, yup, 18 + cxpad, cxbut);

      if (isPageOk(false))
        g.drawImage(imageRight_, 120, yup, myCanvas_);

      rightButton = new Rectangle(120 - cxpad, yup, 18 + cxpad, cxbut);
      calButton = new Rectangle(20, yup, 5 * cxCell_, cxbut);
    }

    g.setFont(G.DEFAULT_FONT);
    g.setColor(Color.black);
    // Centres the title on x = 70, half the 140-pixel width.
    g.drawString(sn, xOffset + 70 - cxs/2, yOffset + 10 + height/2 + 1);
    g.setFont(G.DEFAULT_FONT);

    y = cyCell_ + fm.getAscent()/2;
    y = 10 + y - 3;  // fudge for pixel approximation
    for (int x = 0; x < cols_; x++) {
      int sx = x * cxCell_;
      // Column x shows the first two letters of dayName_[days_[x]]; with firstDay_ 1 the columns
      // start at dayName_[1].
      sn = dayName_[days_[x]].substring(0,2);

      g.drawString(sn, xOffset + sx + (cxCell_/2 - fm.stringWidth(sn)/2 + 1), yOffset + y);
    }

    // Dividing line between header and days

    g.setColor(Color.black);   // rule

    // The rule sits at y = 37, just above the first day row at 40.
    int y2 = cyCell_ + 17;
    g.drawLine(xOffset + 5, yOffset + y2, xOffset + cxCalendar_ - 6, yOffset + y2);

    g.setFont(G.DEFAULT_FONT);
    fm = g.getFontMetrics();

    // This is the day entry portion of the calendar.

    Color normal_color = Color.black;
    g.setColor(normal_color);

    int changedFont = 0;

    for (int row = 0; row < rows_; row++)
      for (int col = 0; col < cols_; col++) {
        // Cell origin: x = col * 20, y1 = 40 + 13 * row; for row 2, col 3 that is (60, 66), boxed
        // at (62, 65) with size 17 by 13.
        int x = col * cxCell_;
        int y1 = cyCell_ * 2 + (cyDate_ * row);

        v.elementAt((row * cols_) + col);
        int left = xOffset + x + 2;
        int top = yOffset + y1-1;
        int wid = 17;
        int hgt = 13;
        GXDateCell rcd = (GXDateCell)v.elementAt((row * cols_) + col);
        // Days from the neighbouring months that pad the grid are drawn in gray.
        g.setColor(rcd.getMonth() == month ? Color.black : Color.gray);
        boolean vEnabled = isEnabled(rcd);

        // A selected cell that is not enable_ gets a dark gray box instead of the highlight
        // colour.
        if (rcd.select_) {
          G.Draw3DBox(g, left, top, wid, hgt, (rcd.enable_) ? SystemColor.textHighlight.brighter() : Color.gray.darker(), 1, true);
          g.setFont(G.FONT_BOLD);
          g.setColor(SystemColor.textHighlightText);
          changedFont = 2;
        }
        else if (today_.equals(rcd)) {
          G.Draw3DBox(g, left, top, wid, hgt, SystemColor.controlHighlight, 1, true);
          g.setColor(Color.black);
          g.setFont(G.FONT_BOLD);
          changedFont = 2;
        }

        // The keyboard cursor is drawn as a white outline over whatever box the cell has.
        if (row == cursorStartRow_ && col == cursorStartCol_) {
          Color cur = g.getColor();
          g.setColor(Color.white);
          g.drawRect(left, top, wid, hgt);
          g.setColor(cur);
        }

        sn = Integer.toString(rcd.getDay());
        int x1 = x + (cxCell_/2 - fm.stringWidth(sn)/2 + 1);
        int y4 = y1 + (cyDate_/2 + fm.getAscent()/2 - 1);

        // Cells outside the allowed range or date list always draw italic and disabled, overriding
        // the selection text colour.
        if (!vEnabled) {
          g.setFont(G.FONT_ITALIC);
          g.setColor(G.COLOR_DISABLED);
          changedFont = 1;
        }
        g.drawString(sn, initX + x1, initY + y4);

        // Restores the default colour and font so styling does not carry into the next cell.
        if (changedFont > 0) {
          g.setColor(normal_color);
          g.setFont(G.DEFAULT_FONT);
          changedFont = 0;
        }
      }

    if (!fButtonsVisible_)
      return;

    // Only buttons both requested in buttons_ and created in setInit are painted.
    for (int i = 0; i < 3; i++)
      if (buttons_[i])
        if (but_[i] != null) {
          but_[i].drawIt(g, false);
        }
  }

  /**
   * Cells with enable_ false never change. Turning a cell off leaves the lastSelect fields as they
   * are. The repaint covers only that cell's strip: x = col * 20, y = 40 + 13 * row - 1, 20 by 14
   * pixels.
   */
  private final void flipCell(int row, int col, boolean enableIt, boolean visUpdate) {
    int i = (row * cols_) + col;
    GXDateCell rcd = (GXDateCell)v.elementAt(i);
    if (!rcd.enable_)
      return;

    rcd.select_ = enableIt;
    if (enableIt) 
    {
      lastSelectCell_ = i;
      lastSelectRow_ = row;
      lastSelectCol_ = col;
    }

    if (visUpdate)
      myCanvas_.repaint(col * cxCell_, cyCell_ * 2 + (row * cyDate_) -1, cxCell_, cyDate_+1);
  }
  
  public final GButton getButton() {
	  return null;
  }

  
  /**
   * Counts first, then fills an exact-size array in grid order, which is ascending date order
   * since the cells hold consecutive days; with no selection the array is empty.
   */
  public final double[] getDates() {
    int rows = 6;
    int cols = 7;
    int count = 0;

    for (int row = 0; row < rows; row++)
      for (int col = 0; col < cols; col++) {
        GXDateCell rcd = (GXDateCell)v.elementAt((row * cols) + col);
        if (rcd.select_)
          count++;
      }

    double[] ret = new double[count];
    int cursor = 0;

    for (int row = 0; row < rows; row++)
      for (int col = 0; col < cols; col++) {
        GXDateCell rcd = (GXDateCell)v.elementAt((row * cols) + col);
        if (rcd.select_)
          ret[cursor++] = rcd.getDate();
      }
    return ret;
  }

  public final GXTextField getInput() {
	  return null;
  }

  
  public GXDateCell getStartDate() {
    return startDate;
  }

  /**
   * Handle keyboard events.
   * @param e KeyEvent
   * @return boolean consumed
   */
  public final boolean handleKeyEvent(KeyEvent e) {
    // Every path returns true, so each key reaching here counts as consumed.
    int ecode = e.getKeyCode();
    boolean consume = true;
    int mod = e.getModifiers();
    WCDate cd = null;

    switch (ecode) {
      case KeyEvent.VK_UP:
        moveCursorRowBy(-1);
        e.consume();
        return consume;

      case KeyEvent.VK_DOWN:
        // Alt+Down with a control closes the calendar and reports no date; without Alt or without
        // a control the cursor moves down a row.
        if (control_ != null && (mod & KeyEvent.ALT_MASK) > 0) {
          control_.setSubVisible(this, false);
          control_.controlSetText(null, true);
          G.setTracking(false, this);
          
          break;
        }

        moveCursorRowBy(1);
        e.consume();
        return consume;

      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_SUBTRACT:
        moveCursorColBy(-1);
        e.consume();
        return consume;

      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_ADD:
        moveCursorColBy(1);
        e.consume();
        return consume;

      case KeyEvent.VK_ENTER:
        // Only single-select mode reports a date on Enter: the last selected cell. Multi-select
        // reports null. Execution then continues into the Escape/Tab close.
        if (!fSelectMany_ && lastSelectCell_ != -1)
          cd = (WCDate)v.elementAt(lastSelectCell_);
        // passthru

      case KeyEvent.VK_ESCAPE:
      case KeyEvent.VK_TAB:
        if (control_ != null) {
          // A calendar that stays open ignores Enter, Escape and Tab.
          if (!stay_) {
            control_.setSubVisible(this, false);
            control_.controlSetText(cd, true);
            G.setTracking(false, this);
          }
        }
        break;

      case KeyEvent.VK_PAGE_UP:
        // isPageOk(true) checks the backward direction, toward the low bound.
        if (isPageOk(true)) {
          setMoveMonth(-1);
          return consume;
        }

        GUtil.beep();
        return consume;

      case KeyEvent.VK_PAGE_DOWN:
        if (isPageOk(false)) {
          setMoveMonth(1);
          return consume;
        }

        GUtil.beep();
        return consume;

      default:
        return consume;
    }

    return consume;
  }

  /**
   * Handle mouse dragging events
   * @param e MouseEvent
   * @return consumed
   */
  public boolean handleMouseDragged(MouseEvent e) {
    // Finds cell referred to by the mouse click.

    while (fSelectMany_ && week_ == -1) {
      // The loop runs at most once and serves as a block that break can leave; drags act only in
      // multi-select day mode.
      int x = e.getX();
      int y = e.getY() - cyCell_ - cyCell_;

      if (y < 0 || x < 0)
        break;

      // Example: x = 65, y = 70 gives y = 30 after the 40-pixel header, so r = 2 and c = 3.
      int r = y / cyDate_;
      int c = x / cxCell_;

      if (r == dragRow_ && c == dragCol_)
        break;

      if (r >= rows_ || c >= cols_)
        break;

      if ((r * cols_) + c >= vcount_)
        break;

      GXDateCell rcd;
      rcd = (GXDateCell)v.elementAt((r * cols_) + c);
      if (!isEnabled(rcd))
        break;

      // Only cells whose state actually changes trigger onChange, but the drag position and the
      // cell strip are updated in any case.
      if (rcd.select_ != dragSelect_ && rcd.enable_) {
        rcd.select_ = dragSelect_;

        if (msg_ != -1)
          thePan_.onChange(msg_, rcd, "", null);
      }

      dragRow_ = r;
      dragCol_ = c;

      myCanvas_.repaint(c * cxCell_, cyCell_ * 2 + (r * cyDate_) -1, cxCell_, cyDate_+1);
      break;
    }

    return true;
  }

  /**
   *  Handle mouse button events
   * @param o - The calling object
   * @param e - MouseEvent containing the eventID, co-ordinates etc.
   * @return consumed
   */
  public boolean handleMouseEvent(Object o, MouseEvent e) {
    int eid = e.getID();
    int y = e.getY();
    int x = e.getX();
    // Events from the own canvas carry canvas-relative coordinates; adding the item's origin makes
    // contains() work, and the press branch subtracts it again.
    boolean fLocal = (e.getSource() instanceof GXCanvas);

    if (fLocal) {        // Coordinates are local to this object, so need converting
      x += this.x;  // caller's coordinates
      y += this.y;
    }

    boolean consumed = true;

    if (eid == MouseEvent.MOUSE_MOVED) { //move
      fClose_ = false;
    }
    else if (eid == MouseEvent.MOUSE_PRESSED) {   //push
      fClose_ = false;

      if (fLocal &&  contains(x, y)) {
        y -= this.y;  // Convert to local coords
        x -= this.x;
        int yDays = y - cyCell_ - cyCell_;  // Subtract out header
        // The two header rows go to the scroll buttons; a click elsewhere in the header beeps.
        if (yDays < 0 && scrollMonths_) {
          if (leftButton.contains(x, y) && isPageOk(true)) {  // Is in left button and able to scroll
            consumed = true;
            setMoveMonth(-1);
            if (actionmsg_ != -1)
              thePan_.onChange(actionmsg_, "PAGE", startDate, null);
          }
          else {
            if (rightButton.contains(x, y) && isPageOk(false)) {
              consumed = true;
              setMoveMonth(1);

              if (actionmsg_ != -1)
                thePan_.onChange(actionmsg_, "PAGE", startDate, null);
            }

            else {    // Background clicked
              consumed = true;
              GUtil.beep();
            }
          }
        } else {    // Finds cell referred to by the mouse click.
          // Integer division truncates toward zero, so a header click with scrolling off (yDays -1
          // to -12) gives r = 0; the yDays < 0 test below turns that into a beep instead of a day.
          int r = yDays / cyDate_;
          int c = x / cxCell_;

            // Clicks below the sixth row (yDays of 78 or more) or right of column 6 are offered to
            // the footer buttons.
            if (r >= rows_ || c >= cols_) {
              if (fButtonsVisible_) {
                for (int i = 0; i < 3; i++) {
                  if (but_[i] == null)
                    continue;
                  if (but_[i].contains(x, y)) {
                    but_[i].handleMouseEvent(o, e);
                    // A button whose callback already set fClose_ ends the press handling here,
                    // skipping the null report below.
                    if (fClose_)
                      return true;
                    if (but_[i] == but_[0])   // When clicking on the OK button, always close at the end.
                      fClose_ = true;
                    break;
                  }
                }
              }
              consumed = true;
            }
            else if (yDays < 0 || (r * cols_) + c >= vcount_) {
              consumed = true;
              GUtil.beep();
            }
            else {
              GXDateCell rcd = (GXDateCell)v.elementAt((r * cols_) + c);
              if (!isEnabled(rcd)) {
                consumed = true;
                GUtil.beep();
              }
              else {
                // Records the press cell and the state to apply, so the following drag starts from
                // here and paints the same state.
                dragRow_ = r;
                dragCol_ = c;
                dragSelect_ = !rcd.select_;

                if (week_ == -1) {
                  // Single-select clears all flags first; the flip of the previous cell repaints
                  // its strip, which clearDates does not do.
                  if (!fSelectMany_) {   // Turn off old selected cell
                    clearDates();
                    if (dragSelect_ && lastSelectCell_ != -1)
                      flipCell(lastSelectRow_, lastSelectCol_, false, true);
                  }
                  flipCell(r, c, dragSelect_ , true);
                }
                else
                  selectWeek(r);

                if (msg_ != -1)
                  thePan_.onChange(msg_, rcd, "", null);

                // In single-select mode with a control, the click is accepted at once and the
                // release then hides the calendar unless stay_.
                if (!fSelectMany_ && control_ != null) {  // Select and close for single select
                  control_.controlSetText(rcd, true);     // fAccept
                  fClose_ = !stay_;
                  return true;
                }
                else {
                  consumed = true;
                  // Multi-select without an OK button closes on release; with an OK button it
                  // waits for that button.
                  if (but_[0] == null)   // For multi and basic buttons
                    fClose_ = !stay_;
                }
              }
            }
          }
      }
      else {
        consumed = false;

        // A click outside the calendar may belong to the owning control's drop button, which then
        // handles it; any other outside click closes the calendar unless stay_.
        if (control_ != null) {
          consumed = control_.buttonContains(x, y);

          if (consumed)
            control_.handleMouseEvent(this, e);
        }

        if (!consumed)
          fClose_ = !stay_;
      }

      if (fClose_ && control_ != null)
        control_.controlSetText(null, true);  // Turn off after we do our activity
    }
    else if (eid == MouseEvent.MOUSE_RELEASED) { //release
      // The release that matches a press already handled elsewhere is dropped once.
      if (fIgnoreMouseRelease_) {
        fIgnoreMouseRelease_ = false;
        return true;
      }

      consumed = fLocal && contains(x, y);

      // Closing happens here on release so that the press is fully processed first; result_ is
      // delivered only when a footer button chose it.
      if (fClose_) {
        fClose_ = false;
        G.setTracking(false, this);

        if (control_ != null) {
          control_.setSubVisible(this, false);

          if (result_ != null) {
            control_.controlSetText(result_, true);
            result_ = null;
          }
          if (control_ instanceof GDate)
            ((GDate)control_).getGPanel().normalTab(true);
        }
      }
    }
    return consumed;
  }

  /**
   * Without a date list a cell is enabled unless it falls before lowDate_ or after highDate_; a
   * null bound leaves that side open. With a list the date must match one entry exactly.
   */
  private final boolean isEnabled(GXDateCell rcd) {
    if (dates_ == null)
      return !(lowDate_ != null && rcd.isBefore(lowDate_)
             || highDate_ != null && rcd.isAfter(highDate_));

    double dt = rcd.getDate();

    for (int i=0; i < dates_.length; i++)
      if (dates_[i] == dt)
        return true;
    return false;
  }

  /**
   * fFore true means paging backward. Paging is blocked only when startDate equals the bound's
   * month start, so it relies on startDate always being day 1.
   */
  private final boolean isPageOk(boolean fFore) {
    if (fFore)
      return lowStartDate_ == null || !lowStartDate_.equals(startDate);
    else
      return highStartDate_ == null || !highStartDate_.equals(startDate);
  }

  /**
   * Stores the list and derives the range from its smallest and largest value; for {5, 3, 9} that
   * is setDateRange(3, 9). An empty array is still stored in dates_, so isEnabled then matches no
   * cell.
   */
  public final void limitDates(double[] dates) {
    dates_ = dates;
    highDate_ = lowDate_ = null;

    if (dates == null || dates.length <= 0)
      return;

    double dtHigh = Double.MIN_VALUE;
    double dtLow = Double.MAX_VALUE;

    for (int i=0; i < dates.length; i++) {
      if (dates[i] > dtHigh)
        dtHigh = dates[i];

      if (dates[i] < dtLow)
        dtLow = dates[i];
    }

    setDateRange(dtLow, dtHigh);
  }

  /**
   * Moving past either end of a row wraps to the neighbouring row: column 6 plus 1 becomes column
   * 0 of the next row. Ignored in week mode.
   */
  private final void moveCursorColBy(int icount) {
    if (week_ != -1)
      return;

    int row = cursorStartRow_;
    int col = cursorStartCol_ + icount;

    if (col < 0) {
      col = cols_ - 1;
      row--;
    }
    else if (col >= cols_) {
      row++;
      col = 0;
    }

    moveCursorRowCol(row, col);
  }

  /**
   * In week mode vertical keys move the selected week from lastSelectRow_ and notify with no cell.
   */
  private final void moveCursorRowBy(int icount) {
    if (week_ == -1)
      moveCursorRowCol(cursorStartRow_ + icount, cursorStartCol_);
    else {
      selectWeek(lastSelectRow_ + icount);
      if (msg_ != -1)
        thePan_.onChange(msg_, null, "", null);
    }

  }

  /**
   * Beeps without paging when the target is off the grid or disabled. Otherwise the cursor moves,
   * the old selection is dropped, the target is selected, and the control is told without
   * accepting.
   */
  private final void moveCursorRowCol(int row, int col) {
    if (row < 0 || row >= rows_ || col < 0 || col >= cols_) {
      GUtil.beep();
      return;
    }

    int i = (row * cols_) + col;
    if (i < 0 || i >= vcount_) {
      GUtil.beep();
      return;
    }

    GXDateCell rcd = (GXDateCell)v.elementAt(i);
    if (!isEnabled(rcd)) {
      GUtil.beep();
      return;
    }

    cursorStartRow_ = row;
    cursorStartCol_ = col;
    myCanvas_.repaint();

    if (lastSelectCell_ != -1)
      flipCell(lastSelectRow_, lastSelectCol_, false, true);

    flipCell(row, col, true, true);

    if (control_ != null)
      control_.controlSetText(rcd, false);
  }

  public void repaint() {
    super.repaint();
    myCanvas_.repaint();
  }

  /**
   * Translates item-relative coordinates to the panel before repainting.
   */
  public void repaint(int left, int top, int width, int height) {
    thePan_.repaint(left + x, top + y, width, height);
  }

  public final void scroll(boolean up) {
    setMoveMonth(up ? 1 : -1);
  }

  public final void scrollMonths(boolean setit) {
    scrollMonths_ = setit;
  }

  public final void selectDate(double dt, boolean fSelect) {
    selectDate(dt, fSelect, true);
  }

  /**
   * Rebuilds the grid when the date's month or year differs from startDate. index = d + offset -
   * 1, where offset is the column of the 1st: with the 1st in column 3 and d = 10, index 12 is row
   * 1, column 5. The final repaint covers the lastSelect strip, which is this cell only when
   * fSelect is true.
   */
  public final void selectDate(double dt, boolean fSelect, boolean enableIt) {
    int y = WCDate.getYear(dt);
    int m = WCDate.getMonth(dt);
    int d = WCDate.getDay(dt);
    boolean setCal = false;

    if (startDate == null)
      setCal = true;
    else if (startDate.getMonth() != m || startDate.getYear() != y)
      setCal = true;

    if (setCal)
      setCalendar(y, m);

    int index = d + (startDate.getWeekDay() - firstDay_ + 7) % 7 - 1;

    if (index < 0 || index >= vcount_)
      return;

    GXDateCell rcd = (GXDateCell)v.elementAt(index);

    rcd.enable_ = enableIt;
    rcd.select_ = fSelect;

    if (fSelect) {
      if (!fSelectMany_)
        clearDates();

      lastSelectCell_ = index;
      lastSelectRow_ = index / cols_;
      lastSelectCol_ = index % cols_;
      cursorStartRow_ = lastSelectRow_;
      cursorStartCol_ = lastSelectCol_;
    }

    myCanvas_.repaint(lastSelectCol_ * cxCell_, cyCell_ * 2 + (lastSelectRow_ * cyDate_) -1, cxCell_, cyDate_+1);
  }

  /**
   * Selects week_ rows starting at row. In two-week mode a start on the last row has no second
   * row, so it beeps. Moving before row 0 or past row 5 pages the month and continues at the last
   * row where the span fits or at the first row. Only the row's first cell is checked for being
   * enabled.
   */
  private void selectWeek(int row) {
    GXDateCell rcd;

    if (week_ == 2 && row + 1 == 6) {
      GUtil.beep();
      return;
    }

    if (row < 0 || row >= 6) {
      boolean fBackward = (row < 0);
      int dir = fBackward ? -1 : 1;
      // Paging backward continues at the last row where the whole span fits: row 5 for one week,
      // row 4 for two.
      row = fBackward ? rows_ - week_ : 0;

      if (!isPageOk(fBackward))
        return;

      setMoveMonth(dir);
    }

    // Only the first cell of the row decides whether the week may be selected.
    rcd = (GXDateCell)v.elementAt(row * cols_);
    if (!isEnabled(rcd)) {
      GUtil.beep();
      return;
    }

    clearDates();
    for (int i = 0; i < week_; i++)
      for (int col = 0;col < cols_; col++)
        flipCell(row+i, col, true, false);

    lastSelectRow_ = row;
    repaint();
  }

  /**
   * The requested size is ignored; the item keeps its own cx and cy, and the position is shifted
   * by the panel's offset within the top panel.
   */
  public final void setBounds(int x2, int y2, int cx3, int cy3) {
    x2 += xOffset_;
    y2 += yOffset_;

    super.setBounds(x2, y2, cx, cy);
    myCanvas_.setBounds(x2, y2, cx + 2, cy + 2);
  }

   public final void setButtonsVisible(boolean vis) {
    setButtonsVisible(vis, 0);
  }

  /**
   * The height changes only when visibility actually flips, so repeated calls do not grow it. An
   * iBut outside 0 to 2 is silently ignored.
   */
  public final void setButtonsVisible(boolean vis, int iBut) {
    if (fButtonsVisible_ != vis) {
      fButtonsVisible_ = vis;

      if (vis)
        cy += cyFoot_;
      else
        cy -= cyFoot_;

      cyCalendar_ = cy;
      myCanvas_.setSize(cx + 2, cy + 2);
    }

    try {   // Buffer overrun is possible and not a major issue
    	buttons_[iBut] = vis;
    } catch (Exception e) {}
  }

  /**
   * Fills all 42 cells with consecutive dates. It starts (weekday of the 1st minus firstDay_,
   * modulo 7) days before the 1st, so column 0 is the locale's first day. Example: a 1st on weekday 3 with
   * firstDay_ 1 starts the grid two days earlier. startDate always ends up as day 1 of the shown
   * month, which isPageOk relies on.
   */
  private final void setCalendar(int y, int m) {
    WCDate dt = new GXDateCell(y,m,1);
    startDate = new GXDateCell(y,m,1);

    // Steps back to the grid's first cell; with the 1st on weekday 0 and firstDay_ 0 no step is
    // taken.
    dt.addDays(-((dt.getWeekDay() - firstDay_ + 7) % 7));

    for (int i = 0; i < vcount_; i++) {
      GXDateCell rcd = (GXDateCell)v.elementAt(i);
      rcd.setDate(dt.getDate());
      rcd.select_ = false;
      dt.addDays(1);
    }
  }

  public final void setControl(GXCalCtlInt cd) {
    control_ = cd;
  }

  /**
   * Both bounds are always set to dates, even from 0, so isEnabled compares against them. A zero
   * value leaves the matching month start as it was, and two zeros skip both.
   */
  public final void setDateRange(double dtLow, double dtHigh) {
    GXDateCell rcd = null;
    lowDate_ = new WCDate(dtLow);
    highDate_ = new WCDate(dtHigh);

    if (dtLow == 0 && dtHigh == 0)
      return;

    if (dtLow != 0)
      lowStartDate_ = new WCDate(lowDate_.getYear(), lowDate_.getMonth(), 1);

    if (dtHigh != 0)
      highStartDate_ = new WCDate(highDate_.getYear(), highDate_.getMonth(), 1);
  }

  public final void setDateRange(double[] r) {
    setDateRange(r[0], r[1]);
  }

  /**
   * Expects dates in ascending order. It skips entries before the first cell, then walks the grid
   * advancing through the list only on an exact match, so an entry matching no cell stops later
   * entries from matching. All cells are re-enabled.
   */
  public final void setDates(double[] dates) {
    int rows = 6;
    int cols = 7;
    boolean fDates = dates.length > 0;
    int ed = 0;

    int index = 0;
    GXDateCell rcd = (GXDateCell)v.elementAt(0);
    for (index = 0; index < dates.length; index++)
      if (rcd.getDate() <= dates[index])
        break;

    // All dates lie before the first shown cell
    if (index >= dates.length)
      fDates = false;

    for (int row = 0; row < rows; row++)
      for (int col = 0; col < cols; col++) {
        rcd = (GXDateCell)v.elementAt((row * cols) + col);
        rcd.enable_ = true;

        if (!fDates || rcd.getDate() != dates[index]) {
          rcd.select_ = false;
          continue;
        }

        rcd.select_ = true;
        index++;
        if (index >= dates.length)
          fDates = false;
      }

    repaint();
  }

  public boolean setFocus(boolean fFocus) {
    // Only a pop-up calendar pulls keyboard focus to its canvas.
    if (!stay_ && fFocus)
      myCanvas_.requestFocus();

    return super.setFocus(fFocus);
  }

  /**
   * Buttons are created here only if setButtonsVisible ran earlier. The offsets place the canvas
   * within topPan_ relative to the owner panel; if getLocationOnScreen throws, for example while
   * not yet showing, they fall back to 0. The canvas is added at index 0, the top of the AWT
   * stacking order.
   */
  protected final void setInit(GXCalCtlInt control, GPanel thePan) {
    GPanel tmpPanel;
    myCanvas_.setControl(this);
    topPan_ = (this instanceof GCalendar) ? thePan.getPanel() : thePan.getTopPanel();
    try {
      Point ps = topPan_.getLocationOnScreen();
      Point pp = thePan.getPanel().getLocationOnScreen();
      xOffset_ = pp.x - ps.x;
      yOffset_ = pp.y - ps.y;
    }
    catch (Exception ee) {
      yOffset_ = 0;
      xOffset_ = 0;
    }

    topPan_.add(myCanvas_, 0);

    if (fButtonsVisible_)
      for (int i = 0; i < 3; i++)
        if (buttons_[i] && but_[i] == null) {
          but_[i] = new GButton(myCanvas_, thePan, butText[i]);
          but_[i].setBounds(0, 0, 40, 11);
          but_[i].setBorder(Color.black);
          but_[i].setCallback(this);
          but_[i].setCallbackOnRelease(this instanceof GCalendar);
        }

    thePan_ = thePan;
    control_ = control;
    tmpPanel = ((GXPanelCanvas)topPan_).control_;
    // Rotates days_ to start at the locale's first day: firstDay_ 1 gives 1, 2, 3, 4, 5, 6, 0.
    firstDay_ = GUtil.lang.getFirstDay() - 1;

    int day = firstDay_;
    for (int i = 0; i < 7; i++) {
      days_[i] = day;
      day++;
      if (day >= 7)
        day = 0;
    }
  }

  public final void setLocation(int x2, int y2) {
    x2 += xOffset_;
    y2 += yOffset_;

    super.setLocation(x2, y2);

    boolean vis = myCanvas_.isVisible();
    if (vis)
      myCanvas_.setVisible(false);

    // The first existing button is placed at x = 20 and each later one at cx - 60 (80 for the
    // 140-pixel width), 15 pixels above the bottom edge.
    int knt = 0;
    int y = cy - cyFoot_ + 1;
    int x = 20;

    for (int j = 0; j < 3; j++) {
      if (but_[j] == null) continue;

      but_[j].setLocation(x, y);
      knt++;
      if (knt > 2)
    	  break;

      x = cx - 60;
    }

    myCanvas_.setLocation(x2, y2);

    if (vis)
      myCanvas_.setVisible(true);
  }

  /**
   * After the month changes, startCursor moves the cursor to the 1st; in single-select mode it
   * also selects that day and reports it.
   */
  private final void setMoveMonth(int val) {
    startDate.addMonth(val);
    setCalendar(startDate.getYear(), startDate.getMonth());
    startCursor(startDate);
    myCanvas_.repaint();
  }

  protected final void setSelectMany(boolean val) {
    fSelectMany_ = val;
  }

  public void setSubVisible(Object o, boolean vis) {
  }

  public void setVisible(boolean vis) {
    visible_ = vis;
    myCanvas_.setVisible(vis);

    if (thePan_ == null)
      return;

    // Listeners are attached only while visible and detached on hide. Turning off focus traversal
    // keys lets Tab reach handleKeyEvent instead of moving focus.
    if (vis) {
      result_ = null;
      myCanvas_.addKeyListener(thePan_.getKeyListener());
      myCanvas_.setFocusTraversalKeysEnabled(false);
      myCanvas_.addMouseListener(thePan_.getMouseListener());
      myCanvas_.addMouseMotionListener(thePan_.getMouseMotionListener());
    }
    else {
      myCanvas_.removeKeyListener(thePan_.getKeyListener());
      myCanvas_.removeMouseListener(thePan_.getMouseListener());
      myCanvas_.removeMouseMotionListener(thePan_.getMouseMotionListener());
    }
  }

  public void setWeek(boolean on) {
    setWeek(on, 1);
  }

  /**
   * Any value other than 1 or 2 is replaced by a one-week span.
   */
  public void setWeek(boolean on, int val) {
    week_ = on ? val : -1;

    if (on && week_ != 1 && week_ != 2)
      week_ = 1;
  }

  /**
   * Looks for the cell holding cal's exact date and puts the cursor there; nothing changes if that
   * date is not in the grid.
   */
  private final void startCursor(GXDateCell cal) {
    int m = cal.getMonth();
    double dtf = cal.getDate();

    for (int row = 0; row < rows_; row++)
      for (int col = 0; col < cols_; col++) {
        GXDateCell rcd;
        rcd = (GXDateCell)v.elementAt((row * cols_) + col);

        if (rcd.getDate() != dtf)
          continue;

        cursorStartRow_ = row;
        cursorStartCol_ = col;

        if (!fSelectMany_) {
          flipCell(row, col, true, true);
          if (control_ != null)
            control_.controlSetText(rcd, false);
        }
        return;
      }
  }

  public boolean stayOpen() {
    return false;
  }
}
