/*
 * Presents one expense row, drExp, as an editable form in one of four modes held in type_ (NORMAL,
 * CARD, ITEMIZE, REVIEW), and hands finished rows to a GSpreadInt. onStart creates the fields
 * bound to drExp columns and stores them in four layout groups. Choosing an expense type (message
 * 10000) or a spread row (setCellData) runs populateFields and buildPanel, which let the type's
 * TeaExpBase object add its own fields once and cache the resulting layout. onChange dispatches
 * the widget messages: a save (11000) validates through checkCommonFields or the expense object,
 * runs the rule check, fills derived columns in completeFields and passes a copy to addExpense.
 * Card changes queued in stacked_ are applied in onOpen, and static fields such as FLD_ATT,
 * statc_, childs_ and the spouse settings are shared by all instances.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GExr;
import exc.gx.GNumCalc;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GTextMsg;
import exc.gx.GXItem;
import exc.gx.GYesNo;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Each instance registers under its instance name and joins the static childs_ list, so setSpouse
 * reaches every live panel; fields sit at fixed pixel positions taken from the constants below.
 */
public class TccExpense extends GPanel {
	public static final String YESNO = GPanel.YES + GPanel.NO;
	/**
	 * Mode values kept in type_; onStart uses them to choose which fields are created, which are
	 * protected and which buttons appear.
	 */
	public static final int NORMAL = 0;
	public static final int CARD = 1;
	public static final int ITEMIZE = 2;
	public static final int REVIEW = 3;
	/**
	 * Pixel x positions and widths used by onStart: col1 and cxcol1 for the left column, col2 and
	 * cxcol2 for the right, and cxYesNo for the receipt toggle.
	 */
	public static final int col1 = 87;
	public static final int cxcol1 = 180;
	public static final int col2 = 356;
	public static final int cxcol2 = 180;
	public static final int CYSPACE = 1;
	public static final int CYMARGIN = 3;
	public static final int cxNumber = 120;
	public static final int cxYesNo = 57;
	/**
	 * ROWS starts at 11; the constructor adds STROWS (1 when a status row is shown) and reads
	 * ADDROWS from the ADDROWS variable, and getCalcCY turns the sum into a height.
	 */
	private int ADDROWS, ROWS = 11;
	private static int STROWS = 0;
	/**
	 * Last saved row for each expense code, written by saveExpData and read by populateFields so a
	 * new entry of the same type reuses the previous vendor.
	 */
	private Hashtable hashData_ = new Hashtable(40);
	private Hashtable hashPanel_ = new Hashtable(40);
	/**
	 * One TeaExpBase object per expense index. The constructor sizes it to the expense count so
	 * that unloaded slots read as null, and getExpenseObject fills them on first use.
	 */
	private GVector expObjects_ = null;
	/**
	 * The full common layout captured at the end of onStart; it is cloned whenever the panel goes
	 * back to the state with no expense chosen.
	 */
	private GVector commonFields_ = null;
	/**
	 * Left and right groups for the top and bottom of the panel. buildPanel clones the four before
	 * an expense object's init so that the next type starts from the untouched common fields, and
	 * it sets the middle groups to null before init and adds all six afterwards.
	 */
	protected GVector commonFieldsTL_ = null;
	protected GVector commonFieldsTR_ = null;
	protected GVector commonFieldsMR_ = null;
	protected GVector commonFieldsML_ = null;
	protected GVector commonFieldsBL_ = null;
	protected GVector commonFieldsBR_ = null;
	/**
	 * The data row every field is defined on. Column numbers in these comments refer to it, for
	 * example 3 for the amount, 15 for the card key, 46 for the item rows and 44 for the rule rows
	 * that setRev reads.
	 */
	protected GRow drExp = null;
	/**
	 * Cleared by message 10001 so that the next setCellData call without fUpdate is skipped once;
	 * setFocus and a save set it back to true.
	 */
	private boolean fRunSetCellData_ = true;
	/**
	 * True while the form enters a new row and false while it edits the spread's current row. It
	 * is the repeat flag given to addExpense and makes setEnterKey choose between Enter and
	 * Update.
	 */
	private boolean fAddTrans_ = true;
	protected GCombo fExp = null;
	private GPicture fCardPic = null;
	protected GDate fDate = null;
	private GText fDateText = null;
	protected GNumber fAmt = null;
	protected GText fUSAmt = null;
	protected GNumber fVat = null;
	protected GCombo fPay = null;
	protected GCombo fVen = null;
	protected GCombo fCity = null;
	private GNumber fSpouse = null;
	private GText fUSSpouse = null;
	protected GYesNo fRec = null;
	protected GEntry fRecWhy = null;
	protected GCombo fReim = null;
	protected GCombo fAcct = null;
	protected GButton fAcctBut = null;
	protected GCombo fCat = null;
	protected GEntry fPurpose = null;
	protected GCombo fCtry = null;
	protected GNumber fRate = null;
	protected GText fRateText = null;
	protected GButton fEnter = null;
	protected GButton fAdd = null;
	private GButton fNote = null;
	protected GButton fCancel = null;
	protected GButton fDelete = null;
	protected GButton fNew = null;
	private GPicture fPic = null;
	private GSpreadInt spread = null;
	/**
	 * Behavior object of the current expense type, taken from getExpenseObject; many checks and
	 * messages are routed to it when send2Child allows.
	 */
	private TeaExpBase opexp = null;
	protected TccExp currExpense_ = null;
	/**
	 * The expense and card state for which expOnDisplay last applied labels, so that fields are
	 * relabelled only when either one changes.
	 */
	private TccExp lastExp_ = null;
	private boolean lastType_ = false;
	protected int type_ = NORMAL;
	/**
	 * Set by message 555 to whether the itemize popup closed with CLOSE; the 500 and 502 handlers
	 * total the items only when it is true.
	 */
	private boolean fBool_ = false;
	/**
	 * Shared y positions of the form rows, filled once by the first onStart.
	 */
	protected static int[] line = new int[20];
	/**
	 * Per-index flags from TccBase.exp.getVisible(); only expenses flagged true are listed in the
	 * combo or accepted from a card.
	 */
	protected boolean[] ExpSelect = null;
	/**
	 * Set when the city or vendor is edited. After a NORMAL save the combo's choices are stored
	 * with G.setDatedList when that list may be saved, and the flag is cleared.
	 */
	private boolean fCityChanged_ = false;
	private boolean fVendorChanged_ = false;
	/**
	 * stackDate_ holds a date given before the panel has started; stackExp_ holds a row that
	 * onOpen shows when no card changes are queued.
	 */
	private double stackDate_ = -1;
	private GRow stackExp_ = null;
	/**
	 * Queue filled by addExpenseFromCard with row copies to add and by deleteExpenseFromCard with
	 * card key strings to remove; onOpen handles it in order and then empties it.
	 */
	private GVector stacked_ = new GVector();
	/**
	 * Text of the expense last chosen or shown; choosing the same text again in message 10000 is
	 * ignored.
	 */
	private String lastExpense_ = null;
	private double lastDate_ = 0;
	/**
	 * Answer to the last yes/no box, set by message 10140; callers read it right after the box
	 * call returns.
	 */
	private boolean fYes_ = true;
	private GVector bottom_ = new GVector();
	/**
	 * Every instance constructed, shared by all of them; setSpouse walks the list, and freeRes
	 * empties it for every instance at once.
	 */
	private static GVector childs_ = new GVector();
	/**
	 * Spouse options come from the SPOUSE variable: the feature is on when the value starts with
	 * EXPENSE, and the text after its eighth character is the code list that spApplies checks.
	 */
	private static boolean fSpouseItem_ = false;
	private static String spouseExp_ = "";
	private static boolean spouseOn_ = false;
	/**
	 * Payment and reimbursement lists. Column 0 holds the code (CARD, REIM, NORE and the like) and
	 * column 1 the text shown to the user.
	 */
	private GRow pay_, reim_;
	private boolean neg2card_;
	/**
	 * Names of the vendor, category, reimbursement and payment lists now loaded in their combos;
	 * buildPanel reloads a combo only when the chosen expense names a different list.
	 */
	private String venname_ = null, catname_ = null;
	private String rename_ = null, payname_ = null;
	protected boolean reload_;
	private String empid_;
	private boolean fldvis_ = true;
	private String homecur_ = null;
	protected String homecurc_ = null;
	private GRow itemexp_ = null;
	/**
	 * The chk flags are cleared around the validation in message 21000, so itemizing can start
	 * before the amount, rate or sign is valid.
	 */
	private boolean fCreating_, chkAmt_ = true, chkRate_ = true, chkNeg_ = true;
	/**
	 * Snapshot of drExp taken after a row is shown or saved; onClose compares drExp against it to
	 * find unsaved edits.
	 */
	private GRow saveExp_;
	private boolean venCanSave_;
	/**
	 * The shared EXP data row that holds the report's expense rows; checkSet, the card handlers
	 * and onOpen search it and update it.
	 */
	private GRow theExp_ = null;
	/**
	 * Card charge row being itemized through message 21001; the 502 handler writes it back into
	 * theExp_.
	 */
	private GRow grItem_ = null;
	private static final int NONE = 0;
	private static final int EXPYES = 1;
	private static final int EXPNO = 2;
	/**
	 * Taken from POP_ITEMSHOW. When it is on, each item of an itemized card charge is added as its
	 * own row, tagged in column 81 with the charge's card key.
	 */
	public static boolean fItemShow_;
	private static boolean fRate6_;
	/**
	 * fRateLock_ holds only in NORMAL creating mode with SPR_RATELOCK starting with Y; the rate is
	 * then protected, and setLowHigh sets it to the low bound. canUpdate_ is false in REVIEW, and
	 * also when getWho() is 2 and ACCTAPP is N.
	 */
	private boolean fRateLock_, canUpdate_;
	/**
	 * True in ITEMIZE when the parent expense code is ADV or ADC; in that case the receipt, vendor
	 * and city fields stay editable.
	 */
	protected boolean fAdvance_ = false;
	/**
	 * Indexes into FIELDS, FLDVIS and FLD_ATT and into the vis_, req_ and str_ arrays of an
	 * expense's attributes; FLD_CNT is their length.
	 */
	private final static int EXP = 0;
	private final static int DATE = 1;
	private final static int AMT = 2;
	private final static int REC = 3;
	private final static int CAT = 4;
	private final static int PURPOSE = 5;
	private final static int PAY = 6;
	private final static int VEN = 7;
	private final static int CITY = 8;
	protected final static int ACCT = 9;
	private final static int CTRY = 10;
	private final static int RATE = 11;
	private final static int SPOUSE = 12;
	private final static int USSPOUSE = 13;
	private final static int RECWHY = 14;
	private final static int REIM = 15;
	protected final static int ACCTBUT = 16;
	private final static int RATETEXT = 17;
	private final static int DATETEXT = 18;
	private final static int USAMT = 19;
	private final static int VAT = 20;
	protected final static int FLD_CNT = 21;
	/**
	 * Default label and tip for each field index, parsed once from a string split on '|': row j
	 * takes tokens 2j and 2j+1.
	 */
	private static String[][] FLD_ATT = null;
	private GXItem[] FIELDS = new GXItem[FLD_CNT];
	private boolean[] FLDVIS = new boolean[FLD_CNT];
	/**
	 * The first number in each row is the drExp column that onStart defines the field on, or -1
	 * for items bound to no column.
	 */
	protected final static int[][] FLD_INFO = {
	/* EXP */{1, 2, 1},
	/* DATE */{2, 4, 3},
	/* AMT */{3, 3, 2},
	/* REC */{17, 4, 1},
	/* CAT */{33, 2, 1},
	/* PURPOSE */{34, 2, 1},
	/* PAY */{20, 2, 1},
	/* VEN */{22, 2, 1},
	/* CITY */{30, 2, 1},
	/* ACCT */{24, 2, 1},
	/* CTRY */{26, 2, 1},
	/* RATE */{27, 3, 2},
	/* SPOUSE */{7, 3, 2},
	/* USSPOUSE */{-1, 2, 1},
	/* RECWHY */{41, 2, 1},
	/* REIM */{12, 2, 1},
	/* ACCTBUT */{-1, 2, 1},
	/* RATETXT */{-1, 2, 1},
	/* DATETXT */{-1, 2, 1},
	/* USAMT */{-1, 2, 1},
	/* VAT */{85, 3, 2} };
	/**
	 * When set, Enter is hidden and, unless the session is read-only, an edit button that sends
	 * 21003 takes its place.
	 */
	protected boolean list_ = false;
	/**
	 * Index 0 tracks the labels and index 1 the tips that the current expense's attributes
	 * replaced, so expOnDisplay can restore the defaults when another expense is shown.
	 */
	private boolean fAttChg_[] = new boolean[2];
	private boolean attchg_[][] = new boolean[2][FLD_CNT];
	/**
	 * Home currency data set by the constructor: us_ is true when the home code is 840, euro_ is
	 * its euro rate (-1 when it has none) and homerate_ is its rate.
	 */
	private double homerate_;
	private boolean us_;
	private double euro_;
	private static TeaAccount acctObj_ = null;
	/**
	 * The last of messages 500, 502, 11000, 11002 or 21000 handled, exposed by getMsg.
	 */
	private int msg_ = 0;
	/**
	 * Rule paths that TccRule found for the current row; popRev shows them.
	 */
	private GRow grExc_ = null;
	private GButton fRev = null;
	/**
	 * When true, a date change in NORMAL mode starts a new row; a third NEWBUT token of N turns it
	 * off.
	 */
	private boolean newtrg_ = true;
	/**
	 * Location type passed to the VAT code; while it is -1, doVat returns false.
	 */
	protected int locType_ = -1;
	protected GVector savLocs_[] = null;
	protected boolean[] locReg_ = null;
	protected boolean[] locRegInds_ = null;
	protected boolean isFor_ = false;
	/**
	 * Itemize button texts: ITZ when there are no items, and IT1, whose & placeholder
	 * setItemizeButton fills with the item count.
	 */
	private static final String ITZ = G.gs("ITZ"), IT1 = G.gs("IT1");
	private boolean flagC_ = false;
	protected boolean wasRemoved_ = false;
	private GText fStatus = null;
	/**
	 * Receipt threshold set by calcRec; setReceipt shows the receipt question when the
	 * reimbursable amount reaches it.
	 */
	private double amtrec_ = 0;
	/**
	 * Category read from CLM column 53 in onStart; when non-empty it is used as the default in
	 * place of the expense's own.
	 */
	private String namecat_ = null;
	/**
	 * Codes of the expenses that open a category picker, separated by '/' and built by
	 * loadExpensesEx.
	 */
	private String icats_ = null;
	/**
	 * Default status colors: index 0 is the foreground and index 1 the background.
	 */
	private static Color[] statc_ = null;
	private GExr homeexr_ = null;
	private static int homedec_;
	/**
	 * Both come from POP_DEL: popdel_ is the default delete permission (false when the text starts
	 * with N), and popexc_ is the whole text, whose listed codes reverse that default.
	 */
	private boolean popdel_ = true;
	private String popexc_ = null;

	/**
	 * Does only the work that needs no fields: shared parsing, option flags and home currency
	 * values. The fields themselves are created later in onStart.
	 */
	public TccExpense(String inst, GSpreadInt spread, int type) {
		super(false);
		// The shared label table and colors are parsed once per process, while FLD_ATT is still
		// null.
		if (FLD_ATT == null) {
			String[] toks = GUtil.getTokens(G.gs("EIF"), '|');
			FLD_ATT = new String[toks.length / 2][2];
			for (int j = 0; j < FLD_ATT.length; j++) {
				FLD_ATT[j][0] = toks[2 * j];
				FLD_ATT[j][1] = toks[2 * j + 1];
			}
			statc_ = new Color[2];
			// STATCOLOR holds two r^g^b triples separated by ~. Any parse failure, such as a
			// missing token, falls back to black on light gray for both colors.
			try {
				Object O = null;
				String sframe = G.vars.getText("STATCOLOR");
				String[] ss = GUtil.getTokens(sframe, '~');
				String[] color = GUtil.getTokens(ss[0], '^');
				int r0 = GUtil.str2int(color[0]);
				int g0 = GUtil.str2int(color[1]);
				int b0 = GUtil.str2int(color[2]);
				statc_[0] = new Color(r0, g0, b0);
				color = GUtil.getTokens(ss[1], '^');
				int r1 = GUtil.str2int(color[0]);
				int g1 = GUtil.str2int(color[1]);
				int b1 = GUtil.str2int(color[2]);
				statc_[1] = new Color(r1, g1, b1);
			} catch (Exception e) {
				statc_[0] = Color.black;
				statc_[1] = Color.lightGray;
			}
		}
		grExc_ = new GRow();
		this.spread = spread;
		type_ = type;
		setResize(6);
		G.registerObject(inst, this);
		ExpSelect = TccBase.exp.getVisible();
		int size = TccBase.exp.count();
		// setSize creates every slot holding null, which getExpenseObject relies on to find
		// unloaded objects.
		expObjects_ = new GVector(size);
		expObjects_.setSize(size);
		childs_.addElement(this);
		String spouseOpt = G.vars.getText("SPOUSE");
		fSpouseItem_ = spouseOpt.startsWith("EXPENSE");
		spouseOn_ = fSpouseItem_;
		// substring(8) skips EXPENSE and one separator character, so a value such as EXPENSE=/A/B/
		// leaves /A/B/ for spApplies.
		if (fSpouseItem_ && spouseOpt.length() > 7) {
			spouseExp_ = spouseOpt.substring(8);
		}
		pay_ = G.getList("SYS_NPAY");
		reim_ = G.getList("SYS_REIM");
		neg2card_ = G.vars.getText("NEG2CARD").equals("Y");
		empid_ = G.data.getRow("USER").getText(3);
		fCreating_ = GUtil.isCreating();
		saveExp_ = new GRow();
		theExp_ = G.data.getRow("EXP");
		fItemShow_ = G.vars.getText("POP_ITEMSHOW").equals("Y");
		fRate6_ = G.vars.getText("RATE6").equals("Y");
		canUpdate_ = type_ != REVIEW && ((GUtil.getWho() != 2) || !G.vars.getText("ACCTAPP").equals("N"));
		for (int f = 0; f < attchg_.length; f++)
			attchg_[0][f] = attchg_[1][f] = false;
		acctObj_ = (TeaAccount)G.createObject("exc.tea.TeaAccount");
		STROWS = G.vars.getText("STATROW").equals("Y") ? 1 : 0;
		ROWS += STROWS;
		ADDROWS = (int)G.vars.getNumber("ADDROWS");
		// Home currency values are read once; setUSAmount divides by this currency's rate and
		// rounds to homedec_ places.
		GExr pcur = homeexr_ = G.exr.getPCurrency();
		homecurc_ = pcur.getCode(true);
		us_ = homecurc_.equals("840");
		euro_ = pcur.getEuroRate();
		homecur_ = pcur.getText();
		homerate_ = pcur.getRate();
		homedec_ = pcur.getDecimal();
		fRateLock_ = type_ == NORMAL && fCreating_ && G.vars.getText("SPR_RATELOCK").startsWith("Y");
	}

