package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Component;

import netscape.security.PrivilegeManager;

//========================================================
// opens an application panel in its own frame, keeps the
// caller's frame disabled until it closes, then notifies the caller.
//======================
class GXPopFrame implements Runnable {
	GPanel       p_         = null;
	int          msg_      = -1;
	int          popmsg_   = -1;
	GPanel       appStart_ = null;
	//=
	public GXPopFrame(String app, GPanel p, int msg, int popmsg) throws Exception {
		super();
		//=
		p_ = p;			// caller.
		msg_ = msg;		// msg upon return.
		popmsg_ = popmsg;	// msg once the frame is open.
		//=
		appStart_ = G.createObject(app);
		if (appStart_ == null) {
			// No panel could be created for app, so construction fails.
			throw new Exception(); // good enough.
		}
	}
	//=
	public void run() {
		Component target = G.getFrame(p_.getPanel());
		// The caller's frame stays disabled until the new frame is hidden.
		target.setEnabled(false);
		//=
		try {
			if (GUtil.ie) {
				PolicyEngine.assertPermission(PermissionID.UI); // give 'em the UI back...
			} else if (GUtil.ns) {
				PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
		}
		catch (Throwable t) {
			// If the UI privilege cannot be obtained, no frame is opened.
			target.setEnabled(true);
			p_.onChange(msg_);
			return;
		}
		//=
		GXFrame appFrame = new GXFrame(appStart_, false);
		if (popmsg_ != -1) {
			p_.onChange(popmsg_);
		}
		appStart_.onOpenP();
		appStart_ = null;
		//=
		appFrame.toFront();
		// Polls once a second; this thread blocks until the frame is hidden.
		while (true) {
			GUtil.sleep(1000L);
			if (!appFrame.isVisible()) {
				break;
			}
		}
		G.frame_ = G.getFrame(p_.getPanel()); // guarenteed?
		if (G.isOS(3)) {
			System.out.println(".");
		}
		// Re-enabled before msg_ is posted, so the caller can respond to it.
		target.setEnabled(true);
		p_.onChange(msg_);
		// The icon is not flushed: it is shared (see GPanel.close).
		appFrame.dispose();
	}
}
