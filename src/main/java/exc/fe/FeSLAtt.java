/*
 * Edits a three-column list of name, company and number entries inside the FeSLCore list editor,
 * and supplies the FeSLInt hooks that editor calls. onStart first has the core build its header
 * and list (part 0), then stacks three entry fields one row apart, then has the core add the
 * action buttons and the close button. The core calls formatLine, loadFields, clearRecord and
 * checkFields as rows are picked, added or updated, and only the name is required.
 */
package exc.fe;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GText;

public class FeSLAtt extends FeSLCore implements FeSLInt {
  /**
   * Column numbers within each data row. Column 0 is left to FeSLCore, which stamps a date there
   * when it rebuilds the data.
   */
  private static final int LISTNAME    =1 ;
  private static final int LISTCOMPANY =3 ;
  private static final int LISTEMPNO   =6 ;
  private static final int CXCOL1 = 200 ;

  private  GEntry fName   = null;
  private  GEntry fCompany = null ;
  private  GEntry fEmpNo = null ;
  private  GText fTxt = null ;
  private  String key_ = null ;
  private  String pic_ = "chklist4" ;
  /**
   * Label and width for each list column, in the order formatLine fills them. A width of "0" lets
   * FeSLCore.onStart(0) share out the free width; with 592 to share, the three columns get 197,
   * 197 and 198.
   */
  private String[][] labels_ = 
        { { G.gs_("NM1"),"0" },
          { G.gs_("CMP"),"0" },
          { G.gs("BP73"),"0"},
        };

// --------------------------------------------------------------------------
// FeSLAtt()
//
// Purpose: Constructor
// --------------------------------------------------------------------------
  public  FeSLAtt() {
   // Makes this object the hook target FeSLCore calls; it must be set before onStart(0) reads the
   // labels.
   child_ = this ;
  }

  public boolean checkFields() {
   boolean rc = false ;

   // A blank name flags that field and makes FeSLCore abandon the add or update.
   if (fName.isBlank()) 
    error( fName,REQUIRED ) ;
   else
    rc = true ;

   return(rc) ;

  }

  public void clearRecord( boolean fCrit ) {
   drEntry.clear() ;
   fEnter.setEnabled( true ) ;
  }



  /**
   * Cells are returned in the same order as labels_, so each value sits under its own heading.
   */
  public String[] formatLine( GRow dr ) {
   String[] lines = new String[3] ;

   int x = 0 ;
   lines[x++] = dr.getText( LISTNAME ) ;
   lines[x++] = dr.getText( LISTCOMPANY ) ;
   lines[x++] = dr.getText( LISTEMPNO ) ;

   return( lines ) ;

  }

  public String[][] getLabels() {
   return(labels_) ;
  }

  public String getPicture() {
   return(pic_) ;
  }

  public void loadFields() {
   fName.setText( drEntry.getText( LISTNAME ) ) ;
   fCompany.setText( drEntry.getText( LISTCOMPANY ) ) ;
   fEmpNo.setText( drEntry.getText( LISTEMPNO ) ) ;

   fEnter.setEnabled( true ) ;
  }

  public boolean onChange( int id,Object caller,Object obj1,Object obj2 ) {
   boolean rc = true ;
   switch(id) {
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
   fName = new GEntry(drEntry.defineText(LISTNAME )) ;
   fName.setLabelc( labels_[0][0] ) ;
   add( x,y,CXCOL1,cyCell,fName) ;

   y += ( cyCell + cySpace ) ;
   fCompany = new GEntry( drEntry.defineText( LISTCOMPANY )) ;
   fCompany.setLabelc( labels_[1][0] ) ;
   add( x,y,CXCOL1,cyCell,fCompany ) ;

   y += ( cyCell + cySpace ) ;
   fEmpNo = new GEntry( drEntry.defineText( LISTEMPNO )) ;
   fEmpNo.setLabelc( labels_[2][0] ) ;
   add( x,y,CXCOL1,cyCell,fEmpNo ) ;


   // FeSLCore.onStart(1) places its buttons 20 above this field and onOpen puts the cursor here,
   // so it must be set before that call.
   fFirstField = fName ;

   // Do controls
   // Action buttons
   super.onStart(1) ;

   // Complete buttons
   super.onStart(2);
  }


}
