/*
 * Displays a read-only text label that can embed clickable hot spots written as one-letter tags
 * such as <L>5/here</L>. When the item is added to a panel, or its text is set later, parseText
 * strips the tags, splits the text into HotSpot runs with measured pixel widths and sizes the
 * item. recalcHotspots then moves each run's rectangle to where the text is drawn, and layoutItem
 * repeats that after every move. drawIt paints the runs one after another, and a mouse release
 * over an N or L run passes its message number to the panel's onChange. The item starts protected
 * and disabled, and only parsed tags lift that.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class GText extends GXBaseInput
{
	private int		borderThickness_ = 1;
	/**
	 * Runs in text order from parseText, plain and tagged alike; null while no tag has been
	 * parsed, which also keeps isProtected true.
	 */
	private GVector	hotspots_		= null;
	/**
	 * Whether the width was zero when added, so setText can shrink it back and let parseText
	 * measure the new text.
	 */
	private boolean	fWasCxZero_		= false;
	/**
	 * -1 means no border; drawIt and getXOffset both test for it.
	 */
	private int		borderStyle_	= -1;

public GText()
{
	this("");
}

public GText(GField f)
{
	super(3, f);
	initGText(f, null, -1);
}

public GText(GField f, int align)
{
	super(3, f);
	initGText(f, null, align);
}

public GText(String text)
{
	super(3, null);
	initGText(null, text, -1);
}

public GText(String text, int align)
{
	super(3, null);
	initGText(null, text, align);
}

/**
 * Unless aligned as 3, the item extends to the left of its x position.
 */
protected final boolean contains(int x, int y)
{
	boolean rc = false;
	if (align_ == 3)
	{
	    rc = super.contains(x, y);
	}
	else if (x <= this.x && x >= this.x - this.cx && y >= this.y && y <= this.y + this.cy)
	{
		rc = true;
	}
	return rc;
}

public final void drawIt(Graphics g, boolean gotFocus)
{
    super.drawIt(g, gotFocus);
    
	g.setFont(font_);
	FontMetrics fm = g.getFontMetrics();
	int baseline = fm.getAscent();
	int x = getXPosition();
	if (backColor_ != null)
	{
	    g.setColor(backColor_);
	    // Fills one pixel beyond each side of cx, starting from the aligned position rather than
	    // this.x.
	    g.fillRect(x - 1, this.y, cx + 2, cy);
	}

	if (borderStyle_ != -1){
		G.drawBorder(borderStyle_, g, this.x, this.y, this.cx, this.cy, colorBorder_, borderThickness_);
	}
	// Get the text.
	String text = getText_();
	int len = text.length();
	if (len > 0)
	{
	int pos = getXOffset(fm);
	// The text is displayed vertically centered in reference to the span area.
	int y = this.y + ((cy + baseline) / 2) - (borderStyle_ == 4 ? 1 : 0);
	if (hotspots_ != null)
	{
		HotSpot spot = null;
		int size = hotspots_.size();
		// len is reused as the running pixel offset; each run starts where the previous one ended,
		// using the widths measured in parseText, so the runs reproduce the stripped text.
		len = 0;
		int xstart = x + pos;
		for (int i = 0; i < size; ++i)
		{
			spot = (HotSpot) (hotspots_.elementAt(i));
			g.setColor( spot.code_ != 'L' ? frontColor_ : Color.blue);
			g.drawString(spot.text_, xstart + len, y - 1);
			// Only tagged runs carry a message, and only they are underlined.
			if (spot.msg_ != -1)
			{
				g.drawLine(xstart + len, y, xstart + len + spot.rect_.width, y);
			}
			len += spot.rect_.width;
		}
	}
	else
	{
		g.setColor(frontColor_);
		g.drawString(text, x + pos, y - 1);
	}

	}

}

private final HotSpot findHotSpot(int x, int y)
{
	HotSpot		spot;
	int size = hotspots_.size();
	for (int i = 0; i < size; ++i) {
		spot = (HotSpot)(hotspots_.elementAt(i));
		char code_ = spot.code_;

		// Plain runs have code ' ', and runs with other tag letters are drawn but never found
		// here, so only N and L runs react to the pointer.
		if ((code_ == 'N' || code_ == 'L') && spot.rect_.contains(x, y)){
			return spot;
		}
	}
	return null;
}

public final int getCursor(int x, int y)
{
	// 0 is the AWT default cursor; the hand shows only over a clickable run.
	return hotspots_ != null && findHotSpot(x, y) != null ? Cursor.HAND_CURSOR : 0;
}

