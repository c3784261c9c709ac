/*
 * Base panel that shows one rule exception row and checks it. The host list panel calls setRule,
 * then loadDataEx and onDisplay to show a row, onCheckEx to validate it, getStatusEx for its
 * status column and saveData to write edits back. Subclasses supply the row-specific getStatus,
 * loadData, onCheck and saveData. The error field, text and flag set here are read back by the
 * host through getEField, getEText and isError. onStart must run before loadDataEx, onDisplay or
 * doStop, because it creates the text items they write to.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

abstract class TccExcPBase extends GPanel {
    public final static String HARDSTOP=G.gs("HST");
    public final static String REQUIRED=G.gs("REQ");
    public final static String OPTIONAL=G.gs("OPL");
    public final static String COMPLETE=G.gs("CPL");
    private static final Color GREEN=new Color(0, 100, 0);
    private static String[] labels_=null;
    protected int[] line=null;
    protected int col1;
    private GXItem error_=null;
    private String errorText_=null;
    private boolean errorFlag_=false;
    private TccRule rule_=null;
    protected GText fCat=null, fText=null;
    private GText fStop=null; // hard stop banner
    // static string
    private final static String ques_=G.gs("QUE");
    private final static String exc_=G.gs("EXC");
    public TccExcPBase() {
        super();
        // my static stuff only done once
        this.setResize(6);
        // The labels are static, so they are read and split on '~' only once and then shared by
        // every subclass instance.
        if (labels_==null) {
            String s = G.vars.getText("RULE_LABELS");
            String[] as = GUtil.getTokens(s, '~');
            if (as.length==0) {
                as = new String[7];
                for (int iter=0; iter<5; iter++)
                    as[iter] = "";
            }
            labels_ = as;
        }
        this.setBackground(G.COLOR_PANEL_BACKGROUND);
        line = new int[10];
        // These are row y positions: 5, 19, then 18 apart, so line[2] is 37 and line[9] is 163.
        line[0]=5; line[1]=19;
        for (int iter=2; iter<line.length; iter++)
            line[iter] = line[iter-1]+18;
        col1=70;
    }
    // need to run hard stop rule book here
    protected String checkHardStop(TccRule rule,GRow grWich) {
        String s = null;
        if (grWich != null) s = TccRule.getStop(rule, grWich);
        return s;
    }
    protected void doStop(TccRule rule,GRow g) {
        boolean bShow = false;
        if (rule.hasStop && g != null) {
            String s = checkHardStop(rule_, g);
            if (s != null) fStop.setText(s);
            bShow = (s != null);
        }
        // The banner stays hidden when the rule has no stop, the row is null or no stop text comes
        // back.
        if (bShow) beep();
        fStop.setVisible(bShow);
    }
    protected GXItem getEField() { return error_; }
    protected String getEText() { return errorText_; }
    protected String getLabel(int index) {
        // An index outside the array yields an empty string instead of an exception.
        try {
            return labels_[index];
        }
        catch (Exception e) {
            return "";
        }
    }
    protected TccRule getRule() {
        return this.rule_;
    }
    abstract String getStatus(GRow grWich,TccRule rule);
    protected String getStatusEx(GRow grWich,TccRule rule) {
        String stat = getStatus(grWich,rule);
        // A hard stop overrides whatever status the subclass gives, and the host paints HARDSTOP
        // red.
        if (rule.hasStop && checkHardStop(rule, grWich) != null) {
            stat = HARDSTOP;
        }
        return stat;
    }
    protected boolean isError() { return errorFlag_; }
    abstract void loadData(GRow grWich);
    protected void loadDataEx(GRow grWich) {
        // called by host panel, convenient
        fCat.setText(grWich.getText(3));
        fText.setText(grWich.getText(4));
        loadData(grWich);
    }
    abstract boolean onCheck(TccRule rule, GRow grWich,boolean bUserOK);
    protected boolean onCheckEx(TccRule rule, GRow grWich,boolean bUserOK) {
        // A protected panel passes without any check.
        if (isProtected()) return true;
        boolean bOk=onCheck(rule,grWich,bUserOK);
        if (bOk) {
            bOk= (checkHardStop(rule,grWich) == null);
            // The error has a null field and empty text, so the host shows no field error and
            // falls back to doStop and a beep; isError is now true.
            if (!bOk) { // a hard stop counts as an error without a field
                setError(null,"");
            }
        }
        return bOk;
    }
    protected void onDisplay(GRow grWich) {
        Color renCol; // color of remaining shown in here
        char ch;
        String sShow;
        if (grWich != null)
            ch = grWich.getText(18).charAt(0);
        else ch = rule_.distype.charAt(0); // for the oddball case
        switch (ch) {
            case 'Q':
                renCol = GREEN;	sShow = ques_;
                break;
            default:
            case 'E':
                renCol = Color.red;	sShow = exc_;
                break;
        }
        fText.setLabelc(sShow); fText.setForeground(renCol);
        doStop(rule_,grWich);
        return;
    }
    public void onStart() {
        fStop = new GText();
        fStop.setJustify(3);
        fStop.setBackground(Color.red);
        fStop.setForeground(Color.white);
        fStop.setResize(6);
        // The stop banner spans the full width on the first row, over the category text.
        super.add(1,line[0]+1,cx-2,16,fStop);
        GXItem gxi = fCat =  new GText();
        gxi.setResize(4);
        gxi.setForeground(G.COLOR_SELECTED);
        gxi.setFont(G.FONT_BOLD);
        gxi.setLabelc(labels_[0]);
        super.add(col1,line[0],120,18,gxi);
        GText gf;
        fText = gf = new GText();
        gf.setResize(4);
        gf.setForeground(Color.red);
        gf.setLabel(labels_[1]);
        super.add(col1,line[1],cx-75,18,gf);
    }
    abstract void saveData(GRow grWich);
    protected void setError(GXItem gxi,String sText) {
        // The flag set here makes isError true, while setInfo stores the same two values with the
        // flag cleared.
        errorFlag_=true;
        error_=gxi; errorText_=sText;
    }
    protected void setInfo(GXItem gxi,String sText) {
        errorFlag_=false;
        error_=gxi; errorText_=sText;
    }
    protected void setRule(TccRule rule) {
        rule_=rule;
    }
}
