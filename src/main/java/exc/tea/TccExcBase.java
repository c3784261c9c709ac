package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GSpreadInt;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Panel listing rule result rows, with one detail panel per rule panel name shown under the list.
 * Types 'S' and 'A' get Next, Back and Detail buttons, type 'E' gets OK and Cancel, and every type
 * gets Policy.
 */
public class TccExcBase extends GPanel implements GSpreadInt {
    // List of Behavior codes
    private final static int ALL     = 1; // every entry is checked as confirmed
    private final static int NONE    = 2; // no entry is checked as confirmed
    private final static int FORWARD = 3; // entries from the start row on are checked as confirmed
    private GList lst1=null;
    private GRow grData_=null;
    private Color[] sac=null; // list colors handed back to the list
    private int lastIndex_; // List saving
    private static String[] labels_=null;
    protected char type_='E'; // this will contain the type of this information
    private TccExpense theExp=null;
    private int who_;
    private GButton fPolicy = null;
    private GButton fDetail = null;
    private GButton fBack   = null;
    private GButton fNext   = null;
    private GButton fOk     = null;
    private GButton fCancel = null;
    private GVector its_=null;
    private TccExcPBase pan_ = null; // current user defined panel
    private TccExcPBase bpan_=null;
    private Rectangle rect=null;
    private GRow grWork_=null;
    private final static int CXBUT=70;
    private GGroupbox grp_ = null;
    private final static Color RED=Color.red;
    private final static Color GREEN=new Color(0, 140, 0);
    private static Image[] im = {G.getImage("ex2.gif"), G.getImage("ques4.gif")};
    private GPanel lastShow_=null;
    private boolean save_=true; // this determines if I am saving current entry before jumping to new one

