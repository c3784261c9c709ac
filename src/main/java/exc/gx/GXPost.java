/*
 * Runnable that sleeps milli_ milliseconds and then calls post on p_; an interrupt during the
 * sleep skips the post.
 */
package exc.gx;

//====================
// wait a moment, then post.
//===================
class GXPost implements Runnable {
	GXPostInt     p_         = null;
	int           milli_     = 100;
	//=
	public GXPost(GXPostInt p, int milli) {
		super();
		//=
		p_ = p;
		milli_ = milli;
	}
	//=
	public void run() {
		try {
			Thread.currentThread().sleep(milli_);
		} catch (InterruptedException e) {
			return;
		}
		//=
		p_.post();
	}
}
