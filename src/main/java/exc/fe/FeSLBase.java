/*
 * Edits a one-column list of plain values inside the FeSLCore list editor, implementing the
 * FeSLInt hooks with a single required entry taken from column 1. The column heading starts blank
 * and is replaced by the header text that comes with message 1000, after the core has stored the
 * data rows and the index to select. onStart places the entry under the core header and list, then
 * asks the core for the action buttons and the close button.
 */
package exc.fe;

import exc.com.GRow;
import exc.gx.GEntry;
import exc.gx.GText;

public class FeSLBase extends FeSLCore implements FeSLInt {
  private static final int LISTVALUE=1 ;

  private static final int CXCOL1 = 200 ;

  private  GEntry fValue  = null;
  private  GText fTxt = null ;
  private  String key_ = null ;
  private  String pic_ = "chklist4" ;
  /**
   * Width "0" means FeSLCore.onStart(0) gives this only column the whole list text width.
   */
  private String[][] labels_ = 
          { { " ", "0" }
         };

// --------------------------------------------------------------------------
// FeSLBase()
//
// Purpose: Constructor
// --------------------------------------------------------------------------
  public FeSLBase() {
   child_ = this ;
  }

  public boolean checkFields() {
   boolean rc = false ;

   // The value is required; a blank entry is flagged and FeSLCore keeps the row out of the list.
   if (fValue.isBlank()) 
    error( fValue,REQUIRED ) ;
   else
    rc = true ;

   return(rc) ;

  }

  public void clearRecord( boolean fCrit ) {
   drEntry.clear() ;
   fEnter.setEnabled( true ) ;
  }



  public String[] formatLine( GRow dr ) {
   String[] lines = new String[2] ;

   int x = 0 ;
   lines[x++] = dr.getText( LISTVALUE ) ;

   return( lines ) ;

  }

  public String[][] getLabels() {
   return(labels_) ;
  }

  public String getPicture() {
   return(pic_) ;
  }

  public void loadFields() {
   fValue.setText( drEntry.getText( LISTVALUE ) ) ;
   fEnter.setEnabled( true ) ;
  }

  public boolean onChange( int id,Object caller,Object obj1,Object obj2 ) {
   // A header that is not a String leaves an empty heading.
   String s = (obj1 instanceof String ? (String)obj1 : "" ) ;
   boolean rc = true ;
   switch(id) {

   case 1000: // Data and header; header becomes the column label
     rc = super.onChange( id,caller,obj1,obj2 ) ;
     // The heading is read by getLabels in FeSLCore.onStart(0) and by setLabelc in onStart, so it
     // shows only if message 1000 arrives before onStart runs.
     labels_[0][0] = s.substring( 0, s.length() ) ;
     break ;


   // Process base processor where appropriate
   default:
    rc = super.onChange( id,caller,obj1,obj2 ) ;

   }

   return( rc ) ;

  }

  public boolean onOpen() {
   super.onOpen() ;
   setCursor( fFirstField ) ;
   return(true) ;

  }

  public void onStart() {
   int x ;
   int y ;

   super.onStart(0) ;

   x = xCol1 ;
   y = yCol1 - 16 ;

   y += ( cyCell + cySpace ) ;
   fValue = new GEntry(drEntry.defineText(LISTVALUE )) ;
   fValue.setLabelc( labels_[0][0] ) ;
   fValue.setKeyMessage(101) ;
   add( x,y,CXCOL1,cyCell,fValue) ;


   // Must be set before super.onStart(1), which places the buttons relative to this field.
   fFirstField = fValue ;
   // Do controls
   // Action buttons
   super.onStart(1) ;

   // Complete buttons
   super.onStart(2);
  }


}
