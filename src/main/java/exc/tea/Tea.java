package exc.tea;

import exc.client.WCVector;
import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/** Constans, variables, overrides, and interface methods for Travel Expense.
  */
public class Tea extends TccBase
{
  static protected final int BYPASS   = 0;    // Bypass.
  static protected final int NOBYPASS = 1;    // No bypass.
  static protected final int CCOPY    = 2;    // Copy card declaration.

  static protected final int VERSION = 1; // Module version.

// Class static variables.

  private static boolean exec_ = false;
  private static boolean compcar_ = false;

// Protected static inst variables.

  protected static GRow acctdefs_ = null;    // Account definitions table.

// Static methods.


  /** Filter form services.
    * @param ou touch & dept
    * @return true if to use
    */
  public static boolean filterForm( String[] ou)
  {
    return true;
  }

  /** Generates gen changed.
    * @param gencode gen code
    * @param val gen value
    */
  public static void genChanged( String gencode, boolean val)
  {
    TccBase.genChanged( gencode, val);
  }

  /**Gets accum row
    * @return accum row
    */
  protected static GRow getAccum()
  {
    return TccBase.car.getAccum();
  }

  /** Gets compcar value
    * @return true if compcar
    */
  public static boolean getCompCar()
  {
    return compcar_;
  }

  /** Gets exec value
    * @return true if exec
    */
  public static boolean getExec()
  {
    return exec_;
  }

  /** Gets review informations for received panel
    * @param p panel
    * @param pos position
    * @param width width    
    * @return position
    */
  public static int[] getReviewInfo( GPanel p, int[] pos, int width)
  {
    // newpos is the caller's own array, so the caller's position is updated in place as well as
    // returned.
    int[] newpos = pos;
    int x = newpos[0];
    int y = newpos[1];
    GRow profile = G.data.getRow( "PROFILE");
    String copytext = null;;

  // Display copy text.

    if( GUtil.getWho() == 8)
    {
      copytext = G.vars.getText( "D:COPYTEXT");
      if( copytext.length() > 0)
      {
        String tokens[] = GUtil.getTokens( copytext, '|');
        // Copy text always starts at the top of the panel, whatever y came in. Each token takes 13
        // pixels, then a 5 pixel gap: three tokens leave y at 44.
        y = 0;
        for( int i = 0; i < tokens.length; i++)
        {
          p.add( x, y, new GText( tokens[i]));
          y += 13;
        }
        y += 5;
      }
    }

  // Display employee name - company info.

    GXItem gb1 = new GGroupbox();
    gb1.setResize( 2);
    gb1.setBackground( G.COLOR_PANEL_BACKGROUND);
    p.add( x, y, width, 25, gb1);
    // This indents the contents 5 pixels inside the group box. The name line sits 3 pixels below
    // the top of the 25 pixel box.
    x += 5;
    y += 3;
    GXItem t1 = new GText( FeProfile.getFullName( profile));
    t1.setFont( G.getFont( "Helvetica", Font.BOLD, 17));
    p.add( x, y, t1);
    y += 20;

  // Display report info.

    GXItem gb2 = new GGroupbox();
    gb2.setResize( 2);
    gb2.setBackground( Color.white);
    p.add( x - 5, y, width, 80, gb2);
    // Values go in a column 125 pixels right of the starting x, and labels go 10 pixels right of
    // it (x - 115).
    x += 120;
    p.add( x - 115, y, new GText( G.gs( "TE0") + ":"));
    GRow r = G.data.getRow( "CLM");
    double amt = r.getNumber( 12);
    p.add( x, y, 80, 0, new GText( G.formatC( amt)));
    y += 15;

    p.add( x - 115, y, new GText( G.vars.getText( "SYS@EMPNO")));
    p.add( x, y, new GText( profile.getText( 1)));
    y += 15;

    p.add( x - 115, y, new GText( G.gs( "RN1") + ":"));
    p.add( x, y, new GText( r.getText( 3)));

    // Undoes the 5 + 120 offset, so the returned x equals the incoming x.
    x -= 125;
    // The next content starts 2 pixels below the report box, however many rows were placed in it.
    y = gb2.bottom() + 2;
    newpos[0] = x;
    newpos[1] = y;

    return newpos;
  }

