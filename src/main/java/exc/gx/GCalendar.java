/*
 * A calendar control that either stays open on the panel (stay_, set by the constructor and by
 * setOpen) or acts as a pop-up. When it stays open, mouse tracking follows focus. As a pop-up,
 * tracking follows visibility instead: the selected dates are cleared each time it shows, and it
 * hides when it loses focus.
 */
package exc.gx;

import java.awt.event.MouseEvent;

public class GCalendar extends GXCalndr implements GXCalCtlInt
{
	public GCalendar()
	{
		super();
		stay_ = true;
		fPreSelect_ = false;
		setButtonsVisible(true, 0);
		setSelectMany(true);

		visible_ = true;
	}

	public boolean handleMouseEvent(Object src, MouseEvent e)
	{
		// Events whose source is the calendar itself are ignored, as is every event while it is
		// disabled.
		if(src == this)
		{
			return false;
		}
		if(!enable_)
		{
			return false;
		}
		return super.handleMouseEvent(src, e);
	}

	public final boolean isTabable()
	{
		return isVisible();
	}

	public final void itemAdded(GPanel pan)
	{
		super.itemAdded(pan);
		setVisible(visible_);
	}

	public void setActionMessage(int m)
	{
		actionmsg_ = m;
	}

	public final void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		if(!enable && stay_)
		{
			if(G.isTracking(this))
			{
				G.setTracking(false, this);
			}
		}
	}

	public boolean setFocus(boolean set)
	{
		// Gaining focus hides the panel's shared input field. Losing focus hands keyboard focus
		// back to that field.
		if(set)
		{
			if(thePan_ != null)
			{
				thePan_.input_.setVisible(false);
			}
			if(stay_)
			{
				if(!G.isTracking(this))
				{
					G.setTracking(true, this);
				}
			}
		}
		else
		{
			if(thePan_ != null)
			{
				thePan_.input_.requestFocus();
			}

			if(stay_)
			{
				G.setTracking(false, this);
			}
			else
			{
				setVisible(false);
			}
		}
		repaint();
		return super.setFocus(set);
	}

	public final void setOpen(boolean open)
	{
		stay_ = open;
	}

	public final void setSubVisible(Object obj_, boolean bVisible)
	{
		// Before hiding, msg_ is sent to the panel when one is set.
		if(!bVisible)
		{
			if(msg_ != -1)
			{
				thePan_.onChange(msg_, null, null, null);
			}
		}
		setVisible(bVisible);
	}

	public final void setVisible(boolean bVisible)
	{
		if(bVisible)
		{
			// The calendar is placed again at x, y each time it becomes visible.
			super.setInit(this, getGPanel());
			setLocation(x, y);

			if(!stay_)
			{
				if(!G.isTracking(this))
				{
					G.setTracking(true, this);
				}
			}
			getPanel().repaint(x, y, cx, cy);
			if(!stay_)
			{
				super.clearDates();
			}
		}
		else
		{
			if(!stay_)
			{
				G.setTracking(false, this);
			}
		}
		super.setVisible(bVisible);
	}

	public void setVisibleTr(boolean visible)
	{
		// Only a pop-up calendar is shown or hidden here.
		if(!stay_)
		{
			setVisible(visible);
		}
	}

	public final boolean stayOpen()
	{
		return stay_;
	}
}
