/*
 * Draws and navigates a scrollable list of rows, each a GXListItem holding a string array, an
 * attached object, a select flag and optional colors, inside an AWT panel with its own vertical
 * scroll bar. The shared state is the top row yStart_, the cursor row highLight_, the selected row
 * selectedIndex_, the line height yAdjust_ and the visible row count cyVisible_. Scroll bar, key
 * and selection methods move these indices, then call setSelectedIndex and repaint. paint
 * recomputes height and row count from the control's font, configures the scroll bar and draws the
 * border and rows. setControl must run before paint or key events, since both read control_.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Registers itself in the constructor as the listener for its own mouse, motion and key events and
 * for the scroll bar's adjustments and mouse presses.
 */
abstract
	class GXCoreBase 
	extends Panel 
	implements AdjustmentListener, MouseMotionListener, MouseListener, KeyListener {

	/**
	 * Pixel width of the vertical scroll bar strip; paint subtracts it from the row width, and
	 * setBounds also uses it as the horizontal bar height.
	 */
	protected static final int CXBUTTON_ = 16;

	/**
	 * Shared by all instances; addNotify fills it once from G.gs_q and leaves it null until then.
	 */
	protected static String ENTRY_ = null;	
	
	/** Selection types. */
	protected static final int SINGLE = 0;
	/**
	 * MULTIPLE keeps a select_ flag per item; SINGLE and EXTENDED follow highLight_ and
	 * selectedIndex_; COMBO skips per-item colors and the focus repaint.
	 */
	protected static final int EXTENDED = 1;
	protected static final int MULTIPLE = 2;
	protected static final int COMBO = 3;
	
	/** Currently selected item. */
	protected int selectedIndex_ = -1;
	/** Entire set of items to be drawn. */
	protected GVector items_ = new GVector();
	/** Link to columns in table. */
	protected GVector cols_ = null;
	/** Vertical scroll bar. */
	protected Scrollbar vScroll_ = null;
	/** Line height in pixels. */
	protected int yAdjust_ = 0;
	/** Number of visible lines. */
	protected int cyVisible_ = 0;
	/** Logical line number of item at top. */
	protected int yStart_ = 0;
	/** Highlighted line number. */
	protected int highLight_ = -1;
	/**
	 * Supplies the font, the focus state and key handling; paint and the key handlers dereference
	 * it without a null check.
	 */
	protected GXItem control_ = null;
	protected int type_ = SINGLE;
	/**
	 * When true, the first line is reserved for drawHeaders, so cyVisible_ drops by one and row
	 * repaints and mouse hit rows shift down one line.
	 */
	protected boolean fHeader_ = false;
	
	/**
	 * When true, the last element is a blank trailing entry: add inserts before it, count and
	 * listFind exclude it, and getItem returns "" for it.
	 */
	protected boolean fNewLine_ = false;
	/**
	 * Until this is true, add appends even when a trailing entry exists.
	 */
	protected boolean fInit_ = false;
	protected boolean fMousePressed_ = false;
	
	/**
	 * Set by setControl when the control is a GList; paint then lets setHScroll reserve height and
	 * enables the vertical bar only when rows overflow.
	 */
	private boolean fIsList_ = false;

	/**
	 * In list mode, keeps the vertical bar shown even while it is disabled.
	 */
	protected boolean fShowScroll_ = true;
	/**
	 * Height paint subtracts from the row area when setHScroll reports a horizontal bar.
	 */
	private static final int HSCROLLCY = 16;
	/**
	 * When false, the cursor row is not drawn in the selected color for SINGLE or COMBO lists.
	 */
	protected boolean fSelect_ = true;
	protected int colIndex_ = 0;

	private boolean vVis_ = false;
	/**
	 * paint clears this before calling setHScroll; setBounds reads it to shorten the vertical bar.
	 */
	protected boolean hVis_ = false;
	/**
	 * Horizontal pixel offset subtracted from each row's text x, so rows shift left as it grows.
	 */
	protected int xStart_ = 0;

	/**
	 * One-slot array that paint reuses as an out-parameter for getColorB and getColorF; being
	 * static, every instance shares it.
	 */
	private static Color cca_[] = new Color[1];
	/**
	 * Row background and foreground palettes, indexed by row number modulo their length to stripe
	 * rows; an item's own colors take precedence.
	 */
	protected Color linecb_[] = null;
	protected Color linecf_[] = null;
	
	/**
	 * Set by mousePressed to whether the press was a multi-click; fixit reads it.
	 */
	private boolean fixit_ = false;
	
	///////////////////////////////////////////////////////////////////////////
	public
	GXCoreBase(int type) {
		// The scroll bar reports both adjustments and mouse presses to this panel.
		setBackground(Color.white);

		vScroll_ = new Scrollbar(Scrollbar.VERTICAL);
		vScroll_.setUnitIncrement(1);

		vScroll_.addAdjustmentListener(this);
		vScroll_.addMouseListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		addKeyListener(this);
		// Keeps Tab and similar keys from moving focus, so they reach keyPressed.
		setFocusTraversalKeysEnabled(false);

		type_ = type;
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void 
	add(String s, Object obj) {
		add(createStringArray(s), obj);
	}

	///////////////////////////////////////////////////////////////////////////
	protected void 
	add(String[] s, Object obj) {
		// n is the size before insertion and is used both as the insert point and as the new
		// selection.
		int n = items_.size();
		
		GXListItem item = new GXListItem(s, false, obj);

		// Keep the trailing new-line entry last.
		if (!fNewLine_ || !fInit_ || obj instanceof GList || n == 0) {
			items_.addElement(item);
		} else {
			items_.insertElementAt(item, n - 1);
		}

		// Selects index n, the old size; after an insertion before the trailing entry, that index
		// is the trailing entry itself.
		if (type_ == SINGLE && fNewLine_) {
			selectedIndex_ = n;
			highLight_ = n;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void
	addNotify() {
		super.addNotify();
		
		// The bar starts hidden; paint decides its visibility once rows can be measured.
		vScroll_.setVisible(false);
	   
		add(vScroll_);
	
		getSize();
		
		// Gives an initial line height from the panel font; setControl and paint later replace it
		// with the control font's height.
		yAdjust_ = getFontMetrics(getFont()).getHeight();
			
		if (ENTRY_ == null) {
			ENTRY_ = G.gs_q("NEN");
		}
	}
   
	/////////////////////////////////////////////////////////////////////
	private void 
	adjustVisuals() {
		// Skipped while the line height is unknown, to avoid dividing by zero; for example, 100 px
		// high, 16 px lines and a header give 100/16-1 = 5 rows.
		if (yAdjust_ > 0) {
			cyVisible_ = getSize().height / yAdjust_ - (fHeader_ ? 1 : 0);
		}
	}
	
	/**
	 * Respond to the scroll bar.
	 */
	///////////////////////////////////////////////////////////////////////////
	public void 
	adjustmentValueChanged(AdjustmentEvent e) {
		// Saved so the end of the method can tell whether any branch actually moved the view.
		int yStart = yStart_;
		
		if (e.getSource() == vScroll_) {
			switch (e.getAdjustmentType()) {

			// Unit and block steps go through scrollDown and scrollUp, which clamp the top row and
			// repaint only when it moves.
			case AdjustmentEvent.UNIT_INCREMENT:
				scrollDown(1);
				fixit(vScroll_);
				break;
				
			case AdjustmentEvent.UNIT_DECREMENT:
				scrollUp(1);
				fixit(vScroll_);
				break;

			case AdjustmentEvent.BLOCK_DECREMENT:
				scrollUp(cyVisible_);
				fixit(vScroll_);
				break;
				
			case AdjustmentEvent.BLOCK_INCREMENT:
				scrollDown(cyVisible_);
				fixit(vScroll_);
				break;
				
			case AdjustmentEvent.TRACK:
				// A thumb value is taken only if a full page still fits below it; with 20 items
				// and 5 visible rows, values up to 15 are accepted.
				int i = vScroll_.getValue();
				if (i <= items_.size() - cyVisible_) {
					yStart_ = i;
					repaintBody();
				}
				break;
				
			} // end switch
			
			// After a scroll, the unchanged cursor row is passed through setSelectedIndex again so
			// subclasses can react.
			if (yStart != yStart_) {
				setSelectedIndex(highLight_, false, true, null);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected int 
	count() {
		// Number of real items, leaving out the trailing blank entry.
		return items_.size() - (fNewLine_ ? 1 : 0);
	}

	///////////////////////////////////////////////////////////////////////////
	private String[] 
	createStringArray(String s) {
		String[] sa = new String[1];
		sa[0] = s;
		return sa;
	}

	///////////////////////////////////////////////////////////////////////////
	protected void 
	delete(int i) {	
		// Any exception, such as a bad index, is swallowed and leaves the list unchanged from that
		// point on.
		try {
			items_.removeElementAt(i);	

			// Indices above the removed row shift down by one, so the selection and cursor follow
			// their items.
			if (i < selectedIndex_) {
				--selectedIndex_;
			}
			if (i < highLight_) {
				--highLight_;
			}
			
			// n counts real items only; if the selection now lies past the last one, it moves to
			// n-1. With 3 items, deleting the selected index 2 gives n=2, so the selection moves
			// to 1; an emptied list gives -1.
			int n = items_.size() - (fNewLine_ ? 1 : 0);

			if (selectedIndex_ >= n	) {
				highLight_ = n - 1;
				setSelectedIndex(highLight_, false, true, null);
			}

			repaintBody();
		} catch (Exception e) { }
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	deselect(int i) {
		// Clears selectedIndex_ whatever its value was; only MULTIPLE also clears the item's flag.
		if (i >= 0 && i < items_.size()) {
			selectedIndex_ = -1;
			if (type_ == MULTIPLE) {
				markSelect(i, false);
			}

			repaint(i);
		}
	}
	
	/**
	 * Hook that paint calls with row 1 when fHeader_ is set; the base version draws nothing.
	 */
	protected 
	void drawHeaders(Graphics g, FontMetrics fm, int row) {
	}
	

	///////////////////////////////////////////////////////////////////////////
	protected 
	void drawLine(Graphics g, FontMetrics fontMetrics, int ndx, 
		GXListItem item, int x, int y, boolean fForeground) {

		// Base rendering: only the first string, at baseline y; fForeground is false when the row
		// is drawn in the selected style.
		g.drawString(item.s_[0], x, y);
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	end(KeyEvent event) {
		// n includes any trailing entry, so the target is the last element and a top row leaving
		// exactly one page.
		int n = items_.size();
	    
		int yStart = n - cyVisible_;
		int yHighlight = n - 1;
		
		// Acts only if the view or, for single-select types, the cursor or selection is not
		// already at the end; with 20 items and 5 rows the top becomes 15 and the cursor 19.
		if (yStart_ != yStart || type_ != MULTIPLE && type_ != EXTENDED && (yHighlight != highLight_ || yHighlight != selectedIndex_)) {    
			yStart_ = Math.max(0, (n - cyVisible_));
			if (type_ != MULTIPLE && type_ != EXTENDED) {
				highLight_ = n - 1;
				setSelectedIndex(highLight_, false, true, event);
			}
			
			repaintBody();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void 
	fixit(Scrollbar vScroll) {   
		// Toggle the scroll bar to force it to repaint after a multi-click.
		if (GUtil.ns && fixit_) {
			vScroll.setEnabled(false);
			vScroll.setEnabled(true);	  
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	forceVisible(int i) {	
		// A row above the view becomes the top row; a row inside the view, or any row while
		// cyVisible_ is 0, returns without repainting.
		if (i < yStart_) {
			yStart_ = i;
		} else if (cyVisible_ == 0 || i < yStart_ + cyVisible_ - 1) {
			return;
		} else {
			// Puts the row on the last visible line: with top 10 and 5 rows, row 17 gives top 13;
			// row 14 leaves the top at 10 but still repaints.
			yStart_ = Math.max(0, i - cyVisible_ + 1);
		}
		
		repaintBody();
	}
	
	///////////////////////////////////////////////////////////////////////////
	private boolean 
	getColorB(GXListItem item, int i, Color c[]) {
		// Returns whether c[0] now holds a different Color object than on entry; references are
		// compared, not color values. COMBO never reports a change.
		if (type_ == COMBO) {
			return false;
		}
		
		Color b = c[0];
		if (item.backcolor_ != null) {
			c[0] = item.backcolor_;
		} else if (linecb_ != null) {
			c[0] = linecb_[i % linecb_.length];
		}

		return (b != c[0]);
	}
	
	///////////////////////////////////////////////////////////////////////////
	private boolean 
	getColorF(GXListItem item, int i, Color c[]) {
		// Same rule as getColorB; in paint, c[0] on entry holds whatever background that step
		// left, so a change is judged against that color.
		if (type_ == COMBO) {
			return false;
		}
		
		Color b = c[0];
		if (item.frontcolor_ != null) {
			c[0] = item.frontcolor_;
		} else if (linecf_ != null) {
			c[0] = linecf_[i % linecf_.length];
		}

		return (b != c[0]);
	}

	///////////////////////////////////////////////////////////////////////////
	public int 
	getColumnIndex() {
		return colIndex_;
	}

	///////////////////////////////////////////////////////////////////////////
	protected String 
	getDisplayText(int i) {
		try {
			// Reads column i of the selected row, not of row i; no selection or a missing column
			// gives "".
			return ((GXListItem)items_.elementAt(selectedIndex_)).s_[i];
		} catch (Exception e) {
			return "";
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected String 
	getItem(int i) {
		// The trailing entry reads as ""; an index outside the list gives null.
		if (i == items_.size() - 1 && fNewLine_) {
			return "";	
		}
		
		try {
			return ((GXListItem)items_.elementAt(i)).s_[0];
		} catch (Exception e) {
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected GXListItem 
	getListItem() {
		return getListItem(selectedIndex_);
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected GXListItem 
	getListItem(int i) {
		try {
			// An out-of-range index yields a new empty item that is not in the list, so edits to
			// it are lost.
			return (GXListItem)items_.elementAt(i);
		} catch (Exception e) {
			return new GXListItem("", false, null);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected Object
	getObject(int i) {
		Object obj = null;
		
		// A negative index returns null without a lookup; a too-large index returns the empty
		// item's null object.
		if (i >= 0) {
			obj = getListItem(i).obj_;
		}

		return obj;
	}

	///////////////////////////////////////////////////////////////////////////
	protected int
	getSelectedIndex() {
		return selectedIndex_;
	}

	///////////////////////////////////////////////////////////////////////////
	protected String 
	getSelectedItem() {
		return getItem(selectedIndex_);
	}

	///////////////////////////////////////////////////////////////////////////
	protected GVector 
	getSelectedItems() {  
		GVector v = new GVector();

		int n = items_.size();
		
		// Collects the string arrays of items whose select_ flag is set, in list order; only
		// markSelect sets these flags here.
		for (int i = 0; i < n; i++) {
			GXListItem item = (GXListItem)items_.elementAt(i);

			if (item.select_) {
				v.addElement(item.s_);
			}
		}
		
		return v;
	}

	///////////////////////////////////////////////////////////////////////////
	protected Object 
	getSelectedObject() {
		try {
			return getObject(getSelectedIndex());
		} catch (Exception e) {
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public boolean handleKeyEvent(KeyEvent event) {
		// Returns true in every case, including when disabled, and handles only Page Up and Page
		// Down.
		if (!isEnabled()) {
			return true;
		}
		
		switch (event.getKeyCode()) {

		case KeyEvent.VK_PAGE_UP:
			// Top and cursor both move up by cyVisible_-1 rows, counted from the top if the cursor
			// sits there, otherwise from the cursor; with top 10, 5 rows and cursor 12 both become
			// 8.
			if (highLight_ == yStart_) {
				highLight_ = yStart_ = Math.max(0, yStart_ - cyVisible_ + 1);
				setSelectedIndex(highLight_, false, true, event);
			} else {
				highLight_ = yStart_ = Math.max(0, highLight_ - cyVisible_ + 1);
				setSelectedIndex(highLight_, false, true, event);
			}
			
			repaintBody();
			break;
			
		case KeyEvent.VK_PAGE_DOWN:
			// A cursor at the top jumps to the page's last row, limited to the last element.
			if (highLight_ == yStart_) {
				highLight_ = Math.min(items_.size() - 1, yStart_ + cyVisible_ - 1);
				setSelectedIndex(highLight_, false, true, event);
			} else {
				int n = items_.size();
				// Otherwise the cursor row becomes the top; if fewer than a page then remain, as
				// with 20 items, 5 rows and cursor 17, the top clamps to 15 and the cursor and
				// selection move to 19.
				yStart_ = highLight_;
				if (yStart_ > n - cyVisible_) {
					yStart_ = Math.max(0, n - cyVisible_);
					highLight_ = n - 1;
					setSelectedIndex(highLight_, false, true, event);
				}
			}

			repaintBody();
			break;

		default:
			break;
		}
		
		return true;
	}   
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	home(KeyEvent event) {
		// Multi-select types only scroll to the top; the others also move the cursor and selection
		// to row 0 and do nothing if both are already there.
		if (type_ == MULTIPLE || type_ == EXTENDED) {
			if (yStart_ == 0) {
				return;
			}
		} else {
			if (highLight_ == 0 && selectedIndex_ == 0) {
				return;
			}
			
			highLight_ = 0;
			setSelectedIndex(highLight_, false, true, event);
		}

		yStart_ = 0;
		repaintBody();
	}

	///////////////////////////////////////////////////////////////////////////
	public void keyPressed(KeyEvent event) {
		// The event is recorded before the enabled check; keys go to the control if it has focus,
		// otherwise to the key listener of its thePan_.
		G.event_ = event;
		if (!isEnabled()) {
			return;
		}
		
		G.setFlyOff(false);
		G.startTip(false);
	  
		if (control_.gotFocus_) {
			control_.handleKeyEvent(event);
		} else {
			control_.thePan_.getKeyListener().keyPressed(event);
		}
	}
  
	///////////////////////////////////////////////////////////////////////////
	public void 
	keyReleased(KeyEvent e) {
		if (!isEnabled()) {
			return;
		}

		// Unlike keyPressed, releases always go to the control, focused or not.
		control_.handleKeyEvent(e);
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void 
	keyTyped(KeyEvent event) {
		G.event_ = event;
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	lineDown(KeyEvent event, boolean fFromScrollBar) {
		int n = items_.size();

		// && binds tighter than ||, so MULTIPLE always scrolls the view, and EXTENDED scrolls only
		// when the request comes from the scroll bar.
		if (type_ == MULTIPLE || type_ == EXTENDED && fFromScrollBar) {
			scrollDown(1);
		} else {
			// Otherwise the cursor advances: repaint the old row, step, bring it into view, select
			// it, repaint the new row; it stops at the last element, trailing entry included.
			if (highLight_ < n - 1) {
				repaint(highLight_);
				++highLight_;
				forceVisible(highLight_);
				setSelectedIndex(highLight_, false, true, event);
				repaint(highLight_);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	lineUp(KeyEvent event, boolean fFromScrollBar) {
		if (type_ == MULTIPLE || type_ == EXTENDED && fFromScrollBar) {
			scrollUp(1);
		} else {
			// Mirror of lineDown, stopping at row 0.
			if (highLight_ > 0) {
				repaint(highLight_);
				--highLight_;
				forceVisible(highLight_);
				setSelectedIndex(highLight_, false, true, event);
				repaint(highLight_);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected int  
	listFind(String value, int def) {
		return listFind(value, def, false);
	}

	///////////////////////////////////////////////////////////////////////////
	protected int 
	listFind(String value, int def, boolean whole) {
		// Returns the first item matched case-insensitively, or def for an empty value or no
		// match; the trailing entry is never checked.
		int vLen = value.length();
		
		if (vLen > 0) {
			int n =  items_.size() - (fNewLine_ ? 1 : 0);
			
			for (int i = 0; i < n; i++) {
				String s = getItem(i);
				// Normally the item must start with value, so "ap" matches "Apple"; with whole,
				// the item text must be a prefix of value, so "ab" matches value "abc".
				if (s.regionMatches(true, 0, value, 0, whole ? s.length() : vLen)) {
					return i;
				}
			}
			
			return def;
		} else {
			return def;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	markSelect(int ndx, boolean fSelect) {
		try {
			GXListItem item = (GXListItem)items_.elementAt(ndx);
			
			// Repaints only when the flag really changes; a bad index is ignored through the
			// catch.
			if (item.select_ != fSelect) {
				repaint(ndx);
			}
			
			item.select_ = fSelect;
		} catch (Exception e) { }
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void 
	mouseClicked(MouseEvent e) {
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void
	mouseDragged(MouseEvent e) {
		G.event_ = e;
	}

	///////////////////////////////////////////////////////////////////////////
	public void 
	mouseEntered(MouseEvent e) {
		G.event_ = e;
	}
  
	///////////////////////////////////////////////////////////////////////////
	public void 
	mouseExited(MouseEvent e) {
		G.event_ = e;
		
		// Leaving the panel ends any press that is being tracked.
		fMousePressed_ = false;
	}

	///////////////////////////////////////////////////////////////////////////
	public void 
	mouseMoved(MouseEvent e) {
		G.event_ = e;
		// Passes motion to G and sets the fly-off state, which keyPressed clears again.
		G.mouseMoved(this, e);
		
		G.setFlyOff(true);
	}

	///////////////////////////////////////////////////////////////////////////
	public void 
	mousePressed(MouseEvent e) {
		G.event_ = e;
		
		// More than one click arms the repaint toggle in fixit.
		fixit_ = e.getClickCount() > 1;
		
		fMousePressed_ = true;
	}

	///////////////////////////////////////////////////////////////////////////
	public void 
	mouseReleased(MouseEvent e) {
		G.event_ = e;
	}
	
	/**
	 * Scroll down one page.
	 */
	///////////////////////////////////////////////////////////////////////////
	protected void
	pageDown(KeyEvent event) {
		// Acts only if the view moved; single-select types move the cursor to the new top, and
		// every type then passes the cursor to setSelectedIndex.
		if (scrollDown(cyVisible_)) {
			if (type_ != MULTIPLE && type_ != EXTENDED) {
				highLight_ = yStart_;
			}

			setSelectedIndex(highLight_, false, true, event);
			repaintBody();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	pageUp(KeyEvent event) {
		if (scrollUp(cyVisible_)) {
			// Unlike pageDown, only single-select types update the selection here.
			if (type_ != MULTIPLE && type_ != EXTENDED) {
				highLight_ = yStart_;
				setSelectedIndex(highLight_, false, true, event);
			}
			
			repaintBody();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	/**
	 * The default item display. Only rows overlapping the range
	 * yWindStart..yWindEnd are drawn.
	 */
	public void
	paint(Graphics g, int yWindStart, int yWindEnd) {
		// n includes the trailing entry, so it sets the scroll range and the overflow test.
		final int n = items_.size();
		
		g.setFont(control_.font_);
		FontMetrics fontMetrics = g.getFontMetrics();

		Dimension d = getSize();
		
		int cx = d.width;
		int cy = d.height;

		boolean fShowScroll;
		// Line height and visible rows are recomputed on every paint from the control's font,
		// overriding values set by adjustVisuals.
		yAdjust_ = fontMetrics.getHeight();
		cyVisible_ = cy / yAdjust_ - (fHeader_ ? 1 : 0);
	    
		vVis_ = false;
		hVis_ = false;
		
		if (fIsList_) {
			// In list mode, a horizontal bar from setHScroll removes HSCROLLCY pixels before rows
			// are counted; the vertical bar is enabled only when rows overflow and the panel is
			// enabled.
			int decHorizScrollCy = setHScroll(cx, cy) ? HSCROLLCY : 0;
			cyVisible_ = (cy - decHorizScrollCy) / yAdjust_ - (fHeader_ ? 1 : 0);
			
			boolean fEnable = cyVisible_ < n && isEnabled();
			vScroll_.setEnabled(fEnable);			
			
			vVis_ = (fEnable || fShowScroll_);
			fShowScroll = vVis_;
		} else {
			// Outside list mode, the bar shows only when there are more rows than fit.
			fShowScroll = cyVisible_ < n;
		}

		vScroll_.setBlockIncrement(cyVisible_);

		// Value yStart_, page cyVisible_ and range 0..n make the largest thumb value n -
		// cyVisible_, the limit that TRACK checks.
		vScroll_.setValues(yStart_, cyVisible_, 0, n);
		vScroll_.setVisibleAmount(cyVisible_);
		vScroll_.setVisible(fShowScroll);

		if (cx * cy > 0) {
			// The bar hugs the right edge, leaving 2 px above and 1 px below; it is skipped while
			// either dimension is zero.
			vScroll_.setBounds(cx - CXBUTTON_, 2, CXBUTTON_, cy - 3);
		}

		// Width of row fills: the bar, if shown, and 3 border pixels are excluded.
		int cxItems = (vScroll_.isVisible() ? cx - CXBUTTON_ : cx) - 3;

		// Background and sunken border.
		g.setColor(isEnabled() ? getBackground() : Color.lightGray);
		// Gray and black lines on the top and left with white and light gray on the bottom and
		// right give a sunken bevel.
		g.fillRect(1, 1, cx - 2, cy - 2);
		g.setColor(Color.gray);
		g.drawLine(0, 0, cx, 0);
		g.drawLine(0, 0, 0, cy);
		g.setColor(Color.black);
		g.drawLine(1, 1, cx - 2, 1);
		g.drawLine(1, 1, 1, cy - 2);
		g.setColor(Color.white);
		g.drawLine(0, cy, cx, cy);
		g.drawLine(cx, cy, cx, 0);
		g.setColor(Color.lightGray);
		g.drawLine(1, cy - 1, cx - 2, cy - 1);
		g.drawLine(cx - 1, cy - 1, cx - 1, 1);

		// y is the text baseline, so the first row's baseline sits one line height down.
		int y = yAdjust_;
		Color cf = Color.black;

		g.setColor(cf);
		
		// Always do the header.
		if (fHeader_) {
			drawHeaders(g, fontMetrics, 1);
			y += yAdjust_;
		}

		final int last = items_.size();
		int i = yStart_;
		Color c[] = cca_;
		
		// Continues while the baseline is less than one line past the bottom, so a partly visible
		// last row is still drawn.
		for (; i < last && y < cy + yAdjust_; i++) {
			// Row fill top, 3 px below the baseline minus a line; with 16 px lines the first row
			// spans 3..19, matching repaint(int).
			int yTop = y + 3 - yAdjust_;
			int yTopBottom = yTop + yAdjust_;
			
			// Skips rows whose top and bottom both lie outside the clip window and that do not
			// span it; skipped rows still advance y.
			if (!((yTop < yWindStart || yTop > yWindEnd) && 
				(yTopBottom < yWindStart || yTopBottom > yWindEnd) &&
				!(yTop <= yWindStart && yTopBottom >= yWindEnd)))
			{
			
				GXListItem item = (GXListItem)items_.elementAt(i);
				if (item == null) continue;
				
				// Drawn as selected when it is the cursor row of a SINGLE or COMBO list with
				// fSelect_ set, or when its select_ flag is set.
				if (fSelect_ && i == highLight_ && type_ != MULTIPLE && type_ != EXTENDED ||
					item.select_
				) {
					// An item's own background overrides G.COLOR_SELECTED; the result is also
					// written into the shared slot.
					c[0] = item.backcolor_ == null ? G.COLOR_SELECTED : item.backcolor_;

					g.setColor(c[0]);
					g.fillRect(2, yTop, cxItems, yAdjust_);

					// The dotted focus outline appears only for SINGLE lists whose control has
					// focus.
					if ((type_ == SINGLE || type_ == EXTENDED) && control_.gotFocus_) {
						g.setColor(c[0]);
						if (type_ == SINGLE) {
							G.drawRectDot(g, 1, yTop, cxItems, yAdjust_ - 1);
						}
					}
						
					g.setColor(item.frontcolor_ == null ? Color.white : item.frontcolor_);
					drawLine(g, fontMetrics, i, item, 3 - xStart_, y, false);
					
					g.setColor(cf);
				} else {
    			
					// Starting from white means getColorB reports a fill only for a non-white
					// background.
					c[0] = Color.white;
					if (getColorB(item, i, c)) {
						g.setColor(c[0]);
						
						g.fillRect(2, yTop, cxItems, yAdjust_);
						
						g.setColor(cf);
					}
					
					boolean fColor = getColorF(item, i, c);
					
					if (fColor) {
						g.setColor(c[0]);
					}
    				
					drawLine(g, fontMetrics, i, item, 3-xStart_, y, true);
					
					if (fColor) {
						g.setColor(cf);
					}
				}

				// For EXTENDED, a black dotted outline marks the cursor row whether or not it is
				// selected.
				if (type_ == EXTENDED && i == highLight_) {
					g.setColor(Color.black);
					G.drawRectDot(g, 1, y + 3 - yAdjust_, cxItems, yAdjust_-1);
					g.setColor(cf);
				}

				y += yAdjust_;
			} else {
				y += yAdjust_;
			}
		}

		// Stripe the remaining empty lines.
		if (linecb_ != null) {
			// i continues from the last item drawn, so empty-row stripes carry on the same modulo
			// pattern.
			while (y < cy + yAdjust_) {
				int i1 = 2;

				g.setColor(linecb_[i % linecb_.length]);
				g.fillRect(i1, 3 + y - yAdjust_, cxItems, yAdjust_);

				y += yAdjust_;
				++i;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void
	removeAll() {
		items_.removeAllElements();
		yStart_ = 0;
		selectedIndex_ = -1;
		// The cursor goes to 0 and the selection to -1; setList does the same.
		highLight_ = 0;
		repaintBody();
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	repaint(int i) {	
		// Repaints row i's band: with top 10, a header and 16 px lines, row 12 starts at
		// (2+1)*16+3 = 51.
		repaint(0, (i - yStart_ + (fHeader_ ? 1 : 0)) * yAdjust_ + 3, getSize().width, yAdjust_);
	}
	   
	///////////////////////////////////////////////////////////////////////////
	public void
	repaintBody() {
		// Calls Component's no-argument repaint directly, so any subclass override of it is
		// bypassed.
		super.repaint();
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	replace(int i, String s, Object obj) {
		replace(i, createStringArray(s), obj);
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	replace(int i, String[] s, Object obj) {

		// -1, meaning no selection, adds a new item instead; otherwise the row is changed in place
		// with no repaint.
		if (i == -1) {
			add(s, obj);
			return;
		}
			
		GXListItem item = (GXListItem)items_.elementAt(i);

		item.s_ = s;
		item.obj_ = obj;
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	replace(String s, Object obj) {
		replace(selectedIndex_, createStringArray(s), obj);
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	replace(String[] s, Object obj) {
		replace(selectedIndex_, s, obj);
	}

	///////////////////////////////////////////////////////////////////////////
	private boolean
	scrollDown(int amount) {
		// Clamps the top to 0..size-cyVisible_; with 20 items, 5 rows, top 13 and amount 5 it
		// stops at 15. Returns whether it moved, repainting only then.
		int old = yStart_;
		
		yStart_ += amount;
		
		yStart_ = Math.max(0, Math.min(yStart_, items_.size() - cyVisible_));

		boolean fSuccess = yStart_ != old;
		if (fSuccess) {
			repaintBody();
		}
		
		return fSuccess;
	}
	
	///////////////////////////////////////////////////////////////////////////
	private boolean
	scrollUp(int amount) {
		// Clamps at row 0 and repaints only when the top actually moved.
		int old = yStart_;

		yStart_ -= amount;
		
		yStart_ = Math.max(yStart_, 0);

		boolean fSuccess = yStart_ != old;
		if (fSuccess) {
			repaintBody();
		}
		
		return fSuccess;
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	select(int index) {
		select(index, true);
	}
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	select(int i, boolean fSelect) {
		if (i >= 0 && i < items_.size()) {
			// Single-select types repaint the old cursor row, since it loses the highlight.
			if (type_ != MULTIPLE) {
				repaint(highLight_);
			}
			// Deselecting in SINGLE or EXTENDED clears the cursor to -1 and does not scroll;
			// MULTIPLE toggles the item's flag instead.
			if (!fSelect && (type_ == SINGLE || type_ == EXTENDED)) {
				i = -1;
			} else {
				forceVisible(i);
			}
			highLight_ = i;
			if (type_ == MULTIPLE) {
				markSelect(i, fSelect);
			}
			// The selection then follows the cursor; an index outside the list only repaints
			// everything.
			setSelectedIndex(highLight_, false, true, null);
			repaint(highLight_);
		} else {
			repaint();
		}
	}
	
    //////////////////////////////////////////////////////////////////////////
    protected void
    selectNone() {
        // Clears only selectedIndex_, leaving the cursor and item flags as they are.
        if (selectedIndex_ != -1) {
            repaint(selectedIndex_);
            selectedIndex_ = -1;
        }
	}

	public void
	setBounds(int x, int y, int cx, int cy) {
		
		// The bar is positioned from the new size before the panel moves, and shortened when a
		// horizontal bar is visible.
		if (cx * cy > 0) {
			vScroll_.setBounds(cx - CXBUTTON_, 2, CXBUTTON_, cy - 3 - (hVis_ ? CXBUTTON_ : 0));
		}
		
		super.setBounds(x, y, cx, cy);
		
		// Runs after super.setBounds so the row count uses the new height.
		adjustVisuals();
	}
		
	///////////////////////////////////////////////////////////////////////////
	protected void
	setControl(GXItem hg) {
		control_ = hg;
		// instanceof is false for null, so a null control leaves list mode off and keeps the old
		// line height.
		fIsList_ = control_ instanceof GList;
		
		if (control_ != null) {
			yAdjust_ = getFontMetrics(control_.font_).getHeight();
			adjustVisuals();
		}
	}
   
	///////////////////////////////////////////////////////////////////////////
  	public boolean 
  	setFocus(boolean fFocus) {
  		if (type_ != COMBO) {
  			// Repaints the cursor row so its focus outline appears or disappears; COMBO lists skip
  			// this.
  			repaint(highLight_);
  		}
  		
		return true;
	}
	
	/**
	 * Subclass decides whether a horizontal bar is needed at this size; true makes paint reserve
	 * HSCROLLCY pixels.
	 */
	abstract boolean setHScroll(int cx, int cy);
	
	///////////////////////////////////////////////////////////////////////////
	protected void
	setList(GVector value) {
		// Passing the current vector again keeps the position; any other value, null included, is
		// adopted as the item store and the position resets without a repaint.
		if (value != null && items_ == value) return;
		items_ = value;
		yStart_ = 0;
		selectedIndex_ = -1;
		highLight_ = 0;
	}

	///////////////////////////////////////////////////////////////////////////
	protected boolean 
	setSelectedIndex(int index, boolean fUser, boolean fChange, InputEvent event) {    
		// Without fChange nothing is stored and true is returned; with it, the index is stored and
		// the result says whether it differed. Subclasses can override to use fUser and event.
		boolean fNew = true;
		if (fChange) {
			fNew = index != selectedIndex_;
			selectedIndex_ = index;
		}
		
		return fNew;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void
	setSize(int cx, int cy) {
		super.setSize(cx, cy);
		
		// Recomputes the row count for the new height.
		adjustVisuals();
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void
	setType(int type) {
		type_ = type;
	}

	///////////////////////////////////////////////////////////////////////////
	protected void
	setValue(String value) {  
		// Selects the first item whose text starts with value; no match leaves the selection
		// alone.
		int i = listFind(value, -1);
		if (i != -1) {
			select(i);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public void
	setVisible(boolean fVisible) {
		super.setVisible(fVisible);
		// Hiding also hides the bar; showing leaves its visibility to paint.
		if (!fVisible) {
			vScroll_.setVisible(fVisible);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	protected void 
	shadowSelected(MouseEvent e) {
		// Maps the mouse y to a row: take off the 3 px border, divide by the line height, drop the
		// header row, add the top; y=40, 16 px lines, a header and top 10 give 11.
		int y = (e.getY() - 3) / yAdjust_;
		int yHeader = fHeader_ ? 1 : 0;
		y = yStart_ + (y-yHeader);

		// Moves only the cursor, not the selection, repainting the old and new rows.
		if (y != highLight_) {
			repaint(y);

			repaint(highLight_);
			highLight_ = y;
		}
	}

	/**
	 * Put the selected item at the top.
	 */
	///////////////////////////////////////////////////////////////////////////
	protected void
	toTop() {
		toTop(selectedIndex_);
	}
	
	/**
	 * Put the given item at the top.
	 */
	///////////////////////////////////////////////////////////////////////////
	protected void
	toTop(int index) {
		if (index < 0) {
			return;
		}
		// Clamped so a full page stays visible below the row; negative indices, such as no
		// selection, are ignored.
		yStart_ = Math.max(0, Math.min(index, items_.size() - cyVisible_));
		repaintBody();
	}

	///////////////////////////////////////////////////////////////////////////
	public void
	update(Graphics g) {
		// Calls paint(g) directly instead of the default update, which clears the background
		// first.
		paint(g);
	}
}
