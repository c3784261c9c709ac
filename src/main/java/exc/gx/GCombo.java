package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// A GCombo is a combo "control" which supports selection from the its drop down list
// as well as direct entry into the field.  This operates in a different manner from java's
// "choice" item.
//
public class GCombo extends GXBaseEntry implements GXControlInt {
	private static final int vspace_ = 1;
	private static final int hspace_ = 1;
	private static final int cxButton_ = 18;

	private GPanel topOPPan_ = null;
	private int xOffset_ = 0;
	private int yOffset_ = 0;
	private boolean openList_ = false;

	// fields owned by the combo.
	protected GXTextField input_ = null;

	private GXCList list_ = null;
	private GXCoreCombo listList_ = null;

	// Tells whether we should show the drop down list at entry.
	private int prompt_ = -1;

	// Tells whether we should show the list on focus if empty entry.
	private boolean promptOnBlank_ = false;
	/**
	 * Holds GXListItem entries. Lookups use s_[0] of each entry as its label.
	 */
	private GVector choices_ = new GVector();
	private int listDisplayRows_ = 10;
	private boolean search_ = false;
	private boolean allowEntry_ = true;
	private boolean save_ = false; // True means save user selections. 

	// A second message to identify currently opened list.
	private int msg2_ = -1;

	// Saved selection of the input field.
	private int minSel_ = -1;
	private int maxSel_ = -1;
	private String saveOrig_ = null;
	private boolean fGetListHandle_ = true;
	/**
	 * -1 lets listsetSize choose the direction from the space available. UP (1) always opens
	 * upward and DOWN (0) never does.
	 */
	private int popUp_ = -1; // Force the popup direction.
	private static final int UP = 1;
	private static final int DOWN = 0;
	private boolean top_ = false;

	// Returns a combo box.
	//
	public GCombo() {
		this(null);
	}

	// Returns a combo with its associated data.
	//
	public GCombo(GField gridEl) {
		super(101, gridEl);
		backColor_ = Color.white;
		colorBorder_ = Color.black;
	}

	// Adds a selection to the list.
	//
	public final void add(String label) {
		choices_.addElement(new GXListItem(label, false, null));
	}

	// Adds a string with fore, back color, and object.
	//
	public final void add(String label, Color foreColor, Color backColor,
			Object obj) {
		GXListItem listItem = new GXListItem(label, false, null);
		listItem.frontcolor_ = foreColor;
		listItem.backcolor_ = backColor;
		listItem.obj_ = obj;
		choices_ .addElement(listItem);
	}

	// Add a string with user defined object.
	//
	public final void add(String label, Object obj) {
		add(label, null, null, obj);
	}

	// addText
	//
	public void addText(String label) {
		// Blank labels and labels already present (compared ignoring case) are not added.
		label = label.trim(); // trim the string before adding.
		if (label.length() == 0)
			return;

		if (listFind(label, true) != -1)
			return;

		add(label);

		// re-sort.
		String[] choices = getChoices();
		GUtil.sortList(choices, true);
		GXListItem[] items = new GXListItem[choices_.size()];
		for (int k = 0; k < items.length; ++k) {
			items[k] = (GXListItem) choices_.elementAt(k);
		}
		choices_ .removeAllElements();
		for (int i = 0; i < choices.length; ++i) {
			for (int k = 0; k < items.length; ++k) {
				if (items[k] != null && items[k].s_[0].equals(choices[i])) {
					choices_.addElement(items[k]);
					items[k] = null;
					break;
				}
			}
		}
	}

	// Adjust the width of a combobox to match the widest item.
	// This assumes the same font.
	//
	public void adjustWidth() {
		FontMetrics fm = getPanel().getFontMetrics(font_);
		String[] choices = getChoices();
		int max = 0;
		for (int n = 0; n < choices.length; ++n) {
			int k = fm.stringWidth(choices[n]);
			if (k > max) {
				max = k;
			}
		}
		// The width is the widest label plus a fixed 33. For example, a widest label of 120 pixels
		// sizes the combo to 153.
		max += 33;
		sizeTo(max, cy);

		// fix the button location.
		if (gotFocus_) {
			moveCursorExit();
		} else {
			button_ .setLocation(x + cx - cxButton_ - 1, y + 2);
		}
	}

