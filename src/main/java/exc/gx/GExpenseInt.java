/*
 * Declares what an implementer supplies for expense rows: selection flags, a height, cursor moves,
 * cell updates, card checks and per-row objects.
 */
package exc.gx;

import exc.com.GRow;

public interface GExpenseInt
{
	public boolean[] getExpSelect();
	public int getCalcCY();
	public void moveCursor();
	public void setCellData(GRow row, String expField, String qtyField, 
		double value, boolean add);
	public boolean isCard(GRow row);
	public void resetCard(GRow row);
	public Object getExpenseObject(int row);
	public void stackExpense(GRow row);
}
