/*
 * Shows the user's forms in a two-tab, sortable, colour-coded list and runs every toolbar, menu,
 * list and popup action through numbered onChange codes. Rows arrive as worklist rows from G.data
 * or the host, or as local draft files starting with "drf". work2List converts each one to a list
 * row, drData keeps them all, loadList filters them by tab, view and status age, and formatLine
 * turns each into display text. getMenuBar must run before onStart, because it sets user_,
 * userid_, profile_, who_, feForms_ and hasMany_, and onStart and the later list code read them.
 * Opening a form chains 201, 203, 1302 and 1305 into G.popFrame, which hides the list through 1303
 * and restores it through 1304. refresh_, print_, accum_ and lastpid_ are static, so every
 * instance shares them.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferedStream;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GToolButton;
import exc.gx.GToolbar;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;

import netscape.security.PrivilegeManager;

public class FeList extends GPanel {
    private static final int NONE = 0;
    private static final int DISK = 1;
    private static final int SERVER = 2;
    /**
     * Column indices of the list rows that work2List builds and drData stores; formatLine,
     * sortList (through FLDS_) and the can* checks read them.
     */
    public static final int L_DATE = 0;
    public static final int L_NAME = 1;
    public static final int L_STATUS = 2;
    public static final int L_OWNER = 3;
    public static final int L_FORMABBRV = 4;
    public static final int L_FORMID = 5;
    public static final int L_EMPID = 6;
    public static final int L_WHO = 7;
    public static final int L_ACCESS = 8;
    public static final int L_EXTRADATA = 9;
    public static final int L_WORKREF = 10;
    private static final int L_OPENED = 11;
    private static final int L_WHOE = 12;
    private static final int L_CMT = 13;
    private static final int L_POOLID = 14;
    /**
     * Indices into a worklist or CONTROL row as read by work2List and written by storeControl; WC_
     * indices address the sub-row stored at W_CUSTOM.
     */
    public static final int W_FORMID = 0;
    public static final int W_EMPID = 1;
    public static final int W_DATE = 2;
    public static final int W_CUSTOM = 3;
    public static final int WC_NAME = 0;
    public static final int WC_WHOE = 1;
    public static final int WC_CMT = 2;
    public static final int W_STATUS = 4;
    public static final int W_FORMTYPE = 5;
    public static final int W_FIRST = 6;
    public static final int W_MIDDLE = 7;
    public static final int W_LAST = 8;
    public static final int W_ACCESS = 9;
    public static final int W_WHO = 10;
    public static final int W_EXTRADATA = 11;
    public static final int W_POOLID = 14;
    public static final int W_PREPID = 15;
    public static final int W_SUBID = 16;
    public static final int C_NAME = 0;
    public static final int C_PURPOSE = 1;
    public static final int C_FORMTYPE = 2;
    public static final int C_FIRST = 3;
    public static final int C_MIDDLE = 4;
    public static final int C_LAST = 5;
    /**
     * Passed as the extra argument of onChange(550) by cases 500 and 501 to pick the delete or
     * cancel branch.
     */
    private static final int ACT_DELETE = 0;
    private static final int ACT_CANCEL = 1;
    private GList lst1 = null;
    private final static int cyCell = 18;
    private GRow drData = null; // Draft and worklist data
    /**
     * Row of the form being opened; case 201 sets it from the selection, and 203, 1302 and the
     * print popup title read it later, so the selection may change without changing which form
     * opens.
     */
    private GRow grOpen = null;
    private GRow prep = null;
    /**
     * getListColor writes only index 5, the status column, so every other column keeps a null
     * colour; the same array is returned on every call.
     */
    private Color[] sa; // Per-column colors
    /**
     * An entry of -1 means the tab has no recorded sort, and sortOnLast then sorts column 0 with
     * direction false.
     */
    private int lastSort_[] = { -1, -1 }; // [tabno_]
    private boolean lastOrder_[] = new boolean[2]; //[tabno_]
    /**
     * Label of the first view; picking it sets filter_ to null, so no status filter applies.
     */
    private final static String ALL = G.gs_("ALL");
    private String userid_ = null;
    private GRow user_ = null; // Profile + config info
    private GRow profile_ = null; // Form profile
    private GToolButton fOpen = null;
    private GToolButton fStatus = null;
    private GToolButton fPrint = null;
    private String repname_ = null;
    /**
     * "P" or "S", taken from the extra value of the prepare/submit toolbar buttons in case 700;
     * isPrepFor tests for "P".
     */
    private String prep_ = "P";
    private GMessage mm;
    private String filter_ = null; // Current view
    /**
     * onOpen sorts only while this is true and then clears it; onStart and case 1305 clear it as
     * well.
     */
    private boolean fDoSort_ = true;
    /**
     * True while a new form is being created (set in 1320) and false when an existing one is
     * opened (201); it picks the GMessage flags, makes getWhoE return 0 and decides whether 1304
     * reloads the user's form files or switches to the first tab.
     */
    private boolean fNew_ = false;
    /**
     * Answer of the last modal popup opened with reply code 555; case 555 stores it, and 297, 700,
     * 1301 and promptFor read it after pop returns.
     */
    private String fAns_ = null;
    private FeDe fede_ = null;
    private int who_ = 0;
    private FeForms feForms_ = null;
    /**
     * Request code that case 551 sends to the host: 5 for delete and 4 for cancel, as set by case
     * 550; 0 means neither.
     */
    private int sesop_;
    /**
     * Set in case 550 when the selected row's file name starts with "drf"; such drafts are deleted
     * locally without the host and cannot be cancelled.
     */
    private boolean fDiskForm_; // True if drf...
    private GHost host_ = null;
    private int rc_; // host return code
    private String err_ = null;
    private String text1_ = null;
    private String text2_ = null;
    private GMessage apop_ = null;
    private MenuItem meNotify_ = null;
    private MenuItem meCancel_ = null;
    private MenuItem meDelete_ = null;
    private MenuItem mePrint_ = null;
    private MenuItem meStatus_ = null;
    private MenuItem meOpen_ = null;
    /**
     * Filled by regMenu with the Edit items that need a selected row; me1Count is how many slots
     * are used, at most the ten slots of the array.
     */
    private MenuItem[] me1_ = new MenuItem[10]; // Disabled if no rec
    private int me1Count;
    private GPanel fearq_ = null;
    private GRow arqlist_ = null;
    private String org_ = null;
    private String launch_ = null;
    private Frame frame_ = null;
    private GCombo cview_ = null;
    private boolean fGetPrefill_ = false;
    public static String CANC = null;
    public static String DELT = null;
    /**
     * Parallel to views_, viewsf_, viewsc_ and statf_ by index; the constructor sets an entry to
     * "" for each status in SYS@BLOCKSTATUS, which hides that view from the View menu and the
     * combo.
     */
    private String[] viewsids_ = { "~~~", "ACTV", "APPR",
            "ARCH", "AUDS", "CANC", "COMP",
            "COPY", "DRFT", "PAID",
            "PREP", "REJC", "SUBM" };
    /**
     * Display text of each view; findStat maps a row's status text to its index here, and index 0
     * is ALL.
     */
    private String[] views_ = { ALL, GUtil.ACTV,
            GUtil.APPR, GUtil.ARCH, GUtil.AUDS,
            GUtil.CANC, GUtil.COMP, GUtil.COPY,
            GUtil.DRFT, GUtil.PAID, GUtil.PREP,
            GUtil.REJC, GUtil.SUBM };
    // Tab of each view: 0 first tab, 1 second tab, 2 both
    private int[] viewsf_ =
        { -1, 1, 1, 2, 1, 0, 0, 1,
                0, 0, 0, 2, 0 };
    /**
     * Colour of the status cell for each view index, read by getListColor; null leaves the list's
     * default colour.
     */
    private Color[] viewsc_ = {
            /*All*/null,
            /*
             ACT
             */Color.red,
            /*
             APP
             */Color.blue.darker(), /*
                                     ARC 
                                     */null, /*
                     AUD
                     */null,
            /*
             CAN
             */null,
            /*
             COM
             */Color.green
            .darker().darker(),
            /*
             COP
             */null, /*
                     DRF
                     */Color.magenta
            .darker().darker(),
            /*
             PAI
             */null, /*
                     PRE
                     */null, /*
                   REJ
                   */Color.orange.darker(), /*
                                            SUB
                                            */Color.darkGray, };
    /**
     * Maximum age for each view's status, compared by loadList with G.today() minus the whole part
     * of the row date; -1 means no limit, and the whole array becomes null when SYS@FLD_LIFE is
     * empty.
     */
    private int[] statf_ = new int[views_.length];
    private String[][] forms = null;
    private GRow local_ = null;
    private GRow open_ = null;
    /**
     * Statuses whose forms may be cancelled; canCancel tests membership with indexOf against this
     * concatenation.
     */
    private static final String OK2CANCEL = GUtil.ACTV + GUtil.APPR
            + GUtil.PREP + GUtil.REJC + GUtil.SUBM;
    /**
     * Statuses whose forms may be deleted, tested by canDelete in the same way.
     */
    private static final String OK2DELETE = GUtil.ACTV + GUtil.APPR
            + GUtil.CANC + GUtil.COMP + GUtil.DRFT + GUtil.PREP + GUtil.REJC
            + GUtil.SUBM;
    /**
     * Statuses for which the status display is refused; canStatus requires the row's status to be
     * absent from this string.
     */
    private static final String OK2STATUS = GUtil.AUDS + GUtil.ARCH + GUtil.DRFT;
    /**
     * Set through setRefresh, including by confirmClose when the answer is YES; case 1304 consumes
     * it and reloads the worklist through 1400.
     */
    private static boolean refresh_ = false;
    /**
     * True while the current open only prints; getOpenText picks the message from it and 1305
     * shows the form's print panel instead of a frame.
     */
    private static boolean print_ = false;
    /**
     * Images for the three icon columns added in onStart; the first array has two entries for the
     * opened column.
     */
    private static Image im1[] = { G.getImage("formc.gif"),
            G.getImage("formo.gif") };
    private static Image im2[] = { G.getImage("ex2.gif") };
    private static Image im3[] = { G.getImage("note3.gif") };
    /**
     * Id whose prefill was loaded last; 1305 skips reloading the prefill when the form's owner id
     * matches it and fGetPrefill_ is false. onStart starts it at the user's id.
     */
    private static String lastpid_ = null;
    /**
     * Maps a display column to the list-row index used for sorting, in the order of formatLine;
     * onStart moves the reference field into slot 7 when no type column exists.
     */
    private int[] FLDS_ = { L_DATE, L_OPENED, L_WHOE, L_CMT, L_NAME,
            L_STATUS, L_OWNER, L_FORMABBRV, L_FORMID };
    private GTabs tbs_ = null;
    private int tabno_ = 0;
    private String[] tabLabs_ = { G.gs_("MFM"), G.gs_("WFD") };
    private String formName_ = null;
    private String formStatus_ = null;
    private String formKey_ = null;
    /**
     * Form object created in 1305 for the chosen form; storeControl reads its form name.
     */
    private FeFormInt launcher_ = null;
    /**
     * True while accumulations must be fetched on the next open of the user's own form; 1305
     * fetches them and clears it, and setAccum sets it again.
     */
    private static boolean accum_ = true;
    /**
     * True when FeForms offers more than one form, set in getMenuBar; it adds the type column, its
     * formatLine entry and the sort-by-type menu item.
     */
    private boolean hasMany_ = false;

    /**
     * Builds the per-status age limits and removes blocked views; it reads only G.vars, so it does
     * not depend on getMenuBar or onStart.
     */
    public FeList() {
        setSize(0, 0);
        sa = new Color[9];
        // Inactivate counters
        for (int i = 0; i < statf_.length; i++) {
            // -1 switches off the age limit of a view unless SYS@FLD_LIFE sets one.
            statf_[i] = -1;
        }
        // The value is a list of "status^age" pairs separated by "~", e.g. "X^30" sets the limit
        // of the view whose text is X to 30; a status text not in views_ and a token without
        // exactly two parts are ignored.
        String str = G.vars.getText("SYS@FLD_LIFE");
        String toks[] = GUtil.getTokens(str, '~');
        // GUtil.getTokens is taken to return at least one token; an empty first token means no
        // limits were configured.
        if (toks[0].length() > 0) {
            for (int i = 0; i < toks.length; i++) {
                String toks1[] = GUtil.getTokens(toks[i], '^');
                if (toks1.length == 2) {
                    int x = findStat(toks1[0]);
                    if (x != -1) {
                        statf_[x] = (int) GUtil.str2num(toks1[1]);
                    }
                }
            }
        } else {
            // With statf_ null, loadList skips the age check for every row.
            statf_ = null;
        }
        // Get SYS values
        String blocked = G.vars.getText("SYS@BLOCKSTATUS");
        // Blocked ids are matched against the codes in viewsids_, not against the display texts in
        // views_.
        if (blocked.length() > 0) {
            // Disable status views blocked by the system
            String[] bs = GUtil.getTokens(blocked, '~');
            for (int i = 0; i < bs.length; i++) {
                int n = GUtil.find(viewsids_, bs[i]);
                if (n != -1) {
                    // Found disable by setting id to nil
                    viewsids_[n] = "";
                }
            }
        }
    }

    /**
     * Records a non-draft form as opened: its id (index 5, L_FORMID) is appended to open_, which
     * lives in local_ and is saved to local.pro on shutdown, and the row's opened flag is redrawn.
     * The row must already be in lst1 for replace to find it.
     */
    private void add2Open(GRow cmds) {
        if (cmds.getText(2).equals(GUtil.DRFT) == false) {
            open_.addText(cmds.getText(5));
            cmds.setText(L_OPENED, "1");
            lst1.replace(formatLine(cmds), cmds);
        }
    }

    /**
     * Converts a worklist row and passes it to setNew with the sort flag set.
     */
    public void addDraft(String fid, GRow cmds) {
        setNew(work2List(cmds), true);
    }

    /**
     * Cancel needs ownership (see ownForm) and a status, at index 2, found in OK2CANCEL.
     */
    private boolean canCancel(GRow cmds) {
        boolean fRet = true;
        if (ownForm(cmds) == false) {
            fRet = false;
        } else {
            if (FeList.OK2CANCEL.indexOf(cmds.getText(2)) == -1) {
                fRet = false;
            }
        }
        return fRet;
    }

    /**
     * Same rule as canCancel, with the OK2DELETE status set.
     */
    private boolean canDelete(GRow cmds) {
        boolean canDelete = true;
        if (ownForm(cmds) == false) {
            canDelete = false;
        } else {
            if (FeList.OK2DELETE.indexOf(cmds.getText(2)) == -1) {
                canDelete = false;
            }
        }
        return canDelete;
    }

    /**
     * Renotification needs ownership and a status of exactly SUBM or COPY.
     */
    private boolean canNotify(GRow cmds) {
        boolean fRet = true;
        if (ownForm(cmds) == false) {
            fRet = false;
        } else {
            // Don't allow renotification if not submit
            if (checkStatus(cmds, GUtil.SUBM) == false
                    && checkStatus(cmds, GUtil.COPY) == false) {
                fRet = false;
            }
        }
        return fRet;
    }

    /**
     * Status display needs a status outside OK2STATUS, an online session and bit 64 of who_ clear;
     * ownership is not required.
     */
    private boolean canStatus(GRow cmds) {
        return (FeList.OK2STATUS.indexOf(cmds.getText(2)) == -1
                && GUtil.getOnline() && isUser(64) == false ? true
                : false);
    }

    /**
     * Selects the first row when the list has rows but none is selected, so setButtonsEnabled sees
     * a row after each reload.
     */
    private void checkSelect() {
        if (lst1.count() > 0) {
            if (lst1.getSelectedIndex() == -1) {
                lst1.select(0);
            }
        }
    }

    private boolean checkStatus(GRow cmds, String status) {
        return (cmds.getText(L_STATUS).equals(status));
    }

    /**
     * Prunes open_ to ids still present in drData and drops duplicates. The loop runs backwards so
     * that delete(i) never shifts an index still to be visited, and the copy nearest the end is
     * kept. Example: open_ [a,b,a] with only a in drData: i=2 keeps a, i=1 deletes b, i=0 deletes
     * the duplicate a, leaving [a].
     */
    private void cleanUp() {
        int i, n;
        // Remove any stale open forms
        GRow wl = new GRow();
        for (i = 0, n = drData.count(); i < n; i++) {
            wl.addText(drData.getRow(i).getText(5));
        }
        int nn = 0;
        int len = open_.count();
        String id, opennames[] = new String[len];
        for (i = len - 1; i >= 0; i--) {
            id = open_.getText(i);
            if (findText(wl, id) != -1) {
                // Found, check for duplicate
                int j = 0;
                for (; j < nn; j++) {
                    // Duplicate, delete it
                    if (opennames[j].equals(id)) {
                        open_.delete(i);
                        break;
                    }
                }
                if (j == nn) {
                    opennames[nn++] = id;
                }
            } else {
                open_.delete(i);
            }
        }
    }

    /**
     * Asks whether to save when a form closes and returns the popup's answer. A pool id is read
     * only when online, when GUtil.getUWho() is exactly 32 and when a row is selected; "assigned"
     * means the current profile belongs to the user. A YES answer with the pool option chosen by
     * an unassigned user returns "P:" followed by the pool id.
     */
    public String confirmClose(GPanel panel, char apply, int lock) {
        String result = "";
        boolean assigned = false;
        if (GUtil.getOnline()) {
            if (GUtil.getUWho() == 32) {
                if (lst1.getSelectedIndex() != -1) {
                    GRow r = (GRow) lst1.getSelectedObject();
                    result = r.getText(FeList.L_POOLID);
                    assigned = profile_.getText(3).equals(userid_);
                }
            }
        }
        boolean pool = result.length() > 0;
        // Prompt key: SCT for a pool form; otherwise lock 1 gives SFC, lock 2 gives SFS and any
        // other lock keeps SCT.
        String save = "SCT";
        if (pool == false) {
            if (lock == 1) {
                save = "SFC";
            } else if (lock == 2) {
                save = "SFS";
            }
        }
        FeSave pop = new FeSave(G.gs(save), 535, "save2.gif", 0, (pool && assigned == false ? true : false));
        G.pop(panel, pop, G.gs("SC1"), -1, 0, 0);
        String answer = panel.getClose();
        // A pending refresh is never cleared here, only set, so an earlier YES still triggers the
        // reload in 1304.
        if (!(refresh_)) {
            setRefresh((answer.equals(GUtil.YES) ? true : false));
        }
        if (answer.equals(GUtil.YES)) {
            if (pop.isPool() && assigned == false) {
                answer = "P:" + result;
            }
        }
        return answer;
    }

    /**
     * Removes the selected row from drData, when present, and from the list; with no selection
     * nothing changes.
     */
    public void deleteOpen() {
        int i = lst1.getSelectedIndex();
        if (i != -1) {
            GRow cmds = (GRow) lst1.getSelectedObject();
            int x = drData.find(cmds);
            if (x != -1) {
                drData.delete(x);
            }
            lst1.delete(i);
        }
    }

    /**
     * Runs as reply 611 after apop_ was shown by case 610, so apop_ is closed here on both the
     * success and the error path before the result or error appears.
     */
    private void doFormS() {
        GRow r = (GRow) lst1.getSelectedObject();
        if (r == null) {
            return;
        }
        int rc = 0;
        GHost host = G.getHost();
        rc = host.getWorkStatus(null, r.getText(5));
        apop_.close();
        if (rc != 0) {
            errorBox(G.gs_("FSE"), host.getText());
        } else {
            GRow cmds = (GRow) host.getResult();
            Object p = G.createObject("exc.fe.FeStatus");
            ((FeStatus) p).setRow(cmds);
            pop((GPanel) p, "", -1);
        }
    }

    /**
     * Index of a status text in views_, or -1; the same index addresses statf_, viewsc_, viewsf_
     * and viewsids_.
     */
    private int findStat(String v) {
        return GUtil.find(views_, v);
    }

    /**
     * Returns the highest index whose text equals id, or -1; cleanUp and loadList use it on open_
     * and id lists.
     */
    private int findText(GRow r, String id) {
        int p = -1;
        for (int i = r.count() - 1; i >= 0; i--) {
            String foo = r.getText(i);
            if (foo.equals(id)) {
                p = i;
                break;
            }
        }
        return p;
    }

    /**
     * Produces the display texts in the column order that onStart adds: date, three icon flags,
     * name, status, owner, the type only when hasMany_, and the reference last. Status must stay
     * at index 5 because getListColor reads it there, and sortList relies on the same order
     * through FLDS_.
     */
    private String[] formatLine(GRow cmds) {
        int idx = 0;
        String[] values = new String[hasMany_ ? 9 : 8];
        values[idx++] = WCDate.getMDY(cmds.getDate(0));
        values[idx++] = (cmds.getText(L_OPENED));
        values[idx++] = (cmds.getText(L_WHOE));
        values[idx++] = (cmds.getText(L_CMT));
        values[idx++] = (cmds.getText(L_NAME));
        values[idx++] = (cmds.getText(L_STATUS));
        values[idx++] = cmds.getText(L_OWNER);
        if (hasMany_) {
            values[idx++] = cmds.getText(L_FORMABBRV);
        }
        values[idx] = (cmds.getText(L_FORMID));
        return values;
    }

    /**
     * Colour callback registered with lst1.setListColor(this); it colours only the status cell, by
     * the view whose text matches the status.
     */
    public Color[] getListColor(String rec[]) {
        int x = 5; // The status column of the display row (formatLine)
        String s = rec[x];
        Color c = null;
        int i = findStat(s);
        if (i != -1) {
            c = viewsc_[i];
        }
        sa[x] = c;
        return sa; // Return array of column colors
    }

    public GRow getLocal() {
        return local_;
    }

    /**
     * Must be called before onStart: it loads the forms and sets hasMany_, who_, user_, userid_
     * and profile_, which onStart and the list code read. profile_ starts as a copy of the user
     * row. Every menu sends its action events to the frame f.
     */
    public MenuBar getMenuBar(GXFrame f) {
        feForms_ = (FeForms) G.createObject("exc.fe.FeForms");
        FeControl.loadForms();
        hasMany_ = (feForms_.count() > 1 ? true : false);
        // Init menu item counter
        me1Count = 0;
        f.setIconImage(G.getImage("minical7.gif"));
        who_ = GUtil.getUWho();
        user_ = G.data.getRow("USER");
        userid_ = user_.getText(3);
        profile_ = (GRow) user_.copy();
        profile_.setRowType(false, true, false);
        boolean online = GUtil.getOnline();
        setFrameTitle(f, user_);
        // Create MenuBar, menus and menu items
        MenuBar b = new MenuBar();
        Menu mF = new Menu(G.gs_("FIL"), true);
        mF.addActionListener(f);
        b.add(mF);
        // New needs the U right and bits 96 of who_ clear; onStart applies the same rule to the
        // toolbar button.
        if (G.hasRights("U") == true && isUser(96) == false) {
            mF.add(mkMenu(G.gs_("NEW") + "...", "NEW", 'N'));
        }
        mF.add(meOpen_ = mkMenu(G.gs_("OPN") + "...", "OPN", 'O'));
        mF.addSeparator();
        mF.add(mePrint_ = mkMenu(G.gs_("PRT") + "...", "PRT", 'P'));
        mF.addSeparator();
        mF.add(mkMenu(G.gs_("EXT"), "EXT"));
        Menu mE = new Menu(G.gs_("EDT"), true);
        mE.addActionListener(f);
        b.add(mE);
        // Cancel, status and notify items exist only online, so their fields stay null offline,
        // and setButtonsEnabled checks for null before disabling them.
        if (online) {
            mE.add(meCancel_ = regMenu(mkMenu(G.gs_("CF1") + "...", "CAN")));
        }
        mE.add(meDelete_ = regMenu(mkMenu(G.gs_("DF1") + "...", "DEL", 'D')));
        if (online) {
            mE.add(meStatus_ = regMenu(mkMenu(G.gs_("FS2") + "...", "STA")));
            // The renotify item is left out only when SYS@FL_RA is exactly "N".
            if (G.vars.getText("SYS@FL_RA").equals("N") == false) {
                mE.add(meNotify_ = regMenu(mkMenu(G.gs_("RNA"), "RNA")));
            }
            mE.add(mkMenu(G.gs_("RFL"), "RFL"));
            mE.addSeparator();
            // Bit 0x40 of the user's who only changes the label; both variants send FAR, which
            // opens the archive or audit search in case 801.
            if ((GUtil.getUWho() & 0x40) == 0) {
                mE.add(mkMenu(G.gs_("FAR") + "...", "FAR"));
            } else {
                mE.add(mkMenu(G.gs_("FAE") + "...", "FAR"));
            }
        }
        mE.addSeparator();
        if (G.hasRights("R") == false) {
            mE.add(mkMenu(G.gs_("PRF") + "...", "PRF"));
        }
        if (isUser(96) == false) {
            if (online && G.hasRights("R") == false) {
                mE.add(mkMenu(G.gs_("OPT") + "...", "OPT"));
            }
            if (G.vars.getText("SYS@SLIST").equals("Y") && G.hasRights("U")) {
                mE.add(mkMenu(G.gs_("LSS") + "...", "LSS"));
            }
        }
        Menu mL = new Menu(G.gs_("VIE"), true);
        mL.addActionListener(f);
        b.add(mL);
        if (G.vars.getText("D:LOGONMSG").length() > 0) {
            mL.add(mkMenu(G.gs_q("C_1") + "...", "LOG"));
            mL.addSeparator();
        }
        // Each view item's action command is its display text, which handleAction matches through
        // GUtil.startsWith on views_; blocked views are skipped, and a separator always follows
        // ALL.
        for (int i = 0; i < views_.length; i++) {
            if (viewsids_[i].length() > 0) {
                mL.add(views_[i]);
            }
            if (i == 0) {
                mL.addSeparator();
            }
        }
        Menu mr = new Menu(G.gs_("SRT"), true);
        mr.addActionListener(f);
        b.add(mr);
        // handleAction maps these commands to display columns 0, 4, 5, 6 and 7.
        mr.add(mkMenu(G.gs_("BCR"), "B_CR"));
        mr.add(mkMenu(G.gs_("BNM"), "B_NM"));
        mr.add(mkMenu(G.gs_("BST"), "B_ST"));
        mr.add(mkMenu(G.gs_("BOW"), "B_OW"));
        if (hasMany_) {
            mr.add(mkMenu(G.gs_("BTY"), "B_TY"));
        }
        Menu mH = new Menu(G.gs_("HLP"), true);
        mH.addActionListener(f);
        b.add(mH);
        mH.add(mkMenu(G.gs_("HLT") + "...", "HLP"));
        if (GUtil.isApplet()) {
            mH.add(mkMenu(G.gs_("WF2") + "...", "WRK"));
        }
        mH.add(mkMenu(G.gs_("AIE") + "...", "AIE"));
        b.setHelpMenu(mH);
        return b;
    }

    /**
     * Message text shown while a form loads: the print text when print_ is set, otherwise the open
     * text.
     */
    private String getOpenText() {
        return (print_ ? G.gs_("PTP") : G.gs_("OF1"));
    }

    /**
     * Returns the selected row's L_WHOE number, or 0 while a new form is being made or when
     * nothing is selected.
     */
    public int getWhoE() {
        int answer = 0;
        if (fNew_ == false) {
            GRow row = (GRow) lst1.getSelectedObject();
            if (row != null) {
                answer = (int) row.getNumber(L_WHOE);
            }
        }
        return answer;
    }

    /**
     * Dispatches menu commands. The first chain (exit, new, help, how-to) is separate from the
     * second, so each command is still tested against the later branches, which none of those four
     * match.
     */
    public void handleAction(ActionEvent evt) {
        String ss = evt.getActionCommand();
        if (ss.equals("EXT")) {
            shutdown();
        } else if (ss.equals("NEW")) {
            // Bit 16 of who_ routes New to the registration popup (297); everyone else starts from
            // their own profile (299).
            onChange((isUser(16) ? 297 : 299));
        } else if (ss.equals("HLP")) {
            onChange(1500);
        } else if (ss.equals("WRK")) {
            onChange(705);
        }
        if (ss.equals("OPN")) {
            onChange(201);
        } else if (ss.equals("PRT")) {
            onChange(1600);
        } else if (ss.equals("PRF")) {
            onChange(600);
        } else if (ss.equals("DEL")) {
            promptFor(G.gs_("DEL"));
        } else if (ss.equals("FAR")) {
            onChange(801);
        } else if (ss.equals("STA")) {
            onChange(610);
        } else if (ss.equals("RNA")) {
            GRow rec = (GRow) lst1.getSelectedObject();
            if (rec != null) {
                int rc = 0;
                GHost host = G.getHost();
                // Request 7 is sent for the selected form id; the host's error text or a
                // confirmation is then shown.
                rc = host.sendRequest(7, null, rec.getText(L_FORMID), null,
                        null, null);
                if (rc != 0) {
                    errorBox(host.getText());
                } else {
                    infoBox(G.gs_("RNA"), G.gs_("AHB"));
                }
            }
        } else if (ss.equals("RFL")) {
            apop(apop_, G.gs_("RL1"), 1400);
        } else if (ss.equals("CAN")) {
            if ((GRow) lst1.getSelectedObject() != null) {
                promptFor(GPanel.CANCEL);
            }
        } else if (ss.equals("LOG")) {
            infoBox(G.gs_q("C_1"), G.vars.getText("D:LOGONMSG"));
        } else if (ss.equals("OPT")) {
            // Options open only when SYS@PREPARE is non-empty or the user has the U right.
            if (G.vars.getText("SYS@PREPARE").length() == 0
                    && G.hasRights("U") == false) {
                return;
            }
            G.setProtect(false);
            G.clearObjects("exc.tea.TccPref");
            FePref p = new FePref();
            // A copy taken before the popup lets the changed user_ be compared with it afterwards;
            // only an online change is saved, through apop and case 603.
            GRow init = (GRow) user_.copy();
            setOptions(user_);
            p.setData(user_);
            reloadFormIni(user_);
            pop(p, G.gs_("OPT"), -1);
            if (GUtil.getOnline()) {
                if (user_.isEqual(init) == false) {
                    apop(apop_, G.gs_("UOP"), 603);
                }
            }
        } else if (ss.equals("LSS")) {
            reloadFormIni(user_);
            G.setProtect(false);
            FeSLEdit p = (FeSLEdit) G.createObject("exc.fe.FeSLEdit");
            FeSLEdit.setData(user_);
            pop(p, G.gs_("ELT"), -1);
            // FeSLEdit hands back a new user row; when the current profile is the user's own, the
            // profile is refreshed from it and the form globals are reset.
            user_ = FeSLEdit.getData();
            if (profile_.getText(3).equals(userid_)) {
                profile_ = (GRow) user_.copy();
                updateUserData(user_, profile_);
                resetForm(1, 1);
            }
        } else if (ss.equals("AIE")) {
            pop(G.createObject("exc.fe.FeAbout"), "", -1);
        } else if (ss.startsWith("B_")) {
            // List column to sort on
            int n = 0;
            if (ss.equals("B_CR")) {
                n = 0;
            } else if (ss.equals("B_NM")) {
                n = 4;
            } else if (ss.equals("B_ST")) {
                n = 5;
            } else if (ss.equals("B_OW")) {
                n = 6;
            } else if (ss.equals("B_TY")) {
                n = 7;
            } else {
                return;
            }
            // Repeating the last sorted column flips the direction: the first B_NM calls sort(4,
            // true), and a second B_NM while lastSort_ holds 4 calls sort(4, false). lastSort_ is
            // written only by sortList.
            boolean old = (lastSort_[tabno_] == n); // Reversing?
            lst1.sort(n, (old == false));
            lst1.repaint();
            return;
        } else if (GUtil.startsWith(views_, ss) != -1) {
            // Filter may be on status or ALL
            filter_ = ((ss.equals(ALL)) ? null : ss);
            loadList(true);
            checkSelect();
            setButtonsEnabled();
            cview_.setText(ss);
            return;
        }
    }

    /**
     * Forwards every key to the list and always reports the key as handled.
     */
    public boolean handleKeyEvent(KeyEvent evt) {
        lst1.handleKeyEvent(evt);
        return true;
    }

    public boolean isPrepFor() {
        return "P".equals(prep_);
    }

    /**
     * True when any of the bits in x are set in who_, as cached from GUtil.getUWho(); e.g.
     * isUser(96) tests bits 32 and 64 together.
     */
    private boolean isUser(int x) {
        return ((who_ & x) > 0 ? true : false);
    }

    /**
     * Appends this user's disk drafts to drData. G.data is used as scratch, cleared before each
     * file and at the end, so any row in it before the call that is not kept (GRow.KEEP) is lost.
     */
    private void loadDiskDrafts() {
        // Users with bit 16 of who_ set and users without the U right get no disk drafts.
        if (isUser(16)) {
            return;
        }
        if (G.hasRights("U") == false) {
            return;
        }
        String files[] = G.listFiles("drf");
        if (files.length == 0) {
            return;
        }
        String uid = userid_;
        // Enumerate local
        for (int i = 0; i < files.length; i++) {
            // Load into global collection
            G.data.clear();
            // CONTROL of each file is read from the freshly loaded G.data, so the row kept in
            // drData is taken before the next clear.
            G.data.load(files[i]);
            GRow cmds = G.data.getRow("CONTROL");
            // A draft is listed only when the user is its owner (index 1), its preparer or its
            // submitter.
            if (uid.equals(cmds.getText(1)) || uid.equals(cmds.getText(W_PREPID))
                    || uid.equals(cmds.getText(W_SUBID))) {
                // The file name replaces the form id, so the list row's L_FORMID starts with
                // "drf"; cases 201 and 550 use this prefix to tell drafts from host forms.
                cmds.setText(W_FORMID, files[i]);
                drData.add(work2List(cmds));
            }
        }
        G.data.clear();
    }

    /**
     * Rebuilds lst1 from drData for the current tab and filter_ and returns per-tab counts. A row
     * hidden by the tab or by the view filter is counted on the other tab and is not listed. A row
     * past its status age limit is neither counted nor listed.
     */
    private int[] loadList(boolean fFoo) {
        int[] count = { 0, 0 }; // [tabno_]
        count[tabno_] = 0;
        int len = drData.count();
        lst1.removeAll();
        String st = filter_;
        double nowDate = G.today();
        GRow ids = new GRow();
        int fOpen;
        for (int i = 0; i < len; i++) {
            GRow cmds = drData.getRow(i);
            String id = cmds.getText(5);
            ids.addText(id);
            String status = cmds.getText(L_STATUS);
            // To ignore, expired or not (view,status)
            if (statf_ != null) {
                int p = findStat(status); // Find index
                // Ignore?
                if (p != -1 && statf_[p] != -1
                        && ((nowDate - Math.floor(cmds.getNumber(L_DATE)))
                        >= statf_[p])) {
                    continue;
                }
            }
            fOpen = 0;
            // Do filter as appropriate
            int what = tabno_;
            if (showItem(cmds) == false) {
                // Not shown on this tab
                fOpen = 1;
            }
            if (st != null && st.equals(status) == false) {
                fOpen = 1;
            }
            if (fOpen != 0) {
                // Apply to other tab
                what = ((what == 0) ? 1 : 0);
            }
            count[what]++;
            if (fOpen == 0) {
                // The opened flag is recomputed from open_ on each reload, so it survives list
                // rebuilds.
                cmds.setText(L_OPENED, (findText(open_, id) == -1 ? "0" : "1"));
                lst1.add(formatLine(cmds), cmds);
            }
        } // End for

        // Sort
        if (fFoo) {
            sortOnLast();
        }
        // local_ index 4 records in local.pro that the second tab has been used; once it is "Y",
        // the tab is no longer removed when it becomes empty.
        boolean foo = (local_.getText(4).equals("Y"));
        if (count[1] == 0) {
            // Remove the second tab unless it was used before
            if (foo == false && tbs_.count() > 1) {
                tbs_.delete(1);
            }
        } else {
            // Remember that the second tab is used
            local_.setText(4, "Y");
        }
        return count;
    }

    /**
     * Appends the WORKLIST rows from G.data and then any archive search results kept in arqlist_;
     * callers clear drData first.
     */
    private void loadListData() {
        GRow r = G.data.getRow("WORKLIST");
        for (int i = 0, n = r.count(); i < n; i++) {
            drData.add(work2List(r.getRow(i)));
        }
        if (arqlist_ == null) {
            return;
        }
        for (int i = 0, n = arqlist_.count(); i < n; i++) {
            drData.add(work2List(arqlist_.getRow(i)));
        }
    }

    public static MenuItem mkMenu(String name, String code) {
        return mkMenu(name, code, ' ');
    }

    /**
     * A key of ' ' means no shortcut; the code becomes the action command that handleAction
     * compares.
     */
    public static MenuItem mkMenu(String name, String code, char key) {
        MenuItem mi = new MenuItem(name);
        if (key != ' ') {
            mi.setShortcut(new MenuShortcut(key));
        }
        mi.setActionCommand(code);
        return mi;
    }

    /**
     * Central dispatcher. ctl is a message code from the toolbar, list, tabs, combo or a popup's
     * reply, item usually carries the control's text, and extra carries a code-specific value.
     * Most codes return true; some chain into further codes by calling onChange recursively, as in
     * the form-open path 201→203→1302→1305.
     */
    public boolean onChange(int ctl, Object item, Object text, Object extra) {
        String s = GPanel.getText(item);
        switch (ctl) {
            // Selection change: the buttons are refreshed, and when text is non-null the case
            // falls through to open the selected form.
            case 200:
                setButtonsEnabled();
                if (text == null) {
                    break;
                }
            case 201: {
                // Case 1600 passes "P" as item, which turns the open into print only.
                print_ = GPanel.getText(item).equals("P");
                fNew_ = false;
                grOpen = (GRow) lst1.getSelectedObject();
                // Index 5 holds the form id, or the file name for disk drafts.
                String foo = grOpen.getText(5);
                if (foo.startsWith("drf")) {
                    // Drafts only enabled for owner, preparer or submitter
                    G.data.load(foo);
                    GRow pr = G.data.getRow("PROFILE");
                    GRow ctl1 = G.data.getRow("CONTROL");
                    // A draft opens only for users with bit 16 of who_ set or for its profile
                    // owner, preparer or submitter.
                    if (isUser(16) == false && pr.getText(3).equals(
                            userid_) == false && ctl1.getText(W_PREPID).equals(
                            userid_) == false && ctl1.getText(W_SUBID).equals(
                            userid_) == false) {
                        errorBox(G.gs_("CNO"), G.gs_("YAN"));
                        return true;
                    }
                    GRow r = ctl1.getRow(W_CUSTOM);
                    reloadFormIni(pr);
                    // The form is chosen from the custom row's name and CONTROL index 5; on
                    // success the draft's own profile becomes current and 399 sets the user's
                    // role.
                    if (feForms_.setForm(r.getText(0), ctl1.getText(5)) == false) {
                        errorBox(G.gs_("CNO"), G.gs_("TFI"));
                    } else {
                        profile_ = pr;
                        onChange(399);
                    }
                } else {
                    // Retrieve the form from the host
                    frame_.setEnabled(false);
                    mm = new GMessage(grOpen.getText(1),
                            (fNew_) ? 1024 : 4096);
                    apop(mm, getOpenText(), 203);
                }
                break;
            }
            case 203: {
                int rrcc = 0;
                byte[] data = null;
                // For the (localized) Archive or Audit statuses the form comes from "archget"; every
                // other status reads the work data by employee id and form id.
                if (grOpen.getText(L_STATUS).equals(GUtil.ARCH)
                        || grOpen.getText(L_STATUS).equals(GUtil.AUDS)) {
                    GRow r = new GRow();
                    r.setText(0, grOpen.getText(L_FORMID));
                    rrcc = host_.exec("archget", r);
                } else {
                    rrcc = host_.getWorkData(grOpen.getText(L_EMPID),
                            grOpen.getText(L_FORMID));
                }
                if (rrcc != 0) {
                    frame_.setEnabled(true); // Currently disabled
                    mm.close();
                    errorBox(host_.getText());
                    return true;
                }
                // Load the data
                data = (byte[]) host_.getResult();
                WCBufferedStream ws = new WCBufferedStream();
                ws.setBuffer(data);
                G.data.setData(data);
                formKey_ = grOpen.getText(L_FORMID);
                String status = grOpen.getText(2);
                // Only non-draft rows are marked opened; this branch is reached only for host
                // forms.
                add2Open(grOpen);
                status = grOpen.getText(L_STATUS);
                int who = (int) grOpen.getNumber(L_ACCESS);
                GUtil.setWho((int) grOpen.getNumber(L_WHO));
                GUtil.setStatus(status);
                G.data.setRow("USER", user_).setRowType(true, false, false);
                GUtil.setAccess(who);
                // Rejected forms first show FeRejRes, whose reply 502 continues the open or
                // re-enables the frame.
                if (grOpen.getText(L_STATUS).equals(GUtil.REJC)) {
                    mm.close();
                    FeRejRes fee = (FeRejRes) G.createObject(
                            "exc.fe.FeRejRes");
                    fee.onChange(500, grOpen.getText(1), null,
                            null);
                    pop(fee, G.gss_("FRB", new String[] { GPanel.REJECT,
                        grOpen.getText(9) }), 502);
                } else {
                    onChange(1302);
                }
                break;
            }
            // Delete key on the list: only rows whose L_EMPID matches the user id, ignoring case,
            // may be deleted.
            case 205: {
                GRow r = (GRow) lst1.getSelectedObject();
                if (r != null) {
                    if (r.getText(6).equalsIgnoreCase(userid_) == false) {
                        System.out.println("L_EMPID=" + r.getText(L_EMPID));
                        System.out.println("userid_=" + userid_);
                        errorBox(G.gs_("YCO"));
                        return true;
                    }
                    promptFor(G.gs_("DEL"));
                }
                break;
            }
            // The FeDe registration panel is created once and reused. With SYS@REGFILL starting
            // with "Y", the host's getcompcty result is fetched before the first display, and a
            // host error aborts without creating the popup data.
            case 297:
                print_ = false;
                if (fede_ == null) {
                    fede_ = new FeDe();
                    GRow registerFillOk = null;
                    String rf = G.vars.getText("SYS@REGFILL");
                    if (rf.startsWith("Y")) {
                        int rc = host_.exec("getcompcty", new GRow());
                        if (rc != 0) {
                            errorBox(host_.getText());
                            return true;
                        }
                        registerFillOk = (GRow) host_.getResult();
                    }
                    fede_.setData(registerFillOk);
                }
                G.setProtect(false);
                frame_.setEnabled(false); // Disable during 1-time registry
                pop(fede_, "", 555);
                // The popup's answer arrives through case 555 into fAns_; taking it into s lets
                // the code fall through to 298 as if that answer had been sent.
                s = fAns_;
            case 298:
                // The frame disabled for registration is enabled again whatever the answer; only
                // OK starts a new form with who 16.
                frame_.setEnabled(true);
                if (s.equals(GPanel.OK)) {
                    profile_ = fede_.getProfile();
                    G.data.clear();
                    resetForm(16, 1);
                    setOptions(profile_);
                    onChange(1320);
                }
                break;
            // New form from a copy of the user's own profile; G.data is cleared after PROFILE is
            // set, and resetForm then puts USER and PROFILE back.
            case 299:
                print_ = false;
                profile_ = (GRow) user_.copy();
                profile_.setRowType(false, true, false);
                FeProfile.setInstances(profile_);
                G.data.setRow("PROFILE", profile_);
                G.data.clear();
                resetForm(1, 1);
                setOptions(profile_);
                G.setProtect(false);
                onChange(1320);
                break;
            // Role for an opened draft: 1 by default, 4 when the user is its preparer and 16384
            // when the user is its submitter; the submitter test comes last, so it wins when both
            // match.
            case 399: {
                GRow r = G.data.getRow("CONTROL");
                int who = 1;
                if ((r.getText(W_PREPID).equals(userid_))) {
                    who = 4;
                }
                if ((r.getText(W_SUBID).equals(userid_))) {
                    who = 16384;
                }
                resetForm(who, 1);
                setOptions(profile_);
                G.setProtect(false);
                onChange(1390);
                break;
            }
            // Tab switch: item is the tab index; the combo is rebuilt for that tab, which also
            // resets it to ALL, and the list is reloaded.
            case 450:
                setPage(tabno_ = ((Integer) item).intValue());
                loadList(true);
                checkSelect();
                setButtonsEnabled();
                break;
            case 451:
                showTipText(G.gss_("TMF", FeProfile.getFullName(user_)));
                break;
            case 452:
                showTipText(G.gs_("WFT"));
                break;
            case 500:
                onChange(550, null, null, new Integer(ACT_DELETE));
                break;
            case 501:
                onChange(550, null, null, new Integer(ACT_CANCEL));
                break;
            // Reply of FeRejRes. When the form belongs to another id, that id's prefill is fetched
            // and stored under it in SYS@PREFILL before loading continues at 1302.
            case 502:
                if (s.equals(GPanel.OK)) {
                    String id = G.data.getRow("PROFILE").getText(3);
                    if (userid_.equals(id) == false) {
                        // Update prefill
                        if (host_.getPrefill(id) != 0) {
                            errorBox(host_.getText());
                            return true;
                        }
                        ((GRow) G.vars.getVar("SYS@PREFILL")).setRow(id, (GRow) host_.getResult());
                    }
                    onChange(1302);
                } else {
                    frame_.setEnabled(true);
                }
                break;
            // Prepares a delete or cancel of the selected row. Disk drafts are deleted here at
            // once, with any error kept in rc_ and err_; host forms go through the wait message to
            // 551. Cancelling a disk draft returns false and does nothing.
            case 550: {
                int sel1 = ((Integer) extra).intValue();
                GRow prec = (GRow) lst1.getSelectedObject();
                sesop_ = 0;
                String foo = prec.getText(5); // filename
                fDiskForm_ = (foo.startsWith("drf") ? true : false);
                rc_ = 0;
                switch (sel1) {
                    case 0: // Delete
                        sesop_ = 5;
                        text1_ = G.gs_("DEL");
                        text2_ = G.gs_("DED");
                        if (fDiskForm_) {
                            rc_ = GUtil.deleteFile(foo);
                            if (rc_ != 0) {
                                err_ = G.gss_("CND", foo);
                            }
                        }
                        break;
                    case 1: // Cancel
                        if (fDiskForm_) {
                            return false;
                        }
                        sesop_ = 4;
                        text1_ = GPanel.CANCEL;
                        text2_ = G.gs_("CAD");
                        break;
                    default:
                        break;
                }
                if (fDiskForm_ == false) {
                    apop(apop_, GPanel.PRQ, 551);
                } else {
                    onChange(551);
                }
                break;
            }
            // Sends the host request for host forms and then updates drData. A disk error from 550
            // is reported here as well, because rc_ and err_ carry it across.
            case 551: {
                if (fDiskForm_ == false) {
                    GRow recd = (GRow) lst1.getSelectedObject();
                    rc_ = host_.sendRequest(sesop_, null, recd.getText(L_FORMID),
                            null,
                            null, null);
                    if (rc_ != 0) {
                        err_ = host_.getText();
                    }
                    apop_.close();
                }
                if (rc_ != 0) {
                    // Some error on disk or remote
                    errorBox(err_);
                    return false;
                }
                int pos = -1;
                GRow rd = (GRow) lst1.getSelectedObject();
                pos = drData.findRowEqual(rd, L_FORMID, L_FORMID);
                if (pos != -1) {
                    if ((sesop_ == 5 || sesop_ == 4)) {
                        String key = rd.getText(L_EMPID);
                        // Deleting a REJC, SUBM or DRFT form, or cancelling a REJC or SUBM form,
                        // sets fGetPrefill_ so the next open reloads the prefill even for the same
                        // id.
                        String statuses = (sesop_ == 5 ? GUtil.REJC + GUtil.SUBM
                                + GUtil.DRFT : GUtil.REJC + GUtil.SUBM);
                        fGetPrefill_ = fGetPrefill_ || statuses.indexOf(
                                rd.getText(L_STATUS)) != -1;
                    }
                    if (sesop_ == 5) {
                        // Always update list
                        drData.delete(pos);
                        loadList(true);
                        checkSelect(); // Ensure item is selected
                    } else if (sesop_ == 4) {
                        // Replace with the updated row from the host
                        GRow recdu = (GRow) host_.getResult();
                        drData.getRow(pos).setRow(L_WORKREF, recdu);
                        drData.setRow(pos, work2List(recdu));
                        loadList(true);
                        infoBox(G.gss_("SU3", text1_), G.gss_("FS1", text2_));
                    }
                }
                if (sesop_ == 5) {
                    // Needed for selection
                    sortOnLast();
                    setButtonsEnabled();
                }
                return true;
            }
            case 555:
                fAns_ = s;
                break;
            // Profile: online the accumulations are fetched behind the wait message (reply 601);
            // offline the case falls through to 601 at once, and the fetch there is skipped.
            case 600:
                if (GUtil.getOnline()) {
                    apop(apop_, GPanel.PRQ, 601);
                    break;
                }
            case 601: {
                if (GUtil.getOnline()) {
                    int rrc = host_.getAccum(userid_, null);
                    apop_.close();
                    if (rrc != 0) {
                        apop_.close();
                        errorBox(host_.getText());
                        break;
                    }
                    // The fetched accumulations are stored into user_ before the profile panel
                    // shows it.
                    FeProfile.setAccum(user_, (GRow) host_.getResult());
                }
                // Reload user specific form files
                reloadFormIni(user_);
                G.setProtect(false);
                G.clearObjects("exc.fe.FeProfile");
                FeProfile p = (FeProfile) G.createObject("exc.fe.FeProfile");
                p.setData(user_);
                // Mode 1 with this list as listener; a close answer of "SHUT" ends the
                // application.
                FeProfile.setMode(1);
                FeProfile.addListener(this);
                pop(p, G.gs_("PRI"));
                if (getClose().equals("SHUT")) {
                    shutdown();
                }
                setFrameTitle(G.getFrame(getPanel()), user_);
                break;
            }
            // Saves user_ for userid_ after case OPT detected a change; apop_ is closed before the
            // result is reported.
            case 603: {
                // Profile updates
                int rrc = host_.saveProfile(userid_, user_);
                apop_.close();
                if (rrc != 0) {
                    errorBox(host_.getText());
                    break;
                }
                infoBox(G.gs_("US1"), G.gs_("YOH"));
                break;
            }
            case 610:
                apop(apop_, GPanel.PRQ, 611);
                break;
            case 611:
                doFormS();
                break;
            // Prepare or submit on someone's behalf: extra is "P" or "S" from the toolbar. An OK
            // answer takes the chosen profile from FePrep and sets who to 4 for "P" or 16384 for
            // "S".
            case 700: {
                print_ = false;
                prep_ = (String) extra;
                G.setProtect(false);
                G.clearObjects("exc.fe.FePrep");
                FePrep p = (FePrep) G.createObject("exc.fe.FePrep");
                p.setPrep(prep_);
                pop(p, "", 555);
                if (fAns_.equals(GPanel.OK)) {
                    p = (FePrep) G.getObject("exc.fe.FePrep");
                    profile_ = p.getProfile();
                    G.data.clear(); // Discard previous
                    int who = (prep_.equals("P") ? 4 : 16384);
                    resetForm(who, 1);
                    setOptions(profile_);
                    G.setProtect(false);
                    onChange(1320);
                }
                break;
            }
            case 705:
                infoBox(G.gs_("WF2"), G.gss_("TLT", GUtil.homedir_ + "exc.html"));
                break;
            case 801:
                FeControl.clearForms();
                G.setProtect(false);
                // Bit 0x40 of the user's who picks FeAud over FeArq; the panel replies with 901.
                fearq_ = G.createObject(
                        "exc.fe.Fe" + ((GUtil.getUWho()
                        & 0x40) == 0 ? "Arq" : "Aud"));
                pop(fearq_, "", 901);
                break;
            // Combo selection: s is the chosen view text, and ALL clears the filter.
            case 850:
                filter_ = (s.equals(ALL) ? null : s);
                loadList(true);
                checkSelect();
                setButtonsEnabled();
                break;
            case 901:
                // On OK the search panel hands back its result row through r2 when called with
                // code 1000.
                if (GPanel.getText(item).equals(GPanel.OK)) {
                    GRow r2[] = new GRow[1];
                    fearq_.onChange(1000, r2, null, null);
                    arqlist_ = r2[0];
                    drData.deleteAll();
                    loadListData();
                    // The list is rebuilt from scratch so that archive results are included, and
                    // the second tab is shown, put back first if loadList removed it while empty.
                    if (GUtil.de == false) {
                        loadDiskDrafts();
                    }
                    if (loadList(true)[1] > 0 && tbs_.count() == 1) {
                        tbs_.add(tabLabs_[1], 450, 452, null, "minimag2");
                    }
                    tbs_.setTab(1, true);
                }
                break;
            // Re-reads USER from G.data, reloads the form files and resets the form chooser.
            case 1000:
                user_ = G.data.getRow("USER");
                reloadFormIni(user_);
                feForms_.reset(); // For display of new profile
                break;
            // After the form chooser, an OK answer stores the chosen form name and shows the
            // loading message (1390).
            case 1301:
                if (fAns_.equals(GPanel.OK)) {
                    repname_ = feForms_.getName();
                    onChange(1390);
                }
                break;
            case 1302: // Reload user profile
                reloadFormIni(G.data.getRow("PROFILE"));
                // The form is picked by the row's name and the first three characters of its form
                // id.
                feForms_.setForm(grOpen.getText(L_NAME), grOpen.getText(L_FORMID).substring(0, 3));
                onChange(1305);
                break;
            // Called when the form frame opens: the list frame is hidden and disabled, and the
            // loading message is closed in the platform order below.
            case 1303:
                frame_ = G.getFrame(getPanel());
                // The message is closed before the list frame is hidden on SUN and on systems G
                // does not know (Linux), where a message closed after its hidden frame shows again
                // with the frame, and after it otherwise; keep this order for each platform.
                if (G.isOS(3) || G.isOS(0)) {
                    if (mm != null) {
                        mm.close();
                    }
                }
                frame_.setVisible(false);
                frame_.setEnabled(false);
                if (G.isOS(3) == false && G.isOS(0) == false) {
                    if (mm != null) {
                        mm.close();
                    }
                }
                break;
            // Called when the form frame closes: the list is shown again. If the form's 4000 reply
            // is true the application shuts down. Otherwise the user's form files are reloaded
            // after opening an existing form, a new form switches to the first tab, the user data
            // is refreshed from the user's own profile, and a pending refresh reloads the
            // worklist.
            case 1304:
                frame_ = G.getFrame(getPanel());
                frame_.setVisible(true);
                frame_.setEnabled(true);
                checkSelect();
                setButtonsEnabled();
                if (G.createObject(launch_).onChange(4000) == true) {
                    G.shutdown();
                } else {
                    if (fNew_ == false) {
                        reloadFormIni(user_);
                    }
                    if (fNew_ == true) {
                        if (tabno_ == 1) {
                            tbs_.setTab(0, true);
                        }
                    }
                    if ((profile_.getText(3).equals(userid_))) {
                        updateUserData(user_, profile_);
                    }
                    if ((GUtil.de == true)) {
                        // With GUtil.de set, closing a form starts the registration popup (297)
                        // again instead of reloading.
                        postMessage(297);
                    } else {
                        if (refresh_) {
                            refresh_ = false;
                            apop(apop_, G.gs_("RL1"), 1400);
                        } else {
                            setCursor(lst1);
                        }
                    }
                }
                break;
            // Final step of any open, new or print. It refreshes prefill and accumulations, finds
            // the form object, sets protection and then opens the form frame or its print panel.
            // Any failure closes mm and returns early; when the frame opens, mm is closed by 1303.
            case 1305: {
                profile_ = G.data.getRow("PROFILE"); // Update profile
                String miniLab = profile_.getText(3);
                if (GUtil.getOnline() && GUtil.isCreating()) {
                    boolean needPre = true;
                    if (fGetPrefill_ == false && lastpid_.equals(miniLab) == true) {
                        // Don't read if the same ID
                        needPre = false;
                    }
                    boolean needAccum = false;
                    if (miniLab.equals(userid_)) {
                        needAccum = (accum_ == true);
                    }
                    // Both requests go into one host batch. Results come back in request order, so
                    // the prefill is result 0 when requested and the accumulations follow it; with
                    // only accumulations requested they are result 0.
                    if (needPre || needAccum) {
                        // Do both at same time
                        host_.startBatch();
                        if (needPre) {
                            host_.getPrefill(miniLab);
                        }
                        if (needAccum) {
                            host_.getAccum(miniLab, null);
                        }
                        int rc = host_.invokeBatch();
                        if (rc != 0) {
                            mm.close();
                            errorBox(host_.getText());
                            return true;
                        }
                        int pz = 0;
                        if (needPre) {
                            GRow pre = (GRow) host_.getResult(pz++);
                            ((GRow) G.vars.getVar("SYS@PREFILL")).setRow(miniLab, pre);
                            fGetPrefill_ = false;
                            lastpid_ = miniLab;
                        }
                        if (needAccum) {
                            // Update profile
                            GRow accum = (GRow) host_.getResult(pz);
                            FeProfile.setAccum(profile_, accum);
                            accum_ = false;
                        }
                    }
                }
                fDoSort_ = false; // Don't reposition
                String[] list = new String[1];
                // list[0] receives the launch class name, and a non-null return is an error text.
                String e = feForms_.getLaunch(list);
                if (e != null) {
                    mm.close();
                    errorBox(e);
                    return true;
                }
                launch_ = list[0];
                profile_ = G.data.getRow("PROFILE");
                G.vars.setForm(GUtil.getFormType());
                // Clear memory of ALL forms
                FeControl.clearForms();
                // Roles 1, 4, 16 and 16384 follow the read state of the form; any other role gets
                // a protected form.
                switch (GUtil.getWho()) {
                    case 1:
                    case 4:
                    case 16:
                    case 16384:
                        G.setProtect(GUtil.isRead());
                        break;

                    default:
                        G.setProtect(true);
                        break;
                }

                launcher_ = (FeFormInt) G.createObject(launch_);
                // Opening an existing form owned by the user while creation is allowed copies
                // profile indices 7 to 10 and part 0 from the current user row, then lets the form
                // vet the profile (1001) and refuses the open when index 15 differs and both
                // values are non-empty.
                if (GUtil.isCreating() && fNew_ == false && userid_.equals(
                        profile_.getText(3))) {
                    profile_.setText(7, user_.getText(7));
                    profile_.setText(8, user_.getText(8));
                    profile_.setText(9, user_.getText(9));
                    profile_.setText(10, user_.getText(10));
                    FeProfile.setPart(profile_, 0, FeProfile.getPart(user_, 0));
                    setOptions(profile_);
                    updateUserData(profile_, user_);
                    // Let the form check the profile
                    if (G.createObject(launch_).onChange(1001, list, null, null) == false) {
                        errorBox(list[0]);
                        mm.close();
                        return true;
                    }
                    String p0 = user_.getText(15);
                    String p1 = profile_.getText(15);
                    if (p0.equals(p1) == false
                            && p1.length() > 0 && p0.length() > 0) {
                        errorBox(G.gs_("FIC"));
                        mm.close();
                        return true;
                    }
                }
                // formKey_ is passed on once and then cleared, so a later new form does not
                // inherit it; a form printed without opening gets it too.
                if (formKey_ != null) {
                    launcher_.setFormKey(formKey_);
                    formKey_ = null;
                }
                if (print_ == true) {
                    mm.close();
                    GXItem ar = G.createObject(launch_);
                    GPanel[] arr = new GPanel[1];
                    // Code 1002 lets the form hand back its print panel in arr[0].
                    ar.onChange(1002, arr, null, null);
                    // Not all forms have this
                    if (arr[0] != null) {
                        pop(arr[0], G.gs_("PRT") + " " + grOpen.getText(1), -1);
                    }
                } else {
                    // Start form creation
                    print_ = false;
                    // 1304 and 1303 become the messages the form frame sends on close and open.
                    if (G.popFrame(launch_, this, 1304,
                            1303) == false) {
                        errorBox(G.gs_("FUN"), G.gss_("CN1",
                                feForms_.getName()));
                        mm.close();
                    }
                }
                break;
            }
            // Starts a new form: the chooser appears only when more than one form exists;
            // otherwise fAns_ is already OK and 1301 proceeds with the single form.
            case 1320:
                fNew_ = true;
                reloadFormIni(G.data.getRow("PROFILE"));
                feForms_.reset(); // Force display of choices
                fAns_ = GPanel.OK;
                if (feForms_.count() > 1) {
                    pop(feForms_, null, 555);
                }
                onChange(1301);
                break;
            // Disables the list frame and shows the loading message, whose reply 1305 does the
            // actual work.
            case 1390:
                frame_.setEnabled(false);
                mm = new GMessage(feForms_.getName(), fNew_ ? 1024 : 4096);
                apop(mm, getOpenText(), 1305);
                break;
            // apop_ is closed on every path, because 1400 is always reached as the reply of an
            // apop(apop_, …) call.
            case 1400:
                // Update worklist data; offline the list is rebuilt from the disk drafts alone
                if (GUtil.getOnline() && host_.getWorkList(userid_) != 0) {
                    errorBox(host_.getText());
                } else {
                    if (GUtil.getOnline()) {
                        G.data.setRow("WORKLIST", (GRow) host_.getResult()).setRowType(true,
                                false, false);
                    }
                    drData.deleteAll();
                    loadListData();
                    if (GUtil.de == false) {
                        loadDiskDrafts();
                    }
                    loadList(true);
                    setCursor(lst1);
                    checkSelect();
                }
                apop_.close();
                break;
            // Shows help and reports the error text that showHelp returns, if any.
            case 1500: {
                String err = showHelp();
                if (err != null) {
                    errorBox(G.gs_("EDH"), err);
                }
                break;
            }
            // Print reuses the open path with "P" as item.
            case 1600:
                onChange(201, "P", null, null);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Closing the panel always ends the application, after pruning and saving local.pro.
     */
    public boolean onClose(Object e) {
        shutdown();
        return true;
    }

    /**
     * Called when the panel shows: sorts once while fDoSort_ is set, creates FeForms if getMenuBar
     * has not, and refreshes the selection and buttons.
     */
    public boolean onOpen() {
        if (fDoSort_ == true) {
            sortOnLast();
            fDoSort_ = false;
            lst1.setVisible(true);
        }
        setCursor(lst1);
        if (feForms_ == null) {
            feForms_ = (FeForms) G.createObject("exc.fe.FeForms");
        }
        checkSelect();
        setButtonsEnabled();
        return true;
    }

    /**
     * Builds the panel; it expects getMenuBar to have run, since it reads user_, userid_, profile_
     * and hasMany_. local.pro supplies local_ and, at its row 1, the open-form ids. The message
     * codes given to the toolbar, tabs, list and combo are the codes onChange handles.
     */
    public void onStart() {
        local_ = GRow.loadFile("local.pro");
        open_ = local_.getRow(1);
        frame_ = G.getFrame(getPanel());
        host_ = G.getHost();
        apop_ = new GMessage(GPanel.OMP, 4096);
        who_ = GUtil.getUWho();
        GToolbar t = new GToolbar();
        GToolButton btn = t.add(G.gs_("NEW"),
                (isUser(16) ? 297
                : 299),
                G.gs_("NFM"),
                null, "new6_.gif");
        // Same rule as the New menu item: disabled for bits 96 of who_ or without the U right.
        if (isUser(96) || G.hasRights("U") == false) {
            btn.setEnabled(false);
        }
        t.addSeparator();
        fOpen = t.add(G.gs_("OPN"), 201,
                G.gs_("OFM"),
                null, "open3_.gif");
        fPrint = t.add(G.gs_("PRT"), 1600,
                G.gs_("PFM"),
                null, "print2_.gif");
        fStatus = t.add(G.gs_("STA"), 610,
                G.gs_("DFS"),
                null, "stat2_.gif");
        int len = -1;
        boolean[] n = { false, false };
        int idx = 0;
        GToolButton t2 = null;
        GRow r = G.data.getRow("PREP").getRow(1);
        len = r.count();
        if (len > 0 && G.hasRights("U") == true) {
            for (int i = 0; i < len; i++) {
                // Each PREP entry's index 4 holds "P" or "S"; n[0] records a "P" entry and n[1] an
                // "S" entry, and any other value is ignored.
                idx = "PS".indexOf(r.getRow(i).getText(4)); // Position
                if (idx != -1) {
                    n[idx] = true;
                }
            }
            String p = G.vars.getText("SYS@PREPARE");
            boolean foo = false;
            // A button appears only when SYS@PREPARE contains its letter and PREP holds a matching
            // entry; foo makes sure only one separator precedes the pair.
            if (p.indexOf("P") != -1) {
                if (n[0] == true) {
                    t.addSeparator();
                    foo = true;
                    t.add(G.gs_("PRE"), 700,
                            G.gs_("PFF"),
                            "P", "prep2_.gif");
                }
            }
            if (p.indexOf("S") != -1) {
                if (n[1] == true) {
                    if (foo == false) {
                        t.addSeparator();
                    }
                    t.add(G.gs_("SUF"), 700,
                            G.gs_("SFF"),
                            "S", "sub2_.gif");
                }
            }
        }
        t.addSeparator();
        t2 = t.add(G.gs_("PRF"), 600,
                G.gs_("DPI"),
                null, "prof3_.gif");
        // Profile is disabled offline and for users with the R right, matching the menu.
        if (GUtil.getOnline() == false || G.hasRights("R")) {
            t2.setEnabled(false);
        }
        t.add(G.gs_("HLP"), 1500,
                G.gs_("HLP"),
                null, "help2_.gif");
        add(0, 5, cx - 4, 0, t);
        int x = 1;
        int y = t.bottom() + 5;
        tbs_ = new GTabs();
        tbs_.setTabable(false);
        add(x, y, cx - 4, cy - y - 2 - 5, tbs_);
        tbs_.add(tabLabs_[0], 450,
                451, null, "myform");
        tbs_.add(tabLabs_[1], 450,
                452, null, "minimag2");
        lst1 = new GList();
        lst1.setResize(65);
        lst1.setSort(true);
        lst1.setListColor(this);
        lst1.setBorder(Color.black);
        lst1.saveAs(this, "FLIST", 4);
        // Columns must stay in the order formatLine fills: date, opened, whoe and comment icons,
        // name, status, owner, optional type and reference.
        lst1.addColumn(70, G.gs_("CRT"), 4).setTipText(G.gs_("DFW"));
        lst1.addColumn(15, G.gs_("LTO"), im1,
                false).setTipText(G.gs_("PP1"));
        lst1.addColumn(15, G.gs_("LTE"), im2,
                false).setTipText(G.gs_("FHE"));
        lst1.addColumn(15, G.gs_("LTC"), im3,
                false).setTipText(G.gs_("FHC"));
        lst1.addColumn(210, G.gs_("NM1")).setTipText(G.gs_("FN1"));
        lst1.addColumn(70, G.gs_("STA")).setTipText(G.gs_("FST"));
        lst1.addColumn(150, G.gs_("OWN")).setTipText(G.gs_("FOW"));
        if (hasMany_) {
            lst1.addColumn(100, G.gs_("TYP")).setTipText(G.gs_("FTY"));
        } else {
            // No type column, shift the reference field
            FLDS_[7] = FLDS_[8];
        }
        lst1.addColumn(100, G.gs_("REF")).setTipText(G.gs_("UFI"));
        // The worklist and the disk drafts are loaded here, before any tab is chosen; the list
        // itself is filled when setTab triggers 450.
        drData = new GRow(); // Global data collection
        loadListData();
        // Add local drafts
        loadDiskDrafts();
        lst1.setMessage(200);
        lst1.setDeleteMessage(205);
        lst1.setVisible(false);
        y = t.bottom() + 31;
        add(8, y, cx - 8 - 10, cy - y - 9 - 5, lst1);
        GCombo cs;
        cs = cview_ = new GCombo();
        cs.setResize(8);
        cs.forceTop();
        cs.setLabelc(G.gs_("VIE"));
        cs.setMessage(850, 850);
        cs.setEntry(false);
        add(cx - 105 - 30, t.top() + 3, 120, t.cy - 10, cs);
        // USER and PROFILE are stored in G.data with the row types used again by resetForm.
        G.data.getRow("WRK").setRowType(false, true, false);
        G.data.setRow("USER", user_).setRowType(true, false, false);
        G.data.setRow("PROFILE", profile_).setRowType(false, true,
                false);
        lastpid_ = userid_;
        len = drData.count();
        // The second tab is selected at start when any row's status is ACTV, and that tab then
        // sorts by the status column with direction true.
        String cur = GUtil.ACTV;
        int xfloor = 0;
        for (; xfloor < len;) {
            String foo = drData.getRow(xfloor).getText(2);
            if (foo.equals(cur)) {
                break;
            }
            xfloor++;
        }
        fDoSort_ = false;
        tabno_ = ((xfloor == len) ? 0 : 1);
        if (tabno_ == 1) {
            lastSort_[1] = 5;
            lastOrder_[1] = true;
        }
        tbs_.setTab(tabno_, true);
        lst1.setVisible(true);
    }

    /**
     * True for users with bit 16 of who_ set or when L_EMPID equals the user id ignoring case, but
     * only when the user also has the U right.
     */
    private boolean ownForm(GRow cmds) {
        boolean fRet = false;
        if (isUser(16) || cmds.getText(L_EMPID).equalsIgnoreCase(
                userid_)) {
            fRet = true;
        }
        if (fRet) {
            if (G.hasRights("U") == false) {
                fRet = false;
            }
        }
        return fRet;
    }

    /**
     * Asks for confirmation of ss on the selected row; the answer arrives in fAns_ through reply
     * 555. YES runs delete (500) when ss is the DEL text, and cancel (501) otherwise.
     */
    private void promptFor(String ss) {
        if (lst1.getSelectedIndex() != -1) {
            GRow foo = (GRow) lst1.getSelectedObject();
            String[] msgs = { ss, foo.getText(1) };
            messageBox(G.gss_("PCN", ss),
                    G.gss_("PRM", msgs),
                    531,
                    555);
            if (fAns_.equals(GPanel.YES)) {
                onChange(ss.equals(G.gs_("DEL")) ? 500
                        : 501);
            }
        }
    }

    private MenuItem regMenu(MenuItem m) {
        me1_[me1Count++] = m;
        return m;
    }

    /**
     * Loads the profile's form settings, updating its instances when G.vars.reload reports a
     * change; any exception shows an error and shuts down. FeControl.loadForms runs after the
     * catch either way.
     */
    private void reloadFormIni(GRow pr) {
        // Load user info
        try {
            String id = pr.getText(3);
            if (G.vars.reload(pr, FeProfile.getInstances(pr), id)) {
                FeProfile.setInstances(pr);
            }
            G.openForm(pr);
        } catch (Exception e) {
            errorBox("Error", G.gss("ETE", e.getMessage()));
            shutdown();
        }
        FeControl.loadForms();
    }

    /**
     * Puts the current user_ and profile_ into G.data and sets the global who and access values
     * that the form reads.
     */
    private void resetForm(int who, int access) {
        G.data.setRow("USER", user_).setRowType(true, false, false);
        G.data.setRow("PROFILE", profile_).setRowType(false, true, false);
        GUtil.setWho(who);
        GUtil.setAccess(access);
    }

    public static void setAccum() {
        accum_ = true;
    }

    /**
     * All selection-bound items follow whether a row is selected; with a row, each Edit item is
     * then disabled when its can* test fails for that row. Delete additionally needs the U right.
     */
    private void setButtonsEnabled() {
        GRow cmds = (GRow) lst1.getSelectedObject();
        boolean fRet = (cmds != null);
        fOpen.setEnabled(fRet);
        fPrint.setEnabled(fRet);
        mePrint_.setEnabled(fRet);
        meOpen_.setEnabled(fRet);
        meDelete_.setEnabled(fRet && G.hasRights("U"));
        fStatus.setEnabled(fRet && canStatus(cmds));
        for (int i = 0; i < me1Count; i++) {
            me1_[i].setEnabled(fRet);
        }
        if (fRet) {
            if (canCancel(cmds) == false && meCancel_ != null) {
                meCancel_.setEnabled(false);
            }
            if (canDelete(cmds) == false && meDelete_ != null) {
                meDelete_.setEnabled(false);
            }
            if (canNotify(cmds) == false && meNotify_ != null) {
                meNotify_.setEnabled(false);
            }
            if (canStatus(cmds) == false && meStatus_ != null) {
                meStatus_.setEnabled(false);
            }
        }
    }

    /**
     * Title is the profile's full name, with a marker appended when offline.
     */
    private void setFrameTitle(Frame f, GRow pr) {
        String s = FeProfile.getFullName(pr);
        if (GUtil.getOnline() == false) {
            s += " [" + G.gs_("WF1") + "]";
        }
        f.setTitle(s);
    }

    /**
     * Inserts or updates a list row by matching L_FORMID in drData. fSort is stored as "1" or "0"
     * at index 11 (L_OPENED). A new row, or no selection, triggers a full reload; otherwise only
     * the line is redrawn.
     */
    public void setNew(GRow cmds, boolean fSort) {
        int x = drData.findRowEqual(cmds, L_FORMID, L_FORMID);
        cmds.setText(11, (fSort ? "1" : "0"));
        drData.setRow(x, cmds);
        if (x == -1 || lst1.getSelectedIndex() == -1) {
            loadList(true);
        } else {
            lst1.replace(formatLine(cmds), cmds);
        }
    }

    public void setNewFromWorkList(GRow cmds, boolean fSort) {
        setNew(work2List(cmds), fSort);
    }

    /**
     * An empty part 0 gets two empty texts so that G.setOptions always receives two entries.
     */
    private void setOptions(GRow pr) {
        GRow p = FeProfile.getPart(pr, 0);
        if (p.count() == 0) {
            p.setText(0, "");
            p.setText(1, "");
        }
        G.setOptions(p);
        FeProfile.getPart(pr, 2).getRow("OPTIONS").count();
    }

    /**
     * Fills the combo with ALL plus each unblocked view whose tab flag is this page or 2 (both
     * tabs); index 0 has flag -1, so ALL is not added twice.
     */
    private void setPage(int page) {
        GCombo cs = cview_;
        cs.removeAll();
        cs.add(views_[0]);
        for (int i = 0; i < viewsf_.length; i++) {
            int x = viewsf_[i];
            if ((x == page || x == 2)
                    && viewsids_[i].length() > 0) {
                cs.add(views_[i]);
            }
        }
        cs.setRows(cs.count()); // Update current count
        cs.setText(views_[0]);
    }

    public void setProtect(boolean fOn) {
    }

    public static void setRefresh(boolean f) {
        refresh_ = f;
    }

    /**
     * Returns null when help was started and an error text otherwise. As an applet it needs
     * network permission, through PolicyEngine on IE or PrivilegeManager on Netscape, and opens
     * SYS@HELPURL or hlp/default.html beside the applet in a new window. Outside an applet it runs
     * a shell command.
     */
    public static String showHelp() {
        String answer = null;
        String srv = G.vars.getText("SYS@HELPURL").trim();
        if (GUtil.isApplet()) {
            // Set security
            try {
                if (GUtil.ie) {
                    PolicyEngine.assertPermission(PermissionID.NETIO);
                } else if (GUtil.ns) {
                    PrivilegeManager.enablePrivilege("UniversalConnect");
                }
            } catch (Throwable t) {
                return "Permission denied.";
            }
            try {
                if (GUtil.getOnline() == false) {
                    return G.gs_("HNA");
                }
                URL hru;
                if (srv.trim().length() > 0) {
                    hru = new URL("http://" + srv);
                } else {
                    hru = new URL(GUtil.url_, "hlp/default.html");
                }
                GUtil.getAppletContext().showDocument(hru, "_blank");
            } catch (Exception e) {
                answer = G.gs_("CNL");
            }
            return answer;
        }
        // else not applet
        Object r = null;
        int icmd = 0;
        // The local help file is used when no help URL is set or when offline.
        String hfn = System.getProperty("user.dir") + "\\hlp\\default.htm";
        boolean winNT = System.getProperty("os.name").toUpperCase().equals(
                "WINDOWS NT");
        String prefix = "start ";
        if (winNT) {
            // Use this incantation
            prefix = "rundll32 url.dll,FileProtocolHandler ";
        }
        String target;
        if (srv.trim().length() > 0 && GUtil.getOnline()) {
            target = "http://" + srv;
        } else {
            target = hfn;
        }
        try {
            String cmd = prefix + target;
            // Retry chain outside Windows NT: "start <target>", then the same command with "l"
            // appended, then rundll32 with the target; a third failure gives the association
            // message. On Windows NT the first failure ends the chain.
            while (true) {
                Process p = Runtime.getRuntime().exec(cmd);
                try {
                    // blocking call
                    p.waitFor();
                } catch (InterruptedException e) {
                }
                if (p.exitValue() != -1) {
                    break; // Quit
                }
                // Error condition, retry with new command
                if (winNT) {
                    throw new IOException("Unable to start your Web Browser.");
                }
                if (icmd == 0) {
                    icmd++;
                    cmd += "l";
                } else if (icmd == 1) {
                    icmd++;
                    cmd = "rundll32 url.dll,FileProtocolHandler " + target;
                } else {
                    throw new IOException("Cannot start your Web Browser." + "^" + "Your browser program must be associated " + "with the HTML file type." + "^^" + "Please establish this association and retry.");
                }
            }
        } catch (IOException e) {
            answer = e.getMessage();
        }
        return answer;
    }

    /**
     * Shows a row on the tab its status view names; for statuses marked 2 (both tabs), rows whose
     * owner equals the user's full name go to tab 0 and all others to tab 1. Unknown statuses are
     * shown on no tab.
     */
    private boolean showItem(GRow cmds) {
        boolean fRet = false;
        int tab = tabno_;
        int x = findStat(cmds.getText(L_STATUS));
        if (x != -1) {
            int p = viewsf_[x];
            if (p == tab) {
                fRet = true;
            } else if (p == 2) {
                String sx = cmds.getText(L_OWNER);
                boolean mine = sx.equals(FeProfile.getFullName(user_));
                // Test for mine or theirs
                fRet = (mine && tab == 0 || mine == false && tab == 1);
            }
        }
        return fRet;
    }

    /**
     * cleanUp runs before the save so the pruned open list is what local.pro keeps.
     */
    private void shutdown() {
        cleanUp();
        local_.saveFile("local.pro", false);
        G.shutdown();
    }

    /**
     * Sort callback from the list: icol is a display column, mapped through FLDS_ to a list-row
     * index; e.g. without a type column, display column 7 is the reference and FLDS_[7] is
     * L_FORMID. The column and direction are recorded per tab for sortOnLast.
     */
    public boolean sortList(GVector va, int icol, boolean inc) {
        GUtil.sortList(va, inc, FLDS_[icol]);
        lastSort_[tabno_] = icol;
        lastOrder_[tabno_] = inc;
        return true;
    }

    private void sortOnLast() {
        int n = 0;
        boolean dir = false;
        if (lastSort_[tabno_] != -1) {
            n = lastSort_[tabno_];
            dir = lastOrder_[tabno_];
        }
        lst1.sort(n, dir);
    }

    /**
     * Builds the CONTROL row of a new draft saved as fileName: today's date, the custom name "*"
     * plus the form name, DRFT status, names from profile indices 4 to 6, the form type, the owner
     * id, and the preparer or submitter id when the global who is 4 or 16384. Indices 9 and 10
     * (W_ACCESS, W_WHO) are set to 1.
     */
    public GRow storeControl(String fileName) {
        GRow cmds;
        String prep = (GUtil.getWho() == 4 ? userid_ : "");
        String sub = (GUtil.getWho() == 16384 ? userid_ : "");
        GRow row = G.data.getRow("PROFILE");
        GRow recd = new GRow();
        cmds = recd.getRow(3);
        recd.setDate(2, G.today());
        cmds.setText(0, "*" + launcher_.getFormName());
        recd.setText(4, "DRFT");
        recd.setText(6, row.getText(4));
        recd.setText(7, row.getText(5));
        recd.setText(8, row.getText(6));
        recd.setText(5, GUtil.getFormType()); // Set form
        recd.setText(0, fileName);
        recd.setText(1, row.getText(3));
        recd.setText(FeList.W_PREPID, prep); // Prepper's userid
        recd.setText(FeList.W_SUBID, sub); // Submitter's userid
        recd.setNumber(10, 1);
        recd.setNumber(9, 1);
        G.data.setRow("CONTROL", recd);
        return recd;
    }

    /**
     * Copies the user data from duser into pr: row 0 of part 1, then every named part-2 group
     * except OPTIONS, replacing pr's group of the same name. Unnamed groups left in pr are removed
     * at the end.
     */
    public static void updateUserData(GRow pr, GRow duser) {
        // Copy the first row of part 1
        GRow blob = FeProfile.getPart(duser, 1).getRow(0);
        FeProfile.getPart(pr, 1).setRow(0, blob);
        GRow from = FeProfile.getPart(duser, 2);
        GRow to = FeProfile.getPart(pr, 2);
        // Update user data dictionary
        for (int i = 0, n0 = from.count(); i < n0; i++) {
            GRow temp = from.getRow(i); // Get next row
            String grId = temp.getName();
            if (grId.length() == 0 || grId.equals("OPTIONS")) {
                continue;
            }
            // Drop LASTS entries whose second value is zero
            if (grId.equals("LASTS")) {
                for (int j = temp.count() - 1; j >= 0; j--) {
                    double dr = temp.getRow(j).getNumber(1);
                    if (dr == 0) {
                        temp.delete(j);
                    }
                }
            }
            to.setRow(grId, temp);
        }
        // Remove blank groups
        for (int i = to.count() - 1; i >= 0; i--) {
            if (to.getRow(i).getName().length() == 0) {
                to.delete(i);
            }
        }
    }

    /**
     * Maps a worklist or CONTROL row to a list row. The date, status, owner, form abbreviation,
     * ids, who, access and extra data come from the W_ indices, and the original row is kept at
     * L_WORKREF so later code can reach it. L_POOLID stays empty when the row has no pool id.
     */
    public GRow work2List(GRow cmds) {
        GRow recd = new GRow();
        GRow cols = cmds.getRow(W_CUSTOM);
        recd.setDate(L_DATE, cmds.getDate(2));
        recd.setText(L_NAME, cols.getText(WC_NAME));
        recd.setText(L_STATUS, GUtil.getFormStatus(cmds.getText(W_STATUS)));
        recd.setText(L_OWNER, FeProfile.getFullName(cmds, 6));
        recd.setText(L_FORMABBRV, FeControl.getFormA(cmds.getText(5)));
        recd.setText(L_FORMID, cmds.getText(0));
        recd.setText(L_EMPID, cmds.getText(1));
        double who = cmds.getNumber(W_WHO);
        recd.setNumber(L_WHO, who);
        recd.setNumber(L_ACCESS, cmds.getNumber(W_ACCESS));
        recd.setText(L_EXTRADATA, cmds.getText(W_EXTRADATA));
        // Whoe icon flag is "0" when the custom whoe bits share a bit with the row's who, e.g. 5
        // and 4 share bit 4; otherwise it is empty.
        recd.setText(L_WHOE, ((((int) cols.getNumber(WC_WHOE) & (int) who) > 0) ? "0" : ""));
        String s = cols.getText(WC_CMT);
        // Only the value "0" is kept for the comment flag; any other text becomes empty.
        if (s.equals("0") == false) {
            s = "";
        }
        recd.setText(L_CMT, s);
        recd.setRow(L_WORKREF, cmds);
        recd.setText(L_POOLID, cmds.getText(W_POOLID));
        return recd;
    }
}
