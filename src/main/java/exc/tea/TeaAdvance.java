package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GXDNumber;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

/** Travel expense advance form.
  */
class TeaAdvance extends TeaExpBase
{
  /**
   * Column indexes into the expense row.
   */
  public static final int CARRYOVERTEXT = 65;
  public static final int CARRYOVERCODE = 66;
  public static final int BALANCE       = 55;
  public static final int BALANCEUSD    = 56;
  public static final int ORIGEXPAMT    = 57;
  public static final int ORIGEXPAMTUSD = 58;
  public static final int EXPAMOUNT     = 3;
  public static final int EXPAMOUNTUSD  = 4;

  private GCombo  fCarryOver = null;          // Balance carry over item.
  private GNumber fBalance   = null;          // Amount remaining.
  private GText   fUSBalance = null;          // Balance in USD.

  private static GRow adv_ = null;

  private boolean fWrite_ = GUtil.isCreating();

  private static final String ADV = G.gs( "ADV");
  private GText fWarn = null;          //  Carry over warning.

  // Adds or removes the 'D' marker in the expense log field.
  private static void addFlag( GRow exp, boolean val)
  {
    String elog = exp.getText( 90);
    int p = elog.indexOf( 'D');
    // Does nothing when the marker is already in the wanted state.
    if( ( p == -1 && !val || ( p != -1 && val))) return;

    String nl = "";
    if( val) nl = elog + "D";
    else
    {
      StringBuffer nb = new StringBuffer();
      if( p > 0) nb.append( elog.substring( 0, p));
      // Only the first 'D' is removed: "ADB" becomes "AB".
      if( p + 1 < elog.length()) nb.append( elog.substring( p + 1));
      nl = new String( nb);
    }
    exp.setText( 90, nl);
  }

  protected boolean onAdding( GRow t1, boolean forward)
  {
    GRow carries = t1.getRow( 46);
    int l = carries.count();
    GRow carry = null;
    TccCard card = (TccCard) G.createObject( "exc.tea.TccCard");

    boolean flg_up = false;

    for( int i = 0; i < l; i++)
    {
      carry = carries.getRow( i);
      // Each CTA budget row carries its balance to the card expense named by its carry-over code.
      // That expense is re-tagged CTB and linked back to this advance's code (column 15).
      if( TccExpense.getCode( carry).equals( "CTA"))
      {
        String ccode = carry.getText( CARRYOVERCODE);
        GRow crd = (GRow) card.getExpense( ccode).copy();
        if( crd != null)
        {
          String text = "";
          crd.setText( 0, "CTB");
          crd.setText( 1, TccBase.exp.get( "CTB").text_);
          crd.setText( 13, carry.getText( 13));
          crd.setText( 12, carry.getText( 12));
          crd.setText( CARRYOVERCODE, t1.getText( 15));

          addFlag( crd, true);
          flg_up = true;
        }
        card.applyExpense( ccode, crd);
      }
    }

    // The advance is marked only if at least one carry-over was applied.
    if( flg_up) addFlag( t1, true);

    return true;
  }
  /** Invokes change method.
    */
  public boolean onChange( int type, Object xx, Object x, Object y)
  {
    switch( type)
    {
      // 123 is the message the carry-over combo sends.
      case 123:
        if( GUtil.isCreating())
        {
          updateCarryCode();
          updateWarning();
        }
        break;
      default: break;
    }
    return true;
  }

  /** Validates advance form.
    * @param drExp expense row
    * @return true if valid
    */
  protected boolean onCheck( GRow drExp)
  {
    if( !GUtil.isCreating()) return true;
    GRow exp = drExp;
    boolean flag = false;
    if( !e.isCard( exp)) e.errorBox( G.gs( "EOEC"));
    else if( super.onCheck( exp))
    {
      // Apply US Dollar amount. Foreign only.

      setUSAmount( exp);

      // Require carry over code.

      if( fCarryOver.isVisible() && fCarryOver.isBlank()) e.error( fCarryOver, GPanel.REQUIRED);
      else if( !updateCarryCode()) return false;
      else
      {
        exp.setText( 16, GUtil.NO);
        flag = true;
        ((TccCard)G.createObject( "exc.tea.TccCard")).setAdvanceBalance( exp);
      }
    }
    return flag;
  }

  /** Deletes advance form.
    * @param drExp expense row
    * @return true if valid
    */
  protected boolean onDelete( GRow drExp)
  {
    return onDeleteEx( drExp, e);
  }