	// Returns true if we can type in the edit box. This is our opportunity to
	// make the combo a search type item.
	//
	private final boolean allowEntry() {
		return !isProtected() && allowEntry_;		
	}

	// buttonContains.
	//
	public final boolean buttonContains(int x, int y) {
		boolean fContains = button_.contains(x, y);
		// When typing is not allowed, a click anywhere on the field counts as a click on the
		// button.
		if (!allowEntry())
			fContains = fContains || contains(x, y);
		return fContains;
	}

	// changed
	//
	public void changed() {
		// In save mode the current text joins the choices before the change is reported.
		if (save_)
			addText(getText_());
		super.changed();
	}

	// Hides the list and reselects the input.
	//
	private final void closeList() {
		setSubVisible(this, false);
		controlSetText(null, true);
	}

	// Used to set the text for a function call, list items are still sent.
	// Can only set valid choices.
	//
	public final boolean controlSetText(Object item, boolean fSubmit) {
		GXListItem listItem = (GXListItem) item;
		GXTextField input = input_;
		if (listItem != null) {
			String name = listItem.s_ [0].trim();
			String old = getText_();

			input.setText(name);
			this.setText(name);
			if ((msg_ != -1) 
					&& !thePan_ .onChange(msg_, name, object_, listItem.obj_ )) {
				// We revert back.
				input.setText(old);
				this.setText(old);
			}
			if (fSubmit)
				input.requestFocus();
		}
		// A null item changes no text, but with fSubmit the input still gets focus-style selection
		// and the saved selection is cleared.
		if (fSubmit) {
			maxSel_ = -1;
			minSel_ = -1;
			input.selectAll();
		}
		return true;
	}

	// Returns number of items in the choices list.
	//
	public final int count() {
		return choices_.size();
	}

	// Draws the field and its text without the editing input.
	//
	private final void drawInputDummy(Graphics g) {
		FontMetrics fm = g.getFontMetrics();

		int cxText = this.cx;
		int cyText = fm.getAscent();
		int xText = 1;
		int x = this.x;
		int y = this.y;

		g.setColor(enable_ & isEditable() ? backColor_ : Color.lightGray);
		g.fillRect(x + 1, y + 1, cx - 2, this.cy - 2);
		g.setColor(Color.gray);
		g.drawLine(x, y, x + cx, y);
		g.drawLine(x, y, x, y + cy);
		g.setColor(Color.black);
		g.drawLine(x + 1, y + 1, x + cx - 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + cy - 2);
		g.setColor(Color.white);
		g.drawLine(x, y + cy, x + cx, y + cy);
		g.drawLine(x + cx, y + cy, x + cx, y);
		g.drawLine(x + cx - cxButton_ - 1 - 1, y + cy, x + cx - cxButton_ - 1
				- 1, y);
		g.setColor(Color.lightGray);
		g.drawLine(x + 1, y + cy - 1, x + cx - 2, y + cy - 1);
		g.drawLine(x + cx - 1, y + cy - 1, x + cx - 1, y + 1);
		g.drawLine(x + cx - cxButton_ - 1 - 2, y + cy, x + cx - cxButton_ - 1
				- 2, y);

		// Draw the text.
		String text = getTextFull();

		if (text.length() == 0)
			return;

		int cxTextPix = fm.stringWidth(text);

		// Align the text to the correct location. Default is left justify.
		if (justify_ == 3) {
			// justify_ 3 right-aligns the text against the button. Any other value leaves the text
			// on the left.
			xText = cx - cxButton_ - cxTextPix;
		} // else ALIGNLEFT

		g.setColor(frontColor_);

		// Initial spacing before drawing.
		int xStart = xText + 4;

		// Chop off chars that are larger than size.
		chop_ = (cxTextPix > cxText - cxButton_ - 1 - xStart);
		if (chop_) {
			int c = G.chopData(fm, text, cx - xStart);
			text = text.substring(0, c);
		}

		g.drawString(text, this.x + xStart, y + cy / 2 + cyText / 2);
	}

