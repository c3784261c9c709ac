package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
 * Lists each expense, or its detail lines, with its cost center, and beside it a summary of
 * amounts and percentages per cost center. Only the cost center of a listed row can be changed.
 */
public class TccAcctE extends GPanel {
  //  ******************************************************************************
  //  *  Cost center allocation of expenses.
  //  *
  //  ******************************************************************************

  //  ************************************************
  //  *  Constants.
  //  ************************************************

  private static final int NAME    = 0;
  private static final int AMT     = 1;
  private static final int PERCENT = 2;

  private static final int XSTART = 90;      //  Starting x.
  private static final int YSTART = 10;      //  Starting y.
  private static final int CXSTART = 150;    //  Starting width.
  private static final int CXBUT = 50;       //  Small button.

  private static final int YDELTA = 19;      //  Delta in y.

  //  ************************************************
  //  *  Variables.
  //  ************************************************

  private GRow        grData1_ = null;

  private GButton     fChange  = null;
  private GButton     fDone    = null;

  private GList lst1 = null;
  private GList lst2 = null;

  private boolean     updateok_;

  //  Sort field for each column of the expense list.
  private int FLDS_[] = {
      1, 2, 3, 4, 24
  };

  private TccAcctEdit    te_ = null;

  private TccExpense theExp_ = null;

  private String   savePanType_ = null;

  public TccAcctE () {
    super();
    setSize(668, 315);
  }

  /**
   * Five cells in the column order of lst1. The original amount is shown in the row's own
   * currency; the next cell is _Mni4, under the primary currency column.
   */
  private String[] formatLine1 (GRow grow) {
    String s[] = new String[5];

    s[0] = grow.getText(GRow._Text1);
    s[1] = WCDate.getMDY(grow.getDate(GRow._EDate2));
    s[2] = G.formatC(grow.getNumber(GRow._EmoCloc3),
                     grow.getText(GRow._XCurr25),
                     false);
    s[3] = G.format(grow.getNumber(GRow._Mni4));

    s[4] = grow.getText(GRow._Text24);
    return s;
  }

  /**
   * The percent cell is blank when it is zero. loadTotList stores zero for every entry when any
   * total is negative.
   */
  private String[] formatLine2 (GRow grow) {
    String s[] = new String[3];
    double amount;

    //  Return the cost center name.

    s[0] = grow.getText(GRow._Text0);

    //  Return the amount.

    amount = grow.getNumber(GRow._Mni1);
    s[1] = G.format(amount);

    //  Return percent.

    if (grow.getNumber(GRow._Number2) != 0.0)
      s[2] = GUtil.format(grow.getNumber(GRow._Number2), 2);
    else
      s[2] = "";

    return s;
  }

  /**
    *  Load the detail listbox.
    */

   private void loadExpList () {
     //  **********************************************
     //  *  For all expenses.
     //  **********************************************

     //  Initialize local variables.

     grData1_ = G.data.getRow("EXP");

     int nRows = grData1_.count();

     lst1.removeAll();

     for ( int kr = 0; kr < nRows; kr++ ) {
       GRow r1 = grData1_.getRow(kr);

       // a new GRow that has details or if not just use the expense row

       GRow rRow = r1.getRow(46);
       // Child row 46 holds detail lines. When there are any, each detail line is listed in place
       // of the expense, so edits land on the detail row.
       int nRows1  = rRow.count();

       if(nRows1!=0) {
         for (int i=0; i< nRows1; i++) {
           r1 = rRow.getRow(i);
           lst1.add(formatLine1(r1), r1);
         }
       }
       else {
         lst1.add(formatLine1(r1), r1);
       }
     }

     lst1.select(0);
   }

