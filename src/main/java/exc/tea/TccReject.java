/*
 * Shows a dialog that asks why something is being rejected. OK with a blank reason shows an error
 * and keeps the dialog open. Otherwise OK stores a row in G.data under REJECT that holds the
 * reason in field 0 and the current user's full name in field 1. Both buttons then close the
 * dialog and pass the button text to close. Cancel stores nothing.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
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

public class TccReject extends GPanel
{
  private static final int yDelta=19;
  private static final int cxButton=60;

  private GTextArea fReason=null;

  public TccReject()
  {
    setResize(6);
    setSize(400,104);
  }

  public final boolean onChange(int msg,Object from,Object extra,Object obj)
  {
    if (msg==100)
    {
      String s=((GXItem)obj).getText();
      // obj is the pressed button, set through setObject in onStart.
      if (s.equals(OK))
      {
        if (fReason.isBlank())
        {
          error(fReason,REQUIRED);
          return true;
        }
        GRow row=new GRow();
        row.setText(0,fReason.getText());
        row.setText(1,FeProfile.getFullName(G.data.getRow("USER")));
        row.setRowType(false,true,false);
        G.data.setRow("REJECT",row);
      }
      // Reached for Cancel, and for OK once the reject row is stored.
      close(s);
    }
    return true;
  }

  public void onStart()
  {
    GRow dr=G.data.getRow("CLM");

    Font f=G.getFont("Helvetica",Font.BOLD|Font.ITALIC,15);
    GPicture mag=new GPicture("no1.gif");
    add(5,5,mag);

    int y=0;
    GXItem text=new GText(G.gss("RJR",REJECT));
    text.setFont(f);
    text.setForeground(Color.red);
    add(40,10,text);

    fReason=new GTextArea(1);
    add(40,35,350,38,fReason);
    fReason.setProtectPanel(false);

    GButtonGroup g=new GButtonGroup();
    add(g);
    GButton b=new GButton(OK);
    b.setMessage(100);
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