	// drawIt
	//
	public final void drawIt(Graphics g, boolean changed) {
		g.setFont(font_);
		
		// Open the list here.
		if (openList_ && !isListVisible()) {
			if (changed && openList()) {
				getListHandle();
				list_.drawIt(g, changed);
			}
			openList_ = false;
		}

		drawInputDummy(g); // Draw the fake input without the editing.
		button_.drawIt(g, false, false);
		super.drawIt(g, changed);
	}

	// Finds a string.  Note, if we use external list,
	// we need to do some special handling here.
	//
	public final int find(String s) {
		return findIt(s, false);		
	}

	// Find that does not do multiple finds.
	//
	public final int findExact(String s) {
		return findIt(s, true);		
	}

	// Finds a string in the shared list if we own it, else in the choices.
	//
	private final int findIt(String s, boolean fExact) {
		int n;
		// While this combo owns the shared list, searches go to that list instead of the local
		// choices.
		if (list_ != null && list_ .control_ == this) {
			n = listList_.listFind(s, -1, fExact);
		} else {
			n = fExact ? GUtil.find(getChoices(), s) : listFind(s);
		}

		return n;		
	}

	// Tells it to open on top.
	//
	public void forceTop() {
		top_  = true;
	}

	// Returns an array of the choices.
	//
	public final String[] getChoices() {
		int c = choices_.size();
		String[] choices = new String[c];

		for (int n = 0; n < c; ++n) {
			choices[n] = ((GXListItem) choices_.elementAt(n)).s_[0];
		}
		return choices;
	}

	// Returns the vector of GXListItems.
	//
	public final GVector getChoicesEx() {
		return choices_;
	}

	// getCursor
	//
	protected final int getCursor(int x, int y) {
		// The arrow cursor shows over the button strip, and everywhere when frozen. The text
		// cursor shows elsewhere.
		return isFrozen() || x >= this.x + cx - cxButton_ ? 
				Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR;
	}

	// Returns the default size of the component.
	private final Dimension getDefaultSize() {
		return new Dimension(79, 19);
	}

	// getListHandle
	//
	private final boolean getListHandle() {
		// The handle is resolved only once until layoutItem clears fGetListHandle_. This method
		// always returns true.
		if (!fGetListHandle_)
			return true;

		fGetListHandle_ = false;
		GPanel topOPPan = getGPanel();
		topOPPan_ = topOPPan;
		// A child panel does not hold the list, so the top panel's control supplies it.
		if (topOPPan.isChild()) {
			topOPPan_ = ((GXPanelCanvas) topOPPan .getTopPanel()).control_;
		}

		list_ = topOPPan_.list_;

		listList_ = list_.getList();
		listList_.setFont(input_ .getFont());

		return !fGetListHandle_;
	}

	// Returns the list item at the index, or null.
	//
	private GXListItem getListItem(int n) {
		GXListItem listItem = null;

		// An index out of range gives null, because the exception is swallowed.
		try {
			listItem = (GXListItem) choices_.elementAt(n);
		} catch (Exception e) {}

		return listItem;
	}

	// Returns the object of the currently selected row.
	//
	public Object getObject() {
		Object obj = null;
		int n = getSelectedIndex();

		if (n != -1) {
			obj = getObject(n);
		}

		return obj;
	}

	// Returns the object of the row in question.
	//
	public final Object getObject(int n) {
		Object obj = null;

		if (list_ != null && list_ .control_ == this) {
			obj = listList_.getObject(n);
		} else {
			obj = getListItem(n);
			if (obj != null)
				obj = ((GXListItem) obj) .obj_ ;
		}

		return obj;
	}

	// Returns whether to show the drop down list on entry or not.
	//
	public final boolean getPrompt() {
		// -1 means no value was set here, so the panel's setting applies.
		if (prompt_ == -1) {
			return getGPanel().getPrompt();
		}

		return prompt_ != 0;		
	}