	private void addBottom(GXItem item) {
		bottom_.addElement(item);
	}

	/**
	 * Passes a row to the spread. The receipt answer in column 17 is dropped when column 16, which
	 * setReceipt sets to whether a receipt is asked, is empty or NO.
	 */
	private boolean addExpense(GRow exp, boolean fRepeat, boolean fMsg) {
		String mCode = exp.getText(16);
		if (mCode.length() == 0 || mCode.equals(GPanel.NO)) {
			exp.setText(17, "");
		}
		boolean hide = !isVis(fCity, CITY) && !fCity.isProtected();
		int cCity = 30;
		// a hidden city is not passed on to the spread; a locked one (a card's) shows and is passed on
		if (hide) {
			mCode = exp.getText(cCity);
			exp.clear(cCity);
		}
		boolean r = spread.addExpense(exp, fRepeat, fMsg);
		// The city is put back after the call, so the caller's row keeps it.
		if (hide) {
			exp.setText(cCity, mCode);
		}
		return r;
	}

	/**
	 * Returns an error text when the charge's expense has no card definition among the selected
	 * expenses; otherwise it queues a copy for onOpen and returns null.
	 */
	protected String addExpenseFromCard(GRow T) {
		String error = null;
		String key = getCode(T);
		if (TccBase.exp.getCard(key, ExpSelect) == null) {
			error = G.gs("ENV");
		}
		else {
			stacked_.addElement(T.copy());
		}
		return error;
	}

	/**
	 * A new entry makes the expense combo editable, searchable and prompting on blank; an existing
	 * entry locks it.
	 */
	protected void allowExpenseEntry(boolean newExp) {
		fExp.setProtect(!newExp);
		fExp.setSearch(newExp);
		fExp.setEntry(false);
		fExp.setPromptOnBlank(newExp);
	}

	/**
	 * Fills and shows the panel for currExp. It reloads list combos when their list names change,
	 * applies category and reimbursement defaults when fillIn is true, sets up the expense
	 * object's layout once, then refreshes amounts, receipt and buttons. nTab picks the focus (1
	 * for the expense combo, 2 for the object's cursor item), and fForce lets onNew run for a new
	 * row.
	 */
	private void buildPanel(TccExp currExp, boolean fillIn, int nTab, boolean fForce) {
		currExpense_ = currExp;
		if (currExp == null) {
			return;
		}
		setVis(true);
		String key = currExp.code_;
		boolean spouse = spApplies(key);
		fSpouse.setVisible(spouse);
		fUSSpouse.setVisible(spouse && fUSAmt.isVisible());
		boolean vOn = currExp.venname_.length() != 0;
		TccExpAttr attr = getAttr(currExp);
		if (attr != null) {
			vOn &= attr.vis_[VEN];
		}
		if (fldvis_) {
			fVen.setVisible(vOn);
		}
		if (type_ != REVIEW) {
			// Combos are refilled only when the list name changes, so a vendor choice survives
			// while rows of the same type are shown.
			if (this.venname_ == null || !this.venname_.equals(currExp.venname_)) {
				if (vOn) {
					this.venname_ = currExp.venname_;
					fVen.removeAll();
					String vname = currExp.venname_, text;
					GRow ven = G.getList(vname);
					int count = ven.count(), col = 0;
					venCanSave_ = G.canSave(vname);
					// A list that can be saved shows its column 1 text and allows free entry;
					// otherwise column 0 text is shown and entry is allowed only when the list is
					// editable.
					if (venCanSave_) {
						col = 1;
					}
					for (int x = 0; x < count; x++) {
						GRow ven_ = ven.getRow(x);
						text = ven_.getText(col);
						fVen.add(text);
					}
					fVen.setEntry(col == 1 || G.canEdit(vname));
				}
				fVendorChanged_ = false;
			}
			// ITEMIZE leaves payment to its parent, and CARD mode does not overwrite the charge's
			// payment with the default.
			if (type_ != ITEMIZE && (this.payname_ == null || !this.payname_.equals(currExp.payname_))) {
				this.payname_ = currExp.payname_;
				boolean pOn = this.payname_.length() != 0;
				fPay.setVisible(pOn);
				if (pOn) {
					fPay.setChoices(currExp.paylist_);
					if (fillIn && type_ != CARD) {
						fPay.setText(currExp.paydef_);
					}
				}
			}
		}
		// bfcat is true before any category list has been loaded. The list is reloaded when the
		// name changes, and a default is written when the expense asks for one on fill-in or when
		// the current text is not in the list, with namecat_ taking priority.
		boolean bfcat = (this.catname_ == null), same = false, cOn;
		if (!bfcat) {
			same = this.catname_.equals(currExp.catname_);
		}
		cOn = currExp.catname_.length() > 0;
		if (G.vars.getText("CATEGORY").equals("N")) {
			cOn = false;
		}
		else {
			if (bfcat || !same || currExp.catdeff_) {
				this.catname_ = currExp.catname_;
				cOn = this.catname_.length() != 0;
				if (cOn) {
					String sdef = null;
					if (!same) {
						fCat.setChoices(currExp.catlist_);
					}
					if (currExp.catdeff_ && fillIn) {
						if (namecat_.length() > 0) {
							sdef = namecat_;
						}
						else {
							sdef = currExp.catdef_;
						}
					}
					else if (GUtil.find(currExp.catlist_, fCat.getText()) == -1) {
						if (namecat_.length() > 0) {
							sdef = namecat_;
						}
						else {
							sdef = currExp.catdef_;
						}
					}
					if (sdef != null) {
						fCat.setText(sdef);
						G.text2tag(currExp.catname_, drExp, 104, 33);
					}
				}
			}
		}
		// For a row being shown, the category text comes from its tag in column 104; after a
		// default is written, the tag comes from the text, which keeps the two columns in step.
		if (!fillIn) {
			G.tag2text(currExp.catname_, drExp, 104, 33);
		}
		fCat.setVisible(cOn);
		String[] list = currExp.relist_;
		String retext = currExp.redef_;
		// Flag A in column 90 forces the reimbursement to the second entry of the list and offers
		// only that choice. Clearing rename_ below then makes the next build reload the normal
		// list.
		if (hasFlag(drExp, 'A')) {
			retext = reim_.getRow(1).getText(1);
			String rlist[] = {retext};
			list = rlist;
			drExp.setText(12, retext);
		}
		boolean fNewRe = this.rename_ == null || !this.rename_.equals(currExp.rename_);
		if (fNewRe) {
			this.rename_ = currExp.rename_;
		}
		cOn = this.rename_.length() != 0;
		if (fldvis_) {
			fReim.setVisible(cOn);
		}
		if (cOn && (fNewRe || list != currExp.relist_)) {
			fReim.setChoices(list);
			if (list != currExp.relist_) {
				this.rename_ = null;
			}
		}
		// ITEMIZE puts the default in the combo. Other modes write it to column 12, using the
		// first choice when the default is empty.
		if (fillIn) {
			String restr = retext;
			if (type_ == ITEMIZE) {
				fReim.setText(restr);
			}
			else {
				if (restr.length() == 0 && currExp.relist_.length > 0) {
					restr = currExp.relist_[0];
				}
				drExp.setText(12, restr);
			}
		}
		// look for the last item that has an account
		GRow ro = drExp.getRow(46);
		// i ends at the last item with an account in column 24, or at -1 when there is none; only
		// in that case is the account combo reset.
		int i = -1;
		if (ro.count() > 0) {
			for (i = (ro.count() - 1); i >= 0; i--) {
				if (!ro.getRow(i).isBlank(24)) {
					break;
				}
			}
		}
		if (i < 0) {
			TccBase.initAct("EXPENSE", fAcct);
		}
		// The first time an expense type is shown, its object builds its fields. Fields hidden by
		// its attributes are removed, and a hidden rate is reset to home currency. The groups are
		// then laid out and saved into the object, and the four common groups are restored from
		// the clones so the next type starts clean.
		opexp = (TeaExpBase)this.getExpenseObject(currExp.index);
		if (!opexp.fInit_) {
			opexp.init(this, spread);
			this.removeAll(false);
			commonFieldsML_ = null;
			commonFieldsMR_ = null;
			GVector TL = (GVector)commonFieldsTL_.clone();
			GVector BL = (GVector)commonFieldsBL_.clone();
			GVector TR = (GVector)commonFieldsTR_.clone();
			GVector BR = (GVector)commonFieldsBR_.clone();
			if (send2Child()) {
				opexp.onStartEx(drExp);
			}
			if (attr != null) {
				for (i = 0; i < attr.vis_.length; i++) {
					if (!attr.vis_[i]) {
						this.delete(FIELDS[i]);
						if (i == RATE) {
							resetRate();
						}
					}
				}
			}
			this.removeAll(false);
			this.add(commonFieldsTL_);
			this.add(commonFieldsML_);
			this.add(commonFieldsBL_);
			this.add(commonFieldsTR_);
			this.add(commonFieldsMR_);
			this.add(commonFieldsBR_);
			savePanelDef(currExp, getItems());
			commonFieldsTL_ = TL;
			commonFieldsBL_ = BL;
			commonFieldsTR_ = TR;
			commonFieldsBR_ = BR;
			opexp.fInit_ = true;
		}
		// The layout is redone when the panel has been laid out again since the object's layout
		// was saved, and the new positions are saved back into the object.
		if (opexp.layoutCount_ != layoutCount_) {
			GXItem parent = getGPanel();
			this.layoutItem(parent.cx, parent.cy, parent.getOrigCX(), parent.getOrigCY());
			savePanelDef(currExp, getItems());
			opexp.layoutCount_ = layoutCount_;
		}
		this.repaint();
		if (type_ != REVIEW) {
			if (nTab == 1) {
				setCursor(fExp);
			}
			else if (nTab == 2) {
				setCursor(opexp.getCursorItem());
			}
			if (!fillIn) {
				fExp.showList(false);
			}
		}
		else {
			this.setCursor(fEnter);
		}
		// onNew runs only for a fresh fill with fForce; populateFields clears fForce when an item
		// inherits its parent's detail columns.
		if (fillIn && fForce && send2Child()) {
			opexp.onNew(drExp);
		}
		// calcRec must run before setReceipt, which compares the amount against the threshold that
		// calcRec sets.
		expOnDisplay();
		setUSAmount();
		calcRec();
		setReceipt();
		setEnterKey(fillIn);
		// The itemize button stays hidden on a protected row with no items. Otherwise the object's
		// canItemize decides: -1 defers to the expense definition and a value above 0 allows it.
		// REVIEW shows the button only when items exist.
		if (type_ != ITEMIZE) {
			boolean fItem, fNoItems = drExp.isBlank(46);
			if (fNoItems && G.isProtected()) {
				fItem = false;
			}
			else {
				i = opexp.canItemize(drExp);
				if (i == -1) {
					fItem = TccBase.exp.canItemize(key, isCard(drExp));
				}
				else {
					fItem = (i > 0);
				}
				fItem &= (type_ != REVIEW) || !fNoItems;
			}
			fAdd.setVisible(fItem);
			if (fItem) {
				setItemizeButton();
			}
		}
		protectData();
	}

	/**
	 * When VAT is in force and applies to this row, the VAT field is shown and the threshold stays
	 * 0, so the amount test in setReceipt passes for any non-negative amount. Otherwise the
	 * threshold is the expense's amount for E at the row's date.
	 */
	private void calcRec() {
		amtrec_ = 0;
		boolean needVat = TccBase.vat.needVat();
		if (needVat) {
			needVat = doVat(0, drExp, this.getParent(), isCard(drExp), null);
			fVat.setVisible(needVat);
			if (!needVat) {
				fVat.clear();
			}
			else {
				fVat.setLabelc(TccBase.vat.getLabel());
			}
		}
		if (!needVat && currExpense_ != null) {
			amtrec_ = currExpense_.getAmt('E', drExp.getDate(2));
		}
	}

	/**
	 * Recomputes VAT with the typed amount as the last argument (other callers pass
	 * Double.MAX_VALUE), then shows column 8 of the displayed tax row.
	 */
	protected void calcVat() {
		doVat(1, drExp, this.getParent(), isCard(drExp), opexp, fAmt.getNumber());
		GRow ro = TccBase.vat.getDisplayTax();
		if (ro != null) {
			fVat.setNumber(ro.getNumber(8));
		}
	}

	/**
	 * A row flagged B cannot be deleted. Otherwise popdel_ is the answer, reversed when the row's
	 * code appears in the POP_DEL text; with POP_DEL set to N/HTL/, an HTL row returns true and a
	 * row coded XYZ returns false.
	 */
	protected boolean canDelete(GRow grMaster) {
		if (grMaster.getText(90).indexOf('B') != -1) {
			return false;
		}
		boolean r = popdel_;
		String codem;
		// codes listed in POP_DEL reverse the default
		if ((codem = getCode(grMaster)).length() > 0 && popexc_.indexOf(codem) != -1) {
			r = !r;
		}
		return r;
	}

	/**
	 * A non-blank account must match an entry of the combo exactly.
	 */
	private boolean checkAcct() {
		boolean r = true;
		String s;
		if (!fAcct.isBlank()) {
			if (fAcct.findExact((s = fAcct.getText())) == -1) {
				r = error(fAcct, G.gss("UA3", s));
			}
		}
		return r;
	}

	/**
	 * Zero fails only when the amount is required. A negative amount needs the expense to allow
	 * negatives for the row kind ('C' for card rows, 'E' otherwise); with neg2card_, the payment
	 * then switches to a card method and columns 21 and 83 are updated to match.
	 */
	private boolean checkAmount() {
		boolean r = true;
		if (!isVis(fAmt, AMT)) {
			return r;
		}
		if (fAmt.getNumber() == 0) {
			if (isReq(AMT)) {
				r = error(fAmt, GPanel.REQUIRED);
			}
		}
		else {
			if (fAmt.getNumber() < 0) {
				String codem = getCode(drExp);
				TccExp exp = TccBase.exp.get(codem, ExpSelect);
				if (exp != null) {
					if (!exp.getNegative(isCard(drExp) ? 'C' : 'E')) {
						r = error(fAmt, GTextMsg.getText(10));
					}
					else if (neg2card_) {
						fPay.setText((codem = getCardText(drExp.getText(20))));
						drExp.setText(21, "CARD");
						FeProfile.updateCardNo(drExp, 83, codem);
					}
				}
			}
		}
		return r;
	}

	private boolean checkCategory() {
		boolean r = true;
		if (isVis(fCat, CAT)) {
			r = checkRequired(fCat, CAT);
		}
		return r;
	}

	/**
	 * Beyond the required test, with location extensions a domestic location (type 0) that the
	 * user entered, under a US home currency and on a home-currency row, must start with a
	 * two-letter code that stateOk accepts. After that, the object is told the location.
	 */
	private boolean checkCity() {
		boolean r = true;
		if (fCity.isVisible()) {
			if ((r = checkRequired(fCity, CITY))) {
				if (opexp != null && TccExpBase.hasLocEx()) {
					if (findItem(fCity) >= 0) {
						String loc = fCity.getText();
						int nType = opexp.getLocType();
						// domestic locations must start with a valid state code
						if (!fCity.isProtected() && nType == 0 && us_ && !isInter()) {
							if (loc.length() < 2 || !TccExpBase.stateOk(loc.substring(0, 2))) {
								error(fCity, G.gs("EA38"));
								r = false;
							}
						}
						opexp.updateReas(drExp, loc, nType);
					}
				}
			}
		}
		return r;
	}

