/*
 * Runs the profile panel for employee and company-car details, bound to the shared static rows
 * grBase and allforms_. onStart builds the fields, onOpen reloads grBase, snapshots allforms_ for
 * cancel and sets car-field visibility through setCars. onChange reacts to field message ids: type
 * and plate changes look the car up and refresh grCar_ and the visible car fields. onClose checks
 * required values, puts a single car into cars_ and writes grBase back to the profile data.
 * getPrintData and isApprover read the same car and profile data outside the dialog.
 */
package exc.tea;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.fe.FeProfileS;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;
import java.net.URL;

import netscape.security.PrivilegeManager;

//=============================================================================
//***** exc/tea/TeaProfile
//=============================================================================
public class TeaProfile extends GPanel implements TccPrintInt {

 public static final int ALLFORMS_ACCT     = 0;
 public static final int ALLFORMS_CAR_IND  = 1;
 public static final int ALLFORMS_PHONE    = 2;
 public static final int ALLFORMS_WORKLOC  = 3;
 public static final int ALLFORMS_COASEGS  = 4;
 public static final int ALLFORMS_CFGFLDS  = 5;
 public static final int ALLFORMS_GRA      = 11;
 public static final int ALLFORMS_STREAM   = 12;
 public static final int ALLFORMS_BUNIT    = 13;
 public static final int ALLFORMS_DPAY     = 14;

 private String[][] mlg_ = null;    //print stuff

 private static final int CXFLD = 200;

 private GEntry fEmpNo   = null;
 private GEntry fPhone   = null;
 private GYesNo fCCar    = null;
 private GEntry fCostCtr = null;
 private GYesNo fDPay    = null;
 private GCombo fType    = null;
 private GEntry fPlate   = null;
 private GDate  fDate    = null;
 private GNumber fMiles  = null;
 private GButton fTypeBut = null;
 private GText   fTypeText = null;
 private GText     fDPayDoc_ = null;

 private static GRow grBase = null;

 private static final int CYLINE = 18;
 private static final int YDELTA = CYLINE + 3;

 private boolean fProfDe_;
 private boolean fDe_;
 private boolean fOnline_;

 private static GRow allforms_ = null;

 public static boolean fCheck_ = true;

 private GRow grSave = null;        //copy of allforms, in case CANCEL
 private TeaMCars tmc_ = null;
 private GRow cars_ = null;
 private GRow grCar_ = null;

 private String lastDPay_ = null;

 private String dpayurl = null;

 public GText    fProfInfo = null;
 private GEntry[] prfflds_ = null;
 
 private String[][] pfAttribs_ = null;

 //---------------------
 //--------checkEmpNo
 //---------------------
 private boolean checkEmpNo()
 {
	 // Only a trimmed length of 6 or 9 passes; "12345" (5) shows the BP72 error on the field.
	 int l = fEmpNo.getText().trim().length();
	 if ((l!=6) && (l!=9)) {
		 error(fEmpNo, G.gs("BP72"));
        return false;
     }
     return true;
 }//checkEmpNo

 //-----------------------
 //--------getApproverFilter
 //-----------------------
 public GRow getApproverFilter(GRow grapply)
 {
    String  s;
    GRow    gr;

    gr   = new GRow();

    // Column 11 of part 1 of the given row becomes column 0 of the filter row.
    s = FeProfile.getPart(grapply, 1).getText(11);
    gr.setText(0, s);
    return gr;

 }//getApproverFilter

