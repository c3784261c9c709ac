package exc.tea;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
 * The panel for managing sub forms.
 */
public class TccSub extends GPanel
{ 

  private static final int CXBUT = 50;
  private GButtonGroup butGrp_;
  private TeaSum ts_=null;

  private GTabs       theTabs_=null;
  
  private final static int XTAB=15, YTAB=15, CXTAB=595, CYTAB=360;
  
  protected final static int XPIC=5, YPIC=5, XHEAD=45, YHEAD=0+8, XBODY=25, YBODY=32+13;
  protected final static Color COLOR_HEAD=Color.blue.darker();
  protected static Font FONT_HEAD=null;
  
  private int lastShow_=0;
   
  /**
   * secs_ holds each SUB entry split on '~': [0] label, [1] class name, [2] tip text. secso_
   * holds, per section: [0] the object shown, [1] the component added (a button or the panel), [2]
   * whether the tab is enabled.
   */
  private Object[][] secs_=null, secso_=null;
  private TccSubButs bb_=null;

  protected String[] sa_=new String[3];
  
  private boolean[] tabEna_;

  private static final Boolean BOOLTRUE=new Boolean(true);
  private boolean tb;

  /*========================================== onChange ==========================================*/
  // all messages from sub panels absorb here, except the ones we run.
  public boolean onChange(int msgId, Object lValue1, Object wValue1, Object lParam1)
  {
    GPanel.getText(lValue1);
    GPanel content;
    switch(msgId) {
      // a section that runs as a button was pressed
      case 888: 
        pop((GPanel)lParam1);
        break;
      // back
      case 1100:
        return theTabs_.scroll(false);
      // forward
      case 1200:
        return theTabs_.scroll(true);
      // theTabs_ will actually send these codes:
      case 100: 
        // something is being selected in  tabs
        int doit=((Integer) lParam1).intValue();
        int doingT=((Integer) lValue1).intValue();
        content=(GPanel)secso_[doit][0];
        int after=((Integer) theTabs_.getSelectedObject()).intValue();
        GPanel old=(GPanel)secso_[after][0];
        // Forward means the chosen section comes after the current one.
        boolean forward=after<doit;
        if(content!=null) {
          // processClose returns false only when going forward, and then the tab change is
          // refused.
          if(old!=null&&old!=content&&!processClose(old, forward, doingT)) return false;
          if(content!=null) {
            Tea.onShow(content, true);
            showPanel(content, true);
            lastShow_=doit;
            // Moving forward enables the next tab position, so the user unlocks tabs one step at a
            // time.
            if(forward) theTabs_.setEnabled(doingT+1,true);
            setCursor(content, false);
            if(!tb) toFront(bb_);
          }
          if(old!=null&&old!=content) {
            Tea.onShow(old, false);
            showPanel(old, false);
          }
        }
        setButtons(doingT);
        // In toolbar mode the TeaStart parent gets Next enabled unless the last tab is selected.
        if(tb) ((TeaStart)getGPanel()).setNext(doingT<theTabs_.count()-1);
        return true;
      // can we advance past the selected tab
      case 1201:
        // With no tabs built yet, advancing is allowed.
        if(theTabs_==null) return true;
        return theTabs_.getSelectedIndex()<theTabs_.count()-1;
      // tip text of a tab
      case 101: 
        int it=((Integer) lParam1).intValue();
        showTipText((String) secs_[it][2]);
        break;
      // toolbar buttons wanted
      case 1000:
        String[] sa=(String[])lParam1;
        sa[0]="P";
        sa[1]="N";
        return true;
      // pass on to the selected panel
      case 1800:
        content=(GPanel)secso_[((Integer)theTabs_.getSelectedObject()).intValue()][0];
        content.onChange(1800, (String[])lValue1, null, null);
        return true;
    }
    return true;
  }

