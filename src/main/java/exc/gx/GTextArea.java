/*
 * Edits multi-line text through a GXTextArea peer that this item owns and places in front of its
 * panel. The peer follows the item's bounds, location, font and visibility whenever these change,
 * and gets the panel's key and mouse listeners when the item is added. While the item has focus,
 * its text is read live from the peer; otherwise the stored text is used, and drawIt copies it
 * into the peer whenever the two differ.
 */
package exc.gx;

import exc.com.GField;

import java.awt.Font;
import java.awt.Graphics;

public class GTextArea extends GXBaseEntry
{
	private GXTextArea 		area_ 						= null;
	/**
	 * Scroll bar choice passed to the peer; the no-argument and field-only constructors use
	 * SCROLLBARS_NONE.
	 */
	public static final int SCROLLBARS_BOTH 			= 0;
	public static final int SCROLLBARS_HORIZONTAL_ONLY 	= 2;
	public static final int SCROLLBARS_NONE 			= 3;
	public static final int SCROLLBARS_VERTICAL_ONLY 	= 1;

public GTextArea()
{
	this(null, SCROLLBARS_NONE);
}

public GTextArea(int scrollbars)
{
	this(null, scrollbars);
}

public GTextArea(GField f)
{
	this(f, SCROLLBARS_NONE);
}

public GTextArea(GField f, int scrollbars)
{
	super(2, f);
	area_ = new GXTextArea(this, scrollbars);
	area_.setFont(G.DEFAULT_FONT);
}

public final void drawIt(Graphics g, boolean gotFocus)
{
    super.drawIt(g, gotFocus);
	String val = getText();	// Might be in focus.

	// Copies only on a difference, so a peer that already matches is not rewritten on each paint.
	if (!val.equals(area_.getText())){
	    area_.setText(val);
	}
    area_.repaint();
}

public String getText()
{
	return gotFocus_ ? getValue() : this.getText_();
}

public final String getValue()
{
	return area_.getText();
}
public final void itemAdded(GPanel pan)
{
	// Index 0 puts the peer in front of the panel's other components.
	this.getPanel().add(area_, 0);
	area_.setBounds(this.x, this.y, this.cx, this.cy);
	area_.addKeyListener(thePan_.getKeyListener());
	area_.addMouseListener(thePan_.getMouseListener());
	super.itemAdded(pan);
}
protected final void resetCursorExit()
{
	area_.requestFocus();
	area_.setVisible(true);
}

public void setBounds(int x, int y, int cx, int cy)
{
	super.setBounds(x, y, cx, cy);
	area_.setBounds(x, y, cx, cy);
}
protected void setEditableTemp(boolean allow)
{
	super.setEditableTemp(allow);
	setEnabled( ! isProtected());
}
public boolean setFocus(boolean fFocus)
{
	if (!super.setFocus(fFocus))
	{
		return false;
	}

	if (fFocus == true)
	{
		area_.setItem(this);
		// On gaining focus the peer is tied to this item and the input component is hidden, so the
		// peer takes the typing.
		getInput().setVisible(false);
	}

	area_.setFocus(fFocus);

	area_.allowFocus(fFocus);

    return true;
}

public final void setFont(Font font)
{
	area_.setFont(font);
	super.setFont(font);
}

protected void setLocation(int x, int y)
{
	super.setLocation(x, y);
	area_.setLocation(x, y);
}

protected final void setPeerVisible(boolean f)
{
	area_.setVisible(f);
}

public final void setValue(String val)
{
	// Writes only the peer; getText returns that value only while the item has focus.
	area_.setText(val);
}
public void setVisible(boolean f)
{
	area_.setVisible(f);
	super.setVisible(f);
}
}