private final int getXOffset(FontMetrics fm)
{
	int	pos = 2;
	// Justify 2 keeps a fixed 2-pixel left inset. Example with cx 100 and text width 60: justify 3
	// gives 40 (38 with a border), and any other value centres at 20.
	if (justify_ != 2)
	{
		String text = getText_();
		int strwid = fm.stringWidth(text);
		if (justify_ == 3)
		{
			pos = cx - strwid;
			if (borderStyle_ != -1)
			{
				pos -= 2;
			}
		}
		else
		{
			pos = (cx - strwid) / 2;
		}
	}
	return pos;
}
private final int getXPosition()
{
	int xpos = this.x;
	// Align 2 places the item to the left of x, two pixels further out than cx.
	if (align_ == 2){
		xpos = this.x - cx - 2;
	}
	return xpos;
}

public final boolean handleMouseEvent(Object o, MouseEvent e)
{
	HotSpot		spot = null;
	if (hotspots_ != null) {
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			// Only a release counts, and runs whose msg_ is -1 never fire; true reports the event
			// as handled.
			if ((spot = findHotSpot(e.getX(), e.getY())) != null && spot.msg_ != -1) {
				thePan_.onChange(spot.msg_, "", "", null);
				return true;
			}
		}
	}
	return false;
}
private void initGText(GField field, String text, int justify)
{
	// Explicit text takes precedence over the field's text; with neither, the text is left as the
	// base constructor set it.
	String	p = (text != null) ? text : (field != null ? field.getText() : null);

	if (p != null){
		super.setText(p);
	}

	setTabable(false);
	setEnabled(false);
	setProtect(true);
	setTabClick(false);

	colorBorder_ = Color.gray;
	// The justify argument sets align_ only when given; -1 keeps the inherited alignment.
	if (justify != -1){
		align_ = justify;
	}
}

public boolean isProtected()
{
	return hotspots_ == null;
}
public void itemAdded(GPanel pan){

	// Recorded before parsing, because parseText widens cx.
	fWasCxZero_ = cx == 0;
	parseText(pan);
	super.itemAdded(pan);
	// Runs last, after the base class has handled the add, since recalcHotspots gets its graphics
	// through this.getPanel() and not through pan.
	recalcHotspots();
}
protected void layoutItem(int x,int y, int cx, int cy)
{
	super.layoutItem(x, y, cx, cy);
	recalcHotspots();
}
/**
 * Splits the text into hot spots on tags of the form "<c>msg/text</c>" and
 * keeps the text without the tags.
 */