  /*========================================== onOpen ==========================================*/
  public boolean onOpen()
  {
    TeaSum ts=(TeaSum)G.createObject("exc.tea.TeaSum");
    // Totals are recalculated and rules run first, so each section answers whether it runs from
    // current data.
    ts.calcTotalExpense();
    TccRule.runRules();
    int iFirst=-1, nDft=0, firstDis=-1;
    GButton[] btns=new GButton[secs_.length];
    int others[]=new int[secs_.length];
    int nBtn=0;
    int nFld=0;
    for(int s=0; s<secs_.length; ++s) {
      GXItem comp=(GXItem)G.createObject((String)secs_[s][1]);
      // Cleared so a label set by an earlier section is not applied to this one.
      sa_[2]=null;
      GXItem comp1=(GXItem)secso_[s][1];
      // =========================================================== ask panels if they run or not
      if(comp.onChange(1000, "SUB", null, sa_)) {
        if(sa_[2]!=null) secs_[s][0]=sa_[2];
        if(sa_[0].charAt(0)=='B') {
          // ---------------------------------------------- section is a button
          // if object previously instantiated as a panel, fix it to be a button
          if(comp1!=null&&(comp1 instanceof GPanel)) {
            remove(comp1);
            // The cached object is cleared and recreated, so the new button does not reuse the
            // instance that was placed as a panel.
            G.clearObjects((String)secs_[s][1]);
            comp=(GXItem) G.createObject((String)secs_[s][1]);
            comp1=null;
          }
          if(comp1==null) {
            comp1=new GButton((String)secs_[s][0]);
            comp1.setObject(comp);
            comp1.setMessage(888);
          }
          btns[nBtn++]=(GButton)comp1;  
        }
        else {
          // ---------------------------------------------- section is a panel, not a button
          // if object previously instantiated as a button, fix it to be a panel
          if(comp1!=null&&(comp1 instanceof GButton)) {
            G.clearObjects((String)secs_[s][1]);
            comp=(GXItem) G.createObject((String)secs_[s][1]);
            remove(comp1);
            comp1=null;
          }
          if(comp1==null) {
            comp1=comp;
            if (tb) add(16, 34, 592, 310, comp);
            else add(16, 38, 592, 336, comp);
          }
          if(iFirst==-1) iFirst=s;
          // if this is a creation and a panel says its disabled,
          // set the disable point to the before of the panel or 1 if it is 1st
          // so we set to just the page before the disabled panel
          if(GUtil.isCreating()&&(firstDis==-1)&&sa_[1]!=null&&sa_[1].charAt(0)=='Y') 
            firstDis=nFld>0?nFld:1;
          others[nFld]=s;
          nFld++;
        }
      }
      else {
        // section does not run; remove what was previously added for it
        if(comp1!=null) {
          remove(comp1);
          comp1=null;
        }
      }
      secso_[s][1]=comp1; // save comp created or panel that comp made
      secso_[s][0]=comp; // save thing to show local 
      secso_[s][2]=BOOLTRUE; // tab enabled
    }
    // Buttons are packed against the right edge, 85 apart. Example: 2 buttons start at
    // 610-170+4=444 and 529; the last one ends at 609.
    int xsb=610-nBtn*85+4, ysb=11;
    butGrp_.clear();
    for(int i=0; i<nBtn; ++i) {
      GButton bu=btns[i];
      // A button new to this panel is added; one kept from an earlier open is only moved.
      if(bu.getGPanel()==null) add(xsb, ysb, 80, 16, bu);
      else bu.moveTo(xsb, ysb);
      butGrp_.add(bu);
      xsb+=85;
    }
    theTabs_.deleteAll();
    // With no panel sections, no tab is shown and lastShow_ keeps its old value.
    if(nFld==0) return true;
    tabEna_=new boolean[nFld];
    for(int i=0; i<nFld; ++i) {
      int s=others[i];
      theTabs_.add(" "+ secs_[s][0]+" ", 100, 101, new Integer(s));
      boolean lDis=firstDis>=0&&i>firstDis;
      theTabs_.setEnabled(i, !lDis);
      secso_[s][2]=new Boolean(!lDis);
    }
    // The last shown section is restored only when no panel reported itself disabled; otherwise
    // the first panel section is shown.
    if(firstDis==-1) {
      for(int i=0; i<nFld; ++i) {
        if(others[i]==lastShow_) {
          iFirst=lastShow_;
          theTabs_.setTab(i);
          break;
        }
      }
    }
    // iFirst is set here because nFld>0 guarantees at least one panel section.
    GPanel g=(GPanel)secso_[iFirst][0];
    Tea.onShow(g, true);
    showPanel(g, true);
    lastShow_=iFirst;
    if(!tb) {
      showPanel(bb_, true);
      setButtons(-1);
    }
    return true;
  } 

