package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;

/**
 * FePConfig - Panel objects config page.
 */
public class FePConfig extends GPanel {
	private GHost host = G.getHost();
/** Content data */
	private static GRow grProfs_ = null;		// Profiles list
	private GList lst1 = null;
	private GList lst2 = null;
	private GButton fDone = null;
	private GButton fCancel = null;

	
	/**
	 * Each entry pairs a type code with its label.
	 */
	String [][] types_ = {{"CMP","Company"},{"ORG","Business Unit"},{"CTY","Country"},{"PAY","Accounting Center"},{"CRF","Conflict Resolution"}};
	/**
	 * Each entry is type code, value code and display text; the type code matches an entry in
	 * types_.
	 */
	String [][] values_ = {{"CMP","001","Sample Company(001)"},{"ORG","001","Business Unit 1 (001)"},{"ORG","002","Business Unit 2 (002)"},{"CTY","001","United States (001)"},{"CTY","002","Great Britain (002)"},{"CTY","003","Canada (003)"},{"CTY","004","Australia (004)"},{"PAY","001","Accounting Center (001) USA-Dollars"},{"PAY","002","Accounting Center (002) UK-Pounds"},{"PAY","003","Accounting Center (003) Canadian-Dollars"},{"PAY","004","Accounting Center (004) Australian-Dollars"},{"CRF","001","Conflict Resolution (001)"}};
	GRow profs_ = null;
	

	/**
	 * Constructor.
	 */
	public FePConfig() {
		// Fixed 634 x 320 panel.
		super(false);
		setSize(634, 320);
	}

	/**
	* Code to build list for left side of control.
	*/
	private void loadList1() {
	}
/**
* Determine the index of the first selection to be made on the list.
* Returns -1 when no default selection can be determined.
*/
	private int findCurrectSelectionIndex() {
		int i = -1;
		
		return i;
	}

	/**
	 * Code to build list on right side.  
	 */
	private void loadList2() {
		
	}


//*******************************************************************************
//*******************************************************************************
//******** Panel Specific code
//*******************************************************************************
//*******************************************************************************
	/**
	 *	Specific events.
	 */
	public boolean onChange(int type, Object oo, Object ov, Object nv) {
		// Every change is accepted; no message is handled.
		return true;
	}

	/**
	 * Put up panel to the user.
	 */
	public boolean onOpen() {
		// Opening always proceeds.
		return true;
	}

	/**
	 * Set up graphics (or data).
	 */
	public void onStart() {
		
	}
}