 //---------------------
 //-------getPrintData
 //---------------------
 public String[][] getPrintData()
 {
     int         i, n, j, m, k;
     GRow        gr;
     int         rc;
     int         kc;
     String[][]  ss = null;
     GRow        grx;
     GRow        grExp;

     grx = TccBase.car.getCarsAll();
     n   = grx.count();
     // ss is still null here, so no cars means no print data.
     if (n==0)
         return ss;

     grExp = G.data.getRow("EXP");
     // Car lines print only when the expense data has an MLG or MLC row.
     if ((grExp.findRow(0, "MLG")==null) && (grExp.findRow(0, "MLC")==null))
         return null;

     k    = 0;
     rc   = 3;
     kc   = 1;
     m    = 0;
     j    = 0;
     // A car whose column 2 matches column 1 prints one line (j); any other prints three: name,
     // plate and date (m).
     for (i=0; i<n; i++)
     {
      gr = grx.getRow(i);
      if (gr.getText(2).trim().equals(gr.getText(1).trim()))
          j++;
      else
          m++;
     }
     // One blank separator sits between each pair of cars: with 3 cars, two of them three-line and
     // one one-line, the size is 2*3 + 1*1 + 2 = 9 rows.
     ss = new String[m*rc + j*kc + (n-1)][2];

     for (i=0; i<n; i++)
     {
      gr = grx.getRow(i);
      if (gr==null)
          continue;
      ss[k][0] = G.gs("FMV");
      ss[k][1] = gr.getText(1);
      k++;
      if (!gr.getText(2).trim().equals(gr.getText(1).trim()))
      {
       ss[k][0] = G.gs("MK1");
       ss[k][1] = gr.getText(2);
       k++;
       ss[k][0] = G.gs("DRG");
       ss[k][1] = WCDate.getMDY(gr.getDate(3));
       k++;
      }
      // No separator follows the last car, which matches the n-1 term in the array size.
      if (i<n-1)
      {
       ss[k][0] = " ";
       ss[k][1] = " ";
       k++;
      }
     }
     return ss;
 }//getPrintData

 //-----------------------
/**
 * Detects whether the current logged in profile is an approver.
 *
 * @return  boolean
 */
 //--------isApprover
 //-----------------------
 public static boolean isApprover()
 {
     if (grBase==null)
         return false;
     // The profile counts as an approver when column 24 of grBase holds any digit; before onStart
     // sets grBase the answer is false.
     char[]      ca = grBase.getText(24).toCharArray();

     for(int i=0;i<ca.length;i++)
     {
         if(Character.isDigit(ca[i]))
             return true;
     }
     return false;
 }//isApprover

