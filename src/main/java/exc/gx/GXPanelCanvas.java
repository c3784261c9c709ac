/*
 * Panel with no layout manager that shows one GPanel control using double buffering: paint has the
 * control draw into graphics obtained from G.getGr, then copies the image from G.getGri() to the
 * screen. The first addNotify records the starting size and calls the control's onStart once.
 * layoutPanel resizes the panel and forwards the new and old sizes to the control's layoutItem.
 */
package exc.gx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;

public class GXPanelCanvas extends Panel implements GXPopInt {

  protected boolean fInit_= false;

  protected Rectangle clipRect_=  null;

  protected GPanel    control_=   null;

  private Dimension origSize_= null;

  public GXPanelCanvas(GPanel control) {
    control_= control;
    setLayout(null);
  }

  public final void addNotify() {
    super.addNotify();
    if (!fInit_) {
      origSize_= getSize();
      fInit_= true;
      control_.onStart();
    }
  }

  public final GXItem getControl() {
    return control_;
  }

  protected final Graphics getGraphicsSpace() {
    return G.getGr(this);  
  }

  public Component getNative() {
    return this;
  }

  protected boolean layoutPanel(int newX, int newY, int oldX, int oldY) {
    // Returns false until addNotify has recorded the initial size.
    if (origSize_==null)
      return false;

    if (newX==oldX && newY==oldY)
      return true;

    // Closes any tracked object before the size changes.
    if (G.trackingObject_!=null)
      G.trackingObject_.close();

    // move the panels item
    setSize(newX, newY);
    control_.layoutItem(newX, newY, oldX, oldY);
    return true;
  }

  public final void paint(Graphics gr) {
    clipRect_= gr.getClipBounds();
    if (gr==null)
      return;

    boolean hasFocus= true;
    // Focus drawing is switched off only for a child panel whose parent's focus item is something
    // else.
    if (control_.isChild())
      if (control_.getGPanel().focusItem_!=control_)
        hasFocus= false;

    // draw into the off-screen graphics
    Graphics gi= getGraphicsSpace();
    if (gi==null)
      return;
   
    control_.drawItEx(gi, hasFocus);

    // Copy the off-screen image to the screen graphics
    gr.drawImage(G.getGri(), 0, 0, null);
    super.paint(gr);
  }

  /**
   * The third and fourth arguments are passed on as width and height.
   */
  public final void setBounds(int newX, int newY, int oldX, int oldY) {
    super.setBounds(newX, newY, oldX, oldY);
  }


  /**
   * Calls paint directly, skipping AWT's default clearing of the background before painting.
   */
  public final void update(Graphics g) {
    paint(g);
  }
}