	// Returns whether to search and select or not.
	//
	public final boolean getSearch() {
		return search_;		
	}

	// Returns the getSelectedIndex 
	//		Special search of list.
	//
	public final int getSelectedIndex() {
		int n = -1;

		// List is not created yet, and list select is basically the search
		// function.
		if (list_ == null) {
			getListHandle();
		}
		// This is an exact match ignoring case. It gives -1 for no match and for empty text.
		n = listFind(getText_(), true);

		return n;
	}

	// Returns the currently selected "object".
	//
	public final Object getSelectedObject() {
		Object obj = null;

		getListHandle();
		if (list_ .control_ != this) {
			obj = getListItem(listFind(getText(), true));
			if (obj != null)
				obj = ((GXListItem) obj) .obj_ ;
		} else {
			int n = list_.listFind(getText_(), -1, true);

			if (n >= 0) {
				listList_.select(n);
				obj = listList_.getSelectedObject();
			}
		}

		return obj;
	}

	// Returns the data that the user has in the box rather than text selected.
	//
	public final String getValue() {
		return input_.getText();
	}

	// handleKeyEvent
	//
	public final boolean handleKeyEvent(KeyEvent e) {
		// If we have a list open right now, then any key typed would make us
		// set focus to the list and move the "cursor" or "select". Unless
		// we're in the entry field.  If no list, then type.
		GXTextField input = input_;
		int id = e.getID();

		switch (id) {
			case KeyEvent.KEY_TYPED: {
				// Keys are handled here only while the list is open, typing is disallowed, or
				// search is on. Otherwise the key falls through and only the selection is
				// recorded.
				if (isListVisible() || !allowEntry() || getSearch()) {
					int minSel = input.getSelectionStart();
					int maxSel = input.getSelectionEnd();
					int start = minSel;
					int start2 = maxSel;
					input.getCaretPosition();
					String text = input.getText();
					char theKey = e.getKeyChar();
					char wrby = theKey;

					if (wrby == '\t' ) {
						return true; // Pass tabs stuff.						
					}
					if (theKey == '\r') // Return means to store key too.
						return true;
					// Backspace shortens the kept prefix by one character.
					if (wrby == '\b' && start > 0) {
						--start;
					}

					// Special case, if the text is blank.. we might want out.
					if (text.length() == 0 && start > 0) {
						return true;
					}

					String s = text.substring(0, start);

					// The text is the part before the caret plus everything after the selection. A
					// space drops that tail.
					if (wrby != ' ') // Add the rest.. This makes spaces work the way we want.
					{
						s += text.substring(start2);
					}

					// With neither typing nor search, a key jumps to the next item after that
					// character. With no match, the list opens and the first item is taken.
					if (!allowEntry() && !getSearch()) {
						int n = list_.listFindAfter(theKey);

						if (n == -1) {
							openList();
							n = 0;
						}
						listList_.select(n);
						inputSetText(listList_.getListItem(n));
						maxSel_ = -1;
						minSel_ = -1;
						input.selectAll();

						return (isListVisible() || super.handleKeyEvent(e));
					}

					int n = list_.listFind(s, -1);

					if (n == -1) {
						// With typing disallowed, the old text is restored and the selection
						// starts one character before the end of the attempted prefix.
						if (!allowEntry()) {
							if (s.length() > 0)
								openList();
							String old = getText_();
							input_.setText(old);
							n = Math.max(0, s.length() - 1);
							input_.select(n, old.length());
							input_.setC(n);
							return true;
						} 
						listList_.selectNone();

						// Accept a new list value.
						minSel_ = maxSel_ = s.length();

						return super.handleKeyEvent(e);
					} else if (n != -1)
					{
						listList_.select(n);
					}

					if (getSearch()) {
						inputSetText(listList_.getListItem(n));

						// The matched item fills the field and only the completed tail stays
						// selected. For example, "ap" matching "Apple" selects characters 2 to 5.
						minSel_ = s.length();
						maxSel_ = listList_.getItem(n).length();
						input_.setSelectionStart(minSel_);
						input_.setSelectionEnd(maxSel_);
						input.setC(minSel_);
						return true;
					}
					return super.handleKeyEvent(e);
				} 
				minSel_ = input_.getSelectionStart();
				maxSel_ = input_.getSelectionEnd();
				break;				
			}
			case KeyEvent.KEY_PRESSED: {
				int kuch = e.getKeyCode();
				String s;

				switch (kuch) {
				case KeyEvent.VK_DELETE:
					// In pick-only mode Delete puts the current text back and consumes the key.
					if (!allowEntry_ && !search_) {
						s = getText_();
						setText(s);
						return true;
					}
					break;
				case KeyEvent.VK_ESCAPE:
					if (isListVisible()) {
						setSubVisible(this, false);
						// Escape restores the text saved when the list opened.
						controlSetText(new GXListItem(saveOrig_, false, null),
								true);
						return true;
					}
					return super.handleKeyEvent(e);
				case KeyEvent.VK_ENTER:
					if (isListVisible()) {
						setSubVisible(this, false);
						if (listList_.getSelectedIndex() >= 0) {
							controlSetText(listList_.getListItem(), true);
						}
						return true;
					}
					return super.handleKeyEvent(e);
				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
					if (isListVisible()) {
						listList_.handleKeyEvent(e);	
						// update the text.
						inputSetText(listList_.getListItem());
						maxSel_ = -1;
						minSel_ = -1;
						input.selectAll();
					}
					return super.handleKeyEvent(e);
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_UP:
					e.consume();

					// Alt with an arrow toggles the list instead of moving.
					if (e.isAltDown()) {
						if (isListVisible()) {
							closeList();
						} else {
							openList();
						}
					} else {
						// Arrows step one row and clamp to 0..n-1. With nothing selected (-1),
						// either arrow selects row 0.
						int min, i, n = listList_.count();

						if (n > 0) {
							min = listList_.getSelectedIndex();
							i = Math.max(0, Math
									.min(n - 1, min + (kuch == KeyEvent.VK_UP ? -1 : 1)));
							if (i != min) {
								listList_.select(i);
								inputSetText(listList_.getListItem(i));
								maxSel_ = -1;
								minSel_ = -1;
								input.selectAll();
							}
						}
					}
					return true;
				default:
					break;
				}
				if (e.isAltDown())
					return true;
				break;
			}
		}

		return super.handleKeyEvent(e);
	}