    private Hashtable userpans_ = new Hashtable(10);
    public boolean applyingMore() { return false;};
    /**
     * Scans every row and stops at the first one whose panel check fails and is either an error or
     * at or after srow. It selects that row and returns true. Rows without a rule are skipped,
     * and so is the placeholder row of an empty list, which has no row object.
     * With FORWARD only rows from srow on are checked as confirmed.
     */
    private boolean findNeeds(int behavior,int srow) {
        int iter;
        int nrow;
        boolean isFut;
        nrow= lst1.count();
        isFut = false;
        if (behavior == ALL) isFut = true;
        else if (behavior == NONE) isFut = false;
        for (iter=0;iter<nrow; iter++) {
            GRow grEx = (GRow)lst1.getObject(iter);
            TccRule rule = grEx == null ? null : TccRule.getRule(grEx);
            if (rule == null) continue;
            TccExcPBase pan = getPan(rule); // this is the strongly typed panel associated with an operation
            if (behavior == FORWARD) isFut = (iter >= srow);
            if ( !pan.onCheckEx(rule,grEx,isFut) ) {
                if (pan.isError() | iter >= srow ) {
                    // Case 200 skips saveData once when save_ is false and then sets it back, so
                    // the failing panel state is not overwritten on reselection.
                    save_=false;	// dont save anything because the error would get erased
                    setCurrent(pan);
                    lst1.select(iter);
                    return true;
                }
            }
        }
        return false;
    }
    public void addExpense(GRow grRe, boolean useGwkExpGX) { }
    public boolean addExpense(GRow grRe, boolean useGwkExpGX, boolean isC) { return true; }
    public void calcTotals() { }
    public void deleteCardKey(String skey) {}
    public void deleteExpense() { }
    public void forceCellVisible() {}
    /**
     * Builds the four list columns. Text 18 must not be empty, since its first char picks icon "0"
     * or "1". Number 19 equal to 2 indents the item by two spaces. A text 2 of "C" prefixes the
     * comment with "! ". The status is empty when the row has no rule.
     */
    private String[] formatLine(GRow g) {
        TccRule rule = TccRule.getRule(g);
        String [] ls = new String[4];	// 4 columns
        String s, stat, comment;
        s = g.getText(3);
        if (g.getNumber(19)==2)
            s = "  "+s;
        ls[0] = (g.getText(18).charAt(0) == 'E' ? "0" : "1");
        ls[1] = s;
        comment = g.getText(4);
        if ( g.getText(2).equals("C") )
            comment = "! " + comment;
        ls[2] = comment;
        stat = "";
        if (rule != null) {
            TccExcPBase pan = getPan(rule); // this is the strongly typed panel associated with an operation
            stat = pan.getStatusEx(g,rule);
        }
        ls[3] = stat;
        return ls;
    }
    public GRow getCurrent() { return null; }
    /**
     * One four-slot array is reused for every call, so each call overwrites what the previous
     * caller got.
     */
    public Color[] getListColor(String[] s) {
        sac[0]=null; sac[1]=null; sac[2]=null; sac[3]=null;
        if (s.length > 3) {
            String sRg = s[3];
            if (sRg.equals(TccExcPBase.REQUIRED))
                sac[3]=RED;
            else if (sRg.equals(TccExcPBase.COMPLETE))
                sac[3]=GREEN;
            // this is hardstop
            else if (sRg.equals(TccExcPBase.HARDSTOP))
                sac[3]=RED;
        }
        return sac;
    }
    /**
     * Every rule without a panel name shares the base panel bpan_.
     */
    private TccExcPBase getPan(TccRule rule) {
        TccExcPBase pan = null;
        if (rule.panName_ == null)
            pan = bpan_;
        else pan = getUserPan(rule.panName_);
        return pan;
    }
    /**
     * Creates a panel by class name on first use and caches it, so rows with the same panel name
     * share one instance.
     */
    private TccExcPBase getUserPan(String key) {
        TccExcPBase pan = (TccExcPBase)userpans_.get(key);
        if (pan == null) {
            pan = (TccExcPBase)G.newObject(key);
            userpans_.put(key, pan);
        }
        return pan;
    }
    public boolean isNormal() { return true; }
    private void loadExcepts(GRow gr) {
        GRow grw;
        int nr,iter;
        // Types 'S' and 'A' run the rules only once and keep the result in grData_ until onClose
        // clears it.
        if ((type_ == 'S' || type_=='A') && grData_==null) {
            gr = grData_ = TccRule.runRules();
        }
        if (gr == null) return; // nothing may happen here
        nr = gr.count();
        lst1.removeAll();
        for (iter=0; iter< nr; iter++) {
            grw = gr.getRow(iter);
            lst1.add(formatLine(grw),grw);
        }
        // The placeholder row carries a null object, so selecting it hides the controls through
        // setVis(false).
        if (nr == 0) { // insert informative line saying nothing applies
            String[] s = GUtil.getTokens("^"+G.vars.getText("RULE_OK"),'^');
            lst1.add(s,null);
        }
    }
    public void lockDates(GRow grLock) { return; }
    /**
     * Dispatches list and button messages by id. It returns false to reject the action or, for
     * 1000, to keep the panel from showing.
     */
    public boolean onChange(int nId,Object o1,final Object o2,final Object o3) {
        GRow g;
        int index;
        switch (nId) {
            case 1000: // panel load
                String[] saButs = (String[])(o3);
                saButs[0]="P"; saButs[1]="Y";
                who_ = GUtil.getWho();
                // Only the creator loads anything, and never for who values 32 or 64.
                if (!GUtil.isCreator() || who_ == 32 || who_ == 64)
                    return false; // nothing to load unless creator
                grData_ = TccRule.getResult(); // query and execute my rules here
                return (grData_.count() > 0);	// dont want to display if nothing came from here
            case 1800: // panel title
                ((String[])o1)[0]= G.gs("RVI"); return true;
            case 200: // list selection
                // Writes the previously selected row back before moving. lastIndex_ is -1 right
                // after onOpen, so nothing is saved then.
                if (save_) saveData(lastIndex_);
                save_=true;	// only concerned with error problem here
                lastIndex_ = lst1.getSelectedIndex();
                lst1.getSelectedItem();
                g=(GRow)o3;
                setVis(g != null);	// dont do normal operation, maybe I should do normal operation but not display it
                if (g != null) {
                    setDisplay(g);	// this sets up correct panel here
                    if (((type_ == 'S') || (type_ == 'A')) && fDetail.isEnabled() && o2 != null) {
                        if (((String)o2).equals("DCLICK"))
                            popObject((GRow)g.getObject(7));	// double click shows the detail like the detail button
                    }
                }
                break;
            case 500: // back button
                // Saves the current row first. On the first row the selection stays put.
                index = lst1.getSelectedIndex();
                saveData(index);
                if (index > 0)
                    lst1.select(index-1);
                break;
            case 100: // next button
                // Saves the current row first. On the last row the selection stays put.
                index = lst1.getSelectedIndex();
                saveData(index);
                if (index < lst1.count()-1)
                    lst1.select(index+1);
                break;
            case 701: // cancel button
                close(GPanel.CANCEL);
                break;
            case 700: // ok button
                // need to go through all the wacky things here to find needing things
                // in the list
                if (onCheck(true, FORWARD, lst1.getSelectedIndex()+1))
                    close(GPanel.OK);
                else if (lst1.count() == 1) {
                    // With a single row that has a hard stop, OK closes as Cancel instead of
                    // staying open.
                    g = (GRow)lst1.getObject(0);
                    if (g != null) {
                        TccRule rule = TccRule.getRule(g);
                        if (TccRule.getStop(rule,g) != null)
                            close(GPanel.CANCEL);
                        // this would make it so clicking ok when hard stop always cancelled
                    }
                }
                break;
            case 300: // detail button
                g = (GRow)lst1.getSelectedObject();
                if (g != null) {
                    popObject((GRow)g.getObject(7));
                }
                break;
            case 501: // policy button
                g = (GRow)lst1.getSelectedObject();
                if (g != null) {
                    TccRule rule = TccRule.getRule(g);
                    if (rule.policy != null) {
                        infoBox(G.gs("POL"),rule.policy);
                    }
                }
                break;
            case 101: // check and save the current entry
                // The panel is saved into the scratch row grWork_ rather than the list row, so a
                // failed check leaves the list row unchanged. Only after the check passes does
                // saveData write the list row.
                g = (GRow)lst1.getSelectedObject();
                if (g != null) {
                    pan_.saveData(grWork_);
                    TccRule rule = TccRule.getRule(g);
                    if (!pan_.onCheckEx(rule, grWork_, false)) {
                        String serr = pan_.getEText();
                        GXItem fErr = pan_.getEField();
                        // An empty message or no field means a hard stop from onCheckEx, so the
                        // stop banner is shown instead of a field error.
                        if (serr.length() > 0 && fErr != null)
                            pan_.error(pan_.getEField(), serr);
                        else {
                            pan_.doStop(rule, grWork_);
                            beep();
                        }
                        return false;
                    }
                    saveData(lst1.getSelectedIndex());
                }
                break;
        }
        return true;
    }
    /**
     * Validates the selected entry through message 101 first, then optionally scans all rows. A
     * protected panel always passes.
     */
    private boolean onCheck(boolean bFind,int behavior,int srow) {
        if (isProtected()) return true;
        if ( !onChange(101) ) return false;
        if (bFind && findNeeds(behavior,srow)) {
            String serr = pan_.getEText();
            GXItem fErr = pan_.getEField();
            if (fErr != null && serr.length() > 0)
                pan_.error(fErr, serr); // by default select all is fired off here
            return false;
        }
        else
            return true;
    }
    /**
     * Only type 'S' does anything. A Boolean argument just clears grData_. A boolean[] argument
     * runs the checks, scanning rows only when its delete flag is set. A passing delete also
     * clears grData_, so the rules run again on the next load.
     */
    public boolean onClose(final Object o3) {
        boolean bDelete = false, bIsArr=false;
        boolean bReset=false;
        if (type_ != 'S') return true;
        else if (!(o3 instanceof Boolean)) { // onClose is called two times in a row when the X is hit
            bDelete = ((boolean[])o3)[0];
            bIsArr = true;
        }
        bReset = (!bIsArr);
        if (bIsArr) { // only apply rules during double calls of onClose
            if (!onCheck(bDelete,NONE,0)) return false;
            if (bDelete) bReset=true;
        }
        if (bReset) grData_=null;
        return true;
    }
    public boolean onOpen() {
        // Marks that no row has been selected yet, so the first selection saves nothing.
        lastIndex_ = -1;
        loadExcepts(grData_);	// first line
        if (type_ == 'E') {
            int height=144;
            // The list collapses to zero height when it holds one row or none. For example, cy of
            // 400 gives 400-144-14 = 242.
            lst1.sizeTo(lst1.cx,(lst1.count()>1?cy-height-14:0));
            rect.y=lst1.bottom()+3; grp_.moveTo(grp_.x,rect.y-1); pan_.moveTo(rect.x,rect.y);
            int yTot = grp_.bottom()-20-6;
            fOk.moveTo(fOk.x,yTot);
            fCancel.moveTo(fCancel.x,yTot);
            fPolicy.moveTo(fPolicy.x,yTot); // this is my hack for showing the user where this thing is
        }
        // When findNeeds finds a row, it has already selected that row. Otherwise the first row is
        // selected.
        if (isProtected() || !findNeeds(ALL,0)) {
            lst1.select(0);
            setCursor(lst1);
        }
        return true;
    }
    public void onStart() {
        bpan_ = pan_ = new TccExcPStd(); // set my base one to start with
        grWork_ = new GRow();
        its_ = new GVector();
        who_ = GUtil.getWho();
        sac=new Color[4]; // setlistcolor only needs to return one
        int y=10;
        int x=10; int nxt;
        double df =576.0;
        // Column widths are scaled from a 576-wide layout. At cx=720 they are 25+100+468+85 = 678,
        // and adding 14 gives 692.
        nxt = (int)(20./df*(double)cx) + (int)(80./df*(double)cx) + (int)(375./df*(double)cx) + (int)(68./df*(double)cx);
        nxt += 14; // this is the full width of the list
        if (type_ == 'A') {
            // lets the review info place items and shift the list position
            int[] iarloc = new int[2]; iarloc[0]=x; iarloc[1]=y;
            Tea.getReviewInfo(this,iarloc,nxt); // allow this to push things to the right consistently
            x = iarloc[0]; y=iarloc[1];
        }
        lst1=new GList(); lst1.setResize(3);
        lst1.setSort(true); lst1.setMessage(200);
        lst1.addColumn((int)( 20.0/df*(double)cx),"",TccBase.im4,false);
        lst1.addColumn((int)( 80.0/df*(double)cx),G.gs("ITM"),2);
        lst1.addColumn((int)( 375.0/df*(double)cx),G.gs("CMT"));
        lst1.addColumn((int)( 68.0/df*(double)cx),G.gs("STA"),2);
        // Leaves 144 pixels under the list for the 139-high group box and the gap above it.
        super.add(x,y,0,cy-144-y-4,lst1);
        lst1.setListColor(this);	// really a delegated GDisplay
        y = lst1.bottom()+2;
        GXItem gb = grp_= new GGroupbox();
        gb.setResize(6);
        gb.setBackground(G.COLOR_PANEL_BACKGROUND);
        gb.setBorder(Color.black);
        super.add(x,y,lst1.cx,139,gb); its_.addElement(gb);
        rect = new Rectangle(x, y+1, lst1.cx, 108);
        super.add(rect.x,rect.y,rect.width,rect.height,pan_); // set to size of bpan, the standard one
        GButtonGroup gbg = new GButtonGroup();
        super.add(gbg);
        GButton fb = null;
        // Buttons are 20 high and sit 6 pixels above the group box bottom.
        int totl = gb.bottom()-20-6;
        if (type_ == 'S' || type_ == 'A') {
            fNext = fb = new GButton(G.gs("NXT"));
            fb.setResize(4);
            fb.setMessage(100);
            super.add(x=gb.left()+10,totl,CXBUT,20,fb);
            its_.addElement(fb);
            gbg.add(fb);
            gbg.setDefault(fb);
            x = fb.right()+10;
            fBack = fb = new GButton(G.gs("BCK"));
            fb.setResize(4);
            fb.setMessage(500);
            super.add(x,totl,CXBUT,20,fb);
            its_.addElement(fb);
            gbg.add(fb);
            // this is detail item
            x = fb.right()+10;
            fDetail = fb = new GButton(G.gs("DTL")+"...");
            fb.setResize(4);
            fb.setMessage(300);
            super.add(x,totl,CXBUT,20,fb);
            its_.addElement(fb);
            gbg.add(fb);
        }
        else if (type_ == 'E') {
            fOk = fb = new GButton(GPanel.OK);
            fb.setResize(4);
            fb.setMessage(700);
            super.add(x=gb.left()+10,totl,CXBUT,20,fb); its_.addElement(fb);
            gbg.add(fb); gbg.setDefault(fb);
            x = fb.right()+10;
            fCancel = fb = new GButton(GPanel.CANCEL);
            fb.setResize(4);
            fb.setMessage(701);
            super.add(x,totl,CXBUT,20,fb); its_.addElement(fb);
            gbg.add(fb);
        }
        // policy button works the same on all instances of rule class
        x = fb.right()+10;
        fPolicy = fb = new GButton(G.gs("POL")+"...");
        fb.setResize(4);
        fb.setMessage(501);
        super.add(x,totl,CXBUT,20,fb);
        its_.addElement(fb); gbg.add(fb);
    }
    /**
     * One protected expense view is created on first use and then reused for every detail popup.
     */
    private void popObject(GRow g) {
        if (theExp == null) {
            theExp = new TccExpense("exc.tea.TccExpense3",this,3);
            theExp.setProtect(true);
            theExp.setSize(605,TccBase.TEA_EXPENSE_CY);
            theExp.setBorder(Color.black);
        }
        theExp.stackExpense(g);	// assume that the row is the whole thing
        pop(theExp,G.gs("EIT"));
    }
    public void popItemize(final GRow gWhich) {
    }
    public void positionCol(double d) { }
    public void positionRow(String s,boolean b) { }
    public void refresh() {	}
    /**
     * Skips protected panels and the unselected index -1. It reformats the line after saving so
     * the status column reflects the new flags.
     */
    private void saveData(int iRow) {
        if (isProtected()) return;
        if (iRow == -1) return;
        GRow g = (GRow)lst1.getObject(iRow);
        if (g == null) return;
        pan_.saveData(g);
        TccRule.getRule(g).setFlag(g);
        TccRule.getRule(g).setFlags(g);
        lst1.replace(iRow, formatLine(g),g);
    }
    public boolean saveOnDone(){ return true; }
    public void setBlock(boolean b) { }
    public void setBlock(boolean b, boolean b2) { }
    /**
     * A panel is added to this container only the first time. The new panel is shown before the
     * old one is hidden.
     */
    private void setCurrent(TccExcPBase panNew) {
        TccExcPBase panPrev;
        boolean bAdded = false;
        if (findItem(panNew) == -1) {
            super.add(rect.x,rect.y,rect.width,rect.height,panNew);
            bAdded=true;
        }
        // two things happen here, both panels are asked to vanish, but this will allow me to load my panels dynamically...
        if (panNew != pan_) {
            panPrev = pan_;
            showPanel(panNew, true);
            lastShow_ = panNew;
            showPanel(panPrev, false);
            pan_ = panNew;
        }
        if (bAdded) GUtil.sleep(300);
    }
    protected void setData(GRow gr) { grData_=gr; }
    private void setDisplay(GRow gWhich) {
        int index = lst1.getSelectedIndex();
        boolean bDetail;
        // need to load control to know what it is first, can only do so with correct item
        if (type_ == 'S' || type_ == 'A') { // means I am an editable list
             fBack.setEnabled(index > 0);
             fNext.setEnabled(index < lst1.count()-1);
             bDetail = gWhich.getObject(7) != null;
             fDetail.setEnabled(bDetail);
        }
        TccRule rule = TccRule.getRule(gWhich);
        fPolicy.setEnabled(rule.policy != null && rule.policy.length() > 0);
        TccExcPBase pan;
        String pname = rule.panName_;
        if (pname != null) {
            pan = getUserPan(pname);
        }
        else
            pan = bpan_; // my base panel...
        // The rule must be set before loadDataEx and onDisplay, since onDisplay uses rule_ for the
        // stop banner.
        pan.setRule(rule);
        setCurrent(pan);
        pan.loadDataEx(gWhich);
        pan.onDisplay(gWhich);
    }
    private void setVis(boolean bSet) {
        // jump my panels around here
        int iter;
        for (iter=its_.size()-1;iter>=0;iter--)
            ((GXItem)its_.elementAt(iter)).setVisible(bSet);
        // Showing skips pan_ when it is already the last panel shown. Hiding always hides it.
        if (bSet==false || (bSet && lastShow_ != pan_))
            showPanel(pan_,bSet);	// dont bring up hidden panel when lastShow is not null
        lastShow_=(bSet ? pan_ : null);
    }
    public boolean updated() { return true; }
}