  /** Gets receipt summary information.
    * @param rcpt receipt
    * @return two dimentional array containing receipt summary data
    */
  protected static String[][] getSummGen( String rcpt)
  {
    int i;
    int cnt;
    String[][] ss = TccBase.getPrintDefaults( rcpt);
    GRow clm = G.data.getRow( "CLM");
    boolean flag;
    double amt;
    String vstr;
    String qstr;

    cnt = ss.length;
    amt = 0.0;
    vstr = "";
    qstr = "";

    for( i = 0; i < cnt; i++)
    {
      // Rows coded "*U<n>" are filled in here. Column 0 becomes the show flag "1" or "0", column 1
      // the label and column 2 the value.
      if( ss[i][0].startsWith( "*U"))
      {
        switch( GUtil.str2int( ss[i][0].substring( 2)))
        {
          case 0: // Store cash advances.
            // Shown only when the GENSPO position of the claim's question string (column 32) holds
            // 'X'.
            flag = TccBase.ensureQuesSize( 
              clm.getText( 32))
              .charAt( TccBase.findGenIndex( "GENSPO")) == 'X';
              if( flag)
            {
              ss[i][0] = "1";
              ss[i][1] = G.gs( "STO");
              ss[i][2] = clm.getText( 23);
            }
            else ss[i][0] = "0";
            break;
          default:
            // Unknown "*U" numbers are hidden.
            ss[i][0] = "0";
            break;
        }
      }
    }

    return ss;
  }

  /** Gets receipt summary information.
    * @param rcpt receipt
    * @return two dimentional array containing receipt summary data
    */
  protected static String[][] getTransSum( String rcpt)
  {
    int i;
    int cnt;
    String[][] ss = TccBase.getPrintDefaults( rcpt);
    GRow clm = G.data.getRow( "CLM");
    double amt;
    String vstr;
    String qstr;

    cnt = ss.length;
    amt = 0.0;
    vstr = "";

    for( i = 0; i < cnt; i++)
    {
      if( ss[i][0].startsWith( "*U"))
      {
        qstr = ss[i][0].substring( 2);
        amt = 0.0;
        switch( GUtil.str2int( qstr))
        {
          case 0: // Store cash advances.
            amt = clm.getNumber( 23);
            // Label and amount are filled even when the row is hidden because the amount is zero.
            ss[i][0] = amt != 0.0? "1" : "0";
            ss[i][1] = G.gs( "STO");
            ss[i][2] = G.format( amt);
            break;
          default:
            ss[i][0] = "0";
            break;
        }
      }
    }

    return ss;
  }

  /** Determines if expense form is visible.
    * @param formId form id
    * @return true if visible
    */
  protected static boolean isMainVisible( String formId)
  {
    boolean flg = true;

    // REV is hidden from the creator, GEN is always visible, and unknown ids default to visible.
    if( formId.equals( "REV")) flg = !GUtil.isCreator();
    else if( formId.equals( "GEN")) {}
    else if( formId.equals( "POP"))
    {
      // POP shows only while creating, and only if the first prefill has rows or some expense has
      // column 15 filled.
      flg = GUtil.isCreating();
      if( flg)
      {
        flg = TccBase.getPrefill( 0).count() > 0;
        if( !flg)
        {
          GRow exp = G.data.getRow( "EXP");
          int l = exp.count();
          for( int i = 0; i < l && !flg; i++)
          {
            if( !exp.getRow( i).isBlank( 15)) flg = true;
          }
        }
      }
    }

    return flg;
  }

  /** Determines if question is visible.
    * @param ques ques
    * @param piq msg state
    * @param qloc ques location
    * @return true if visible
    */
  protected static boolean isQuesVisible(
    String[][] ques, boolean[] piq, String qloc[])
  {
    GRow exp = G.data.getRow( "EXP");
    int l = exp.count();
    boolean flag = false;
    String qcards = G.vars.getText( "QUECRD");
    boolean[] piq0 = piq;
    // Flags are rebuilt from scratch. piq0 is the same array as piq, so the old state is read
    // below before it is overwritten.
    boolean[] piq1 = new boolean[ piq0.length];
    String buf = "";
    int offset = 0;
    String expcode;
    GRow e1;

    for( int i = 0; i < l; i++)
    {
      e1 = exp.getRow( i);
      expcode = e1.getText( 0);
      if( "TEA/TEG".indexOf( GUtil.getFormType()) != -1)
      {
        // Expense codes listed in QUECRD as "/code/", other than card notices, turn on the CRD
        // question.
        if( qcards.indexOf( "/" + expcode + "/") != -1 &&
          !"CARD".equals( e1.getText( 21))) // Not Card Notice
        {
          offset = TccBase.findQues( ques, "CRD");
          piq1[offset] = true;
          String expname = e1.getText( 1);
          // Each expense name is added once, with a trailing "/".
          if( ( "/" + buf).indexOf( "/" + expname + "/") == -1)
          {
            buf += expname + "/";
          }
        }
      }
    }

    if( buf.length() > 0)
    {
      String[] parms = new String[1];
      // The trailing "/" is dropped. offset is the CRD question here, because buf is only filled
      // after offset is set.
      parms[0] = buf.substring( 0, buf.length() - 1);
      ques[offset][2] = GUtil.parseText( ques[offset][2], parms);
    }

    boolean upd = false;
    flag = false;
    for( int i = 0; i < piq1.length; i++)
    {
      if( piq1[i])
      {
        // upd is true only if some question that was off is now on.
        upd |= piq0[i] == false;
        flag = true;
      }
      // This must follow the comparison above, because it overwrites the old flag at the same
      // index.
      piq[i] = piq1[i];
    }

    qloc[1] = upd? "Y" : "N";

    return flag;
  }

