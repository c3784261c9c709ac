/*
 * Multi-line text field painted by hand on a canvas, with optional AWT scrollbars. On every paint,
 * drawIt calls parseText to split text_ into the rows sa_ and their start offsets saw_ and to find
 * the caret row. When there is no horizontal scrollbar, long rows are wrapped by replacing a space
 * with '\r'. drawIt then draws the visible rows, the caret and the selection, and pushes the
 * scroll position back into the scrollbars. Scrollbar events move yStart_ (first visible row) or
 * xstart_ (first visible column) and repaint. getText and setText treat '\r' as the space it
 * replaced.
 */
package exc.gx;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

public class GXTextArea extends GXTextComponent implements AdjustmentListener, FocusListener {
  /**
   * Pixel size reserved for a scrollbar; it is subtracted from the text width or height whenever
   * that scrollbar is shown.
   */
  private static final int CXBUTTON_ = 16;
  private static final int CYBUTTON_ = 16;
  private int scrollbars_;

  public static final int SCROLLBARS_BOTH           = 0;
  public static final int SCROLLBARS_VERTICAL_ONLY  = 1;
  public static final int SCROLLBARS_HORIZONTAL_ONLY= 2;
  public static final int SCROLLBARS_NONE           = 3;
  private Scrollbar vScroll_ = null;
  private Scrollbar hScroll_ = null;
  /**
   * Set once in the constructor from scrollbars_; they decide whether each scrollbar is added and
   * laid out.
   */
  private boolean vVis_, hVis_;
  private int yStart_   = 0;
  /**
   * sa_ holds the rows. saw_ has one more entry: saw_[i] is the offset of row i in text_, counting
   * one separator per row, so "ab\ncd" gives {0,3,6}.
   */
  private String sa_[] = null;
  private int saw_[]   = null;
  /**
   * Caret row and column within that row; col_ stays -1 when the caret lies past every row.
   */
  private int row_;
  private int col_;
  /**
   * Number of rows drawn: as many as fit the height, but no more than the rows left after yStart_.
   */
  private int cnt_;
  private boolean carVis_;
  private int cy_;
  private int xmax_;
  /**
   * Index of the widest row and the visible pixel width, both recorded by drawIt for the
   * horizontal scroll handlers.
   */
  private int hMaxIndex_ = 0;
  private int hBlockCX_ = 0;
  private int yHeight_;
  /**
   * Set by setText when there is no horizontal scrollbar, so the next paint rewraps every row.
   */
  private boolean reformat_ = false;
  private boolean allowFocus_ = false;


	//*****************************************************
	public GXTextArea(GXBaseEntry item, int scrollbars) {
    super("");
    type_ = 1;
    scrollbars_ = scrollbars;

    vVis_ = (scrollbars_ == SCROLLBARS_BOTH) || (scrollbars_ == SCROLLBARS_VERTICAL_ONLY);
    hVis_ = (scrollbars_ == SCROLLBARS_BOTH) || (scrollbars_ == SCROLLBARS_HORIZONTAL_ONLY);

    // Both scrollbars are always built and listened to, but addNotify adds only the visible ones.
    vScroll_ = new Scrollbar(Scrollbar.VERTICAL);
    vScroll_.addAdjustmentListener(this);
    vScroll_.addMouseListener(this);
    hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
    hScroll_.addAdjustmentListener(this);
    hScroll_.addMouseListener(this);

    addKeyListener(this);
    // Lets Tab keys reach the key listener instead of moving focus.
    setFocusTraversalKeysEnabled(false);
    addMouseListener(this);
    addMouseMotionListener(this);
    addFocusListener(this);

    setBackground(Color.white);
    setItem(item);
	}


