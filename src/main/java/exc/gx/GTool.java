package exc.gx;

/**
 * This class defines the various Tools that can be assigned to a GToolbar MenuItem object.
 * An instance of this class itself is used as a Separator.
 */
public class GTool
{
	/**
	 * Type codes GToolbar reads to lay out and draw each item.
	 */
	protected static final int SEPARATOR	= 0;
	protected static final int BUTTON		= 1;
	private int type_;
public GTool(int type)
{
	type_ = type;
}
public int getType()
{
	return type_;
}
}