private final void parseText(GPanel pan)
{
	Graphics	g;
	// Without a graphics context nothing is parsed or measured, and the tags stay in the text.
	if ((g = pan.getPanel().getGraphics()) == null)	return;
	g.setFont(font_);
	FontMetrics	fm = g.getFontMetrics();
	fm.getAscent();
	g.dispose();
	GVector	hots = null;
	HotSpot		spot = null;

	// See if we have a hot spot.
	String text = getText_();
	// A zero height defaults to the font height, but at least 19 pixels.
	if (cy == 0){
		cy = Math.max(fm.getHeight(), 19);
	}

	int hotpos, ehotpos;
	char c;
	int pos, len, msg, xpos;
	int start;
	int begpos = text.indexOf("<");
	// Parsing starts only at a one-letter tag; that letter becomes the run's code. Example: "Go
	// <L>5/here</L> now" yields runs "Go ", "here" (code L, message 5) and " now", and the stored
	// text becomes "Go here now".
	if (begpos != -1 && text.length() > begpos + 2 && text.charAt(begpos + 2) == '>'){
		c = text.charAt(begpos + 1);
		hots = hotspots_ = new GVector();
		start = 0;

		xpos = 0;
		StringBuffer	sb = new StringBuffer(text.length());
		
		// Each pass emits the plain text before the current tag and then the tagged text; a
		// missing end tag, a missing slash or a message that converts to 0 ends the loop after the
		// plain part.
		while (true)
		{
			// Get the position of the next end tag. If there is none further on,
			// use the begin position.
			hotpos = Math.max(begpos, text.indexOf("</", start));
			String ntext = text.substring(start, begpos);
			if (ntext.length() > 0){
				len = fm.stringWidth(ntext);
				// Rectangles start at the offset within the text; HotSpot keeps that offset in
				// xoff_ so recalcHotspots can add the screen position later.
				spot = new HotSpot(' ', -1, ntext, new Rectangle(xpos, this.y, len, cy));
				hots.addElement(spot);
				xpos += len;
				sb.append(ntext);
			}

			// If the beginning position of the tag and the ending position match,
			// found no tag, break it out.
			if (begpos == hotpos || (ehotpos = text.indexOf('/', begpos + 3)) == -1 ||
				(msg = (int)GUtil.str2num(text.substring(begpos + 3, ehotpos))) == 0){
				break;
			}

			ntext = text.substring(ehotpos + 1, hotpos);
			if (ntext.length() > 0)
			{
				len = fm.stringWidth(ntext);
				spot = new HotSpot(c, msg, ntext, new Rectangle(xpos, this.y, len, cy));
				hots.addElement(spot);
				xpos += len;
				sb.append(ntext);
			}

			// Skip the end tag and look for the next begin tag.
			start = hotpos + 4;
			if ((pos = text.indexOf("<", start)) != -1 &&
				text.length() > pos + 2 && text.charAt(pos + 2) == '>')
			{
				begpos = pos;
				c = text.charAt(pos + 1);
			}
			else
			{
				// With no further tag, begpos at the end lets the next pass emit the remaining
				// text and stop, because hotpos then equals begpos.
				begpos = text.length();
			}
		}

		text = new String(sb);
		super.setText(text);	// Override with stripped version.
	}
	// Width only grows here; setText resets it first for auto-sized items.
	cx = Math.max(cx, fm.stringWidth(text));
	// Enabled only when a tag was parsed.
	setEnabled(hotspots_ != null);
}
private final void recalcHotspots()
{
	if (hotspots_ == null)	return;
	// Need a graphics context to calculate string width for the offset.
	Graphics	g = this.getPanel().getGraphics();
	g.setFont(font_);
	FontMetrics	fm = g.getFontMetrics();
	g.dispose();

	// Same start that drawIt uses for the text, so the hit rectangles line up with the drawn runs.
	int xoff = getXPosition() + getXOffset(fm);
	HotSpot		spot = null;
	int size = hotspots_.size();
	for (int i = 0; i < size; ++i){
		spot = (HotSpot)(hotspots_.elementAt(i));
		spot.rect_.x = spot.xoff_ + xoff;
		spot.rect_.y = this.y;
	}
}
/**
 * Sets the border color; turns on a border if none was set.
 */
public final void setBorder(Color col)
{
	this.colorBorder_ = col;
	if (borderStyle_ == -1){
		borderStyle_ = 1;
	}
}

public final void setBorderStyle(int style)
{
	borderStyle_ = style;
	// Styles 2 and 3 raise the thickness to 2 only while it is still 1; the colour defaults to
	// black when none is set.
	if ((style == 2 || style == 3) && borderThickness_ == 1){
		borderThickness_ = 2;
	}
	if (colorBorder_ == null){
		colorBorder_ = Color.black;
	}
}

public final void setBorderThickness(int thick)
{
	borderThickness_ = thick;
}

public final void setText(String newText)
{
	super.setText(newText);
	if (hotspots_ != null)
	{
		// Old runs are dropped before re-parsing, so new text without tags leaves hotspots_ null
		// and the item protected again.
		hotspots_.removeAllElements();
		hotspots_ = null;
	}
	if (fWasCxZero_)
	{
		// An auto-sized item is shrunk back so parseText measures only the new text; otherwise the
		// width could only grow.
		cx = 0;
	}
	GPanel	pan = this.getGPanel();
	// Before the item is added there is no panel, and parsing waits for itemAdded.
	if (pan != null){
		parseText(pan);
		recalcHotspots();
	}
}
/**
 * The class is used to define certain parts of text as being a Hot Spot.
 */
class HotSpot
{
	/**
	 * Tag letter, or ' ' for plain text.
	 */
	protected char		code_;
	/**
	 * Message sent on click; -1 for plain text.
	 */
	protected int		msg_		= -1;
	protected String	text_		= null;
	protected Rectangle	rect_		= null;
	/**
	 * x offset from the start of the text, fixed at parse time; recalcHotspots adds the screen
	 * position to it.
	 */
	protected int		xoff_;
	public HotSpot(char c, int m, String text, Rectangle rect)
	{
		code_ = c;
		msg_ = m;
		rect_ = rect;
		text_ = text;
		xoff_ = rect.x;
	}
}
}