  //*****************************************************
  public void addNotify() {
    super.addNotify();
    if (vVis_) {
      vScroll_.setVisible(false);
      add(vScroll_);
      // Placed along the right edge and shortened by CYBUTTON_ when the horizontal bar also
      // exists, leaving the corner square free.
      vScroll_.setBounds(cx-CXBUTTON_-2, 2, CXBUTTON_, cy-3-(hVis_ ? CYBUTTON_ : 0));
    }
    if (hVis_) {
      hScroll_.setVisible(false);
      add(hScroll_);
      hScroll_.setBounds(2, cy-CYBUTTON_-2, cx-3-(vVis_ ? CXBUTTON_ : 0), CYBUTTON_);
    }
  }


  //*****************************************************
  public final void adjustmentValueChanged(AdjustmentEvent e) {
    boolean v = (e.getSource() == vScroll_);
    if (v) vHandleAdjustment(e);
    else   hHandleAdjustment(e);
    // Clearing both flags makes the next drawIt skip pulling the view back to the caret, so the
    // scrolled position survives that paint.
    hScrOk_ = vScrOk_ = false;
    repaint();
  }


  //*****************************************************
  protected void allowFocus(boolean value) {
    allowFocus_ = value;
  }


  //*****************************************************
  // wraps the line at word boundaries, separating the parts with '\r'
  private String breakLine(int ps, String line, int limit) {
    if (stringWidth(line)<=limit)
      return line;
    StringBuffer buf = new StringBuffer();
    String s1 = line.substring(0, chopData(fm_, line, limit));
    int i = s1.length()-1;
    while ((i>0)&&(line.charAt(i)!=' '))
      i--;
    if (i==0) {
      i = line.indexOf(' ', s1.length());
      if (i<0) return line;
    }
    buf.setLength(0);
    buf.append(line.substring(0, i));
    buf.append('\r');
    buf.append(breakLine(ps+i, line.substring(i+1), limit));
    return new String(buf);
	}