	// Handles mouse events.
	//
	public final boolean handleMouseEvent(Object src, MouseEvent e) {
		if (isProtected() ||
			!enable_ ||
			!visible_ ) return false;

		int id = e.getID();
		int x = e.getX();
		int y = e.getY();

		if (id == MouseEvent.MOUSE_RELEASED) {
			if (button_.contains(x, y)) {
				button_.handleMouseEvent(src, e);
				return true;
			} 
		} else if (id == MouseEvent.MOUSE_PRESSED) {
			boolean fButton = button_ .contains(x, y);

			if (fButton || input_ == e.getSource() && isProtected()) {
				if (fButton) {
					button_.handleMouseEvent(src, e); // fake the button.
				}

				if (!isListVisible()) {
					// This only marks the list for opening. drawIt or resetCursorExit opens it
					// later.
					openList_ = true;
				} else {
					// if you select the box and the drop down is visible. it hides
					// it and sets focus.
					maxSel_ = -1;
					minSel_ = -1;
					input_. selectAll();
					setSubVisible(this, false);
					// Control of the shared list is given up so another combo can claim it.
					list_.setControl(null);
				}
				return true;
			}
		}

		return false;
	}

	// Hide all containers.
	//
	protected final void hideControls() {
		super.hideControls();
		if (gotFocus_) {
			closeList();
		}
	}

	private final void inputSetText(GXListItem listItem) {
		if (listItem == null)
			return;

		String name = listItem.s_ [0].trim();
		input_ .setText(name);
		// Changes made while the list is open are reported with msg2_, and other changes with
		// msg_.
		int msg = isListVisible() ? msg2_ : msg_;

		setText(name);
		if (msg != -1) {
			getGPanel().onChange(msg, name, object_, listItem.obj_);
		}
	}