 //------------------
 //--------onChange
 //------------------
 public boolean onChange(int id, Object source, Object source2, Object data)
 {
  int     i, n;
  String  ss, s;
  String[] sa;
  GRow    gr;
  GXItem  item;

  s = getText(source);

  switch (id)
  {
   case 101:                //car indicator changed
    // When the new text equals that of source2, nothing changed and the car fields are left alone.
    if (s.equals(getText(source2)))
        return true;
    setCars();
    return true;

   case 301:                //multiple cars dialog
    // The dialog edits cars_ directly, so setCars afterwards picks single or multiple-car display
    // from the new count.
    tmc_ = (TeaMCars) G.createObject("exc.tea.TeaMCars");
	tmc_.setData(cars_, grBase);
	pop(tmc_);
    setCars();
    return true;

   case 500:                //tip text listing the cars
    // Builds "name / plate / date" for each car, joined by '|'; the date part is left out when it
    // is zero.
    n = cars_.count();
    StringBuffer sb = new StringBuffer();
    for (i=0; i<n; i++)
    {
        gr = cars_.getRow(i);
        if (i>0)
         sb.append('|');

        sb.append(gr.getText(1));
        sb.append(" / ");
        sb.append(gr.getText(2));
        double d = gr.getDate(3);
        if(d != 0)
        {
            sb.append(" / ");
            sb.append(WCDate.getMDY(d));
        }
    }
    String str = new String(sb);
    showTipText(str);
    return true;

   case 622:
    pop(new TeaProInfo(), G.gs("BP100"), -1);
    return true;

   case 750:                //direct pay changed
	ss = (String) source;
    // Acts only on a real change from lastDPay_, which onOpen seeds; switching to YES first offers
    // the direct-pay document.
    if (!ss.equals(lastDPay_))
    {
      if (ss.equals(YES))
    	  onChange(751);
      lastDPay_ = ss;
	  setDPay();
    }
    return true;

   case 751:                //direct pay document
	yesNoBox(G.gs("BP70"), G.gs("BP71"), -1);
	// showDocument returns null on success, otherwise a message that is shown as an error.
	if (getClose().equals(YES))
	 {
      ss = showDocument(dpayurl);
      if(ss != null)
      {
          errorBox(ss);
      }
   }
    return true;

   case 800:                //car type changed
    // A String object is the "MC" entry added in onStart, so choosing it opens the multiple-cars
    // dialog instead of a car type.
    if (data instanceof String)
    {
     onChange(301);
     return true;
    }
    if (s.equals(getText(source2)))
        return true;
    sa = (String[]) data;
    // A new type invalidates the old date, mileage and plate; the break falls through to the plate
    // lookup below.
    fDate.clear();
    fMiles.clear();
    fPlate.clear();
    break;

   case 850:                //plate changed
    if (s.equals(getText(source2)))
        return true;
    // A plate change also falls through to the lookup after the switch.
    break;

   case 1000:
    int[] cw = (int[]) source;
    cw[0] = 550;
    cw[1] = 330;
    cw[2] = 180;
    return true;

   case 1001:
    gr = (GRow) source;
    String[][] sss;
    sss = (String[][]) source2;
    sss[0] = new String[1];
    sss[0][0] = G.gs("NM1") + ": " + FeProfile.getFullName(gr, 4);
    return true;

   case 1002:               //protect item
    item = (GXItem) source2;
    if ((item == fPhone) || (item == fCCar) ||
        (item == fDPay) || (item == fType) || (item == fPlate) || (item==fDate) ||
        (item == FeProfileS.getLangControl()))
    {
     // These items stay editable whatever protection mode applies.
     item.setProtect(false);         //can always be enabled
    }
    else if (item == fMiles)
    {
     // Mileage is locked when column 6 is "Y", set from getAccumMiles after a lookup.
     item.setProtect(grCar_.getText(6).equals("Y"));
    }
    else
    {
     // Other items are unprotected only for mode 0; any other mode leaves their state unchanged.
     switch (((Integer) source).intValue())
     {
      case 0:
       item.setProtect(false);
       break;
      default:
       break;
     }
    }
    return true;

   case 1003:
    try
    {
     // A failure while accumulating is swallowed, so the message still reports as handled.
     TccBase.car.getAccumNew(grBase, (GRow) source);
    }
    catch (Exception e)
    {
     //ignored
    }
    return true;

   default:
    return true;
  }

  //look up the car by plate and refresh the car fields
  if ((gr = TccBase.car.findCarFromPlate(TccBase.car.getCars(), s))!=null)
      grCar_.load(gr);
  else
      grCar_.clear(6);

  // getAccumMiles returns the mileage through this one-element array.
  double[] da;
  da = new double[1];

  // Column 6 records whether accumulated mileage was found and column 4 takes its value;
  // setCarFields reads column 6 to protect the mileage field.
  grCar_.setText(6, TccBase.car.getAccumMiles(grBase, da, s)?"Y":"N");
  grCar_.setNumber(4, da[0]);

  try
  {
   // The "MC" entry stores a String, so this cast throws and sa becomes null, which hides the
   // type-specific fields.
   sa = (String[]) fType.getObject();
  }
  catch (Exception e)
  {
   sa = null;
  }
  setCarFields(sa);
  if (sa != null)
  {
      // Column 0 takes the type code and column 7 takes element 6 of the type array, the same
      // element that controls mileage visibility.
      grCar_.setText(0, sa[1]);
      grCar_.setText(7, sa[6]);
  }
  return true;
 }//onChange

