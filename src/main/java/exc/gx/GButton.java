/*
 * Draws and runs a push button that paints itself onto a host component (pan_) instead of being an
 * AWT component. itemAdded binds the button to its panel, loads any pending picture and picks a
 * default size. Each paint measures the font in drawIt, then draws the raised or pressed bevel and
 * finally the border, image, text and focus rectangle. Mouse presses flip button_is_up and fire
 * the callback on press or on release, depending on fOnRelease_. Enter sends msg_ to the panel's
 * onChange. xStart_, yStart_, cxStart_ and cyStart_ bound every partial repaint.
 */
package exc.gx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

public class GButton extends GXBaseText {

	/**
	 * Button styles stored in btype_. A FLAT button shows its bevel only while the mouse is over
	 * it.
	 */
	private static final int RAISED = 0;
	protected static final int FLAT = 1;
	private static final int ONOFF = 2;

	/**
	 * Image positions relative to the text. setPicture's tblr_ and addImage's imPos take these
	 * values.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private static final int spacer_ = 2;	// Between text and icon.
	private static final int Border_ = 3;	// Space to border of panel.
	private static final Color lineColor_ = Color.white;

	/**
	 * Number of nested rectangles drawn outside the face when the button has a border colour,
	 * focus or default status.
	 */
	private int borderLines_ = 1;
	private Color fillColor_ = Color.lightGray;
	/**
	 * Bevel thickness in pixels, set by setRise.
	 */
	private int thick_ = 1;

	/**
	 * Screen rectangle passed to pan_.repaint. setBounds, setLocation and setBorderLines keep it
	 * updated.
	 */
	private int xStart_, yStart_, cxStart_, cyStart_;

	private int xChar_;
	private int yChar_;
	private int yAscent_;		// Height of chars above baseline.
	private int imPos_ = LEFT;
	private int wImage_ = 0;
	private int hImage_ = 0;

	/**
	 * False while pressed, which makes drawIt use paintDown and shift the face by one pixel.
	 */
	private boolean button_is_up = true;

	private FontMetrics fm = null;
	private Component pan_ = null;
	private boolean imagevisible_ = true;
	private boolean tracking_ = true;	// Track the mouse while pressed.

	private GXCBackInt cb_ = null;
	private GButtonGroup group_ = null;
	private String gif_ = null;
	private int tblr_ = 0;
	private Image im_ = null;
	/**
	 * Faded copy of im_, built lazily for disabled painting and cleared whenever a new image is
	 * set.
	 */
	private Image imDisable_ = null;
	/**
	 * When true the callback fires on mouse release and the button shows a pressed state. When
	 * false it fires on press with no pressed look.
	 */
	private boolean fOnRelease_ = true;
	private int btype_ = 0;

	private boolean mouseOver_ = false;	// Mouse is over button.
	private boolean tool_ = false;

	public GButton() {
		this(RAISED);
	}

	public GButton(int btype) {
		super(107);

		btype_ = btype;
		setResize(16);
	}

	public GButton(int btype, String label) {
		this(btype);

		super.setText(label);
	}

	protected GButton(Component pan, GPanel dlgPan, String label) {
		this();

		super.setText(label);
		init(pan, dlgPan);
	}

	public GButton(String label) {
		this(RAISED, label);
	}

	/**
	 * Clearing imDisable_ makes drawBody rebuild the faded image for the new picture. If the
	 * image's size is not known yet, AWT's getWidth and getHeight report -1. Exceptions are
	 * swallowed, so a null im leaves im_ null and keeps the earlier sizes.
	 */
	protected final void addImage(Image im, int imPos) {

		try {
			im_ = im;
			imDisable_ = null;
			imPos_ = imPos;
			wImage_ = im_.getWidth(pan_);
			hImage_ = im_.getHeight(pan_);

		} catch(Exception e) {}
	}