  /** Loads Account definitions.
    */
  protected static void loadAcctDefs()
  {
    acctdefs_ = TeaAccount.loadAcctDefs();
    // A null table is reported as an error; acctdefs_ stays null.
    if( acctdefs_ == null) GUtil.setError( G.gs( "BP17"));
  }

  /** Loads services.
    * @param car car row
    */
  public static void loadServices( GRow car)
  {
    TccBase.loadServices( car);
  }

  /** Loads tables.
    * @param load_always true for reload.
    */
  public static void loadTables( boolean load_always)
  {
    // load_always is not used; account definitions are reloaded on every call.
    loadAcctDefs();
  }

  /** Loads variables.
    */
  protected static void loadVars() {}

  /** Validates data before saving.
    * @param panel panel
    * @param type rule type
    * @return error, null if none.
    */
  protected static String[] onCheck( GPanel panel, int type)
  {
    GRow exps;
    String[] ss = null;
    int l;
    GRow exp;

    switch( type)
    {
      case 0:
      case 4:
        exps = G.data.getRow( "EXP");
        l = exps.count();

        // Car checks run first, and their error is returned unchanged.
        if( ( ss = TccBase.car.checkCars( "MLC")) != null) return ss;
        if( ( ss = TccBase.car.checkForPCar()) != null) return ss;

        double total = 0.0;
        boolean flag = false;
        boolean xch = false;
        String pc = G.exr.getPCurrency().getCode();

        double tdc = G.data.getRow( "CLM").getNumber( 8);
        double tga = G.data.getRow( "CLM").getNumber( 28);

        for( int i = 0; i < l; i++)
        {
          exp = exps.getRow( i);
          total += exp.getNumber( 4);
          flag = true;
          // xch is true if any expense is in a currency other than the primary currency.
          xch |= exp.getText( 25).equals( pc) == false;
        }

        tdc = G.round( tdc);
        total = G.round( total);
        // A mismatch counts only when the claim total (column 8) and column 28 are both nonzero
        // and the rounded totals differ.
        boolean error =
          tdc != 0 && tdc != total && tga != 0;

        if( !flag)
        {
          ss = new String[]
          {
            G.gs( "NEX"), G.gs( "YEN")
          };
        }
        else if( error)
        {
          ss = new String[]
          {
            G.gs( "ERH"), G.gs( "CC3")
          };
          // On mismatch, column 28 and column 2 of every CRD row are cleared.
          G.data.getRow( "CLM").setNumber( 28, 0.0);
          GRow crd = G.data.getRow( "CRD");
          for( int i = crd.count() - 1; i >= 0; i--)
          {
            crd.getRow( i).clear( 2);
          }
        }
        else if( GUtil.isCreating() && TccBase.getForeign() && !xch &&
          !GUtil.de && GUtil.getUWho() != 32)
        {
          // A three-element result. It stays {"S", null, null} if the user answers No to the
          // prompt.
          ss = new String[]
          {
            null, null, null
          };
          panel.beep();
          panel.yesNoBox( G.gs( "NFC"), G.gs( "F2"), -1);
          if( panel.getClose().equals( GUtil.NO))
          {
            ss[0] = "S";
          }
          else
          {
            TccGeneral tg = (TccGeneral)G.getObject( "exc.tea.TccGeneral");
            tg.setCheck( "GENINT", false);
            tg.setEnabled( "GENINT", true);
            // Yes unchecks GENINT and leaves it enabled, and the check passes.
            ss = null;
          }
        }
        break;
      default:
        break;
    }

    return ss;
  }

