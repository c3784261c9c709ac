/*
 * Shows a trip's segment rows in a five-column list, with an OK button that closes the panel.
 * onStart builds the list and loads the SEAT lookup that formatLine uses to turn a class code into
 * its text. setData hands over the row set, and onOpen fills the list from it through formatLine,
 * keeping each source row as the list item's object. onOpen clears drData after each fill, so
 * setData must be called again before an open for the list to be rebuilt.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

/**
 * The panel that lists the segments of a trip.
 */
public class TccSeg extends GPanel 
{
  /**
   * Column positions within each segment row; DATE is read as a date and the others as text.
   */
  protected final static int  OCODE=0, DCODE=1, OCITY=2, DCITY=3, DATE=4, FCODE=5, VCODE=6;
  private GList lst1=null;
  private final static int cyCell=18;
  
  private GRow drData=null;
  private GRow grClass_ = null;

  /**
   * Format a text line for the seg list.
   * @param r GRow
   * @return String[], The text for the seg cells columns
   */
  private String[] formatLine(GRow r) 
  {
    String[] s=new String[5];
    s[0]=WCDate.getMDY(r.getDate(DATE));
    s[1]=r.getText(OCODE)+"-"+r.getText(OCITY);
    s[2]=r.getText(DCODE)+"-"+r.getText(DCITY);
    String f=r.getText(FCODE);
    // Looks up the class code in column 0 of the SEAT list loaded in onStart, so onStart must have
    // run first; a code that is not found there is shown as it is.
    GRow r2=grClass_.findRow(0, f);
    if(r2!=null) {
    	s[3]=r2.getText(1);
    }
    else {
    	s[3]=f;
    }
    s[4]=r.getText(VCODE);
    return s;
  }

  /*========================================== create ==========================================*/
  public TccSeg()
  {
    setSize(570, 124);
  }
  /*========================================== onChange ==========================================*/
  public boolean onChange(int msgId, Object lValue, Object wValue, Object lParam)
  {
    switch(msgId) {
      // OK button
      case 100:
        close();
        break;
    }
    return true;
  }
  /*========================================== onOpen ==========================================*/
  public boolean onOpen()
  {
    if(drData!=null) {
      lst1.removeAll();
      int cnt=drData.count();
      for(int k=0; k<cnt; ++k) {
        GRow r=drData.getRow(k);
        lst1.add(formatLine(r), r);
      }
    }
    
    super.setCursor(lst1);
    lst1.select(0);
  
    // Cleared so that a later open with no new setData keeps the rows already listed instead of
    // rebuilding them.
    drData=null;
    return true;
  } 
  /*========================================== onStart ==========================================*/
  public void onStart()
  {  
    int x1=38, dy=3;
    grClass_ = G.getList("SEAT");
    add(1,3,new GPicture("sum2.gif"));
    lst1=new GList();
    lst1.setBorder(Color.black);
    lst1.addColumn(50, G.gs("DTE"));
    lst1.addColumn(155, G.gs("OR2"));
    lst1.addColumn(155, G.gs("DST"));
    lst1.addColumn(60, G.gs("CLS"));
    lst1.addColumn(60, G.gs("VEN"));
    add(x1,dy,0,90,lst1); 
    GButtonGroup gb=new GButtonGroup();
    add(gb);
    GButton f1=new GButton(GPanel.OK);
    // Message 100 reaches onChange, which closes the panel.
    f1.setMessage(100);
    add(20, cy-24, 60, 20, f1);
    gb.add(f1);
    gb.setDefault(f1);
  }
  //--------------------------------------------------------------------
  public void setData(GRow v)
  {
    drData = v;
  } 

}
