package exc.tea;

import exc.com.GRow;

/**
 * A cell in the TccSpreadRow spreadsheet row.
 */
class TccSpreadCell 
{
	protected GRow data_=null;
	protected int index_=-1;
  	/*----------------------------------------------------------------------------------*/
	/**
	 * Create a spread cell.
	 * @param index The position in the data row at which this spread sheet cell's data lives.
	 */
  	public TccSpreadCell(int index) 
  	{
  		index_ = index;
  	}
	/*----------------------------------------------------------------------------------*/
	/**
	 * Get the amount from the data in this spread sheet cell.
	 */
  	public double getNumber(int row) 
  	{
  		return data_.getNumber(row);
  	}
  	/*----------------------------------------------------------------------------------*/
	/**
	 * Get the descriptive text from the data in this spread sheet cell.
	 */
  	public String getText() 
  	{
  		// The text comes from the number definition at index_, not from the row passed to
  		// getNumber.
  		return data_.defineNumber(index_).getText();
  	}
  	/*----------------------------------------------------------------------------------*/
	/**
	 * Set the value of this cell into the row, or if value null, clear it from the row.
	 * @param row Row into which insert, change or delete this cell's data.
	 * @param data Value for cell.
	 */
  	public void setData(GRow row, GRow data) 
  	{
    	if(row!=null) {
			// at stays -1 when the cell held no data before, or when its old data is no longer in
			// the row.
			int at=-1;
			if(data_!=null) at=row.find(data_);
    		if(data!=null) {
    			row.setRow(at, data);
    		}
    		else {
    			// A delete only happens when the old data was found in the row.
    			if(at!=-1) row.delete(at);
    		}
    	}
   		// data_ is updated even when row is null, so the cell follows the new value either way.
   		data_ = data;
  	}
}
