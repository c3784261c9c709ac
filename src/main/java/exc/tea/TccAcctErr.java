package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * Lists accounting errors, with buttons to adjust accounts or to open the allocation panel.
 */
public class TccAcctErr extends GPanel {
  //  ****************************************************
  //  *  List of accounting errors.
  //  ****************************************************

  //  Variables.

  private GList lst1 = null;

  private static final int cyCell    = 18;

  private GRow drData = null;
  private GRow gr_ = null;

  public TccAcctErr () {
    super();
    setSize(510, 160);
  }

  private String[] formatLine (GRow grow) {
    String s[] = new String[2];

    s[0] = grow.getText(0);
    s[1] = grow.getText(1);

    return s;
  }

  /**
   *  Handle application messages.  This could
   *  be from a menu selection or from a tool bar.
   */

  public boolean onChange (int msgid, Object who, Object data1, Object data2) {
    switch (msgid) {

      case 100:
        close(GPanel.OK);
        break;

      //  ********************************************
      //  *  Accounts.
      //  ********************************************

      case 200:
        pop(G.createObject("exc.tea.TeaAccount"));
        break;

      //  ********************************************
      //  *  Allocation of expenses or of all items.
      //  ********************************************

      case 300:
        pop(G.createObject("exc.tea.TccAcctE"));
        break;

      case 301:
        GPanel all = G.createObject("exc.tea.TccAcctPA");
        // The Accounts tab leaves it disabled while another tab shows, and a disabled panel
        // takes no click or key in the popup.
        all.setEnabled(true);
        pop(all);
        break;
    }

    return true;
  }

  public boolean onOpen () {
    GRow r1;
    int nRows;

    // Without new rows from setRows, the list keeps what it showed before.
    if (drData!=null) {

      lst1.removeAll();

      nRows = drData.count();

      for (int kr=0; kr<nRows; kr++) {
        r1 = drData.getRow(kr);
        lst1.add(formatLine(r1), r1);
      }

    }

    setCursor(lst1);
    lst1.select(0);
    // Cleared so that a later open without new rows does not reload the same rows again.
    drData = null;

    return true;
  }

  public void onStart () {
    GPicture forJBuild;
    GXItem tmpr;

    int nX, nY;

    //  Static text.

    forJBuild = new GPicture("stop2.gif");

    setTitle(G.gs("AEP"));

    nY = 3;
    nX = 1;
    add(nX, nY, forJBuild);

    //  Listbox.

    nX = 1 + 37;
    nY = 3;

    lst1 = new GList();
    lst1.setBorder(Color.black);
    lst1.setMessage(800);
    lst1.addColumn(125, G.gs("ET1"), 4);
    lst1.addColumn(300, G.gs("DET"));

    // Tall enough for seven rows of cyCell.
    add(nX, nY, 0, cyCell*7, lst1);

    // set up OK button
    GButtonGroup radioGroup = new GButtonGroup();
    add(radioGroup);

    GButton buttonOK = new GButton(OK);
    buttonOK.setMessage(100);
    // All three buttons sit on one line above the bottom edge.
    add(20, cy-cyCell-6, 60, 20, buttonOK);
    tmpr = buttonOK;
    radioGroup.add(buttonOK);
    radioGroup.setDefault(buttonOK);

    // set up Adjust Accounts button
    GButton bMV = new GButton(G.gs("CA2") + "...");
    bMV.setMessage(200);
    add(tmpr.right() + 15, cy-cyCell-6, 190, 20, bMV);
    tmpr=bMV;
    radioGroup.add(bMV);

    // determine if accounting for expenses of everything
    boolean bExp = TccBase.acctInd_.getText().equals("EXPENSE");

    // choose the label of the allocation button
    GButton bSI;
    // Expense accounting opens the expense allocation panel (300). Otherwise the all-items panel
    // opens (301).
    if( bExp)
      bSI = new GButton(G.gs("CEL") + "...");
    else
      bSI = new GButton(G.gs("CAL"));

    // set up the allocation button
    bSI.setMessage( bExp ? 300:301);
    add(tmpr.right() + 15, cy-cyCell-6, 190, 20, bSI);
    radioGroup.add(bSI);
  }

  /**
   * The rows need two text cells each and are shown on the next onOpen.
   */
  public void setRows(GRow gr) {
    drData = gr;
  }
}
