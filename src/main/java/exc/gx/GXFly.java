/*
 * Shows a tooltip box of wrapped text, with an optional image or hand pointer, inside a parent
 * container. setFly measures the text, sizes the box, places it near the given point so that it
 * stays inside the parent, and adds it on top of the parent. paint then draws a shadowed white box
 * with the lines centred.
 */
package exc.gx;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
The GXFly class the tool tip or fly
class.                                           */
class GXFly extends Canvas
{
private final static int cxOffset_ = 5;
private final static int cyOffset_ = 5;
private final static int cyMargin_ = 5;
private final static int cxMargin_ = 5;
private final static int maxLines_ = 10;
private static Image imHandUp_= null;
private static Image imHandDown_= null;
private static int  cxImage_  = 0;
private static int  cyImage_  = 0;
private        Color textColor_ = Color.black;
private        int x_;
private        int y_;
private        int cx_;
private        int cy_;
private        boolean fMouseMove_ = true;
private        String sa_[] = null;
private        Image im_ = null;
private        boolean fImageMove_ = false;
private        boolean hasNL_;
private        int  cxa_[] = new int[1];
protected final boolean getMouseMove(){return(fMouseMove_);}
protected final Rectangle getRectangle()
{
return(getBounds());
}
public final void paint(Graphics g)
{
g.setFont(G.DEFAULT_FONT);
g.setColor(Color.black);
// Two outlines offset by 1 and 2 pixels act as a shadow, and the white fill then covers all of it
// except the right and bottom edges.
g.drawRect(1,1, cx_, cy_);
g.drawRect(2,2, cx_, cy_);
g.setColor(Color.white);
g.fillRect(0,0, cx_, cy_);
g.setColor(Color.black);
g.drawRect(0,0, cx_, cy_);
g.setColor(textColor_);
FontMetrics fm  = g.getFontMetrics();
int cyf = fm.getAscent();
int x   = 1;
int cx  = 0;
if (im_ != null)
  {
  x = cxOffset_;
  g.drawImage(im_, x,
    ((cy_-cyImage_)/2)-(fImageMove_ ? 3 : 0), this);
   x += cxImage_;
  }
// Starts the text block so that it is centred vertically in the box.
int y   = (cy_ - (cyf * sa_.length))/2-1;
int cxText = cx_ - x;
String s;
for(int i=0;i<sa_.length && i<maxLines_;i++)
  {
  s = sa_[i].trim();
  // Text containing '|' is drawn from a fixed 4-pixel indent; other lines are centred in the space
  // to the right of the image.
  cx = (hasNL_) ? 4 :
     ((cxText - fm.stringWidth(s))/2);
  g.drawString(s, (x+cx), (y+(cyf *(i+1))));
  }
}
protected final void setFly(Component pc,int x,int y,int dy,String s,
      boolean fHand,Image im)
{
Graphics g    = getGraphics();
// Without a Graphics object, such as before the canvas can draw, nothing is set up.
if (g == null) return;
x_ = x;
y_ = y;
im_ = im;
if (im == null && fHand)
  {
  // The hand images are loaded once and shared by every tooltip.
  if (imHandUp_ == null)
    {
    imHandUp_   = G.getImage("rhandu.gif");
    imHandDown_ = G.getImage("rhandd.gif");
    }
  im_ = imHandUp_;
  }   else {fHand = false;}
if (im_ != null)
 {
 cxImage_ = im_.getWidth(this);
 cyImage_ = im_.getHeight(this);
 }
g.setFont(G.DEFAULT_FONT);
FontMetrics fm = g.getFontMetrics();
g.dispose();
Dimension dimP = pc.getSize();
hasNL_ = (s.indexOf('|') != -1);
// Lines wrap to the width left from x to the parent's right edge, and wordWrap is handed cxa_,
// whose first slot then gives the text width.
sa_ = G.wordWrap(s, fm, dimP.width - x,cxa_);
if (sa_.length > maxLines_)
  {
  String sa[] = new String[maxLines_];
  System.arraycopy(sa_,0,sa,0,maxLines_);
  sa_ = sa;
  }
cx_ = cxa_[0];
cx_ += (2 * cxMargin_);
cy_ = ((sa_.length) * fm.getAscent()) + cyMargin_ + cyMargin_;
if (im_ != null)
  {
  cx_ += (cxImage_ + cxOffset_);
  cy_ = Math.max((cyMargin_ + cyMargin_ + cyImage_), cy_);
  }
// Clamps x to keep a 5-pixel gap on both sides: with a parent width of 400, a box width of 120 and
// x at 350, min(355, 275) gives 275.
x = Math.max(cxMargin_, Math.min(x_ + cxOffset_, (dimP.width -
    cx_ - cxMargin_)));
y = y_ + cyOffset_;
if ((y + cy_) > dimP.height)
  {
  // If the box would pass the bottom, it flips above the point, clearing dy, and the hand points
  // down.
  y = y_ - dy - cy_ - cyMargin_;
  if (fHand) im_ = imHandDown_;
  }
x_ = x;
y_ = y;
// The extra 3 pixels leave room for the shadow.
setBounds(x_,y_,cx_+3,cy_+3);
((Container)pc).add(this,0);
}
public final void setForeground(Color c){textColor_ = c;}
protected final void setMouseMove(boolean f){fMouseMove_ = f;}
public final void setVisible(boolean fShow)
{
// Nothing happens when the state is unchanged; showing the box also repaints it.
if (fShow == isVisible()) return;
super.setVisible(fShow);
if (fShow)  repaint();
}
} //end class GXFly