	/**
	 * Validates the common fields in a fixed order and stops at the first failure, which has
	 * already shown its message; a protected panel passes. When itemizing is forced outside
	 * ITEMIZE, the amount test is skipped because the items supply the amount.
	 */
	protected boolean checkCommonFields(boolean fChkItem, boolean fChkRate) {
		if (isProtected()) {
			return true;
		}
		if (currExpense_ != null) {
			fChkItem &= !((isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_) && type_ != ITEMIZE);
			if (chkNeg_ && drExp.getNumber(3) < 0 && !currExpense_.getNegative(isCard(drExp) ? 'C' : 'E')) {
				error(fAmt, G.gs("NAF"));
				return false;
			}
		}
		if (!checkExpense()) {
			if (type_ == CARD) {
				fExp.showList(true);
			}
			return false;
		}
		// Card rows outside ITEMIZE skip the date, amount, payment and rate tests, since
		// protectData locks those fields for them; a country is still required whenever the rate
		// is not 1.
		if (isCard(drExp) && type_ != ITEMIZE) {
			boolean r = checkVat() && checkSpouse() && checkRec() && checkCategory() && checkPurpose()
				&& checkVendor() && checkRequired(fCity, CITY);
			if (r) {
				if (fRate.getNumber() != 1) {
					r = checkRequired(fCtry, CTRY);
				}
			}
			return r && checkCtyCur();
		}
		if (!checkDate()) {
			return false;
		}
		if (chkAmt_ && fChkItem) {
			if (checkAmount()) {
				if (!checkVat()) {
					return false;
				}
			}
			else {
				return false;
			}
		}
		if (!checkRec()) {
			return false;
		}
		if (!checkSpouse()) {
			return false;
		}
		if (!checkCategory()) {
			return false;
		}
		if (!checkPurpose()) {
			return false;
		}
		if (type_ == ITEMIZE) {
			if (!checkRequired(fReim, REIM)) {
				return false;
			}
		}
		if (!checkPayment()) {
			return false;
		}
		if (!checkVendor()) {
			return false;
		}
		if (!checkCity()) {
			return false;
		}
		if (chkRate_ && fChkRate) {
			if (!checkExRate()) {
				return false;
			}
		}
		if (fAcct.isVisible()) {
			if (!checkAcct()) {
				return false;
			}
		}
		return checkCtyCur();
	}

	/**
	 * Unless the code is AIR, when both country and city are in use, the row's currency in column
	 * 25 must be the location's country code or one of that country's currencies. Otherwise the
	 * user is asked, and answering No fails the check.
	 */
	private boolean checkCtyCur() {
		boolean r = true;
		if ((type_ == CARD || isVis(fCtry, CTRY)) && isVis(fCity, CITY)) {
			if (!drExp.getText(0).equals("AIR")) {
				String isoC = drExp.getText(25);
				String isoL = TccBase.vat.parseLoc(drExp, true, this.locType_, false)[0];
				// the currency does not belong to the country of the location
				if (!isoL.equals(isoC) && (TccBase.vat.getCurs(isoL).indexOf(isoC) == -1)) {
					String[] errs = {(fCtry.getText()).trim(), TccBase.vat.getCty(isoL)};
					beep();
					yesNoBox(G.gs("EA109"), G.gss("EA110", errs), 10140);
					if (!fYes_) {
						r = false;
					}
				}
			}
		}
		return r;
	}

	private boolean checkDate() {
		return checkRequired(fDate, DATE);
	}

