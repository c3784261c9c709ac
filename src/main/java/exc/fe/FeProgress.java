/*
 * Shows progress for a client download or upload. The client calls progress with the total and the
 * bytes sent; it records them and posts message 900. onChange then resizes the bar and updates the
 * time left and the transfer rate. Cancel sends 800, which stops further updates and makes
 * progress return false. Elapsed time is measured from the value given to setStart.
 */
package exc.fe;

import exc.client.GProgressInt;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

/** Client download and upload status panel. */

public class FeProgress extends GPanel implements GProgressInt
{
   private GText statusBar_ = null, status1_ = null, status2_ = null;

   private static final int   cyCell = 18;
   private static final String TITLE = G.gs_("DU1");

   /**
    * total_ and totalKB_ are fixed by the first progress call that arrives while total_ is zero.
    * sent_ is replaced on every call.
    */
   private int    total_ = 0, totalKB_ = 0, sent_ = 0, cxBar_ = 0;

   private long   startTime_ = 0, nowTime_ = 0;

   private boolean fRun_     = true;

/** Standard constructor. */

public FeProgress ()
{
   super(false);

   setSize(380, 204);
}

/** Message handler. */

public boolean onChange (int msg, Object item, Object extra, Object value)
{
   switch (msg)
   {
   case 800:
           fRun_ = false;                // stop further progress updates
           break;

   case 900:                             // update status bar

           if (fRun_)                    // ignored after cancel
           {
              nowTime_ = System.currentTimeMillis();

              // Worked example: total 1048576 bytes, sent 262144, 4 s elapsed and a 350-pixel bar.
              // That gives 65536 bytes/s and 64 KB/s, a fill 87 pixels wide, and 786432/65536 = 12
              // s left, shown as 0 minutes 12 seconds.
              double elapsed = (nowTime_ - startTime_) / 1000.0;

              if (elapsed > 0.0)
              {
                 double bps = sent_/elapsed;     // bytes per second
                 double kbs = bps/1024;          // kilobytes per second
                 int    pct = (int) (sent_/(double) total_*cxBar_);

                 // The fill is capped two pixels short of the bar width, matching its one-pixel
                 // offset inside the groupbox.
                 pct = Math.min(cxBar_-2, pct);

                 statusBar_.sizeTo(pct, cyCell-2);

                 double remaining = (total_-sent_)/bps;
                 int    minutes   = (int) (remaining/60.0);
                 int    seconds   = (int) (remaining%60.0);

                 String [] tokens = { GUtil.f(minutes), GUtil.f(seconds), GUtil.f(sent_/1024), GUtil.f(totalKB_) };

                 status1_.setText(G.gss_("MSK", tokens));
                 status2_.setText(G.gss_("TKS", GUtil.format(kbs, 2)));
              }
           }
           break;

   default: break;
   }

   return true;
}
//-----------------------------------------------------------------------------

public boolean onOpen ()
{
   setTitle(TITLE);

   return true;
}

/** Displays icon, progress bar, and cancel button. */

public void onStart ()
{
   int  x = 10, y = 10;

   add(x, y, new GPicture("copy2.gif"));

   y += 40;
   add(x, y, new GText(G.gs_("DLG")));

   y += cyCell;
   GGroupbox bar = new GGroupbox();
   bar.setBorderStyle(5);

   // The bar ends 20 pixels before the panel's right edge. The fill starts 5 pixels wide, 1 pixel
   // in and 2 pixels down inside it.
   cxBar_ = cx-x-20;
   add(x, y, cxBar_, cyCell, bar);

   statusBar_ = new GText();
   statusBar_.setBackground(G.COLOR_SELECTED);
   add(x+1, y+2, 5, cyCell-2, statusBar_);

   y += 30;
   add(x, y, new GText(cl(G.gs_("ETL"))));
   x += 100; status1_ = new GText(); add(x, y, status1_);
   x -= 100; y += cyCell;
   add(x, y, new GText(cl(G.gs_("TRR"))));
   x += 100; status2_ = new GText(); add(x, y, status2_);

   GButtonGroup bg = new GButtonGroup();
   add(bg);

   GButton b = new GButton(CANCEL);
   b.setMessage(800);
   add(10, cy-50, 80, 20, b);
   bg.add(b);
   bg.setDefault(b);
}

/** Sent from client to update download/upload progress. */

public boolean progress (int total, int sent)
{
   // After Cancel, nothing more is recorded or posted.
   if (!fRun_)
      return false;

   if (total_ == 0)
   {
      total_   = total;
      totalKB_ = total / 1024;
   }

   sent_    = sent;

   postMessage(900);

   return true;
}

/** Sets the start time for elapsed calculation. */

protected void setStart (long start)
{
   startTime_ = start;
}
//-----------------------------------------------------------------------------
}
