/*
 * Lets the user build a list of audit entries, each keyed by an ID or an employee number, and send
 * it to the host. The two entry fields edit the buffer row grBuf. Add copies that row into both
 * the row list grList_ and the visible list lst, in the same order, so one index addresses both.
 * Selecting an entry loads it back for update or delete. Submit sends grList_ through the host's
 * auditlist call, and getArqList returns the result.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GXItem;

import java.awt.Color;

public class FeAud extends GPanel {

 /**
  * EMPNO and ID are column indexes shared by the buffer row, the stored rows and the display
  * arrays; cxcol1 is the width of both entry fields.
  */
 private static final int
    EMPNO  =  0
   ,ID     =  1
   ,cxcol1 =150
   ,cxBut  = 50
  ;
  /**
   * grBuf is the editing buffer bound to the entry fields; grList_ holds the stored rows in the
   * same order as the entries in lst.
   */
  private GRow grBuf=null,grList_=null ;
  private GEntry fId=null,fEmpNo=null;
  private GButton fAdd=null,fDelete=null,fSubmit=null;
  private GList lst=null;
  private GMessage apop_=null;
  private GRow audlist_=null;
  private GHost  host   =  G.getHost(); 
  private boolean fAns_;

  public FeAud() {
    super();
    setSize(350,244);
  }


  private void clearBuffer()
  {
    grBuf.clear();
  }

  /**
   * Builds the two display cells in column order EMPNO then ID, which is the order the list
   * columns are added in onStart.
   */
  private String[] formatLine(GRow grla){
    String[] row = new String[2];
    row[EMPNO]=grla.getText(EMPNO);
    row[ID]   =grla.getText(ID);
    return(row);
  }

  /**
   * Audit list returned by the host on a successful submit, and null until then. Case 1000 also
   * hands it out by writing it into slot 0 of the array passed as oNew.
   */
  public GRow getArqList(){return audlist_;}

  public boolean onChange(int id,final Object oNew,final Object oOld
                         ,final Object oEvent)
  {
   GRow r      = null;
   int  sel    =-1;
   boolean ok=true;
   switch (id) {


    /*-- KEY PRESSED-------------*/
    case 50                     :
                                  // Message 50 is sent on each keystroke in either entry field, so
                                  // enablement follows the typed text.
                                  setButtons();
                                  break;
    /*-- ADD OR REPLACE---------*/
    case 100                    :
                                  // The buffer is copied before it is stored because grBuf itself
                                  // is cleared after an add and reloaded on each list selection.
                                  r = (GRow) grBuf.copy();
                                  String[] row = formatLine(r);
                                  // The Add button's caption doubles as the mode: case 200 sets it
                                  // to ADD when no entry is selected and to UPDATE when one is.
                                  if ( fAdd.getText().equals(ADD) )
                                  {
                                    grList_.add(r);
                                    lst.add(row,r);
                                    lst.forceVisible(lst.count());
                                    clearBuffer();
                                  }
                                  else {
				    // Update path: the selected row is looked up in grList_ to get its index, and
				    // both that slot and the list entry take the new copy.
				    GRow gr =  (GRow) lst.getSelectedObject();
				    grList_.setRow(grList_.find(gr), r);
                                    lst.replace(row,r);
                                  }
                                  setCursor(fEmpNo);
                                  setButtons();
                                  break;
    /*-- DELETE ROW  - - - -- -*/

    case 101                    :
                                    // With the cdel setting on, the user is asked first; the reply
                                    // comes back through case 555, and any answer not starting
                                    // with Y leaves the list unchanged.
                                    if(GUtil.cdel){
                                      yesNoBox(G.gs_("CD1"),
                                        G.gs_("AYS"),
                                        555);
                                      if(false==fAns_)break;
                                    }

                                    sel        = lst.getSelectedIndex();
                                    lst.delete(sel);
                                    // If a selection remains after removal it is selected again to
                                    // reload the buffer; otherwise Add returns to ADD mode because
                                    // nothing is being edited.
                                    int checkSel = lst.getSelectedIndex();
                                    if(checkSel!=-1)
                                      lst.select(checkSel);
                                    else
                                      fAdd.setText(ADD);
                                    // Deleting the same index from grList_ keeps it aligned with
                                    // lst.
                                    grList_.delete(sel);
                                    setButtons();
                                    setCursor(fEmpNo);
                                    break;

    /*-- SUBMIT------------------*/
    case 102                    :
                                    // With no entries the panel just closes; otherwise a popup is
                                    // shown with 202, the message handled by case 202.
                                    if(grList_.count()>0)
                                      apop(apop_,PRQ,202);
                                    else
                                      close("");
                                    break;

   /*-- CANCEL------------------*/
    case 103                      :
                                    close("");
                                    break;
   /*-- LIST SELECTED-----------*/
    case 200                    :
                                    if (oEvent instanceof GList){
                                      clearBuffer();
                                    }
                                    else{
                                      GRow g = (GRow)oEvent;
                                      grBuf.load(g);
                                    }
                                    fDelete.setEnabled(!(oEvent instanceof GList));
                                    fAdd.setText(
                                    (oEvent instanceof GList)? ADD : UPDATE
                                    );
                                    setButtons();
                                    break;
    /*----REQUEST AUDITS --------*/
    case 1000                     :
                                  ((GRow[])oNew)[0] = audlist_;
                                 break;

    /*----SEND AUDIT LIST -------*/
    case 202                    :
                           // The whole row list goes out in one host call. The popup closes
                           // whatever the return code, and a nonzero code shows the host's text
                           // and keeps the panel open.
                           int rc = host.exec("auditlist",grList_);
                           apop_.close();
                           if(rc!=0){
                              errorBox(G.gs_("ARF"),host.getText());
                             break;
                            }
                           audlist_ = (GRow)host.getResult();
                           close(OK);
                           break;


   case 555:
        fAns_=(getText(oNew).startsWith("Y"));
        break;

  }
  return(ok);
 }

  public boolean onOpen() {

    setButtons();
    return(true);
  }

 public void onStart() {
    apop_   =  new GMessage(OMP,4096);
    String empId = G.vars.getText("SYS@EMPNO");
    String metId = G.gs_("FID");
    String mask = G.vars.getText("SYS@EMPNOMASK");
    int nn;
    setTitle(G.gs_("FAE"));
    grList_ = new GRow();
    grBuf = new GRow();

    int x  = 10,
    y =  10;
    /****************/
    GXItem colMain  = new GGroupbox();
    colMain.setBackground(G.COLOR_PANEL_BACKGROUND);
    colMain.setBorder(Color.black);

    add(x,y,320,90,colMain);

    /* add 3d icon***************/
    x+=5;y+=5;
     add(x,y,new GPicture("mag2.gif"));

    /**** cols***needs label**/
    y+=3;
    x = 170 - 5;
    // Each entry is bound to its column of grBuf and sends message 50 on key presses.
    fId = new GEntry(grBuf.defineText(ID));
    fId.setKeyMessage(50);
    fId.setLabel(metId);

    add(x,y,cxcol1,20-2,fId);
    y+=19;
    fEmpNo = new GEntry(grBuf.defineText(EMPNO));
    fEmpNo.setKeyMessage(50);
   if(mask.length()>0)
      fEmpNo.setMask(mask);
    fEmpNo.setLabel(empId);
    add(x,y,cxcol1,20-2,fEmpNo);

    /******buttons*************/
    GButtonGroup grp=new GButtonGroup();
    GButton butt=null;
    add(grp);
     x=100;
     y=fEmpNo.bottom()+15 ;
    /*add row buts****/
    fAdd = new GButton(ADD);
    fAdd.setMessage(100);
    add(x,y,50,20,fAdd);
    grp.add(fAdd);
    // Add is the default button of the first group, which also holds Delete; Delete starts
    // disabled until a list entry is selected.
    grp.setDefault(fAdd);
    x=fAdd.right()+20;
    fDelete = new GButton(G.gs_("DEL"));
    fDelete.setMessage(101);
    add(x,y,50,20,fDelete);
    fDelete.setEnabled(false);
    grp.add(fDelete);
    grp=new GButtonGroup();
    add(grp);

   /******list*****************/
    x=10;
    y=105;
    nn = 5;
    lst = new GList();
    lst.setMessage(200);
    lst.setNewLine(true);
    lst.addColumn(153,empId);
    lst.addColumn(153,metId);
    add(10,y,0,20*nn,lst);
   /*****buttons**************/
    y=lst.bottom()+10;
    x=20;
    fSubmit = new GButton(G.gs_("SR1"));
    fSubmit.setMessage(102);
    add(x,y,100,20,fSubmit);
    grp.add(fSubmit);

    x=fSubmit.right()+20;
    butt = new GButton(CANCEL);
    butt.setMessage(103);
    add(x,y,100,20,butt);
    grp.add(butt);

    clearBuffer();
    setCursor(fId);
  }

  private void setButtons(){
     // Add needs text in at least one field, and Submit needs at least one list entry.
     fAdd.setEnabled(fEmpNo.getText().trim().length()>0 ||
                            fId.getText().trim().length()>0);
     fSubmit.setEnabled(lst.count()>0);
     setFieldsDisabled();
  }

 private void setFieldsDisabled(){
     // The two fields exclude each other: typing 123 into the ID field disables the employee
     // number field, and clearing it enables that field again. If both hold text, both are
     // disabled.
     if(fId.getText().trim().length()!=0)  
	fEmpNo.setEnabled(false);
     else
	fEmpNo.setEnabled(true);
    
    if(fEmpNo.getText().trim().length()!=0)  
	fId.setEnabled(false);
    else
	fId.setEnabled(true);
 }
}