	// Returns true if the list is visible.
	//
	protected boolean isListVisible() {
		return list_ != null && list_ .isVisible();		
	}

	// itemAdded
	//
	public final void itemAdded(GPanel pan) {
		// Only a zero dimension is replaced by the 79x19 default. A non-zero one is kept.
		if (this.cx * this.cy == 0) {
			Dimension d = this.getDefaultSize();

			if (this.cx == 0)
				this.cx = d.width;
			if (this.cy == 0)
				this.cy = d.height;
		}

		GXPanelCanvas canvas = pan.getPanel();

		// The button must exist before setBounds so that setBounds can place it.
		button_ = new GButton(canvas, pan, "");
		button_.addImage(G.getImage("minidar.gif"), 2);
		button_.setTracking(false);
		setBounds(this.x, this.y, this.cx, this.cy);
		super.itemAdded(pan);
		input_ = getInput();
	}

	// itemSelected 
	//
	public final boolean itemSelected(boolean fSelect) {
		if (fSelect) {
			setSubVisible(this, false);
			controlSetText(listList_.getListItem(), true);
		}
		return true;
	}

	// layoutItem -- 
	//
	protected final void layoutItem(int nWidth, int nHeight,
			int nPrevComponentWidth, int y) {
		// A new layout can move the combo to another top panel, so the list handle is resolved
		// again on next use.
		fGetListHandle_ = true;
		super.layoutItem(nWidth, nHeight, nPrevComponentWidth, y);
	}

	// Returns the index of the string passed in.
	// Returns the item nearest in the choices list.
	//
	private int listFind(String s) {
		return listFind(s, false);				
	}

	// listFind
	//
	private int listFind(String s, boolean fExact) {
		// Matching ignores case. The non-exact form matches the first choice that starts with s.
		// An empty s always gives -1.
		int c = s.length();
		String[] choices = getChoices();

		if (c > 0) {
			if (fExact) {
				for (int i = 0; i < choices.length; ++i) {
					if (choices[i].equalsIgnoreCase(s)) {
						return i;
					}
				}
				return -1;
			}

			for (int i = 0; i < choices.length; ++i) {
				if (choices[i].regionMatches(true, 0, s, 0, c)) {
					return i;
				}
			}
		}

		return -1;
	}

	// listsetSize
	//
	private final boolean listsetSize() {
		try {
			getListHandle();

			Panel panTop = thePan_.getTopPanel();
			Component comp = null;

			// Index 0 puts the list first among the top panel's components, above the others in
			// AWT stacking.
			if (panTop.getComponent(0) != listList_) {
				panTop.add(listList_, 0);
			}

			Graphics g = listList_.getGraphics();
			FontMetrics fm = g.getFontMetrics();
			g.dispose();

			int cyText = fm.getHeight();
			Point ptTop;

			comp = getPanel();
			ptTop = panTop.getLocationOnScreen();

			Point ptC;

			ptC = comp.getLocationOnScreen();

			// Calculate the relative coordinates.
			int xClient = ptC.x - ptTop.x;
			int yClient = ptC.y - ptTop.y;

			Dimension dTopWin = G.getWindow(comp).getSize();
			int top = y + this.cy + 1 + yClient;
			// This is the room below the field, less a fixed margin of 57 from the window height.
			int cy = dTopWin.height - top - (57);

			// Number to show in list box.
			int list = Math.min(listDisplayRows_, count());

			// Display on top if it won't fit.
			int yTop = y + this.cy;

			// The list opens upward when fewer than 5 rows fit below and no more than the rows
			// needed, unless the direction is forced.
			if ((cy / cyText <= list && cy / cyText < 5 && popUp_ == -1)
					|| popUp_ == UP) {
				cy = Math.min(cyText * list, y + yClient) + 5;
				yTop = y - (cy + 1);
			}

			int cx = this.cx + 1;
			// The height is capped at the rows shown plus a third of a row. For example, 10 rows
			// of 15 pixels gives 155.
			cy = Math.min(cy , list * cyText + cyText / 3);
			// The list is moved left so its right edge stays inside the top panel.
			int x = Math.min(this.x, topOPPan_.getPanel() .getSize().width - cx - xClient);
			int y = yTop;

			boolean fVisible = listList_.isVisible();		
			// The list stays hidden while it moves and resizes, and is shown again only if it was
			// visible before.
			listList_ .setVisible(false);
			list_ .setLocation(x + xClient, y + yClient);
			list_ .setSize(cx, cy);
			if (fVisible)
				listList_.setVisible(true);

			// Sizing fails, and the list does not open, when there are no rows or when any step
			// throws.
			return list > 0;
		} catch (Exception e) {
		}

		return false;
	}

