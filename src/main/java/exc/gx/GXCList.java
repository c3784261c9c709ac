package exc.gx;

import exc.com.GVector;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Popup list wrapping a GXCoreCombo. Bounds, size and visibility are passed on to it.
 */
class GXCList extends GXItem
{
    // Set false so we ignore a fake mouse-down event upon initial click on item
    protected boolean fFakeMouseDown_ = true;

	// Our List
	private GXCoreCombo list_ = null;

	// The control this list is attached to.
	protected GXControlInt control_ = null;

	private boolean fMouseClick_ = false;
	private boolean fInListRect_ = false;

public GXCList(GPanel thePan, boolean isCombo)
{
	super(12);

	list_=new GXCoreCombo(3);
}
protected final void add(String szItem)
{
	list_.add(szItem,(Object)null);
}
public final void close()
{
	// control_ must be set.
	control_.setSubVisible(this,false);
	control_.controlSetText(null,true);
}
/**
 * @return GXCoreCombo
 */
protected final GXCoreCombo getList()
{
	return list_;
}
public final boolean handleKeyEvent(KeyEvent ke)
{
	return control_.handleKeyEvent(ke);
}
public final boolean handleMouseEvent(Object theObject,MouseEvent me)
{
	boolean rc;

	fMouseClick_=true;

	if(me.getID() == MouseEvent.MOUSE_PRESSED)
	{
		int  xPos, yPos;

		yPos=me.getY();
		xPos=me.getX();

		// A press with a zero timestamp is accepted and ignored.
		if(me.getWhen() == 0)
			return true;

		Object obj=me.getSource();

		// A press on the list itself or its canvas is marked real, so the next selection is
		// processed.
		if(control_ == null || list_ == obj || obj instanceof GXCanvas)
		{
			// If double click, we still recieve one mouse down at start.

			fFakeMouseDown_=false;
			return true;
		}

		// A press elsewhere closes the list. If it hit the control's button, the text is reset and
		// the press passed to the button, whose exceptions are ignored.
		rc=control_.buttonContains(me.getX(),me.getY());

		control_.setSubVisible(this,false);

		if(rc)
		{
			control_.controlSetText(null,true);
		}

		fInListRect_=true;

		if(rc)
		{
			try
			{
				control_.getButton().handleMouseEvent(this,me);
			}
			catch(Exception e)
			{}
		}

		return rc;
	}

	if(me.getID() == MouseEvent.MOUSE_RELEASED)
	{
		Object obj=me.getSource();

		// A release over the list closes it and detaches the control. The return tells whether it
		// was inside.
		if(fInListRect_=(list_==obj||obj instanceof GXCanvas))
		{
			control_.setSubVisible(this,false);
			control_.controlSetText(null,true);
			setControl(null);
		}

		return fInListRect_;
	}

	return true;
}
/**
 * @return boolean
 */
public final boolean isVisible()
{
	return list_.isVisible();
}
/**
 * @return boolean Return true if we allow the selection.
 */
public final boolean itemSelected(boolean fCommand)
{
	if(fCommand)
	{
		// If first click after double-click, return true

		if(fFakeMouseDown_)
		{
			return true;
		}

		// The next selection again waits for a real press.
		fFakeMouseDown_=true;

		String val=list_.getSelectedItem();

		if(control_ != null)
		{
			// A mouse selection copies the item only if the press was inside the list. GXCalndr is
			// told to ignore the following release.
			if(fMouseClick_)
			{
				if(fInListRect_)
					control_.controlSetText(list_.getListItem(),true);

				if(control_ instanceof GXCalndr)
					((GXCalndr)control_).fIgnoreMouseRelease_=true;

				control_.setSubVisible(this,false);
				setControl(null);

				fMouseClick_=false;	// Reset this flag for next click.
				fInListRect_=true;  // Reset this flag for next click.

				return true;
			}

			// We have no mouse click inside the list rectangle, so,
			// this is from an arrow key press
			control_.setValue(val);

			// Select all of the input data so we can easily change it.
			try
			{
				control_.getInput().selectAll();
			}
			catch(Exception e)
			{}
		}
		else
		{
			// A selection with no attached control is refused.
			return false;
		}
	}
	return true;
}
/**
 * @return int
 * @param szFind java.lang.String
 * @param index int
 */
protected int listFind(String szFind,int index)
{
	return listFind(szFind,index,false);
}
/**
 * @return int
 * @param szFind java.lang.String
 * @param index int
 * @param loop boolean
 */
protected int listFind(String szFind,int index, boolean loop)
{
	return list_.listFind(szFind,index,loop);
}
/**
 * Finds the next item starting with the given character, ignoring case.
 */
protected final int listFindAfter(char a)
{
	int i;
	int max = list_.count();

	int  start;
	// Both cases are compared, so the search ignores case.
	char szFind  = Character.toLowerCase(a);
	char szFind2 = Character.toUpperCase(a);
	char szCompare;

	start=list_.getSelectedIndex();

	// The item right after the selection is tried first. Failing that, the scan restarts at 0 and
	// returns the first match, or -1.
	if(start >= 0)
	{
		if((++start) < max && list_.getItem(start).length() > 0)
		{
			szCompare=list_.getItem(start).charAt(0);

			if(szCompare == szFind || szCompare == szFind2)
				return start;
		}
	}

	for(i=0; i < max; i++)
	{
		if(list_.getItem(i).length() == 0)
			continue;

		szCompare=list_.getItem(i).charAt(0);

		if(szCompare == szFind || szCompare == szFind2)	return i;
	}

	return -1;
}
/**
 * @param x int
 * @param y int
 * @param cx int
 * @param cy int
 */
public final void setBounds(int x, int y, int cx, int cy)
{
	super.setBounds(x,y,cx,cy);

	list_.setBounds(x,y,cx,cy);
}
/**
 * @param control GXControlInt
 */
protected final void setControl(GXControlInt control)
{
	control_=control;

	// control must be a GXItem or null, or the cast throws.
	list_.setControl((GXItem)control);
}
/**
 * @param list exc.com.GVector
 */
protected final void setList(GVector list)
{
	list_.setList(list);
}
/**
 * @param x int
 * @param y int
 */
protected final void setLocation(int x, int y)
{
	super.setLocation(x,y);

	list_.setLocation(x,y);
}
public final void setSize(int cx, int cy)
{
	this.cx=cx;
	this.cy=cy;

	list_.setSize(cx,cy);
}
/**
 * @param visible boolean
 */
public final void setVisible(boolean visible)
{
	super.setVisible(visible);

	list_.setVisible(visible);
}
}