  /*========================================== onStart ==========================================*/
  public void onStart()
  {   
    FONT_HEAD=G.getFont("TimesRoman", 3, 17);
    butGrp_=new GButtonGroup();
    add(butGrp_);
    // ------------------------------------------------create tabs
    String[] s=G.vars.getArray("SUB");
    int n=s.length;
    secs_=new String[n][];
    for(int i=0; i<n; ++i) { 
      secs_[i]=GUtil.getTokens(s[i], '~');
    }
    secso_=new Object[secs_.length][3];
    int yTabs=10, cyIn=22;
    theTabs_=new GTabs();
    // With the toolbar on, bb_ is never created, so every use of it is guarded by tb.
    tb=TccBase.toolbar_;
	if(tb) {
		  add(15, 11, CXTAB, CYTAB-25, theTabs_);
	}
	else {
		  add(XTAB, YTAB, CXTAB, CYTAB, theTabs_);
		  bb_=new TccSubButs();
		  add(theTabs_.right()-140, theTabs_.bottom()-15, 130, 6, bb_);
	}
  }
  /*========================================== processClose ==========================================*/
  /**
   * Ask a panel to close before another tab is shown. If it refuses while going back, the tabs up
   * to and including it stay enabled and the ones after it are disabled.
   * @param g GXItem
   * @param forward boolean, True if going forwards, false if going back; this is sent to the 
   * object when it gets the onClose message.
   * @param s int, the doing tab; not used here, but if a panel wants to know what tab it is being 
   * activated from it can get it by its own message.
   * @return boolean, False if going forward and the panel refused to close; true otherwise.
   */
  private boolean processClose(GPanel g, boolean forward, int s)
  {
    // lPer[0] passes the direction to the panel's close handler.
    boolean[] lPer=new boolean[2];
    lPer[0]=forward;
    if(g.sendonClose(lPer)) {
      return true;
    }
    else {
      if(forward) return false;  // stay here if they are mad   
      else {
        boolean turnEnabled=true;
        GTabs tabs=theTabs_;
        int cnt=tabs.count();
        for(int i=0; i<cnt; ++i) {
          // Enabling happens before the comparison, so the refusing panel's own tab stays enabled
          // and only later tabs are disabled.
          tabs.setEnabled(i, turnEnabled);
          int so=((Integer) tabs.getObject(i)).intValue();
          if((GPanel)secso_[so][0]==g) turnEnabled=false;
        }
      }
      return true;
    }
  }
  /*========================================== setButtons ==========================================*/
  /**
   * This handles the enable/disable of Next and Back buttons. If they are on the first/last page, it
   * sets their state accordingly.
   * @param nDoing int, the number of the tab we are currently doing. If it was -1, we do not
   * know which tab we are doing, so go get the info.
   */
  private void setButtons(int nDoing)
  {
    // Toolbar mode has no bb_ buttons to update.
    if(tb) return;
    if(nDoing==-1) nDoing=theTabs_.getSelectedIndex();
    boolean a=true, b=true;
    if(nDoing==0) a=false;
    if(nDoing==theTabs_.count()-1) b=false;
    bb_.fBack.setEnabled(a);
    bb_.fNext.setEnabled(b);
  }
}
