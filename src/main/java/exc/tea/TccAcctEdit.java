package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

/**
 * Dialog showing one expense row. All fields except the cost center combo are disabled, so only
 * _Text24 can change.
 */
public class TccAcctEdit extends GPanel {
  //  ********************************************
  //  *  Edit the cost center of an expense.
  //  ********************************************

  //  Constants.

  private static final int XSTART = 90;      //  Starting x.
  private static final int YSTART = 10;      //  Starting y.
  private static final int CXSTART = 150;    //  Starting width.

  private static final int YDELTA = 19;      //  Delta in y.

  //  Variables.

  private GRow grBuffer  = null;
  private GRow grData1_ = null;

  private GDate    fDate   = null;
  private GEntry   fName   = null;
  private GEntry   fAmt    = null;
  private GText    fAmtCur = null;

  private GEntry   fUSAmt    = null;
  private GText    fUSAmtCur = null;

  private GCombo   fAcct    = null;
  private GButton  fAdd     = null;
  private GButton  fDone    = null;

  private boolean fWrite_  = GUtil.isWrite();  //  Write access.

  /**
   *  Create the object.
   */

  public TccAcctEdit () {
    super();

    setSize(330, 150);
    grBuffer = new GRow();
  }

  /**
   *  Get data.
   */

  protected GRow getData () {
    // TccAcctE reads only the cost center from the returned row.
    return (GRow)grBuffer.copy();
  }

  /**
   *  Handle application messages.  This could
   *  be from a menu selection or from a tool bar.
   */

  public boolean onChange (int msgid, Object who, Object data1, Object data2) {
    boolean rc = true;

    String text;

    switch (msgid) {

      case 100:
        // The OK answer tells the caller to apply the cost center.
        close(GPanel.OK);
        break;

      case 102:
        close();
        break;


      //  Display the selection list of accounts.

      case 900:
        TeaAccount mv = (TeaAccount)G.createObject("exc.tea.TeaAccount");
        mv.setList(fAcct.getText());
        // The account list pops up just below the combo. Its answer arrives as 901.
        pop(mv, "", 901, fAcct.left(), fAcct.bottom() + 18 + 2);
        break;

      case 901:
        text = GPanel.getText(who);

        // A cancelled pick leaves the combo unchanged.
        if (!text.equals(GPanel.CANCEL)) {
          fAcct.setText(text);
          TeaAccount.cbLoadAcct(fAcct);
        }
        break;
    }

    return rc;
  }

  /**
   *  Setup the state of the row.
   */

  public boolean onOpen () {
    setTitle(G.gs("CC2"));
    // The account list and the currency label are filled when the panel opens, after setData has
    // loaded the row.
    TeaAccount.cbLoadAcct(fAcct);

    // set the currency text box to the current currency - the one the row
    // was created in

    fAmtCur.setText(G.getCurSymbol(grBuffer.getText(GRow._XCurr25)));

    return true;
  }

  /**
   *  Build the panel.  Create controls.
   */

  public void onStart () {
    //  Starting coordinates.

    int nX    = XSTART;
    int nY    = YSTART;

    //  Create edit entries.

    fName = new GEntry(grBuffer.defineText(GRow._Text1));
    // Each control is bound to a buffer field, so loading the buffer in setData fills the
    // controls.
    fName.setLabelc(G.gs("EXP"));
    fName.setEnabled(false);
    add(nX, nY, 210, 18, fName);

    //  Date

    nY += YDELTA;
    fDate = new GDate(grBuffer.defineDate(GRow._EDate2));
    fDate.setLabelc(G.gs("DTE"));
    fDate.setEnabled(false);
    add(nX, nY, 120, 18, fDate);

    // Amount in the primary currency

    nY += YDELTA;
    fUSAmt = new GNumber(grBuffer.defineNumber(GRow._Mni4));
    fUSAmt.setLabelc(G.gs("AMT"));
    fUSAmt.setEnabled(false);
    add(nX, nY, 120, 18, fUSAmt);

    fUSAmtCur = new GText(G.exr.getPCurrency().getSymbol());
    add(fUSAmt.right() + 5, nY, 120, 18, fUSAmtCur);

    // Original amount

    nY += YDELTA;
    fAmt = new GNumber(grBuffer.defineNumber(GRow._EmoCloc3));
    fAmt.setLabelc(G.gs("AMT"));
    fAmt.setEnabled(false);
    add(nX, nY, 120, 18, fAmt);

    fAmtCur = new GText();
    add(fAmt.right() + 5, nY, 120, 18, fAmtCur);

    nY += YDELTA;
    // The only enabled field, bound to the cost center that the caller copies back.
    fAcct = new GCombo(grBuffer.defineText(GRow._Text24));
    fAcct.setLabelc(G.gs("CTO"));
    fAcct.setEntry(false);
    add(nX, nY, 210, 18, fAcct);

    fAcct.setProtectPanel(false);

    //  Button to pick an account.

    GButton fbList = new GButton();      //  Add button.
    fbList.setTabable(false);
    fbList.setPicture("minidet2.gif");
    fbList.setBorder(Color.black);
    fbList.setMessage(900);
    add(fAcct.right(), nY + 1, 21, 15, fbList);


    //  Set up for OK/CANCEL.

    nX        = 10;
    // The buttons sit 18 high above a 5 pixel margin at the panel's bottom.
    nY        = cy - 18 - 5;         //  5 is bottom margin.

    GButtonGroup rg = new GButtonGroup();
    add(rg);

    fAdd  = new GButton(OK);
    fAdd.setMessage(100);
    add(nX, nY, 75, 20, fAdd);
    rg.add(fAdd);
    rg.setDefault(fAdd);

    nX = fAdd.right() + 20;

    fDone = new GButton(CANCEL);
    fDone.setMessage(102);
    add(nX, nY, 75, 20, fDone);
    rg.add(fDone);
  }


  /**
   * Must be called before getData, or the buffer stays empty.
   */
  protected void setData (GRow row1) {
    grBuffer.load(row1);
  }
}