	/**
	 * adjust is 1 when pressed and 0 when up, so the whole face moves one pixel down and right
	 * while pressed.
	 */
	private final void drawBody(Graphics g, int adjust, boolean cursor) {
		Color color = null;

		// Draw the border.
		if (btype_ != FLAT) {

			// Only non-FLAT buttons get a border: the set border colour first, else black for
			// focus, else black for the group's default button.
			if (colorBorder_ != null) color = colorBorder_;
			else if (cursor) {
				color = Color.black;
			} else if (group_ != null) {
				if (group_.isDefaultButton(this))
					color = Color.black;
			}

			if (color != null) {
				// With borderLines_ = 1 a single rectangle is drawn at (x-1, y-1), cx+1 wide and
				// cy+2 high.
				int bstart = borderLines_;
				g.setColor(color);
				for (; bstart > 0; bstart--)
					g.drawRect(x - bstart, y - bstart,
						   cx + (2 * bstart) - 1,
						   cy + (2 * bstart));
			}
		}

		String label = getText_();
		int xText = 0;
		int yText = 0;
		int xpic = 0;
		int ypic = 0;
		int spacer = 0;
		int len = label.length();

		// Build calculations for laying out components on the
		// face of the button.
		if (hImage_ != 0 && len != 0) spacer = spacer_;

		// Worked LEFT case with cx=75, cy=20, thick_=1, image 16 wide, text 30 wide and spacer 2:
		// xText = 22 + (75-22-1-3-30)/2 = 31. With a font height of 15 and ascent of 12: yText = 2
		// + 27/2 - 1 = 14.
		switch(imPos_) {
		case TOP:
			xpic = (cx - wImage_) / 2;
			ypic = (thick_ + Border_);
			xText = (cx - xChar_) / 2;

			yText = (cy + yChar_ + hImage_) / 2;
			yText += spacer;
			yText -= (yChar_ - yAscent_);
			break;

		case BOTTOM:
			xpic = (cx - wImage_) / 2;
			ypic = cy - (thick_ + Border_) - hImage_;
			xText = (cx - xChar_) / 2;

			yText = cy;
			yText -= (yChar_ + hImage_);
			yText /= 2;
			yText -= spacer;
			yText += (yChar_ + yAscent_) / 2 - 1;
			break;

		case LEFT:
			xpic = thick_ + Border_ + 1;
			ypic = (cy - hImage_) / 2;
			xText = thick_ + Border_ + wImage_ + spacer;
			xText += (cx - xText - thick_ - Border_ - xChar_)/2;

			yText = (cy - yChar_)/2;
			yText += (yChar_ + yAscent_) / 2 - 1;
			break;

		case RIGHT:
			xpic = cx - (thick_ + Border_) - wImage_;
			ypic = (cy - hImage_) / 2 - thick_;
			xText = thick_ + Border_;
			xText += (cx - (thick_ + Border_) - wImage_ - spacer -
				  xText - xChar_) / 2 + 2;

			yText = (cy - yChar_)/2;
			yText += (yChar_ + yAscent_) / 2 - 1;
			break;
		}

		// Draw the image.
		if (im_ != null && imagevisible_) {
			int xp, yp;

			// With no label the image is centred on the whole face instead of using the computed
			// position.
			if (label.length() > 0) {
				xp = x + xpic + adjust;
				yp = y + ypic + adjust;
			} else {
				xp = x + (cx - wImage_)/2 + adjust;
				yp = y + (cy - hImage_)/2 + adjust;
			}

			// The faded image is built on the first disabled paint after a picture is set, and reused afterwards.
			if (!enable_ && imDisable_ == null) {
				imDisable_ = pan_.createImage(new FilteredImageSource(im_.getSource(), new GXFadeFilter()));
			}

			g.drawImage(enable_ ? im_ : imDisable_, xp, yp, pan_);
			// For a left image the text is placed Border_ pixels right of the drawn image,
			// replacing the centred position from the switch.
			if (imPos_ == LEFT) xText = xp - adjust + wImage_ + Border_ - x;
		}

		int xp = x + xText + adjust;
		int yp = y + yText + adjust;

		Color f = frontColor_;
		// Disabled text is drawn twice: a white copy offset by one pixel, then the disabled colour
		// on top, for an embossed look.
		if (!enable_) {
			g.setColor(Color.white);
			g.drawString(label, xp + 1, yp + 1);
			f = G.COLOR_DISABLED;
		}
		g.setColor(f);
		g.drawString(label, xp, yp);

		// Cursor
		if (cursor) {
			// The dotted focus rectangle is inset 2 pixels from the face and moves with the press
			// offset.
			g.setColor(Color.gray);
			G.drawRectDot(g, x + adjust + 2, y + adjust + 2,
				   cx - 6, cy - 5);
		}
	}