  /**
   * Undoes onAdding. It clears the marker and carry-over code of each carried card expense,
   * removes it, then removes the advance's own card entry. It returns false when anything was
   * undone.
   */
  protected static boolean onDeleteEx( GRow t1, TccExpense EX)
  {
    GRow budgets = t1.getRow( 46);
    int l = budgets.count();
    GRow carry   = null;
    TccCard card = (TccCard)G.createObject( "exc.tea.TccCard");
    GRow  crd    = null;

    boolean flg_up = false;
    for( int i = 0; i < l;i++)
    {
      carry = budgets.getRow( i);
      if( TccExpense.getCode( carry).equals( "CTA"))
      {
        String ccode = carry.getText( CARRYOVERCODE);
        crd = card.getExpense( ccode);
        addFlag( crd,         false);
        crd.clear( CARRYOVERCODE);
        card.removeCard( ccode);
        flg_up = true;
      }
    }

    if( flg_up)
    {
      String ecode = t1.getText( 15);
      addFlag( card.getExpense( ecode), false);
      card.removeCard( ecode);

      // Uncheck carry over in e.

      if( EX.getSpread() instanceof TccSpread)
        EX.clearExpense();

      return false;
    }
    else return true;
  }
  /** Displays advance form.
    * @param drExp expense row
    */
  protected void onDisplay( GRow drExp)
  {
    super.onDisplay( drExp);

    // Convert zero original balance.


    if( drExp.getNumber( ORIGEXPAMT) == 0.0)
    {
      drExp.setNumber( ORIGEXPAMT, drExp.getNumber( EXPAMOUNT));
      drExp.setNumber( ORIGEXPAMTUSD, drExp.getNumber( EXPAMOUNTUSD));
    }

    setUSBalance( drExp);

    onChange( 123);
  }

  /** Initializes advance form.
    * @param drExp expense row
    */
  protected void onStart( GRow drExp)
  {
    super.onStart( drExp);

    fBalance = new GNumber( drExp.defineNumber( BALANCE));
    fBalance.setLabelc( G.gs( "RB1"));
    fBalance.setProtect( true);
    fBalance.setTipText( G.gs( "TRA"));
    if( !GUtil.de) e.add( 87, TccExpense.line[4], 120, 19, fBalance);

    // USD Balance.

    fUSBalance = new GText();
    drExp.defineNumber( BALANCEUSD).setDecimal( 2);
    fUSBalance.setVisible( false);
    e.add( 209, TccExpense.line[4]+2, 60, 16, fUSBalance);

    // Carry over item.

    adv_ = G.getList( "SYS_ADV");

    fCarryOver = new GCombo( drExp.defineText( CARRYOVERTEXT));
    fCarryOver.setLabelc( G.gs( "CBT"));
    fCarryOver.setEntry( false);
    fCarryOver.setMessage( 123);
    fCarryOver.setTipText( G.gs( "WTD"));  // Carry over to card
    if( !GUtil.de)
    {
      e.add( 87, TccExpense.line[5], 180, 19, fCarryOver);
      int l = adv_.count();
      GRow adv = null;

      for( int i = 0; i < l; i++)
      {
        adv = adv_.getRow( i);
        fCarryOver.add( adv.getText( 1));
      }
    }

    // Carry over warning.

    fWarn = new GText( G.gs( "COCM"));
    fWarn.setForeground( Color.white);
    fWarn.setBackground( Color.red);
    fWarn.setBorder( Color.black);
    fWarn.setVisible( false);
    if( !GUtil.de) e.add( 88, TccExpense.line[6]+1, fWarn);



    drExp.setText( 16, GUtil.NO);

    // Taken after the advance fields are added, so they are part of the common field list.
    e.commonFieldsML_ = e.getItems().copy();
  }

  /** Protects data.
    * @param isView true for view
    * @param isEditable true if editable
    */
  protected void protectData( boolean isView, boolean isEditable)
  {
    // Protect carry over if it exists.

    boolean flg =  e.type_ != 1 &&
                   fCarryOver.isVisible() && !fCarryOver.isBlank();

    fCarryOver.setProtect( flg);

    if( !GUtil.isCreating()) return;

    // Disable add and enter buttons when there is neither amount nor balance.

    if( e.fAmt.getNumber() == 0 && fBalance.getNumber() == 0)
    {
      e.fAdd.setEnabled( false);
      e.fEnter.setEnabled( false);
    }
  }

