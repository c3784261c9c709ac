/*
 * Starts the FeLogon panel either standalone through main, in a GXFrame, or as a hosted GMain
 * whose start initialises it once. The static start_ flag blocks repeat starts until showStatus
 * clears it.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GMain;
import exc.gx.GPanel;
import exc.gx.GXFrame;

public class FeLaunch extends GMain {
	private static boolean start_ = false;

	public void destroy() {
		if (GUtil.ns) {
			G.shutdown();
		}
	}

	protected boolean getStart() {
		return start_;
	}

	public static void main(String args[]) {
		G.init();
		new GXFrame((GPanel) G.loadObject("exc.fe.FeLogon"), true, true);
	}

	protected void setStart(boolean b) {
		start_ = b;
	}

// overrides Applet.showStatus(); any call resets the started flag
	public void showStatus(String s) {
		setStart(false);
	}

	public void start() {
		if (getStart() == false) {
			startApp();
		}
	}

	private void startApp() {
		GUtil.setOnline(true);
		super.init("exc.fe.FeLogon");
		setStart(true);
	}
}