	public final void drawIt(Graphics g, boolean cursor) {
		drawIt(g, cursor, true);
	}

	/**
	 * Font metrics are measured on every paint, before the bevel and body are drawn, so the layout
	 * in drawBody always matches the current font and text.
	 */
	protected final void drawIt(Graphics g,
				    boolean cursor,
				    boolean erase) {

		// An invisible button is never drawn, so the erase branch below only runs for visible
		// buttons.
		if (!visible_) return;

		g.setFont(font_);

		// Is the control visible?
		if (erase) {
			if (!visible_ || !cursor) {

				g.setColor(pan_.getBackground());

				// If we are erasing, then do so without
				// calculating any components.
				int dim = borderLines_;
				if (!visible_) {
					g.fillRect(x - dim - 1, y - dim - 1,
						   cx + (2 * dim) + 2,
						   cy + (2 * dim) + 2);
					return;
				}
			}
		}

		// Build calculations as to where to lay out all of the
		// GUI components.
		fm = g.getFontMetrics();
		yChar_ = fm.getHeight();
		yAscent_ = fm.getAscent();
		xChar_ = fm.stringWidth(getText_());

		// Paint the button.
		if (button_is_up) {
			paintUp(g, cursor);
		} else {
			paintDown(g, cursor);
		}
		drawBody(g, button_is_up ? 0 : 1, cursor);
	}

	// An easily calculated method to determine the size of the push button
	// given the size of the text and the size of the image (if any) and it's
	// placement relative to the text.
	private final Dimension getDefaultSize() {

		// Needs pan_ to be set, which itemAdded does through init first. Example with text 40 wide
		// and 15 high, no image, LEFT position and thick_=1: h becomes 17, then 2+6+17+2 = 27, and
		// w = 40 + 8 = 48.
		Graphics g = pan_.getGraphics();
		g.setFont(font_);
		fm = g.getFontMetrics();
		g.dispose();
		int h = fm.getHeight();
		int w = fm.stringWidth(getText_());
		int spacer = 0;

		if (hImage_ != 0 && w != 0) spacer = spacer_;
		else h += 2;

		// Only the four position constants are handled, so any other imPos_ returns the bare text
		// size.
		switch(imPos_) {
		case TOP: case BOTTOM:
			w = 2 * thick_ + 3 * 2 + Math.max(w, wImage_);
			h += hImage_ + (2 * 3 + 2 * thick_ + spacer);
			h += 2;
			break;

		case LEFT: case RIGHT:
			h = 2 * thick_ + 3 * 2 + Math.max(h, hImage_);
			h += 2;
			w += wImage_ + (2 * 3 + 2 * thick_ + spacer);
			break;
		}

		return(new Dimension(w, h));
	}

	public final boolean handleKeyEvent(KeyEvent e) {

		boolean rc = true;

		// A non-editable button consumes the key without acting on it.
		if (!editable_) return(rc);
		else if (group_ != null) {
			group_.handleKeyEvent(e);
		}

		// The button group sees every key first. Enter then sends the button's message to the
		// panel, and any other key goes to the base class.
		if (e.getKeyCode() == KeyEvent.VK_ENTER &&
		    thePan_ != null) {
			rc = thePan_.onChange(msg_, "", "", this);
		} else {
			rc = super.handleKeyEvent(e);
		}

		return(rc);
	}

