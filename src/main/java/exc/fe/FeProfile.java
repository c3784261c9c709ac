/*
 * Drives a multi-page profile editor: a start page, the page classes listed in SYS@PROFILE and an
 * end page, shown one at a time with Back and Next, and saves edits in one batched host call.
 * Static state shared by every instance holds the edited row grBase and its snapshot grSave, the
 * mode bitmask, the page panels, and card and payment data. The constructor fixes the page list
 * and panel size, onStart builds the pages and buttons, onOpen returns to page 0 and takes the
 * snapshot, and onChange handles button messages. adjustCards must run before adjustPay, because
 * it creates the cache and card list that adjustPay, getCardDesc, getCardNo and updateCardNo read.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXBaseInput;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * This program is the main container procedure for the profile editor.
 */
public class FeProfile extends GPanel
		{
	public static final int CYLINE = 18;
	public static final int YDELTA = 19;
	/**
	 * Column positions in a profile row; the code reads LANG with getText, writes ROLES with
	 * setNumber and reaches the custom parts through getRow(CUSTOM).
	 */
	public static final int EMAIL = 0;
	public static final int EMPNO = 1;
	public static final int EMPID = 3;
	public static final int EMPFIRST = 4;
	public static final int EMPMIDDLE = 5;
	public static final int EMPLAST = 6;
	public static final int APPID = 7;
	public static final int APPFIRST = 8;
	public static final int APPMIDDLE = 9;
	public static final int APPLAST = 10;
	public static final int LOCKED = 11;
	public static final int ROLES = 12;
	public static final int OPEN = 13;
	public static final int UID = 14;
	public static final int PCUR = 15;
	public static final int UINFO = 16;
	public static final int LANG = 17;
	public static final int CTYID = 18;
	public static final int ALTID = 19;
	public static final int CUSTOM = 20;
	public static final int ALTFIRST = 21;
	public static final int ALTMIDDLE = 22;
	public static final int ALTLAST = 23;
	public static final int APPFLAGS = 24;

	public static final int PREPARERS = 0;
	public static final int PREPAREES = 1;
	public static final int ADD = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;
	/**
	 * Positions of parts inside the CUSTOM sub-row, passed to getPart and setPart; APPCOM holds
	 * named rows such as CARDS, ACCUM and PROFS.
	 */
	public static final int SYSTEM = 0;
	public static final int ALLFORMS = 1;
	public static final int FORM1 = 2;
	public static final int FORM2 = 3;
	public static final int FORM3 = 4;
	public static final int FORM4 = 5;
	public static final int FORM5 = 6;
	public static final int APPCOM = 7;
	public static final int ALLFORMS_ACCT = 0;
	public static final int ALLFORMS_OPEN = 1;

	private static final int CXBUT = 60;
	private static final int CYBUT = 24;
	/**
	 * Index into pans_ of the visible page, kept between 0 and panLength_ - 1 by the 1100 and 1200
	 * handlers.
	 */
	public int pageNo_ = 0;
	/**
	 * Class names of every page in order: start page, configured pages, end page.
	 */
	protected String[] parms_ = null;
	/**
	 * Static, so the pages built by the latest onStart are the ones every instance navigates.
	 */
	protected static GPanel[] pans_ = null;
	private boolean fCreatePanel_ = true;
	public GButton fBack = null;
	public GButton fNext = null;
	private static final Color INSTCOLOR = Color.blue.darker();
	// fonts
	public static final Font FONT1 = G.getFont("TimesRoman", 3, 17);
	public static final Font FONT2 = G.getFont("TimesRoman", 1, 17);
	public static final Font FONT3 = G.getFont("Helvetica", 0, 11);
	public static final Font FONT4 = G.getFont("Helvetica", 1, 11);
	// profile form
	public static final int XSECTION = 15;
	/**
	 * Not final: the constructor raises it to the widest field offset a configured page asks for.
	 */
	public static int XFIELD = 140;
	private static GVector listeners_ = new GVector();
	public static boolean fOnline_;
	public static final Color COLOR1 = G.COLOR_PANEL_BACKGROUND;
	public static GMessage apop_ = null;
	private GButtonGroup bg = null;
	/**
	 * Copy of grBase taken in onOpen; case 602 compares against it to detect edits, and case 800
	 * restores from it.
	 */
	protected static GRow grSave = null;
	protected static GRow grBase = null;
	protected GHost host = G.getHost();
	/**
	 * When ADMIN mode is on and this is 1, saving registers the row instead of saving directory
	 * and profile.
	 */
	public static int adminState_ = -1;
	protected GButton fClose_ = null;
	/**
	 * Number of pages navigated; one fewer than parms_ in DATAENTRY mode, so the end page is left
	 * out.
	 */
	protected int panLength_;

	public FeProfile()
		{
		prefilled_ = false;
		// SYS@REGFILL holds '^'-separated tokens: "Y" in the first enables autofill, and the
		// second token's first character is the fill control, "A" when that token is absent.
		String registerFill = G.vars.getText("SYS@REGFILL");
		String[] fillDet = GUtil.getTokens(registerFill, '^');
		autofill_ = fillDet[0].equals("Y");
		fillctl_ = GUtil.getToken(1, fillDet, "A").charAt(0);
		String[] pans = G.vars.getArray("SYS@PROFILE");
		int nPans = 0;
		if (pans != null)
			{
			nPans = pans.length;
			}
		// Two extra slots hold the fixed start and end pages around the configured ones; with no
		// SYS@PROFILE array, only those two pages exist.
		parms_ = new String[nPans + 2];
		int ix = 0;
		parms_[ix++] = "exc.fe.FeProfileS";
		for (int ii = 0; ii < nPans; ii++)
			{
			parms_[ix++] = pans[ii];
			}
		parms_[ix] = "exc.fe.FeProfileE";
		// determine largest panel size
		int[] sizes = new int[3];
		sizes[0] = 520;
		sizes[1] = 314;
		sizes[2] = FeProfile.XFIELD;
		// The first configured page becomes callback_ and may enlarge width, height and field
		// offset through message 1000; each size keeps the larger value, so 520 by 314 is the
		// minimum.
		if (nPans > 0)
			{
			int[] sizes2 = new int[3];
			System.arraycopy(sizes, 0, sizes2, 0, 3);
			callback_ = G.createObject(parms_[1]);
			callback_.onChange(1000, sizes2, null, null);
			sizes[0] = Math.max(sizes[0], sizes2[0]);
			sizes[1] = Math.max(sizes[1], sizes2[1]);
			sizes[2] = Math.max(sizes[2], sizes2[2]);
			}
		setSize(sizes[0], sizes[1]);
		XFIELD = sizes[2];
		pans_ = new GPanel[parms_.length];
		apop_ = new GMessage(GPanel.OMP, 4096);
		grBase = new GRow();
		}

	/**
	 * Ignores a panel that is already registered, so each listener gets one 1000 message per save.
	 */
	public static void addListener(GPanel pan)
		{
		if (listeners_.indexOf(pan) == -1)
			{
			listeners_.addElement(pan);
			}
		}

	/**
	 * Merges the card numbers known in three places into the CARDS row of the current profile and
	 * returns that row. Each entry is {three-character card type, card number}, and column 1 is
	 * compared to skip numbers already present.
	 */
	public static GRow adjustCardInfo()
		{
		boolean gotOne;
		String comNo;
		GRow addRow;
		int ii, jj, count, count2;
		int aggtype = 0;

		String locale = G.data.getRow("PROFILE").getText(3);
		GRow appFlags = getAppCom(G.data.getRow("PROFILE"), "CARDS");
		GRow prefills = (GRow) G.vars.getVar("SYS@PREFILL");
		GRow stdexps = G.data.getRow("EXP");
		wrk_vars_ = G.data.getRow("WKR_VARS");

		// A stored Y/N in WKR_VARS wins; otherwise cards count as present only if CARDS had
		// entries before this merge.
		if (!wrk_vars_.getText(0).equals(""))
			{
			gotCards_ = wrk_vars_.getText(0).equals("Y");
			}
		else
			{
			gotCards_ = (appFlags.count() != 0);
			}
		GRow prefillRows2 = prefills.getRow(locale).getRow(0);
		for (ii = 0, count = prefillRows2.count(); ii < count; ii++)
			{
			gotOne = false;
			GRow prefillRow = prefillRows2.getRow(ii);
			String cardStd = prefillRow.getText(15);
			comNo = prefillRow.getText(83);
			for (jj = 0, count2 = appFlags.count(); jj < count2; jj++)
				{
				if (comNo.equals(appFlags.getRow(jj).getText(1)))
					{
					gotOne = true;
					break;
					}
				}
			// Prefill rows with an empty number are skipped; ZCARD rows below get no such check.
			if (!gotOne && !comNo.equals(""))
				{
				addRow = new GRow();
				// The card standard text must have at least three characters, or substring throws.
				addRow.setText(0, cardStd.substring(0, 3));
				addRow.setText(1, comNo);
				appFlags.addRow(addRow);
				}
			}
		GRow stdexps2 = G.data.getRow("ZCARD").getRow(locale);
		for (ii = 0, count = stdexps2.count(); ii < count; ii++)
			{
			gotOne = false;
			GRow stdexpRow = stdexps2.getRow(ii).getRow(6);
			String cardStd = stdexpRow.getText(15);
			comNo = stdexpRow.getText(83);
			for (jj = 0, count2 = appFlags.count(); jj < count2; jj++)
				{
				if (comNo.equals(appFlags.getRow(jj).getText(1)))
					{
					gotOne = true;
					break;
					}
				}
			if (!gotOne)
				{
				addRow = new GRow();
				addRow.setText(0, cardStd.substring(0, 3));
				addRow.setText(1, comNo);
				appFlags.addRow(addRow);
				}
			}
		return appFlags;
		}

	/**
	 * Rebuilds card state from adjustCardInfo. No cards leaves cards_ null, one card sets cardno_,
	 * and two or more build cards_ with a description per card. It also resets the hashPay_ cache
	 * used by adjustPay.
	 */
	public static void adjustCards()
		{
		GRow processResults = FeProfile.adjustCardInfo();
		cards_ = null;
		hashPay_ = new Hashtable();
		GRow payments = (GRow) G.getList("SYS_PAY").copy();
		// The label of the CARD row in SYS_PAY is the aggregate text that adjustPay later looks
		// for in payment lists.
		String aggtext = payments.findRow(0, "CARD").getText(1);
		cardtext_ = aggtext;
		G.setList(payments, "SYS_NPAY");

		// Persisting the flag makes the next adjustCardInfo use it instead of recomputing it from
		// CARDS.
		wrk_vars_.setText(0, gotCards_ ? "Y" : "N");
		int count = processResults.count();
		if (count < 2)
			{
			if (count == 1)
				{
				cardno_ = processResults.getRow(0).getText(1);
				}
			}
		else
			{
			int count2 = processResults.count();
			cards_ = new GRow();
			for (int ii = 0; ii < count2; ii++)
				{
				GRow card = processResults.getRow(ii);
				GRow payRow = new GRow();
				payRow.setText(0, "CARD");
				String cardNo = card.getText(1);
				String suffix = cardNo.substring(Math.max(0, cardNo.length() - 4));
				// For example, label "Card", type "VIS" and number "4000123456789010" give "Card
				// (VIS9010)"; numbers shorter than four characters are used whole.
				String desc = aggtext + " (" + card.getText(0) + suffix + ")";
				GRow cardRow = new GRow();
				cardRow.setText(0, desc);
				cardRow.setText(1, cardNo);
				cards_.addRow(cardRow);
				payRow.setText(1, desc);
				payRow.setText(2, cardNo);
				payments.addRow(payRow);
				}
			}
		}

	/**
	 * Takes "list^index[^...]", expands the aggregate card row of that list into one row per card
	 * on first use, and returns the selection with its index shifted past the added rows. Without
	 * cards, it returns "NOCARD^0".
	 */
	public static String adjustPay(String pay)
		{
		if (cards_ == null && cardno_ == null || !gotCards_)
			{
			return "NOCARD^0";
			}
		String[] payDetails = GUtil.getTokens(pay, '^');
		int startIndex = -1;
		if (payDetails.length > 1)
			{
			startIndex = GUtil.str2int(payDetails[1]);
			}
		// Each list is rebuilt only once per adjustCards call; later calls reuse the cached
		// positions.
		int[] rec = (int[]) hashPay_.get(payDetails[0]);
		if (rec == null)
			{
			GRow payList = G.getList(payDetails[0]);
			int length = payList.count();
			String aggcard = cardtext_;
			// copy range of payments till aggregate card
			GRow newpay = new GRow();
			int ii;
			for (ii = 0; ii < length; ii++)
				{
				GRow gr = payList.getRow(ii);
				if (gr.getText(0).equals(aggcard))
					{
					break;
					}
				newpay.addRow(gr);
				}
			// set rec to reflect aggregate banks positions
			rec = new int[2];
			// With a single card, rec is {ii, 0}, where ii is the aggregate row's position or the
			// list length if that row is absent. With a card list, rec[1] is count - 1, the number
			// of rows the expansion adds.
			if (cards_ == null)
				{
				rec[0] = ii;
				rec[1] = 0;

				// append rest of original list of payments
				for (int jj = ii; jj < length; jj++)
					{
					newpay.addRow(payList.getRow(jj));
					}
				G.setList(newpay, payDetails[0]);
				}
			else
				{
				int count = cards_.count();
				rec = new int[2];
				rec[0] = ii;
				rec[1] = count - 1;
				// If the aggregate row is missing, ii equals length and the list is left
				// unreplaced, but rec is still cached.
				if (ii < length)
					{
					// Add card payments
					for (int jj = 0; jj < count; jj++)
						{
						GRow psp = new GRow();
						String card = cards_.getRow(jj).getText(0);
						psp.setText(0, card);
						newpay.addRow(psp);
						}

					// append original list of payments
					for (int jj = ii + 1; jj < length; jj++)
						{
						newpay.addRow(payList.getRow(jj));
						}
					G.setList(newpay, payDetails[0]);
					}
				}
			hashPay_.put(payDetails[0], rec);
			}
		// No index token means nothing to shift.
		if (startIndex == -1)
			{
			return pay;
			}
		// Indexes up to and including the aggregate row keep their position; the aggregate index
		// now selects the first card row.
		if (rec[0] >= startIndex)
			{
			return pay;
			}
		// For example, aggregate at 2 with three cards gives rec {2, 2}, so "PAY^4" becomes
		// "PAY^6"; tokens after the index are kept.
		payDetails[1] = String.valueOf(startIndex + rec[1]);
		StringBuffer buf2 = new StringBuffer();
		for (int ii = 0; ii < payDetails.length; ii++)
			{
			buf2.append(payDetails[ii]);
			if (ii + 1 < payDetails.length)
				{
				buf2.append('^');
				}
			}
		pay = new String(buf2);
		return pay;
		}

	/**
	 * Returns 0 when there is no card list, so a single card counts as position 0; returns -1 for
	 * an unknown number.
	 */
	public static int cardIndexOf(String cardno)
		{
		if (cards_ == null)
			{
			return 0;
			}
		GRow cards = cards_;
		for (int ii = 0, count = cards.count(); ii < count; ii++)
			{
			GRow crd = cards.getRow(ii);
			if (crd.getText(1).equals(cardno))
				{
				return ii;
				}
			}
		return -1;
		}

	public static GRow getAccum(GRow profile)
		{
		return getAppCom(profile, "ACCUM");
		}

	private static GRow getAppCom(GRow profile, String which)
		{
		return getPart(profile, APPCOM).getRow(which);
		}

	/**
	 * Without a card list, this always returns the aggregate label. An unknown number gives the
	 * label with its last four digits in parentheses when avalue is true, and the plain label
	 * otherwise.
	 */
	public static String getCardDesc(String cardno, boolean avalue)
		{
		if (cards_ == null)
			{
			return cardtext_;
			}
		String cardStd = cardtext_;
		int index = cardIndexOf(cardno);
		if (index != -1)
			{
			GRow crd = cards_.getRow(index);
			cardStd = crd.getText(0);
			}
		else if (avalue)
			{
			String suffix = cardno.substring(Math.max(0, cardno.length() - 4));
			cardStd += " (" + suffix + ")";
			}
		return cardStd;
		}

	/**
	 * Any exception, including one from cards_ being null, yields an empty string.
	 */
	public static String getCardNo(String cardDesc)
		{
		try
			{
			GRow gr = cards_.findRow(0, cardDesc);
			return gr.getText(1);
			}
		catch (Exception e1)
			{
			return "";
			}
		}

	public static String getCardText()
		{
		return cardtext_;
		}

	/**
	 * Get profile data row.
	 */
	public static GRow getData()
		{
		return grBase;
		}

	public static char getFillCtl()
		{
		return fillctl_;
		}

	public static String getFullName(GRow gr)
		{
		return getFullName(gr, EMPFIRST);
		}

	/**
	 * Joins three consecutive columns from beg with single spaces; an empty middle name leaves two
	 * spaces between first and last.
	 */
	public static String getFullName(GRow gr, int beg)
		{
		StringBuffer workBuf = new StringBuffer(80);
		workBuf.append(gr.getText(beg++));
		workBuf.append(' ');
		workBuf.append(gr.getText(beg++));
		workBuf.append(' ');
		workBuf.append(gr.getText(beg));
		return workBuf.toString();
		}

	public static GRow getInstances(GRow profile)
		{
		return getAppCom(profile, "PROFS");
		}

	/**
	 * Get part of the custom data from current profile row.
	 */
	public static GRow getPart(int which)
		{
		return FeProfile.getPart(G.data.getRow("PROFILE"), which);
		}

	/**
	 * Get part of the custom data from given profile row.
	 */
	public static GRow getPart(GRow prof, int which)
		{
		return prof.getRow(CUSTOM).getRow(which);
		}

	public GPanel[] getProfilePanels()
		{
		return pans_;
		}

	public static boolean isAutoFill()
		{
		return autofill_;
		}

	/**
	 * Tests one or more bits of mode_; isMode(PROFILE | DATAENTRY) is true if either bit is set.
	 */
	public static boolean isMode(int m)
		{
		return ((mode_ & m) > 0);
		}

	public static boolean isRegFill()
		{
		return prefilled_;
		}

	public static boolean multiCard()
		{
		return (cards_ != null);
		}

	/**
	 * Handles button messages: 602 close-and-save, 603 save, 800 cancel, 801 options, 1100 back,
	 * 1200 next. Other messages return true and do nothing.
	 */
	public boolean onChange(int ref, Object val, Object gx, Object extra)
		{
		int ix;

		switch (ref)
			{
			case 602:
				{
				// The current page may refuse to close, for example to keep a validation error,
				// which stops the whole action.
				if (!pans_[pageNo_].sendonClose())
					{
					return false;
					}
				if (isMode(DATAENTRY))
					{
					close();
					return true;
					}
				// A protected or unchanged profile skips saving and takes the cancel path.
				if (isMode(PROFILE) && (isProtected() || grBase.isEqual(grSave)))
					{
					onChange(800);
					return true;
					}
				apop(apop_, PRQ, 603);
				return true;
				}
			case 603:
				{
				ix = 0;
				boolean getTableList = false;
				int regix = ix++;
				int saveixD = ix++;
				int saveixP = ix++;
				int tablesix = ix++;
				int accumix = ix++;
				// Each slot records where a queued request's result sits in the batch, or -1 if it
				// was not queued; registering with accumulators and a language change gives {0,
				// -1, -1, 2, 1}.
				int[] rstix = new int[5];
				for (int ii = 0; ii < rstix.length; ii++)
					{
					rstix[ii] = -1;
					}
				// position of each request's result in the batch
				ix = 0;
				boolean fAdmin = isMode(ADMIN);
				boolean fReg = isMode(REG);
				host.startBatch();
				if (fReg || (fAdmin && adminState_ == 1))
					{
					host.register(grBase);
					rstix[regix] = ix++;
					}
				else
					{
					host.saveDir(grBase);
					rstix[saveixD] = ix++;
					host.saveProfile(grBase.getText(3), grBase);
					rstix[saveixP] = ix++;
					}
				// The first configured page may supply accumulator rows through message 1003; an
				// empty row queues nothing.
				if (callback_ != null)
					{
					GRow custGR = new GRow();
					callback_.onChange(1003, custGR, null, null);
					if (custGR.count() > 0)
						{
						host.setAccum(grBase.getText(3), custGR);
						rstix[accumix] = ix++;
						}
					}
				if (!fAdmin)
					{
					// A changed language needs new tables, fetched in the same batch.
					String loc = grSave.getText(LANG);
					String curLocale = grBase.getText(LANG);
					if (!loc.equals(curLocale))
						{
						host.getTableList(curLocale);
						rstix[tablesix] = ix++;
						getTableList = true;
						}
					}
				// On failure nothing local changes: USER and grSave stay as they were, and no
				// listener is notified.
				if (host.invokeBatch() != 0)
					{
					apop_.close();
					errorBox(host.getText());
					return false;
					}
				if (getTableList)
					{
					String curLocale = grBase.getText(LANG);
					GRow tables2 = (GRow) host.getResult(rstix[tablesix]);
					G.setLangEx(tables2, curLocale);
					}
				apop_.close();
				if (fReg || (fAdmin && adminState_ == 1))
					{
					GRow wrk = (GRow) host.getResult(rstix[regix]);
					if (wrk != null)
						{
						infoBox(G.gs_("PNT"), wrk.getText(rstix[regix]));
						}
					}
				if (isMode(REG))
					{
					String msg;
					String userid = grBase.getText(3);
					if (FeLogon.isSS())
						{
						msg = G.gs_("RS3");
						}
					else
						{
						msg = G.gss_("RS2", userid);
						}
					infoBox(G.gs_("RS1"), msg);
					}
				else
					{
					infoBox(G.gs_("US1"), G.gs_("YPH"));
					}
				// After a language change the editor shuts at once, so listeners are not notified
				// and USER is not updated here.
				if (getTableList)
					{
					GUtil.sleep(500);
					infoBox(G.gs_("LA1"), G.gs_("LA2"));
					close("SHUT");
					return true;
					}
				// The saved row becomes the USER row before listeners are told to refresh with
				// message 1000.
				grBase.setRowType(true, false, false);
				G.data.setRow("USER", grBase);
				for (int jj = 0, count2 = listeners_.size(); jj < count2; jj++)
					{
					GPanel pan = (GPanel) listeners_.elementAt(jj);
					pan.onChange(1000);
					}
				if (isMode(REG) && !isMode(ADMIN))
					{
					close("SHUT");
					}
				else if (!isMode(ADMIN))
					{
					close("Submit");
					}
				else
					{
					// Admin mode stays open and clears the start page for the next entry.
					if (!pans_[pageNo_].sendonClose())
						{
						return false;
						}
					FeProfileS ps = (FeProfileS) pans_[0];
					ps.clearProfile();
					}
				return true;
				}
			case 800:
				{
				// Restores the snapshot taken in onOpen, discarding all edits.
				grBase.load(grSave);
				// Pages get their own cancel notice only when neither PROFILE nor DATAENTRY is
				// set.
				if (!isMode(PROFILE | DATAENTRY))
					{
					for (int ii = 0; ii < panLength_; ii++)
						{
						pans_[ii].onClose(CANCEL);
						}
					}
				close(CANCEL);
				return true;
				}
			case 801:
				{
				FePref pref = (FePref) G.createObject("exc.fe.FePref");
				pref.setData(grBase);
				pop(pref, G.gs_("OPT"), -1);
				return true;
				}
			case 1100:
				{
				if (pageNo_ > 0)
					{
					// In DATAENTRY mode the page closes as a normal close; otherwise going back
					// counts as a cancel of that page.
					if (!pans_[pageNo_].sendonClose(isMode(DATAENTRY) ? "" : CANCEL))
						{
						return false;
						}
					showPanel(pans_[pageNo_ - 1], true);
					showPanel(pans_[pageNo_], false);
					pageNo_--;
					setButtons();
					return true;
					}
				break;
				}
			case 1200:
				{
				if (pageNo_ < panLength_ - 1)
					{
					if (!pans_[pageNo_].sendonClose())
						{
						return false;
						}
					showPanel(pans_[pageNo_ + 1], true);
					showPanel(pans_[pageNo_], false);
					pageNo_++;
					setButtons();
					return true;
					}
				break;
				}
			default:
				{
				return true;
				}
			}
		return true;
		}

	public boolean onKey(int key)
		{
		return pans_[pageNo_].onKey(key);
		}

	/**
	 * Hides whatever page was last shown, restarts at page 0, and snapshots grBase; it must run
	 * after onStart has filled pans_.
	 */
	public boolean onOpen()
		{
		showPanel(pans_[pageNo_], false);
		pageNo_ = 0;
		showPanel(pans_[pageNo_], true);
		setButtons();
		grSave = (GRow) grBase.copy();
		if (isMode(DATAENTRY))
			{
			fClose_.setEnabled(false); // disabled until complete
			}
		return true;
		}

	/**
	 * Lays out the frame, creates the pages and the button row. Every page sits in the same
	 * rectangle, so only the one showPanel marks visible is seen.
	 */
	public void onStart()
		{
		fOnline_ = GUtil.getOnline();
		if (grBase == null)
			{
			grBase = G.data.getRow("USER");
			}
		int top = 3;
		final int XSTART = 2;
		int row = XSTART;
		if (isMode(ADMIN))
			{
			GGroupbox gp = new GGroupbox();
			add(1, 40, cx - 4, cy - 40, gp);
			}
		else
			{
			GGroupbox gp = new GGroupbox();
			gp.setBorderStyle(5);
			add(row, top, cx - 6, cy - 5, gp);
			// profile section
			top += 4;
			row += 13;
			GPicture pic = new GPicture("prof4.gif");
			add(row, top, pic);
			top += 3;
			// support label
			if (isMode(ADMIN | REG))
				{
				GText supp = new GText(G.gs_("SUP"));
				supp.setForeground(INSTCOLOR);
				supp.setFont(FONT1);
				add(60, top, supp);
				}
			}
		boolean protect = (isProtected() || !fOnline_);
		// In DATAENTRY mode the last class, the end page, is never created.
		panLength_ = parms_.length - (isMode(DATAENTRY) ? 1 : 0);
		// build panels
		for (int ii = 0; ii < panLength_; ii++)
			{
			GPanel pan = G.createObject(parms_[ii]);
			if (pan != null)
				{
				if (isMode(ADMIN))
					{
					add(2, 44, cx - 6, cy - 76, pan);
					}
				else
					{
					add(4, 40, cx - 8, cy - 70, pan);
					}
				if (protect)
					{
					pan.setProtect(true);
					}
				pans_[ii] = pan;
				pan.setPrompt(false);
				}
			}
		bg = new GButtonGroup();
		add(bg);
		fBack = new GButton();
		fBack.setPicture("back3_.gif", 2);
		fBack.setText(G.gs_("BCK"));
		fBack.setMessage(1100);
		fNext = new GButton();
		fNext.setPicture("next3_.gif", 2);
		fNext.setText(G.gs_("NXT"));
		fNext.setMessage(1200);
		// Right-align back and next buttons
		final int SLOP = 30;
		// Each button is text width plus 30 pixels wide, with 10 pixels between buttons and at the
		// right edge; with cx 520 and 30-pixel texts, Next spans 450 to 510 and Back spans 380 to
		// 440.
		int nextx = cx - stringWidth(fNext, fNext.getText()) - SLOP - 10;
		int backx = nextx - stringWidth(fBack, fBack.getText()) - SLOP - 10;
		add(backx, cy - 30, stringWidth(fBack, fBack.getText()) + SLOP, CYBUT, fBack);
		add(nextx, cy - 30, stringWidth(fNext, fNext.getText()) + SLOP, CYBUT, fNext);
		bg.add(fBack);
		bg.add(fNext);
		int x = 20;
		if (!isMode(ADMIN))
			{
			int y = fBack.top();
			String c;
			// PROFILE and DATAENTRY get a Close that saves (602) plus a separate Cancel; other
			// modes get only Cancel (800).
			boolean fSplit = isMode(PROFILE | DATAENTRY);
			if (fSplit)
				{
				c = CLOSE;
				}
			else
				{
				c = CANCEL;
				}
			fClose_ = new GButton(c);
			fClose_.setMessage(fSplit ? 602 : 800);
			add(x, y, CXBUT, CYBUT, fClose_);
			bg.add(fClose_);
			if (fSplit)
				{
				x = fClose_.right() + 10;
				GButton but = new GButton(CANCEL);
				but.setMessage(800);
				add(x, y, CXBUT, CYBUT, but);
				bg.add(but);
				if (fOnline_ && !isProtected() && !isMode(DATAENTRY))
					{
					String gowner = G.vars.getText("SYS@PREPARE");
					// Options need rights "U", or rights "*" with a non-empty SYS@PREPARE value.
					if (G.hasRights("U") | (G.hasRights("*") && gowner.length() > 0))
						{
						x = but.right() + 10;
						GButton obut = new GButton(G.gs_("OPT"));
						obut.setMessage(801);
						add(x, y, CXBUT, CYBUT, obut);
						bg.add(obut);
						}
					}
				}
			}
		}

	/**
	 * Does nothing unless autofill is on. Only input items that already hold non-blank text are
	 * protected or unprotected. Each input item is reported to callback_ with message 1002 and the
	 * index of its connected field in grBase, or -1 if it has none.
	 */
	public static void protectItems(GVector vItems, boolean protect)
		{
		if (!autofill_)
			{
			return;
			}
		for (int ii = 0, count = vItems.size(); ii < count; ii++)
			{
			GXItem item = (GXItem) vItems.elementAt(ii);
			if (item instanceof GXBaseInput)
				{
				if (item.getText_().trim().length() > 0)
					{
					item.setProtect(protect);
					}
				GField field = item.getConnect();
				int fix = -1;
				if (field != null)
					{
					fix = grBase.find(field);
					}
				if (callback_ != null)
					{
					callback_.onChange(1002, new Integer(fix), item, null);
					}
				}
			}
		}

	public static void removeListener(GPanel pan)
		{
		listeners_.removeElement(pan);
		}

	/**
	 * Recreates the configured pages after clearing their cached objects and stores them from slot
	 * 1, since slot 0 holds the start page. It also makes the first of them callback_ again and
	 * sends it the 1000 sizing message.
	 */
	public GPanel[] resetProfilePanels()
		{
		String[] pans = G.vars.getArray("SYS@PROFILE");
		for (int ii = 0; ii < pans.length; ii++)
			{
			G.clearObjects(pans[ii]);
			GPanel pan = G.createObject(pans[ii]);
			if (pan != null)
				{
				add(2, 44, cx - 6, cy - 76, pan);
				pans_[ii + 1] = pan;
				pan.setPrompt(false);
				}
			}
		int[] sizes = new int[3];
		sizes[0] = 520;
		sizes[1] = 314;
		sizes[2] = FeProfile.XFIELD;
		if (pans.length > 0)
			{
			int[] sizes2 = new int[3];
			System.arraycopy(sizes, 0, sizes2, 0, 3);
			callback_ = G.createObject(pans[0]);
			callback_.onChange(1000, sizes2, null, null);
			sizes[0] = Math.max(sizes[0], sizes2[0]);
			sizes[1] = Math.max(sizes[1], sizes2[1]);
			sizes[2] = Math.max(sizes[2], sizes2[2]);
			}
		return pans_;
		}

	public static void setAccum(GRow profile, GRow accums)
		{
		setAppCom(profile, "ACCUM", accums);
		}

	private static void setAppCom(GRow profile, String which, GRow appcom)
		{
		getPart(profile, APPCOM).setRow(which, appcom);
		}

	/**
	 * Back is off on page 0 and Next is off on the last page. On the last page in DATAENTRY mode,
	 * Close becomes enabled and the default; otherwise the default is Next while it is enabled, or
	 * none.
	 */
	public void setButtons()
		{
		boolean val1 = true;
		boolean val2 = true;
		GButton defButton = null;
		if (pageNo_ == 0)
			{
			val1 = false;
			}
		if (pageNo_ == panLength_ - 1)
			{
			if (isMode(DATAENTRY))
				{
				fClose_.setEnabled(true);
				defButton = fClose_;
				}
			val2 = false;
			}
		fBack.setEnabled(val1);
		fNext.setEnabled(val2);
		bg.setDefault(val2 ? fNext : defButton);
		}

	/**
	 * Set data row to edit.
	 */
	public void setData(GRow data)
		{
		// Loads data into the shared row and marks it as prefilled for isRegFill.
		prefilled_ = true;
		grBase.load(data);
		}

	public static void setInstances(GRow profile)
		{
		setAppCom(profile, "PROFS", G.vars.getInstances());
		}

	/**
	 * Set mode.
	 */
	public static void setMode(int mode)
		{
		mode_ = mode;
		}

	public static void setPart(GRow profile, int which, GRow part)
		{
		profile.getRow(CUSTOM).setRow(which, part);
		}

	/**
	 * Set regional options for locale.
	 */
	public static void setRegionals()
		{
		// Reads DTEFMT and DECSYM from sub-row 6 of the USER row's SYSTEM part; an empty value
		// leaves the current setting, and only the first character of DECSYM is used.
		GRow custom = getPart(G.data.getRow("USER"), SYSTEM);
		GRow regional = custom.getRow(6);
		String dtefmt = regional.getRow("DTEFMT").getText(0);
		if (dtefmt.length() > 0)
			{
			GUtil.lang.setDateFormat(dtefmt);
			}
		String decsym = regional.getRow("DECSYM").getText(0);
		if (decsym.length() > 0)
			{
			GUtil.lang.setDecSym(decsym.charAt(0));
			}
		}

	/**
	 * Set roles in current profile row.
	 */
	public void setRoles(int roles)
		{
		grBase.setNumber(ROLES, roles);
		}

	/**
	 * Writes the card number for a description into wrkarea at off. With a card list, an unknown
	 * description writes an empty string; with no cards at all, nothing is written.
	 */
	public static void updateCardNo(GRow wrkarea, int off, String cardDesc)
		{
		String noCard = null;
		if (cards_ != null)
			{
			noCard = FeProfile.getCardNo(cardDesc);
			}
		else if (cardno_ != null)
			{
			noCard = cardno_;
			}
		if (noCard != null)
			{
			wrkarea.setText(off, noCard);
			}
		}

	/**
	 * Mode bits for setMode and isMode; more than one can be set at once.
	 */
	public static final int PROFILE = 1;
	public static final int ADMIN = 2;
	public static final int DATAENTRY = 4;
	public static final int REG = 8;
	private static int mode_ = 0;
	private static boolean autofill_ = false;
	protected static GPanel callback_ = null;
	/**
	 * Rows of {description, number}, present only when there are two or more cards.
	 */
	private static GRow cards_ = null;
	/**
	 * Number of the only card, set by adjustCards when exactly one card is found.
	 */
	private static String cardno_ = null;
	private static String cardtext_ = null;
	/**
	 * Keyed by payment list name; holds {aggregate row position, rows added} as set by adjustPay.
	 */
	private static Hashtable hashPay_ = null;
	public static final int CARD_TYPE = 0;
	public static final int CARD_NUMBER = 1;
	private static char fillctl_;
	private static boolean prefilled_ = false;
	private static boolean gotCards_ = false;
	/**
	 * WKR_VARS row whose column 0 stores the card flag as Y or N.
	 */
	private static GRow wrk_vars_;
	}
