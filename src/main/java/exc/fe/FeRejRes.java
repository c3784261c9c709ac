package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/** Shows the rejection reason of a report; closes with the chosen button's text. */

public class FeRejRes extends GPanel
{
   private static final int yDelta = 19, cxButton = 60;

   private GTextArea fReason = null;
   private GText   fRepName = null;
   private GButton fOk = null;
   private String  repname_ = null;
   private GText   fInst = null;

/** Standard constructor. */

public FeRejRes ()
{
   setResize(6);
   setSize(500, 180);
}

/** Control callback. */

public final boolean onChange (int msg, Object item, Object extra, Object value)
{
   switch (msg)
   {
   // Both buttons send 100 with themselves as value, so the panel closes with the text of the
   // button pressed (OK or CANCEL).
   case 100: close(((GXItem) value).getText()); break;
   // The report name must arrive through message 500 before onOpen, which shows it.
   case 500: repname_ = (String) item; break;
   }

   return true;
}

/** Completes panel before it is made visible.
    @return true if fields and buffers set. */

public boolean onOpen ()
{
   // The instruction text depends on GUtil.isRead(); the reason text is column 0 of the REJECT
   // row.
   fInst.setText(G.gs(GUtil.isRead() ? "CR02" : "CR01"));
   fReason.setText(G.data.getRow("REJECT").getText(0));
   fRepName.setText(repname_);
   setCursor(fOk);
   return true;
}

/** Lays out the report name, rejection reason and buttons. */

public void onStart()
{
   Font  fo = G.getFont("Helvetica", Font.BOLD, 17);
   Font  fn = G.getFont("Helvetica", Font.BOLD|Font.ITALIC, 15);
   int    x = 5, y = 5, cx2 = cx-15;
   GPicture g;
   GXItem c;

   c = new GGroupbox();
   c.setBackground(G.COLOR_PANEL_BACKGROUND);
   add(2, y, cx2, 25, c);

   x += 5;
   y += 3;
   fRepName = new GText(repname_);
   fRepName.setFont(fo);
   add(x, y, cx2, 0, fRepName);

   y += 22;
   c = g = new GPicture("no1.gif");
   add(x, y, c);

   x += 40;
   y += 5;
   c = new GText(G.gss_("RJR", REJECT));
   c.setFont(fn);
   c.setForeground(Color.red);
   add(x, y, c);

   x += 5;
   y += 25;
   fReason = new GTextArea(1);
   fReason.setProtect(true);
   add(x, y, 350, 62, fReason);
   fReason.setProtectPanel(false);

   GButtonGroup  bg = new GButtonGroup();
   add(bg);

   // Instructions and buttons line up under the icon, below the reason box.
   x  = g.left();
   y  = fReason.bottom()+5;
   fInst = new GText(); add(x, y, fInst);

   y += 25;
   GButton b;
   fOk  = b = new GButton(OK);
   b.setMessage(100);                    // close with this button's text
   b.setObject(b);
   add(x, y, cxButton, 20, b);
   bg.add(b);
   bg.setDefault(b);

   b = new GButton(CANCEL);
   b.setMessage(100);                    // close with this button's text
   b.setObject(b);
   add(fOk.right()+15, y, cxButton, 20, b);
   bg.add(b);
}
}
