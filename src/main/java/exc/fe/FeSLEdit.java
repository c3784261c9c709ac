/*
 * Shows the configured lists in two panes: the left pane lists every list enabled in the "LIST"
 * variable and the right pane shows the non-blank entries of the selected list, read from the
 * profile row. New and Edit create that list's editor panel by class name, pass it the list rows
 * with message 1000, and pop it up; Delete removes an entry directly. The profile row is static,
 * set by setData and read by getData. onOpen snapshots it so Cancel can restore it, and Done saves
 * it through the host only when it differs from the snapshot. onStart must build the panes before
 * onOpen loads them.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

// --------------------------------------------------------------------------
// FeSLEdit - program
// --------------------------------------------------------------------------
public class FeSLEdit extends GPanel {
 private static final int CYSPACE2 = 3 ;

 private static final int LISTNAME     = 0 ; // Friendly name
 private static final int LISTPARMS  = 1 ;  // Parms

 private static final int TOK_UPDATE      	= 0 ;
 private static final int TOK_SORT       	= 1 ;

 private static final int TOK_PROGRAM      	= 2 ;
 private static final int TOK_TABLENAME 	= 3 ;

 private static final int ARR_TOTFIELDS  	= 2 ;

 private static final int ARR_PROGRAM     	= 0 ;
 private static final int ARR_TABLENAME    = 1 ;

 private int[] line = new int[12] ;

 /**
  * Static selections, so reopening the panel returns to the same list and entry.
  */
 private static int lst1Idx_ = 0 ;

 private static int lst2Idx_ = 0 ;

 private static String[] sa_ ;

 private static String[] sa1_ ;

 private static String[] sa2_ ;

 /**
  * Program class name and table name for each left-pane row, filled in the same order as lst1, so
  * lst1 index i maps to arrLst_[i] as long as lst1 keeps insertion order.
  */
 private static String[][] arrLst_ ;

 private boolean fAns_ = false ;


 private GHost host = G.getHost() ;

 // Object to switch to
 private GPanel theList = null ;

 /**
  * grBase_ is the profile row being edited and grSave_ its copy from onOpen. drSmart_ is part 2 of
  * the profile, holding one named row per list.
  */
 private static GRow grBase_ = null ;
 private static GRow grSave_ = null ;
 private static GRow drSmart_ = null ;

 private static GList lst1 = null ;
 private static GList lst2 = null ;

 private GButton fDone = null ;
 private GButton fCancel = null ;
 private GButton fNew = null ;
 private GButton fEdit = null ;
 private GButton fDelete = null ;

// --------------------------------------------------------------------------
// FeSLEdit()
// --------------------------------------------------------------------------
 public FeSLEdit() {
  super(false) ;
  setSize( 634,320 ) ;
 }


// --------------------------------------------------------------------------
// find() 
//
// Parameters: list - rows with the name in column 0, name - name to look for
// Return Value: index of the row, -1 if not found
//--------------------------------------------------------------------------
 private int find(String[][] list,String name) {
  int ix ;
  int rc = -1 ;
  for ( ix = 0 ; ix < list.length ; ix++ ) {
   if (list[ix][0].equals(name)) {
    rc = ix ;
    break ;
   }
  }
  return( rc ) ;
 }

 public static GRow getData() {
  return( grBase_ ) ;
 }



 /**
  * Each "LIST" entry has the form name~flag^…^program^table, for example
  * "colours~Y^x^FeSLBase^Colours". Entries are skipped unless the flag is "Y" and a program is
  * given.
  */
 private void loadList1() {
  GRow dr ;   
  sa_ = G.vars.getArray("LIST") ;

  arrLst_ = new String[sa_.length][2] ; 

  int ix = 0 ;
  int nlist = 0 ;
  String table = "" ;
  String prog = "" ;
  drSmart_ = FeProfile.getPart( grBase_,2 ) ;
  lst1.removeAll() ;
  for ( nlist = 0 ; nlist < sa_.length ; nlist++ ) {
   sa1_ =  GUtil.getTokens(sa_[nlist],'~')  ;
   int nElements = sa1_.length ;
   if (nElements < 2) continue ; // error occurred
   sa2_ = GUtil.getTokens(sa1_[1],'^') ;
   if ( sa2_.length < 4 ) continue ;
   boolean f_ = sa2_[0].equals("Y") ;
   prog = sa2_[2] ;
   table = sa2_[3].trim() ;
   if ( ! (f_ && (prog.length() > 0 )  )) continue ;
   Object obj ;
   // Get row element
       
   int row = drSmart_.findByName(sa1_[0]) ;
   if ( row == -1 ) {
    // Not in the profile yet, add it
    dr = new GRow() ;
    dr.setName( sa1_[0] ) ;
    drSmart_.addRow(dr) ;
    row = drSmart_.findByName(sa1_[0]) ;
   }   
   
   dr = drSmart_.getRow(row) ;
   
   arrLst_[ix][0] = prog ;
   arrLst_[ix][1] = table ;
   lst1.add(table, dr) ;
   ix++ ;
  }

  // Selects the remembered row; the index still refers to the previous load's order.
  lst1.select( lst1Idx_ ) ;
 }


