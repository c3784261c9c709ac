/*
 * Provides a list editor panel: a header, a multi-column list of data rows, and Add/Update, Delete
 * and Close buttons, with a child implementing FeSLInt supplying the columns, display lines and
 * field handling. The caller sends message 1000 with the data rows and the row to select, which
 * are kept in static fields shared by all instances, and onOpen fills the list from them. onStart
 * must run as parts 0, 1 and 2 in turn, with the child laying out its entry fields between parts 0
 * and 1. Picking, adding, updating and deleting go through onChange, and each change is written
 * back into the shared data rows by rebuildData.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class FeSLCore extends GPanel {
  /**
   * Set by each subclass constructor to itself; every hook call below goes through it, so it must
   * not be null before onStart or onOpen.
   */
  protected FeSLInt child_ = null;
  protected int cxBut = 50 ;
  private   int bxCol = 10 ;
  private   int byCol = 5  ;  
  protected int xCol1 = 100 ;
  protected int yCol1 = 40 ;
  protected int xCol2 = 100 + 230 ;
  protected int yCol2 = yCol1 ;	
  /**
   * Rows of the yellow header box. onStart(0) widens it for more than three columns and pushes the
   * list down by the same number of rows.
   */
  protected int yellowRows = 0 ;
  protected int defRows = 6 ;
  protected int listRows = 15 ;
  protected int ylistRow = 7 ;
  protected int buttonStartY = -1 ;
  protected static final int cxCol1 = 150 ;  
  protected static final int cySpace  = 1 ;
  protected static final int cyCell  = 18 ;
  protected static final int yDelta = ( cyCell + cySpace ) ;
  protected GXItem fFirstField = null ;
  protected GText    hdr = null ;
  protected GList      lst = null  ;
  protected GButton    fNew = null ;
  protected GButton    fEnter = null ;
  protected GButton    fDelete = null ;
  protected GButton    fDone = null ;
  protected GButtonGroup bg = null ;

  protected boolean     fChange = false ;
  protected static final int LISTVALUEDATE=0 ;
  /**
   * Edit buffer for the current record. It is created in onStart(0), loaded from a picked row, and
   * copied when a row is added or updated.
   */
  protected GRow        drEntry = null ;
  /**
   * Static, so the data and the selected index from the last message 1000 are shared by every
   * instance of this class and its subclasses.
   */
  private static GRow theData_ =null ;
  private static int  lstIdx_ = 0 ;
  private String theHdr = "" ;
  private boolean fAns_ = false ;

