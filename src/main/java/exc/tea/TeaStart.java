/*
 * Runs a multi-section form as a tabbed panel, with menus, an optional toolbar and the save and
 * close flow. The constructor sets protection and fills the CLM and WRK rows. getMenuBar must run
 * before onStart, because onStart fills the View menu it creates and attaches the list checkbox to
 * the frame it stores. onStart reads the MAIN variables into secs_, creates one panel per section
 * and builds the tabs. Menu commands, toolbar buttons and tab events all end up as numbered codes
 * in onChange. Saving goes confirmClose, then code 600, then 601, then saveForm, with the chosen
 * mode and close type kept in fields between the steps.
 */
package exc.tea;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeFormInt;
import exc.fe.FeForms;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GToolButton;
import exc.gx.GToolbar;
import exc.gx.GVar;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import netscape.security.PrivilegeManager;

/**
 * The FeFormInt key and name accessors read and write columns 0 and 3 of the CLM row.
 */
public class TeaStart extends GPanel implements FeFormInt
  {
  /**
   * Created only by the toolbar branch of onStart, so enablePerDiem checks it for null.
   */
  private static GToolButton pdButton_;
  protected static final String COMPTAB;

  /**
   * Save destinations used by confirmClose, save2disk_ and saveForm's mode argument.
   */
  private static final int NONE=0;
  private static final int DISK=1;
  private static final int SERVER=2;

  /**
   * Replaced by a new object on each print request (code 701).
   */
  private TccSubP subp_;
  private MenuItem meSave_=null;
  private MenuItem meBack_=null, meNext_=null;
  /**
   * Created by getMenuBar; enableCompress uses it without a check, so it may only be called after
   * the menu bar exists.
   */
  private static MenuItem meCompress_=null;
  /**
   * Mode chosen at step 600 and read again at step 601, where it is passed to saveForm.
   */
  private int save2disk_=NONE;
  private FeForms feForms_;

  /**
   * Tab position and width used only when there is no toolbar.
   */
  private static final int XTAB=0;
  private static final int YTAB=0;
  private static final int CXTAB=630;
  private GTabs theTabs_=null;
  private GPanel lastOpen=null;
  private String label_;
  private Menu view_=null;
  /**
   * One row per section: [0] the created section object, [1] the panel added to the layout, [2] an
   * Integer giving its tab position (set only for visible 'P' sections).
   */
  private Object[][] secso_=null;
  private boolean fActMenu_=false;
  private MenuItem mbUnlock_=null;
  /**
   * Index into secs_ of the section shown last.
   */
  private int lastShow_=0;
  private String[][] secs_=null;   // from var MAIN, tokens split by '~': [1]=title, [2]=class, [3]=hint, [4]=optional tab entry
  /**
   * Progress message opened at step 600 when online; saveForm closes it on each path.
   */
  private GMessage apop_=null;
  /**
   * Set once a draft is saved through codes 999 or 2000; onChange returns it for code 4000.
   */
  private boolean abort_=false;
  /**
   * 'C' closes the form after saving, 'S' leaves it open.
   */
  private char closetype_;
  protected GPanel teaName_;
  private GToolButton fBack=null;
  private GToolButton fNext=null;
  /**
   * Copied from TccBase.toolbar_; chooses the toolbar layout and the toolbar buttons over the
   * menu-only layout.
   */
  private boolean tb;
  /**
   * Info form result stored by code 599 and read by code 1333.
   */
  private Object o1_=null;
  private GXFrame frame_=null;
  /**
   * Set by onStart when the creator opens a form with no name; onOpen consumes it once.
   */
  private boolean post_;
  private GToolButton fSwitch_=null;  // list view/hide
  /**
   * Stays null unless the ELIST variable is non-empty.
   */
  protected static CheckboxMenuItem fList;
  /**
   * Pool id taken from a confirm answer of the form "P:<id>"; when it is non-empty, saveForm
   * reassigns instead of sending.
   */
  private String poolid_="";

  static
    {
    pdButton_=null;
    // Label of the compress menu item created in getMenuBar.
    COMPTAB=G.gs("CE1");
    }
  
  /**
   * Protection starts as true; only the who values handled in the switch can clear it, and a
   * missing "U" right sets it again.
   */
  public TeaStart()
    {
    setSize(0,0);
    boolean protect=true;
    boolean read=GUtil.isRead();
    feForms_=(FeForms)G.createObject("exc.fe.FeForms");
    switch(GUtil.getWho())
      {
      case 4:
      case 16:
      case 16384:
        String profile=FeProfile.getFullName(G.data.getRow("USER"));
        // Who 16384 writes the full name into column 1 of WRK; 4 and 16 write it into column 0.
        G.data.getRow("WRK").setText(GUtil.getWho()!=16384?0:1,profile); // full name into work list
        
      // Cases 4, 16 and 16384 fall through to here, so they share the read-only rule with who 1.
      case 1:
        protect=read;       // protected only when read-only
        if(!protect)
          {
          // Form type and name are copied into CLM only when the form is editable.
          GRow row=G.data.getRow("CLM");
          row.setText(1,GUtil.getFormType());
          row.setText(2,GUtil.getFormName());
          }
        break;
      }
    if(!G.hasRights("U"))
      protect=true;
    G.setProtect(protect);
    setProtect(protect);
    // Runs after protection is set on both the global level and this panel.
    TccBase.onStartEx();

    // Undone in freeRes.
    FeProfile.addListener(this);
    fActMenu_=G.vars.getText("ACCTMENU").equals("Y");
    
    String s=G.vars.getText("NAME_CLASS");
    // The NAME_CLASS variable picks the info-form class; when it is empty, TeaName is used.
    teaName_=G.createObject(s.length()==0?"exc.tea.TeaName":s);
    tb=TccBase.toolbar_;
    }
  
  private void checkButtons(GPanel p,boolean flag)
    {
    // Only spreadsheet panels toggle the list-switch button.
    if(fSwitch_!=null && p instanceof TccSpread)
      fSwitch_.setEnabled(flag);
    }
  
  // auto: NONE, DISK or SERVER; NONE becomes DISK when saving locally
  private void confirmClose(char type,int auto)
    {
    closetype_=type;
    // Even for auto 0, a writable form with savelocal set is saved to DISK; read-only forms and
    // who 16 keep 0.
    if(!GUtil.isRead() && GUtil.getWho()!=16 && auto==0 && GUtil.getSaveLocal())
      auto=DISK;
    Integer iauto=new Integer(auto);
    // Read-only forms and who 16 skip the confirm dialog. Step 600 then sees NO, which is neither
    // CANCEL, YES nor "P:", so nothing is saved and the form closes only when type is 'C'.
    String s=NO;
    if(!GUtil.isRead() && GUtil.getWho()!=16)
      {
      FeList fel=(FeList)G.getObject("exc.fe.FeList");
      s=fel.confirmClose(this,type,auto);
      }
    // iauto is never null, so step 600 always takes save2disk_ from it.
    onChange(600,s,iauto,null);
    }
  
  /**
   * Finds the first tab whose section class equals className and sets the enabled state of every
   * later tab; with no match, nothing changes.
   */
  protected void enableAfter(String className,boolean flag)
    {
    int num=theTabs_.count();
    for(int idx=0;idx<num;idx++)
      {
      // Each tab's object is the secs_ index of its section.
      int i=((Integer)theTabs_.getObject(idx)).intValue();
      if(secs_[i][2].equals(className))       // rest of tabs
        {
        for(int j=idx+1;j<num;j++)
          theTabs_.setEnabled(j,flag);
        break;
        }
      }
    }
  
  protected static void enableCompress(boolean flag)
    {
    meCompress_.setEnabled(flag);
    }
  
  /**
   * The per-diem button is shown only while enabled.
   */
  protected static void enablePerDiem(boolean flag)
    {
    if(pdButton_!=null)
      {
      pdButton_.setEnabled(flag);
      pdButton_.setVisible(flag);
      }
    }
  
  protected void freeRes()
    {
    FeProfile.removeListener(this);
    TccRule.freeRes();
    super.freeRes();
    }
  
  /**
   * Description sent with a server save: [0] form name, [1] the TccRule.getWhoE number, [2] "0"
   * when the CMT row has entries and "" otherwise.
   */
  public GRow getDesc()
    {
    GRow row=new GRow();
    row.setText(0,getFormName());
    row.setNumber(1,TccRule.getWhoE());
    row.setText(2,G.data.getRow("CMT").count()>0?"0":""); // comments flag
    return row;
    }
  
  public String getFormKey()
    {
    return G.data.getRow("CLM").getText(0);
    }
  
  public String getFormName()
    {
    return G.data.getRow("CLM").getText(3);
    }
  
  public String getFormStatus()
    {
    return null;
    }
  
  /**
   * Stores the frame and builds the File, Edit, View and Help menus, with the frame as action
   * listener. View is left empty for onStart to fill.
   */
  public MenuBar getMenuBar(GXFrame frame)
    {
    frame_=frame;
    MenuBar mb=new MenuBar();
    Menu men=new Menu(G.gs("FIL"),true);
    men.addActionListener(frame);
    mb.add(men);
    // Save items exist only for writable forms.
    if(!GUtil.isRead())
      {
      men.add(FeList.mkMenu(G.gs("SAV")+"...","SAV",'S'));
      // The extra save item appears only when creating, online, GUtil.de is unset and
      // SYS@SAVELOCAL is not "N"; saveForm relabels it after each save.
      if(GUtil.isCreating() && GUtil.getOnline() && !GUtil.de && !G.vars.getText("SYS@SAVELOCAL").equals("N"))
        {
        String s=getSaveTag();
        men.add(meSave_=FeList.mkMenu(G.gs(s)+"...",s));
        }
      men.addSeparator();
      }
    men.add(FeList.mkMenu(G.gs("PRT")+"...","PRT",'P'));
    men.addSeparator();
    men.add(FeList.mkMenu(G.gs("CLO"),"CLO"));
        
    men=new Menu(G.gs("EDT"),true);
    men.addActionListener(frame);
    men.add(FeList.mkMenu(G.gs("RIF")+"...","RIF"));
    // Both tags lead to code 700; only the label differs.
    String s=tb?"NLG":"CM1";
    men.add(FeList.mkMenu(G.gs(s)+"...",s));
    int who=GUtil.getWho();
    // Who 1 never gets the profile item; who 4 and 16384 get it unless PREPPROF is "N".
    if(who!=1)
      {
      boolean flag=true;
      if(who==4 || who==16384)
        flag=!G.vars.getText("PREPPROF").equals("N");
      if(flag)
        men.add(FeList.mkMenu(G.gs("PRF")+"...","PRF"));
      }
    if(fActMenu_)
      men.add(FeList.mkMenu(G.gs("AC4")+"...","ACT"));
    if(GUtil.getWho()==32 && GUtil.isWrite())
      {
      men.addSeparator();
      men.add(mbUnlock_=FeList.mkMenu(G.gs("UF1")+"...","UF1"));
      }
    mb.add(men);
    men.addSeparator();
    // The compress item starts disabled; enableCompress switches it.
    men.add(meCompress_=FeList.mkMenu(COMPTAB,"COMPTAB"));
    enableCompress(false);

    view_=new Menu(G.gs("VIE"),true);
    view_.addActionListener(frame);
    mb.add(view_);

    men=new Menu(G.gs("HLP"),true);
    men.addActionListener(frame);
    mb.add(men);
    men.add(FeList.mkMenu(G.gs("HLT")+"...","HLT"));
    men.add(FeList.mkMenu(G.gs("AIE")+"...","AIE"));
    mb.setHelpMenu(men);
    frame.setIconImage(G.getImage("minical7.gif"));
    return mb;
    }
  
  /**
   * A form key starting with "drf" offers the server save. For key "drf12" the tag is S2S; for any
   * other key, including an empty one, it is S2L.
   */
  private String getSaveTag()
    {
    String s=G.data.getRow("CLM").getText(0);
    return s.startsWith("drf")?"S2S":"S2L";  // S2S=save to server, S2L=save to disk
    }
  
  /**
   * Maps each menu tag either to a confirmClose call or to an onChange code.
   */
  public void handleAction(ActionEvent evt)
    {
    String tag=evt.getActionCommand();
    if(tag.equals("VEA")) // View
      {
      switchList(true);
      }
    else if(tag.equals("CLO"))  // Close
      {
      confirmClose('C',0);
      }
    else if(tag.equals("HLT"))  // Help Topics
      {
      onChange(702);
      }
    else if(tag.equals("SAV"))  // Save
      {
      // Passes NONE, which confirmClose may still turn into DISK.
      confirmClose('S',NONE);
      }
    else if(tag.equals("BCK"))  // Back
      {
      onChange(100);
      }
    else if(tag.equals("NXT"))  // Next
      {
      onChange(200);
      }
    else if(tag.equals("S2S")) // to server
      {
      confirmClose('S',SERVER);
      }
    else if(tag.equals("S2L"))  // to disk
      {
      confirmClose('S',DISK);
      }
    else if(tag.equals("UF1"))
      {
      onChange(905);
      }
    else if(tag.equals("CM1") || tag.equals("NLG")) // Notes Folder
      {
      onChange(700);
      }
    else
      {
      // COMPTAB is not part of the else-if chain below, so after sending 903 the tag also goes
      // through that chain and reaches the section loop.
      if(tag.equals("COMPTAB"))
        {
        TccSpread ts=(TccSpread)G.getObject("exc.tea.TccSpread");
        ts.onChange(903);
        }
      if(tag.equals("ACT"))     // Account Menu
        {
        pop(G.createObject("exc.tea.TeaAccount"));
        }
      else if(tag.equals("PRF"))  // edit profile
        {
        // The cached profile is cleared first, so the popup gets a fresh, protected profile in
        // mode 1 filled from the PROFILE row.
        G.clearObjects("exc.fe.FeProfile");
        FeProfile profile=(FeProfile)G.createObject("exc.fe.FeProfile");
        FeProfile.setMode(1);
        profile.setProtect(true);
        profile.setData(G.data.getRow("PROFILE"));
        pop(profile,G.gs("PRI"));
        }
      else if(tag.equals("RIF"))  // Researcher Info Form
        {
        pop(teaName_,"",301);
        }
      else if(tag.equals("AIE"))
        {
        pop(G.createObject("exc.fe.FeAbout"),"");
        }
      else if(tag.equals("PRT"))  // frm2prnt
        {
        onChange(701);
        }
      else     // secs_[]
        {
        // Matches the tag against section titles. The loop runs backwards, so when titles repeat,
        // the lowest-index section gets the final setTab.
        for(int i=secs_.length-1;i>=0;i--)
          {
          if(evt.getActionCommand().equals(secs_[i][1]))  // same as setTab()
            theTabs_.setTab(((Integer)secso_[i][2]).intValue(),true);
          }
        }
      }
    }
  
  public void handleItemChanged(ItemEvent evt)
    {
    // Only the list checkbox is handled. The item already holds its new state, so switchList does
    // not toggle it again.
    if(fList==evt.getSource())
      switchList(false);
    }
  
  /**
   * Central dispatch for menu, toolbar, tab and popup callbacks. It returns true unless a case
   * returns otherwise.
   */
  public boolean onChange(int type,Object o1,Object o2,Object o3)
    {
    switch(type)
      {
      case 100:                   // back
        {
        // On the last tab, the panel gets code 1100 first; if it returns true, the tab does not
        // move.
        boolean more=false;
        int sel=theTabs_.getSelectedIndex();
        if(sel+1==theTabs_.count())
          {
          int act=((Integer)theTabs_.getObject(sel)).intValue();
          GPanel p=(GPanel)secso_[act][0];
          more=p.onChange(1100);
          }
        if(sel>0 && !more)
          theTabs_.setTab(sel-1,true);
        setButtons();
        }
        break;
      
      case 200:                   // next
        {
        int sel=theTabs_.getSelectedIndex();
        // Past the last tab, the active panel gets code 1200 instead of a tab change.
        if(sel+1<theTabs_.count())
          theTabs_.setTab(sel+1,true);
        else
          {
          int act=((Integer)theTabs_.getObject(sel)).intValue();
          GPanel p=(GPanel)secso_[act][0];
          p.onChange(1200);
          }
        setButtons();
        }
        break;
        
      case 600:                   // save form
        {
        // o1 carries the confirm answer and o2 an optional Integer mode; a null o2 leaves NONE.
        save2disk_=NONE;
        if(o2!=null)
          save2disk_=((Integer)o2).intValue();
        TccBase.saveLists();
        apop_=null;
        String s=getText(o1);
        if(!s.equals(CANCEL))
          {
          // An answer like "P:7" gives poolid_ "7" and counts as a save, just like YES.
          poolid_=s.startsWith("P:")?s.substring(2):"";
          if(s.equals(YES) || poolid_.length()>0)  // save to server or pool
            {
            // Online, a progress message is shown and its callback continues at 601; offline, 601
            // runs at once.
            if(GUtil.getOnline())
              {
              apop_=new GMessage(OMP,4096);
              apop(apop_,G.gs("SFM"),601);
              }
            else
              onChange(601);
            }
          else
            {
            // Any answer other than CANCEL, YES or "P:" saves nothing and closes only for close
            // type 'C'.
            if(closetype_=='C')
              close();                    // close
            }
          }
        }
        break;
        
      case 601:                   // save form, second step
        // A failed save stops here, so the form neither closes nor shows the saved message.
        if(!saveForm(apop_,save2disk_,closetype_))
          return false;
        StringBuffer sb=new StringBuffer();
        sb.append(G.gs("YFH"));
        // A disk save without savelocal adds an extra sentence. In an applet, a property
        // permission is requested first; if that throws, the form just closes for type 'C' and the
        // break leaves the switch with no info box.
        if(save2disk_==DISK && !GUtil.getSaveLocal())
          {
          if(GUtil.isApplet())
            {
            try
              {
                if(GUtil.ie)
                  PolicyEngine.assertPermission(PermissionID.PROPERTY);
                else if(GUtil.ns)
                  PrivilegeManager.enablePrivilege("UniversalPropertyRead");
              }
            catch(Throwable e)
              {
                GUtil.sleep(300);
                if(closetype_=='C')
                  close();                    // close
                break;
            }
          }
          sb.append(" "+G.gs("TYL"));
          }
        sb.append(".");
        infoBox(G.gs("FSV"),new String(sb));
        // The short pause comes before close, both here and in the failure path.
        GUtil.sleep(300);
        if(closetype_=='C')
          close();                    // close
        break;
        
      case 301:                   // info form closed
        updateTitle();
        break;
        
      case 700:                   // notes
        // A read-only form with no comments shows a message instead of an empty notes window.
        if(GUtil.isRead() && G.data.getRow("CMT").count()==0)
          infoBox("",G.gs("EA101"));
        else
          {
          TccComments note=(TccComments)G.createObject("exc.tea.TccComments");
          // The active panel fills sa[0] on code 1800; when it does, that text becomes the note
          // subject.
          GXItem spr=(GPanel)secso_[((Integer)theTabs_.getObject(theTabs_.getSelectedIndex())).intValue()][0];  // active panel
          String sa[]=new String[1];
          spr.onChange(1800,sa,null,null);
          if(sa[0]!=null)
            note.setSubject(sa[0]);
          pop(note,G.gs(tb?"NLF":"CM1"));
          }
        break;
        
      case 701:                   // print
        // A new panel: the registered TccSubP is the submit tab's print section, not a popup.
        subp_=(TccSubP)G.newObject("exc.tea.TccSubP");
        pop(subp_,"",-1);
        break;  
        
      case 702:                   // help
        {
        String errs=FeList.showHelp();
        if(errs!=null)
          errorBox(errs);
        }
        break;
      
      case 703:                   // info form
        // Callback 704 refreshes the title once the info form closes.
        pop(teaName_,"",704);
        break;
      
      case 704:                   // info form closed
        updateTitle();
        break;
        
      case 705:                   // save from toolbar
        Integer io=null;
        // A toolbar save passes YES directly, skipping the confirm dialog; the mode is DISK with
        // savelocal and NONE otherwise.
        if(GUtil.getSaveLocal())
          io=new Integer(DISK);
        closetype_='S';
        onChange(600,YES,io,null);
        break;        
      
      case 706:      // View form
        switchList(true);
        break;
      
      case 707:
        // The tip shows the action the switch will perform next, which depends on the checkbox
        // state.
        showTipText(G.gs(fList.getState()?"VEG":"VEL"));
        break;
        
      case 800:               // from GTabs: set button & call GPanel
        {
        // o1 is the new tab position and o3 the secs_ index of its section.
        int id=((Integer)o3).intValue();
        int tabidx=((Integer)o1).intValue();
        setButtons(tabidx);
        GPanel p=(GPanel)secso_[id][0];
        int old=((Integer)theTabs_.getSelectedObject()).intValue();
        GPanel p0=(GPanel)secso_[old][0];
        if(p!=null)
          {
          if(p0!=null && p0!=p)
            {
            // The old panel gets true when moving to a later section; a false return cancels the
            // tab change.
            if(!p0.sendonClose(new Boolean(old<id)))       // call panel [x]
              return false;
            }
          if(p!=null)
            {
            Tea.onShow(p,true);  // call panel []
            showPanel(p,true);    // show/hide []
            checkButtons(p,true);
            lastShow_=id;
            // Showing a tab enables the next one, so tabs disabled in onStart open up step by
            // step.
            theTabs_.setEnabled(tabidx+1,true);
            setCursor(p,false);
            }
          if(p0!=null && p0!=p)
            {
            // The old panel is hidden only after the new one is shown.
            Tea.onShow(p0,false);  // call panel [x]
            showPanel(p0,false);   // show/hide [x]
            checkButtons(p0,false);
            }
          }
        }
        break;
      
      case 801:                   // tab hint
        {
        int idx=((Integer)o3).intValue();
        // Hint text is token [3] of the section's MAIN entry.
        showTipText(secs_[idx][3]);
        }
        break;
      
      case 900:                   // per diem
        {
        TccSpread fc=(TccSpread)G.getObject("exc.tea.TccSpread");
        // Only a started spreadsheet receives the per-diem request.
        if(fc!=null && fc.isStarted())
          fc.onChange(800);
        }
        break;
      
      case 905:                   // unlock
        // The user's answer comes back as code 906.
        messageBox(G.gs("UFU"),G.gs("WTO"),531,906);
        break;
        
      case 906:
        // Unlocking disables its own menu item, lifts global protection and tells TccGeneral, if
        // present.
        if(getText(o1).equals(YES))
          {
          mbUnlock_.setEnabled(false);
          G.setProtect(false);
          TccGeneral general=(TccGeneral)G.getObject("exc.tea.TccGeneral");
          if(general!=null)
            general.lockChecks(true);
          }
        break;
        
      // Code 999 is the callback of the retry prompt in saveForm; only an answer starting with 'Y'
      // falls through to the draft save.
      case 999:
        if(getText(o1).charAt(0)!='Y')  // save draft only on Y
          break;        
      case 2000:
        // A null result means the draft was not saved. On success abort_ is set, which code 4000
        // reports, and the frame closes.
        String s=TccSubm.saveDraft();
        if(s==null)
          errorBox(G.gs("ESD"),G.gs("CNF"));  // can't save
        else
          {
          infoBox(G.gs("SDS"),G.gs("YE1"));
          abort_=true;
          closeFrame();
          }
        break;
      
      case 1001:
        // Copies the CARS sub-row of part 7, and columns 4 and 14 of part 1, from the USER row
        // into the PROFILE row.
        GRow users=G.data.getRow("USER");
        GRow prow=G.data.getRow("PROFILE");
        GRow row=FeProfile.getPart(users,7);
        row=row.getRow("CARS");
        GRow part=FeProfile.getPart(prow,7);
        part.setRow("CARS",row);
        row=FeProfile.getPart(users,1);
        part=FeProfile.getPart(prow,1);
        part.setText(4,row.getText(4));
        part.setText(14,row.getText(14));
        return true;
        
      case 1002:
        ((GPanel[])o1)[0]=G.createObject("exc.tea.TccSubP");
        break;
        
      case 1333:                  // after open
        // Posted by onOpen. The info form answers through code 599, and its result is read right
        // after pop, so this step relies on 599 having stored o1_ by then.
        GUtil.sleep(300);
        pop(teaName_,"",599);
        // OK lets the last shown panel start with code 2500; any other answer closes the form.
        if(getText(o1_).equals(OK))
          {
          GPanel p=(GPanel)secso_[lastShow_][0];
          p.onChange(2500);
          updateTitle();
          }
        else
          close();         // if info form cancelled, close form
        break;

      case 599:                   // info form result
        o1_=o1;
        break;

      case 4000:
        return abort_;
      }
    return true;
    }
  
  /**
   * Always returns false, since confirmClose decides about closing and calls close itself.
   */
  public boolean onClose(Object o)
    {
    confirmClose('C',0);
    return false;
    }
  
  public boolean onOpen()
    {
    updateTitle();
    setButtons();
    // post_ triggers code 1333 once, then is cleared.
    if(post_)
      postMessage(1333);
    post_=false;
    return true;
    }
  
  /**
   * Uses view_ and frame_, so getMenuBar must have run first.
   */
  public void onStart()
    {
    theTabs_=new GTabs();
    theTabs_.setTabable(false);
    // With a toolbar, the tabs start 40 pixels lower to leave room for it.
    if(tb)
      add(0,40,CXTAB,cy-31-10,theTabs_);
    else
      add(XTAB,YTAB,CXTAB,cy-YTAB-2,theTabs_);
    
    GVar[] sss=G.vars.getVars("MAIN");        
    secs_=new String[sss.length][];
    for(int i=0;i<sss.length;i++)
      {
      String[] sa=GUtil.getTokens((String)sss[i].getValue(),'~');
      secs_[i]=sa;
      // A non-empty D:MAIN.<key>:0 variable replaces token [4]; an entry with fewer than 5 tokens
      // is first copied into a 5-slot array, e.g. 4 tokens leave slots 0 to 3 filled and slot 4
      // set to the override.
      String allowed=G.vars.getText("D:MAIN."+sss[i].getKey()+":0");
      if(allowed.length()>0)     // override entry 4
        {
        if(sa.length<5)
          {
          String[] sb=new String[5];
          System.arraycopy(sa,0,sb,0,sa.length);
          sa=sb;
          secs_[i]=sa;
          }
        sa[4]=allowed;
        }
      }
    secso_=new Object[secs_.length][3];
    int act=-1;
    int menum=0;
    // mapos maps tab position to secs_ index, showmax counts visible panel sections, and disabmax
    // is the tab position after which tabs start disabled (-1 for none).
    int mapos[]=new int[secs_.length];
    int showmax=0;
    int disabmax=-1;
    // Each section fills def on code 1000: def[0] starting with 'P' gives it a panel and a tab,
    // and def[1] starting with 'Y' marks where disabling begins.
    String[] def=new String[2];
    
    view_.add(meBack_=FeList.mkMenu(G.gs("BCK")+"...","BCK",'B'));
    view_.add(meNext_=FeList.mkMenu(G.gs("NXT")+"...","NXT",'N'));
    view_.addSeparator();
    int cy=getOrigCY();
    for(int i=0;i<secs_.length;i++)
      {
      GXItem spr=(GXItem)G.createObject(secs_[i][2]);
      GXItem panel=(GXItem)secso_[i][1];
      spr.onChange(1000,null,null,def);
      boolean vis=Tea.isMainVisible(secs_[i][0]);
      if(vis)
        {
        if(def[0].charAt(0)=='P')
          {
          if(panel==null)
            {
            panel=spr;
            spr.setTabable(true);
            if(tb)
              add(2,20+3+40,626,cy-30-26-10,spr);
            else
              add(2,20+3,626,cy-30,spr);
            }
          // act starts as the first visible panel section.
          if(act==-1)
            act=i;
          // Only the first 'Y' that is not at position 0 sets disabmax. With visible positions 0,
          // 1 and 2, a 'Y' at position 1 gives disabmax 1, so tab 2 starts disabled; a 'Y' at
          // position 0 only resets lastShow_.
          if(disabmax==-1 && def[1]!=null && def[1].charAt(0)=='Y')
            {
            if(showmax>0)
              disabmax=showmax;
            else
              lastShow_=0;
            }
          mapos[showmax]=i;
          secso_[i][2]=new Integer(showmax++);
          view_.add(secs_[i][1]);
          }
        }
      else if(panel!=null)
        {
        remove(panel);
        panel=null;
        }
      secso_[i][0]=spr;
      secso_[i][1]=panel;
      }
    String z=G.vars.getText("ELIST");
    int len=z.length();
    if(len>0)
      {
      // ELIST's first character picks the default; a value like "N^N" forces that value into the
      // stored option and keeps the checkbox out of the View menu.
      boolean over=len>=3 && z.charAt(1)=='^' && z.charAt(2)=='N';
      GRow row=G.data.getRow("USER");
      row=FeProfile.getPart(row,2);
      row=row.getRow("OPTIONS");
      // A stored option is kept unless it is missing or the override applies.
      if(row.field(3)==null || over)
        row.setText(3,z.charAt(0)=='Y'?"Y":"N");
      fList=new CheckboxMenuItem(G.gs("VEA"),row.getText(3).equals("Y"));
      fList.setActionCommand("VEA");          
      menum=KeyEvent.VK_A;
      fList.setShortcut(new MenuShortcut(menum));
      fList.addItemListener(frame_);
      if(!over)
        {
        view_.addSeparator();
        view_.add(fList);
        }
      }
    theTabs_.deleteAll();
    for(int i=0;i<showmax;i++)
      {
      int idx=mapos[i];
      String tip=secs_[idx].length<5?null:secs_[idx][4];
      // Tabs are labelled "1. title " and so on. Tab events report 800 and hints report 801, each
      // with the section index.
      theTabs_.add((i+1)+". "+secs_[idx][1]+" ",800,801,new Integer(idx),tip);
      if(disabmax>=0 && i>disabmax)
        theTabs_.setEnabled(i,false);
      }
    // With no disabled tabs, the tab of section lastShow_ is selected. If that section has no tab,
    // act stays the first panel section.
    if(disabmax==-1)        
      for(int i=0;i<showmax;i++)
        {
        if(mapos[i]==lastShow_)
          {
          act=lastShow_;
          theTabs_.setTab(i);
          break;
          }
        }
    // Needs at least one visible 'P' section; otherwise act is still -1.
    GPanel p=(GPanel)secso_[act][0];
    // When TccCard asks for it, the tabs after the card section are disabled.
    if(TccCard.checkReapply())
      enableAfter(TccCard.class.getName(),false);
    Tea.onShow(p,true);
    showPanel(p,true);
    checkButtons(p,true);
    lastShow_=act;
    post_=false;
    // For a creator opening an unnamed form, NAME_POP may fill CLM columns 3 and 4 from the
    // profile name. The info form then pops up at open unless the mode starts with 'N'; an empty
    // mode or a single token fills nothing but still pops it.
    if(GUtil.isCreator() && G.data.getRow("CLM").getText(3).length()==0)
      {
      post_=true;
      String popmode=G.vars.getText("NAME_POP");    // <mode>~<name format>[~<format for field 4>]
      String[] pm=GUtil.getTokens(popmode,'~');
      if(pm[0].length()>0 && pm.length>1)
        {
        String say[]=new String[1];
        say[0]=FeProfile.getFullName(G.data.getRow("PROFILE"));
        G.data.getRow("CLM").setText(3,GUtil.parseText(pm[1],say));
        G.data.getRow("CLM").setText(4,GUtil.parseText(pm[pm.length>2?2:1],say));
        if(pm[0].charAt(0)=='N')
          post_=false;
        }
      }
    
    if(tb)
      {
      // This local toolbar hides the tb field inside the block. Each button's code is handled by
      // onChange.
      GToolbar tb=new GToolbar();
      fBack=tb.add(G.gs_("BCK"),100,G.gs("MBT"),null,"back3_.gif");
      fNext=tb.add(G.gs_("NXT"),200,G.gs("MFT"),null,"next3_.gif");
      tb.addSeparator();
      if(!GUtil.de && !GUtil.isRead())
        tb.add(G.gs_("SAV"),705,G.gs("SF1"),null,"save3_.gif");
      tb.add(G.gs_("PRT"),701,G.gs("PEE"),null,"print2_.gif");
      tb.addSeparator();
      tb.add(G.gs_("NTS"),700,G.gs("CNC"),null,"note2_.gif");
      tb.add(G.gs_("INF"),703,G.gs("DRI"),null,"env2_.gif");
      if(fList!=null)
        {
        String[] sf={G.gs("VVL"),G.gs("VVG")};
        fSwitch_=tb.add(!fList.getState()?sf[0]:sf[1],706,707,null,"sw2.gif");
        // Width fits the longer of the two switch labels plus 28 pixels.
        fSwitch_.setWidth(28+Math.max(stringWidth(this,sf[0]),stringWidth(this,sf[1])));
        }
      tb.addSeparator();
      tb.add(G.gs_("HLP"),702,G.gs("DHI"),null,"help2_.gif");
      pdButton_=tb.add(G.gs_("PDM"),900,G.gs("SPD"),null,"perdiem_.gif");
      // Stays hidden until enablePerDiem(true).
      pdButton_.setVisible(false);
      add(0,5,cx-4,0,tb);
      }
    }
  
  private boolean saveForm(GMessage apopr,int mode,char closetype)
    {
    // Sets the list refresh flag whenever the mode is DISK or SERVER.
    if(mode!=NONE)
      FeList.setRefresh(true);
    GHost host=G.getHost();
    TccBase.onExitEx(1,closetype=='C');
    GRow clm=G.data.getRow("CLM");
    String oldform=clm.getText(0);
    String form=oldform;
    boolean draft=form.startsWith("drf");
    boolean reassign=poolid_.length()<=0?false:true;
    // Offline or DISK always saves a draft. Online, a draft stays a draft unless SERVER is chosen,
    // and a non-draft goes to the server.
    boolean nodraft=!GUtil.getOnline() || mode==DISK;
    if(!nodraft)      // online: drafts stay drafts unless saved to server
      {
      nodraft=draft;
      if(mode==SERVER)
        nodraft=false;
      }
    if(nodraft)       // save as draft
      {
      if(TccSubm.saveDraft()==null)
        {
        if(apopr!=null)
          apopr.close();
        errorBox(G.gs("ESD"),G.gs("CNF"));           // can't save
        return false;
        }
      // When an existing non-draft form is saved to disk, request 5 is sent with its old key. An
      // error shows a message, but the save still counts as done.
      if(mode==DISK && !draft && oldform.length()>0)
        {
        int err=host.sendRequest(5,null,oldform,null,null,null);
        if(err!=0)
          {
          if(apopr!=null)
            apopr.close();
          errorBox(G.gs("FHB"));
          }
        }
      if(apopr!=null)
        apopr.close();                
      }
    else
      {
      // A draft goes to the server with an empty key; its local file is deleted after success.
      if(draft)
        form="";
      int err,op;
      int who=GUtil.getWho();
      if(who==4)
        op=8;
      else if(who==16384)
        op=9;
      else
        op=3;
        
      if(reassign)
        err=host.reassign(G.data.getRow("USER").getText(3),poolid_,form,G.data.getDataBytes());
      else
        err=host.sendRequest(op,clm.getText(1),form,getDesc(),G.data.getDataBytes(),null);
      if(err!=0)
        {
        if(apopr!=null)
          apopr.close();
        errorBox(host.getText());
        // A failed pool reassign ends here. For server error codes below 5000 or from 10000 to
        // 14999, the user is offered a draft save, which returns as code 999.
        if(poolid_.length()>0)
          return false;
        if(err<5000 || (err>=10000 && err<15000))
          messageBox(G.gs("SAD"),G.gs("SFO"),535,999,"save2.gif");
        return false;
        }
      if(!reassign)
        {
        FeList fel=(FeList)G.getObject(FeList.class.getName());
        GRow cols=(GRow)host.getResult();
        // The server result's column 0 becomes the new form key.
        clm.setText(0,cols.getText(0));
        fel.setNewFromWorkList(cols,true);
        }
      if(apopr!=null)
        apopr.close();                
      if(draft)
        {
        if(GUtil.deleteFile(oldform)==-1)
          errorBox(G.gss("NCN",oldform));
        }
      }
// refresh menu tag
    if(meSave_!=null)
      {
      // Relabels the extra save item from the current key, which the server save may have
      // replaced.
      String s=getSaveTag();
      meSave_.setLabel(G.gs(s)+"...");
      meSave_.setActionCommand(s);
      }
    return true;
    }
  
  private void setButtons()
    {
    setButtons(-1);
    }
  
  private void setButtons(int sel)
    {
    // Does nothing without a toolbar. On the last tab, Next depends on the panel's answer to code
    // 1201, and Back is disabled on the first tab.
    if(!tb)
      return;
    boolean nxt=true,bck=true;
    if(sel==-1)
      sel=theTabs_.getSelectedIndex();
    if(sel+1==theTabs_.count())
      {
      int act=((Integer)theTabs_.getObject(sel)).intValue();
      GPanel p=(GPanel)secso_[act][0];
      nxt=p.onChange(1201);
      }
    if(sel==0)
      bck=false;
    fBack.setEnabled(bck);
    fNext.setEnabled(nxt);
    meBack_.setEnabled(bck);
    meNext_.setEnabled(nxt);
    }
  
  public void setFormKey(String ff)
    {
    // Writes the key into CLM column 0, the column getSaveTag checks.
    G.data.getRow("CLM").setText(0,ff);
    }
  
  public void setFormName(String ff)
    {
    }
  
  public void setFormStatus(String ff)
    {
    }

  protected void setNext(boolean flag)
    {
    // Back follows the current tab; Next is set by the caller.
    fBack.setEnabled(theTabs_.getSelectedIndex()>0);
    fNext.setEnabled(flag);
    }

  private void switchList(boolean update)
    {
    // Menu and toolbar calls toggle the checkbox; the item listener passes false because the state
    // already changed.
    if(update)
      fList.setState(!fList.getState());
    boolean state=fList.getState();
    if(fSwitch_!=null)
      fSwitch_.setText(G.gs(!state?"VVL":"VVG"));
    TccSpread sprc=(TccSpread)G.getObject("exc.tea.TccSpread");  // spreadsheet
    if(sprc!=null && sprc.isStarted())
      sprc.switchList(state);
    GRow cars=FeProfile.getPart(G.data.getRow("USER"),2);
    // Stores the state in the same OPTIONS column that onStart reads for ELIST.
    cars.getRow("OPTIONS").setText(3,state?"Y":"N");      
    }
  
  protected void updateTitle()
    {
    StringBuffer buff=new StringBuffer();
    GRow profile=G.data.getRow("PROFILE");
    buff.append(FeProfile.getFullName(profile));
    GRow clm=G.data.getRow("CLM");
    // Builds a title like "Full Name [form name]", adding a " - " suffix when offline.
    feForms_.setForm(clm.getText(3),GUtil.getFormType());
    buff.append(" ["+feForms_.getName());
    if(!GUtil.getOnline())
      buff.append(" - "+G.gs("WF1"));
    buff.append("]");
    setTitle(new String(buff));
    }
  
  }
