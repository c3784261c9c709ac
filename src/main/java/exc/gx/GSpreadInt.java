package exc.gx;

import exc.com.GRow;

/**
 * What the expense form asks of the panel that lists its expenses.
 */
public interface GSpreadInt
{
	public boolean addExpense(GRow exp, boolean open, boolean isNew);
	public boolean applyingMore();
	public void calcTotals();
	public void deleteCardKey(String key);
	public void deleteExpense();
	public void forceCellVisible();
	public GRow getCurrent();
	public boolean isNormal();
	public void popItemize(GRow row);
	public boolean saveOnDone();
	public void setBlock(boolean block);
	public void setBlock(boolean block, boolean open);
	public boolean updated();
}
