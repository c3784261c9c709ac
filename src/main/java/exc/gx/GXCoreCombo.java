package exc.gx;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;

/** The list part of a combo box. */
class GXCoreCombo extends GXCoreBase {
/**
 * Creates the list with the given id; all set-up is left to GXCoreBase.
 */
public GXCoreCombo(int id)
{
super(id);
}
public final void mouseMoved(MouseEvent e)
{
G.event_ = e;
G.mouseMoved(this,e);
// Moving or dragging over the list turns the fly-over hint off, so no hint ever shows while the
// list is open.
G.setFlyOff(true); // never a hint
shadowSelected(e);
}
public final void mouseDragged(MouseEvent e)
{
G.event_ = e;
G.setFlyOff(true); // never a hint
shadowSelected(e);
}
public  void mouseReleased(MouseEvent e)
{
G.event_ = e;
// A release only counts if a press on the list started it.
if (!fMousePressed_) return;
G.setBlockMouse(true);
fMousePressed_ = false;
if (e.getSource() instanceof  Scrollbar) return;
// Maps the y position to an item. With y=43, yAdjust_=20, a header and yStart_=5: 40/20 - 1 + 5 =
// 6.
int index = ((e.getY() - 3) / yAdjust_) -
         (fHeader_ ? 1 : 0) + yStart_;
// A release above the first visible row selects nothing.
if (index < yStart_) return;
// A release below the last item selects nothing.
if (index >= items_.size()) return;
highLight_ = index;
// if select action, set highLight
setSelectedIndex(index, (e.getClickCount() > 1),true,e);
control_.itemSelected(true);
repaint(index);
}
public  void mousePressed(MouseEvent e)
{
G.event_ = e;
G.setBlockMouse(true);
super.mousePressed(e);
}
public void paint(Graphics gScreen)
{
// Drawn off screen through G, then copied in one drawImage.
if (control_ == null) return;
Graphics g   = G.getGr(this);
Rectangle rc = gScreen.getClipBounds();
super.paint(g,rc.y,rc.y + rc.height);
gScreen.drawImage(G.getGri(), 0, 0, null);
}
protected boolean setHScroll(int state, int modifiers) { return(true);}
}