	public final boolean handleMouseDragged(MouseEvent me) {

		boolean rc = true;
		int mx = me.getX();
		int my = me.getY();

		// Dragging off the button, or receiving an event from another component, stops tracking
		// and raises the button. A drag-out therefore cancels the pressed look.
		if (mx < x || mx > x + cx ||
		    my < y || my > y + cy ||
		    me.getSource() != pan_) {

			if (tracking_ && fOnRelease_ && thePan_ != null)
				G.setTracking(false, this);
			mouseUp(me);
			repaint();
		}

		return(rc);
	}

	/**
	 * Returns false when the button is not editable, enabled and visible, so the event is not
	 * claimed.
	 */
	public final boolean handleMouseEvent(Object o, MouseEvent me) {

		boolean rc = true;

		if (editable_ && enable_ && visible_) {

			// Just perform all the callbacks that are registered
			// to this button.
			int id = me.getID();
			String label = getText_();

			if (id == MouseEvent.MOUSE_PRESSED) {
				// With fOnRelease_ false the callback fires at once on press. Otherwise tracking
				// starts only if the press falls inside the button.
				if (!fOnRelease_) {
					if (cb_ != null) cb_.callBack(label);
				} else {
					if (tracking_ && thePan_ != null) {
						// Track mouse up/down only
						// on the button if parent
						// support is present.
						if (contains(me.getX(),
							     me.getY()))
							G.setTracking(true,
								this);
					}
				}

				rc = mouseDown(me);

			} else if (id == MouseEvent.MOUSE_RELEASED) {

				// Tracking is switched off before the callback runs, so the callback starts with
				// tracking already cleared.
				if (fOnRelease_) {
					if (tracking_ && thePan_ != null)
						G.setTracking(false, this);
					if (cb_ != null) cb_.callBack(label);
				}

				rc = mouseUp(me);

			} else rc = true;

		} else rc = false;

		return(rc);
	}

	private final void init(Component pan, GPanel dlgPan) {

		pan_ = pan;
		thePan_ = dlgPan;
	}

	public boolean isEditable() {
		return(editable_);
	}

	public boolean isProtected() {
		return(!editable_);
	}

	protected final boolean isTabKeyAllowed(boolean shift) {

		boolean rc = true;

		if (group_ != null)
			rc = group_.isTabKeyAllowed(this, shift);

		return(rc);
	}

	/**
	 * Binds the button to its panel's component before anything else, because loading the picture
	 * and measuring the default size both need pan_.
	 */
	public final void itemAdded(GPanel pan) {

		super.itemAdded(pan);

		init(pan.getPanel(), pan);

		// Loads a picture whose setPicture call came before pan_ existed, which setP skipped.
		if (gif_ != null) addImage(G.getImage(gif_), tblr_);

		// The default size is used only when a dimension is zero, with a minimum of 75 by 20. The
		// 48 by 27 example in getDefaultSize becomes 75 by 27.
		if (cx * cy == 0) {
			Dimension dim = getDefaultSize();
			if (cx == 0) cx = Math.max(75, dim.width);
			if (cy == 0) cy = Math.max(20, dim.height);
			setBounds(x, y, cx, cy);
		}
	}

	private final boolean mouseDown(MouseEvent me) {

		if (fOnRelease_) {
			if (contains(me.getX(), me.getY()))
				set_button_is_up(false);
		}

		// Reports the event as handled only when it came from a GXCanvas.
		return(me.getSource() instanceof GXCanvas ?
		       true : false);
	}

	public void mouseEntered() {
		mouseOver_ = true;
		// FLAT buttons repaint on hover because paintUp draws their bevel only while mouseOver_ is
		// true.
		if (btype_ == FLAT) repaint();

		if (tool_) {
			GPanel pan = getGPanel();
			GXTipster tipster = pan.getTipster();
			GXItem item = tipster.tipItem_;

			if (item instanceof GFButton) {
				if (((GButton)item).tool_) {
					// If the last tip belonged to a tool GFButton and was left less than 300 ms
					// ago, the tip is checked again at once for this button. Otherwise the stored
					// tip item and time are cleared.
					long tm = System.currentTimeMillis() -
						  tipster.tipTime_;
					if (tm < 300L) tipster.checkForTip(pan,
						GPanel.mouseCurrent_);
					else {
						tipster.tipItem_ = null;
						tipster.tipTime_ = 0L;
					}
				}
			}
		}
	}