  /** Invokes exit methods. For abstract class only.
    * @param type rule type
    */
  protected static void onExit( int type) { }


  /** Invokes route method on optional features.
    * @param recs receipt array
    */
  protected static void onRoute( WCVector recs) {}

  /** Invokes show method.
    * @param panel panel
    * @param check panel value
    */
  protected static void onShow( GPanel panel, boolean check)
  {
    // Display spouse reminder.
  
    if( check && ( panel instanceof TccSpread
                || panel instanceof TccCard
       ))
    {
      String[] ss;
      String[] ds;
  
      boolean flag = TccBase.getSpouse();
      TccBase.exp.enable( "SPO", flag);
  
      // Directed forcing.
  
      if( flag)
      {
        String vstr = G.vars.getText( "SPOUSE");
        // Format is "FORCE~<arg>~code/code/...". Too few tokens throws and is ignored, keeping the
        // items already forced.
        if( vstr.startsWith( "FORCE")) {
          try {
            ss = GUtil.getTokens( vstr, '~');
            ds = GUtil.getTokens( ss[2], '/');
            for( int i = 0; i < ds.length; i++)
            {
              TccBase.exp.forceItemize( ds[i], true, ss[1]);
            }
          }
          catch( Exception ignore) {}
        }
      }

      flag = TccBase.genOn( "GENOP1");
      TccBase.exp.enable( "BRD", flag);
    }
  }

  /** Invokes start method. Executes at first start.
    */
  public static void onStart()
  {
    String emp = TccBase.profile_.getText( 1);

    int i;
    // Flags are reset first so a previous employee's values do not carry over. The first matching
    // row wins.
    exec_ = false;
    compcar_ = false;
    for( i = 0; i < TccBase.tableExe.length; i++)
    {
      if( TccBase.tableExe[i][0].equals( emp))
      {
        exec_ = true;
        compcar_ = TccBase.tableExe[i][1].equals( "Y");
        break;
      }
    }

    boolean[] cara = TccBase.car.carInfo();
    TccBase.exp.enable( "MLC", cara[0]);
    TccBase.exp.enable( "COM", cara[1]);
  }

  /** Saves Vars.
    */
  protected static void saveVars() {}

  /** Stores employee data for postedit. Moves employee data to claim row.
    * @return employee row
    */
  protected static GRow storeEmpData()
  {
    GRow t1 = TccBase.storeEmpData();

    GRow czpr = FeProfile.getPart( G.data.getRow( "PROFILE") , 1);
    // Profile part 1 columns 11-14 go to claim columns 33, 34, 35 and 22.
    t1.setText( 33, czpr.getText( 11));
    t1.setText( 34, czpr.getText( 12));
    t1.setText( 35, czpr.getText( 13));
    t1.setText( 22, czpr.getText( 14));

    GRow cars = TccBase.car.getCars();

    int cars_count = cars.count();
    GRow exps     = G.data.getRow( "EXP");
    int exps_count = exps.count();

    GRow ccr     = G.data.getRow( "CCR");
    // Fields 4-8 are the company-car odometer (TeaCar); only the car rows after them are rebuilt on
    // each call, so repeated saves do not add duplicate car rows.
    ccr.setSize(9);

    for( int i=0; i < cars_count; i++)
    {
      double tot = 0.0;

      GRow car = cars.getRow( i);
      GRow nn = new GRow();

      nn.setText( 17, car.getText( 0));
      nn.setText( 1, car.getText( 1));
      String carno = car.getText( 2);
      nn.setText( 0 , carno);
      nn.setDate( 12 , car.getDate( 3));

      for( int j = 0; j < exps_count; j++)
      {
        String ex  = exps.getRow( j).getText( 0);
        String ecar= exps.getRow( j).getText( 65);
        // Sums column 55 of mileage expenses (code found in "/MLC/MLG/") whose column 65 names
        // this car.
        if( "/MLC/MLG/".indexOf( ex) != -1 && carno.equals( ecar))
        {
          tot += exps.getRow( j).getNumber( 55);
        }
      }

      nn.setNumber( 6, tot);
      ccr.addRow( nn);
    }

    return t1;
  }

  /** Validates bank accounts. For abstract class only.
    * @param acct bank account row
    * @return true if valid
    */
  protected static boolean validAcct( GRow acct)
  {
    return true;
  }
}