 //----------------
 //--------onClose
 //----------------
public boolean onClose(Object source)
{
 String  ss;
 int     n;

 ss = getText(source);

 if (ss.equals(CANCEL))
 {
  // Restoring from the snapshot taken in onOpen undoes edits that were bound straight into
  // allforms_.
  if (isStarted())
      allforms_.load(grSave);
  return true;
 }

 // A protected panel is not logged in, so no checks are run and nothing is written back.
 if (isProtected())    //not logged in - must be public, don't check
     return true;

 // The public static fCheck_ lets callers switch off all required-field checks.
 if (fCheck_)
 {
  if (fEmpNo.isBlank())
  {
   error(fEmpNo, REQUIRED);
   return false;
  }

  if ((fCostCtr!=null) && fCostCtr.isBlank())
  {
   error(fCostCtr, REQUIRED);
   return false;
  }

  // Phone is optional only in profile mode 4.
  if (fPhone.isBlank() && !fDe_)
  {
      error(fPhone, REQUIRED);
        return false;
    }
        // Each configurable field is required when its fifth '~' token is "Y"; pfAttribs_ runs
        // parallel to prfflds_, both filled in onStart.
        n = prfflds_.length;
        GXItem fld = null;
        String[] at = null;
        for(int f=0;f<n;f++)
        {
            fld = prfflds_[f];
            at = pfAttribs_[f];
            if(at.length > 4)
            {
                String atr = at[4];
                if(atr.equals("Y"))
                {
                    if(fld.isBlank())
                    {
                        error(fld, REQUIRED);
                        return false;
                    }
                }
            }

		}
        // The length rule runs only after every required-field check has passed.
        if (!checkEmpNo()) return false;
    }

    if (fCCar.getText().equals(YES))
    {
        if (fCheck_ && fType.isVisible())
        {
            if (fType.isBlank() && !fDe_)
            {
                error(fType, REQUIRED);
                return false;
            }
            if (fPlate.isVisible() && fPlate.isBlank() && !fDe_)
            {
                error(fPlate, REQUIRED);
                return false;
            }
            String[] s1   = (String[]) fType.getObject();
            // Element 2 of the selected type array decides whether a date is required.
            if (fDate.isVisible() && (s1!=null) && s1[2].equals("Y") && fDate.isBlank() && !fDe_)
            {
                error(fDate, REQUIRED);
                return false;
            }
        }
        // With the single-car combo shown, cars_ is replaced by a copy of grCar_, so it holds
        // exactly one car.
        if (fType.isVisible())
        {
            cars_.deleteAll();
            cars_.addRow((GRow) grCar_.copy());
        }
    }

    // Phone goes into column 16 of grBase before grBase is written back to the profile data.
    grBase.setText(16, fPhone.getText());
    FeProfile.getData().load(grBase);
    return true;
 }//onClose

 //--------------
 //--------onOpen
 //--------------
 public boolean onOpen()
 {
     // Edits from a previous cancelled session are discarded by reloading grBase.
     grBase.load(FeProfile.getData());
     // The snapshot has to come before any edit so that CANCEL in onClose can restore it.
     grSave = (GRow) allforms_.copy();
     fProfDe_ = FeProfile.isMode(5);
     setCars();
     FeProfile.protectItems(getItems(), true);
     setCursorFirst();
     if (fDPay!=null) lastDPay_ = fDPay.getText();

     setDPay();
     return true;
 }//onOpen

