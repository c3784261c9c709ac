/*
 * Hotel expense section that adds no fields of its own and passes change, display and start-up
 * handling to TeaExpBase. Its check succeeds exactly when the base check succeeds.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;

/**
	Hotel expense
*/


class TcpHotel extends TeaExpBase
{
	public boolean onChange(int cid, Object witem, Object oldv, Object newv)
	{

		switch(cid) 
		{
		default:
			break;
		}
		return super.onChange(cid, witem, oldv, newv);
	}

	public boolean onCheck(GRow drExp)
	{
		boolean ok = false;
		if (super.onCheck(drExp)) 
		{
			if (GUtil.de) return true; 

			ok = true;
		}
		return ok;
	}

	public void onDisplay(GRow drExp)
	{
		super.onDisplay(drExp);
		if (GUtil.de) return; 

	}

	protected void onStart(GRow drExp)
	{
		super.onStart(drExp);
	}
}