// --------------------------------------------------------------------------
// loadList2()
// --------------------------------------------------------------------------
  private void loadList2() {
   lst2.removeAll() ;
   GRow drTemp ;
   GRow drList = (GRow)lst1.getSelectedObject() ;
   int nrow = drList.count() ;
   int nCols ;
   int ix ;
   int row = 0 ;
   String sOut  = "" ;
   String sOut2 = "" ;
   for ( ix = 0 ; ix < nrow ; ix++ ) {
    sOut = "" ;
    drTemp = drList.getRow(ix) ;
    nCols = drTemp.count() ;
    for (int c = 1 ; c < nCols ; c++) {
     sOut2 = drTemp.getText(c) ;
     if ( sOut2.length() == 0 ) continue ;
     sOut = sOut.length() > 0 ? sOut + " : " + sOut2 : sOut2 ;
    }
    if ( sOut.length() == 0 ) {
     continue ;
    } else {
     lst2.add( sOut.trim(),drTemp )   ;
    }
   }
 }

// --------------------------------------------------------------------------
// onChange()
//--------------------------------------------------------------------------
 public boolean onChange( int id,Object obj1,Object obj2,Object obj3 ) {
  int c = 0 ;
  int cols = 0 ;
  int fToDo = 0 ;
  GRow dr3 = new GRow();

  switch( id ) {
   case 300: // Pick from left
   // Clear right, load right
    fEdit.setEnabled(false) ;
    fDelete.setEnabled(false) ;
    // Remembers the left selection, refills the right pane and clears its selection, which is why
    // Edit and Delete are disabled again.
    lst1Idx_ = lst1.getSelectedIndex() ;
    loadList2() ;
    lst2.selectNone() ;
   break ;


   case 400: // Pick from right
    fEdit.setEnabled(true) ;
    fDelete.setEnabled(true) ;
    // Select the right choice
    lst2Idx_ = lst2.getSelectedIndex() ;
     String sOnSel = GPanel.getText(obj2) ;    
    // A double-click goes straight to editing the picked entry.
    if (sOnSel.equals("DCLICK")) {
     onChange(501) ; 
    }
   break ;

   case 500: // New
    // New sets fToDo and falls through into the edit code, so FeSLCore receives -1 and opens with
    // its blank new-record entry selected.
    fToDo = 1 ;
   case 501: // Edit
    lst1Idx_ = lst1.getSelectedIndex() ;
    String fullProg = arrLst_[lst1Idx_][ARR_PROGRAM] ;
    String table = arrLst_[lst1Idx_][ARR_TABLENAME] ;

    // This is edit or add
    G.clearObjects("exc.fe." + fullProg ) ;
    theList = G.createObject("exc.fe." + fullProg ) ;
    // This is the layout FeSLCore expects with message 1000: row 0 is the data and number 1 the
    // index of the picked row among the data rows, which include the blank rows lst2 hides. table
    // becomes the header.
    dr3.setRow(0,(GRow)lst1.getObject(lst1Idx_) ) ;
    dr3.setNumber(1,(fToDo == 1 ? -1 : dr3.getRow(0).find((GRow)lst2.getObject(lst2Idx_)))) ;
    theList.onChange(1000,dr3,table,null) ;

    pop( theList,G.gs_("EDT") + " " + table,-1 ) ;
    // The editor writes back into the same profile rows, so the right pane is rebuilt after it.
    loadList2() ;   // we may get changes to base
   break ;

   case 200: // Delete
    if (GUtil.cdel) { 
     yesNoBox( G.gs_("CD1"),G.gs_("AYS"),555);
     if (!fAns_) break ;
    }
    int current = lst2.getSelectedIndex() ;
    GRow drList = (GRow)lst1.getSelectedObject() ;
    // The list's rows are rebuilt from the right pane minus the deleted entry. Entries loadList2
    // hides as blank are not carried over.
    drList.deleteAll() ;
    int selector = 0   ;
    cols = lst2.count()  ;
    for( c = 0 ; c < cols ;c++) {
     if ( c == current ) continue ;
     drList.setRow( selector++,(GRow)lst2.getObject(c) ) ;
    }
    loadList2() ;
    int nrows = lst2.count() ;
    // If the last entry was deleted, the selection moves to the new last one: with 3 entries,
    // deleting index 2 selects index 1.
    current = nrows - 1 < current ? nrows - 1 : current ; 
    if ( nrows > 0 ) {
     lst2.select(current) ; 
    } else {
     // Disable delete button and edit, nothing there
     fEdit.setEnabled(false) ;
     fDelete.setEnabled( false) ;
    }
    lst2.repaint() ; 
   break ;
    
   case 555: // Get the respose
    fAns_ = GPanel.getText(obj1).startsWith("Y") ;   
   break ;

   case 600: // Done
    // An unchanged profile is treated as Cancel, so nothing is saved.
    if (grBase_.isEqual(grSave_)) {
     onChange(700) ;
     break ;
    } 
    G.saveLists() ;
    // Text column 3 of the profile row is passed to the host as its key. A non-zero result shows
    // the host's message and leaves the panel open.
    int rc1 = host.saveProfile(grBase_.getText(3),grBase_) ;    
    if ( rc1 != 0 ) {
     errorBox(host.getText()) ; 
     return(false) ;
    }
    infoBox(G.gs_("US1"),G.gs_("YLH")) ;
    close("") ;
    break ;

   case 700: // Cancel
    // Restores the snapshot taken in onOpen, dropping every change made since.
    grBase_ = grSave_ ;
    close("") ;
   break ;

   default:
   break ;
  }

  return(true) ;

 }