	public void mouseExited() {
		mouseOver_ = false;
		if (btype_ == FLAT) repaint();

		if (tool_) {
			// Turn on FlyOff by default.
			G.setFlyOff(true);

			GPanel pan = getGPanel();
			GXTipster tipster = pan.getTipster();
			// The exit time stored here is what mouseEntered compares against its 300 ms window.
			if (tipster.tipItem_ == this)
				tipster.tipTime_ = System.currentTimeMillis();
		}
	}

	private final boolean mouseUp(MouseEvent me) {

		if (fOnRelease_) {
			set_button_is_up(true);
		}

		return(me.getSource() instanceof GXCanvas ?
		       true : false);
	}

	protected boolean onMove() {
		return(!tool_);
	}

	/**
	 * Draws the pressed bevel: thick_+1 gray lines along the top and left, the last one darker,
	 * then thick_ gray lines along the bottom and right.
	 */
	private final void paintDown(Graphics g, boolean cursor) {
		// Fill the entire button with the background color.
		g.setColor(enable_ ? fillColor_ : Color.lightGray);
		g.fillRect(x, y, cx, cy);

		// Draw the outside button border lines.
		g.setColor(Color.gray);

		for (int i = 0; i < thick_ + 1; i++) {
			if (i == thick_) g.setColor(Color.gray.darker());
			g.drawLine(x + i, y + i, x + cx - (i + 1), y + i);
			g.drawLine(x + i, y + i + 1, x + i, y + cy - i);
		}

		// Draw the inside button border lines.
		g.setColor(Color.gray);

		for (int i = 1; i <= thick_; i++)
			g.drawLine(x + i - 1, y + cy - i + 1, x + cx - i,
				   y + cy - i + 1);

		for (int i = 1; i <= thick_; i++)
			g.drawLine(x + cx - i, y + i - 1, x + cx - i,
				   y + cy - i + 1);

		drawBody(g, 1, cursor);
	}

	private final void paintUp(Graphics g, boolean cursor) {

		// A FLAT button that is not hovered, or is disabled, is only filled and shows no bevel.
		if (btype_ == FLAT && (!mouseOver_ || !enable_)) {
			g.setColor(enable_ ? fillColor_ : Color.lightGray);
			g.fillRect(x, y, cx, cy);

		} else {
			// Draw upper round lines.
			g.setColor(lineColor_);
			// Tool buttons shorten each bevel line by one pixel.
			int cut = tool_ ? 1 : 0;

			for (int i = 0; i < thick_; i++) {
				g.drawLine(x + i, y + i, x + cx -
					   (i + 1 + cut), y + i);
				g.drawLine(x + i, y + i + 1, x + i,
					   y + cy - (i + cut));
			}

			// Darken inside bottom and right edges.
			g.setColor(editable_ ? Color.black : Color.gray);
			// The outermost bottom and right line is gray, and the inner ones are black, or gray
			// when not editable.
			for (int i = 1 + cut; i <= thick_ + 1; i++) {
				if (i > thick_) g.setColor(Color.gray);
				g.drawLine(x + i - 1 - cut, y + cy - i + 1,
					   x + cx - i, y + cy - i + 1);
				g.drawLine(x + cx - i, y + i - 1 - cut,
					   x + cx - i, y + cy - i + 1);
			}

			// Fill background.
			g.setColor(enable_ ? fillColor_ : Color.lightGray);
			// The fill is painted after the bevel and stays inside it.
			g.fillRect(x + thick_, y + thick_,
				   cx - (2 * thick_) - 1, cy - (2 * thick_));
		}
	}

