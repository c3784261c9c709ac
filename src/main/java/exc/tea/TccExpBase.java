/*
 * Base behaviour for an expense-type handler on the expense entry form: it holds the form (e), its
 * spread, the per-type option list ctl_ and static location-expense tables shared by every
 * instance. loadLocEx parses configuration variables into domestic and international city names
 * and amount rows; setCity fills the form's city combo from those names, and updateReas looks up a
 * row's city key to write an amount and a found flag into row columns 87–89. Subclasses implement
 * onDisplay and override the no-op hooks. init and setData must run before any method that reads e
 * or te_.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GSpreadInt;
import exc.gx.GXItem;
import exc.pd.TccPerDiem;

abstract class TccExpBase {

    protected GSpreadInt spread = null;

    protected TccExpense e      = null;

    protected boolean fInit_ = false;

    private GVector items_ = null;

    protected boolean fLastCard_ = false;

    protected int layoutCount_ = 0;

    /**
     * Cell index shared by all instances: 4 when SPR_HCUR is "Y", otherwise 3, set by the first
     * constructor call.
     */
    private static int index_ = -1;

    /**
     * Slash-delimited list of expense codes whose card dates stay editable, defaulting to "/HTL/";
     * "/XXX/" anywhere in it leaves every card date editable (see protectData).
     */
    private static String chgdate_ = null;

    // Location expense settings

    protected static boolean init = false;

    /**
     * Indexed by DOM/INT; a true entry turns off free text entry in the city combo for that type.
     */
    private static boolean[] locProtect_ = new boolean[2];

    private static String[] locCodes_ = null;

    private static String[] locCats_ = null;

    protected static boolean locProt_ = true;

    /**
     * CITY_NONE until loadLocEx finds home-country rows with a supported column count; the other
     * values pick how updateReas reads amounts.
     */
    private static int locCfg_;

    /**
     * Per type, the amount row of the entry named exactly "Other"; updateReas falls back to it
     * when neither the key nor its region matches.
     */
    private static double[][] locDef_ = null;

    private static String[][] locexs_ = null; // Regions, cities

    private static double[][][] locexd_ = null; // Amounts for each city

    /**
     * Region defaults: entries whose name ends in "Other" but is not just "Other", with their
     * amount rows, matched by key prefix in updateReas.
     */
    private static String[][] locdefs_ = null; // Regions, cities

    private static double[][][] locdefd_ = null; // Amounts for each city

    protected static final int DOM = 0;

    protected static final int INT = 1;

    private static final int CITY_NONE = 0;

    private static final int CITY_ONLY = 1;

    private static final int CITY_HM = 2;

    private static final int CITY_HBLD = 3;

    /**
     * stateOk tests membership by substring search on this caret-joined list.
     */
    private static final String states_ = "AK^AL^AR^AZ^CA^CO^CT^DE^FL^GA^HI^IA^ID^IL^IN^KS^KY^LA^MA^MD^ME^MI^MN^MO^MS^MT^NC^ND^NE^NH^NJ^NM^NV^NY^OH^OK^OR^PA^RI^SC^SD^TN^TX^UT^VA^VT^WA^WI^WV^WY^DC^GU^PR^XX";

    /**
     * The first entry is the domestic prompt, the second the international one; setCity puts the
     * other type's prompt first in the list, and cityChanged switches type when it is picked.
     */
    private static final String[] LOCPROMPTS = { G.gs("VDC"),
	    G.gs("VIC") };

    private String[] ctl_ = null;

    private TccExp te_ = null;

    private static String[] sa1;

    /**
     * The static init flag makes only the first construction read SPR_HCUR and ITEM_CHGDATE.
     */
    public TccExpBase() {
	if (!init) {
	    index_ = G.vars.getText("SPR_HCUR").equals("Y") ? 4 : 3;
	    chgdate_ = G.vars.getText("ITEM_CHGDATE");
	    if (chgdate_.length() == 0) {
		chgdate_ = "/HTL/";
	    }
	    init = true;
	}
    }

    public void adjustVat(GRow rowEst, GRow rowVat, GRow row, String subj,
	    String vchr, String icode, int rate, int contribCount,
	    double contribAmt) {
    }

    protected int canItemize(GRow row) {
	return -1;
    }

    /**
     * Returns false when the selection is one of the prompt entries, after swapping the combo to
     * that type's saved list and clearing it; returns true for a real city so the caller carries
     * on.
     */
    protected boolean cityChanged(String sSelect) {
	for (int ii = 0; ii < 2; ii++) {
	    if (sSelect.equals(LOCPROMPTS[ii])) {
		e.locType_ = ii;
		GCombo combo = e.fCity;
		combo.showList(false);
		combo.setChoicesEx(e.savLocs_[ii]);
		combo.setEntry(!locProtect_[ii]);
		combo.clear();
		combo.showList(true);
		return false;
	    }
	}
	return true;
    }

    public int getCellIndex() {
	return index_;
    }

    protected String getCode() {
	return te_.code_;
    }

    protected GXItem getCursorItem() {
	return e.fAmt;
    }

    protected GVector getItems() {
	return items_;
    }

    public static double[][] getLocDef() {
	return locDef_;
    }

    public static double[][][] getLocDefd() {
	return locdefd_;
    }

    public static String[][] getLocDefs() {
	return locdefs_;
    }

    public static double[][][] getLocExD() {
	return locexd_;
    }

    public static String[][] getLocExS() {
	return locexs_;
    }

    public static String[] getLocExS(int type) {
	return locexs_[type];
    }

    protected int getLocType() {
	return e.locType_;
    }

    /**
     * A null ctl_ throws inside the try and yields "", as does an index past the end.
     */
    protected String getOpt(int index) {
	try {
	    return index < ctl_.length ? ctl_[index] : "";
	} catch (Exception e) {
	    return "";
	}
    }

    /**
     * Splits option tilde on '^' and returns part caret; e.g. ctl_ {"A^B","C"} with (0,1) gives
     * "B", and any missing part gives "".
     */
    protected String getOpt(int tilde, int caret) {
	try {
	    String[] list = GUtil
		    .getTokens(tilde < ctl_.length ? ctl_[tilde] : "", '^');
	    return caret < list.length ? list[caret] : "";
	} catch (Exception e) {
	    return "";
	}
    }

    public String[][] getPrintData(GRow row) {
	return null;
    }

    /**
     * Uses message ON1 when the amount is non-zero and ON2 otherwise, filled with expense text,
     * formatted date and formatted amount.
     */
    protected String getSubject(GRow row) {
	return G
		.gss(
			e.fAmt.getNumber() != 0.0 ? "ON1" : "ON2",
			new String[] { e.fExp.getText(),
				e.fDate.getTextFormatted(),
				G.format(e.fAmt) });
    }

    protected static String getText(Object o) {
	return o instanceof String ? (String) o : "";
    }

    /**
     * -1 in all three slots means this type has no total columns; subclasses may override.
     */
    public void getTotalIndex(int[] table) {
	table[2] = -1;
	table[1] = -1;
	table[0] = -1;
    }

    protected static boolean hasLocEx() {
	return locCfg_ != 0;
    }

    protected void init(TccExpense te, GSpreadInt spread) {
	e = te;
	this.spread = spread;
    }

    public boolean isVatVisible(GRow row, GRow colDefn, boolean vatVisible,
	    String cat, String type, String tax) {
	return true;
    }

    protected boolean itemizeSelect(GRow __pRow, GVector __pAllItems,
	    boolean[] __pFlags) {
	return false;
    }

    /**
     * LOCEX holds "table~flags": flag chars 0 and 1 set domestic and international protection when
     * 'N', and char 2 'Y' clears locProt_; a missing char means protected. Table rows read
     * "key^name^amount^...".
     */
    public static void loadLocEx() {
	locCfg_ = CITY_NONE;
	locCodes_ = GUtil.getTokens(G.vars.getText("LOCEXP"), '~');
	String locCats = G.vars.getText("LOCCATS");
	if (locCats.length() > 0) {
	    locCats_ = GUtil.getTokens(locCats, '~');
	}
	locDef_ = new double[2][];
	String locex = G.vars.getText("LOCEX");
	if (locex.length() == 0) {
	    return;
	}
	String[] tokens = GUtil.getTokens(locex, '~');
	try {
	    locProtect_[DOM] = tokens[1].charAt(0) == 'N';
	} catch (Exception e) {
	    locProtect_[DOM] = true;
	}
	try {
	    locProtect_[INT] = tokens[1].charAt(1) == 'N';
	} catch (Exception e) {
	    locProtect_[INT] = true;
	}
	try {
	    locProt_ = tokens[1].charAt(2) != 'Y';
	} catch (Exception e) {
	    locProt_ = true;
	}
	String[] excab = G.vars.getTable(tokens[0]);
	if (excab.length == 0) {
	    System.out.println(G.gss("TNF", tokens[0]));
	    return;
	}
	int ii, nameCount = excab.length;
	if (nameCount == 0) {
	    return;
	}
	// maxCols counts the carets in the first row minus one, i.e. the amount columns:
	// "k^Paris^10^20" has three carets, giving 2.
	char[] aa = excab[CITY_NONE].toCharArray();
	int maxCols = -1;
	for (ii = aa.length - 1; ii >= CITY_NONE; ii--) {
	    if (aa[ii] == '^') {
		maxCols++;
	    }
	}
	int jj, xx, discard = 0;
	String curLoc = null;
	String prevLoc = null;
	// Numeric leading keys are turned into country names. The name is looked up only when the key
	// differs from the previous row's, and rows with an unknown key are blanked, counted in
	// discard, then dropped when copying into sa1.
	if (Character.isDigit(aa[CITY_NONE])) {
	    // numeric country keys are replaced by country names
	    for (ii = CITY_NONE; ii < nameCount; ii++) {
		String s = excab[ii];
		xx = s.indexOf('^');
		String key = s.substring(CITY_NONE, xx);
		if (key.equals("826")) {
		    key = "826";
		}
		if (!key.equals(prevLoc)) { // always first time
		    String curCty = TccBase.vat.getCty(key);
		    if (curCty == null) { // discard
			excab[ii] = "";
			discard++;
			continue;
		    }
		    curLoc = curCty;
		    prevLoc = key;
		}
		excab[ii] = new StringBuffer(curLoc).append(s.substring(xx))
			.toString();
	    }
	    sa1 = new String[nameCount - discard];
	    jj = CITY_NONE;
	    for (ii = CITY_NONE; ii < nameCount; ii++) {
		if (!excab[ii].equals("")) {
		    sa1[jj] = excab[ii];
		    jj++;
		}
	    }
	} else {
	    sa1 = excab;
	}
	// excab has changed!!
	int xxx = sa1.length;
	// Sorting groups the home country's rows together, so the scan below finds one contiguous
	// start..stop run of rows that begin with that country name.
	GUtil.sortList(sa1, true);
	String ctryId = G.vars.getText("CTYID");
	if (ctryId.length() == 0) {
	    ctryId = "840"; // default country code
	}
	String ctry = TccBase.vat.getCty(ctryId);
	int start = -1, stop = -1;
	for (ii = CITY_NONE; ii < xxx; ii++) {
	    String s = sa1[ii];
	    boolean v = s.startsWith(ctry, CITY_NONE);
	    if (v && start == -1) {
		start = ii;
	    } else if (!v && start != -1) {
		stop = ii - 1;
		break;
	    }
	}
	// Without home-country rows no tables are built and locCfg_ stays CITY_NONE.
	if (start == -1) {
	    return;
	}
	if (stop == -1) {
	    stop = xxx - 1;
	}
	// The constants double as column counts here: 0 columns gives CITY_ONLY, 2 gives CITY_HM and 4
	// gives CITY_HBLD; any other count leaves CITY_NONE and stops.
	switch (maxCols) {
	    case CITY_NONE:
		locCfg_ = CITY_ONLY;
		break;
	    case CITY_HM:
		locCfg_ = CITY_HM;
		break;
	    case 4:
		locCfg_ = CITY_HBLD;
		break;
	    default:
		return;
	}
	String[] aas1 = null;
	int aa1 = 0;
	int[] bb2 = new int[2];
	int[] bb3 = new int[2];
	// Home rows go to DOM and the rest to INT; e.g. 10 rows with start 3 and stop 5 give 3
	// domestic and 7 international slots.
	xx = stop - start + 1;
	double[][][] dda4 = new double[2][][];
	dda4[DOM] = new double[xx][maxCols];
	dda4[INT] = new double[xxx - xx][maxCols];
	int[][] iia = new int[2][];
	iia[DOM] = new int[xx];
	iia[INT] = new int[xxx - xx];
	String[][] ssa2 = new String[2][];
	ssa2[DOM] = new String[xx];
	ssa2[INT] = new String[xxx - xx];
	locdefs_ = new String[2][];
	locdefd_ = new double[2][][];
	for (ii = CITY_NONE; ii < xxx; ii++) {
	    aa1 = ii >= start && ii <= stop ? DOM : INT;
	    jj = bb2[aa1]++;
	    String[] tix = GUtil.getTokens(sa1[ii], '^');
	    // International names keep their country as "country,city"; domestic ones hold only the
	    // city.
	    ssa2[aa1][jj] = aa1 == INT ? new StringBuffer(tix[CITY_NONE])
		    .append(',').append(tix[1]).toString() : tix[1];
	    for (xx = 0; xx < maxCols; xx++) {
		dda4[aa1][jj][xx] = GUtil.str2num(tix[xx + 2]);
	    }
	    // A name exactly "Other" becomes the type's default row; other names ending in "Other"
	    // (such as any international "country,Other") are recorded in iia as region defaults.
	    if (tix[1].endsWith("Other")) {
		if (!tix[1].equals("Other")) {
		    iia[aa1][bb3[aa1]++] = jj;
		} else {
		    locDef_[aa1] = dda4[aa1][jj];
		}
	    }
	}
	locexs_ = ssa2;
	locexd_ = dda4;
	// Region default lists reuse the same amount row arrays as locexd_ rather than copies.
	for (aa1 = 0; aa1 < 2; aa1++) {
	    aas1 = new String[bb3[aa1]];
	    double[][] dda5 = new double[bb3[aa1]][maxCols];
	    int aa5 = bb3[aa1];
	    for (int aa6 = CITY_NONE; aa6 < aa5; aa6++) {
		aas1[aa6] = ssa2[aa1][iia[aa1][aa6]];
		dda5[aa6] = dda4[aa1][iia[aa1][aa6]];
	    }
	    locdefs_[aa1] = aas1;
	    locdefd_[aa1] = dda5;
	}
    }

    protected boolean onAdded(GRow row, boolean rewrite) {
	return true;
    }

    protected boolean onAdding(GRow row, boolean reWrite) {
	return true;
    }

    public boolean onChange(int z) {
	return onChange(z, null, null, null);
    }

    protected boolean onChange(int id, Object data, Object source, Object more) {
	return true;
    }

    protected boolean onDataEntry() {
	return false;
    }

    protected boolean onDelete(GRow row) {
	return true;
    }

    abstract void onDisplay(GRow r);

    /**
     * Freezes the form for rows flagged 'D'. After the subclass display, it picks DOM when column
     * 25 equals the home currency and INT otherwise.
     */
    protected void onDisplayEx(GRow row) {
	e.setFreeze(TccExpense.hasFlag(row, 'D'));
	onDisplay(row);
	if (hasLocEx()) {
	    setCity(row.getText(25).equals(e.homecurc_) ? TccExpBase.DOM
		    : TccExpBase.INT, row, false);
	}
    }

    protected void onStart(GRow row) {
    }

    /**
     * Receipt fields are removed for ADV or when TccPerDiem.updateRec rejects the code. OPT<code>
     * fills ctl_ only when it is non-empty, before onStart, so subclasses can call getOpt there.
     */
    protected void onStartEx(GRow row) {
	String c = te_.code_;
	if (c.equals("ADV")) {
	    e.delete(e.fRec);
	    e.delete(e.fRecWhy);
	} else if (!TccPerDiem.updateRec(c)) {
	    e.delete(e.fRec);
	    e.delete(e.fRecWhy);
	}
	String opt = G.vars.getText(new StringBuffer("OPT").append(c)
		.toString());
	if (opt.length() > 0) {
	    ctl_ = GUtil.getTokens(opt, '~');
	}
	onStart(row);
    }

    /**
     * For cards the date is protected unless chgdate_ has "/XXX/" or the parent's code; e.g.
     * "/HTL/" with parent code HTL leaves it editable. Per-diem-protected types and card rows with
     * flag C lock further fields.
     */
    protected void protectData(boolean expense, boolean card) {
	if (card) {
	    boolean protect = chgdate_.indexOf("/XXX/") == -1;
	    if (protect) {
		StringBuffer sb = new StringBuffer();
		sb.append('/');
		sb.append(TccExpense.getCode(e.getParent()));
		sb.append('/');
		protect = chgdate_.indexOf(new String(sb)) == -1;
	    }
	    e.fDate.setProtect(protect);
	}
	String c = getCode();
	if (c.equals("ADV")) {
	    e.fCat.setProtect(true);
	}
	TccExp exp = TccBase.exp.get(c);
	if (exp != null && exp.getPDProtect()) {
	    e.fAmt.setProtect(true);
	    e.fDate.setProtect(true);
	    e.fPay.setProtect(true);
	}
	if (card && e.getFlagC()) {
	    e.fAmt.setProtect(true);
	    e.fDate.setProtect(true);
	}
    }

    /**
     * No-op when the type is unchanged. The first call builds both choice lists and caches them in
     * e.savLocs_; later calls only swap lists.
     */
    private void setCity(int type, GRow row, boolean apply) {
	if (!hasLocEx()) {
	    return;
	}
	if (type == e.locType_) {
	    return;
	}
	// Clears the city only when applying a real change from an existing type on a non-card row.
	if (apply && e.locType_ != -1 && !e.isCard(row)) {
	    e.fCity.clear();
	}
	if (e.savLocs_ == null) {
	    e.savLocs_ = new GVector[2];
	    e.locReg_ = new boolean[2];
	    for (int tt = DOM, iEnd = INT; tt <= iEnd; tt++) {
		String[] locex = this.getLocExS(tt);
		String[] dd = new String[locex.length + 1];
		boolean[] vv = new boolean[locex.length + 1];
		// Each list starts with the other type's prompt, which cityChanged uses to switch.
		dd[CITY_NONE] = LOCPROMPTS[tt == DOM ? INT : DOM];
		vv[CITY_NONE] = false;
		for (int ii = 0; ii < locex.length; ii++) {
		    String s = locex[ii];
		    int pos = s.length() - 1;
		    // A trailing comma marks a region: it is stripped in the shared static locexs_ array
		    // itself, and region entries are added with "" as their value instead of null.
		    boolean region = pos >= 0 && s.charAt(pos) == ',';
		    vv[ii + 1] = region;
		    if (region) {
			locex[ii] = s.substring(0, pos);
			e.locReg_[tt] = true;
		    }
		    dd[ii + 1] = locex[ii];
		}
		if (e.locReg_[tt]) {
		    e.fCity.setChoicesEx(new String[] {});
		    for (int ii = 0; ii < dd.length; ii++) {
			e.fCity.add(dd[ii], vv[ii] ? "" : null);
		    }
		} else {
		    e.fCity.setChoicesEx(dd);
		}
		e.savLocs_[tt] = e.fCity.getChoicesEx();
	    }
	}
	e.fCity.setSave(false);
	e.fCity.setEntry(!locProtect_[type]);
	e.fCity.setChoicesEx(e.savLocs_[type]);
	e.locType_ = type;
    }

    /**
     * Column 88 "I" selects INT and anything else DOM; it applies only when the column is set or
     * no type has been chosen yet.
     */
    private void setCity(GRow row) {
	String locCat = row.getText(88);
	if (locCat.length() > 0 || e.locType_ == -1) {
	    setCity(locCat.equals("I") ? TccExpBase.INT : TccExpBase.DOM, row,
		    false);
	}
    }

    protected void setCity(boolean home, boolean apply) {
	setCity(home ? TccExpBase.DOM : TccExpBase.INT, null, apply);
    }

    protected void setData(TccExp te) {
	te_ = te;
    }

    /**
     * When the international flag differs from e.isFor_, the cached lists are dropped and the type
     * reset, so the next setCity rebuilds them.
     */
    protected void setForeign(boolean intl) {
	if (e.savLocs_ != null && intl != e.isFor_) {
	    e.savLocs_ = null;
	    e.locType_ = -1;
	}
    }

    protected void setItems(GVector items) {
	items_ = items;
    }

    /**
     * Applies only when onStartEx loaded no OPT<code> value.
     */
    protected void setOptDefault(String defaults) {
	if (ctl_ == null) {
	    ctl_ = GUtil.getTokens(defaults, '~');
	}
    }

    protected static boolean stateOk(String value) {
	return states_.indexOf(value) != -1;
    }

    protected void sumItemize(GRow row) {
    }

    /**
     * True when s contains the first option; false when there are no options.
     */
    protected boolean type(String s) {
	try {
	    return s.indexOf(ctl_[0]) != -1;
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Column 88 gets "D" or "I" before the code check, so it is set even for codes missing from
     * LOCEXP. Without LOCCATS the matched code's position picks the amount column; otherwise the
     * category's position does, and an unlisted category writes 0 and "". The column index is
     * clamped to the last one: category 2 with 2 columns reads column 1.
     */
    protected void updateReas(GRow row, String key, int mode) {
	if (locCfg_ == CITY_NONE) {
	    return;
	}
	String[] locex = null;
	switch (locCfg_) {
	    case CITY_ONLY:
		return;
	    case CITY_HM:
		locex = locCodes_;
		break;
	    case CITY_HBLD:
		locex = locCodes_;
		break;
	}
	String c = "D";
	int xx = DOM;
	if (mode == TccExpBase.INT) {
	    c = "I";
	    xx = INT;
	}
	if (locex == null) {
	    return;
	}
	String code = getCode();
	int ii;
	for (ii = CITY_NONE; ii < locex.length; ii++) {
	    if (locex[ii].indexOf(code) != -1) {
		break;
	    }
	}
	row.setText(88, c);
	if (ii == locex.length) {
	    return; // no such exp
	}
	double amt = 0.0;
	String dnis = "";
	boolean ok = true;
	String[] cats = locCats_;
	if (cats != null) {
	    String cat = row.getText(33);
	    for (ii = CITY_NONE; ii < cats.length; ii++) {
		if (cat.equals(cats[ii])) {
		    break;
		}
	    }
	    ok = ii < cats.length;
	}
	if (ok) {
	    int found = GUtil.find(locexs_[xx], key);
	    int maxCol = locexd_[DOM][CITY_NONE].length;
	    if (ii >= maxCol) {
		ii = maxCol - 1;
	    }
	    // An exact key match gives its amount and "Y". Otherwise the key up to and including its
	    // last comma is matched against region defaults, then the type's "Other" row, else 0, with
	    // "N".
	    if (found != -1) {
		amt = locexd_[xx][found][ii];
		dnis = "Y";
	    } else {
		amt = 0.0;
		int ww = key.lastIndexOf(',');
		String s = ww == -1 ? key : key.substring(CITY_NONE, ww + 1);
		found = GUtil.startsWith(locdefs_[xx], s);
		if (found != -1) {
		    amt = locdefd_[xx][found][ii];
		} else if (locDef_[xx] != null) {
		    amt = locDef_[xx][ii];
		}
		dnis = "N";
	    }
	}
	row.setNumber(87, amt);
	row.setText(89, dnis);
    }
}
