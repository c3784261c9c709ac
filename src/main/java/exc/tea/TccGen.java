package exc.tea;

import exc.gx.G;
import exc.gx.GPanel;

/**
 * Tab built from a record. Tokens 0 to 2 are required, and 3 to 9 are optional with the defaults
 * below.
 */
public class TccGen                          // single tab of tab control
{
  protected int index;                       // index
  protected String key=null;                 //!< line key
  protected String code=null;                //!< tab code
  protected String chklabel=null;            //!< checkbox label
  protected String chktext=null;             //!< checkbox help text
  protected String tablabel=null;            //!< tab label
  protected String objectname=null;          //!< tab panel class name
  protected GPanel object=null;              //!< tab panel object
  protected String tabtip=null;              //!< tooltip for tab
  protected boolean select=false;            //!< selected
  protected boolean protect=false;           //!< enable/disable protection
  protected boolean once=true;               //!< create once or keep on recreating
  protected boolean oncev=false;             //!< load once per visibility

  public TccGen(String key,int i,String[] item)// create from record
  {
    int i2;
    String str1,str2;

    this.key=key;
    index=i;
    code=item[0];
    str2="D:GEN."+key+":";

    // Non-empty D:GEN.<key>:0, :1 and :4 variables override the record's labels.
    str1=G.vars.getText(str2+"0");
    chklabel=str1;
    if (str1.length()==0) chklabel=item[1];

    str1=G.vars.getText(str2+"1");
    chktext=str1;
    if (str1.length()==0) chktext=item[2];

    i2=item.length;
    str1=G.vars.getText(str2+"4");
    tablabel=str1;
    if (str1.length()==0&&i2>3)
     tablabel=item[3];
    if (i2>4)
     objectname=item[4];
    else objectname=null;

    if (i2>5)
     tabtip=item[5];
    else tabtip="";
    // Flags read only the first char, where 'Y' means true.
    if (i2>6)
     select=(item[6].charAt(0)=='Y');
    if (i2>7)
     protect=(item[7].charAt(0)=='Y');
    if (i2>8)
     once=(item[8].charAt(0)=='Y');          // Y=once
    if (i2>9)
     oncev=(item[9].charAt(0)=='Y');         // Y=once
  }

  /**
   * The panel is created on first use and kept. Any object registered under the same name is
   * removed before creation. A tab without a class name returns null.
   */
  protected GPanel getObject()
  {
    String str;
    if (object==null&&objectname!=null)      // create the panel on first use
    {
      str="exc.tea."+objectname;
      G.removeObject(str);
      object=G.createObject(str);
    }
    return object;
  }
}
