/*
 * Builds the top-level window around an application panel: it sets the menu and size, centres the
 * window on screen and shows it, then passes menu, item and close events to the panel. The
 * constructor records the frame and panel in G. It picks a default size when the panel has none
 * and grows the window once if the laid-out panel comes out shorter than asked.
 */
package exc.gx;

import exc.com.GUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
  Frame that hosts the application panel. */
public class GXFrame
       extends   Frame
       implements ActionListener, WindowListener, ItemListener
{
private GPanel        appStart_ = null;
private Dimension startDim_ = null;
/**
 * Static, so the one-time growth happens for the first frame only.
 */
private static boolean done = false;
public GXFrame(GPanel appStart)
  {
  this(appStart, true);
  }
public GXFrame(GPanel appStart, boolean fOpen)
  {
  this(appStart, fOpen, false);
  }
public GXFrame(GPanel appStart, boolean fOpen, boolean fGlob)
    {
    Dimension dimScr = GUtil.getScreenSize();
    Frame frame = this;
    G.frame_ = frame;
    appStart_ = appStart;
    if (appStart == null)
       {  // ABORT
       // A null panel stops construction here, before any listener or layout is set.
       GUtil.abort("Frame can not be created");
       return;
       };
    if (fGlob) G.init2(frame);
    GXSPan    frameLay = new GXSPan();
    MenuBar     main  = appStart_.getMenuBar(this);
    Dimension dimMain = appStart_.getSize();
       {
       // The 38 pixels are kept for the menu bar.
       int cyMenu = (main != null) ? 38  : 0;
       setBackground(appStart_.getBackground());
       if (dimMain.height == GPanel.CYMAX)
         appStart_.cy -= cyMenu;
       // A zero width or height counts as no size: on a 1280x1024 screen this gives 1024x768 and
       // then 1018 by 768 minus CYDELTA.
       if (dimMain.width * dimMain.height == 0)
         {
         int cx = 800;
         int cy = 600;
         if (dimScr.width > 1024) {cx = 1024;cy = 768;}
         appStart_. cx = 640 - 6;
         appStart_. cy = GPanel.CYMAX - cyMenu;
         // The 36 pixels keep a full-height default off the screen's bottom strip.
         if (cy == dimScr.height) dimScr.height -= 36;
         dimMain = new Dimension(Math.min(cx, dimScr.width),
                                 Math.min(cy, dimScr.height));
          dimMain.width  -= 6;
          dimMain.height -= (GPanel.CYDELTA);
           {
           cx = 640;
           cy = GPanel.CYMAX + GPanel.CYDELTA;
           startDim_ = new Dimension(cx,cy);
           }
         }
       }
     appStart_.saveOrigSize();
     frameLay.startit(appStart_);
     G.main_ = appStart_;
     addWindowListener(this);
     setMenuBar(main);
     // Adds back the 6 and CYDELTA taken off the panel size, plus 10 more on OS 3.
     setSize(dimMain.width + 6, dimMain.height + GPanel.CYDELTA +
         ((G.isOS(3)) ? 10 : 0) );
     add("Center", frameLay);
     Dimension dim = getSize();
     if (startDim_ == null) startDim_ = dim;
     {
      // Centres the window, and the max keeps it on screen when it is larger than the screen.
      setLocation( Math.max(0, (dimScr.width -dim.width)/2),
                   Math.max(0, (dimScr.height-dim.height)/2));
     }
     setVisible(true);
     dim = frameLay.getSize();
     int cyx = dimMain.height - dim.height;
     // Done once: grow the frame if the panel came out short
     if (cyx > 0 && !done)
       {
       done = true;
       dim = getSize();
       setSize(dim.width, dim.height+cyx);
       // CYDELTA is raised for good, so frames made later already include the missing height.
       GPanel.CYDELTA += (cyx + 3);
       }
     doLayout();
     appStart_.setVisible(true);
     // fOpen decides whether the panel's open step runs once the window is shown.
     if (fOpen) appStart_.onOpenP();
     if (G.isOS(3)) System.out.println(".");
   } //end_constructor
public void actionPerformed(ActionEvent e)
{
// Any active tracking is ended before the panel sees the action.
closeTrack();
if (G.trackingObject_ != null)
  {
  G.trackingObject_.setVisibleTr(false);
  G.setTracking(false, null);
  }
appStart_.handleAction(e);
}
private void closeTrack()
{
if (G.trackingObject_ != null)
  {
  G.trackingObject_.setVisibleTr(false);
  G.setTracking(false, null);
  }
}

protected void finalize() throws Throwable
{
dispose();
}
protected  Dimension getStartSize()
{
// This is the default start size, or the frame's size after its first setSize.
return(startDim_);
}
public void  itemStateChanged(ItemEvent e)
{
appStart_.handleItemChanged(e);
}
public void windowActivated(WindowEvent e) {}
public void windowClosed(WindowEvent e) {}
public void windowClosing(WindowEvent e)
{
closeTrack();
// The panel's onClose decides whether the window really closes; on a refusal the frame stays as it
// is.
if (appStart_.onClose(""))
  {
  dispose();
  appStart_ = null;
  }
}
public void windowDeactivated(WindowEvent e) {}
public void windowDeiconified(WindowEvent e) {}
public void windowIconified(WindowEvent e) {}
public void windowOpened(WindowEvent e) {}
} //end class GXFrame