// --------------------------------------------------------------------------
// onOpen()
// --------------------------------------------------------------------------
 public boolean onOpen() {
  // The snapshot must be taken before any edit, since Done compares against it and Cancel restores
  // it.
  grSave_ = (GRow)grBase_.copy() ;
  loadList1() ; 
  lst2.selectNone() ;
  return(true) ;
 }

// --------------------------------------------------------------------------
// onStart()
//--------------------------------------------------------------------------
 public void onStart() {
  int xButton = 20 ;
  int cxButton = 70 ;
  int yButton  = 10 ;
  int yList = yButton + 30 ;
  int cyList = 270 ;
 // Buttons

  fDone = new GButton(GPanel.CLOSE) ;
  fDone.setMessage(600) ;
  add(cx - 172 , yButton,cxButton,20,fDone) ;

  fCancel = new GButton(GPanel.CANCEL) ;
  fCancel.setMessage(700) ;
  add(fDone.right() + 10  , yButton,cxButton,20,fCancel) ;


  GText hdr = new GText()  ;
  hdr.setText(G.gs_("LMN")) ;
  hdr.setFont(G.getFont("Helvetica",1,12)) ;
  hdr.setTipText(G.gs_("DCO")) ;
  hdr.setForeground(G.COLOR_SELECTED) ;
  hdr.setBorder(Color.gray) ;
  hdr.setBackground( G.COLOR_PANEL_BACKGROUND) ; 

  add(xButton,yButton - 1,fDone.left() - 30,23,hdr) ;

  lst1 = new GList() ;
  lst1.setBorder(Color.black) ;
  lst1.addColumn(150,G.gs_("LSS")) ;
  lst1.setMessage(300) ;
  // The Done button must exist first, because the header width is measured from fDone.left().
  add(xButton,yList,0,cyList,lst1) ;

  int x = lst1.right() + 20 ;
  GGroupbox gr = new GGroupbox() ;
  gr.setResize( 128 ) ;
  gr.setBorder(Color.black) ;
  // A one-pixel-wide group box drawn as the divider between the two panes.
  add(x,yList,1,cyList,gr ) ;

  x = lst1.right() + 40 ;
  lst2 = new GList() ;
  lst2.setBorder(Color.black) ;
  lst2.addColumn(365,G.gs_("LV1")) ;
  lst2.setTipText(G.gs_("DCO")) ;
  lst2.setMessage(400) ;
  add(x, yList,0,cyList - 40,lst2) ;



  int yButton2 = lst2.bottom() + 20 ;
  x = lst1.right() + 40 ;
  fNew = new GButton(G.gs_("NEW") + "...") ;
  fNew.setMessage(500) ;
  add(x,yButton2,cxButton,20,fNew) ;

  x = fNew.right() + 10 ;
  fEdit = new GButton(G.gs_("EDT") + "...") ;
  fEdit.setMessage(501) ;
  add(x,yButton2,cxButton,20,fEdit) ;
  
  x = fEdit.right() + 10 ;
  fDelete = new GButton(G.gs_("DEL")) ;
  fDelete.setMessage(200) ;
  add(x,yButton2,cxButton,20,fDelete) ;

 }


 /**
  * Must be called before the panel opens, because onOpen copies grBase_ and loadList1 reads its
  * parts.
  */
 public static void setData(GRow dr)  {
  grBase_ = dr ;
 }
}