	/**
	 * Repaints only the stored rectangle, so size or location changes must go through setBounds or
	 * setLocation to keep it current.
	 */
	public final void repaint() {
		if (pan_ != null)
			pan_.repaint(xStart_, yStart_, cxStart_, cyStart_);
	}

	protected final void resetCursorExit() {
		if (thePan_ != null) getInput().setVisible(false);
		// the panel's canvas takes the keys the hidden input held: Enter, Tab, Shift+Tab
		if (thePan_ != null) getPanel().requestFocus();
		super.resetCursorExit();
	}

	public final void setBackground(Color c) {
		fillColor_ = c;
		repaint();
	}

	protected final void setBorderLines(int dim) {
		borderLines_ = dim;

		xStart_ = x - dim;
		yStart_ = y - dim;
		cxStart_ = cx + (2 * dim);
		cyStart_ = cy + (2 * dim);
	}

	public final void setBounds(int x, int y, int cx, int cy) {
		super.setBounds(x, y, cx, cy);

		// Adds 4 pixels beyond the border rings so the repaint covers the outer border rectangles.
		cxStart_ = this.cx + (2 * borderLines_) + 4;
		cyStart_ = this.cy + (2 * borderLines_) + 4;
	}

	protected final void setCallback(GXCBackInt cb) {
		cb_ = cb;
	}

	protected final void setCallbackOnRelease(boolean onRelease) {
		fOnRelease_ = onRelease;
	}

	protected final void setComponent(Component pan) {
		pan_ = pan;
	}

	public final void setEnabled(boolean enabled) {
		if (enable_ != enabled) {
			super.setEnabled(enabled);
			repaint();
		}
	}

	/**
	 * Tells the panel which item holds the cursor, or clears it, then repaints to draw or remove
	 * the focus rectangle and black border.
	 */
	public final boolean setFocus(boolean cursor) {
		super.setFocus(cursor);

		if (thePan_ != null)
			thePan_.setCursorIndex(cursor ? this : null);
		repaint();

		return(true);
	}

	public final void setFont(Font font) {
		font_ = font;
		repaint();
	}

	public final void setForeground(Color c) {
		frontColor_ = c;
		repaint();
	}

	protected final void setGroup(GButtonGroup group) {
		group_ = group;
	}

	/**
	 * Starts the repaint area one pixel outside the border rings, matching the extra size added in
	 * setBounds.
	 */
	public final void setLocation(int x, int y) {
		super.setLocation(x, y);
		xStart_ = x - borderLines_ - 1;
		yStart_ = y - borderLines_ - 1;
	}

	/**
	 * Does nothing until pan_ is known. itemAdded then loads the picture.
	 */
	private void setP() {
		if (gif_ != null && pan_ != null)
			addImage(G.getImage(gif_), tblr_);
	}

	/**
	 * Keeps the current tblr_, which starts at 0, so a first call places the image on top.
	 */
	public final void setPicture(String gif_) {
		this.gif_ = gif_;
		setP();
	}

	public final void setPicture(String gif_, int tblr_) {
		this.gif_ = gif_;
		this.tblr_ = tblr_;
		setP();
	}

	/**
	 * Empty, so protecting has no effect on buttons.
	 */
	public final void setProtect(boolean protect) {}

	/**
	 * Does not repaint, so the new thickness shows on the next paint.
	 */
	public final void setRise(int rise) {
		thick_ = rise;
	}

	public final void setText(String label) {
		super.setText(label);
		if (pan_ != null) pan_.repaint(xStart_, yStart_,
					       cxStart_, cyStart_);
	}

	protected void setTool(boolean tool) {
		tool_ = tool;
	}

	protected final void setTracking(boolean tracking) {
		tracking_ = tracking;
	}

	/**
	 * Repaints only when the state actually changes, which avoids redundant redraws during drags.
	 */
	private final void set_button_is_up(boolean up) {

		if (button_is_up != up) {
			button_is_up = up;
			repaint();
		}
	}
}
