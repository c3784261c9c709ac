/*
 * Maintains the account list for the current chart of accounts and lets the user add, update and
 * delete accounts, each with extra fields defined by TEAACT entries. The constructor loads the
 * field definitions for the COA key and sizes the panel. onStart builds the list, the name entry,
 * one control per field definition and the buttons, all bound to columns of the shared edit row
 * drAtt. onOpen fills the list from loadAcct and takes a snapshot, and onChange dispatches the
 * numeric commands the controls post. Closing can first send new or changed accounts to the host
 * for checking, then writes the list back to the ACT data and the profile and refreshes the
 * account combos of open expense panels; getPrintData builds label/value pairs for printing.
 */
package exc.tea;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXBaseEntry;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TeaAccount extends GPanel implements TccPrintInt
{
	// define the accounting field type of definition offsets
	private static final int DATE   = 0;
	/**
	 * Column of the account name in an account row; list text, name lookups and combo entries all
	 * read it.
	 */
	private static final int NAME   = 1;
	/**
	 * First column of field values; onStart binds field controls from column 2 plus the field's
	 * sequence number, and getPrintData reads values from the same offset.
	 */
	private static final int OPEN1  = 2;
	/**
	 * Filter combos are bound at this column, and command 100 stores the filter value one column
	 * past it, which command 200 reads back to pick the visible fields.
	 */
	private static final int WORK1  = OPEN1 + 21;
	private static final int WORK5  = WORK1;
	/**
	 * Column 27, stamped with the chart of accounts when command 100 adds a new account.
	 */
	private static final int COA 		= WORK5 + 4;

	/**
	 * Chart-of-accounts key from the COA variable; it picks which group of field definitions
	 * applies.
	 */
	private static String coa = "";

	// set up graphics controls
	private static int col1 = 260;

	/**
	 * Width of each data control in the right-hand column.
	 */
	private static final int cxcol1 = 190;
	private static final int cyMargin = 8;
	private static final int cxBut = 50;
	/**
	 * Vertical step per field; the constructor adds one step of height per definition and onStart
	 * places each field at its sequence number times this step.
	 */
	private static final int yDelta = 19;

	/**
	 * Edit row behind the form; controls are bound to its columns, so loading a row fills the form
	 * and copying it reads the form back.
	 */
	private GRow drAtt = null;

	private GEntry fName = null;
	private GButton fAdd = null;
	private GButton fDelete = null;
	private GButton fDone = null;
	private GButton fCancel = null;

  /**
   * Static, so each constructor replaces it; loadAcctEx reads it when it holds entries.
   */
  private static GList lst = null;

  /**
   * Name given to setList, consumed on the next onOpen to select that account or start a new one.
   */
  private String listText_ = null;


	/**
	 * Name handed to close when finishing; null lets command 104 take it from the list selection.
	 */
	private String lastAccount_ = null;
	/**
	 * Recomputed in the constructor with the ACCTAPP rule.
	 */
	private boolean fWrite_ = GUtil.isWrite();
  /**
   * Cached valid accounts for cbLoadAcct; setting it to null forces a reload.
   */
  private static GRow acct_ = null;
  /**
   * Accounts as loaded at open; command 101 runs usage checks only for rows found here.
   */
  private GRow theAcct_ = null;

	/**
	 * Progress message shown while the host check runs; command 103 closes it on each outcome.
	 */
	private GMessage apop_ = null;

	/**
	 * Answer of the last yes/no box; code reads it right after yesNoBox, so command 1200 must have
	 * set it by then.
	 */
	private boolean fAns_ = false;
	/**
	 * Set on an add or when Add becomes enabled; cancel asks for confirmation only when it is
	 * true.
	 */
	private boolean updated_ = false;

	/**
	 * Class names of expense panels whose account combos are refreshed, or renamed on delete.
	 */
	private String[] teas = {
		"exc.tea.TccExpense", "exc.tea.TccExpense1", "exc.tea.TccExpense2" };
	private TccExpense tea;

  /**
   * Skips one command 200, the one command 300 can trigger through lst.select.
   */
  private boolean ignore_ = false;

  /**
   * Extra name appended to account combos and used as the replacement account when a used account
   * is deleted.
   */
  private static String showdef_ = null;

  /**
   * Snapshot from onOpen; loadAcctEx removes unchanged rows against it so only new or changed
   * accounts are sent.
   */
  private GRow saved_ = null;

  // the account field defs
  private GRow acctflds_ = null;
  /**
   * One control per field definition, at the same index as the sorted definitions; slots stay null
   * for other types or skipped combos.
   */
  private GXItem[] flds_ = null;

  /**
   * Widest field label in pixels; it widens the panel and shifts the data column right.
   */
  private int maxw_ = 0;

  // indexes into the account field def part
  private static final int AFD_ACT_ID    = 0;
  /**
   * A field is shown when this filter is empty or equals the current filter value.
   */
  private static final int AFD_FILTER    = 1;
  /**
   * Orders the fields and also gives each field's row position and data column.
   */
  private static final int AFD_SEQ_ID    = 2;
  private static final int AFD_LABEL     = 3;
  private static final int AFD_TIP				= 4;
  private static final int AFD_DEF       = 5;
  private static final int AFD_MASK      = 6;
  private static final int AFD_REQ       = 7;
  private static final int AFD_UPPER     = 8;
  private static final int AFD_PROT      = 9;
  /**
   * L pads left, R pads right, N means no padding.
   */
  private static final int AFD_PAD       = 10;
  private static final int AFD_PAD_CHAR  = 11;
  private static final int AFD_ISFILTER  = 12;
  private static final int AFD_TYPE      = 13;
  private static final int AFD_DRP_TYPE  = 14;
  private static final int AFD_DRPS      = 15;
  private static final int AFD_COMPID    = 16;
  private static final int AFD_UPDT_TS   = 17;
  private static final int AFD_UPDT_USERID = 18;

  /**
   * Count of filter combos built; only the first is read by command 100.
   */
  private int wrkscnt_ = 0;
  private GXItem[] wrks_ = null;

	/**
	 * Filter value most recently applied by setVisibleFields.
	 */
	private String lastFilter_ = null;

	/**************************************************************************/

	public TeaAccount()
	{
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);

		lst = new GList();

		// Editing needs write access, and when getWho() returns 2 it also needs ACCTAPP to be
		// something other than N.
		fWrite_ = (GUtil.isWrite() &&
			(!(GUtil.getWho() == 2) ||
				!(G.vars.getText("ACCTAPP").equals("N"))));

		// Forces cbLoadAcct to rebuild its cache on the next call.
		acct_ = null;

		// figure out what the offsets of the fields are based on the chart of accounts
		coa = G.vars.getText("COA");

		// Definitions are grouped by their first attribute, so the group for the COA key gives
		// this chart's fields.
		GRow defs = loadAcctDefs();
		acctflds_ = defs.getRow(coa);
		String[] cols = getNames(acctflds_);
		maxw_ = 0;
		for (int c = 0; c < cols.length; c++) {
			maxw_ = Math.max(maxw_, stringWidth(this, cols[c]));
		}
		maxw_ = Math.max(maxw_, stringWidth(this, G.gs("CTO")));
		// Height grows one yDelta per field; for example 5 definitions add 95 pixels to
		// TEA_EXPENSE_CY - 22.
		setSize(505 + maxw_,
			TccBase.TEA_EXPENSE_CY - 22 +
				(Math.max(0, acctflds_.count()) * yDelta));
	}

	/**************************************************************************/

  private static GVector addAcct(GVector accts, String acct)
  {
    // Empty names are skipped; the same vector is returned, so callers reassign it.
    if (acct.length() > 0) accts.addElement(acct);

    return(accts);
  }

	/**************************************************************************/

  protected static void cbLoadAcct(GCombo cb)
  {
  	// Fills the combo with the names of all valid accounts, loading the cache on first use;
  	// showdef_, set as a side effect of loadAcct, is added last.
  	if (cb == null) return;

    if (acct_ == null) acct_ = loadAcct();

		cb.removeAll();

  	for (int i = 0; i < acct_.count(); i++) {
    	cb.add(acct_.getRow(i).getText(NAME));
    }
    
    if (showdef_ != null) cb.add(showdef_);
  }

	/**************************************************************************/

	private boolean checkFields()
	{
	  // Stops at the first blank, editable, required field and reports REQUIRED there; unlike
	  // command 400 it does not skip hidden controls.
	  int fldscnt = acctflds_.count();

    for (int i = 0; i < fldscnt; i++) {
    	GRow att = acctflds_.getRow(i);
    	GXItem ci = flds_[i];
    	if (ci == null) continue;
    	if (ci.isBlank() && !ci.isProtected()) {
      	if (att.getText(AFD_REQ).equals("Y")) {
	        error(ci, REQUIRED);
	        return(false);
	      }
    	}
    	String value = ci.getText();
    	// Values are uppercased and padded, then written back, so drAtt holds the normalized text.
    	if (att.getText(AFD_UPPER).equals("Y")) value = value.toUpperCase();
    	if (!att.getText(AFD_PAD).equals("N")) {
      	try {
      		// Pads to the mask length; for example mask length 4, pad L and char 0 turn 7 into
      		// 0007, while any exception, such as an empty pad char, leaves the value unpadded.
      		char c = att.getText(AFD_PAD_CHAR).charAt(0);
      		String lr = att.getText(AFD_PAD);
      		int padlen = att.getText(AFD_MASK).length();
      		if (lr.equals("L")) value = WCUtil.padLeft(value, padlen, c);
      		else if (lr.equals("R")) value = WCUtil.padRight(value, padlen, c);
      	} catch (Exception e) {}
    	}

      ci.setText(value);
    }

		return(true);
	}

	/**************************************************************************/

	private void clearRecord()
	{
		// Resets the form for a new entry: defaults are reapplied and only unfiltered fields stay
		// visible.
		drAtt.clear();

    int fldsnt = acctflds_.count();
    for (int i = 0; i < fldsnt; i++) {
    	String def = acctflds_.getRow(i).getText(AFD_DEF);
			// Field i's default goes through its control, so it lands in the column that control is bound to.
			if ((def.length() > 0) && (flds_[i] != null)) flds_[i].setText(def);
    }

    // With a null filter, only controls whose filter is null or empty become visible.
    setVisibleFields(null, false);

		// Add stays off until command 400 finds the name and the required fields filled.
		fAdd.setEnabled(false);
	}

	/**************************************************************************/

  private String[] formatLine(GRow row)
  {
    // The list has a single column, the account name.
    String[] line = new String[1];

    // format the left side of the list box which is the acct name
    line[0] = row.getText(NAME);

    return(line);
  }

	/**************************************************************************/

  public static String[] getNames(GRow defs)
  {
  	// A null argument uses Tea.acctdefs_; labels come back in definition-row order.
  	if (defs == null) defs = Tea.acctdefs_;

    int depcnt = defs.count();
    String[] names = new String[depcnt];

    for (int i = 0; i < depcnt; i++) {
      GRow def = defs.getRow(i);
      names[i] = def.getText(AFD_LABEL);
    }

    return(names);
  }

	/**************************************************************************/

   public String[][] getPrintData()
   {
		 // Returns null when there is nothing to print; otherwise each account gets a header row,
		 // one row per field label and a blank separator between accounts.
		 String[][] data = null;

		 String name = "";
		 String showdef = "";

		 // defined fields values
		 String defvals = null;

		 GRow def = null;
		 GRow acts = loadAcct();
		 GRow dp = null;
		 GRow aal = null;

     GRow fdefs = acctflds_;
     if (fdefs == null) {
			coa = G.vars.getText("COA");
    	GRow defs2 = loadAcctDefs();
    	fdefs = defs2.getRow(coa);
    }

		 int[] lens = new int[fdefs.count()];
		 for (int i = 0; i < lens.length; i++) {
			 lens[i] = fdefs.getRow(i).getText(AFD_MASK).length();
		 }

		 showdef = G.vars.getText("ACCT_SHOWDEF");
		 // The default account's values come from profile part 1, text 4, cut into consecutive
		 // slices of each mask's width; masks of length 3 and 5 split ABC12345 into ABC and 12345.
		 if ((showdef.length() > 0) && (lens.length > 0)) {
	     GRow aparts = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
	     defvals = aparts.getText(4);
	     dp = new GRow("DEFACCT");

	     int x = 0;
	     for (int i = 0; i < lens.length; i++) {
	       dp.setText(i, defvals.substring(x, x + lens[i]));
	       x = x + lens[i];
	     }
		 }
		 else {
		 	showdef = "";
		 }

		 // Neither a real account nor a default to print.
		 if ((acts.count() == 0) && showdef.equals("")) return(data);

		 // get what kind of accounting we're using
		 String clmx = G.data.getRow("CLM").getText(35);
		 // Under TOTAL accounting, accounts that appear in AAL are appended to the '~' list,
		 // without duplicates, after the default.
		 if (clmx.equals("TOTAL")) {
			 aal = G.data.getRow("AAL");
			int fao = T.AAL_ACTNAME;
			for (int i = 0; i < acts.count(); i++) {
				name = acts.getRow(i).getText(NAME).trim();
				if (aal.findRow(fao, name) != null) {
					if (GUtil.find(GUtil.getTokens(showdef, '~'), name) == -1) {
						showdef += (showdef.equals("") ? name : "~" + name);
					}
				}
			}
		 }
		 // expense accounting
		 else if (clmx.equals("EXPENSE")) {
			 // Under EXPENSE accounting, an account is listed when column 24 of an expense line,
			 // or of a sub-line when the line's own entry is empty, matches it ignoring case.
			 String tx;
			 GRow exps = G.data.getRow("EXP");
			 int fao = 24;
			 for (int i = 0; i < exps.count(); i++) {
			 	GRow exp = exps.getRow(i);
			 	GRow subs = exp.getRow(46);
			 	tx = exp.getText(fao);
			 	for (int ii = 0; ii < acts.count(); ii++) {
					name = acts.getRow(ii).getText(NAME).trim();
					if (tx.equals("")) {
						if (subs.count() > 0) {
						 	for (int iii = 0; iii < subs.count(); iii++) {
							 	if (subs.getRow(iii).getText(fao).equalsIgnoreCase(name)) {
									if (GUtil.find(GUtil.getTokens(showdef, '~'), name) == -1) {
										showdef += (showdef.equals("") ? name : "~" + name);
									}
							 	}
						 	}
					 	}
					}
					else if (tx.equalsIgnoreCase(name)) {
						if (GUtil.find(GUtil.getTokens(showdef, '~'), name) == -1) {
							showdef += (showdef.equals("") ? name : "~" + name);
						}
					}
			 	}
			 }
		 }
		 else if (showdef.equals("")) {
			 return(data);
		 }

		 String[] tokens = GUtil.getTokens(showdef, '~');
		 int cnt = tokens.length;

     String[] names = getNames(null);

     int px = 0, co = 2;

     int cols = co + names.length;
     // Rows needed: for example 2 accounts and 3 labels give 2*4+1 = 9; skipped tokens leave null
     // rows at the end.
     int grps = (cnt * (names.length + 1)) + (cnt - 1);

     data = new String[grps][2];

		 String showdef2 = G.vars.getText("ACCT_SHOWDEF");
     for (int ii = 0; ii < cnt; ii++) {

			 // The default account always takes its values from the profile slices, even when an
			 // account row with the same name exists.
			 boolean defsel = tokens[ii].equals(showdef2);

       def = acts.findRow(NAME, tokens[ii]);
			 // Tokens with no matching account row are skipped, unless they are the default.
			 if (def == null) {
				 if (!defsel) {
				 	continue;
				 }
				 def = dp;
			 }

       // account header
       data[px][0] = G.gs("CTO");
       data[px][1] = tokens[ii];
       px++;

	     for (int cc = 0; cc < cols - co; cc++) {
	       // field label
	       data[px][0] = names[cc];

				 if (defsel) {
				  data[px][1] = dp.getText(cc);
				}
				else {
	       	// Account rows hold field values from column 2 onward, in label order.
	       	data[px][1] = def.getText(co + cc);
	       }

	       px++;
			}

			// delimit
			if (ii < (cnt - 1)) {
				data[px][0] = " ";
				data[px][1] = " ";
				px++;
			}
    }

    return(data);
   }

  /**************************************************************************/

  protected static GRow loadAcct()
  {
    // Builds a new row holding only the ACT entries that pass Tea.validAcct.
    GRow acct = new GRow();
    GRow accts = G.data.getRow("ACT");

    int i, cnt = accts.count();
    GRow act;

    for (i = 0; i < cnt; i++) {
	    act = accts.getRow(i);
      if (Tea.validAcct(act)) acct.addRow(act);
    }

    // we have to find the rows that are new or updated to add to the list
    if (GUtil.isCreating()) {
	    GUtil.getWho();

      GRow prof = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
      GRow profdefps = prof.getRow(0);
      GRow profact;
      int px, pcnt = profdefps.count();
      for (px = 0; px < pcnt; px++) {
        profact = profdefps.getRow(px);
        if (Tea.validAcct(profact)) {
          i = acct.findRowEqual(profact, NAME, NAME);
          acct.setRow(i, profact);
        }
      }
    }
    
    // get the account show setting from startup
    String showdef2 = G.vars.getText("ACCT_SHOWDEF");
    // Sets showdef_ only when ACCT_SHOWDEF is non-empty; it is never reset to null here.
    if (showdef2.length() > 0) showdef_ = showdef2;

    return(acct);
  }

  /**************************************************************************/

	public static GRow loadAcctDefs()
	{
		// Reads TEAACT entries of the form ACCTFLD.=a~b~..., taking 16 '~'-separated attributes in
		// the AFD order, and groups them by the first one; it returns null when the table is
		// empty.
		GRow defs = new GRow();

		String[] vs = G.vars.getTable("TEAACT");
		int cnt = vs.length;
		if (cnt == 0) return(null);

	  for (int i = 0; i < cnt; i++) {
	  	GRow def = new GRow();
			String[] td = GUtil.getTokens(vs[i], '=');
			// Entries with any other key are ignored.
			if (td[0].equals("ACCTFLD.")) {
		  	int p = 0;
		  	String[] attr = GUtil.getTokens(td[1], '~');
		  	String key = attr[p++];
		  	def.setText(AFD_ACT_ID, key);
		  	def.setText(AFD_FILTER, attr[p++]);
		  	def.setNumber(AFD_SEQ_ID, WCUtil.str2int(attr[p++]));
		  	def.setText(AFD_LABEL, attr[p++]);
				def.setText(AFD_TIP, attr[p++]);
		 	 	def.setText(AFD_DEF, attr[p++]);
			 	def.setText(AFD_MASK, attr[p++]);
			 	def.setText(AFD_REQ, attr[p++]);
			 	def.setText(AFD_UPPER, attr[p++]);
			 	def.setText(AFD_PROT, attr[p++]);
			 	def.setText(AFD_PAD, attr[p++]);
			 	def.setText(AFD_PAD_CHAR, attr[p++]);
			 	def.setText(AFD_ISFILTER, attr[p++]);
			 	def.setText(AFD_TYPE, attr[p++]);
			 	def.setText(AFD_DRP_TYPE, attr[p++]);
			 	def.setText(AFD_DRPS, attr[p++]);
			  defs.getRow(key).addRow(def);
		  }
	  }

		return(defs);
	}

  /**************************************************************************/

  protected static GRow loadAcctEx(GRow defs)
  throws Exception
  {
    // Builds the accounts to send for checking, taken from the list when it has entries, otherwise
    // from loadAcct.
    int i, cnt;

    GRow accts = null;

    if ((lst != null) && (lst.count() > 0)) {
	    accts = new GRow();
	    cnt = lst.count();
	    for (i = 0; i < cnt; i++) {
	  	  accts.addRow((GRow)lst.getObject(i));
	    }
    }
    else {
    	accts = loadAcct();
    }

    // With a snapshot, rows equal to a snapshot row are dropped, leaving only new or changed
    // accounts; deleting from the end keeps the remaining indexes valid.
    if (defs != null) {

      // we have the defaults, take them out so only the added ones remain
      cnt = accts.count();
      GRow act;
      for (i = cnt - 1; i >= 0; i--) {
        act = accts.getRow(i);
        if (defs.findRowEqual(act) != -1) accts.delete(i);
      }
      return(accts);
    }

    // Without a snapshot, it collects the account names actually used: column 24 of expense
    // sub-lines, or of the line itself when it has none, or the AAL account column.
    GVector accs = new GVector();
    int fac = T.AAL_ACTNAME;
    if (TccBase.getAccounting("EXPENSE")) {

      // new check lines that are from accounting check lines
      GRow exps = G.data.getRow("EXP");

      GRow exp;
      GRow subs;
	    int j, jcnt;
	    cnt = exps.count();
	    fac = 24;
	    for (i = cnt - 1; i >= 0; i--) {
        exp = exps.getRow(i);
        subs = exp.getRow(46);
        jcnt = subs.count();
        if (jcnt != 0) {
          for (j = 0; j < jcnt; j++) {
	    	    accs = addAcct(accs, subs.getRow(j).getText(fac));
          }
        }
        else {
  	      accs = addAcct(accs, exp.getText(fac));
        }
	    }
    }
    else {
    	fac = T.AAL_ACTNAME;
	    GRow aal = G.data.getRow("AAL");
	    for (i = aal.count() - 1; i >= 0; i--) {
  	    accs = addAcct(accs, aal.getRow(i).getText(fac));
	    }
    }

    // delete accounts that are not used
    String[] check = new String[accs.size()];
    check = accs.toStringArray();
    // Accounts that no line uses are dropped.
    for (i = accts.count() - 1; i >= 0; i--) {
    	if (GUtil.find(check, accts.getRow(i).getText(NAME)) == -1) {
      	accts.delete(i);
      }
    }

    // fail if one account is in existing but not in new list
    String[] nu = new String[accts.count()];
    for (i = accts.count() - 1; i >= 0; i--) nu[i] = accts.getRow(i).getText(NAME);
    // Each used name must then exist as an account; the first that does not throws EA99 naming it.
    for (i = 0; i < check.length; i++) {
      if (GUtil.find(nu, check[i]) == -1) {
				throw new Exception(G.gss("EA99", check[i]));
      }
    }

    return(accts);
  }

	/**************************************************************************/

	public boolean onChange(int command, Object panel, Object control, Object value)
	{
		// Dispatches the commands posted by the list, entries, combos, buttons and message boxes.
		boolean ok = true;

		GRow row = null;

		switch (command) {

		case 100:		// add the entry to the list
			// Add or update: validate, copy the form, then either merge into the matching list row
			// or insert a new one.
			if (checkFields()) {
		  	int loc = lst.find(fName.getText());
		  	updated_ = true;
			  // if this is a new one, then set the coa so it will be remembered
			  GRow row2 = (GRow)drAtt.copy();
				// A DATE value other than -1.0 is replaced by today's date.
				if (row2.getDate(DATE) != -1.0) {
					row2.setDate(DATE, G.today());
				}

	  			// set the working text from the filter dropdown
	  			int delta = 1;
	  			if (wrkscnt_ > 0) {
	    			row2.setText(WORK1 + delta, (String)wrks_[0].getObject());
			  	}
			  	// An existing row takes the form's values but keeps its own stored name text.
			  	if (loc != -1) {
			    	row = (GRow)lst.getObject(loc);
			    	String fn = row.getText(NAME);
			    	row.load(row2);
			    	row.setText(NAME, fn);
			    	row2 = row;
			  	}
			  	else {
	    		row2.setText(COA, coa);
					}
			  	lastAccount_ = row2.getText(NAME);
			  	// A location of -1 adds a row, ahead of the new-entry line, so its index is looked
			  	// up by name for forceVisible.
			  	lst.replace(loc, formatLine(row2), row2);
					if (loc == -1) {
						loc = lst.find(row2.getText(NAME));
					}
					lst.forceVisible(loc);
					// After an add, the form is cleared and the new-entry line is selected for the
					// next entry.
					if (fAdd.getText().equals(ENTER)) {
						clearRecord();
						lst.selectNew();
					}

	  		setCursor(fName);
	  	}
		break;

		case 101:	// delete the entry
		{
		  int i;
		  // Confirmation is asked only when GUtil.cdel is set.
		  if (GUtil.cdel) {
	  		yesNoBox(G.gs("CD1"), G.gs("AYS"), 1200);
	  		if (!fAns_) break;
	    }
		  row = (GRow)lst.getSelectedObject();
			int org = theAcct_.find(row);
			// Rows added since open are not in theAcct_, so they skip the usage checks and are
			// only removed from the list.
			if (org != -1) {
				if (TccBase.getAccounting("EXPENSE")) {
					// check chk lines for usage before deleting the account
					String nm = row.getText(NAME);
					GRow exps = G.data.getRow("EXP");
					// this will add the temp exp line to the process
		      Object obj = getGPanel();
		      if (obj instanceof TccExpense) {
			      	// add the temp line to the check lines so we can find it
	      		GRow exp = ((TccExpense)obj).getRoot();
      			if (exp != null) {
      				GRow exps2 = new GRow();
		      		for (i = exps.count() - 1; i >= 0; i--) {
		      			exps2.addRow(exps.getRow(i));
		      		}
		      		exps2.addRow(exp);
	      			exps = exps2;
      			}
	      	}
	      	GRow exp;
	      	GRow subs;
					int cnt = exps.count(), jcnt;
					boolean found = false;
					for (i = 0; i < cnt; i++) {
						exp = exps.getRow(i);
						subs = exp.getRow(46);
						jcnt = subs.count();
						if (jcnt > 0) {
							for (int j = 0; j < jcnt; j++) {
								if (subs.getRow(j).getText(24).equals(nm)) {
									found = true;
									break;
								}
							}
						}
						else {
							if (exp.getText(24).equals(nm)) {
								found = true;
								break;
							}
						}
					}
					if (found) {
	    			yesNoBox(G.gs("WEC"),
	      			G.gss("YHC", new String[] { nm, showdef_ == null ? G.gs("EA111") : showdef_ }),
	      		1200);
	    			if (!fAns_) break;
					}

					// Each use is renamed to showdef_, or to empty text; a line with sub-lines is
					// still checked and counted on its own column.
					if (found) {
						String fnc = showdef_ == null ? "" : showdef_;
						int chg = 0;
						for (i = 0; i < cnt; i++) {
							exp = exps.getRow(i);
							subs = exp.getRow(46);
							jcnt = subs.count();
							if (jcnt > 0) {
								for (int j = 0; j < jcnt; j++) {
									GRow sub = subs.getRow(j);
									if (sub.getText(24).equals(nm)) {
										sub.setText(24, fnc);
										chg++;
									}
								}
							}
							if (exp.getText(24).equals(nm)) {
								exp.setText(24, fnc);
								chg++;
							}
						}
						// Open expense panels showing the deleted name in their account entry get
						// the replacement too.
						for (int j = 0; j < teas.length; j++) {
		    			tea = (TccExpense)G.getObject(teas[j]);
		    			if (tea == null) continue;

		   				if (tea.fAcct.getText().equals(nm)) {
		   					tea.fAcct.setText(fnc);
		   				}
			  		}

	    			infoBox(G.gs("EU1"), G.gss("AR4",
	    				f(chg)));
					}
				}
				// Under TOTAL accounting, any AAL row naming the account blocks the delete and
				// returns false.
				if (TccBase.getAccounting("TOTAL")) {
					String nm = row.getText(NAME);
					GRow aal = ((TccAcctPA)G.createObject("exc.tea.TccAcctPA")).getData();
					int cnt = aal.count();
					for (i = cnt - 1; i >= 0; i--) {
						if (aal.getRow(i).getText(T.AAL_ACTNAME).equals(nm)) {
							errorBox(G.gs("EA115"), G.gs("EA116"));
							return(false);
						}
					}
				}
		  	theAcct_.delete(org);
			}
		  int loc = lst.getSelectedIndex();

		  // The list, ACT data and combos are updated at once, whatever path led here.
		  lst.delete(loc);
		  updateAcct();
		  reloadCBs();
		  clearRecord();
		  lst.select(lst.getSelectedIndex());
		  if (lst.count() == 0) lastAccount_ = "";
	  	setCursor(fName);
		}
		break;

		case 102:	// close
			// A pending Add is applied before closing.
			if (fAdd.isEnabled()) onChange(100, null, null, null);
			// When writable, online and the list is not empty, the message box posts command 103
			// to run the host check; otherwise it goes straight to finishing.
			if (fWrite_ && (GUtil.getOnline() && (lst.count() > 0))) {
	    	apop(apop_, G.gs("CAC"), 103);
	    }
	    else {
	    	onChange(104);
	    }
		break;

		case 103:
    GHost host = G.getHost();
    GRow parts = new GRow();

    // The host receives employee data plus the new or changed accounts.
    parts.addRow(Tea.storeEmpData());

    // get account list
    GRow sent = null;
    try {
	    parts.addRow(sent = loadAcctEx(saved_));
	  }
	  catch (Exception e) {
	  	apop_.close();
	  	errorBox(e.getMessage());
	  	return false;
	  }

    // A status of zero falls through into command 104 to save and close.
    int stat = host.exec("acctcheck", parts);
    apop_.close();

    if (stat != 0) {
    	// Status 5001 returns in row 0, column 1 the index of the bad account among those sent
    	// (the new or changed ones); its name selects it in the list.
    	if (stat == 5001) {
        GRow result = (GRow)host.getResult();
        // select the record that has an error and display the error
        lst.select(lst.findExact(sent.getRow((int)result.getRow(0).getNumber(1)).getText(NAME)));
        errorBox(G.gs("IA1"), G.gs("AEI"));
        return(false);
	    }
      errorBox(G.gs("ACF"), host.getText());
      return(false);
    }
		case 104:
			// With no account chosen by an add, the list selection, or an empty name, is returned.
			if (lastAccount_ == null) {
		    if (lst.getSelectedIndex() != -1) {
			  	lastAccount_ = lst.getSelectedItem();
		  	}
		  	else lastAccount_ = "";
		  }
			// Only writable sessions write the list back to the data and refresh the combos.
			if (fWrite_) {
			  updateAcct();
				reloadCBs();
			}
	  	close(lastAccount_);
		break;

		case 200:	// onchange
    	if (ignore_) {
    		ignore_ = false;
    		break;
    	}
			// A GList value means the new-entry line was selected; anything else is the selected
			// account row.
			if (value instanceof GList) {
      	// action was a new
      	fAdd.setText(ENTER);
      	fDelete.setEnabled(false);
      	clearRecord();
			}
	 		else {
	 			// get the selected item
	 			GRow selRow = (GRow)value;

      	// load data fields from the row
       	drAtt.load(selRow);
        // Fields are shown for the filter value stored with the account.
        setVisibleFields(drAtt.getText(WORK1 + 1), false);
        if (GUtil.isCreating()) {
        	// Delete is enabled only while creating.
        	fDelete.setEnabled(true);
        }
				fAdd.setText(UPDATE);
				fAdd.setEnabled(fWrite_);
			}
		break;

		case 202: // cancel
			if (updated_) {
    		yesNoBox(G.gs("CCA"), G.gs("AYC"), 1200);
    		if (!fAns_) break;
    	}
    	close(CANCEL);
		break;

		case 300: // account name
		{
      // The panel and control arguments carry the new and the old name text.
      String fnew = getText(panel);
      String fold = getText(control);
    	// if the name changed, new new entry and move cursor there
    	if (!((fnew.length() == 0) || (fnew.equals(fold)))) {
  	    int i, cnt = lst.count();
  	    // Matches ignore case; on a match the form shows that account and its list row is
  	    // selected.
  	    for (i = 0; i < cnt; i++) {
  	      row = (GRow)lst.getObject(i);
  	      if (fnew.equalsIgnoreCase(row.getText(NAME))) break;
  	    }
  	    if (i < cnt) {
  	      drAtt.load(row);
	  			// refresh the add button state
  	      onChange(400, "", "", null);
	  			ignore_ = true;
  	      lst.select(i);
  	    }
    		// set the action of the button to be add or update
    		fAdd.setText(i < cnt ? UPDATE : ENTER);
			}
		}
		break;

		case 400:	// account text changed
		{
			boolean f = fName.isBlank();
			// loop until no more to look at
			int fldscnt = acctflds_.count();
			int i;
			// The loop stops at the first blank required field. Add is enabled only when the name
			// and all visible, open required fields are filled, and editing is allowed.
			for (i = 0; ((i < fldscnt) && !f); i++) {
				GXItem ci = flds_[i];
				if ((ci != null) && ci.isVisible()) {
	    		f = f |
	    		(ci.isBlank() && !ci.isProtected() &&
	    			acctflds_.getRow(i).getText(AFD_REQ).equals("Y"));
	    	}
			}
	    // set the add button enabled if all required fields are good
	    f = (!f && fWrite_);
	    // Any state that enables Add counts as an edit, so cancel will ask.
	    if (f) updated_ = true;
	    fAdd.setEnabled(f);
		}
		break;

		case 500:
			// A filter combo changed: matching fields are shown, and any that were hidden are
			// cleared.
			setVisibleFields((String)value, true);
		break;

		case 1200:
			fAns_ = getText(panel).equals(YES) ? true : false;
		break;
		}
		return(ok);
	}

	/**************************************************************************/

	public boolean onOpen()
	{
		// Reloads the list from the data on each open, discarding unsaved list edits.
		updated_ = false;

		setTitle(G.gs("CTN"));

	  lst.removeAll();

	  theAcct_ = loadAcct();
	  int empLoad = theAcct_.count();
	  GRow r;
	  for (int i = 0; i < empLoad; i++) {
	  	r = theAcct_.getRow(i);
	    lst.add(formatLine(r), r);
	  }

	  lastAccount_ = null;

		// position to a new item
		if (listText_ != null) {
			// A name from setList is selected, or started as a new entry.
			setListEx(listText_);
			listText_ = null;
		}
		else {
			lst.selectNew();
			onChange(200, null, null, lst.getSelectedObject());
		}

    // The snapshot is taken after the list is filled, so loadAcctEx sends only what changes after
    // this point.
    saved_ = (GRow)theAcct_.copy();

		setCursor(fName);

		return(true);
	}

	/**************************************************************************/

  public void onStart()
	{

		apop_ = new GMessage(OMP, 4096);
		drAtt = new GRow();

    int yloc = 32;
    int xlistsize = 120;
    int listxsize = 450;
    int listysize = 0;

		lst.setMessage(200);
		lst.setNewLine(fWrite_);
		lst.setSort(true);
    lst.addColumn(xlistsize, G.gs("CTO"));	// accounting name
		add(40, yloc, 0, 144 - (2 * cyMargin) - 10, lst);

		xlistsize = xlistsize + 18;

		add(10, cyMargin - 2, new GPicture("acct2.gif"));

    // Data controls start right of the list, past the widest label.
    col1 = lst.right() + maxw_ + 20;

		// data fields
		fName = new GEntry(drAtt.defineText(NAME));
		fName.setLabelc(G.gs("CTO"));
		fName.setMaxLength(64);
		fName.setMessage(300);
		fName.setKeyMessage(400);
		add(col1, yloc, cxcol1, 18, fName);
		if (fWrite_) fName.setProtectPanel(false);

		// A field's data column is 2 plus its sequence number, less one for each filter combo
		// built before it; for example sequence 3 after one filter combo binds column 4.
		int fa = 2;	// field attribute offset from name
		int wfa = WORK1;
		int fldscnt = acctflds_.count();
		flds_ = new GXItem[fldscnt];
		wrkscnt_ = 0;
		wrks_ = new GXItem[fldscnt];
    yloc = yloc + yDelta;
		GRow att;
    GXItem ci;
    int loc;
    int offset = 0;
		boolean f;
		// Sorting by sequence keeps flds_ aligned with acctflds_ for every later index loop.
		acctflds_.sort(AFD_SEQ_ID, true);
    for (int i = 0; i < fldscnt; i++) {
    	ci = null;
    	f = false;
      // get this attrbutes row
      att = acctflds_.getRow(i);
      // y loc offset
      loc = (int)att.getNumber(AFD_SEQ_ID);
			if (att.getText(AFD_TYPE).equals("E")) {
    		flds_[i] = new GEntry(drAtt.defineText(fa + loc - offset));
				ci = flds_[i];
				// also setup a mask for the entry
				((GXBaseEntry)ci).setMask(att.getText(AFD_MASK));
			}
			else if (att.getText(AFD_TYPE).equals("C")) {
				f = att.getText(AFD_ISFILTER).equals("Y");
				// Once one filter combo exists wfa exceeds WORK1, so every later C-type definition
				// is skipped and its slot stays null.
				if (wfa > WORK1) continue;
				int tf = f ? wfa : fa + loc - offset;
				GCombo cb = new GCombo(drAtt.defineText(tf));
				if (f) {
					wrks_[wrkscnt_++] = cb;
					wfa += 2;
					offset++;
				}
				flds_[i] = cb;
				ci = cb;
				cb.removeAll();
				GRow drps = parseDrps(att.getText(AFD_DRP_TYPE), att.getText(AFD_DRPS));
				int cnt = drps.count();
				for (int ii = 0; ii < cnt; ii++) {
					String s = drps.getText(ii);
					// Drop entries are code`label; without a backtick the text serves as both.
					String[] sa = GUtil.getTokens(s, '`');
					String ca, nm;
					ca = sa[0];
					nm = (sa.length > 1 ? sa[1] : sa[0]);
					cb.add(ca, nm);
				}
				cb.setSearch(true);
			}
			if (ci != null) {
				GXBaseEntry bei = (GXBaseEntry)ci;
				ci.setObject(att.getText(AFD_FILTER));
				ci.setLabelc(att.getText(AFD_LABEL));
				ci.setTipText(att.getText(AFD_TIP));
				// Filter combos post 500 when changed; other fields post 400 so Add is
				// re-evaluated as they change.
				if (f) bei.setMessage(500);
				else bei.setKeyMessage(400);
				ci.setProtect(att.getText(AFD_PROT).equals("Y"));
				if (fWrite_) ci.setProtectPanel(false);
				// Non-filter controls start hidden; clearRecord or a list selection later decides
				// which show.
				if (!f && (att.getText(AFD_FILTER).length() >= 0)) {
					ci.setVisible(false);
				}
				// Each control sits at its sequence number times yDelta below the name entry.
				add(col1, yloc + (loc * yDelta), cxcol1, 18, ci);
			}
		}

    // add the buttons
    ci = new GGroupbox();
    ci.setBackground(Color.lightGray);
    ci.setBorder(Color.black);
    // The button box is anchored 88 pixels from the panel's right edge.
    add(cx - 88, cyMargin - 2, 80, 162, ci);

    GButtonGroup bg = new GButtonGroup();
	  add(bg);
    int lb = ci.x + 15;
		int yButton = cyMargin + 12;

    fAdd = new GButton(ENTER);
    fAdd.setMessage(100);
    add(lb, yButton, cxBut, 20, fAdd);
    fAdd.setEnabled(fWrite_);
    bg.add(fAdd);
    bg.setDefault(fAdd);

    fDelete = new GButton(DELETE);
    fDelete.setMessage(101);
    add(lb, yButton + (20 + 5), cxBut, 20, fDelete);
    fDelete.setEnabled(false);
    bg.add(fDelete);

    fDone = new GButton(CLOSE);
    fDone.setMessage(102);
    add(lb, yButton + ((20 + 5) * 2), cxBut, 20, fDone);
    bg.add(fDone);
    // Close and Cancel appear only when the panel is shown as a popup.
    fDone.setVisible(isPop());

    fCancel = new GButton(CANCEL);
    fCancel.setMessage(202);
    add(lb, yButton + ((20 + 5) * 3), cxBut, 20, fCancel);
    bg.add(fCancel);
    fCancel.setVisible(isPop());

    GText t = new GText();
    // The heading text depends on whether the list is empty and editing is allowed.
    t.setText(G.gs(((lst.count() < 1) && (fWrite_)) ? "CC4" : "LON"));
    t.setFont(G.getFont("TimesRoman", Font.BOLD, 14));
    add(50, cyMargin - 4, t);
	}

	/**************************************************************************/

	public static GRow parseDrps(String type, String drps)
	{
		GRow row = new GRow();
		String s;
		// Type L splits the list on '^' into consecutive columns; A`Alpha^B gives two entries.
		if (type.equals("L")) {
			String[] list = GUtil.getTokens(drps, '^');
			int cnt = list.length;
			for (int i = 0; i < cnt; i++) {
				row.setText(i, list[i]);
			}
		}
		else if (type.equals("T")) {
			s = drps;
		}
		else if (type.equals("C")) {
			s = drps;
		}

		return(row);
	}

	/**************************************************************************/

	private void reloadCBs()
	{
	  // The cache is cleared before each panel's combo is refilled, so each one gets the current
	  // ACT data.
	  for (int i = 0; i < teas.length; i++) {
    	tea = (TccExpense)G.getObject(teas[i]);
    	if (tea != null) {
		  	acct_ = null;
		  	cbLoadAcct(tea.fAcct);
		  }
	  }
	}

  /**************************************************************************/

  protected void setList(String oaccountName)
  {
    // Takes effect on the next onOpen, not immediately.
    listText_ = oaccountName;
  }

	/**************************************************************************/

  private void setListEx(String oaccountName)
  {
    int i = lst.find(oaccountName);

		// A known name is selected; otherwise a new entry starts with the name filled in and the
		// caret after it.
		if (i != -1) lst.select(i);
    else {
			lst.selectNew();
			drAtt.clear();
			fName.setText(oaccountName);
			int ii = oaccountName.length();
			fName.setSelection(ii, ii);
    }
    // Syncs the form and the buttons with whatever is now selected.
    onChange(200, null, null, lst.getSelectedObject());
  	setCursor(fName);
  }

	/**************************************************************************/

	private void setVisibleFields(String use, boolean reset)
	{
		String s;
		boolean v;
		int cnt = flds_.length;
    for (int i = 0; i < cnt; i++) {
    	GXItem ci = flds_[i];
    	if (ci == null) continue;
			s = (String)ci.getObject();
			// A field is visible when its filter is null, empty or equals use; for use X, filters
			// empty, X and Y give shown, shown and hidden.
			v = ((s == null) || s.equals(use) || (s.length() == 0));
			// With reset, fields becoming visible are cleared so values from another filter do not
			// carry over.
			if (reset && v && !ci.isVisible()) {
				ci.clear();
			}
			ci.setVisible(v);
		}
		lastFilter_ = use;
	}

	/**************************************************************************/

	private void updateAcct()
	{
		// Rewrites ACT from the list in list order; while creating, it also rebuilds the profile's
		// account rows.
		boolean f = GUtil.isCreating();

    GRow accts = G.data.getRow("ACT");
    GRow prof = null;
    accts.deleteAll();
    int i, cnt;
    if (f) {
			GUtil.getWho();

			prof = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
	    prof = prof.getRow(0);
	    cnt = prof.count();
	    // Valid accounts are removed from the profile, deleting from the end, while rows failing
	    // Tea.validAcct are kept; the list rows are then appended.
	    for (i = cnt - 1; i >= 0; i--) {
	      if (Tea.validAcct(prof.getRow(i))) prof.delete(i);
	    }
    }

    cnt = lst.count();
		GRow row;
    for (i = 0; i < cnt; i++) {
    	row = (GRow)lst.getObject(i);
    	accts.addRow(row);
    	if (f) prof.addRow(row);
    }
	}
}
