/*
 * Modal dialog that hosts a GPanel over the application frame, sized from the panel's cx and cy.
 * The constructor links the panel to its parent and stashes the global tracking object. addNotify
 * sizes the dialog, places it, shows the panel and calls onOpenP. close, reached from callers or
 * the close box, stores the answer in the parent, may post msg_, restores the tracking object and
 * re-enables parent and frame.
 */
package exc.gx;

import exc.com.GUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//====================
// modal popup dialog to house GPanels.
//===================
class GXPop extends Dialog {
	/**
	 * Used only when the panel's x and y are both 0: WINDOW centres over the frame, SCREEN centres
	 * on the screen.
	 */
	public final static int WINDOW = 0;                   // alignment.
	public final static int SCREEN = 1;
	//=
	private         Frame   frame_       = null;          // AppFrame.
	private         GPanel  parent_      = null;          // parent app.
	private         GPanel  pop_         = null;
	/**
	 * Posted to the parent through onChange on close; -1 posts nothing.
	 */
	private         int     msg_         = -1;            // msg to post
	private         int     align_       = SCREEN;        // position
	private         GXItem  trackingSave_= null;          // tracking
	//=
	public GXPop(Frame frame, // appframe
	             GPanel parent, // parent app
	             GPanel pop, // panel to use
	             int msg, // return msg
	             String title, // pop caption
	             int alignment // WINDOW | SCREEN
	) {
		// true makes the dialog modal.
		super(frame, true);
		if ((title != null) && (title.length() > 0)) {
			setTitle(title);
		}
		setResizable(false); // no resizeables.
		//=
		frame_ = frame;
		parent_ = parent;
		pop_ = pop;
		msg_ = msg;
		align_ = alignment;
		setBackground(pop.getBackground());
		//=
		pop.thePan_ = parent;
		pop.itemAdded(parent);
		//=
		if ((pop_.cx == 0) && (pop_.cy == 0)) {
			pop_.cx = pop_.cy = 100;
		}
		//=
		add("Center", pop_.getPanel());
		//=
		this.addWindowListener(new WinListener(this));
		//=
		trackingSave_ = G.trackingObject_;
		// Cleared while the popup is open; close puts the saved object back.
		G.trackingObject_ = null;
	}
	//=
	@Override
	public void addNotify() {
		super.addNotify();
		//=
		setSize(pop_.cx+6, pop_.cy+GPanel.CYDELTA+(G.isOS(3)?10:0)); // +6 = 3 on each size.
		//=
		int x = pop_.x;
		int y = pop_.y;
		// A nonzero pop_.x or pop_.y is used as given.
		if ((x == 0) && (y == 0)) {
			Dimension ss = GUtil.getScreenSize();
			Point fpt = frame_.getLocation();
			Dimension fss = frame_.getSize();
			int cx = pop_.cx;
			int cy = pop_.cy;
			//=
			if (align_ == WINDOW) {
				// Example: an 800x600 frame at (100,50), a 400x300 popup and a 1280x1024 screen
				// give dx=400 and dy=300, so x=300 and y=200.
				int dx = fss.width - cx;
				int dy = fss.height - cy;
				//=
				if ((dx < 0) && (dy < 0)) {
					// popup larger than the frame: center on the screen instead.
					dx = ss.width - cx;
					dy = ss.height - cy;
					// Only when both axes overflow does centring fall back to the screen origin.
					fpt.x = 0;
					fpt.y = 0;
				}
				// Keeps the popup's right and bottom edges at least 10 pixels inside the screen,
				// and never off the left or top.
				x = Math.max(0, Math.min(ss.width - (cx + 10), fpt.x + dx / 2));
				y = Math.max(0, Math.min(ss.height - (cy + 10), fpt.y + dy / 2));
			} else {
				x = Math.max(0, (ss.width - cx) / 2);
				y = Math.max(0, (ss.height - cy) / 2);
			}
		}
		//=
		setLocation(x, y);
		pop_.setVisible(true);
		//=
		pop_.onOpenP();
	}
	//=
	static class WinListener extends WindowAdapter {
		private final GXPop outer;
		//=
		WinListener(GXPop out) { outer = out; }
		//=
		@Override
		public void windowClosing(WindowEvent e) {
			outer.close(GPanel.CANCEL);
		}
		//=
		@Override
		public void windowOpened(WindowEvent e) {
			// A box that opens with its cursor on a button asks for the keys again once shown.
			if (outer.pop_.getFocusItem() instanceof GButton) outer.pop_.resetCursorExit();
		}
	}
	//=
	public final void close(String msg) {
		// If sendonClose returns false, nothing changes and the dialog stays open.
		if (pop_.sendonClose(msg)) {
			parent_.ans_ = msg;
			//=
			if (msg_ != -1) {
				parent_.onChange(msg_, msg, "", null);
			}
			//=
			pop_.setVisible(false);
			//=
			setVisible(false);
			// Restored only after the dialog is hidden.
			G.trackingObject_ = trackingSave_;
			dispose();
			parent_.setEnabled(true); // in each case...
			frame_.setEnabled(true);
			//=
			frame_.toFront();
		}
	}
	//=
	@Override protected void finalize() throws Throwable {
	}
	//=
	protected void processWindowEvent(WindowEvent evt) {
		// While popclose_ is false, the close box only beeps, and the listener's close(CANCEL) is
		// never reached.
		if ((evt.getID() == WindowEvent.WINDOW_CLOSING) && !pop_.popclose_) {
			GUtil.beep();
		} else {
			super.processWindowEvent(evt);
		}
	}
}