  //*****************************************************
	protected void drawIt(Graphics g) {
    fm_          = g.getFontMetrics();
    int asc    = fm_.getAscent();
    yHeight_ = fm_.getHeight();
    Dimension d  = getSize();
    int cx       = d.width-1;
    cy_ = d.height-1;
    // Text width: a 5 px margin plus the vertical scrollbar when present.
    int cxs      = cx-5-(vVis_ ? CXBUTTON_ : 0);

    drawBackground(g, cx, cy_);

    parseText();
    if (reformat_) {
      // Wraps from the last row backwards because splitLine reparses and adds rows, which would
      // shift the indices of rows still to be processed.
      for (int i=sa_.length-1; i>=0; i--)
        splitLine(i, cxs);
      reformat_ = false;
    }

    String line = sa_[row_];
    // Without a horizontal scrollbar, the caret row is rewrapped as typing makes it grow.
    if ((carVis_)&&(!hVis_)&&(splitLine(row_, cxs))) {
      line = sa_[row_];
    }
    String st = line;
    if (xstart_>0) {
      if ((hScrOk_)&&(xstart_>=line.length()))
        setXStart(0);
      try { st = line.substring(xstart_); } catch (Exception e) { st = ""; }
    }
    displayed_ = null;
    // Moves xstart_ right three columns at a time until the text from xstart_ up to the caret
    // fits, keeping the caret horizontally in view.
    while ((hVis_)&&(hScrOk_)) {
      String s = "";
      try { s = line.substring(xstart_, caret_-st_); } catch (Exception e) {
        s = "";
      }
      if (stringWidth(s)<=cxs) {
        displayed_ = line.substring(xstart_);
        break;
      }
      else {
        setXStart(xstart_+3);
        carVis_ = true;
      }
    }
    hScrOk_ = true;
    if (displayed_==null) displayed_ = st;
    // Caret row text before the caret; its width gives the caret's x position.
    String sub = line.substring(0, caret_-st_);
    if (xstart_<sub.length()) sub = sub.substring(xstart_);

    if (caret_<st_) carVis_ = false;

    // The left margin drops to 1 px when scrolled or when the caret is near the right edge.
    xadjust_ = 5;
    if (xstart_>0) xadjust_ = 1;
    displayed_ = displayed_.substring(0, chopData(fm_, displayed_, cxs));
    if ((hVis_)&&(stringWidth(sub)>cxs-3))
      xadjust_ = 1;
    if (carVis_)
      carVis_ = (col_>=xstart_)&&(col_<=xstart_+displayed_.length());

    int hh = cy_-(hVis_ ? CYBUTTON_ : 0);
    if (vScrOk_) {
      // Scrolls until the caret row is fully inside height hh. With yHeight_=15, hh=60 and row_=5,
      // yStart_ stops at 2, since (5-2+1)*15=60.
      while ((row_-yStart_+1)*yHeight_>hh)
        ++yStart_;
      while (row_<yStart_)
        --yStart_;
      carVis_ = true;
    } else vScrOk_ = true;

    int cnt = cnt_;
    int cxc;
    cxc     = cx-xadjust_-(vVis_ ? CXBUTTON_ : 0);

    g.setColor(item_.enable_ ? item_.frontColor_ : Color.black);
    // Tells the item whether rows are hidden above or below the view.
    item_.chop_ = (yStart_>0)||(cnt<sa_.length);
    for (int i = 0; i<cnt; i++) {
      st = sa_[yStart_+i];
      if (xstart_<st.length()) {
        if (xstart_>0) st = st.substring(xstart_);
        if (stringWidth(st)>cxc) {
          st = st.substring(0, chopData(fm_, st, cxc));
        }
        // Row i's baseline is (i+1)*yHeight_, so the first row sits one line height down.
        g.drawString(st, xadjust_, (i+1)*yHeight_);
      }
    }
    g.setColor(Color.black);

    if ((carVis_)&&(item_.gotFocus_)) {
      int y = (row_-yStart_+1)*yHeight_;
      int x = stringWidth(sub);
      // The caret is drawn two pixels wide.
      g.drawLine(x+xadjust_-1, y-asc, x+xadjust_-1, y);
      g.drawLine(x+xadjust_, y-asc, x+xadjust_, y);
    }

    // For each visible row, clips [minSel_,maxSel_] to that row's span in saw_. A lone line-break
    // character is skipped. The highlight starts at the pixel width of the text between the row's
    // visible start and the selection start.
    if (minSel_!=maxSel_) {
      int cntr = sa_.length-yStart_;
      for (int i = 0; i<cntr; i++) {
        int ix = yStart_+i;
        int ps1 = minSel_;
        if (ps1>=saw_[ix+1]) continue;
        if (ps1<saw_[ix]) ps1 = saw_[ix];
        int ps2 = maxSel_;
        if (ps2<saw_[ix]) continue;
        if (ps2>saw_[ix+1]) ps2 = saw_[ix+1];
        if (ps1>ps2) continue;

        if (saw_[ix]+xstart_>ps1) ps1 = saw_[ix]+xstart_;
        if ((ps2-ps1==1)&&((text_.charAt(ps1)=='\n')||(text_.charAt(ps1)=='\r'))) continue;

        st = text_.substring(saw_[ix]+xstart_);
        sub = st.substring(0, chopData(fm_, st, cxc));

        int p1 = ps1-(saw_[ix]+xstart_);
        int p2 = ps2-(saw_[ix]+xstart_);
        String sx = null;
        try {
          if (p2>=sub.length()) sx = sub.substring(p1);
          else                  sx = sub.substring(p1, p2);
        } catch (Exception e) { continue; }

        String s1 = text_.substring(saw_[ix]+xstart_, ps1);
        int x = stringWidth(s1);

        g.setColor(SystemColor.textHighlight);
        int y = (i+1)*yHeight_;
        g.fillRect(xadjust_+x, y-asc, stringWidth(sx), asc+2);
        g.setColor(SystemColor.textHighlightText);
        g.drawString(sx, xadjust_+x, y);
      }
    }

    if (vVis_) {
      // All values are in pixels: position yStart_*yHeight_, visible cnt_*yHeight_, maximum all
      // rows.
      vScroll_.setValues(yStart_*yHeight_, cnt_*yHeight_, 0, sa_.length*yHeight_);
      vScroll_.setBounds(this.cx-CXBUTTON_-2, 2, CXBUTTON_, cy-3-(hVis_ ? CYBUTTON_ : 0));
      if (!vScroll_.isVisible()) vScroll_.setVisible(true);
    }
    if (hVis_) {
      int w = 0;
      int ix = 0;
      // Finds the widest row by pixel width; the scrollbar maximum and the horizontal handlers use
      // it.
      for (int i = 0; i<sa_.length; i++) {
        int ww = stringWidth(sa_[i]);
        if (ww>w) {
          w = ww;
          ix = i;
        }
      }
      int x = stringWidth(displayed_);
      if (x<cx-xadjust_) x = cx-xadjust_;

      hMaxIndex_ = ix;
      hBlockCX_ = x;
      hScroll_.setValues(stringWidth(sa_[ix].substring(0, xstart_)), x, 0, w);
      hScroll_.setBounds(2, cy_-CYBUTTON_-1, cx-2-(vVis_ ? CXBUTTON_ : 0), CYBUTTON_);
      if (!hScroll_.isVisible()) hScroll_.setVisible(true);
    }

    drawBorder(g, cx, cy_);
    // Fills the corner square left between the two scrollbars.
    if ((vVis_)&&(hVis_)) {
      g.setColor(Color.lightGray);
      g.fillRect(cx-CXBUTTON_, cy_-CYBUTTON_, CXBUTTON_, CYBUTTON_);
    }
  }