	// Move the HTML field to where it should be for user interaction.
	//
	protected void moveCursorExit() {
		GXTextComponent input = input_;

		input.setVisible(false);
		input.setItem(this);
		// The input covers the field except the button strip.
		input.setBounds(x, y, cx - cxButton_ - 1, this.cy + 1);

		input.setFont(font_);
		input.setText(getText_());

		button_.setLocation(x + cx - cxButton_ - 1, y + 2);
	}

	// openList 
	//
	private final boolean openList() {
		if (this.count() == 0)
			return false;

		if (!listsetSize()) {
			return false;
		}

		// Opening claims the shared list and loads it with this combo's choices.
		list_.setControl(this);
		list_.setList(choices_);

		String text = getText_();
		int n = -1;

		if (text.length() > 0)
			n = list_ .listFind(text, -1);

		if (n == -1) { // deselect case
			n = listList_.getSelectedIndex();
			if (n != -1)
				listList_.deselect(n);
		} else {
			listList_.select(n);
			if (!top_)
				listList_.toTop();
		}
		if (top_)
			listList_.toTop(0);

		// Escape uses this saved text to restore the field.
		saveOrig_ = text;
		setSubVisible(this, true);

		maxSel_ = -1;
		minSel_ = -1;
		input_.selectAll();
		input_.requestFocus();
		G.setFlyOff(false);
		G.startTip(false);
		return true;
	}

	// Removes all choices.
	//
	public final void removeAll() {
		choices_ .removeAllElements();
		if (list_ != null && list_.control_ == this) {
			listList_.removeAll();
		}
	}

	// replace
	//
	public final void replace(int nIndex, String sDisplay, Object obj2) {
		// The local item changes only while another combo owns the list. The shared list is
		// updated only while this combo owns it, so its handle must already be resolved.
		if (list_ .control_ != this) {
			GXListItem listItem = getListItem(nIndex);

			if (listItem != null) {
				listItem.obj_ = obj2;
				listItem.s_[0] = sDisplay;
			}
		} else {
			listList_.replace(nIndex, sDisplay, obj2);
		}
	}

	// resetCursorExit
	//
	protected void resetCursorExit() {
		GXTextField input = input_;

		// Move the HTML field to where it should belong.
		//
		if (isProtected()) {
			input.setVisible(false);
		} else {
			input.setVisible(true);
			input.requestFocus();	// after setVisible: a hidden field is refused the focus

			if (minSel_ == -1) {
				input.selectAll();
			} else {
				input.setSelectionStart(minSel_);
				input.setSelectionEnd(maxSel_);
			}

			if (openList_ && getListHandle()) {
				openList();
				openList_ = false;
			}
		}
	}

	public final void select(int nth) {
		listList_.select(nth, true);
	}

	public final void setBounds(int x, int y, int nWidth, int nHeight) {
		super.setBounds(x, y, nWidth, nHeight);
		if (button_ != null) {
			button_.setBounds(x + cx - cxButton_ - 1, y + 2, cxButton_,
					this.cy - 4);
		}
	}

	// Set the choices available.
	//
	public final void setChoices(String[] choices) {
		try {
			this.removeAll();
			for (int i = 0; i < choices.length; ++i) {
				this.add(choices[i]);
			}
		} catch (Exception e) {
		}
	}

