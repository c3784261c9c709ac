package exc.gx;

import exc.com.GVector;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The GToolbar class holds tool buttons/separators, AND it paints
 * the entire rectangle.
 * <br>
 * <br>ATTRIBUTES : <br>
 * <br>private tools_ : GVector<br>
 * <br>
 * <br>CONSTANTS : <br>
 * <br>private static final CYBUT : int<br>
 */
public class GToolbar extends GXItem
{
	private GVector		tools_ = null;
	/**
	 * Button height; the toolbar itself is always 28 high.
	 */
	private static final int CYBUT = 22;
public GToolbar()
{
	super(100);
	setResize(2);
	tools_ = new GVector();
}
/**
 * Adds a GButon to this menu toolbar.
 * <br>
 * 
 * @param t Text for the button.
 * @param msg Button message.
 * @param tip Button tip.
 */
public GToolButton add(String t, int msg, int tip, Object obj, String picName)
{
	return add(t, msg, tip, null, obj, picName);
}
/**
 * Adds a GButon to this menu toolbar.
 * <br>
 * 
 * @param t Text for the button.
 * @param msg Button message.
 * @param tip Button tip.
 * @param tipText Button tip text.
 */
public GToolButton add(String t, int msg, int tip, String tipText, Object obj, String picName)
{
	GToolButton b = new GToolButton(t, msg, tip, tipText, obj, picName);
	tools_.addElement(b);
	return b;
}
public GToolButton add(String title, int msg, String tipText, Object obj, String picName)
{
	return add(title, msg, -1, tipText, obj, picName);
}
/**
 * Adds a separator btwn the buttons.
 */
public void addSeparator()
{
	GTool t = new GTool(GTool.SEPARATOR);
	tools_.addElement(t);
}
public final void drawIt(Graphics g, boolean gotFocus)
{
	g.setColor(Color.white);
	// Raised frame, with white on the top and left and gray on the bottom and right, CYBUT + 3
	// below the top.
	int yend = y + CYBUT + 3;
	g.drawLine(x + 1, y, x + 1, yend);
	g.drawLine(x + 1, y, x + cx, y);
	g.setColor(Color.gray);
	g.drawLine(x + 1, yend, x + cx, yend);
	g.drawLine(x + cx, y, x + cx, yend);
	GToolButton bt;
	GTool item;
	int newx = 1;
	int size = tools_.size();
	for (int i = 0; i < size; ++i) {
		item = (GTool)tools_.elementAt(i);
		if (item.getType() == GTool.BUTTON) {
			bt = (GToolButton)item;
			// A separator is drawn just right of the preceding button, as a gray line with a white
			// one beside it.
			newx = bt.b.right() + 1;
		} else if (item.getType() == GTool.SEPARATOR) {
			g.setColor(Color.gray);
			g.drawLine(newx, y + 2, newx, y + CYBUT + 1);
			g.setColor(Color.white);
			++newx;
			g.drawLine(newx, y + 2, newx, y + CYBUT + 1);
		}
	}
}
public boolean isEditable()
{
	return editable_;
}
/**
 * Checks to see if the menu toolbar is protected.
 * <br>
 * 
 * @return If the menu toolbar is protected, true.
 */
public boolean isProtected()
{
	return !editable_;
}
public void itemAdded(GPanel pan)
{
	GTool item;
	String text;
	GToolButton btitem;
	GXItem bt;
	int cxText;
	int size = tools_.size();
	// Buttons start 8 pixels in. Each is followed by a 3-pixel gap, and a separator adds 2.
	int newx = 8;
	for (int i = 0; i < size; ++i) {
		item = (GTool)tools_.elementAt(i);
		if (item.getType() != GTool.BUTTON) {
			newx += 2;
		} else	// assume button(s)
				{
			btitem = (GToolButton)item;
			bt = btitem.b;
			text = bt.getText();
			if (bt.cx == 0) {
				// Unsized buttons get 24 plus the text width, plus 4 when there is text; text 40
				// wide gives 68.
				cxText = 24 + pan.stringWidth(bt, text) + (text.length() > 0 ? 4 : 0);
			} else {
				cxText = bt.cx;
			}
			pan.add(newx, y + 2, cxText, CYBUT, bt);
			newx = bt.right() + 3;
		}
	}
	cy = 28;
	if (cx == 0) {
		// An explicit cx is kept; otherwise the width follows the last position.
		cx = newx - 7;
	}
	super.itemAdded(pan);
}
}
