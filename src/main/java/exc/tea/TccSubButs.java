/*
 * Builds Back, Next and a hidden Done button, and passes every button message unchanged to the
 * enclosing panel, which handles 1100, 1200 and 1300 itself. onStart must run before any message
 * arrives, because pan_ is only set at its end.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;

/**
 * Back and Next buttons shown below the tabs for quick advancing.
 */
public class TccSubButs extends GPanel
{
  private final static int CXBUT=60, CYBUT=22;

  public GButton fBack=null, fNext=null, fDone=null;
  private GPanel pan_;
/*======================================== onChange ====================================*/
/**
 * Dispatch messages from the buttons to the panel.
 */
public boolean onChange(int msgId, Object lValue, Object wValue, Object lParam)
{
  // In TccSub, 1100 scrolls the tabs back and 1200 scrolls them forward.
  return pan_.onChange(msgId, lValue, wValue, lParam);
}
  /*======================================== onStart ====================================*/
  public void onStart()
  {
    GButtonGroup gb=new GButtonGroup();
    add(gb);
    // ------------------------------------ Back
    GButton f;
    f=fBack=new GButton();
    f.setResize(0);
    f.setPicture("back3_.gif", 2);
    f.setText(G.gs_("BCK"));
    f.setMessage(1100);
    // The width is 30 plus the label's text width, which leaves room for the picture. Next is then
    // placed 10 to the right of Back's right edge.
    add(0, 0, 30+stringWidth(f, f.getText()), 24, f);
    gb.add(fBack);
    // ------------------------------------ Next
    f=fNext=new GButton();
    f.setResize(0);
    f.setPicture("next3_.gif", 2);
    f.setText(G.gs_("NXT"));
    f.setMessage(1200);
    add(fBack.right()+10, 0, 30+stringWidth(f, f.getText()), 24, f);
    gb.add(fNext);
    // ------------------------------------ Done
    fDone=new GButton();
    fDone.setResize(0);
    fDone.setText(G.gs("DNE"));
    fDone.setMessage(1300);
    fDone.setVisible(false);
    add(fBack.right()+10, 0, CXBUT, CYBUT, fDone);
    gb.add(fDone);
    pan_=getGPanel();
  }
  }