  /** Convert USD amount.
    * @param drExp expense row
    */
  private void setUSAmount( GRow drExp)
  {
    double amt = drExp.getNumber( EXPAMOUNT);

    double rate = e.fRate.getNumber();
    // Any rate other than 1.0 means a foreign currency.
    boolean xch = rate == 1.0? false : true;

    // Compare current balance with previous balance.

    GXDNumber odec = drExp.number( ORIGEXPAMT);
    int dec = odec.getDecimal();
    double d = GUtil.round( odec.getNumber(), dec)
      - GUtil.round( amt, dec);
    // d > 0 means the amount was reduced below the original. Only then is the US amount
    // recomputed, for example 80.00 at rate 0.8 gives 100.00. Otherwise the stored US amount is
    // kept.
    if( d > 0)
    {
      if( xch) amt = G.round( amt / rate);
    }
    else if( xch) amt = drExp.getNumber( EXPAMOUNTUSD);

    drExp.setNumber( EXPAMOUNTUSD, amt);
    if( xch) e.fUSAmt.setText( G.formatC( amt));

    // Calculate balance and display in US dollars.

    double newbal = GUtil.round( drExp.getNumber( ORIGEXPAMT) -
      drExp.getNumber( EXPAMOUNT), dec);
    fBalance.setNumber( newbal);
    drExp.setNumber( BALANCEUSD, G.round( drExp.getNumber( ORIGEXPAMTUSD) -
      drExp.getNumber( EXPAMOUNTUSD)));

    setUSBalance( drExp);

    // Proportional currency conversion of the budget rows.

    GRow brds = (GRow) drExp.field( 46);
    if( brds == null) return;

    double proptotal = drExp.getNumber( EXPAMOUNTUSD);
    double brd_amt_usd = 0.0;
    double brd_frd_usd = 0.0;
    double brdtotal_great = 0.0;
    double brdt_amt = 0.0;
    GRow r = null;
    int l = brds.count();
    for( int i = 0; i < l; i++)
    {
      r = brds.getRow( i);
      brdt_amt = r.getNumber( EXPAMOUNT);
      brd_amt_usd = GUtil.round( brdt_amt / rate, dec);
      brdtotal_great += brd_amt_usd;
      r.setNumber( EXPAMOUNTUSD, brd_amt_usd);
    }

    // Compare proportion total to actual.

    if( l > 0 && proptotal != 0)
    {
      brdtotal_great = G.round( brdtotal_great);
      // Rounding drift goes to the last budget row, which r still holds. Three rows of 10.00 at
      // rate 3 give 3.33 each, or 9.99; against a total of 10.00 the last row becomes 3.34.
      if( brdtotal_great != proptotal)
      {
        r.setNumber( EXPAMOUNTUSD, G.round( (r.getNumber( EXPAMOUNTUSD) + (proptotal - brdtotal_great))));
      }
    }
  }

  /** Sets US balance.
    * @param drExp expense row
    */
  private void setUSBalance( GRow drExp)
  {
    // Carry over is visible only if there are budgets and if there is a balance.

    boolean vflag = drExp.getRow( 46).count() > 0 &&
                    drExp.getNumber( BALANCE) != 0;

    fCarryOver.setVisible( vflag);
    if( !vflag) fWarn.setVisible( false);

    // Balance in e.

    fBalance.setVisible( vflag);
    // The US balance is shown only for a foreign rate and a visible balance.
    vflag = e.fRate.getNumber() != 1 &&
            fBalance.isVisible();
    fUSBalance.setVisible( vflag);
    if( vflag)
    {
      String buf = G.format( drExp.getNumber( BALANCEUSD));
      fUSBalance.setText( G.exr.parseText( " &1 ", buf));
    }
  }

  /** Updates carry over code.
    * @return true if valid code
    */
  private boolean updateCarryCode()
  {
    String text = fCarryOver.getText();
    // Empty text is valid and leaves the stored code unchanged. Text not in the list returns
    // false.
    if( text.length() > 0)
    {
      if( adv_.findRow( 1, text) == null)
      {
        return false;
      }
      else e.drExp.setText( CARRYOVERCODE,
        adv_.findRow( 1, text).getText( 0));
    }
    return true;
  }

  /** Updates carry over warning.
    */
  private void updateWarning()
  {
    // Warns when a balance remains and the chosen code is CARRY.
    fWarn.setVisible( fBalance.getNumber() != 0 &&
                      e.drExp.getText( CARRYOVERCODE).equals( "CARRY"));
  }
}
