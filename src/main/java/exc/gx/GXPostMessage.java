/*
 * Runnable that sleeps milli_ milliseconds and then hands msg_ and the three objects to the
 * panel's onChange on its own thread; an interrupt during the sleep drops the message.
 */
package exc.gx;

//====================
// wait a moment, then post a msg to a panel.
//===================
class GXPostMessage implements Runnable {
	GPanel        p_         = null;
	int           msg_      = -1;
	int           milli_     = 100;
	Object        o1_        = null;
	Object        o2_        = null;
	Object        o3_        = null;
	//=
	public GXPostMessage(GPanel p, int msg, int milli, Object o1, Object o2, Object o3) {
		super();
		//=
		p_ = p;
		msg_ = msg;
		milli_ = milli;
		o1_ = o1;
		o2_ = o2;
		o3_ = o3;
	}
	//=
	public void run() {
		try {
			Thread.currentThread().sleep(milli_);
		} catch (InterruptedException e) {
			return;
		}
		p_.onChange(msg_, o1_, o2_, o3_);
	}
}