	/**
	 * Skipped in ITEMIZE and CARD, for a hidden or protected rate and for card rows, and a rate
	 * not in the layout is reset to 1. A rate of 0 or less is an error. A rate outside the bounds
	 * in columns 28 and 29, such as 1.2 against 0.9 to 1.1, asks for confirmation unless the rate
	 * is locked or GUtil.de is set.
	 */
	private boolean checkExRate() {
		if (type_ == ITEMIZE || type_ == CARD) {
			return true;
		}
		if (!fRate.isVisible() || fRate.isProtected()) {
			return true;
		}
		if (findItem(fRate) == -1) {
			resetRate();
			return true;
		}
		if (drExp.getText(15).length() > 0) {
			return true;
		}
		double lo = drExp.getNumber(28);
		double hi = drExp.getNumber(29);
		double rate = fRate.getNumber();
		if (rate <= 0) {
			errorBox(G.gs("ERM"));
			return false;
		}
		boolean r = rate < lo | rate > hi, flag = fRateLock_;
		if (r && !flag && !GUtil.de) {
			String[] errs = {f(rate), f(lo), f(hi)};
			yesNoBox(G.gs("ERO"), G.gss("IOO", errs), 10140);
			if (!fYes_) {
				setCursor(fRate);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when no picker applies, an array with a null first element when the user
	 * cancels, or else the chosen text and expense. The + key first opens the list of all picker
	 * expenses; a chosen expense with icat_ then opens its own list from the variable CAT plus its
	 * code.
	 */
	private Object[] checkExpCat(Object O) {
		if (getKey() == '+') {
			Object[] p = popCat(icats_, "");
			if (p[0] == null) {
				return p;
			}
			O = p[1];
		}
		if (O == null) {
			return null;
		}
		TccExp ep = (TccExp)O;
		if (!ep.icat_) {
			return null;
		}
		return popCat(G.vars.getText("CAT" + ep.code_), ep.text_);
	}

	private boolean checkExpense() {
		return checkRequired(fExp, EXP);
	}

	private boolean checkPayment() {
		return checkRequired(fPay, PAY);
	}

	private boolean checkPurpose() {
		if (isVis(fPurpose, PURPOSE)) {
			return checkRequired(fPurpose, PURPOSE);
		}
		return true;
	}

	/**
	 * A blank answer fails when the question is visible and required. A NO answer is tested for
	 * non-card rows, advances, expenses with poprec_ and foreign-currency rows whose expense needs
	 * receipts: a stop expense rejects it, and other expenses require the reason field.
	 */
	private boolean checkRec() {
		boolean r = true;
		String rrec = fRec.getText();
		boolean check = isVis(fRec, REC);
		if (check && rrec.length() == 0 && isReq(REC)) {
			String errs[] = {GPanel.YES, GPanel.NO};
			error(fRec, G.gss("EYN", errs));
			return false;
		}
		if (check && rrec.equals(GPanel.NO)) {
			if (!isCard(drExp) || fAdvance_ || currExpense_.poprec_ || iReq()) {
				if (currExpense_.getStop()) {
					error(fRec, G.gs("RMB"));
					r = false;
				}
				else {
					r = checkRequired(fRecWhy, RECWHY);
				}
			}
		}
		return r;
	}

	/**
	 * Fails only when the field is blank, visible, in the current layout and required; isReq
	 * treats an expense without attributes as requiring every field.
	 */
	private boolean checkRequired(GXItem item, int nFld) {
		boolean r = true;
		if (item.isBlank() && item.isVisible()) {
			if (findItem(item) >= 0 && isReq(nFld)) {
				r = error(item, GPanel.REQUIRED);
			}
		}
		return r;
	}

	/**
	 * Shows the rule paths when checkSet added new ones or when the row is new; cancelling that
	 * display fails the save.
	 */
	private boolean checkRules() {
		return popRev(grExc_, checkSet() | fAddTrans_, /* fBeep */true);
	}

	/**
	 * Builds the set of rows as it will be after this save and runs the rules over it: the current
	 * row is replaced by drExp or drExp is appended, and in ITEMIZE a copy of the parent with the
	 * item added or replaced stands in for it. Returns true when column 44 gained rule rows.
	 */
	private boolean checkSet() {
		int cr0 = drExp.getRow(44).count();
		GRow theExp;
		boolean fAdding = fAddTrans_;
		GRow oCur = fAdding ? null : spread.getCurrent();
		GRow subset = new GRow();
		theExp = this.theExp_;
		for (int i = theExp.count() - 1; i >= 0; i--) {
			subset.addRow(theExp.getRow(i));
		}
		int count = subset.count();
		if (type_ == ITEMIZE) {
			GRow itemrow = (GRow)itemexp_.copy();
			TccExpense parent = (TccExpense)this.getGPanel().getGPanel();
			GRow parentr = null;
			if (!parent.isNew()) {
				parentr = parent.getSpread().getCurrent();
			}
			if (fAdding) {
				itemrow.getRow(46).addRow(drExp);
				if (!parent.isNew()) {
					for (int i = count - 1; i >= 0; i--) {
						if (subset.getRow(i) == parentr) {
							subset.setRow(i, itemrow);
							break;
						}
					}
				}
				else {
					subset.addRow(itemrow);
				}
			}
			else {
				int nRow = itemexp_.getRow(46).find(oCur);
				itemrow.getRow(46).setRow(nRow, drExp);
				if (!parent.isNew()) {
					for (int i = count - 1; i >= 0; i--) {
						if (subset.getRow(i) == parentr) {
							subset.setRow(i, itemrow);
							break;
						}
					}
				}
				else {
					subset.addRow(itemrow);
				}
			}
		}
		else {
			if (!fAdding) {
				for (int i = count - 1; i >= 0; i--) {
					if (subset.getRow(i) == oCur) {
						subset.setRow(i, drExp);
						break;
					}
				}
			}
			else {
				subset.addRow(drExp);
			}
		}
		TccRule.checkExp(grExc_, subset, drExp, oCur, type_ == ITEMIZE ? itemexp_ : null);
		setRev();
		return drExp.getRow(44).count() > cr0;
	}

	/**
	 * The spouse share must have the amount's sign and no larger magnitude. With amount 100, a
	 * share of -5 gives SP4 and 120 gives SP3; with amount -50, a share of -60 gives SP3.
	 */
	private boolean checkSpouse() {
		if (fSpouse != null && fSpouse.isVisible()) {
			if (findItem(fSpouse) < 0) {
				return true;
			}
			boolean r = true;
			double amt = fAmt.getNumber(), spouse = fSpouse.getNumber();
			if ((amt > 0 && spouse < 0) || (amt < 0 && spouse > 0)) {
				return error(fSpouse, G.gs(amt > 0 ? "SP4" : "SP2"));
			}
			if ((amt >= 0 && amt < spouse) || (amt < 0 && amt > spouse)) {
				r = error(fSpouse, G.gs("SP3"));
			}
			return r;
		}
		return true;
	}

	/**
	 * VAT may not exceed the amount in magnitude: amount -40 with VAT 10 passes, while VAT 50
	 * fails.
	 */
	private boolean checkVat() {
		if (!fVat.isVisible()) {
			return true;
		}
		if (findItem(fVat) < 0) {
			return true;
		}
		boolean r = true;
		if (Math.abs(fAmt.getNumber()) < Math.abs(fVat.getNumber())) {
			r = error(fVat, G.gs("SP5"));
		}
		return r;
	}

	/**
	 * Returns false with a message when the vendor is in use and blank; a value starting with '* '
	 * counts as blank.
	 */
	private boolean checkVendor() {
		boolean r = isVis(fVen, VEN) && isVenBlank(drExp);
		if (r) {
			error(fVen, GPanel.REQUIRED);
		}
		return !r;
	}

	/**
	 * Returns the panel to the state with no expense chosen: common layout, new-row mode, and no
	 * items or rule rows.
	 */
	protected void clearExpense() {
		setItems((GVector)commonFields_.clone());
		fExp.clear();
		fExp.setProtect(false);
		fAmt.setVisible(true);
		fDate.setVisible(true);
		setFreeze(false);
		fAmt.clear();
		setVis(false);
		fAddTrans_ = true;
		setEnterKey(true);
		lastExpense_ = null;
		fReim.clear();
		opexp = null;
		drExp.setRow(46, null);
		drExp.setRow(44, null);
		if (type_ == NORMAL) {
			setItemizeButton();
			fAdd.setVisible(false);
		}
		fStatus.clear();
	}

	/**
	 * Fills derived columns before a row goes to the spread: the ledger and employee id always,
	 * and outside REVIEW also the payment code, reimbursement text and code, category tag, vendor
	 * tag, euro rate and VAT.
	 */
	private void completeFields(GRow exp, TccExp currExp) {
		exp.setText(18, currExp.getLedger());
		exp.setText(11, empid_);
		if (type_ != REVIEW) {
			boolean fCard = isCard(exp);
			if (type_ == NORMAL) {
				updatePayInfo(exp);
			}
			String reim = exp.getText(12);
			if (reim.length() == 0) {
				reim = currExp.redef_;
				exp.setText(12, reim);
			}
			exp.setText(13, reim_.findRow(1, reim).getText(0));
			exp.setText(77, "N");
			G.text2tag(currExp.catname_, exp, 104, 33);
			if (type_ == NORMAL || type_ == CARD) {
				// A card row keeps its vendor text in column 23, prefixed with OTH: when that text
				// equals G.getListText for it; other rows get column 23 derived from column 22
				// through text2tag.
				boolean vOff = true;
				if (fCard) {
					String sname = exp.getText(23);
					if (sname.length() > 0) {
						if (!sname.startsWith("OTH:") && sname.equals(G.getListText(currExp.venname_, sname))) {
							exp.setText(23, "OTH:" + sname);
						}
						vOff = false;
					}
				}
				if (vOff) {
					G.text2tag(currExp.venname_, exp, 23, 22, "OTH:");
				}
			}
			setEuro(exp);
			doVat(1, exp, getParent(), fCard, opexp);
		}
	}

	/**
	 * Takes focus off the item and removes it from the first of the four common groups that holds
	 * it.
	 */
	protected void delete(GXItem item) {
		item.focusOff();
		if (commonFieldsTL_.removeElement(item)) {
			return;
		}
		if (commonFieldsBL_.removeElement(item)) {
			return;
		}
		if (commonFieldsTR_.removeElement(item)) {
			return;
		}
		if (commonFieldsBR_.removeElement(item)) {
			return;
		}
	}

	/**
	 * Queues the card key for onOpen and removes the last row in theExp_ that carries that key; it
	 * returns true in every case.
	 */
	protected boolean deleteExpenseFromCard(GRow T) {
		String cardKey = T.getText(15);
		boolean r = true;
		stacked_.addElement(cardKey);
		GRow theExp = this.theExp_;
		for (int i = theExp.count() - 1; i >= 0; i--) {
			if (theExp.getRow(i).getText(15).equals(cardKey)) {
				theExp.delete(i);
				break;
			}
		}
		return r;
	}

	/**
	 * Double.MAX_VALUE is passed as the last argument when no amount is given.
	 */
	private boolean doVat(int fcalc, GRow exp, GRow parent, boolean fCard, TccExpBase op) {
		return doVat(fcalc, exp, parent, fCard, op, Double.MAX_VALUE);
	}

	/**
	 * item is true only when the list for this location type is registered and the visible city
	 * has a selected object.
	 */
	private boolean doVat(int fcalc, GRow exp, GRow parent, boolean fCard, TccExpBase op, double cb) {
		boolean fVis = isVis(fCity, CITY), item = false;
		if (locType_ == -1) {
			return false;
		}
		if (locReg_ != null && locReg_[locType_] && fVis) {
			item = fCity.getSelectedObject() != null;
		}
		return TccBase.vat.doVat(fcalc, exp, parent, fCard, homecurc_, fVis, locType_, op, item, cb);
	}

	/**
	 * Euro conversion applies only in NORMAL mode, with a home euro rate, a visible rate and a
	 * country other than the home one.
	 */
	private boolean euroApply(GRow exp) {
		return !(euro_ == -1 || type_ != NORMAL || !fRate.isVisible() || exp.getText(26).equals(homecur_));
	}

	/**
	 * Relabels fields when the current expense or the card state changed. It first restores labels
	 * and tips changed for the previous expense, skipping fields the new attributes override, and
	 * then applies the new ones. The object's onDisplayEx runs on every call.
	 */
	public void expOnDisplay() {
		if (opexp != null) {
			TccExp currExpense = currExpense_;
			boolean card = isCard(drExp);
			if (currExpense != null && (currExpense != lastExp_ || lastType_ != card)) {
				lastExp_ = currExpense;
				lastType_ = card;
				TccExpAttr attr = getAttr(currExpense);
				// restore labels and tips changed for the previous expense
				for (int i = 0; i < 2; i++) {
					if (fAttChg_[i]) {
						for (int e = 0; e < FLD_CNT; e++) {
							if (attchg_[i][e]) {
								if (i == 0) {
									if (attr == null || attr.str_[e][0] == null) {
										FIELDS[e].setLabelc(FLD_ATT[e][i]);
									}
								}
								else {
									if (attr == null || attr.str_[e][1] == null) {
										FIELDS[e].setTipText(FLD_ATT[e][i]);
									}
								}
								attchg_[i][e] = false;
							}
						}
						fAttChg_[i] = false;
					}
				}
				String vname = currExpense.vendorText_;
				FIELDS[VEN].setLabelc((vname.length() > 0 ? vname : FLD_ATT[VEN][0]));
				if (attr != null) {
					StringBuffer sb = new StringBuffer(80);
					for (int e = 0; e < FLD_CNT; e++) {
						if (attr.str_[e][0] != null) {
							sb.setLength(0);
							sb.append(attr.str_[e][0]);
							FIELDS[e].setLabelc(new String(sb));
							attchg_[0][e] = true;
							fAttChg_[0] = true;
						}
						if (attr.str_[e][1] != null) {
							FIELDS[e].setTipText(attr.str_[e][1]);
							attchg_[1][e] = true;
							fAttChg_[1] = true;
						}
					}
				}
			}
			if (send2Child()) {
				opexp.onDisplayEx(drExp);
			}
		}
	}

	/**
	 * Empties the shared childs_ list, which drops every instance from it, not only this one.
	 */
	protected void freeRes() {
		childs_.setSize(0);
		super.freeRes();
	}

	TccExpAttr getAttr(TccExp exp) {
		return exp.getAttr(isCard(drExp));
	}

	/**
	 * With ROWS 12 and ADDROWS 0, the height is 9 + 19 * 12 - 1 = 236.
	 */
	public int getCalcCY() {
		int n1 = 9;
		int n2 = 19;
		return n1 + n2 * (ROWS + ADDROWS) - 1;
	}

	/**
	 * Returns a card payment text: pname when it already names a CARD method, else the first CARD
	 * method in the expense's payment list, else the first CARD row of the list. Any exception
	 * leaves pname as it was given.
	 */
	private String getCardText(String pname) {
		try {
			GRow pay = pay_.findRow(1, pname);
			if (pay == null || !pay.getText(0).equals("CARD")) {
				TccExp currExp = currExpense_;
				if (currExp != null) {
					String[] plist = currExp.paylist_;
					int i = 0;
					for (; i < plist.length; i++) {
						if ((pay = pay_.findRow(1, plist[i])) != null && pay.getText(0).equals("CARD")) {
							break;
						}
					}
					if (i == plist.length) {
						pay = null;
					}
				}
				if (pay == null) {
					pay = pay_.findRow(0, "CARD");
				}
			}
			pname = pay.getText(1);
		} catch (Exception e) {
		}
		return pname;
	}

	protected String getCode() {
		return getCode(drExp);
	}

	protected static String getCode(GRow T) {
		return T.getText(0);
	}

	protected TccExp getExp() {
		return currExpense_;
	}

	public boolean[] getExpSelect() {
		return ExpSelect;
	}

	/**
	 * On first request, loads the object class that the expense definition names from the exc.tea
	 * package and caches it by index; the result is null when the index has no definition.
	 */
	public Object getExpenseObject(int nIdx) {
		TccExpBase op = (TeaExpBase)expObjects_.elementAt(nIdx);
		if (op == null) {
			TccExp data = TccBase.exp.get(nIdx);
			if (data != null) {
				String sobject = data.getObject();
				op = (TeaExpBase)TccBase.loadObject("exc.tea." + sobject);
				op.setData(data);
				expObjects_.setElementAt(op, nIdx);
			}
		}
		return op;
	}

	protected boolean getFlagC() {
		return flagC_;
	}

	protected Object getInstance() {
		return opexp;
	}

	protected int getMsg() {
		return msg_;
	}

	/**
	 * Returns the layout saved in the expense's object, or a fresh copy of the common layout when
	 * none has been saved yet.
	 */
	private GVector getPanelDef(TccExp currData) {
		GVector parms = ((TeaExpBase)getExpenseObject(currData.index)).getItems();
		if (parms != null) {
			return parms;
		}
		return (GVector)commonFields_.clone();
	}

	public GRow getParent() {
		if (type_ != ITEMIZE) {
			return null;
		}
		return ((TccItemize)spread).getParent();
	}

	/**
	 * Looks up the payment code for the row's payment text, giving CASH when the text is not in
	 * the list.
	 */
	private String getPayCode(GRow meth) {
		String paym = "";
		GRow pay = pay_.findRow(1, meth.getText(20));
		if (pay == null) {
			paym = "CASH";
		}
		else {
			paym = pay.getText(0);
		}
		return paym;
	}

	protected GRow getRoot() {
		return itemexp_;
	}

	protected GSpreadInt getSpread() {
		return spread;
	}

	public GVector getStack() {
		return stacked_;
	}

	protected String getSubject() {
		String subj = "";
		if (opexp != null) {
			subj = opexp.getSubject(drExp);
		}
		return subj;
	}

	/**
	 * Flags are single characters in column 90; this class tests A, B and C.
	 */
	protected static boolean hasFlag(GRow data, char c) {
		return data.getText(90).indexOf(c) != -1;
	}

	private boolean iReq() {
		return currExpense_.irec_ && isInter();
	}

	/**
	 * In ITEMIZE the card key of the parent row decides.
	 */
	public boolean isCard(GRow exp) {
		if (exp == null) {
			return false;
		}
		if (type_ == ITEMIZE) {
			exp = this.getParent();
		}
		return (exp.getText(15).length() > 0);
	}

	/**
	 * False when there are no items. In CARD mode with flag C, every item must also have an
	 * expense code in column 0.
	 */
	private boolean isComplete() {
		boolean r = true;
		GRow ro;
		if (drExp.isBlank(46)) {
			r = false;
		}
		else if (type_ == CARD && hasFlag(drExp, 'C')) {
			ro = drExp.getRow(46);
			for (int i = (ro.count() - 1); i >= 0; i--) {
				if (ro.getRow(i).isBlank(0)) {
					r = false;
					break;
				}
			}
		}
		return r;
	}

	private boolean isEuro(GRow exp) {
		boolean r = false;
		if (euroApply(exp)) {
			r = ((GExr)G.exr.get(exp.getText(25))).getEuroRate() != -1;
		}
		return r;
	}

	/**
	 * True when the row's currency code differs from the home code.
	 */
	private boolean isInter() {
		return !drExp.getText(25).equals(homecurc_);
	}

	protected boolean isNew() {
		return fAddTrans_;
	}

	/**
	 * Without attributes, every field counts as required.
	 */
	private boolean isReq(int fld) {
		TccExpAttr cs;
		if (currExpense_ != null && (cs = getAttr(currExpense_)) != null) {
			return cs.req_[fld];
		}
		return true;
	}

	protected boolean isType(int type) {
		return type_ == type;
	}

	protected boolean isVenBlank(GRow exp) {
		String vendor = exp.getText(22);
		return vendor.length() == 0 || vendor.startsWith("* ");
	}

	public boolean isVis(GXItem fld) {
		return isVis(fld, -1);
	}

	/**
	 * A field counts only when the attributes allow it (nfld -1 skips that test) and it is
	 * visible, editable and in the current layout.
	 */
	private boolean isVis(GXItem fld, int nfld) {
		boolean yes = true;
		if (currExpense_ != null && nfld != -1) {
			TccExpAttr cs = getAttr(currExpense_);
			if (cs != null) {
				yes = cs.vis_[nfld];
			}
		}
		return yes && fld.isVisible() && fld.isEditable() && findItem(fld) != -1;
	}

	/**
	 * After the base layout, sizes the expense list: it opens upward when there is more room above
	 * (never in CARD) and shows as many rows as the space divided by the line height. With 300
	 * above, 150 below and a height of 12, that gives an upward list of 25 rows. Any failure is
	 * ignored.
	 */
	public void layoutItem(int cxParent, int cyParent, int cxOrig, int cyOrig) {
		super.layoutItem(cxParent, cyParent, cxOrig, cyOrig);
		try {
			int cyLine = getGraphicsSpace().getFontMetrics().getAscent();
			int top = fExp.y;
			GXItem parent;
			for (GXItem item = this; (parent = item.getGPanel()) != null; item = parent) {
				top += item.y;
			}
			final int h1 = this.cy - fExp.bottom();
			// open the expense list upwards when there is more room above
			final boolean fUp = top > h1;
			fExp.setPopUp(fUp && type_ != CARD);
			fExp.setRows((fUp ? top : h1) / cyLine);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads a row, sets the amount decimals from its currency and takes the snapshot.
	 */
	private void loadExp(GRow exp) {
		drExp.load(exp);
		setDecs(((GExr)G.exr.get(drExp.getText(25))).getDecimal());
		saveExp(null);
	}

	protected void loadExpenses() {
		loadExpenses(false);
	}

	/**
	 * When exactly one expense is available, it is selected at once by posting 10000.
	 */
	protected void loadExpenses(boolean fForce) {
		icats_ = loadExpensesEx(fExp, fForce);
		if (fExp.count() == 1) {
			TccExp ep = (TccExp)fExp.getObject(0);
			postMessage(10000, ep.code_, null, ep);
		}
	}

	/**
	 * Lists the selected expenses, skipping child expenses unless fForce is set and, in NORMAL
	 * mode, those with pop_. Picker expenses get a + prefix and trailing dots, and their codes are
	 * returned, so codes X1 and X2 give /X1/X2.
	 */
	protected String loadExpensesEx(GCombo combo, boolean fForce) {
		combo.removeAll();
		int i, count = TccBase.exp.count();
		StringBuffer icats = new StringBuffer();
		boolean fNormal = type_ == NORMAL;
		for (i = 0; i < count; i++) {
			if (ExpSelect[i]) {
				TccExp exp;
				if ((exp = TccBase.exp.get(i)) != null && (fForce || !exp.child_)) {
					if (!fNormal || !exp.pop_) {
						String sname = exp.text_;
						if (exp.icat_) {
							sname = "+" + sname + " ...";
							icats.append('/');
							icats.append(exp.code_);
						}
						combo.add(sname, exp);
					}
				}
			}
		}
		return new String(icats);
	}

	/**
	 * Dispatches widget and internal messages. r1 is the result, and r2 marks messages that are
	 * also passed to the expense object's onChange when r1 holds.
	 */
	public boolean onChange(int msg, Object s1, Object s2, Object o3) {
		String sNew = getText(s1);
		getText(s2);
		boolean r1 = true, r2 = false;
		switch (msg) {
		case 555:
			fBool_ = sNew.equals(GPanel.CLOSE);
			break;
		// 500 and 502 follow the itemize popup: 500 for this row, 502 for a card charge opened
		// from 21001. When the popup closed with CLOSE in an editable creating session, item
		// totals are copied up: g[0] to g[3] go into columns 3, 4, 7 and 8, and g[4] goes to VAT
		// when VAT sums to the parent.
		case 500:
		case 502: {
			msg_ = msg;
			boolean fShown = false;
			if (fBool_ && GUtil.isCreating() && !isProtected() && !getFreeze()) {
				GRow ro, ge;
				if (msg == 500) {
					ge = drExp;
				}
				else {
					ge = grItem_;
				}
				ro = ge.getRow(46);
				int i, nCount = ro.count();
				if (nCount > 0) {
					GRow c;
					double[] g = new double[5];
					TccItemize.calcTotal(ro, g);
					ge.setNumber(3, g[0]);
					ge.setNumber(4, g[1]);
					ge.setNumber(7, g[2]);
					ge.setNumber(8, g[3]);
					if (TccBase.vat.sum2parent()) {
						fVat.setNumber(g[4]);
						ge.setNumber(85, g[4]);
					}
					fAmt.setNumber(g[0]);
					fSpouse.setNumber(g[2]);
					opexp.sumItemize(ge);
					if (neg2card_ && g[1] < 0) {
						String sCard = pay_.findRow(0, "CARD").getText(1);
						ge.setText(20, sCard);
						ge.setText(21, "CARD");
						FeProfile.updateCardNo(ge, 83, sCard);
					}
					updateChildPay(ge);
					String state0 = null, state1;
					int sCnt = 0;
					String sCard = ge.getText(15), sRec = ge.getText(17);
					String sAttach = ge.getText(16);
					boolean fPD = (getCode(ge).equals("ADV") || getCode(ge).equals("ADC")), fReim = false;
					// pass the header values down to the items
					for (i = 0; i < nCount; i++) {
						c = ro.getRow(i);
						c.setText(15, sCard);
						if (!fPD) {
							c.setText(17, sRec);
							c.setText(16, sAttach);
						}
						// Column 24 of the header is set only when every item has the same value:
						// items A, A give A, while A, B counts one change and gives a blank.
						state1 = c.getText(24);
						if (i == 0) {
							state0 = state1;
						}
						else if (!state0.equals(state1)) {
							state0 = state1;
							sCnt++;
						}
						fReim |= c.getText(13).equals("REIM");
					}
					// For a card charge, each item is added as its own row tagged with the card
					// key, the charge is written back into theExp_ and replaced on the card side,
					// and the panel is cleared.
					if (msg == 502) {
						ge.setText(24, sCnt > 0 ? "" : state0);
						spread.deleteCardKey(sCard);
						spread.setBlock(true);
						for (i = 0; i < nCount; i++) {
							c = ro.getRow(i);
							completeFields(c, TccBase.exp.get(getCode(c)));
							c.setText(81, sCard);
							addExpense(c, true, false);
						}
						spread.setBlock(false);
						theExp_.setRow(theExp_.find(grItem_), grItem_);
						((TccCard)G.createObject("exc.tea.TccCard")).replaceItem(ge);
						clearExpense();
						postMessage(503);
					}
					else {
						if (msg == 500) {
							ge.setText(24, sCnt > 0 ? "" : state0);
							// An itemized row is reimbursable when any of its items is.
							String sReim = fReim ? "REIM" : "NORE";
							ge.setText(12, reim_.findRow(0, sReim).getText(1));
							ge.setText(13, sReim);
							setUSAmount();
							setReceipt();
						}
					}
				}
				// After itemizing, the row is validated and saved through 11002, which runs the
				// rule check without the forced-itemize test of 40000.
				if (msg == 500) {
					r1 = true;
					if (!send2Child()) {
						r1 = checkCommonFields(true, true);
					}
					if (r1) {
						expOnDisplay();
						fShown = true;
						if (send2Child()) {
							r1 = opexp.onCheck(drExp);
						}
						if (r1) {
							if ((r1 = onChange(11002, "", null, null))) {
								if (spread.isNormal()) {
									fAddTrans_ = false;
								}
								setEnterKey(fAddTrans_);
								if (!spread.applyingMore()) {
									postMessage(501);
								}
							}
						}
					}
					protectData();
				}
			}
			if (msg == 500) {
				if (!fShown) {
					expOnDisplay();
				}
				setItemizeButton();
			}
			break;
		}
		case 501:
			GUtil.sleep(500);
			infoBox(G.gs("AP2"), G.gs("YEH"));
			break;
		case 503:
			GUtil.sleep(500);
			infoBox(G.gs("AP2"), G.gs("YIH"));
			break;
		case 22100: {
			TccComments ord = (TccComments)G.createObject("exc.tea.TccComments");
			ord.setSubject(getSubject());
			pop(ord, G.gs("NLF"));
			break;
		}
		case 2500:
			if (fExp.isBlank()) {
				fExp.showList(true);
			}
			break;
		// 10001 clears fRunSetCellData_ and then takes the same path as 10000.
		case 10001:
			fRunSetCellData_ = false;
		case 10000:
			// Picker expenses and the + key replace the choice with the one picked; a cancel ends
			// the handling here.
			if (o3 != null) {
				if (getKey() == '+' || ((TccExp)o3).icat_) {
					this.setCursor(fEnter);
					Object[] p = checkExpCat(o3);
					this.setCursor(fExp);
					if (p != null) {
						if (p[0] == null) {
							break;
						}
						fExp.setText(sNew = (String)p[0]);
						o3 = p[1];
					}
				}
				if (fExp != null) {
					setVis(!fExp.isBlank());
				}
				// A different expense starts a new row unless flagC_ is set.
				if (!sNew.equals(lastExpense_) && spread.isNormal()) {
					if (!flagC_) {
						fAddTrans_ = true;
						setEnterKey(true);
					}
				}
				if (sNew.length() != 0) {
					// Choosing the expense already shown does nothing: leaving the field unchanged
					// would lay out a card charge again and make it look edited. In CARD mode the
					// items are re-coded for the chosen expense.
					if (sNew.equals(lastExpense_)) {
						break;
					}
					lastExpense_ = sNew;
					if (type_ == CARD) {
						resetExpenseItems(drExp, (TccExp)o3);
					}
					TccExp currData = (TccExp)o3;
					setPicture(currData);
					if (currData != null) {
						String key = currData.code_;
						if (drExp != null) {
							drExp.setText(0, key);
						}
						setItems(getPanelDef(currData));
						buildPanel(currData, !flagC_, 1, populateFields(currData));
					}
				}
			}
			break;
		// Date change: equal old and new values do nothing. A new date on a normal spread outside
		// ITEMIZE starts a new row when newtrg_ is set, dropping the items and rule rows.
		case 10010:
			if (s1 != null) {
				double d = ((Double)s1).doubleValue();
				if (s2 != null && d == ((Double)s2).doubleValue()) {
					break;
				}
				if (d != lastDate_ && type_ != ITEMIZE && spread.isNormal()) {
					fAddTrans_ |= newtrg_;
					setEnterKey(fAddTrans_);
					lastDate_ = d;
					if (fAddTrans_) {
						drExp.setRow(46, null);
						drExp.setRow(44, null);
					}
					if (type_ == NORMAL || type_ == CARD) {
						setItemizeButton();
					}
					if (fAddTrans_) {
						if (send2Child()) {
							if (opexp != null) {
								opexp.onNew(drExp);
							}
						}
					}
				}
				if (type_ == NORMAL) {
					protectData(false, false);
				}
				fDateText.setText(" " + fDate.getDayName());
				r2 = true;
			}
			break;
		// Vendor edit: clears the vendor tag and stores the text under the list name plus _L,
		// which populateFields uses as the next default.
		case 10040:
			drExp.clear(23);
			if (currExpense_ != null) {
				G.vars.setVar(currExpense_.venname_ + "_L", sNew);
			}
			fVendorChanged_ = true;
			r2 = true;
			break;
		// City edit: a changed receipt threshold refreshes the receipt question, and the object
		// may reject the city.
		case 10050: {
			fCityChanged_ = true;
			r2 = true;
			double cost = amtrec_;
			calcRec();
			if (cost != amtrec_) {
				setReceipt();
			}
			if (opexp != null) {
				if (!opexp.cityChanged(getText(s1))) {
					return false;
				}
			}
			break;
		}
		case 10091:
		case 10090: {
			setUSAmount();
			setReceipt();
			r2 = true;
			break;
		}
		case 10060:
			setReceiptWhy(true);
			break;
		case 10070:
			if (sNew.length() != 0) {
				if (fAcct.find(sNew) == -1) {
					onChange(900, null, null, null);
				}
			}
			break;
		// Currency country choice: a non-card row goes back to rate 1 before the new bounds are
		// set.
		case 10080: {
			if (sNew.length() != 0) {
				boolean rcx = homecur_.equals(sNew);
				if (opexp != null) {
					opexp.setCity(rcx, true);
				}
				if (!isCard(drExp)) {
					fRate.setNumber(1);
				}
				setRate();
				setCurrency((GExr)o3);
				setUSAmount();
				if (opexp != null) {
					protectData();
					calcRec();
					setReceipt();
					r2 = true;
				}
			}
			break;
		}
		// Amount edit: the key message 10021 recomputes VAT every time, while 10020 does so only
		// when the value changed.
		case 10020:
		case 10021: {
			setUSAmount();
			setReceipt();
			if (msg == 10021 || (msg == 10020 && ((Double)s1).doubleValue() != ((Double)s2).doubleValue())) {
				calcVat();
			}
			r2 = true;
			break;
		}
		// Payment edit: with neg2card_, a negative amount keeps a card method, and the items take
		// the header's payment.
		case 10030:
			r2 = true;
			if (neg2card_ && fAmt.getNumber() < 0) {
				fPay.setText(getCardText((String)s1));
			}
			setReceipt();
			updateChildPay(drExp);
			break;
		// Category edit: the purpose label becomes the CUS text when the category starts with it.
		case 10100: {
			if (currExpense_ != null) {
				G.vars.setVar("CAT_L", sNew);
			}
			String cus = G.gs("CUS");
			fPurpose.setLabelc(sNew.startsWith(cus) ? cus : G.gs("PUR"));
			r2 = true;
			break;
		}
		case 10130:
			setUSAmount();
			break;
		case 10140:
			fYes_ = sNew.equals(GPanel.YES);
			break;
		// Reimbursement edit: when this makes the receipt question appear, the question gets its
		// default answer and the reason is cleared.
		case 10150: {
			boolean fVis = fRec.isVisible();
			setReceipt();
			if (fVis == false && fRec.isVisible()) {
				setDefaultRec(currExpense_, true);
				drExp.clear(41);
				fRecWhy.setVisible(false);
			}
			break;
		}
		// The New button forces an added row and then saves.
		case 10999:
			fAddTrans_ = true;
			r1 = onChange(11000);
			break;
		// Save. 11000 runs the full check of 40000, while 11002 runs only the rule check. With
		// fItemShow_, a row that is an item of a card charge (column 81 set) reopens the charge's
		// itemizing instead.
		case 11000:
		case 11002: {
			msg_ = msg;
			r2 = true;
			boolean fRemove = fEnter.getText().equals(TccCard.REMOVE);
			wasRemoved_ = fRemove;
			if (fItemShow_ && !fRemove && type_ == NORMAL && GUtil.isCreating()) {
				if (!drExp.isBlank(81)) {
					onChange(21001);
					return true;
				}
			}
			if (type_ != REVIEW && currExpense_ != null && !fRemove) {
				completeFields(drExp, currExpense_);
			}
			r1 = true;
			if (msg == 11000) {
				if (type_ != CARD || !fRemove) {
					if (!(r1 = onChange(40000))) {
						break;
					}
				}
			}
			else {
				if (!(r1 = checkRules())) {
					break;
				}
			}
			TccExpBase op;
			GRow oExp;
			if (currExpense_ != null) {
				String tcode;
				fRunSetCellData_ = true;
				// Columns 16 to 34 of the header, except 18, 19 and 24, are copied to each item
				// (from column 18 for ADV); a column that fails to copy is skipped.
				if (type_ == NORMAL && msg == 11000) {
					// copy the shared header columns to the items
					GRow ro = drExp.getRow(46);
					int nCount = ro.count();
					for (int i = 0; i < nCount; i++) {
						GRow c = ro.getRow(i);
						int first = 16;
						if (getCode(drExp).equals("ADV")) {
							first = 18;
						}
						for (int sx = first; sx <= 34; sx++) {
							switch (sx) {
							case 18:
							case 19:
							case 24:
								continue;
							}
							try {
								c.field(sx).load(drExp.field(sx));
							} catch (Exception e) {
							}
						}
					}
				}
				// The copy, not drExp itself, goes to the object's hooks and to the spread. The
				// hooks run before and after the add, and any false result aborts the save.
				oExp = (GRow)drExp.copy();
				saveExpData(drExp);
				op = opexp;
				if (type_ == CARD && !fEnter.getText().equals(TccCard.APPLY)) {
					if (!op.onDelete(oExp)) {
						return false;
					}
				}
				else {
					if (!op.onAdding(oExp, fAddTrans_)) {
						return false;
					}
				}
				spread.setBlock(true);
				addExpense(oExp, fAddTrans_, true);
				spread.setBlock(false);
				if (!op.onAdded(oExp, fAddTrans_)) {
					return false;
				}
				if (fAdvance_ && TccItemize.ferror_) {
					return false;
				}
				spread.forceCellVisible();
				// sNew is CARD only when 22000 saves before closing, which skips the follow-up
				// below.
				if (!sNew.equals("CARD")) {
					if (type_ == NORMAL) {
						if (fCityChanged_) {
							if (G.canSave("LOC") && !TccExpBase.hasLocEx()) {
								G.setDatedList("LOC", fCity.getChoices());
							}
							fCityChanged_ = false;
						}
						if (fVendorChanged_) {
							tcode = currExpense_.venname_;
							if (G.canSave(tcode)) {
								G.setDatedList(tcode, fVen.getChoices());
							}
							fVendorChanged_ = false;
						}
						if (spread.isNormal()) {
							fAddTrans_ = false;
							setEnterKey(fAddTrans_);
						}
					}
					else if (type_ == ITEMIZE && fCreating_ && fAddTrans_) {
						String redef = currExpense_.redef_;
						drExp.setText(12, redef);
						if (redef.length() > 0) {
							drExp.setText(13, reim_.findRow(1, redef).getText(0));
						}
						drExp.setNumber(3, 0);
						drExp.setNumber(4, 0);
						drExp.setNumber(85, 0);
					}
					if (type_ != CARD) {
						setCursor(fExp);
					}
					saveExp((GRow)drExp.copy());
				}
			}
			break;
		}
		case 11001:
			close();
			break;
		// Delete: per diem rules may refuse it. With fItemShow_, an item of a card charge removes
		// all of the charge's rows after confirmation and resets the charge; with cdel set, a
		// plain delete asks first.
		case 23000: {
			String sError;
			if ((sError = TccPerDiem.checkDelete(drExp)) != null) {
				errorBox(sError);
				return false;
			}
			boolean r = true;
			if (type_ == NORMAL && fItemShow_) {
				String cardKey = drExp.getText(81);
				if (cardKey.length() > 0) {
					yesNoBox(G.gs("POI"), G.gs("TDO"), 10140);
					if (fYes_) {
						spread.deleteCardKey(cardKey);
						clearExpense();
						resetCard(drExp);
						GRow rowicard = theExp_.findRow(15, cardKey);
						if (rowicard != null) {
							theExp_.delete(theExp_.find(rowicard));
						}
					}
					break;
				}
			}
			boolean fDel = fDelete.getText().equals(GPanel.DELETE);
			if (GUtil.cdel && fDel) {
				yesNoBox(G.gs("CD1"), G.gs("AYS"), 10140);
				if (!fYes_) {
					break;
				}
			}
			if (r) {
				if (fDel && opexp != null) {
					if (!opexp.onDelete(drExp)) {
						break;
					}
				}
				spread.setBlock(true);
				spread.deleteExpense();
				spread.setBlock(false);
			}
			if (type_ == NORMAL) {
				fAddTrans_ = true;
				setEnterKey(true);
			}
			resetCard(drExp);
			if (isCard(drExp)) {
				if (fDel) {
					clearExpense();
				}
			}
			break;
		}
		// Cancel asks for confirmation when the spread has changes in a creating session.
		case 24000:
			fYes_ = true;
			if (GUtil.isCreating() && spread.updated()) {
				yesNoBox(G.gs("CCA"), G.gs("AYC"), 10140, 2);
			}
			if (fYes_) {
				close(GPanel.CANCEL);
			}
			break;
		// Close in ITEMIZE first offers to save a new non-card amount, and it closes when that
		// save succeeds or is declined.
		case 22000:
			if (fCreating_) {
				if (spread.saveOnDone() && fAmt.getNumber() > 0 && fAddTrans_ && !isCard(drExp)) {
					if (promptForSave(false)) {
						r1 = onChange(11000, "CARD", null, null);
					}
				}
			}
			if (r1) {
				close(GPanel.CLOSE);
			}
			break;
		// 900 opens the account picker on the typed text. Its answer arrives as 901 and is written
		// when the account is editable.
		case 900: {
			TeaAccount acct = (TeaAccount)G.createObject("exc.tea.TeaAccount");
			acct.setList(fAcct.getText());
			this.pop(acct, "", 901);
			break;
		}
		case 901:
			if (!sNew.equals(GPanel.CANCEL)) {
				if (!fAcct.isProtected()) {
					fAcct.setText(sNew);
					fAcct.addText(sNew);
				}
			}
			break;
		// Finds the charge row that has this item's card key and is not itself an item, then opens
		// itemizing on it; closing with CLOSE applies the result through 502.
		case 21001: {
			String cardKey = drExp.getText(81);
			GRow theExp = theExp_;
			GRow oExp = null;
			for (int ie = 0, count = theExp.count(); ie < count; ie++) {
				oExp = theExp.getRow(ie);
				if (oExp.getText(15).equals(cardKey) && oExp.isBlank(81)) {
					TccItemize ip = (TccItemize)G.createObject("exc.tea.TccItemize");
					TccExp exp = TccBase.exp.get(getCode(oExp));
					ip.setData(oExp, 1, exp, drExp, opexp, false);
					String sTitle = G.gss("IEX", oExp.getText(1));
					grItem_ = oExp;
					this.pop(ip, sTitle, 555);
					r1 = fBool_;
					if (r1) {
						onChange(502);
					}
					break;
				}
			}
			break;
		}
		case 21003:
			spread.popItemize(drExp);
			break;
		case 40100:
			grExc_.setSize(0);
			return popRev(TccRule.getApplies(grExc_, drExp.getRow(44), GUtil.getWho()), r1, r2);
		// Opens itemizing after a relaxed check. Flag C, an R argument from 40000, or the
		// expense's forced setting decides fForce; the mode argument is 2 for non-card rows and 1
		// for card rows. Afterwards, 500 copies the totals back.
		case 21000:
			msg_ = msg;
			chkAmt_ = chkRate_ = chkNeg_ = false;
			if (opexp != null && send2Child()) {
				r1 = opexp.onCheck(drExp);
			}
			else {
				r1 = checkCommonFields(false, false);
			}
			chkAmt_ = chkRate_ = chkNeg_ = true;
			if (r1) {
				TccItemize ip = (TccItemize)G.createObject("exc.tea.TccItemize");
				String sTitle = G.gss("IEX", fExp.getText());
				boolean fForce = false;
				if (hasFlag(drExp, 'C')) {
					sTitle += "** ---- " + G.gs("EA37");
					fForce = true;
				}
				else if (getText(s1).equals("R")) {
					sTitle += " --- " + G.gs("IOT");
					fForce = true;
				}
				else {
					int iItem = -1;
					if (opexp != null) {
						iItem = opexp.canItemize(drExp);
					}
					if (iItem == -1 && currExpense_ != null) {
						fForce = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
					}
					else {
						fForce = iItem == 2;
					}
				}
				ip.setData(drExp, (drExp.getText(15).length() == 0) ? 2 : 1, currExpense_, (GRow)s2,
					opexp, fForce);
				ip.setProtect(isProtected());
				this.pop(ip, sTitle, 555);
				r1 = fBool_;
				onChange(500);
			}
			break;
		// Full pre-save check. When itemizing is forced in NORMAL or CARD and the items are
		// incomplete, itemizing opens and the save fails; otherwise the rules decide.
		case 40000: {
			boolean r = false;
			if (opexp != null && send2Child()) {
				r = opexp.onCheck(drExp);
			}
			else {
				r = checkCommonFields(true, true);
			}
			int iItem = -1;
			boolean fForce = false;
			if (opexp != null) {
				iItem = opexp.canItemize(drExp);
			}
			if (iItem == -1 && currExpense_ != null) {
				fForce = isCard(drExp) ? currExpense_.pitemforce_ : currExpense_.itemforce_;
			}
			else {
				fForce = iItem == 2;
			}
			// forced itemization must be done before the expense is saved
			if (r && fForce && (type_ == NORMAL || type_ == CARD) && !isComplete()) {
				onChange(21000, "R", null, null);
				r = false;
			}
			else {
				if (r) {
					r = checkRules();
				}
			}
			return r;
		}
		// Unlisted messages go straight to the expense object.
		default:
			r2 = true;
		}
		if (r1 && r2 && opexp != null && send2Child()) {
			r1 = opexp.onChange(msg, s1, s2, o3);
		}
		return r1;
	}

	protected boolean onCheck() {
		boolean r = true;
		if (opexp != null) {
			r = opexp.onCheck(drExp);
		}
		return r;
	}

	/**
	 * Only NORMAL mode checks for unsaved edits. A changed non-card row with an amount may be
	 * saved after a prompt; otherwise the snapshot takes the current row, so the row now compares
	 * equal.
	 */
	public boolean onClose(Object calledFrom) {
		if (type_ != NORMAL) {
			return true;
		}
		boolean r = saveExp_ == null || drExp.isEqual(saveExp_);
		if (!r) {
			r = true;
			if (!fAmt.isBlank() && !isCard(drExp) && promptForSave(true)) {
				r = onChange(11000);
				if (r) {
					infoBox("Information", G.gs(fAddTrans_ ? "ESA" : "ESU"));
				}
			}
			else {
				saveExp_.load(drExp);
			}
		}
		return r;
	}

	/**
	 * Key 2 is passed to the parent panel and reported as handled.
	 */
	public boolean onKey(int key) {
		boolean r = key == 2;
		if (r) {
			getGPanel().onChange(2);
		}
		return r;
	}

	/**
	 * Sets advance mode and accounting, then applies queued card changes inside a spread block.
	 * Row copies are completed and added; with fItemShow_, the items of an itemized charge are
	 * added separately and the charge is updated in theExp_. Strings remove rows by card key. Any
	 * foreign rate turns foreign mode on, and with nothing queued a stacked row is shown instead.
	 */
	public boolean onOpen() {
		boolean fAdv = false;
		if (type_ == ITEMIZE) {
			TccItemize ti = (TccItemize)spread;
			fAdv = ti.te_.code_.equals("ADV") || ti.te_.code_.equals("ADC");
		}
		fAdvance_ = fAdv;
		setAccounting(TccBase.getAccounting("EXPENSE"));
		boolean fReload = false;
		int nCount = stacked_.size();
		spread.setBlock(true, true);
		if (nCount > 0) {
			Object r;
			boolean fForeign = false;
			for (int i = 0; i < nCount; i++) {
				if ((r = stacked_.elementAt(i)) instanceof GRow) {
					GRow c = (GRow)r;
					completeFields(c, TccBase.exp.get(getCode(c)));
					fForeign |= c.getNumber(27) != 1;
					GRow ro = c.getRow(46);
					int kountir = ro.count();
					if (kountir > 0 && fItemShow_) {
						String code = c.getText(15);
						for (int ik = 0; ik < kountir; ik++) {
							GRow d = ro.getRow(ik);
							completeFields(d, TccBase.exp.get((getCode(d))));
							d.setText(81, code);
							addExpense(d, true, false);
						}
						theExp_.setRow(theExp_.find(c), c);
					}
					else {
						addExpense(c, true, /* fMsg */true);
					}
				}
				else {
					spread.deleteCardKey((String)r);
				}
			}
			if (fForeign) {
				TccBase.setForeign(true);
				((TccGeneral)G.createObject("exc.tea.TccGeneral")).lockChecks(false);
			}
			stacked_.setSize(0);
			stackExp_ = null;
			clearExpense();
			if (theExp_.count() == 0) {
				fReload = false;
			}
		}
		else {
			if (stackExp_ != null) {
				fReload = true;
			}
		}
		spread.setBlock(false);
		boolean fRefresh = true;
		if (fReload) {
			fRefresh = false;
			setCellData(stackExp_, null, null, 0, true);
		}
		stackExp_ = null;
		// onStart sets reload_ to true, so the expense list is loaded on the first open.
		if (reload_) {
			loadExpenses();
			reload_ = false;
		}
		setReceiptWhy(false);
		setRate();
		if (fRefresh) {
			expOnDisplay();
		}
		boolean fOk = !(!fReload && fExp.isBlank());
		setVis(fOk);
		if (!fOk && theExp_.count() == 0) {
			fExp.showList(true);
		}
		fCreating_ = GUtil.isCreating();
		// The snapshot taken here is what onClose compares against.
		saveExp_.load(drExp);
		return true;
	}

	/**
	 * Creates the fields on drExp and lays them out group by group (bottom left, bottom right with
	 * the buttons, top left, top right), capturing each group from getItems and removing it before
	 * the next. The four groups are then added together and saved as commonFields_.
	 */
	public void onStart() {
		namecat_ = G.data.getRow("CLM").getText(53);
		if (type_ == CARD || type_ == REVIEW) {
			setPrompt(false);
		}
		drExp = new GRow();
		drExp.setText(0);
		int incr = 19, cyLine = 3;
		int incr_ = incr;
		// Row positions are set once: rows 0 to 2 go at 3, 22 and 41, and with VAT one row is
		// skipped so that row 3 sits at 79 instead of 60.
		if (line[0] == 0) {
			int f = 0;
			for (; f < 3; f++) {
				line[f] = cyLine;
				cyLine += incr_;
			}
			if (TccBase.vat.needVat()) {
				cyLine += incr;
			}
			for (; f < line.length; f++) {
				line[f] = cyLine;
				cyLine += incr_;
			}
		}
		FIELDS[EXP] = fExp = new GCombo(drExp.defineText(1));
		FIELDS[DATE] = fDate = new GDate(drExp.defineDate(2));
		boolean fCalc = G.vars.getText("NUMCALC").equals("Y");
		if (fCalc) {
			FIELDS[AMT] = fAmt = new GNumCalc(drExp.defineNumber(3));
		}
		else {
			FIELDS[AMT] = fAmt = new GNumber(drExp.defineNumber(3));
		}
		FIELDS[REC] = fRec = new GYesNo(drExp.defineText(17, GPanel.YES));
		FIELDS[CAT] = fCat = new GCombo(drExp.defineText(33));
		FIELDS[PURPOSE] = fPurpose = new GEntry(drExp.defineText(34));
		FIELDS[PAY] = fPay = new GCombo(drExp.defineText(20));
		FIELDS[VEN] = fVen = new GCombo(drExp.defineText(22));
		FIELDS[CITY] = fCity = new GCombo(drExp.defineText(30));
		FIELDS[ACCT] = fAcct = new GCombo(drExp.defineText(24));
		FIELDS[CTRY] = fCtry = new GCombo(drExp.defineText(26, homecur_));
		FIELDS[RATE] = fRate = new GNumber(drExp.defineNumber(27));
		if (fCalc) {
			FIELDS[SPOUSE] = fSpouse = new GNumCalc(drExp.defineNumber(7));
		}
		else {
			FIELDS[SPOUSE] = fSpouse = new GNumber(drExp.defineNumber(7));
		}
		FIELDS[USSPOUSE] = fUSSpouse = new GText();
		FIELDS[RECWHY] = fRecWhy = new GEntry(drExp.defineText(41, ""));
		FIELDS[REIM] = fReim = new GCombo(drExp.defineText(12, ""));
		FIELDS[ACCTBUT] = fAcctBut = new GButton();
		FIELDS[RATETEXT] = fRateText = new GText();
		FIELDS[DATETEXT] = fDateText = new GText();
		FIELDS[USAMT] = fUSAmt = new GText();
		FIELDS[VAT] = fVat = new GNumCalc(drExp.defineNumber(85));

		drExp.setText(16, GPanel.YES);

		// The bottom rows start four rows, plus the status row, above the panel's bottom: a height
		// of 236 with one status row gives 236 - 3 - 95 = 138.
		int cy = this.cy - CYMARGIN - incr_ * (4 + STROWS);
		fRec.setLabelc(FLD_ATT[REC][0]);
		fRec.setTipText(FLD_ATT[REC][1]);
		fRec.setMessage(10060);
		this.add(col1, cy, cxYesNo, 18, fRec);

		addBottom(fRec);
		fRecWhy.setLabelc(FLD_ATT[RECWHY][0]);
		add(fRec.right() + 30, cy, 135, 18, fRecWhy);
		addBottom(fRecWhy);
		if (type_ == CARD) {
			fRec.setVisible(false);
		}
		if (type_ == NORMAL || type_ == REVIEW || type_ == CARD) {
			fCat.setLabelc(FLD_ATT[CAT][0]);
			fCat.setTipText(FLD_ATT[CAT][1]);
			fCat.setEntry(false);
			fCat.setMessage(10100);
			fCat.setSearch(true);
			fCat.setRows(15);
			add(col1, cy + incr_, cxcol1, 18, fCat);
			addBottom(fCat);
		}
		if (type_ == NORMAL || type_ == REVIEW || type_ == CARD) {
			fPurpose.setLabelc(FLD_ATT[PURPOSE][0]);
			fPurpose.setTipText(FLD_ATT[PURPOSE][1]);
			this.add(col1, cy + incr_ * 2, cxcol1, 18, fPurpose);
			addBottom(fPurpose);
			setPurpose(TccBase.getPurpose());
		}
		fReim.setLabelc(FLD_ATT[REIM][0]);
		fReim.setTipText(FLD_ATT[REIM][1]);
		fReim.setEntry(false);
		fReim.setMessage(10150);
		add(col1, cy + incr_ * 3, cxcol1, 18, fReim);
		addBottom(fReim);

		commonFieldsBL_ = getItems().copy();
		this.removeAll(false);

		fSpouse.setLabelc(FLD_ATT[SPOUSE][0]);
		fSpouse.setTipText(FLD_ATT[SPOUSE][1]);
		fSpouse.setMessage(10130);
		fSpouse.setKeyMessage(10130);
		add(col2, cy, cxcol2 - 60, 18, fSpouse);
		addBottom(fSpouse);
		drExp.defineNumber(8);
		fUSSpouse.setVisible(false);
		add(col2 + 122, cy + 1, 60, 16, fUSSpouse);
		addBottom(fUSSpouse);
		fAcct.setLabelc(FLD_ATT[ACCT][0]);
		fAcct.setTipText(FLD_ATT[ACCT][1]);
		fAcct.setSearch(true);
		fAcct.setRows(6);
		fAcct.setMessage(10070);
		fAcct.setKeyMessage(10070);
		add(col2, cy + incr_, cxcol2 - 21, 18, fAcct);
		addBottom(fAcct);
		if (!GUtil.isRead() && canUpdate_) {
			fAcct.setProtectPanel(false);
		}
		fAcctBut.setTabable(false);
		fAcctBut.setPicture("minidet2.gif");
		fAcctBut.setBorder(Color.black);
		fAcctBut.setMessage(900);
		add(col2 + fAcct.cx, cy + incr_ + 1, 21, 15, fAcctBut);
		addBottom(fAcctBut);
		fCtry.forceTop();
		fCtry.setLabelc(FLD_ATT[CTRY][0]);
		fCtry.setTipText(FLD_ATT[CTRY][1]);
		if (type_ != NORMAL) {
			fCtry.setProtect(true);
		}
		if (type_ == NORMAL || type_ == CARD) {
			fCtry.setEntry(false);
			fCtry.setSearch(true);
			fCtry.setSave(true);
			fCtry.setRows(20);
			fCtry.setMessage(10080);
			GVector v = G.exr.getContents();
			int size = v.size();
			for (int j = 0; j < size; j++) {
				GExr c = (GExr)v.elementAt(j);
				fCtry.add(c.getText(), c);
			}
		}
		add(col2, cy + 2 * incr_, cxcol2, 18, fCtry);
		addBottom(fCtry);
		fRate.setLabelc(FLD_ATT[RATE][0]);
		fRate.setTipText(FLD_ATT[RATE][1]);
		fRate.setDecimal(fRate6_ ? 6 : 4);
		fRate.setNumber(1);
		fRate.setPositive(true);
		setLowHigh(1, 1, homeexr_);
		if (type_ != NORMAL || fRateLock_) {
			fRate.setProtect(true);
		}
		else {
			fRate.setMessage(10090);
			fRate.setKeyMessage(10091);
		}
		add(col2, cy + 3 * incr_, 0, 18, fRate);
		addBottom(fRate);
		add(col2 + fRate.getSize().width + 5, cy + 3 * incr_, 40, 18, fRateText);
		addBottom(fRateText);
		setForeign(TccBase.getForeign());

		GButtonGroup gbg = new GButtonGroup();
		this.add(gbg);

		int x = 536;
		cy = 15;
		incr_ = incr + 13;
		String text = GPanel.ENTER;
		int msg = 11000;
		if (type_ == CARD) {
			text = G.gs("AP1");
		}
		else if (type_ == REVIEW) {
			text = GPanel.OK;
			msg = 11001;
		}
		int cy1 = 22;
		fEnter = new GButton(text);
		fEnter.setMessage(msg);
		int nButCX = 60;
		// Buttons are centered in the space to the right of x = 536, so a width of 700 places them
		// at 536 + 52 = 588.
		x += (getSize().width - x - nButCX) / 2;
		this.add(x, cy, nButCX, cy1, fEnter);
		if (list_) {
			fEnter.setVisible(false);
			if (!GUtil.isRead()) {
				GButton bt = new GButton(G.gs("EDT"));
				bt.setMessage(21003);
				this.add(x, cy, nButCX, cy1, bt);
				gbg.add(bt);
				gbg.setDefault(bt);
			}
		}
		else {
			gbg.add(fEnter);
			gbg.setDefault(fEnter);
			cy += incr_;
		}
		String sdel = G.vars.getText("POP_DEL");
		popdel_ = !sdel.startsWith("N");
		popexc_ = sdel;
		if (type_ != REVIEW) {
			fDelete = new GButton(GPanel.DELETE);
			fDelete.setMessage(23000);
			fDelete.setEnabled(false);
			if (type_ != CARD || popdel_ || popexc_.length() > 0) {
				this.add(x, cy, nButCX, cy1, fDelete);
				gbg.add(fDelete);
				cy += incr_;
			}
		}
		// A NEWBUT value of the form Y~label~N enables the New button, gives it that label and
		// turns off new rows on a date change.
		if (type_ == NORMAL && fCreating_) {
			newtrg_ = true;
			boolean active = false;
			String but = G.gs("NEW");
			text = G.vars.getText("NEWBUT");
			if (text.length() > 0) {
				active = text.charAt(0) == 'Y';
				if (active) {
					String[] t = GUtil.getTokens(text, '~');
					if (t.length > 1 && t[1].length() > 0) {
						but = t[1];
					}
					if (t.length > 2 && t[2].length() > 0) {
						newtrg_ = t[2].charAt(0) != 'N';
					}
				}
			}
			if (active) {
				fNew = new GButton(but);
				fNew.setMessage(10999);
				fNew.setEnabled(false);
				this.add(x, cy, nButCX, cy1, fNew);
				cy += incr_;
			}
		}
		boolean fPop = GUtil.startsWith(G.vars.getArray("MAIN"), "POP") >= 0;
		switch (type_) {
		case CARD:
		case REVIEW:
		case NORMAL: {
			fAdd = new GButton(ITZ);
			fAdd.setMessage(21000);
			fAdd.setVisible(false);
			this.add(x, cy, nButCX, cy1, fAdd);
			gbg.add(fAdd);
			break;
		}
		case ITEMIZE: {
			fAdd = new GButton(GPanel.CLOSE);
			fAdd.setMessage(22000);
			this.add(x, cy, nButCX, cy1, fAdd);
			gbg.add(fAdd);
			cy += incr_;
			fCancel = new GButton(GPanel.CANCEL);
			fCancel.setMessage(24000);
			this.add(x, cy, nButCX, cy1, fCancel);
			gbg.add(fCancel);
			cy += incr_;
			fNote = new GButton(G.gs("NTS"));
			fNote.setMessage(22100);
			this.add(x, cy, nButCX, cy1, fNote);
			gbg.add(fNote);
			break;
		}
		}
		GText stat;
		(stat = fStatus = new GText()).setBorderStyle(5);
		stat.setJustify(4);
		stat.setFont(G.FONT_BOLD);
		stat.setBackground(statc_[1]);
		if (STROWS > 0) {
			add(4, this.cy - 18 - 2, this.cx - 8, 16, stat);
			addBottom(stat);
		}
		GButton bt;
		(bt = fRev = new GButton()).setPicture("detail1_.gif", 2);
		bt.setText(G.gs("DTL"));
		if (type_ != REVIEW || list_) {
			bt.setTipText(G.gs("DEQ"));
			bt.setMessage(40100);
			this.add(x, this.cy - 29 - incr * STROWS, nButCX, cy1, bt);
			gbg.add(bt);
		}

		commonFieldsBR_ = (GVector)getItems().clone();
		this.removeAll(false);

		fExp.forceTop();
		fExp.setLabelc(FLD_ATT[EXP][0]);
		fExp.setTipText(FLD_ATT[EXP][1]);
		if (type_ == CARD) {
			fExp.setProtect(true);
		}
		else {
			fExp.setSearch(true);
		}
		fExp.setEntry(false);
		fExp.setMessage(10000, 10001);
		reload_ = true;
		this.add(col1, line[EXP], cxcol1, 18, fExp);
		fDate.setLabelc(FLD_ATT[DATE][0]);
		fDate.setTipText(FLD_ATT[DATE][1]);
		double today = G.today();
		stackDate_ = TccPerDiem.getStack();
		fDate.setMessage(10010);
		// Without per diem, the date starts at the stacked date or today. A _WEEK row sets the
		// range to its first and last dates and starts at the first; otherwise the range comes
		// from TccBase.
		if (!TccPerDiem.on_) {
			fDate.setDate(stackDate_ == -1 ? today : stackDate_);
			double dateS = today - 365, dateF = today;
			GRow Rweek;
			double dS, dF;
			if ((Rweek = G.data.getRow("_WEEK")).count() > 0) {
				dS = Rweek.getNumber(0);
				dF = Rweek.getNumber(Rweek.count() - 1);
				fDate.setDate(dS);
				if (type_ == NORMAL) {
					fExp.setText("");
				}
			}
			else {
				double[] f = TccBase.getDateRange();
				dS = f[0];
				dF = f[1];
			}
			fDate.setDateRange(dS, dF);
		}
		this.add(col1, line[DATE], 120, 18, fDate);
		if (type_ == CARD) {
			fDate.setProtect(true);
		}
		this.add(fDate.right() + 1, line[DATE], 40, 18, fDateText);
		fAmt.setLabelc(FLD_ATT[AMT][0]);
		fAmt.setTipText(FLD_ATT[AMT][1]);
		fAmt.setMessage(10020);
		fAmt.setKeyMessage(10021);
		this.add(col1, line[AMT], 120, 18, fAmt);
		if (type_ == CARD) {
			fAmt.setProtect(true);
		}
		if (TccBase.vat.needVat()) {
			add(col1, line[AMT] + incr, 120, 18, fVat);
		}
		drExp.defineNumber(4);
		fUSAmt.setVisible(false);
		add(col1 + 122, line[AMT] + 1, 60, 16, fUSAmt);

		commonFieldsTL_ = (GVector)getItems().clone();
		this.removeAll(false);

		fPay.setLabelc(FLD_ATT[PAY][0]);
		fPay.setTipText(FLD_ATT[PAY][1]);
		if (type_ != NORMAL) {
			fPay.setProtect(true);
		}
		else {
			fPay.setEntry(false);
			fPay.setSearch(true);
			fPay.setMessage(10030);
		}
		this.add(col2, line[EXP], cxcol2, 18, fPay);
		fVen.setLabelc(FLD_ATT[VEN][0]);
		fVen.setTipText(FLD_ATT[VEN][1]);
		fVen.setEntry(true);
		fVen.setSearch(true);
		fVen.setSave(true);
		fVen.setMessage(10040);
		if (type_ != NORMAL) {
			fVen.setProtect(true);
		}
		this.add(col2, line[DATE], cxcol2, 18, fVen);
		fCity.setLabelc(FLD_ATT[CITY][0]);
		fCity.setTipText(FLD_ATT[CITY][1]);
		fCity.setEntry(true);
		fCity.setSearch(true);
		fCity.setSave(true);
		fCity.setMessage(10050);
		GRow row = G.getList("LOC");
		// With location extensions the session's LOC list is emptied instead of being used for the
		// city choices; the user's saved list (the profile's row) stays as it is.
		if (!TccExpBase.hasLocEx()) {
			int count = row.count();
			for (int ie = 0; ie < count; ie++) {
				fCity.add(row.getRow(ie).getText(1));
			}
		}
		else {
			G.setList(new GRow(), "LOC");
		}
		if (type_ != NORMAL) {
			fCity.setProtect(true);
		}
		this.add(col2, line[AMT], cxcol2, 18, fCity);

		fPic = new GPicture();
		fPic.setResize(48);
		this.add(8, line[DATE] + 9 - 16, fPic);
		fCardPic = new GPicture();
		this.add(18, fPic.top() + 34, fCardPic);

		commonFieldsTR_ = (GVector)getItems().clone();
		this.removeAll(false);
		this.add(commonFieldsTL_);
		this.add(commonFieldsBL_);
		this.add(commonFieldsTR_);
		this.add(commonFieldsBR_);
		commonFields_ = (GVector)getItems().clone();

		setButtons();
		setSpouse(TccBase.getSpouse());
		// A default currency from SPR_DEFCUR makes a new NORMAL form start in foreign mode with
		// that currency.
		if (type_ == NORMAL && fCreating_) {
			String text2 = G.vars.getText("SPR_DEFCUR");
			if (text2.length() > 0) {
				GExr exr = (GExr)G.exr.get(text2);
				if (exr != null) {
					fCtry.setText(exr.getText());
					setCurrency(exr);
					setForeign(true);
				}
			}
		}
	}

	/**
	 * Opens the category picker for the '/'-separated codes. It returns the text and the expense
	 * on OK; otherwise it clears the form and returns null in both slots.
	 */
	private Object[] popCat(String iCategories, String title) {
		TccExpCat ec = new TccExpCat();
		String[] toks = GUtil.getTokens(iCategories, '/');
		ec.setData(iCategories);
		String sTitle = title;
		char sCh[] = sTitle.toCharArray();
		// trim leading and trailing non alphanumerics from the title
		int iF = 0;
		for (; iF < sCh.length; iF++) {
			if (Character.isLetterOrDigit(sCh[iF])) {
				break;
			}
		}
		// For example, +Meals ... is trimmed to Meals.
		int iL = sCh.length - 1;
		for (; iL >= 0; iL--) {
			if (Character.isLetterOrDigit(sCh[iL])) {
				break;
			}
		}
		// The height is 50 plus 14 per token, kept between 120 and 500: 10 tokens give 190, and 40
		// give 610, which is capped at 500.
		ec.setSize(267, Math.min(500, Math.max(120, 50 + toks.length * 14)));
		pop(ec, (title = sTitle.substring(iF, iL + 1)), -1);
		Object[] p = new Object[2];
		if (getClose().equals(GPanel.OK)) {
			TccExp ep = ec.getData();
			p[0] = ep.text_;
			p[1] = ep;
		}
		else {
			p[0] = null;
			clearExpense();
		}
		return p;
	}

	/**
	 * Shows the rule paths when r is true or when any path's rule is not met; the title key
	 * depends on TccRule.hasQ and hasE. Returns false only when the display closes with CANCEL.
	 */
	private boolean popRev(GRow rpaths, boolean r, boolean fBeep) {
		int count = rpaths.count();
		if (count > 0) {
			if (!r) {
				for (int ir = count - 1; ir >= 0; ir--) {
					GRow path = rpaths.getRow(ir);
					if (!TccRule.isOk(TccRule.getRule(path), path)) {
						r = true;
					}
				}
			}
			if (r) {
				TccExcBase grid = (TccExcBase)G.createObject("exc.tea.TccExcBase");
				grid.setSize(630, rpaths.count() > 1 ? 310 : 155);
				for (int ie = count - 1; ie >= 0; ie--) {
					rpaths.getRow(ie).setObject(7, drExp);
				}
				grid.setData(rpaths);
				String s = "RV0";
				if (!TccRule.hasQ) {
					s = "RV1";
				}
				if (!TccRule.hasE) {
					s = "RV2";
				}
				if (fBeep) {
					beep();
				}
				pop(grid, G.gs(s));
				String sClose = getClose();
				if (sClose.equals(GPanel.CANCEL)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Clears drExp for a newly chosen expense while keeping the code, text, date, reimbursement,
	 * payment, vendor, account, currency, rate and bounds, city, category and purpose columns (and
	 * the amounts too when flagC_ is set), then applies defaults. Returns false when an ITEMIZE
	 * item uses the same object class as its parent, after copying the parent's columns 47 to 74.
	 */
	private boolean populateFields(TccExp currExp) {
		String sCode = currExp.code_;
		if (type_ != CARD) {
			int i = 0, nCount = drExp.count();
			for (; i < nCount; i++) {
				switch (i) {
				// kept as they are
				case 0:
				case 1:
				case 2:
				case 12:
				case 20:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 104:
					break;
				case 3:
				case 4:
				case 85: {
					if (!flagC_) {
						drExp.clear(i);
					}
					break;
				}
				case 44:
				case 46:
				case 106: {
					drExp.setRow(i, null);
					break;
				}
				// Columns 91 and 92 are kept in ITEMIZE; in other modes they fall through and are
				// cleared.
				case 91:
				case 92:
					if (type_ == ITEMIZE) {
						break;
					}
				default:
					drExp.clear(i);
					break;
				}
			}
		}
		if (type_ == NORMAL) {
			// The vendor default is the one in the last saved row of this type, or else the last
			// vendor typed for its list.
			GRow exp = restoreExpData(sCode);
			if (currExp != null) {
				drExp.setText(20, currExp.paydef_);
			}
			setCatDef(currExp);
			if (exp != null) {
				drExp.setText(22, exp.getText(22));
			}
			else if (currExp != null) {
				drExp.setText(22, G.vars.getText(currExp.venname_ + "_L"));
			}
			else {
				return true;
			}
		}
		else if (type_ == CARD) {
			setCatDef(currExp);
		}
		drExp.setRow(43, null);
		drExp.setRow(44, null);
		drExp.setRow(45, null);
		if (type_ != CARD) {
			drExp.setRow(46, null);
		}
		setDefaultRec(currExp, true);
		drExp.setText(16, GPanel.YES);
		drExp.setText(41, "");
		if (type_ == ITEMIZE) {
			String itemsCode = getCode(itemexp_);
			TccExp ep = TccBase.exp.get(itemsCode);
			if (ep.getObject().equals(currExp.getObject())) {
				drExp.load(itemexp_, 47, 74);
				return false;
			}
			drExp.setText(90, itemexp_.getText(90));
		}
		return true;
	}

	/**
	 * Asks whether to save the current amount, and returns false without asking outside creating
	 * mode or for a zero amount. With fPrompt false, the box is placed near the panel's top left.
	 */
	private boolean promptForSave(boolean fPrompt) {
		if (!GUtil.isCreating()) {
			return false;
		}
		if (fAmt.getNumber() == 0) {
			return false;
		}
		String[] info = {fExp.getText(), G.format(fAmt)};
		messageBox(G.gs("ACE"), G.gss(fAddTrans_ ? "DYW" : "DYQ", info), 531, 10140,
			fPrompt ? 0 : left() + 20, fPrompt ? 0 : top() + 25);
		return fYes_;
	}

	/**
	 * Card rows in NORMAL and REVIEW are locked as card data, and ITEMIZE is locked as items.
	 */
	private void protectData() {
		protectData((type_ == NORMAL || type_ == REVIEW) && !drExp.isBlank(15), type_ == ITEMIZE);
	}

	/**
	 * Locks fields by state. Items lock the amount, spouse and reimbursement; card and item rows
	 * lock the date and payment. Vendor, city and country stay editable while blank, and for
	 * advances the receipt, vendor and city stay editable. A protected session stops after the
	 * account, card picture and rules button are set.
	 */
	private void protectData(boolean fCard, boolean fItem) {
		boolean locked = drExp.getRow(46).count() > 0;
		boolean fLock_ = locked;
		if (!fLock_) {
			fLock_ = GUtil.isRead() || !canUpdate_;
		}
		fAcct.setProtect(fLock_);
		fAcctBut.setProtect(false);
		fCardPic.setVisible(fCard || type_ == CARD);
		setRev();
		if (G.isProtected()) {
			return;
		}
		boolean fLock_1 = type_ == CARD || fCard;
		fLock_ = fLock_1 || fItem;
		if (type_ != CARD) {
			fExp.setProtect(fCard);
		}
		fDate.setProtect(fLock_);
		fAmt.setProtect(fLock_1 || locked);
		fUSAmt.setProtect(fLock_1);
		fPay.setProtect(fLock_ || fPay.count() == 1);
		fVen.setProtect(fLock_ && !isVenBlank(drExp) && !fAdvance_);
		fCity.setProtect(fLock_ && !fCity.isBlank() && !fAdvance_);
		fReim.setProtect(locked);
		boolean fReq = iReq();
		fRec.setProtect(fLock_ && !currExpense_.poprec_ && !fReq && !fAdvance_);
		fRecWhy.setProtect(fLock_ && !currExpense_.poprec_ && !fReq && !fAdvance_);
		if (fCtry.isVisible()) {
			fCtry.setProtect(fLock_ && !fCtry.isBlank());
			fRate.setProtect((fLock_ || homecur_.equals(fCtry.getText()) || isEuro(drExp) || fRateLock_)
				&& !fRate.isBlank());
		}
		fSpouse.setProtect(fCard | locked);
		fCat.setProtect(fCard || fItem);
		fPurpose.setProtect(fCard || fItem);
		if (opexp != null && send2Child()) {
			opexp.protectData(fLock_1, fItem);
		}
	}

	protected void reloadBuffer() {
		if (saveExp_ != null && drExp != null) {
			drExp.load(saveExp_);
		}
	}

	/**
	 * In NORMAL mode, a row with a card key asks the card panel, when one is registered, to reset
	 * that charge.
	 */
	public void resetCard(GRow key) {
		if (type_ == NORMAL) {
			String keyw;
			if ((keyw = key.getText(15)).length() > 0) {
				TccCard tc = (TccCard)G.getObject("exc.tea.TccCard");
				if (tc != null) {
					tc.resetExpense(keyw);
				}
			}
		}
	}

	protected void resetCatList() {
		try {
			fCat.setChoices(currExpense_.catlist_);
		} catch (Exception e) {
		}
	}

	/**
	 * When a card charge changes expense, items whose code that expense may not itemize are
	 * recoded and completed; under HTL and ADV they become RMT or OTX. After the first such item
	 * currExp is the substitute, so later items are tested against its table.
	 */
	protected void resetExpenseItems(GRow exp, TccExp currExp) {
		if (currExp == null) {
			return;
		}
		GRow ro = exp.getRow(46);
		int count = ro.count();
		TccExp currExp_;
		String code = null;
		boolean fitems = currExp.code_.equals("HTL") || currExp.code_.equals("ADV");
		currExp_ = null;
		if (fitems) {
			currExp_ = TccBase.exp.get(currExp.code_.equals("HTL") ? "RMT" : "OTX");
		}
		int expidx;
		// items that may not be itemized under this expense are replaced
		for (int ix = 0; ix < count; ix++) {
			GRow d = ro.getRow(ix);
			code = getCode(d);
			if ((expidx = TccBase.exp.indexOf(code)) != -1 && currExp.pitemize_[expidx] == false) {
				if (fitems && currExp_ != null) {
					currExp = currExp_;
				}
				d.setText(0, currExp.code_);
				d.setText(1, currExp.text_);
				completeFields(d, currExp);
			}
		}
	}

	private void resetRate() {
		fRate.setNumber(1);
		fCtry.setText(homecur_);
		setLowHigh(1, 1, homeexr_);
	}

	private GRow restoreExpData(String sCode) {
		return (GRow)hashData_.get(sCode);
	}

	/**
	 * Only NORMAL mode keeps a snapshot; a null argument means the snapshot takes drExp.
	 */
	private void saveExp(GRow e) {
		if (type_ != NORMAL) {
			return;
		}
		if (e == null) {
			saveExp_.load(drExp);
		}
		else {
			saveExp_.load(e);
		}
	}

	/**
	 * The first save of a code stores a copy, and later saves load into that same copy.
	 */
	private void saveExpData(GRow data) {
		String code = getCode(data);
		GRow exp;
		if ((exp = (GRow)hashData_.get(code)) != null) {
			exp.load(data);
		}
		else {
			hashData_.put(code, data.copy());
		}
	}

	private void savePanelDef(TccExp cexp, GVector defs) {
		((TeaExpBase)getExpenseObject(cexp.index)).setItems(defs);
	}

	/**
	 * Without data-entry mode the object always receives messages; in that mode the object
	 * decides.
	 */
	private boolean send2Child() {
		return !GUtil.de || opexp.onDataEntry();
	}

	/**
	 * When on, shows the account field and loads its list; when off, clears an editable account.
	 * On a protected panel outside REVIEW, Enter shows only with accounting on and write access.
	 */
	protected void setAccounting(boolean fOn) {
		if (fAcct == null) {
			return;
		}
		fAcct.setVisible(fOn);
		fAcctBut.setVisible(fOn);
		if (type_ != REVIEW && isProtected()) {
			fEnter.setVisible(fOn && GUtil.isWrite());
		}
		if (fOn) {
			TeaAccount.cbLoadAcct(fAcct);
		}
		else {
			if (fAcct.isEditable()) {
				fAcct.setText("");
			}
		}
	}

	/**
	 * Delete, Cancel and Notes show when the panel is editable or in CARD mode; on a protected
	 * panel Enter is hidden outside REVIEW unless accounting is on.
	 */
	private void setButtons() {
		boolean fVis = !this.isProtected() || (type_ == CARD);
		if (fDelete != null) {
			fDelete.setVisible(fVis);
		}
		if (fCancel != null) {
			fCancel.setVisible(fVis);
		}
		if (fNote != null) {
			fNote.setVisible(fVis);
		}
		if (fEnter == null) {
			return;
		}
		if (fVis) {
			fEnter.setVisible(fVis);
		}
		else {
			if (type_ != REVIEW && !TccBase.getAccounting("EXPENSE")) {
				fEnter.setVisible(false);
			}
		}
	}

	private void setCardGif(GRow data) {
		String card;
		if (isCard(data)) {
			card = data.getText(15);
			fCardPic.setPicture(TccBase.code2card(card));
		}
	}

	private void setCatDef(TccExp exp) {
		if (exp != null && drExp.isBlank(33)) {
			drExp.setText(33, namecat_.length() > 0 ? namecat_ : exp.catdef_);
			G.text2tag(exp.catname_, drExp, 104, 33);
		}
	}

	protected void setCategory(boolean on) {
		fCat.setVisible(on);
	}

	public void setCellData(GRow exp, String sCode, String sName, double dDate, boolean fUpdate) {
		setCellData(exp, sCode, sName, dDate, fUpdate, false);
	}

	/**
	 * Shows a spread row, or, with exp null, starts a new row of code sCode dated dDate. Loading a
	 * row sets update mode, and CARD mode keeps the typed category, purpose and account where the
	 * charge has none. An unknown code in ITEMIZE falls back to the first selected expense, and
	 * fOff gives focus to the object's item for a new row.
	 */
	public void setCellData(GRow exp, String sCode, String sName, double dDate, boolean fUpdate, boolean fOff) {
		// After message 10001, a call without fUpdate is skipped once.
		if (!fRunSetCellData_) {
			if (!fUpdate) {
				fRunSetCellData_ = true;
				return;
			}
		}
		fAddTrans_ = (exp == null);
		setEnterKey(fAddTrans_);
		TccExp data = null;
		if (exp != null) {
			sCode = getCode(exp);
			sCode = sCode.length() == 0 ? null : sCode;
		}
		if (sCode != null) {
			data = TccBase.exp.get(sCode);
		}
		if (exp != null) {
			if (type_ == CARD) {
				String tcat = fCat.getText(), tpurp = fPurpose.getText(), tacct = fAcct.getText();
				loadExp(exp);
				if (drExp.isBlank(33)) {
					drExp.setText(33, tcat);
					if (data != null) {
						G.text2tag(data.catname_, drExp, 104, 33);
					}
				}
				if (drExp.isBlank(34)) {
					drExp.setText(34, tpurp);
				}
				if (drExp.isBlank(24)) {
					drExp.setText(24, tacct);
				}
				if (data != null) {
					setDefaultRec(data, false);
				}
			}
			else {
				loadExp(exp);
			}
			lastExpense_ = drExp.getText(1);
			if (sCode == null) {
				setPicture(null);
				fRec.setVisible(false);
				fRecWhy.setVisible(false);
				this.setItems((GVector)commonFields_.clone());
			}
			setCardGif(exp);
		}
		setDateData(dDate);
		if (exp == null) {
			if (sCode != null) {
				populateFields(data);
				drExp.setText(0, sCode);
				drExp.setText(1, sName);
				lastExpense_ = sName;
			}
			if (drExp != null) {
				drExp.setDate(2, dDate);
			}
		}
		if (sCode != null) {
			if (data != null) {
				this.setItems(getPanelDef(data));
				setPicture(data);
			}
			else {
				if (type_ == ITEMIZE) {
					for (int i = 0; i < ExpSelect.length; i++) {
						if (ExpSelect[i]) {
							setCursor(fExp);
							data = TccBase.exp.get(i);
							if (data != null) {
								sCode = data.code_;
								populateFields(data);
								this.setItems(getPanelDef(data));
								buildPanel(data, true, 1, true);
							}
							return;
						}
					}
				}
				if (data == null) {
					return;
				}
			}
		}
		if (exp == null) {
			if (fAmt != null) {
				drExp.setNumber(4, 0);
				drExp.setNumber(3, 0);
				drExp.setNumber(85, 0);
			}
		}
		if (sCode == null) {
			if (fAdd != null && !flagC_) {
				fAdd.setVisible(false);
			}
		}
		if (sCode != null) {
			buildPanel(data, exp == null, exp == null && !fOff ? 1 : 2, true);
		}
		else {
			setVis(true);
			fVat.setVisible(false);
			fVen.setLabelc(FLD_ATT[7][0]);
			lastExp_ = null;
		}
		// A shown row's snapshot is taken once the panel has filled it in (buildPanel sets the
		// category from its tag, for one), so a row shown and not edited compares equal.
		if (exp != null) {
			saveExp(null);
		}
	}

	/**
	 * The rate bounds are the currency's low and high divided by the home rate, rounded to 4 or 6
	 * digits: 1.2 and 1.4 over 0.8 give 1.5 and 1.75.
	 */
	private void setCurrency(GExr exr) {
		fRateText.setText("equals " + G.formatC(1.0, 0));
		int dig = fRate6_ ? 6 : 4;
		double[] r = exr.getLowHigh();
		setLowHigh(GUtil.round(r[0] / homerate_, dig), GUtil.round(r[1] / homerate_, dig), exr);
	}

	/**
	 * Before the panel has started, the date is only stored in stackDate_.
	 */
	public void setDate(double date) {
		if (isStarted()) {
			setDateData(date);
		}
		else {
			stackDate_ = date;
		}
	}

	/**
	 * A zero date keeps the field's date but still refreshes the day name.
	 */
	private void setDateData(double date) {
		if (fDate == null) {
			return;
		}
		if (date != 0) {
			fDate.setDate(date);
		}
		fDateText.setText(" " + fDate.getDayName());
	}

	private void setDecs(int idx) {
		fAmt.setDecimal(idx);
		fSpouse.setDecimal(idx);
	}

	/**
	 * rec_ values N and Y set the answer, and anything else blanks it; without fForce, an existing
	 * answer is kept.
	 */
	private void setDefaultRec(TccExp exp, boolean fForce) {
		String orec = drExp.getText(17);
		if (fForce || orec.length() == 0) {
			switch (exp.rec_) {
			case 'N':
				orec = GPanel.NO;
				break;
			case 'Y':
				orec = GPanel.YES;
				break;
			default:
				orec = "";
				break;
			}
			drExp.setText(17, orec);
		}
	}

	/**
	 * REVIEW and CARD keep their buttons as they are. Delete and New need an existing row and no
	 * flagC_, and New also needs a non-card row.
	 */
	protected void setEnterKey(boolean fAddition) {
		if (type_ == REVIEW || type_ == CARD) {
			return;
		}
		if (fDelete != null) {
			fDelete.setEnabled(!fAddition && !flagC_);
		}
		if (fEnter != null) {
			fEnter.setText(fAddition ? GPanel.ENTER : GPanel.UPDATE);
			if (type_ == NORMAL && !isProtected()) {
				fEnter.setEnabled(!getFreeze());
			}
		}
		if (fNew != null) {
			fNew.setEnabled(!fAddition && !isCard(drExp) && !flagC_);
		}
	}

	/**
	 * The rate is the currency's euro rate over the home euro rate, so 2 over 0.5 gives 4.
	 */
	private boolean setEuro(GRow exp) {
		if (!euroApply(exp)) {
			return false;
		}
		GExr gex = (GExr)G.exr.get(exp.getText(25));
		double dRate = gex.getEuroRate();
		if (dRate == -1) {
			return false;
		}
		exp.setNumber(27, dRate / euro_);
		return true;
	}

	protected void setFlagC(boolean f) {
		flagC_ = f;
	}

	public boolean setFocus(boolean fFocus) {
		fRunSetCellData_ = true;
		return super.setFocus(fFocus);
	}

	/**
	 * Turning foreign mode off resets to home currency and rate 1, then recomputes the home
	 * amounts and the spread totals.
	 */
	protected void setForeign(boolean on) {
		if (fCtry == null) {
			return;
		}
		fCtry.setVisible(on);
		fRate.setVisible(on);
		fRateText.setVisible(on);
		if (!on) {
			resetRate();
			setUSAmount();
			spread.calcTotals();
		}
	}

	/**
	 * With 3 items, the & in IT1 is replaced by 3 and the text turns dark blue.
	 */
	protected void setItemizeButton() {
		int count = drExp.getRow(46).count();
		String text;
		Color color = Color.black;
		if (count == 0) {
			text = ITZ;
		}
		else {
			String[] args = {f(count)};
			text = GUtil.parseText(IT1, args, '&');
			color = Color.blue.darker();
		}
		fAdd.setText(text);
		fAdd.setForeground(color);
	}

	protected void setItemizeExp(GRow exp) {
		itemexp_ = exp;
	}

	/**
	 * Writes the bounds to columns 28 and 29 and the currency code to column 25. When the code
	 * differs from column 26, the euro rate and decimals are applied, and a locked rate without a
	 * euro rate is set to the low bound.
	 */
	private boolean setLowHigh(double dLow, double dHigh, GExr exr) {
		boolean r = false;
		drExp.setNumber(28, dLow);
		drExp.setNumber(29, dHigh);
		String sCode = exr.getCode();
		drExp.setText(25, sCode);
		if (!sCode.equals(drExp.getText(26))) {
			r = setEuro(drExp);
			setDecs(exr.getDecimal());
		}
		if (!r && fRateLock_) {
			drExp.setNumber(27, dLow);
		}
		return r;
	}

	protected void setNew(boolean fNew) {
		fAddTrans_ = fNew;
		setEnterKey(fNew);
	}

	/**
	 * An unknown expense shows the question picture; setStatus beeps once when the expense's alert
	 * flag is set.
	 */
	private void setPicture(TccExp curr) {
		String pic = "ques2.gif";
		if (curr != null) {
			pic = curr.image_;
		}
		if (fPic != null) {
			fPic.setPicture(pic);
		}
		if (fStatus != null) {
			setStatus(curr);
			if (curr != null) {
				curr.tipa_ = false;
			}
		}
	}

	/**
	 * Applies protection to the common groups and to the items of every loaded expense object,
	 * then rebuilds the shown expense so the locks for its state are applied again.
	 */
	public void setProtect(boolean fProtect) {
		super.setProtect(fProtect);
		GVector v;
		setProtectItems(commonFieldsTL_, fProtect);
		setProtectItems(commonFieldsBL_, fProtect);
		setProtectItems(commonFieldsTR_, fProtect);
		setProtectItems(commonFieldsBR_, fProtect);
		v = expObjects_;
		int size = v.size();
		for (int j = 0; j < size; j++) {
			TeaExpBase op = (TeaExpBase)v.elementAt(j);
			if (op != null) {
				setProtectItems(op.getItems(), fProtect);
			}
		}
		setButtons();
		if (currExpense_ != null && isVisible()) {
			buildPanel(currExpense_, false, 2, true);
		}
		fCreating_ = GUtil.isCreating();
	}

	private void setProtectItems(GVector v, boolean fProtect) {
		if (v == null) {
			return;
		}
		int size = v.size();
		GXItem fItem;
		for (int j = 0; j < size; j++) {
			(fItem = (GXItem)v.elementAt(j)).setProtect(fProtect);
			fItem.setProtectPanel(fProtect);
		}
	}

	/**
	 * Turning purpose on fills a blank, editable purpose from CLM column 4.
	 */
	protected void setPurpose(boolean on) {
		fPurpose.setVisible(on);
		if (on && !isProtected()) {
			if (fPurpose.isBlank()) {
				fPurpose.setText(G.data.getRow("CLM").getText(4));
			}
		}
	}

	/**
	 * The rate is editable only for a foreign, non-card row without a rate lock.
	 */
	private void setRate() {
		GXItem fRate = this.fRate;
		if (!fRate.isVisible()) {
			return;
		}
		boolean fProtect = homecur_.equals(fCtry.getText()) || isCard(drExp) || fRateLock_;
		fRate.setProtect(fProtect);
	}

	/**
	 * Decides whether the receipt question shows. ITEMIZE outside advances hides it. The tested
	 * amount is the home amount, or the sum of the reimbursable items, and it must reach the
	 * threshold on a reimbursable row.
	 */
	private void setReceipt() {
		if (currExpense_ == null) {
			return;
		}
		if (type_ != REVIEW) {
			if (type_ == ITEMIZE && !fAdvance_) {
				fRec.setVisible(false);
				fRecWhy.setVisible(false);
				return;
			}
			GRow ro;
			double recAmt = drExp.getNumber(4);
			boolean fReim = false;
			// only reimbursable items count for an itemized expense
			if (!drExp.isBlank(46)) {
				ro = drExp.getRow(46);
				int count = ro.count();
				recAmt = 0;
				for (int i = 0; i < count; i++) {
					GRow c = ro.getRow(i);
					boolean fItemReim = c.getText(13).equals("REIM");
					if (fItemReim) {
						recAmt += c.getNumber(4);
					}
					fReim |= fItemReim;
				}
			}
			// For example, a threshold of 25 with REIM items of 10 and 20 and a NORE item of 50
			// gives 30, so the question shows.
			double cost = amtrec_;
			boolean fVis = recAmt >= cost;
			if (fVis && !fReim) {
				ro = reim_.findRow(1, drExp.getText(12));
				if (ro != null) {
					fVis = ro.getText(0).equals("REIM");
				}
			}
			boolean fReq = iReq();
			// Card rows ask only when the expense has poprec_ or when foreign receipts are
			// required; otherwise the answer is set to NO.
			if (isCard(drExp) && type_ != ITEMIZE) {
				if (!currExpense_.poprec_) {
					fVis = false;
				}
				if (fReq) {
					fVis = true;
				}
				if (!fVis) {
					drExp.setText(17, GPanel.NO);
				}
			}
			else if (fReq) {
				fVis = true;
			}
			if (!fVis && fRec.isVisible()) {
				setDefaultRec(currExpense_, true);
				drExp.clear(41);
			}
			fRec.setVisible(fVis);
			// When per diem keeps receipt data for this code, column 14 gets the threshold and
			// column 16 whether a receipt is asked; otherwise both are cleared and the question is
			// hidden.
			if (TccPerDiem.updateRec(getCode(drExp))) {
				drExp.setNumber(14, fVis ? cost : 0);
				drExp.setText(16, fVis ? GPanel.YES : GPanel.NO);
			}
			else {
				drExp.setNumber(14, 0);
				drExp.setText(16, GPanel.NO);
				fRec.setVisible(false);
			}
			setReceiptWhy(false);
		}
	}

	/**
	 * The reason shows when a receipt is asked (16 is YES), the answer is NO and the expense is
	 * not a stop expense. Focus moves to it only when it has just appeared blank, and a hidden
	 * reason is cleared.
	 */
	private void setReceiptWhy(boolean focus) {
		boolean vis = drExp.getText(16).equals(GPanel.YES) && drExp.getText(17).equals(GPanel.NO);
		boolean was = fRecWhy.isVisible();
		if (currExpense_ != null) {
			vis &= !currExpense_.getStop();
		}
		fRecWhy.setVisible(vis);
		if (focus && vis && fRecWhy.isBlank() && !was) {
			setCursor(fRecWhy);
		}
		else {
			if (!vis) {
				fRecWhy.clear();
			}
		}
	}

	/**
	 * Loads the reimbursement choices from a named list; a current text not found in the list is
	 * replaced by the first choice.
	 */
	protected void setReim(String listReim) {
		GRow listr = G.getList(listReim);
		int count = listr.count();
		String[] r = new String[count];
		for (int iRow = 0; iRow < count; iRow++) {
			r[iRow] = listr.getRow(iRow).getText(0);
		}
		fReim.setChoices(r);
		if (GUtil.find(r, fReim.getText()) == -1) {
			fReim.setText(r[0]);
		}
		rename_ = listReim;
	}

	/**
	 * The rules button shows when the row has rule rows and any of them applies for getWho().
	 */
	private void setRev() {
		GRow prules = drExp.getRow(44);
		fRev.setVisible(prules.count() > 0 && TccRule.anyApply(prules, GUtil.getWho()));
	}

	/**
	 * Applies to every instance in childs_, and is forced off when spouse items are disabled.
	 */
	protected void setSpouse(boolean on) {
		if (!fSpouseItem_) {
			on = false;
		}
		int i = 0, size = childs_.size();
		for (; i < size; i++) {
			((TccExpense)childs_.elementAt(i)).setSpouseEx(on);
		}
	}

	protected void setSpouseEx(boolean on) {
		spouseOn_ = on;
		if (isStarted()) {
			boolean visible = on & (currExpense_ != null && spApplies(currExpense_.code_));
			fSpouse.setVisible(visible);
			fUSSpouse.setVisible(visible && fUSAmt.isVisible());
		}
	}

	protected void setSpread(GSpreadInt spread) {
		this.spread = spread;
	}

	protected void setStatus(TccExp exp) {
		setStatus(null, exp);
	}

	protected void setStatus(String status) {
		setStatus(status, getExp());
	}

	/**
	 * Colors come from the expense when it sets them, else from the defaults; a null status shows
	 * the expense's tip.
	 */
	private void setStatus(String status, TccExp exp) {
		Color foreC = statc_[0], backC = statc_[1];
		if (exp != null) {
			if (exp.tipfc_ != null) {
				foreC = exp.tipfc_;
			}
			if (exp.tipbc_ != null) {
				backC = exp.tipbc_;
			}
		}
		fStatus.setForeground(foreC);
		fStatus.setBackground(backC);
		if (status == null) {
			if (exp != null && exp.tip_.length() > 0) {
				status = exp.tip_;
			}
			else {
				status = "";
			}
		}
		fStatus.setText(status);
		if (exp != null && exp.tipa_) {
			GUtil.beep();
			exp.tipa_ = false;
		}
	}

	/**
	 * Fills column 4, and column 8 for the spouse share, with home amounts: the amount over the
	 * rate rounded to home decimals, so 100 at rate 1.25 gives 80.00. Items are converted one by
	 * one, rounded and summed, and each gets the rate. A home-currency row copies the amount as it
	 * is. A rate of 0 returns at once, and exceptions are ignored.
	 */
	protected void setUSAmount() {
		try {
			double rate = fRate.getNumber();
			if (rate == 0) {
				return;
			}
			final int dec = homedec_;
			GRow ro;
			int count;
			boolean itemized;
			double dItems[] = null;
			itemized = (count = (ro = drExp.getRow(46)).count()) > 0;
			if (itemized) {
				dItems = new double[2];
				dItems[1] = dItems[0] = 0;
				GRow c;
				double ix;
				for (int i = 0; i < count; i++) {
					c = ro.getRow(i);
					ix = GUtil.round(c.getNumber(3) / rate, dec);
					dItems[0] += ix;
					c.setNumber(4, ix);
					ix = GUtil.round(c.getNumber(7) / rate, dec);
					dItems[1] += ix;
					c.setNumber(8, ix);
					c.setNumber(27, rate);
				}
				drExp.setNumber(4, dItems[0]);
				drExp.setNumber(8, dItems[1]);
			}
			boolean vis = isInter();
			double ix;
			if (vis) {
				if (itemized) {
					ix = dItems[0];
				}
				else {
					ix = fAmt.getNumber();
					ix = GUtil.round(ix / rate, dec);
				}
			}
			else {
				ix = fAmt.getNumber();
			}
			drExp.setNumber(4, ix);
			if (vis) {
				fUSAmt.setText(G.formatC(ix));
			}
			fUSAmt.setVisible(vis);
			if (fSpouse.isVisible()) {
				if (vis) {
					if (itemized) {
						ix = dItems[1];
					}
					else {
						ix = fSpouse.getNumber();
						ix = GUtil.round(ix / rate, dec);
					}
				}
				else {
					ix = fSpouse.getNumber();
				}
				drExp.setNumber(8, ix);
				if (vis) {
					fUSSpouse.setText(G.formatC(ix));
				}
				fUSSpouse.setVisible(vis);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hiding records which fields were visible and hides them; showing restores just those. Index
	 * 0, the expense combo, is never touched by these loops.
	 */
	protected void setVis(boolean fShow) {
		if (fShow == fldvis_) {
			return;
		}
		if (!fShow && fldvis_) {
			for (int i = 1; i < FIELDS.length; i++) {
				FLDVIS[i] = FIELDS[i].isVisible();
			}
		}
		for (int i = 1; i < FIELDS.length; i++) {
			if (FLDVIS[i] && findItem(FIELDS[i]) != -1) {
				FIELDS[i].setVisible(fShow);
			}
		}
		fldvis_ = fShow;
		fPic.setVisible(fShow);
		if (!fShow) {
			fCardPic.setVisible(false);
			fRev.setVisible(false);
			fExp.setProtect(false);
		}
	}

	/**
	 * A list of /A/B/ applies to A and not to C, and !/A/B/ does the reverse; an empty list
	 * applies to every code.
	 */
	private boolean spApplies(String code) {
		if (!spouseOn_) {
			return false;
		}
		String scheck = spouseExp_;
		boolean found = true;
		// a leading '!' turns the code list into an exclusion list
		if (scheck.length() > 0) {
			found = scheck.indexOf("/" + code + "/") >= 0;
			if (scheck.indexOf('!') == 0) {
				found = !found;
			}
		}
		return found;
	}

	public void stackExpense(GRow exp) {
		stackExp_ = exp;
	}

	/**
	 * Puts item2 at item's original position with size cx by cy and gives it item's place in
	 * bottom_ and in the common groups, then removes item.
	 */
	protected void substitute(GXItem item, GXItem item2, int cx, int cy) {
		this.add(item.getOrigX(), item.getOrigY(), cx, cy, item2);
		if (bottom_.indexOf(item) != -1) {
			addBottom(item2);
		}
		GVector[] vs = {commonFieldsTL_, commonFieldsBL_, commonFieldsTR_, commonFieldsBR_};
		int idx = -1;
		for (int v = 0; v < 4; v++) {
			if ((idx = vs[v].indexOf(item)) != -1) {
				vs[v].setElementAt(item2, idx);
				break;
			}
		}
		this.removeAll(false);
		this.delete(item);
	}

	/**
	 * Copies the header's payment text, payment code and card number to every item.
	 */
	private void updateChildPay(GRow exp) {
		GRow self, child;
		String sC, sP, sE;
		int i = 0, iSize = (self = exp.getRow(46)).count();
		if (iSize == 0) {
			return;
		}
		updatePayInfo(exp);
		sC = exp.getText(20);
		sE = exp.getText(83);
		sP = getPayCode(exp);
		for (; i < iSize; i++) {
			(child = self.getRow(i)).setText(20, sC);
			child.setText(21, sP);
			child.setText(83, sE);
		}
	}

	/**
	 * Sets the payment code from the payment text, and for a card also sets the card number in
	 * column 83.
	 */
	private void updatePayInfo(GRow exp) {
		String paym = getPayCode(exp);
		exp.setText(21, paym);
		if (paym.equals("CARD")) {
			FeProfile.updateCardNo(exp, 83, exp.getText(20));
		}
	}
}