  //*****************************************************
  public void focusGained(FocusEvent e) {
    if (!allowFocus_) return;
    if (!isVisible()) return;
    // A protected or disabled item clears its selection and hands focus to its input.
    if ((item_.isProtected())||(!item_.enable_)) {
      select(0, 0);
      item_.getInput().requestFocus();
    }
    ((GXPanelCanvas) getParent()).control_.setCursor(item_, true);
  }


  //*****************************************************
  public void focusLost(FocusEvent e) {
    if (!allowFocus_) return;
    // Saves the value only if the item had focus.
    if (item_.gotFocus_) item_.getGPanel().saveValue();
  }


  //*****************************************************
  protected int getAdjustedCaret() {
    // Caret column measured from the start of its row.
    return caret_-saw_[row_];
  }


  //*****************************************************
  protected int getLineLength() {
    return sa_[row_].length();
  }


  //*****************************************************
  protected int getMousePos(MouseEvent e, boolean inclusive_right) {
    int y = e.getY();
    // Turns y into a row, clamped to the existing rows. If the row changes, displayed_ is rebuilt
    // for it so the superclass measures x against that row.
    int ny = yStart_+y/yHeight_;
    ny = Math.max(0, ny);
    if (ny>=sa_.length) ny = sa_.length-1;
    if (ny!=row_) {
      int cx = getSize().width-1-xadjust_-(vVis_ ? CXBUTTON_ : 0);
      row_ = ny;
      String st = sa_[row_];
      displayed_ = "";
      if (xstart_<st.length()) st = st.substring(xstart_);
      displayed_ = st.substring(0, chopData(fm_, st, cx));
    }
    int x = super.getMousePos(e, false);
    // Turns the column into a text offset, clamped to the row end. With saw_={0,3,6}, column 5 on
    // row 1 gives 5 and column 1 gives 4.
    if (x>saw_[ny+1]-saw_[ny]) x = saw_[ny+1]-1;
    else x = saw_[ny]+x;
    return x;
	}


