/*
 * Watcher loop that polls GUtil.getError every two seconds and handles only the first error it
 * finds. It shows a terminating-message window, prefixes the title with the error, waits ten
 * seconds, then calls G.shutdown and exits the loop.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Frame;

import netscape.security.PrivilegeManager;

/**
Thread to Terminate Application upon a severe error.
*/
class GXAbort implements Runnable
{
	public void run()
	{
		GMessage msg	=null;
		String err		=null;
		Frame thisFrame	=null;

		while(true)
		{
			try
			{
				Thread.currentThread().sleep(2000);
			}
			catch(InterruptedException e)
			{
				// An interrupt during the pause ends the watcher without any shutdown.
				return;
			}

			err=GUtil.getError();

			if(err == null) continue;

			System.out.println("Abort reason="+err);

			try
			{
				if(GUtil.ie)
					PolicyEngine.assertPermission(PermissionID.UI);
				else if(GUtil.ns)
					PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
			}
			catch(Throwable t)
			{
				GUtil.abort(err);
				G.shutdown();
			}

			msg=new GMessage("Terminating execution",280);
			msg.cx=700;
			msg.cy=50;

			// Kept so G.frame_ points back to the existing frame after the message frame is built.
			thisFrame	=G.frame_;

			GXFrame frame	=new GXFrame(msg);

			G.frame_		=thisFrame;

			err			="Severe Error-"+err+" (APP WILL END IN 10 SECONDS)";

			frame.setTitle(err);

			// The old frame also gets the error title, and the message frame is raised in front of
			// it.
			if((thisFrame=G.frame_) != null && thisFrame != frame)
			{
				thisFrame.setTitle(err);
				frame.toFront();
			}

			GUtil.sleep(10000);		// Allow time for user to read

			G.shutdown();

			break;
		}
	}
}
