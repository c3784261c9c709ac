/*
 * Groups buttons so the arrow keys move focus among them, and so that the default button counts as
 * the default only while no other member has focus. add links each button back to this group.
 * handleKeyEvent finds the current position from the panel's focused item. setDefault also
 * registers the button with the panel when the group is already on one.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.event.KeyEvent;

public class GButtonGroup extends GXItem
{
	private GVector					items_				= null;

	private GButton				defaultButton_	= null;

	public GButtonGroup()
	{
		super(106);
		items_ = new GVector();
		setTabable(false); // don't put this ButtonGroup into the GPanel tabitems list
	}

	public final void add(GButton button)
	{
		button.setGroup(this);
		items_.addElement(button);
	}

	public final void clear()
	{
		items_.removeAllElements();
		defaultButton_ = null;
	}

	public final GVector getItems()
	{
		return items_;
	}

	/**
	 * Left/Up step back and Right/Down step forward, wrapping at the ends. With three buttons and
	 * focus on the last, Right gives index 3, which wraps to 0. Invisible or disabled members are
	 * skipped. If focus is not on a member, nothing moves. If the walk returns to the old focus,
	 * it stops. Returns false on every path.
	 */
	public final boolean handleKeyEvent(KeyEvent e)
	{
		int dir = 0;

		switch(e.getKeyCode())
		{
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_UP:
			dir = -1;
			break;

		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_DOWN:
			dir = 1;
			break;
		}
		if(dir != 0)
		{
			GXItem oldFocus = getGPanel().focusItem_;
			GXItem newFocus = null;
			int i;
			int n = items_.size();

			for(i = 0; i < n; i++)
			{
				if(oldFocus == items_.elementAt(i))
				{
					// walk in the key's direction (wrapping) to the next visible, enabled button
					while(true)
					{
						i += dir;
						if(i >= n)
						{
							i = 0;
						}
						else if(i < 0)
						{
							i = n - 1;
						}
						newFocus = (GXItem)items_.elementAt(i);
						if(newFocus == oldFocus)
						{
							break;
						}
						if(newFocus.isVisible() && newFocus.isEnabled())
						{
							thePan_.switchFocus(newFocus);
							break;
						}
					}
					break;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * True only when the button is the group's default and no other member has focus.
	 */
	protected final boolean isDefaultButton(GButton button)
	{
		if(button != defaultButton_)
		{
			return false;
		}
		for(int i = items_.size() - 1; i >= 0; i--)
		{
			GXItem item = (GXItem)items_.elementAt(i);

			if(item != defaultButton_ && item.gotFocus_)
			{
				return false;
			}
		}
		return true;
	}

	protected final boolean isTabKeyAllowed(GXItem item, boolean ctrl)
	{
		// Tab is accepted only from the first member.
		return item == items_.elementAt(0);
	}

	public final void setDefault(GButton button)
	{
		defaultButton_ = button;
		GPanel panel = getGPanel();
		if(panel != null)
		{
			panel.setDefaultObject(button);
		}
	}
}
