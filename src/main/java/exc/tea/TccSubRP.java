/*
 * Lays out a panel that tells the user where to send finished reports, then embeds a TccSubP print
 * panel below it. TccBase.getAddr supplies the address, with 'C' when the TeaSum due amount is
 * negative and 'E' otherwise. The panel needs TeaSum and TccSubm objects to be available through
 * G.getObject. Entries 5 and 6 go on the first line, and entries 0 to 4 form a column below it,
 * next to the KEY label and the form ID.
 */
package exc.tea;

import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
 * The panel that holds the TccSubP panel. This is created to provide info to the user about where
 * to send finished reports.
 */
public class TccSubRP extends GPanel
{ 
  private static final Color instColor=Color.blue.darker();
  private static final Font  font1  =G.getFont("TimesRoman", Font.BOLD+Font.ITALIC, 17), 
                             font3 =G.getFont("Helvetica", Font.BOLD, 12);
public TccSubRP()
{
	setSize(520, 284);
}
/*======================================= onStart ===============================================*/
public void onStart()
{
  String[][] saTableRad=TccBase.tableRad;
  String[] saAddr=TccBase.getAddr(((TeaSum)G.getObject("exc.tea.TeaSum")).getDue()<0?'C':'E');
  int dy=13, dy1;
  int dx=55, dx0=63;
  GXItem c=new GText(G.gs("SRE"));
  c.setForeground(instColor);
  c.setFont(font1);
  add(dx, dy, c);
  dy+=2;
  add(dy, 7, new GPicture("rec5.gif"));
  add(c.right()+8, dy, new GText(G.gs("TTT")));
  dy+=22;
  GGroupbox gb=new GGroupbox();
  gb.setBackground(Color.white);
  int maxLen=0;
  for(int i=0; i<saAddr.length; ++i) maxLen=Math.max(maxLen, saAddr[i].length());
  // The box widens from 300 to 330 when any address line is longer than 30 characters.
  add(dx0-5, dy, maxLen<=30?300:330, 100, gb);
  dy+=3;
  add(dx0, dy, new GText(FeProfile.getFullName(G.data.getRow("PROFILE"))));
  dy+=15;
  // right of the address box
  int dxr=gb.right()+5;
  GXItem c0=new GText(saAddr[5]);
  c0.setForeground(instColor);
  c0.setFont(font3);
  add(dxr, dy, 0, 18, c0);
  GXItem c1=new GText(saAddr[6]);
  c1.setForeground(instColor);
  add(dx0+100, dy, c1);
  dy1=dy+13+5;
  gb=new GGroupbox();
  add(dx0+90, dy1, c0.right()-(dx0+90)+5, 2, gb);
  Color col=new Color(140, 0, 0);
  c0=new GText(saAddr[0]);
  c0.setForeground(col);
  c0.setFont(font3);
  add(dxr, dy1, 300, 18, c0);
  for(int i=1; i<5; ++i) {
    c0=new GText(saAddr[i]);
    c0.setForeground(col);
    add(dx0+100, dy1, c0);
    dy1+=13;
  }
  // Steps back one line so that the KEY label shares the row of address entry 4.
  dy1-=13;
  add(dx0, dy1, new GText(cl(G.gs("KEY"))));
  TccSubm parent;
  parent=(TccSubm)G.getObject("exc.tea.TccSubm");
  add(dx0+25, dy1, new GText(parent.getFormID()));
  dy1=dy1+18+22;
  gb=new GGroupbox();
  // The separator starts 20 in from the left and ends 24 short of the right edge.
  add(20, dy1, cx-44, 2, gb);
    dy1+=2;
  TccSubP p;
  p=new TccSubP();
  // Sized by the print panel's own cx and cy, which its constructor sets to 400 by 134. When this
  // panel sits inside a TccSub, the embedded print panel hides its Cancel button, because TccSubP
  // checks two levels up.
  add(5, dy1, p.cx, p.cy, p);
  showPanel(p, true);
}
}