 //---------------
 //--------onStart
 //---------------
 public void onStart()
 {
     String[]        ss;
     String          s;
     String[]        ga;
     GText           gt;
     int             i, n;
     int             y, xt, xc, cxf;

     y = 0;
     xt = 15;
     fProfDe_ = FeProfile.isMode(5);
     fDe_ = FeProfile.isMode(4);
     fOnline_ = FeProfile.fOnline_;
     // When offline, the whole panel is protected.
     if (!fOnline_)
     {
      setProtect(true);
     }

     // grBase and allforms_ are static, so isApprover and later panels see this profile.
     grBase = FeProfile.getData();
     Tea.loadServices(grBase);
     allforms_ = FeProfile.getPart(grBase, 1);

         cars_ = TccBase.car.getCars(grBase);
         s = G.gs("PAC");
         // The title is numbered "2. " except in profile mode 5.
         if (!fProfDe_)
             s = "2. " + s;
         gt = new GText(s);
         gt.setBorder(Color.gray);
         gt.setBackground(FeProfile.COLOR1);
         gt.setFont(FeProfile.FONT2);

         add(xt, y, (cx - 30), CYLINE + 2, gt);
         //----------------
         //Employee Number
         //----------------
         xc        = FeProfile.XFIELD;
         cxf       = CXFLD;
         y         = y + YDELTA;
         fEmpNo    = new GEntry(grBase.defineText(1));
         String empnomask = G.vars.getText("SYS@EMPNOMASK");
         if(empnomask.length() > 0)
         {
             fEmpNo.setMask(empnomask);
         }
         fEmpNo.setLabelc(G.vars.getText("SYS@EMPNO"));
         add(xc, y, cxf, CYLINE, fEmpNo);

         //----------------
         //Phone
         //----------------
         y        = y + YDELTA;
         fPhone   = new GEntry(allforms_.defineText(ALLFORMS_PHONE));
         fPhone.setLabelc(G.gs("PHO"));
         add(xc, y, cxf, CYLINE, fPhone);

         //----------------
         //Variable & Template field
         //----------------
         GRow grVTFs = allforms_.getRow(ALLFORMS_CFGFLDS);
         // Each PRFFLD entry splits on '~': 0 label, 1 tip, 2 default used when blank, 3 mask, 4
         // required (checked in onClose), 5 upper case, 6 protected; entry z binds to column z of
         // the ALLFORMS_CFGFLDS row.
         String[] assigned = G.vars.getArray("PRFFLD");
         int na = assigned.length;
         prfflds_ = new GEntry[na];
         pfAttribs_= new String[na][];
         for(int z=0;z<na;z++)
         {
             y        = y + YDELTA;
             String s1 = assigned[z];
             String[] astk = GUtil.getTokens(s1, '~');
             pfAttribs_[z] = astk;
             int nastk = astk.length;
             GEntry vtf = new GEntry(grVTFs.defineText(z));
             prfflds_[z] = vtf;
             vtf.setLabelc(astk[0]);
             if(nastk > 1)
             {
                 vtf.setTipText(astk[1]);
             }
             if(nastk > 2)
             {
                 String string3 = astk[2];
                 if((string3.length() > 0) && vtf.isBlank())
                     vtf.setText(string3);
             }
             if(nastk > 3)
             {
                 vtf.setMask(astk[3]);
             }
             if(nastk > 5)
             {
                 String atr = astk[5];
                 if(atr.equals("Y"))
                 {
                     vtf.setCase('U');
                 }
             }
             if(nastk > 6)
             {
                 vtf.setProtect(astk[6].equals("Y"));
             }
             add(xc, y, cxf, CYLINE, vtf);
         }


         y = y + YDELTA;
         // Defaults to NO, and changes send message 101 so setCars runs again.
         fCCar = new GYesNo(allforms_.defineText(ALLFORMS_CAR_IND, NO));
         String s2 = G.vars.getText("D:CARQUES");
         if (s2.length() == 0)
             s2 = G.gs("LCA");
         fCCar.setLabelc(s2);
         fCCar.setMessage(101);
         // Right-aligned with the employee-number field, 57 pixels wide.
         add(fEmpNo.right() - 57, y, 57, 0, fCCar);
         y = y + YDELTA;

         //----- Cars  -----
         grCar_ = new GRow();
         // Shown instead of the combo only when cars_ holds more than one car; hovering sends 500
         // for the list tip.
         fTypeBut = new GButton(G.gs("BP68") + "...");
         fTypeBut.setTip(500);
         fTypeBut.setMessage(301);
         add(xc, y+1, cxf, CYLINE-2, fTypeBut);
         fTypeBut.setVisible(false);
         fTypeText = new GText(G.gs("FMV"),2);
         fTypeText.setVisible(false);
         add(xc, y, 0, CYLINE, fTypeText);

         fType = new GCombo(grCar_.defineText(1));
         fType.setLabelc(G.gs("FMV"));
         fType.setMessage(800);
         fType.setEntry(false);
         // Each profile car array shows element 8 in the combo and keeps the whole array as the
         // item object read by setCarFields and onClose.
         GVector vpc = TccBase.car.getProfileCars();
             n = vpc.size();
             for(int f=0;f<n;f++)
             {
                 ga = (String[]) vpc.elementAt(f);
                 fType.add(ga[8], ga);
             }
             // Without car types the car question is hidden and forced to NO; otherwise the "MC"
             // entry is added for several cars.
             if (fType.count()  == 0)
             {
              fCCar.setText(NO);
              fCCar.setVisible(false);
             }
             else
              fType.add(G.gs("MUL")+"...", "MC" );

         add(xc, y, cxf, 0, fType);
         y = y + YDELTA;
         fPlate = new GEntry(grCar_.defineText(2));
         fPlate.setMessage(850);
         fPlate.setCase('U');
         fPlate.setLabelc(G.gs("MK1"));
         add(xc, y, cxf, 0, fPlate);
         y += YDELTA;
         fDate   = new GDate(grCar_.defineDate(3));
         fDate.setLabelc(G.gs("DOL"));
         fDate.setPopUp(true);
         double td = G.today();
         // Dates are limited to the last 3650 days, up to today.
         fDate.setDateRange(td-3650, td);
         fDate.setVisible(false);
         add(xc, y, CXFLD, 0, fDate);
         y = y + YDELTA;
         fMiles = new GNumber(grCar_.defineNumber(4));
         ss = new String[2];
         ss[0] = G.vars.getText("UDMEAS");
         ss[1] = WCDate.getMDY(TccBase.car.getSinceDate());
         // The label is built from the distance unit and the accumulation start date.
         fMiles.setLabelc(G.gss("BP69", ss));
         fMiles.setDecimal(0);
         fMiles.setPositive(true);
         fMiles.setVisible(false);
         add(fDate.right()-120, y, 120, 0, fMiles);
 }//onStart