	// setChoicesEx(GVector vecChoices) 
	//
	public final void setChoicesEx(GVector vecChoices) {
		// The caller's vector itself becomes the choice list, so later changes to that vector show
		// up here.
		choices_ = vecChoices;
	}

	// setChoicesEx(String[] choices) 
	//
	public final void setChoicesEx(String[] choices) {
		choices_ = new GVector(choices.length);
		for (int i = 0; i < choices.length; ++i) {
			this.add(choices[i]);
		}
	}

	// Set whether entry is allowed or not.
	//
	public final void setEntry(boolean b) {
		allowEntry_ = b;		
	}

	// Shows or hides the input and list when focus changes.
	//
	public boolean setFocus(boolean b) {
		if (gotFocus_ != b) {
			super.setFocus(b);

			// Losing focus hides both the input and the list.
			if (!b) {
				input_.setVisible(false);
				setSubVisible(this, false);
			} else {
				if (!isListVisible() && G.isClear()) {
					if (getPrompt()) // Prompt if told to.
						openList_ = true;
					else if (promptOnBlank_ && getText_().length() == 0)
						openList_ = true;
				}

				// On gaining focus this combo always claims the shared list, whether or not it
				// opens.
				getListHandle();
				list_.setControl(this);
				list_.setList(choices_);
			}
		}
		return true;
	}

	// Moves the item and its button.
	//
	protected final void setLocation(int x, int y) {
		if (this.x == x && this.y == y) {
			return;
		}
		super.setLocation(x, y);
		if (button_ != null) {
			button_ .setLocation(this.x + cx - cxButton_ - 1, this.y + 2);
		}
	}

	// setMessage(int msgNo, int msgNo2) 
	//
	public final void setMessage(int msgNo, int msgNo2) {
		super .setMessage(msgNo);
		msg2_ = msgNo2;
	}

	// setPeerVisible 
	//
	protected final void setPeerVisible(boolean b) {
		if (!b && list_ != null) {
			setSubVisible(this, b);
		}
	}

	//  The pop up list should go up from the initial point. Pop up on top if
	//  this list box is at the bottom of the screen.
	//
	public final void setPopUp(boolean up) {
		popUp_ = (up ? 1 : 0);
	}

	// setPrompt(boolean prompt) 
	//
	public final void setPrompt(boolean prompt) {
		prompt_ = (prompt ? 1 : 0);
	}

	// setPromptOnBlank(boolean prompt) 
	//
	public final void setPromptOnBlank(boolean prompt) {
		promptOnBlank_ = prompt;
	}

	// Set the number of rows to display at a time in the list.
	//
	public final void setRows(int rows) {
		listDisplayRows_ = rows;
	}

	// Set whether the combo box defaults to a save/auto add type of item.
	//
	public final void setSave(boolean f) {
		save_ = f;
	}

	// Sets whether user can search per character for entries.
	//
	public final void setSearch(boolean b) {
		search_ = b;
	}

	public void setSubVisible(Object sender, boolean visible) {
		// This acts only on a real change. The list is shown or hidden only while this combo owns
		// it.
		if (visible != isListVisible()) {
			G.setTracking(visible, list_);
			if (list_ .control_ == this) {
				list_.setVisible(visible);
			}
			if (!visible)
				thePan_.repaint(x, y, cx, cy + 2);
		}
	}

	// setText(String s)
	//
	public void setText(String text) {
		super.setText(text);
		// While focused, the live input mirrors the new text with everything selected.
		if (input_ != null 
				&& thePan_ != null 
				&& thePan_.focusItem_ == this) {
			input_ .setText(text);
			maxSel_ = -1;
			minSel_ = -1;
			input_.selectAll();
		}
		if (save_)
			addText(text);
	}

	// setValue
	//
	public final void setValue(String s) {
		input_.setText(s);
	}
	
	// Show the list if fTrue.
	//
	public final void showList(boolean fTrue ) {
		openList_ = fTrue;
		if (!fTrue && isListVisible()) {
			closeList();			
		}
	}
}
