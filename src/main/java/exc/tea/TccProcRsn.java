/*
 * Shows a small dialog that asks for a reason. Its text area is bound to field 34 of the CLM data
 * row, so whatever is typed lands in that row. OK and Cancel both send message 100 and carry
 * themselves as the object, and onChange reads the pressed button's text to tell them apart. OK
 * with a blank reason shows an error and keeps the dialog open. Otherwise the dialog closes and
 * passes the button text to close.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TccProcRsn extends GPanel
{
  private static final int yDelta=19;
  private static final int cxButton=60;

  private GTextArea fReason=null;

  public TccProcRsn()
  {
    setResize(6);
    setSize(400,104);
  }

  public final boolean onChange(int msg,Object from,Object extra,Object obj)
  {
    if (msg==100)
    {
      // obj is the pressed button, set through setObject in onStart, so its text is OK or CANCEL.
      String s=((GXItem)obj).getText();
      if (s.equals(OK) && fReason.isBlank())
      {
        error(fReason,REQUIRED);
      }
      else
      {
        close(s);
      }
    }
    return true;
  }

  public void onStart()
  {
    setTitle(G.gss("FDA",G.vars.getText("SYS@EMP")));
    G.data.getRow("CLM");

    Font f=G.getFont("Helvetica",Font.BOLD|Font.ITALIC,15);
    GPicture mag=new GPicture("ques2.gif");
    add(5,5,mag);

    int y=0;
    GXItem text=new GText(G.gs("UR1"));
    text.setFont(f);
    text.setForeground(Color.blue);
    add(40,10,text);

    fReason=new GTextArea(G.data.getRow("CLM").defineText(34),1);
    add(40,35,350,38,fReason);
    fReason.setProtectPanel(false);

    GButtonGroup g=new GButtonGroup();
    add(g);
    GButton b=new GButton(OK);
    b.setMessage(100);
    // Attaching the button as its own object lets onChange read its label.
    b.setObject(b);
    add(fReason.left(),fReason.bottom()+5,cxButton,20,b);
    g.add(b);
    g.setDefault(b);
    GButton cancel=new GButton(CANCEL);
    cancel.setMessage(100);
    cancel.setObject(cancel);
    add(b.right()+15,fReason.bottom()+5,cxButton,20,cancel);
    g.add(cancel);
  }
}