 //---------------------
 //--------setCarFields
 //---------------------
 private void setCarFields(String[] ss)
 {
    boolean fo;

    // Element 4 of the type array controls the date, 6 the mileage and 5 the plate; a null type
    // hides and clears all three.
    fo = (ss!=null) && ss[4].equals("Y");
    fDate.setVisible(fo);
    if (!fo)
        fDate.clear();

    fo = (ss!=null) && ss[6].equals("Y");
    fMiles.setVisible(fo);
    if (!fo)
        fMiles.clear();
    fMiles.setProtect(grCar_.getText(6).equals("Y"));

    fo = (ss!=null) && ss[5].equals("Y");
    fPlate.setVisible(fo);
    if (!fo)
        fPlate.setText(ss==null?"":ss[8]);
 }//setCarFields

 //----------------
 //--------setCars
 //----------------
 private void setCars()
 {
    boolean fsingle, fmulti;
    String mc = null;
    GRow gr;
    int n;
    double dd;
    boolean fBlank;

    fsingle = false;
    fmulti = false;
    fBlank = false;
    // With the car indicator not YES, the edit row and the stored car list are both emptied.
    if (!allforms_.getText(ALLFORMS_CAR_IND).equals(YES))        //don't use cars
    {
        grCar_.clear();
        cars_.deleteAll();
    }
    else
    {
     n = cars_.count();
     switch (n)
     {
      case 1:
       fsingle = true;
       // With exactly one car, its columns 0-4, 6 and 7 are copied into the edit row and mc keeps
       // the type code for the lookup below.
       gr = cars_.getRow(0);
       grCar_.setText(0, mc=gr.getText(0));
       grCar_.setText(1, gr.getText(1));
       grCar_.setText(2, gr.getText(2));
       grCar_.setDate(3, dd=gr.getDate(3));
       grCar_.setNumber(4, gr.getNumber(4));
       grCar_.setText(6, gr.getText(6));
       grCar_.setText(7, gr.getText(7));
       fBlank = dd==0.00;
       break;
      case 0:
       grCar_.clear();
       fsingle = true;
       break;
      default:
       // With two or more cars, the combo is hidden and the multiple-cars button and label are
       // shown.
       fmulti = true;
       break;
     }

        }

        fType.setVisible(fsingle);
        // Type-specific fields are looked up only for one stored car; otherwise a null type hides
        // them.
        setCarFields(mc==null ? null : TccBase.car.getCar(mc));

     fTypeBut.setVisible(fmulti);
     fTypeText.setVisible(fmulti);

     }//setCars

 private void setDPay()
 {
	 if (fDPay==null) return;
	 // The direct-pay document control is shown only while direct pay is YES.
	 fDPayDoc_.setVisible(fDPay.getText().equals(YES));
 }


    public String showDocument(String urlStr)
    {
        String retVal = null;
        // A blank address returns null without opening anything; outside an applet, null is
        // returned as well.
        urlStr = urlStr.trim();
        if (urlStr.length() == 0)
            return retVal;
        URL url = null;
        if (GUtil.isApplet())
        {
            try
            {
                // Network permission is requested in the way the running browser requires; any
                // failure ends with "Permission denied.".
                if (GUtil.ie)
                    PolicyEngine.assertPermission(PermissionID.NETIO);
                else if (GUtil.ns)
                    PrivilegeManager.enablePrivilege("UniversalConnect");
             }
            catch(Throwable e)
            {
                return "Permission denied.";
            }
            try
            {
             if (!GUtil.getOnline())
             {
                 return G.gs_("HNA");
              }
              url = new URL("http://"+urlStr);
              GUtil.getAppletContext().showDocument(url, "_blank");
            }
            catch (Exception exception)
            {
                retVal = G.gs_("CNL");
            }
        }
        return retVal;
    }
}//TeaProfile
