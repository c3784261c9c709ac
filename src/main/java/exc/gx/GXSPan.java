/*
 * Panel that acts as its own layout manager. startit installs it and adds the app panel at its cx
 * by cy. Each layout pass gives the frame size and the start size to every GXPanelCanvas child. A
 * pass runs only when the frame size differs from the last one kept.
 */
package exc.gx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

//=====================
// panel that lays out its GXPanelCanvas children to the frame size.
//=====================
class GXSPan extends Panel implements LayoutManager {
	int cxAppMain_   = 0;
	int cyAppMain_   = 0;
	boolean fInit_   = false;
	//=
	private Dimension lastScrSize_ = null;
	//=
	public void addLayoutComponent(String s, Component c) {}
	//=
	public void layoutContainer(Container target) {
		// The parent must be a GXFrame, or the cast throws.
		GXFrame frame = (GXFrame)getParent();
		Dimension scr = frame.getSize();
		boolean done = false;
		//=
		boolean m = frame.getMenuBar() != null;
		if (m) {
			// With a menu bar, the height passed on grows by 19.
			scr.height += 19;
		}
		//=
		if (!fInit_) {
			// On the first pass, the frame's start size replaces the size set by startit.
			Dimension ds = frame.getStartSize();
			cxAppMain_ = ds.width;
			cyAppMain_ = ds.height;
			fInit_ = true;
		}
		if ((lastScrSize_ == null) || !lastScrSize_.equals(scr)) {
			Component mc[] = target.getComponents();
			//=
			for (int i = 0; i < mc.length; ++i) {
				if (mc[i] instanceof GXPanelCanvas) {
					done = ((GXPanelCanvas)mc[i]).layoutPanel(scr.width, scr.height, cxAppMain_, cyAppMain_);
				}
			}
			// done holds the last canvas's result; when it is false, the size is not kept and the
			// next pass lays out again.
			if (done) {
				lastScrSize_ = scr;
			}
		}
	}
	//=
	public Dimension minimumLayoutSize(Container target) { return new Dimension(0, 0); }
	//=
	public Dimension preferredLayoutSize(Container target) { return new Dimension(0, 0); }
	//=
	public void removeLayoutComponent(Component c) {}
	//=
	public void startit(GPanel app) {
		setLayout(this);
		//=
		cxAppMain_ = app.cx;
		cyAppMain_ = app.cy;
		app.setBounds(0, 0, app.cx, app.cy);
		add(app.getPanel());
	}
	//=
	public void update(Graphics g) {
		paint(g);
	}
}
