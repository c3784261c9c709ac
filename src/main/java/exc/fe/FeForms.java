/*
 * Shows the rows of FeControl.forms_ in a two-column list and records which one the user picks.
 * Each row is a string array: index 0 is the form type, 2 and 3 are the package and exec, 4 the
 * name, 5 the description, 6 an optional long description and 7 an optional NLS key. Selecting a
 * row stores it in the static form_, shared by every instance. getLaunch later reads that row, so
 * onChange, reset or setForm must run before it.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

/**
 * FeForms - display a list of forms to pick from.
 */
public class FeForms extends GPanel {
    /** list control */
    private GList theList = null;
    /** number of lines in the form list */
    protected int formCount_;
    /** factor of height */
    private final static int FACTOR = 14;
    /** total height of panel, excluding list */
    private final static int CYPANEL = 75;
    /** total height of the list panel */
    private final static int CYLIST = 18;

    /** Full Description. */
    private GText fDesc_ = null;

    private final static String TITLE = G.gs_("NFL");

    private static String[] form_ = null;

    //  will hold the selected form name
    private String formName_ = null;

    /**
     *	Constructor.
     */
    public FeForms() {
        formCount_ = 5;
        // Height follows the five visible list lines: 75 + 5 * 14 = 145 pixels.
        setSize(600, CYPANEL + (formCount_ * FACTOR));
    }

    /**
     *  get data count.
     * @return	row count
     */
    protected int count() {
        // Counts the shared form table itself, not the five display lines held in formCount_.
        return FeControl.forms_.length;
    }

    private String[] formatLine(String[] line) {
        String[] ll = new String[2];

        // Keeps only the name and description columns for display, so each row needs at least six
        // entries.
        ll[0] = line[4];
        ll[1] = line[5];
        return ll;
    }

    protected String getLaunch(String[] r) {
        GUtil.setFormType(form_[0]);
        // The NLS key comes from index 7 when the row has one, else the fixed key is used. Only a
        // null result sets the form name and writes the launch target: a row with package "a" and
        // exec "b" gives r[0] = "a.b", so r needs at least one slot.
        String mm = G.setFormNLS((form_.length > 7) ? form_[7] : "NLSFORM");
        if (mm == null) {
            GUtil.setFormName(form_[4]);
            r[0] = form_[2] + "." + form_[3];	// package & exec

        }
        return mm;
    }

    public String getName() {
        return formName_;
    }

    /**
     * onChange: process forms actions.
     *
     * @return	flag to accept/not accept the change
     */
    public boolean onChange(int type, Object oo, Object ov, Object ne) {
        String[] ss;
        switch (type) {
            case 200:
                ss = (String[]) ne;
                int di = 6;	// 7th "hidden" column
                // A row with six or fewer entries clears the long description instead of failing.
                fDesc_.setText((ss.length > di) ? ss[di] : "");
                setTitle(TITLE + "  -  " + ss[4]);
                form_ = ss;
                formName_ = ss[4];
                // A null original value ends at selection; otherwise control runs on into the OK
                // close below.
                if (ov == null) {
                    break;
                }
                // fall through to close
            case 300:
                close(GPanel.OK);
                break;

            case 400:
                close();
                break;

            default:
                break;
        }
        return true;
    }

    public boolean onOpen() {
        theList.select(0);
        setCursor(theList);
        return true;
    }

    public void onStart() {
        int x, y;
        x = 5;
        y = 3;
        add(x, y, new GPicture("new5.gif"));

        x = 40;
        y = y + 6;
        theList = new GList();
        theList.setMessage(200);

        // populate it
        String[][] la = FeControl.forms_;
        int count = la.length;
        for (int i = 0; i < count; i++) {
            theList.add(formatLine(la[i]), la[i]);
        }
        theList.addColumn(200, G.gs_("NM1"));	// "Formname"
        theList.addColumn(320, G.gs_("DSN"));	// "Description"
        // List height is 18 + 5 * 14 = 88 pixels.
        add(x, y, 0, CYLIST + (formCount_ * FACTOR), theList);

        y = theList.bottom() - 3;

        fDesc_ = new GText();
        fDesc_.setForeground(new Color(130, 0, 0));	// dark red
        add(x, y, fDesc_);
        y = y + 23;

        GButtonGroup g1 = new GButtonGroup();
        add(g1);

        GButton ok = new GButton(GPanel.OK);
        ok.setMessage(300);
        add(20, y, 60, 20, ok);
        g1.add(ok);
        g1.setDefault(ok);

        int xc = ok.right() + 20;
        GButton cancel = new GButton(GPanel.CANCEL);
        cancel.setMessage(400);
        add(xc, y, 60, 20, cancel);
        g1.add(cancel);
    }

    protected void reset() {
        // Falls back to the first row of forms_, which must be non-empty.
        form_ = FeControl.forms_[0];
        formName_ = form_[4];
    }

    public boolean setForm(String formNo, String formType) {
        String[][] nla = FeControl.allforms_;
        int len = nla.length;
        formName_ = null;

        // Matches on the type in column 0 of allforms_ and the first match wins, giving a name
        // such as "<name>: formNo". No match leaves form_ unchanged and returns false.
        for (int i = 0; i < len; i++) {
            if (nla[i][0].equals(formType)) {
                form_ = nla[i];
                formName_ = form_[4] + ": " + formNo;
                break;
            }
        }
        return (formName_ != null);
    }
}
