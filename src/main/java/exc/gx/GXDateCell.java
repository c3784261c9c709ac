package exc.gx;

import exc.com.WCDate;

/** A WCDate with select and enable flags. */

public class GXDateCell extends WCDate
{
/**
 * Starts unselected and enabled.
 */
public  boolean select_ = false;
public  boolean enable_ = true;
public GXDateCell()
{
super();
}
public GXDateCell(double days)
{
super(days);
}
public GXDateCell(int y, int m, int d)
{
super(y, m, d);
}
//  return enable_

public boolean getEnable()
{
return(enable_);
}
//  return select_

public boolean getSelect()
{
return(select_);
}
}