// --------------------------------------------------------------------------
// FeSLCore()
//
// Purpose: Constructor
// --------------------------------------------------------------------------
  public  FeSLCore() {
   lst = new GList() ;
   setSize( 634,400 ) ;
 }

  /**
   * Rebuilds the list from the shared data rows, with one line per row from the child and the row
   * itself as the attached object; -1 selects the blank new-record entry instead of a row.
   */
  private void loadList( int lstIdx ) {
   lst.removeAll() ;
   GRow dr = theData_ ;
   int nRows = dr.count() ;
   String s = "" ;
   for( int row = 0 ; row < nRows ; row++ ) {
     s = "" ;
     GRow dr2 = dr.getRow(row) ;
     lst.add( child_.formatLine( dr2 ),dr2 ) ;
   }
   if ( lstIdx == -1 ) {
     lst.selectNew() ;
   } else {
     lst.select( lstIdx ) ;
   }
  }

  public boolean onChange( int id,Object caller,Object obj1,Object obj2) {
   boolean rc = true ;
  
   switch( id ) {
 case 1000: // Data rows and header from the caller
   // The caller row carries the data rows as row 0 and the index to select as number 1. obj1
   // carries the header text.
   GRow dr = (GRow)caller ;
   theHdr = GPanel.getText( obj1) ;
   theData_ = dr.getRow(0) ;
   lstIdx_ = (int)dr.getNumber(1) ;
  break ;

  
  case 555 : // Yes/no answer
   // Any answer starting with "Y" counts as yes.
   fAns_ = GPanel.getText( caller).startsWith("Y") ;
  break ;

  case 200: // From List
   // The list reports a new-record pick by passing itself as obj2, and an existing row by passing
   // that row.
   if (obj2 instanceof GList ) {     // Clicked new
    // The button text doubles as the mode flag that case 2000 tests to choose between add and
    // replace.
    fEnter.setText( GPanel.ADD ) ; 
    fDelete.setEnabled( false ) ; 
    child_.clearRecord( false ) ;
    fFirstField.setProtect(false) ;
   } else {				// Existing record clicked
    GRow dr2 = (GRow)obj2 ;
    // Load the list
    child_.clearRecord( false ) ;
    // The record is cleared first so columns absent from the picked row do not keep values from
    // the previous record.
    drEntry.load( dr2 ) ;
    fDelete.setEnabled( true ) ; 
    fEnter.setText( G.gs_("UPD")  ) ; 
    fEnter.setEnabled(true ) ;
    child_.loadFields() ;
   }
   setCursor( fFirstField  ) ;
  break ;
  case 2000 : // Add or update
   // Checkfields is in child
   if ( ! child_.checkFields() ) return(false) ;
   // A copy is stored so that later edits in drEntry do not change the row already in the list.
   dr = (GRow)drEntry.copy() ;
   String[] line = child_.formatLine( dr ) ;
   if ( fEnter.getText().equals( GPanel.ADD ) ) {
    lst.add( line, dr ) ;
    // Scrolls so the just-added row, now last, is in view.
    lst.forceVisible(lst.count()) ;
    child_.clearRecord(false) ;
    repaint() ;
   } else {
    lst.replace( line,dr ) ;
   }
   rebuildData() ;
   setCursor( fFirstField ) ;
  break ;

  case 2001: // Delete
   if (GUtil.cdel) { 
    yesNoBox( G.gs_("CD1"),G.gs_("AYS"),555);
    // fAns_ is read straight after yesNoBox, so it reflects the answer only if message 555 has
    // been handled by then; a "no" leaves the list untouched.
    if (!fAns_) break ;
   }
   int idx = lst.getSelectedIndex() ;
   dr = (GRow)lst.getObject(idx) ;
   lst.delete( idx ) ;
   idx = lst.getSelectedIndex() ;
   // With nothing selected after the delete, the form falls back to new-record mode as if the
   // blank entry had been picked.
   if ( idx == -1 ) {
    onChange( 200,null,null,lst ) ;
   } else {
    lst.select( idx ) ;
   }
   rebuildData() ;
   lst.repaint() ;
  break ;

  case 2002: // close
   close() ;
  break ;

  case 2003 : // New
   lst.selectNew() ;
   onChange( 200,null,null,lst ) ;
  break ;
  } // end switch
  return( rc ) ;

  }





  public boolean onClose( String newPageName ) {
   return(true) ;
  }

  public boolean onOpen() {
   loadList( lstIdx_ ) ;
   return(true) ;
  }

  public void onStart( int part ) {
   int cy ;
   int yButton ;
   int cxButton  = 50 ;
   int lstWidth = this.cx - 20 ;
   int cxText  = lstWidth - 22 ;
   switch( part) {
   case 0 :
    // Part 0 creates the edit buffer and sizes the header box and the list; subclasses define
    // their fields from drEntry only after this.
    drEntry = new GRow() ;
    String[][] labels = child_.getLabels() ;
    int nLabels = labels.length ;
    // Fewer than 6 rows, or fewer than 3 columns, gives the default 6. Above 3 columns each extra
    // column adds a row: with 5 columns, 6 becomes 8.
    yellowRows = yellowRows < 6 ? defRows : yellowRows ;
    yellowRows = nLabels < 3 ? defRows : yellowRows ;
    if ( ( nLabels > 3 ) && ( yellowRows <= 6 ) ) {
     yellowRows = 6 + ( nLabels - 3 ) ;
    }
    GXItem gr ;
    gr = new GGroupbox() ; 
    ((GGroupbox)gr).setBackground( G.COLOR_PANEL_BACKGROUND ) ;
    ((GGroupbox)gr).setBorder(Color.black) ;
    add( bxCol,byCol, cx - 20,cyCell * yellowRows,gr ) ;   
    GXItem picture = new GPicture( child_.getPicture() + ".gif" ) ;
    add(  bxCol + 5,byCol + 5,picture ) ;
   
    hdr = new GText(G.gss_("DLT",theHdr)) ;
    hdr.setFont( new Font( "Helvetica",Font.BOLD,12 ) );
    hdr.setForeground( G.COLOR_SELECTED) ;
    add( picture.right() + 40 ,byCol + 10,hdr) ;
    int deltaRows = 0 ;
    int nCols = 0 ;
    double cxColAvail = 0 ;
    double totAvail = 0 ;
    double cxColPrice = 0 ;
    double dColAvail = 0 ;
    double cxNew = 0 ;
    double cx2 = 0 ;
    // Size columns
    int xTot = 0 ;
    // Fixed widths are summed, and columns given "0" are counted as sharing the leftover width.
    for( int c = 0 ; c < nLabels ; c++ ) {
     cx2 = (int)GUtil.str2num(labels[c][1]) ;
     if ( cx2 == 0 ) dColAvail++ ;
     xTot += (int)cx2 ;
    }
    // All widths zero: the text width is split evenly and the remainder goes to the last column;
    // 592 over 3 columns gives 197, 197 and 198.
    if ( xTot == 0 ) {
     cx2 = cxText/nLabels ; 
     cxNew = cxText % nLabels ;
     for( int c = 0 ; c < nLabels ;c++ ) {
      if ( c == nLabels - 1 ) cx2 += cxNew ;
      labels[c][1] = GUtil.format( cx2,0 ) ;
      xTot += (int) cx2 ;
     }
    } 
    // Leftover width is split over the zero-width columns. With cxText 592 and widths 100, 0, 0,
    // the two zero columns get 246 each.
    if ( xTot < cxText ) {
     cx2 = cxText - xTot ;
     cxColPrice = cx2 / dColAvail ;
     cxNew = cx2 % dColAvail ; 
     for( int c = 0 ; c < nLabels ; c++ ) {
      cx2 = (int)GUtil.str2num(labels[c][1]) ;
      if (cx2 == 0) {
       labels[c][1] = GUtil.format( cxColPrice,0) ;
      } else if ( c == nLabels - 1 ) {
       cx2 += cxNew ;
       labels[c][1] = GUtil.format(cx2,0) ;
      } else {
       continue ;
      }
      xTot += (int)cx2 ;
     }
    }

    // The list loses a row of height for each extra header row. With 8 header rows the list is 18
    // × (15 − 2) = 234 high and starts at 18 × 9 = 162.
    cy = cyCell * ( this.listRows - (this.yellowRows - this.defRows ) ) ;    

    lst.setMessage( 200 ) ;
    lst.setSort(true) ;
    lst.setNewLine(true ) ;
    for ( int col = 0 ; col < nLabels ;col++) {
     int cxCol = (int)GUtil.str2num(labels[col][1]) ;
     lst.addColumn(cxCol,labels[col][0] ) ;
    }
    add( 10,cyCell * ( ylistRow + (this.yellowRows - this.defRows ) ),lstWidth,cy,lst ) ;

    break; 
   case 1 :
    // A negative start means no fixed position was given, so the buttons go 20 above the child's
    // first field; this needs fFirstField set by the child beforehand.
    if ( buttonStartY < 0 ) { 
     buttonStartY = fFirstField.top() - 20 ;
    }

    // Buttons
    bg = new GButtonGroup() ;
    add( 0,0,bg ) ;
    
    int xButton = cx - 73 ;
    yButton = buttonStartY ;
    fEnter = new GButton(GPanel.ADD ) ; 
    fEnter.setBorder( Color.black ) ;
    fEnter.setMessage( 2000) ; 
    add( xButton ,yButton,cxButton,cyCell + 2,fEnter) ; 
    bg.add(fEnter) ;
    bg.setDefault(fEnter) ;

    yButton += 26 ;
    fDelete = new GButton(GPanel.DELETE) ; 
    fDelete.setMessage( 2001) ; 
    add( xButton ,yButton,cxButton,cyCell + 2,fDelete) ; 
    fDelete.setEnabled( false ) ;
    bg.add(fDelete) ;
   break ;

   case 2 :
    xButton = cx - 73 ;
    // Part 2 reuses buttonStartY and bg from part 1, so part 1 must run first.
    yButton = buttonStartY + 52 ;
    fDone = new GButton(GPanel.CLOSE) ; 
    fDone.setMessage( 2002) ; 
    add( xButton,yButton,cxButton,cyCell + 2,fDone ) ; 
    bg.add(fDone) ;

   break ;
    
   case 3 :  
    xButton = cx - 73 ;
    yButton = buttonStartY + 92 ;
    fNew = new GButton(G.gs_("NEW")) ; 
    fNew.setMessage( 2003) ; 
    add( xButton ,yButton,cxButton,cyCell + 2,fNew ) ; 
    bg.add(fNew) ;
            
   break ;
      
  }
 }

 /**
  * Refills the shared data rows in list order, replacing rather than swapping the theData_ object.
  * Rows with no date in column 0 get today's date.
  */
 private void rebuildData() {
  GRow drRow ;
  double cdt = 0 ; 
  double effDt  = G.today() ;
  theData_.deleteAll() ;
  int nrows = lst.count() ;
  for ( int row = 0 ; row < nrows ; row++ ) {
   drRow = (GRow)lst.getObject(row) ;
   if ( drRow.getNumber(LISTVALUEDATE) == 0 ) drRow.setDate(LISTVALUEDATE,effDt) ;
   theData_.setRow( row,drRow ) ;
  }
 }

 /**
  * Takes effect only if called before onStart(0), which reads yellowRows; values under 6 are
  * raised to defRows there.
  */
 public void setYellowRows(int nRows) {
  yellowRows = nRows  ;
 }
}
