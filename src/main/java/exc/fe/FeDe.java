/*
 * Dialog that takes an employee number, finds the person in the host directory and loads their
 * profile before the user confirms with OK. Typing sends 700, which enables Look Up. Look Up sends
 * 500, which checks the fields and shows a popup carrying 502. Case 502 runs the search and
 * profile fetch, then 503 shows summary lines and judges whether the profile is complete. An
 * incomplete profile, or the Profile button, opens a FeProfile form through 301, whose reply is
 * applied in 501.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

public class FeDe extends GPanel {
  /**
   * Number of summary text labels; setInfoText writes at most this many.
   */
  private static final int TEXTLINES =  10; 
  
  /** Button group- some buttons toggle */
  private GButtonGroup butGrp_ = null;

  /** Fields * *********************/
  private GButton    fLookUp  =  null
                    ,fOk      =  null
                    ,fCancel  =  null  
                    ,fProfile =  null;
  /**
   * Set once a profile is loaded and accepted; setButtons enables OK and Profile only while it is
   * true.
   */
  private boolean infoComplete_ = false;
  private GEntry     fEmpId = null;
  private GCombo     fCountry = null, fCompany=null ;
  private GHost host = null;
  private GMessage apop_ = null;
  private String  ser_   = null
                 ,emp_   = null; 
  private GRow profile_  = null;
  private GPanel pan_       =null;
  private GText[] txt_   =null;
  private FeProfile fe_ = null;
  /**
   * fUseFile_ follows SYS@REGFILL and selects the proffill path in 502. fromButton_ marks a
   * profile form opened by the Profile button. force_ and unk_ come from the SYS@DEPROF tokens.
   */
  private boolean
     fUseFile_   = false
    ,fromButton_ = false
    ,force_      = false
    ,unk_        = false;
  private String ans_     =  null;
  /**
   * Company rows from setData: column 1 holds the description and column 2 a row of country rows.
   */
  private GRow data_ = null;
  
  public FeDe() {
    setSize(400,254);
  }

   
  public GRow getProfile(){
    return (profile_ == null)? null : profile_;
  }    
 
  public boolean onChange(int id,Object value,Object old, Object obj) {
    String p ="", s=getText(value);
    GCombo d=null;
    GRow  gr =null ,r = null;
    switch (id) {

    case 100 :
                      close(OK);
                      break;

    case 200 :
                      close();
                      break;

    case 300 :
                      // Profile button: the form is opened for viewing, so 501 will not close this
                      // dialog afterwards.
                      fromButton_ = true;
                      onChange(301,G.gs_("PRI"),null,null);
                      break;

    /****show profile form****/
    case 301 :
             { 
                // The profile form object is cleared and recreated each time so it starts from
                // profile_. Mode 1 is used only when old reads P, otherwise 4. The form is shown
                // with 504, whose case stores the reply in ans_ for 501.
                G.setProtect(false);
                G.clearObjects("exc.fe.FeProfile");
                fe_=(FeProfile)G.createObject("exc.fe.FeProfile");
                fe_.setData(profile_);
                p = getText(old);
                FeProfile.setMode(p.equals("P")?1:4);
                pop(fe_,s,504);
                onChange(501,ans_,null,null);
            }
                         break;
    /****company selected--fill country list****/
    
     case 400 :
                          // Company selected: column 2 of its row holds its countries, which
                          // refill the country combo by their column 1 text. With exactly one
                          // country it is preselected; otherwise the text is blanked, so case 500
                          // makes the user pick one.
                          r  = (GRow)obj;
                          r=r.getRow(2);
                          d       = fCountry;
                          d.removeAll();
                          int ne=r.count();
                          r.sort(1,true);
                          for(int i=0;i<ne;i++){
                            gr = r.getRow(i);
                            d.add(gr.getText(1),gr);
                          }
                          //if only 1 then use as default--else don't set
                          if(ne==1){d.setText(gr.getText(1));}
                          else d.setText("");
                          break;

   case 500 : 
                        // Requires the employee number, then the company and country when those
                        // combos exist, flagging the first blank one.
                        if(fEmpId.isBlank()) error(fEmpId,REQUIRED);
                        else if (fCompany!=null && fCompany.isBlank())error(fCompany,REQUIRED);
                        else if(fCountry!=null && fCountry.isBlank())error(fCountry,REQUIRED);
                        else{
                           apop_=new GMessage(OMP,4096);
                           apop(apop_,PRQ,502);
                        }
                        break;
   case 503 :
                      fOk.setEnabled(true);
                      // setInfoText reports whether the profile is sufficient, and force_ always
                      // makes it count as incomplete. With fUseFile_ on and no custom formatter,
                      // for example, it returns false, so the profile form opens with D as old.
                      infoComplete_ = setInfoText() && !force_;
                      setCursor(fEmpId);
                      setButtons();
   
                      if(!infoComplete_){
                         fromButton_ = false;
                         onChange(301,G.gs_("CIP"),"D",null);
                         break;
                      }
                      fLookUp.setEnabled(false);
                      butGrp_.setDefault(fOk);
                      break;
                        
   case 501 :
                          // A CANCEL reply clears infoComplete_ only when the form was opened
                          // automatically; after the Profile button the earlier value stands. A
                          // complete profile is read back from FeProfile, and in the automatic
                          // case the dialog then closes with OK.
                          if(!fromButton_)
                            infoComplete_ = !s.equals(CANCEL);
                         if(infoComplete_){
                            profile_=(FeProfile.getData());
                            if(!fromButton_){
                               close(OK);
                            }
                            else{
                               fLookUp.setEnabled(false);
                               butGrp_.setDefault(fOk);
                            }
                         }
                         setButtons();
                         break;

    case 504 : 
                         ans_=s;
    		    break;

    /****empId has changed--activate look up button****/
    case 700       :
                         // Any edit of the number discards the loaded profile; Look Up is the
                         // default only while the number is non-blank.
                         infoComplete_ = false;
                         boolean ok=s.trim().length()>0;
                         fLookUp.setEnabled(ok);
                         butGrp_.setDefault((ok)? fLookUp:fOk);
                         setButtons();
                         break;

   case 502 :
                       int  rc = 0;
                       p= fEmpId.getText().trim(); 
                       host=G.getHost();
                       GRow row=null;
                       GRow res=null;
                       String userId=null;
                       // Column 0 of the selected country row is its country code; without the
                       // country list (SYS@REGFILL off) it is the user's own country.
                       s = (fCountry == null) ? G.vars.getText("CTYID") : (((GRow)fCountry.getSelectedObject())
                               .getText(0)).trim(); 
                                   
                       // The user may not look up their own number within their own country.
                       if(G.data.getRow("USER")
                          .getText(1).equalsIgnoreCase(p)
                          && s.equals(G.vars.getText("CTYID"))
                        ){
                          apop_.close();
                          errorBox("You can not create your own form.");
                          break;
                       }
                       // Directory search by employee number; the code below reads column 3 of
                       // each row as the userid and column 4 as the country.
                       rc = host.dirSearch("empno",p,50,new String[]{"lastname"
                                      ,"firstname","middleinit","userid"
                                      ,"ctyid"});
                       if(rc!=0){
                          apop_.close();
                          errorBox(host.getText());
                          break;
                       }
                       res = (GRow)host.getResult("rows");
                       int n=res.count();
                         
                       if(n>0){ //keep only rows of the selected country
                          // Walks backwards so a deletion does not shift rows still to be checked:
                          // with 3 rows, removing index 2 and then 1 leaves index 0 in place.
                          for(int i=n-1;i>=0;i--){
                             row=res.getRow(i);
                             if(!row.getText(4).equals(s))res.delete(i);
                               
                          }
                          n=res.count();
                       }
                       /*matching country not found */   
                       if(n==0){
                         // Without file fill, no match ends here, either with an error or, when
                         // unk_ is set, with a placeholder profile whose column 3 is the UNK text.
                         // The batch below therefore always has a userId from the first remaining
                         // row.
                         if(!fUseFile_){
                           apop_.close();
                           if(!unk_){
                             errorBox(G.gss_("NEF",new String[]{emp_,ser_,fEmpId.getText().trim()}));
                             setCursor(fEmpId);
                             break;
                           }
                           profile_=new GRow();
                           profile_.setText(3,G.gs_("UNK"));
                           beep();
                           onChange(503);
                           break;
                         }
                      }
                      else {
                          userId=res.getRow(0).getText(3);
                      }
                      /*single match or country matches **/
                      if(!fUseFile_){
                         // Profile and prefill are fetched in one batch; result 0 becomes
                         // profile_, and result 1 is stored in SYS@PREFILL under the userid.
                         host.startBatch(); 
                         host.getProfile(userId);
                         host.getPrefill(userId);
                         rc  = host.invokeBatch();
                         apop_.close();
                         if(rc!=0){
                             errorBox(host.getText());
                          break;
                         }
                         else{
		             profile_=(GRow)host.getResult(0);
                             ((GRow)G.vars.getVar("SYS@PREFILL")).setRow(userId,(GRow)host.getResult(1));
                             onChange(503);
			     break;
		        }
                      }
                      // File-fill request row: employee number, an empty column 1, column 0 of the
                      // selected company row, the country code and the profile control row.
                      // Prefill joins the batch only when the directory gave a userid.
                      row=new GRow();
                      row.setText(0,fEmpId.getText().trim());
                      row.setText(1,"");
                      row.setText(2,((GRow)fCompany.getSelectedObject())
                            .getText(0).trim());
                      row.setText(3,s);
                      row.setRow(4,G.vars.getProfileCtl());
                      host.startBatch();
                      host.exec("proffill",row);
                      if(userId!=null){
                         host.getPrefill(userId);
                      }
                      rc  = host.invokeBatch();
                      apop_.close();
		      if(rc==0){
		         profile_=(GRow)host.getResult(0);
                         GRow pre=(GRow)G.vars.getVar("SYS@PREFILL");
                         if(userId!=null){
                            pre.setRow(userId,(GRow)host.getResult(1));
                         }
                         onChange(503);
			 break;
		      }
                      else if (rc==5004 && unk_){ 
                          profile_ = new GRow();
		          profile_.setText(3,G.gs_("UNK"));
                          beep();
                          onChange(503);
                          break;
		      } 
                      else {
                        errorBox(host.getText());
		        break;
		      }   
   } 
   return true;
  } 

  public boolean onOpen() {
    setTitle(G.gss_("DES",emp_));
    setButtons();
    setCursor(fEmpId);
    return(true);
  }

  
   public void onStart() {
    String[] v=G.vars.getArray("SYS@PROFILE");
    // An optional formatter panel named by the first SYS@PROFILE entry, which setInfoText lets
    // supply the summary lines.
    if(v.length>0)pan_=G.createObject(v[0]);
    String[] ctl = GUtil.getTokens(G.vars.getText("SYS@DEPROF"),'~');
    if(ctl.length>0)force_   =ctl[0].equals("Y");
    if(ctl.length>1)unk_  =  ctl[1].equals("Y");
    int nn;
    int _x;
    /****add logo icon*****/
    add(3,5,new GPicture("prof4.gif"));
    /******employee id***/
    int x = 140, y=25;
    fUseFile_ = G.vars.getText("SYS@REGFILL").startsWith("Y");
    // The number label comes from SYS@DRF_EMPNO, falling back to SYS@EMPNO when empty; the mask
    // below falls back the same way.
    ser_ = G.vars.getText("SYS@DRF_EMPNO");
    if(ser_.length()==0){
       ser_=G.vars.getText("SYS@EMPNO");
    }
    emp_ = G.vars.getText("SYS@EMP");

    add(35,1,new GText(G.gss_("ETC",ser_)));
    fEmpId = new GEntry();
    fEmpId.setKeyMessage(700);
    fEmpId.setLabelc(ser_);

    String mask = G.vars.getText("SYS@DRF_EMPNOMASK");
    if(mask.length()==0)mask=G.vars.getText("SYS@EMPNOMASK");
    if(mask.length()>0) 
    fEmpId.setMask(mask);
    add(x,y,150,20-2,fEmpId);

    /*Lookup button*/
    x =  fEmpId.right()+10;
    fLookUp =  new GButton(G.gs_("LUP"));
    fLookUp.setMessage(500);
    add(x,y,80,20,fLookUp);

    // maxC tracks the largest country count of any company. The country combo shows only when some
    // company offers more than one country, and the company combo only when there are several
    // companies. The country combo moves down only in that second case.
    if(data_!=null){

      int maxC=0;

      Object val=null;
      int  _x2 = 140;
      GRow put=data_;
      GCombo combo= new  GCombo();
      fCompany = combo;
      combo.setLabelc("Company");
      combo.setEntry(false);
      combo.setMessage(400);
      int n = put.count();
      put.sort(1,true);//by desc

      for(int i=0;i<n;i++){
         val=put.getRow(i);
         nn=((GRow)val).getRow(2).count();
         maxC=Math.max(maxC,nn);
         combo.add(((GRow)val).getText(1),val);
      }
      x = _x2;
      y+=20;
      add(x,y,150,20-2,combo);
      combo.setVisible(n>1);
      combo = new GCombo(); 
      fCountry = combo;
      combo.setLabelc("Country");
      combo.setEntry(false);//required 4 forms
      combo.setMessage(600);
      if(n>1)y+=20; 
      add(x,y,150,20-2,combo);
      combo.setVisible(maxC>1);
     
      // A single company is selected automatically, and its countries are loaded through case 400.
      if(n==1){
         put = data_.getRow(0);
         String s=put.getText(1);
         fCompany.setText(s);
         onChange(400,s, null, put);
      }
    }

    /*buttons*/
    butGrp_  =  new GButtonGroup();
    add(butGrp_);
    butGrp_.add(fLookUp);
    txt_ =  new GText[TEXTLINES];
    _x=50;
    y+=3;/*prof label*/
    GText text =  null;
    for(int i=0;i<TEXTLINES;i++){
      y+=18;
      text = new GText();
      txt_[i] =text;
      text.setForeground(G.COLOR_SELECTED);
      add(_x,y,300,20-2,text);
    }

    _x=10;
    y=cy-26;
    nn=70;

    /*ok*/
    fOk = new GButton(OK);
    fOk.setMessage(100);
    add(_x,y,nn,20,fOk);
    butGrp_.add(fOk);
    _x=fOk.right()+20;

    /*cancel*/
    fCancel = new GButton(CANCEL);
    fCancel.setMessage(200);
    add(_x,y,nn,20,fCancel);
    butGrp_.add(fCancel);

    _x=cx - nn - 10;
    fProfile = new GButton(G.gs_("PRF"));
    fProfile.setMessage(300);
    add(_x,y,nn,20,fProfile);
    butGrp_.add(fProfile);
    // Runs the blank check of case 700 once, so Look Up and the default button match the starting
    // text.
    onChange(700,fEmpId.getText(), null, null);
    setButtons();
  }

  private void setButtons() {
    fOk.setEnabled(infoComplete_);
    fProfile.setEnabled(infoComplete_);
  }
 
 public void setData(GRow gr){
     // Must be called before onStart, which builds the company and country combos from this row.
     data_ = gr;
 }  

  /*-------------------------------------------------
  * 
  *  This routine gets info from profile form--it checks 
  *  is the profile has a custom formatter            
  *-------------------------------------------------*/

  private boolean setInfoText(){
     // send starts as the opposite of fUseFile_. A custom formatter may fill text[0], and its
     // return value replaces send. Without lines from it, one line from FeProfile.getFullName is
     // shown. Only min(10, line count) labels are written, so extra lines are dropped and labels
     // beyond the count keep their earlier text.
     boolean send = !fUseFile_;
     String[][] text = new String[1][];
     text[0] =  null;
     if (pan_ != null)
          send=pan_.onChange(1001,profile_,text,null);
         
     if (text[0] == null){
        text[0] = new String[1];
        text[0][0] = FeProfile.getFullName(profile_,4);
     }
     int i;
     for (i = 0; i < Math.min(TEXTLINES, text[0].length); i++){
       txt_[i].setText(text[0][i]);
     }
     return(send);
    }
 }
