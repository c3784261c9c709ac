package exc.gx;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A GUI group box.
 */
public class GGroupbox extends GXItem {
private int borderThickness_ = 1;
private int borderStyle_ = 0;

/**
 * Constructor.
 */
public GGroupbox() 
{
    super(5);
    
    frontColor_ = Color.black;
    colorBorder_ = Color.gray;

	// The box only frames other items, so it is skipped by tabbing, takes no input and is
	// protected.
	setTabable(false);
	setEnabled(false);
	setProtect(true);
	setTabClick(false);
	setResize(80);
}

// virtual methods -----------------------------------------------------------

/**
 * Perform the actual drawing.
 * @param g graphics object.
 */
public final void drawIt(Graphics g,boolean calledFromBase)
{
	// setup font
	g.setFont(font_);
	FontMetrics fm = g.getFontMetrics();
	int fheight = fm.getHeight();
	int center = fheight;
   	if (backColor_ != null) {
       g.setColor(backColor_);
       g.fillRect(x,y,cx,cy-1);
    }

	// border
   	G.drawBorder(borderStyle_,g,x,y, cx,cy, colorBorder_, borderThickness_);

	String cap = getText_();
 	if (cap.length() > 0) {
	    // caption on top edge
 	    center /= 2;		     
		// The strip is filled with the box background, or the panel's when the box has none, so
		// the border line under the text is hidden.
		g.setColor(backColor_ == null ? thePan_.backColor_ : backColor_);
 		g.fillRect(x + 8,y - center, fm.stringWidth(cap) + 6,fheight);
		g.setColor(frontColor_);
 		g.drawString(cap,x + 11,y + center);
 	  }
}
/**
 * Set the group border style.
 * @param bs border style
 */
public final void setBorderStyle(int bs) 
{
	// Only a thickness of exactly 1 is raised. Any other thickness, or one set later with
	// setBorderThickness, is kept as given.
	borderStyle_ = bs;
    // styles 2 and 3 need at least a 2 pixel border
    if ((bs == 2 || bs == 3) && 
         borderThickness_ == 1) borderThickness_ = 2;
}
/**
 * Set the line thickness of this group box.
 * @param lt line thickness in pixels.
 */
public final void setBorderThickness(int lt) {
    borderThickness_ = lt;
}
/**
 * Resize group box.
 * @param width width (x axis)
 * @param height height (y axis)
 */
public void sizeTo (int width,int height)
{
 	// The old area is repainted, then the new one, so growing or shrinking leaves no stale pixels.
 	// Each repaint covers 2 pixels beyond the size.
 	repaint(x,y,cx+2,cy+2);
 	super.setSize(width,height);
 	repaint(x,y,cx+2,cy+2);
}
}