  //*****************************************************
  public String getText() {
    // Turns every '\r' wrap back into the space it replaced.
    char c[] = text_.toCharArray();
    for (int i = c.length-1; i>=0; i--)
      if (c[i]=='\r')
        c[i] = ' ';
    String st = new String(c);
    return st;
  }

  
  //*****************************************************
  private void hHandleAdjustment(AdjustmentEvent e) {
    String st;
    // All cases work in columns of the widest row, hMaxIndex_, against the visible width cx.
    int cx = getSize().width-1-xadjust_-(vVis_ ? CXBUTTON_ : 0);
    int x, w;
    int blkx;
    switch (e.getAdjustmentType()) {
      case AdjustmentEvent.BLOCK_DECREMENT: {
        char c[] = sa_[hMaxIndex_].toCharArray();
        blkx = 0;
        int i;
        // Adds up character widths leftwards from xstart_; the new start is the leftmost column
        // that still fits in one page.
        for (i = Math.min(xstart_, c.length)-1; i>=0; i--) {
          blkx += charWidth(c[i]);
          if (blkx>cx) {
            i++;
            break;
          }
        }
        setXStart(Math.max(i, 0));
        break;
      }
      case AdjustmentEvent.BLOCK_INCREMENT:
        st = sa_[row_];
        w = stringWidth(displayed_);
        // Advances a page by the caret row if a screen's worth remains, else by the widest row;
        // otherwise it goes to the last page.
        if (st.length()>xstart_) {
          x = stringWidth(st.substring(xstart_))-w;
          if (x>=cx) {
            setXStart(xstart_+displayed_.length());
            break;
          }
        }
        st = sa_[hMaxIndex_];
        if (st.length()>xstart_) {
          st = st.substring(xstart_);
          x = stringWidth(st.substring(0, chopData(fm_, st, cx)));
          if (stringWidth(st)-x>=cx) {
            setXStart(xstart_+chopData(fm_, st, cx));
            break;
          }
        }
        // Reversing the widest row counts how many trailing characters fit, so xmax_ minus that
        // count is the last-page start.
        sb.setLength(0);
        sb.append(st);
        st = new String(sb.reverse());
        x = chopData(fm_, st, cx)+1;
        x = Math.max(0, xmax_-x);
        setXStart(x);
        caret_ = saw_[hMaxIndex_];
        break;
      case AdjustmentEvent.TRACK:
        blkx = 0;
        x = hScroll_.getValue();
        st = sa_[hMaxIndex_];
        // A thumb dragged to the end goes to the last page; otherwise the start is the first
        // column whose accumulated width passes the thumb value.
        if (hScroll_.getValue()+hBlockCX_>=hScroll_.getMaximum()) {
          sb.setLength(0);
          sb.append(st);
          st = new String(sb.reverse());
          x = chopData(fm_, st, cx)+1;
          x = Math.max(0, xmax_-x);
          setXStart(x);
          break;
        }
        char c[] = sa_[hMaxIndex_].toCharArray();
        int i;
        for (i = 0; i<c.length; i++) {
          blkx += charWidth(c[i]);
          if (blkx>x)
            break;
        }
        setXStart(Math.max(i, 0));
        break;
      case AdjustmentEvent.UNIT_DECREMENT:
        setXStart(xstart_-1);
        if (xstart_<0) setXStart(0);
        break;
      case AdjustmentEvent.UNIT_INCREMENT:
        sb.setLength(0);
        sb.append(sa_[hMaxIndex_]);
        st = new String(sb.reverse());
        x = chopData(fm_, st, cx)+1;
        // Stops stepping once the last page is reached.
        if (xstart_<xmax_-x)
          setXStart(xstart_+1);
        break;
      default:
        break;
    }
  }


  //*****************************************************
  public void mouseEntered(MouseEvent e) {
    G.event_ = e;
    Object o = e.getSource();
    if ((o==vScroll_)||(o==hScroll_))
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    else
      super.mouseEntered(e);
  }


