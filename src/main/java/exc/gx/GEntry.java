/*
 * Implements a plain text entry field that is painted as a sunken box with its text clipped to
 * fit. While it is being edited, the GXTextField from getInput is placed over it and shown.
 * moveCursorExit loads and positions that field, resetCursorExit shows and focuses it, and
 * setFocus clears the password echo when focus leaves. In password mode the painted text becomes
 * asterisks and the editor echoes '*'.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 *	Entry field supporting Strings
 */

public class GEntry extends GXBaseEntry {
	private GXTextField		input_ =	null;
	/**
	 * Left text inset in pixels, added after justification.
	 */
	private static int xAdjust_ = 4;

	public GEntry() {
		this(0, null);
	}
	public GEntry(int type, GField f) {
		super(type, f);
		backColor_ = Color.white;
		colorBorder_ = Color.black;
	}
	public GEntry(GField f) {
		this(0, f);
	}
	public void drawIt(Graphics g, boolean cached)
	{
		super.drawIt(g, cached);
		// A cached repaint stops once the base item has been drawn.
		if (cached)
			return;
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();
		int cyFM = fm.getAscent();

		int x = this.x;
		g.setColor(enable_ & isEditable()? backColor_: Color.lightGray);
		g.fillRect(x + 1, y + 1, cx - 2, cy - 2);
		g.setColor(colorBorder_);

		g.setColor(Color.gray);
		g.drawLine(x, y, x + cx, y);
		g.drawLine(x, y, x, y + cy);
		g.setColor(Color.black);
		g.drawLine(x + 1, y + 1, x + cx - 2, y + 1);
		g.drawLine(x + 1, y + 1, x + 1, y + cy - 2);
		g.setColor(Color.white);
		g.drawLine(x, y + cy, x + cx, y + cy);
		g.drawLine(x + cx, y + cy, x + cx, y);
		g.setColor(Color.lightGray);
		g.drawLine(x + 1, y + cy - 1, x + cx - 2, y + cy - 1);
		g.drawLine(x + cx - 1, y + cy - 1, x + cx - 1, y + 1);
		String text = getTextFull();
		if (text.length() == 0) //no need to continue
			return;
		int cxText = fm.stringWidth(text);
		g.setColor(enable_? frontColor_: Color.black);

		// With justify_ 3 the text ends 10 pixels short of the right border. Otherwise it starts
		// at 1.
		int textX = justify_ != 3? 1: (-10 + cx - cxText);
		textX += xAdjust_;
		chop_ = cxText > cx - textX;
		if (chop_)
			text = text.substring(0,
					G.chopData(fm, text, cx - textX));
		// Masking runs after truncation, so the number of asterisks matches the visible part.
		if (fPass_)
		{
			char[] pass = new char[text.length()];
			GUtil.charFill(pass, '*');
			text = new String(pass);
		}
		g.drawString(text, x + textX, y + (cy + cyFM)/2);
	}
	public final String getValue(){
		// Binds the editor to this item before reading, and password values are trimmed.
		input_.setItem(this);
		String user = input_.getTextEx();
		if (fPass_)
			user = user.trim();
		return   user;
	}
	public void itemAdded(GPanel p) {
		GXPanelCanvas c = p.getPanel();
		Graphics g = c.getGraphics();
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();
		if (cx == 0)
			cx = Math.max(fm.stringWidth(getText_()), 79);
		if (cy == 0)
			cy = 19;
		input_ = getInput();
		super.itemAdded(p);
		// Frees the Graphics obtained from getGraphics.
		g.dispose();
	}
	protected void moveCursorExit()
	{
		GXTextField c = input_;
		input_.setItem(this);
		c.setVisible(false);
		// Covers the whole box, since this field has no button column.
		c.setBounds(x, y, cx + 1, cy + 1);
		c.setFont(font_);
		//always set the text during move to get escapes
		input_.setText(getTextFull());
		input_.selectData (true);
	}
	protected final void resetCursorExit()
	{
		GXTextField c = input_;

		if (fPass_)
			input_.setEchoChar('*');
		c.setVisible(true);
		c.requestFocus();	// after setVisible: a hidden field is refused the focus (JDK 1.4+)
	}
	public final boolean setFocus(boolean focus)
	{
		if (!super.setFocus(focus))
			return false;
		// clear the echo char of a password field on focus loss
		if (!focus && fPass_)
			input_.setEchoChar((char)0);
		return   true;
	}
	public final void setPassword(boolean pass) {
		fPass_ = pass;
	}
	public final void setValue(String user) {
		if (input_.setTextEx(user) == -1)
			input_.selectAll();
	}
}
