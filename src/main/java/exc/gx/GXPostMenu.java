/*
 * Runnable that waits 100 milliseconds and then shows the popup menu on c_ at x_, y_; an interrupt
 * during the wait cancels the show.
 */
package exc.gx;

import java.awt.Component;

//====================
// wait a moment, then show a popup menu.
//===================
class GXPostMenu implements Runnable {
	private GPopMenu   p_  = null;
	private Component  c_  = null;
	private int        x_  = 0;
	private int        y_  = 0;
	//=
	public GXPostMenu(GPopMenu p, Component c, int x, int y) {
		super();
		//=
		p_ = p;
		c_ = c;
		x_ = x;
		y_ = y;
	}
	//=
	public void run() {
		try {
			Thread.currentThread().sleep(100);
		} catch (InterruptedException e) {
			return;
		}
		//=
		p_.show(c_, x_, y_);
	}
}