  /**
   * Groups the expense rows, or their detail lines, by the cost center text in _Text24 and sums
   * _Mni4 into _Mni1 of one output row per cost center. Entries keep the order in which each cost
   * center first appears.
   */
  private void loadTotList () {
    //  **********************************************
    //  *  For all expenses.
    //  **********************************************

    //  Initialize local variables.

    GRow drTab = new GRow();   //  Output table.

    GRow grData1 = G.data.getRow("EXP");
    int nRows = grData1.count();

    lst2.removeAll();

    int nTabRow = 0;

    GRow grow  = null;

    //if using detail lines assign the child GRow of details to theRow
    GRow theRow;
    GRow singleRow = new GRow();   //  Holds an expense without details.
    GRow gr1;
    int nRows1;

    //  For each journal row . . .

    for (int kr = 0; kr < nRows; kr++) {

      // a new GRow that has details or if not just use the expense row

      gr1 = grData1.getRow(kr);
      GRow rRow = gr1.getRow(46);

      if(rRow.count()>0) {
        theRow = rRow;
        nRows1 = rRow.count();
      }
      else {
        nRows1 = 1;
        // One holder is reused for every expense without details. Slot 0 is overwritten each time,
        // so it always holds exactly one row.
        singleRow.setRow(0,gr1);
        theRow = singleRow;
      }

      for (int i=0; i< nRows1; i++) {
        gr1 = theRow.getRow(i);
        String ctc = gr1.getText(GRow._Text24);
        int k=0;

        //  For each destination table entry . . .

        for (k=0; k<nTabRow; k++) {
          //  Find the matching entry.

          grow = drTab.getRow(k);

          // Exact, case-sensitive match on the cost center text. A linear search is used, so the
          // work grows with expenses times cost centers.
          if (grow.getText(0).equals(ctc))
            break;
        }

        // The loop ran to the end without a match, so this cost center is new and gets an entry
        // with a zero amount.
        if (k == nTabRow) {

          grow = new GRow();
          grow.setText(0, ctc);
          drTab.addRow(grow);
          nTabRow++;
        }

        grow.setNumber(GRow._Mni1,grow.getNumber(GRow._Mni1)+gr1.getNumber(GRow._Mni4));
      }
    }

    //  **********************************************
    //  *  Fill up the listbox.
    //  **********************************************

    double dTot = 0.0;

    boolean bAllPositive = true;
    double dCurrPct = 0.0;
    double dPct = 0.0;
    double dAmt = 0.0;

    //  Calculate total amount.

    for (int kr=0; kr<nTabRow; kr++) {
      //  Total up the amount column.

      grow = drTab.getRow(kr);
      // A single negative total turns off percentages for all entries.
      if (grow.getNumber(GRow._Mni1) < 0)
        bAllPositive = false;

      dAmt = grow.getNumber(GRow._Mni1);
      dTot += dAmt;
    }

    // The last entry takes the remainder, so rounding never leaves the column short of 100. For
    // example, totals 10, 20 and 30 give 16.67 and 33.33, and the last gets 100 - 50 = 50.
    for (int kr=0; kr<nTabRow; kr++) {
      grow = drTab.getRow(kr);

      //  The last entry takes the remainder so the total is 100%.
      if (kr+1 == nTabRow)
        dPct = (100 - dCurrPct);
      else
        dPct = (grow.getNumber(GRow._Mni1) / dTot) * 100;
      grow.setNumber(GRow._Number2, bAllPositive ? dPct : 0);

      dCurrPct += dPct;

      lst2.add(formatLine2(grow), grow);
    }
  }

  /**
   *  Handle application messages.  This could
   *  be from a menu selection or from a tool bar.
   */

  public boolean onChange (int msgid, Object who, Object data1, Object data2) {
    // 100 opens the editor for the selected row, and its answer comes back as 101.
    Object dr;

    boolean rc = true;
    String s[];
    String answer;

    switch (msgid) {

      case 100:
        dr = lst1.getSelectedObject();

        te_ = (TccAcctEdit)G.createObject("exc.tea.TccAcctEdit");
        te_.setData((GRow)dr);
        pop(te_, "", 101);
        break;

      //  ********************************************
      //  *  Apply the edited cost center.
      //  ********************************************

      case 101:
        answer = GPanel.getText(who);

        // check if the edit was confirmed
        if (answer.equals(GPanel.OK)) {
          GRow r1;
          GRow rSelected;

          r1 = te_.getData();


          s = formatLine1(r1);

          // Only the cost center is taken from the edited copy. The list object is the data row
          // itself, so setting it here changes what loadTotList reads.
          rSelected = (GRow)lst1.getSelectedObject();
          int ctc = GRow._Text24;
          rSelected.setText(ctc, r1.getText(ctc));

          lst1.replace(s, rSelected);

          // save the changes to the expense rows and regenerate the summary

          theExp_.reloadBuffer();
          // The summary is rebuilt from the data so the per-cost-center totals reflect the new
          // assignment.
          loadTotList();
        }
        break;

      case 102:
       close();

        break;

      //  Selection changed.

      case 200:
        // Change stays disabled until a row is selected, and then only with update rights.
        fChange.setEnabled(updateok_);
        break;

      //  Prompt.

      case 1000:
        // savePanType_ must be set here before onStart, because onStart compares it and adds the
        // Close button only for "B".
        s = (String[])data2;
        s[0] = "B";
        s[1] = "N";
        savePanType_ = s[0];

        int iWho = GUtil.getWho();

        if(TccBase.getAccounting("EXPENSE"))
          return true;
        else
          return TccBase.isAccounting("TOTAL") ? false :
                 ((iWho == 32) || (iWho == 2));

      //  Set button name.

      case 1800:
        s = (String[])who;
        s[0] = G.gs("AC4");
        break;
    }

    return rc;
  }