  //*****************************************************
  public void mousePressed(MouseEvent e) {
    G.event_ = e;
    // Presses on the scrollbars and on frozen items are ignored.
    if (e.getSource()!=this)
      return;
    if (item_.isFrozen())
      return;
    int i = getMousePos(e, false);
    // Collapses the selection onto the clicked offset.
    caret_ = maxSel_ = minSel_ = anchor_ = i;
    hScrOk_ = false;
    repaint();
    e.consume();
  }


  //*****************************************************
  // splits text_ into lines, records line offsets and locates the caret row/column
  private void parseText() {
    // Each token counts as a row plus one separator, and the caret row is the first whose end
    // offset exceeds caret_. cnt_ uses cy_ and yHeight_ as last recorded by drawIt.
    String a[] = getTokens(text_);
    int v[] = new int[a.length+1];

    int ps = 0;
    v[0] = 0;
    int index = -1;
    int col = -1;
    xmax_ = 0;
    int y = 0;
    int k = 0;
    for (int i = 0; i<a.length; i++) {
      k = a[i].length()+1;
      if (k>xmax_) xmax_ = k;
      ps += k;
      v[i+1] = ps;
      if ((caret_<ps)&&(index==-1)) {
        index = i;
        col = caret_-v[i];
      }
    }
    // A caret past all rows lands on the last row.
    if (index==-1) index = a.length-1;
    if (index==a.length) --index;
    st_ = v[index];
    sa_ = a;
    saw_ = v;
    row_ = index;
    col_ = col;
    y = cy_-(hVis_ ? CYBUTTON_ : 0);
    y /= yHeight_;
    if (y>a.length-yStart_) y = a.length-yStart_;
    cnt_ = y;
    carVis_ = ((index>=yStart_)&&(index<yStart_+cnt_));
  }


  //*****************************************************
  public void setText(String s) {
    // Input equal to text_ apart from positions where text_ holds '\r' counts as unchanged. "ab
    // cd" matches "ab\rcd", so wrapping does not trigger a reset.
    boolean b = (text_.length()==s.length());
    if (b) {
      for (int i = text_.length()-1; i>=0; i--) {
        char c = text_.charAt(i);
        if ((c!=s.charAt(i))&&(c!='\r')) {
          b = false;
          break;
        }
      }
      if (b) return;
    }
    if (!hVis_) reformat_ = true;
    super.setText(s);
  }


  //*****************************************************
  private boolean splitLine(int index, int cx) {
    // Returns false if the row fits. Otherwise it rebuilds text_ with the row wrapped and
    // reparses. The last row's end in saw_ is one past the text, hence the -1.
    if (stringWidth(sa_[index])<=cx) return false;
    sb.setLength(0);
    sb.append(text_.substring(0, saw_[index]));
    String s = text_.substring(saw_[index], saw_[index+1]-(index+1<sa_.length ? 0 : 1));
    sb.append(breakLine(saw_[index], s, cx));
    if (index+1<sa_.length) sb.append(text_.substring(saw_[index+1]));
    text_ = new String(sb);
    parseText();
    return true;
  }


  //*****************************************************
  private void vHandleAdjustment(AdjustmentEvent e) {
    switch (e.getAdjustmentType()) {
      case AdjustmentEvent.BLOCK_DECREMENT:
        // Page moves use cnt_ and are clamped so the view stays within the rows.
        yStart_ -= cnt_;
        if (yStart_<0) yStart_ = 0;
        break;
      case AdjustmentEvent.BLOCK_INCREMENT:
        yStart_ += cnt_;
        if (yStart_+cnt_>sa_.length)
          yStart_ = sa_.length-cnt_;
        break;
      case AdjustmentEvent.UNIT_DECREMENT:
        if (yStart_>0) yStart_--;
        break;
      case AdjustmentEvent.UNIT_INCREMENT:
        if (yStart_+cnt_<sa_.length)
          yStart_++;
        break;
      case AdjustmentEvent.TRACK:
        // Converts the thumb's pixel value back to a row index.
        yStart_ = vScroll_.getValue()/yHeight_;
        break;
      default:
        break;
    }
  }

}//class
