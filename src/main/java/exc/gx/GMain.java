package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.applet.Applet;
import java.awt.Graphics;

import netscape.security.PrivilegeManager;

/**
 * An application main loop.  For trusted applets only.
 */
public class GMain extends Applet {
/**
 * Initialize the applet.
 * @param name application initialization class or property file
 */
public void init(String name) 
{
	// enable NS permissions
	GUtil.ie = false;
  	GUtil.ns = false;

	// Each check loads a class by name. Throwable is caught because a missing class can surface as
	// an Error.
	try {
      Class f = Class.forName("com.ms.security.PolicyEngine"); 
      GUtil.ie = f != null;
      // The UI permission is asserted only after the com.ms.security class loads.
      if (GUtil.ie) PolicyEngine.assertPermission(PermissionID.UI);
	} catch (Throwable cnfe2) { }
  
  	// The netscape.security check runs only when the first check fails, so at most one flag is
  	// set.
  	if (GUtil.ie == false) {
      try {
        Class f = Class.forName("netscape.security.PrivilegeManager");
        GUtil.ns = f != null;
    	} catch (Throwable cnfe) { }
    }
    
    // Privileges are requested before super.init and G.init. Any failure aborts init.
    try {
      if (GUtil.ns) {
     	PrivilegeManager.enablePrivilege("UniversalConnect");
     	PrivilegeManager.enablePrivilege("UniversalPropertyRead");
     	PrivilegeManager.enablePrivilege("UniversalFileAccess");
     	PrivilegeManager.enablePrivilege("UniversalFdRead");
     	PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
     	PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
     	PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
      }
	}
	catch(Throwable t) { GUtil.abort("Netscape privilege failed."); return; }
	
	super.init();
	GUtil.app_ = this;
	GUtil.url_ = getCodeBase();
	
    // build tools
    G.init();
      
	// With neither flag set, init stops before loading the panel, and paint reports the error.
	if (GUtil.ns ==false && GUtil.ie == false) {
		GUtil.abort("Not running netscape or internet explorer");
		return;
	}

	GPanel gm = (GPanel)G.loadObject(name);
	new GXFrame(gm,true,true);
}
/**
 * Paint the applet; reports an error when no supported browser was detected.
 * @param g graphics object.
 */
public void paint(Graphics g) 
{	// object is already initialized
	// Paint draws nothing when either flag is set. It only reports the error.
	if (GUtil.ns ||  GUtil.ie) return;

	showStatus("Error: This trusted applet requires Netscape 4.0.3 and Microsoft 4.0 browser or higher. Execution terminated.");
	GUtil.beep();
}
}
