package exc.tea;

import exc.com.GRow;

/**
 * Decides which expense rows the spread shows.
 */
public interface TccSpFilter
{
	/**
	 * @return false to leave the expense out.
	 */
	public boolean loadFilter(GRow exp);
}