  public boolean onOpen () {
    // updateok_ is set in onStart, so the title depends on onStart having run first.
    setTitle(G.gs(updateok_ ? "ARC" : "ARA"));

    loadExpList();
    loadTotList();

    return true;
  }

  public void onStart () {
    // Write access, except for who code 2 when ACCTAPP is "N".
    updateok_ = GUtil.isWrite() &&
        !(GUtil.getWho() == 2 &&
          G.vars.getText("ACCTAPP").equals("N"));

    theExp_ = (TccExpense)G.getObject("exc.tea.TccExpense");

    //  Draw the label.

    int nX = 5;
    int nY = 3;
    GXItem forJBuild;



    forJBuild = new GPicture("acct2.gif"); add(nX, nY, forJBuild);

    // Determine the local currency

    String currency = G.exr.getPCurrency().getSymbol();

    // forJBuild keeps the last control so the next one can be placed from its edges.
    nY = forJBuild.top() + 35;
    forJBuild = lst1 = new GList();
    lst1.setMessage(200);
    lst1.setSort(true);
    lst1.addColumn(130, G.gs("EXP"));
    lst1.addColumn(50,  G.gs("DTE"), 4);
    lst1.addColumn(100, G.gs("AMT"), 3);
    lst1.addColumn(60, currency, 3);
    lst1.addColumn(100, G.gs("CTO"));

    add(1, nY, 0, 246, lst1);

    nX = forJBuild.right() + 2;

    forJBuild = lst2 = new GList();
    lst2.addColumn(90, G.gs("CTO"));
    lst2.addColumn(60, currency, 3);
    lst2.addColumn(35, "%", 3);

    lst2.setTabable(false);
    lst2.setSelection(false);

    // The summary list starts 18 below the top of lst1, leaving room for the label added below,
    // and is half as tall as lst1.
    add(nX, lst1.top() + 18, 0, lst1.cy/2, forJBuild);

    // Create a label for the total section

    GText lblTot = new GText(G.gs("SUM"));

    Font fontUsed = G.getFont("TimesRoman", Font.BOLD, 14);
    lblTot.setBorder(Color.black);
    lblTot.setBackground(G.COLOR_PANEL_BACKGROUND);
    lblTot.setFont( fontUsed );

    add(lst2.left() + 1, lst1.top(), lst2.cx - 3, 18, lblTot );

    //  **********************************************
    //  *  Create buttons.
    //  **********************************************

    //  Create a group.

    GButtonGroup rg = new GButtonGroup();
    add(rg);

    //  Set up the buttons.

    nX = lst1.left() + 10;
    nY = lst1.bottom() + 5;

    if (savePanType_.equals("B")) {
      fDone = new GButton(CLOSE);
      fDone.setMessage(102);
      add(nX, nY, 75, 20, fDone);
      rg.add(fDone);
      rg.setDefault(fDone);
      nX = fDone.right() + 20;
    }

    fChange  = new GButton(G.gs("CCT") + "...");
    fChange.setMessage(100);
    // Enabled by message 200 once a row is selected.
    fChange.setEnabled(false);
    add(nX, nY, 150, 20, fChange);
    rg.add(fChange);
  }

  /**
   * col indexes FLDS_, which has one sort field per column of lst1, so col must be 0 to 4.
   */
  public boolean sortList (GVector vc, int col, boolean bDir) {
    GUtil.sortList(vc, bDir, FLDS_[col]);
    return true;
  }
}
