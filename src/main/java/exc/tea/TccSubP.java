package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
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
 * The panel for printing from the tea.
 */
public class TccSubP extends GPanel
{ 
  private static final Color instColor=Color.blue.darker();
  private static final Font  font1=G.getFont("TimesRoman", Font.BOLD+Font.ITALIC, 17), 
                             font2=G.getFont("Helvetica", Font.BOLD, 11);
  public final static int NO_PRINT=0;
  public final static int TRN=1, TRN_SUM=2, TRN_SUM_DET=3, SUM=4, SUM_DET=5;

  private GList lst=null;
  private GText fSelected=null;
  private GButton fCancel=null, fPreview=null;
  /**
   * Static, so the chosen option carries over between instances. The defaults are TRN with
   * receipts and SUM without until PRINTDEF overrides them.
   */
  private static int selection_=NO_PRINT, gotRec_=TRN, noRec_=SUM;
  /*======================================== create ====================================*/
  /**
  * Create the print panel.
  */
  public TccSubP() 
  {
    setSize(400, 134);  
  }
  /*======================================== onChange ====================================*/
  public boolean onChange(int msgId, Object lValue1, Object wValue1, Object lParam1)
  {
    int s;
    switch(msgId) {
// Constructive outputs
      // list selection
      case 200 : 
        s=lst.getSelectedIndex();
        // Moves the marker to row s, assuming rows 15 pixels high.
        fSelected.moveTo(fSelected.left(), lst.top()-2+s*15);
        // selection_ holds the print constant attached to the row, not the row index.
        selection_=((Integer)lst.getObject(s)).intValue();
        break;
      // OK, preview
      case 300: 
      case 400 : 
        // 300 is OK and 400 is Preview. Preview keeps the panel open unless nothing is selected
        // for printing, in which case both close through 600.
        boolean dDone=msgId==300;
        if(selection_!=NO_PRINT) {
          TeaPrint prt=new TeaPrint();
          prt.PrintIt(dDone, this, selection_);
        }
        else dDone=true;
        if(dDone) postMessage(600);
        break;
      // Destructive output
      // cancel
      case 500 : 
        close();
        break;
      case 600 : 
        close();
        break;}
  
    return true;
  }
  /*========================================== onOpen ==========================================*/
  /**
  * Select the row of the current print choice. Cancel is hidden when this panel lives inside a
  * TccSub.
  */
  public boolean onOpen()
  {
    for(int i=0; i<lst.count(); ++i)
      if(((Integer)lst.getObject(i)).intValue()==selection_) lst.select(i);
    boolean lCanCancel=true;
    GXItem c=getGPanel();
    // Cancel is hidden when either the parent or the grandparent is a TccSub.
    if((c instanceof TccSub)) lCanCancel=false;
    else c=c.getGPanel();
    if(c instanceof TccSub) lCanCancel=false;
    fCancel.setVisible(lCanCancel);
    return true;
  } 
  /*====================================== onStart ======================================*/
  public void onStart()
  {
    int dx, dy=3, dx1;
    dx=55;
    GXItem c;
    setTitle(" ");
    String[] cols;
    // ------------------------------------------------------ read the print defaults
    String s=G.vars.getText("PRINTDEF");
    // PRINTDEF is "gotRec~noRec": the first value is the default when receipts exist, the second
    // when they do not; without a second value noRec_ stays SUM.
    if(s.length()>0) {
      cols=GUtil.getTokens(s, '~');
      gotRec_=(int)GUtil.str2num(cols[0]);
      if(cols.length>1) noRec_=(int)GUtil.str2num(cols[1]);  
    } 
    // ------------------------------------------------ picture, heading
    add(15, dy, new GPicture("print3.gif"));
    dy+=6;
    c=new GText(G.gs("PRR"));
    c.setForeground(instColor);
    c.setFont(font1);
    add(dx, dy, c);
    GXItem c2=new GText(G.gs("BSA"));
    dy+=2;
    add(c.right()+8, dy, c2);
    // ------------------------------------------  create list
    lst=new GList();
    lst.setMessage(200);
    lst.add(G.gs("NPT"), new Integer(NO_PRINT));
    // if individual personal receipts exist and you are not a mgr
    // give option of printing itemized or summarized.
    GRow clm=G.data.getRow("CLM");
    // if there are finalized trans (indicated by existing in receipts table)
    // give option of printing itemized or summarized. Do not show if not the type we are working on
    boolean lPers=clm.getNumber(31)>0;
    // Personal receipts count as present when CLM column 31 is positive or any receipt row has YES
    // in column 17.
    if(!lPers) {
      GRow rists=TccBase.getReceipts();
      for(int i=0, cnt1=rists.count(); i<cnt1; ++i) {
// someones are yes's
        if(rists.getRow(i).getText(17).equals(GPanel.YES)) {
          lPers=true; 
          break;
        }
      }
    }
    // Who code 4 is treated as a manager here.
    boolean lMgr=GUtil.getWho()==4;
    // Itemized options appear only with receipts, for non-managers, and when the CLM column 0 code
    // starts with the current form type.
    if(lPers&&!lMgr&&clm.getText(0).startsWith(GUtil.getFormType())) {
      selection_=gotRec_;
      lst.add(G.gs("TP1"), new Integer(TRN));
      lst.add(G.gs("TP2"), new Integer(TRN_SUM));
      lst.add(G.gs("TP3"), new Integer(TRN_SUM_DET));
    }
    else {
// this report will not be the same form as the trans in case, so default to the summary
      selection_=noRec_;
      lst.add(G.gs("SUM"), new Integer(SUM));
      lst.add(G.gs("TP5"), new Integer(SUM_DET));
    }
    dy+=20;
    add(dx+8-5, dy, 250, 65, lst);
    fSelected=new GText(G.gs("SLD"));
    fSelected.setForeground(G.COLOR_SELECTED);
    fSelected.setFont(font2);
    // The "selected" marker starts beside the first row and moves with the selection in onChange
    // 200.
    add(lst.right()+5, lst.top()-2, fSelected);
    dy+=75; 
    GButtonGroup gb=new GButtonGroup();
    add(gb);
// -------------------------------------- commands
    GButton f;
    dx1=20;
    f=new GButton(GPanel.OK);
    f.setMessage(300);
    add(dx1, dy, 60, 20, f);
    gb.add(f);
    gb.setDefault(f);
    dx1+=80;
    f=fPreview=new GButton(G.gs("PPV"));
    f.setMessage(400);
    add(dx1, dy, 120, 20, f);
    gb.add(f);
    dx1+=140; 
    f=fCancel=new GButton(GPanel.CANCEL);
    f.setMessage(500);
    add(dx1, dy, 60, 20, f);
    gb.add(f);
  }
}
