/*
 * Polls every 400 ms, calling mouseCheck on the tip target and, while G.isClear() holds, on the
 * text target; startTip(false) pauses checks, and an interrupt during sleep ends the loop.
 */
package exc.gx;

class GXWatcher
	implements Runnable
{
	private GXTipInt p_ = null;
	private GXTipInt t_ = null;
	
	private boolean fRun_ = true;

GXWatcher(GXTipInt p)
	{
	p_ = p;
	}

public void
run()
	{
	
	int wait = 400;
	
	while(true)
		{
		try
			{
			Thread.currentThread();
			Thread.sleep(wait);
			}
		catch (InterruptedException xx)
			{
			return;
			}
		
		if (fRun_ == false) continue;
		
		if (p_ != null)
			p_.mouseCheck();
			
		if (G.isClear())	
			if (t_ != null)
				t_.mouseCheck();
		}
	}

public void
setTextWatcher(GXTipInt t)
	{
	t_ = t;
	}

public void
setTipWatcher(GXTipInt p)
	{
	p_ = p;
	}

public void
startTip(boolean f)
	{
	fRun_ = f;	
	}
}
