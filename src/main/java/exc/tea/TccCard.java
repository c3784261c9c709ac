/*
 * Lists a traveller's corporate card transactions in a multi-column list above an embedded
 * TccExpense editor, and lets the user apply them to the expense report, take them back off, mark
 * them deleted, or mark them disputed. getCardData merges the stored card rows from
 * TccBase.getZCard with the prefill rows (those carrying a card key in column 15), builds one list
 * row per card item, and stores the result back with setZCard. onStart must run before the other
 * members: it creates lst1, child_ and the static FLDS_ column map, then fills the list. Selecting
 * a row (message 200) loads its nested expense row into child_. processExp moves a row between
 * applied and unapplied through TccExpense.addExpenseFromCard and deleteExpenseFromCard. The
 * status text of each row decides its colour and which buttons setButtons enables, while
 * lastLoaded_, saveData_ and applied_ track the loaded row, its unsaved edits and the applied
 * count.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.GXDDate;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GExr;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GSpreadInt;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Image;

public class TccCard extends GPanel implements GSpreadInt {
	/**
	 * The currency code in column 25 is searched for inside this string with indexOf; on a hit,
	 * column 30 is cleared for expense types that have VAT.
	 */
	private static final String MUSTHAVELOC = "/978/";
	/**
	 * Status texts come from G.gs and are stored as they are in the FLD_STATUS column. Every
	 * status test compares against these localized strings, so the column holds display text
	 * rather than codes.
	 */
	protected static final String REAPPLY = G.gs("RAY");
	protected static final String APPLIED = G.gs("AP2");
	protected static final String APPLY = G.gs("AP1");

	protected static final String DELETED = G.gs("DE1");
	
	private static final String DELETE = G.gs("DEL");
	protected static final String REMOVE = G.gs("REM");
	

	private static final String UNDELETE = G.gs("UDL");
	
	/**
	 * These two texts are the labels of the dispute toggle button; DISPUTE is also the status text
	 * given to a disputed row.
	 */
	private static final String DISPUTE = G.gs("EA107");
	private static final String UNDISPUTE = G.gs("EA108");
	
	/**
	 * Holds the expense row nested in the selected card row, which is the row loaded into child_.
	 */
	private GRow expData = null;
	
	/**
	 * Column indexes into a card list row. FLD_EXPREF (6) holds the nested prefill expense row,
	 * and some code reads it as getRow(6) directly. FLD_SVDESCR keeps the original card
	 * description, so an unapplied row can get its type and text back.
	 */
	protected static final int FLD_STATUS = 0;
	private static final int FLD_CODE = 1;
	protected static final int FLD_DATE = 2;
	protected static final int FLD_DESCR = 3;
	protected static final int FLD_VENDOR = 4;
	protected static final int FLD_AMTEXP = 5;
	public static final int FLD_EXPREF = 6;
	private static final int FLD_CURCODE = 7;
	private static final int FLD_CURRENCY = 8;
	private static final int FLD_SVDESCR = 9;
	protected static final int FLD_FLAG = 10;
	private static final int FLD_CARD = 11;
	private static final int FLD_OVER = 12;
	private static final int FLD_CCIMG = 13;
	/**
	 * The same image serves as the overdue indicator picture next to the title and as the header
	 * of the overdue column.
	 */
	private static final String OVERIMAGE = "ex2.gif";
	
	/**
	 * Maps each visible list column to a FLD_ index. onStart builds it in the same order and under
	 * the same conditions that formatLine fills its cells, and sortList uses it. It is static, so
	 * the map is shared by every instance.
	 */
	private static int[] FLDS_ = null;
	
	private GList lst1 = null;
	private GRow drCard = null;
	
	/**
	 * The embedded expense editor that shows and edits the selected card row's expense.
	 */
	private TccExpense child_ = null;
	
	private static final Color COLOR_APPLIED = Color.green.darker();
	private static final Color COLOR_REMOVED = Color.red.brighter();
	private static final Color COLOR_DISPUTE = new Color(192, 192, 0);
	
	/**
	 * List index whose expense is currently loaded in child_. Setting it to -1 forces the next
	 * message 200 to reload the row, even when the same index is selected.
	 */
	private int lastLoaded_ = -1;
	
	private GButton fApplyBut_ = null;
	private GText fApply_ = null;
	private GText fSelected_ = null;
	/**
	 * Number of rows with APPLIED status, shown in fApply_. processExp, applyExpense and
	 * resetExpense adjust it step by step, and setStats recounts it.
	 */
	private int applied_ = 0;
	
	private GRow fare_ = null;
	
	/**
	 * Codes with no TccExp entry that may still be listed, each paired with its description. Such
	 * a row is kept only when its POP<code> variable is non-empty.
	 */
	private String[][] spec_ = {
			{"AUT", G.gs("MAU")},
			{"MEA", G.gs("MEL")},
			{"OTX", G.gs("OTX")}
	};
	
	/**
	 * 0 shows no card columns, 1 adds the last four card digits, and 2 also adds the card image
	 * column. It is set from SHOWCARD in onStart.
	 */
	private int showCard_ = 0;
	
	/**
	 * Read from SHOWOVER. When non-zero, an overdue column is added. In getCardData, a row whose
	 * column 107 date is older than today by more than this amount (in the units of G.today) is
	 * flagged and sets fOver_.
	 */
	private double over_;
	private GPicture fOverPic_;
	private GText fOverTxt_;
	private boolean fOver_ = false;
	
	/**
	 * grApplied_ holds the card keys that were APPLIED when getCardData ran. grUnApplied_ is the
	 * shared "ZUNAPPLY" data row, which collects keys unapplied since then.
	 */
	private GVector grApplied_ = null;
	private GRow grUnApplied_ = null;
	
	/**
	 * Vertical allowance subtracted in resizeSpread; its value depends on the OS check.
	 */
	private static int fudge_ = G.isOS(3) ? 48 : 33;
	/**
	 * Answer from the yes/no box; message 211 sets it to true when the reply equals GPanel.YES.
	 */
	private boolean fYes_ = true;
	/**
	 * Copy of child_.drExp taken after each selection. On the next row change, message 200
	 * compares against it to detect unsaved edits.
	 */
	private GRow saveData_ = null;
	
	/**
	 * Set just before lst1.select reselects the previous row, so that the 200 message from that
	 * select is swallowed.
	 */
	private boolean ignore_ = false;
	
	/**
	 * Template for the selected-count label; its '&' placeholder is replaced with the count of
	 * eligible selected rows.
	 */
	private static String sel_ = G.gs("NSL");
	/**
	 * Copies of every row's expense taken in onStart. They are used to restore a row's expense
	 * after child_ reports wasRemoved_.
	 */
	private GRow drCardSave_ = null;
	
	/**
	 * Class name of the dispute dialog, taken from the DISPUTE variable. When it is empty, no
	 * dispute button or dispute list is set up.
	 */
	private String dispute_ = null;
	private GButton fDispute_ = null;
	
	private String pcur_ = null;
	
	/**
	 * Count from TccBase.cardCount. When it is positive, getCardData fills the card image index
	 * column.
	 */
	private int cardcount_ = 0;
	
	/**
	 * True while message 800 applies a selection. processExp then posts 800 again after each
	 * successful apply.
	 */
	private boolean applySel_ = false;
	/**
	 * Card keys marked as disputed, held in row 3 of the FeList local profile. It is null unless
	 * dispute_ is set.
	 */
	private GRow grDispute_ = null;
	
	/**
	 * True when at least one selected row is blank or disputed; it enables the apply-selected
	 * button.
	 */
	private boolean appSelect_ = false;
	
	/**
	 * Loads the shared list of unapplied card keys that processExp and resetExpense maintain.
	 */
	public TccCard() {
		grUnApplied_ = G.data.getRow("ZUNAPPLY");
		grUnApplied_.setRowType(false, true, false);
	}
	
	public final void addExpense(GRow expense, boolean exannex) {
		addExpense(expense, true, exannex);
	}
	
	/**
	 * Works on the row at lastLoaded_. When the editor's enter button reads APPLY, it applies the
	 * given expense; otherwise it unapplies it. processExp does the work and refreshes the list.
	 */
	public boolean addExpense(GRow expense, boolean remove, boolean exannex) {
		GRow item = (GRow) lst1.getObject(lastLoaded_);
		return processExp(expense, child_.fEnter.getText().equals(APPLY), item, true);
	}
	
	/**
	 * Re-applies the row with this card key without UI side effects (bValid false). If the row is
	 * already applied, its expense is removed first, so the counter stays level. For example, with
	 * 3 applied, removeCard drops applied_ to 2 and processExp raises it back to 3. The status and
	 * colour are then set here directly.
	 */
	public void applyExpense(String cardkey, GRow expense) {
		int count = lst1.count();
		int list = indexOf(cardkey);
		if (list == -1) {
			return;
		}
		
		GRow item = (GRow) lst1.getObject(list);
		if (item.getText(FLD_STATUS).equals(APPLIED)) {
			removeCard(cardkey, false);
			applied_--;
		}
		
		String code = expense.getText(0);
		TccExp drx = TccBase.exp.get(code);
		
		processExp(expense, true, item, false);
		item.setText(FLD_STATUS, APPLIED);
		
		lst1.replace(list, formatLine(item), item);
		lst1.setColor(list, null, COLOR_APPLIED);
	}
	
	public boolean applyingMore() {
		return applySel_;
	}
	
	public void calcTotals() {
		
	}
	
	/**
	 * Reports whether any stored card row still has REAPPLY status; getCardData turns such rows
	 * into APPLIED on its next run.
	 */
	protected static boolean checkReapply() {
		boolean found = false;
		GRow card = TccBase.getZCard();
		int count = card.count();
		
		for (int i = 0; i < count; i++) {
			GRow item = card.getRow(i);
			String stat = item.getText(FLD_STATUS);
			if (stat.equals(REAPPLY)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Clears the status but puts DISPUTE back when the row's card key is in the dispute list.
	 * Unapplying a disputed row therefore returns it to disputed.
	 */
	private void clearStatus(GRow item) {
		item.clear(FLD_STATUS);
		if (grDispute_ != null) {
			String key = item.getRow(6).getText(15);
			int idx = findText(grDispute_, key);
			if (idx != -1) {
				item.setText(0, DISPUTE);
			}
		}
	}
	
	public void deleteCardKey(String credit) {
	}
	
	/**
	 * Toggles deletion of the loaded row according to the delete button label. Deleting drops
	 * saveData_, so leaving the row raises no unsaved-edit prompt. Undeleting resets lastLoaded_
	 * and replays message 200, so the editor reloads the row.
	 */
	public void deleteExpense() {
		GRow item = (GRow) lst1.getObject(lastLoaded_);
		boolean remove = child_.fDelete.getText().equals(DELETE);
		
		item.setText(FLD_STATUS, remove ? DELETED : "");
		
		if (remove) {
			saveData_ = null;
		}
		
		lst1.replace(formatLine(item), item);
		setButtons(item, lastLoaded_);
		
		if (!remove) {
			lastLoaded_ = -1;
			this.onChange(200, new Integer(lst1.getSelectedIndex()), null, item);
		}
	}
	
	/**
	 * Searches backwards and returns the last index whose text equals key, or -1.
	 */
	private int findText(GRow grx, String key) {
		int count = grx.count();
		for (int i = count - 1; i >= 0; i--) {
			if (grx.getText(i).equals(key)) {
				return i;
			}
		}
		return -1;
	}
	
	public void forceCellVisible() {
	}
	
	/**
	 * Builds the cells in exactly the order of the FLDS_ columns created in onStart, so the over_
	 * and showCard_ conditions must match there. With showCard_ 2 and over_ set, the 8 cells are
	 * status, date, overdue, description, vendor, card, card image and amount. The amount is
	 * formatted with the row's currency code.
	 */
	private String[] formatLine(GRow row) {
		String[] tags = new String[FLDS_.length];
		int cnt = 0;
		
		tags[cnt++] = row.getText(FLD_STATUS);
		tags[cnt++] = WCDate.getMDY(row.getDate(FLD_DATE));
		
		if (over_ != 0.0) {
			tags[cnt++] = row.getText(FLD_OVER);
		}
		
		tags[cnt++] = row.getText(FLD_DESCR);
		tags[cnt++] = row.getText(FLD_VENDOR);
		
		if (showCard_ > 0) {
			tags[cnt++] = row.getText(FLD_CARD);
			if (showCard_ > 1) {
				tags[cnt++] = row.getText(FLD_CCIMG);
			}
		}
		
		tags[cnt] = G.formatC(row.getNumber(FLD_AMTEXP), row.getText(FLD_CURCODE), false);

		return tags;
	}
	
	/**
	 * Rebuilds the card list data. The first pass keeps stored rows that are APPLIED or REAPPLY,
	 * and other rows only while their key is still in the prefill. The second pass turns the
	 * remaining prefill rows into new list rows.
	 */
	protected GRow getCardData() {
		GRow REDEF = G.getList("AIR");
		GRow amad = G.getList("CAR");
		GRow pdsrCode = G.getList("HTL");

		GRow crows = new GRow();
		GRow cards = TccBase.getZCard();
		int count = cards.count();
		GRow prefill = (GRow) TccBase.getPrefill(0).copy();
		int pcount = prefill.count();
		Object[] table = null;
		Object[] airlines = null;
		Object[] carrental = null;
		grApplied_ = new GVector();
		
		TccExpense ex2k8 = (TccExpense) G.getObject("exc.tea.TccExpense");

		// A stored row whose key is matched in the prefill has that prefill key cleared, so the
		// second pass skips it and the item is not listed twice.
		for (int i = 0; i < count; i++) {
			GRow expenseRow = cards.getRow(i);
			GRow expense = expenseRow.getRow(6);
			String num = expense.getText(15);
			String status = expenseRow.getText(FLD_STATUS);
			
			boolean remainingExp = false;
			
			for (int j = 0; j < pcount; j++) {
				GRow px = prefill.getRow(j);
				if (px.getText(15).equals(num)) {
					px.clear(15);
					remainingExp = true;
					break;
				}
			}
			
			// Applied rows whose expense is missing from EXP are added again through TccExpense.
			// REAPPLY rows become APPLIED here, but they are not recorded in grApplied_.
			if (status.equals(APPLIED)) {
				grApplied_.addElement(num);
				if (!isApplied(num)) {
					ex2k8.addExpenseFromCard(expenseRow.getRow(6));
				}
			
			} else if (status.equals(REAPPLY)) {
				expenseRow.setText(FLD_STATUS, APPLIED);
				if (!isApplied(num)) {
					ex2k8.addExpenseFromCard(expenseRow.getRow(6));
				}
			
			} else {
				if (!remainingExp) {
					continue;
				}
			}
			
			crows.addRow(expenseRow);
		}
		
		// Personal currency setup. The code depends on whether POP_CUR is "I", and the rate is
		// used to scale the low/high limits further down.
		boolean IntlExp = G.vars.getText("POP_CUR").equals("I");
		GExr pur = G.exr.getPCurrency();
		String popcur = pur.getText();
		String persuib = pur.getCode(IntlExp);
		pcur_ = persuib;
		double pcurrate = pur.getRate();
		String puzzles = null;
		double real = G.today();
		GRow unreimburse = G.getList("SYS_REIM");
		GRow UnpaidStat = G.getList("SYS_NPAY");
		int npc = UnpaidStat.count();
		int sc = (G.getList("SEAT")).count();
		GRow relaxing = G.getList("CCLASS");
		int ccc = relaxing.count();
		String[][] navigator = null;
		
		int aok = 0;
		
		// Builds "/code/code/.../" from all expense types, so that "/X/" lookups match whole codes
		// only.
		StringBuffer ukuleles = new StringBuffer(100);
		
		int counting = TccBase.exp.count();
		ukuleles.append('/');
		
		for (int i = 0; i < counting; i++) {
			TccExp people = TccBase.exp.get(i);
			if (people != null) {
				ukuleles.append(people.code_);
				ukuleles.append('/');
			}
		}
		
		String allspo = new String(ukuleles);
		
		// POPMAP holds '~'-separated "from^to" pairs. Entries with fewer than two parts are
		// dropped, and cit counts the pairs kept.
		String intelligent = G.vars.getText("POPMAP");
		String[] people = null;
		String[] catalogs = null;
		
		if (intelligent.length() <= 0) {
			aok = 0;
		} else {
			aok = 1;
		}
		
		int cit = 0;
		
		String[] dataitems;
		String[] internationals;
		String daughter;
		
		if (aok != 0) {
			String[] covid19 = GUtil.getTokens(intelligent, '~');
			int count3435 = covid19.length;
			people = new String[count3435];
			catalogs = new String[count3435];
			cit = 0;
			
			for (int i = 0; i < count3435; i++) {
				internationals = GUtil.getTokens(covid19[i], '^');
				if (internationals.length >= 2) {
					people[cit] = internationals[0];
					catalogs[cit] = internationals[1];
					cit++;
				}
			}
		}
		
		double[] standards = new double[2];
		int persuitant = G.exr.dec();
		
		for (int i = 0; i < pcount; i++) {
			GRow px = prefill.getRow(i);
			// Skips rows with no card key, including those cleared by the first pass.
			if (px.isBlank(15)) {
				continue;
			}
			
			String code = px.getText(0);
			String descr = px.getText(1);
			
			// With a map, a code ending in CRD is cut to its first three characters. The pairs are
			// then applied in order, and a later pair sees the earlier result, so the pairs A^B
			// and B^C turn A into C.
			if (aok != 0) {
				if (code.endsWith("CRD")) {
					code = code.substring(0, 3);
				}
				
				for (int j = 0; j < cit; j++) {
					if (people[j].equals(code)) {
						code = catalogs[j];
						px.setText(0, code);
					}
				}
			}
			
			TccExp persely = TccBase.exp.get(code);
			
			// When no visible type exists for the code, a CRD code falls back to its first three
			// characters, if that type exists.
			if (persely == null || !persely.vis_) {
				if (code.endsWith("CRD")) {
					code = code.substring(0, 3);
					
					persely = TccBase.exp.get(code);
					if (persely != null) {
						px.setText(0, code);
					}
				}
			}
			
			daughter = "POP" + code;
			
			// A non-empty POP<code> variable lists '/'-separated type codes. The row is kept only
			// if at least one of them is a defined type; otherwise it is skipped.
			String sonata = G.vars.getText(daughter);
			if (sonata.length() > 0) {
				dataitems = GUtil.getTokens(sonata, '/');
				
				int y = 0;
				
				for (y = 0; y < dataitems.length; y++) {
					if (dataitems[y].length() <= 0) {
						continue;
					}
					
					String key = "/" + dataitems[y] + "/";
					if (allspo.indexOf(key) != -1) {
						break;
					}
				}
				
				if (y == dataitems.length) {
					continue;
				}
			}
			
			boolean okay = true;
			boolean display = false;
			
			// Known types take their description from the type and allow negative amounts (column
			// 4) only when getNegative('C') holds. Unknown codes survive only through spec_, and
			// only with a POP variable.
			if (persely != null) {
				if (px.getNumber(4) < 0.0) {
					if (!persely.getNegative('C')) {
						continue;
					}
				}
			
				descr = persely.text_;
				display = true;
			
			} else {
				display = false;
				
				okay = false;
				
				for (int j = 0; j < spec_.length; j++) {
					if (spec_[j][0].equals(code)) {
						if (sonata.length() > 0) {
							descr = spec_[j][1];
							okay = true;
							break;
						
						} else {
							okay = false;
							break;
						}
					}
				}
			}
			
			if (okay) {
				// A date field in column 19 (type 3) replaces the transaction date unless it is
				// later than today, and it is then removed.
				GField fld = px.field(19);
				if (fld != null && fld.getType() == 3) {
					double date = ((GXDDate) fld).getDate();
					if (date <= real) {
						px.setDate(FLD_DATE, date);
					}
					px.setRow(19, null);
				}
				
				if (code.equals("ADV")) {
					if (px.getText(47).equals("Y")) {
						descr = G.gs("EA29");
					}
					px.clear(33);
				}
				
				px.setText(1, descr);
				
				// Looks up the payment code of column 21 in SYS_NPAY and writes its description to
				// column 20. For CARD, it writes the card description of the number in column 83
				// instead.
				String paid = px.getText(21);
				int paidUnpaid = 0;
				
				for (paidUnpaid = 0; paidUnpaid < npc; paidUnpaid++) {
					GRow uujj = UnpaidStat.getRow(paidUnpaid);
					if (!uujj.getText(0).equals(paid)) {
						continue;
					}
					
					String ss;
					if (paid.equals("CARD")) {
						ss = FeProfile.getCardDesc(px.getText(83), false);
					} else {
						ss = uujj.getText(1);
					}
					
					px.setText(20, ss);
					break;
				}
				
				// Reimbursement code: the type's redef_ for known types, otherwise the first
				// SYS_REIM entry. Column 13 gets the matching SYS_REIM code.
				if (display) {
					puzzles = persely.redef_;
				} else {
					puzzles = unreimburse.getRow(0).getText(1);
				}
				
				px.setText(12, puzzles);
				px.setText(13, unreimburse.findRow(1, puzzles).getText(0));
				
				if (code.equals("CAR")) {
					// Matches the first character of the car class against the first character of
					// each CCLASS entry, then stores the class text in 65 and its code in 67.
					String lunch = px.getText(65);
					int udenrt;
					
					if (lunch.length() > 0) {
						char c = lunch.charAt(0);
						
						for (udenrt = 0; udenrt < ccc; udenrt++) {
							GRow rvrx = relaxing.getRow(udenrt);
							if (c == rvrx.getText(0).charAt(0)) {
								px.setText(65, rvrx.getText(1));
								px.setText(67, rvrx.getText(0));
								break;
							}
						}
					}
				}
				
				// For car, air and hotel rows with no vendor code, the vendor name is matched
				// against the matching vendor list. With no match, the name gets a "* " prefix.
				if ("/CAR/AIR/HTL/".indexOf(code) != -1) {
					if (px.isBlank(23)) {
						GRow hit;
						String key;
						hit = null;
						
						String kap = px.getText(22);
						
						if (code.equals("AIR")) {
							hit = REDEF;
						} else if (code.equals("CAR")) {
							hit = amad;
						} else if (code.equals("HTL")) {
							hit = pdsrCode;
						}
						
						if ((key = getVendorCode(code, hit, kap)) != null) {
							px.setText(23, key);
						} else {
							puzzles = "* " + kap;
							px.setText(22, puzzles);
						}
					}
				}
				
				if (code.equals("AIR")) {
					String seat = px.getText(67);
					if (seat.length() > 0) {
						px.setText(67, G.getListText("SEAT", seat));
						px.setText(69, seat);
					}
					
					String ticket = px.getText(66);
					// A 13-character ticket number is padded with one zero at each end, giving 15
					// characters.
					if (ticket.length() == 13) {
						px.setText(66, "0" + ticket + "0");
					}
				}
				
				// When column 27 is 1, the row's currency becomes the personal currency.
				if (px.getNumber(27) == 1.0) {
					px.setText(26, popcur);
					px.setText(25, persuib);
				}
				
				String internationalism = px.getText(25);
				if (MUSTHAVELOC.indexOf(internationalism) != -1) {
					if (TccBase.vat.hasVat(code)) {
						px.clear(30);
					}
				}
				
				GExr exr = (GExr) G.exr.get(internationalism);
				// An unknown currency posts message 888, which waits a second and then aborts with
				// the text. Meanwhile an empty result is returned.
				if (exr == null) {
					postMessage(888, "Card data load error currency code not found = " + internationalism, null, null);
					return new GRow();
				}
				
				// Amounts are rounded to the currency's decimals (column 3) and to the exchange
				// table's default (column 4). The low/high limits are divided by the personal rate
				// and rounded to 6 places.
				standards = exr.getLowHigh(standards);
				
				int decimal = exr.getDecimal();
				round2Dec(px, 3, decimal);
				round2Dec(px, 4, persuitant);
				
				px.setNumber(28, GUtil.round(standards[0] / pcurrate, 6));
				px.setNumber(29, GUtil.round(standards[1] / pcurrate, 6));
				
				GRow row = new GRow();
				row.setText(0, "");
				row.setText(1, code);
				row.setText(3, descr);
				row.setText(9, descr);
				row.setDate(2, px.getDate(2));
				
				// Flags rows whose column 107 date is older than over_. For example, with over_ 30
				// and a date 45 units before today, 45 > 30 marks FLD_OVER and sets fOver_ for
				// onOpen.
				if (over_ != -1.0) {
					double dated = px.getDate(107);
					if (dated > 0.0) {
						double amt = real - dated;
						if (amt > over_) {
							row.setText(FLD_OVER, "0");
							fOver_ = true;
						}
					}
				}
				
				// The first three key characters select the card image index; when cardIndex gives
				// -1, the cell is left empty.
				if (cardcount_ > 0) {
					String eash = px.getText(15);
					eash = eash.substring(0, 3);
					
					int zookeeper = TccBase.cardIndex(eash);
					String rza = "";
					if (zookeeper != -1) {
						rza = rza + zookeeper;
					}
					
					row.setText(FLD_CCIMG, String.valueOf(rza));
				}
				
				row.setText(FLD_VENDOR, px.getText(22));
				row.setNumber(FLD_AMTEXP, px.getNumber(3));
				row.setText(FLD_CURCODE, px.getText(25));
				row.setText(FLD_CURRENCY, px.getText(26));
				
				if (showCard_ > 0) {
					try {
						// Takes the last four characters of the card number; a shorter number
						// throws, and the cell stays blank.
						row.setText(FLD_CARD, px.getText(83).substring(px.getText(83).length() - 4));
					} catch (Exception e) {}
				}
				
				int from;
				
				GRow cards2bill = px.getRow(46);
				int card2count = cards2bill.count();
				
				for (from = 0; from < card2count; from++) {
					GRow standup = cards2bill.getRow(from);
					// For advances, each itemized line gets the type's 'E' amount only if its own
					// amount reaches it. With an 'E' amount of 50, a line of 60 gets 50 and YES; a
					// line of 40 gets 0 and NO.
					if (px.getText(0).equals("ADV")) {
						double invest;
						
						TccExp sonic = TccBase.exp.get(standup.getText(0));
						invest = sonic.getAmt('E');
						
						boolean dowhat;
						
						double porlong = standup.getNumber(4);
						dowhat = porlong >= invest;
						
						standup.setNumber(14, dowhat ? invest : 0.0);
						
						standup.setText(16, dowhat ? YES : NO);
						standup.setText(17, GUtil.YES);
						standup.setText(65, G.gs("ADV"));
						
						px.setText(16, GUtil.YES);
						px.setText(17, GUtil.YES);
					}
					
					if (px.getText(12).length() == 0) {
						standup.setText(12, unreimburse.getRow(0).getText(1));
						standup.setText(13, unreimburse.getRow(0).getText(0));
					}
					
					standup.setText(20, px.getText(20));
					standup.setText(21, px.getText(21));
					
					TccExp eeded = TccBase.exp.get(standup.getText(0));
					if (eeded != null) {
						standup.setText(1, eeded.text_);
						puzzles = eeded.getLedger();
						standup.setText(18, puzzles);
					}
					
					if (standup.getText(0).equals("OTX") && standup.getText(65).trim().length() == 0) {
						standup.setText(65, G.gs("EA32"));
					}
					
					round2Dec(standup, 3, decimal);
					round2Dec(standup, 4, persuitant);
				}
				
				row.setRow(FLD_EXPREF, px);
				crows.addRow(row);
				
			}
		}
		
		// The rebuilt rows replace the stored card data, so later getZCard and checkReapply calls
		// see them.
		crows.setRowType(false, true, false);
		TccBase.setZCard(crows);
		return crows;
	}
	
	/**
	 * Returns copies of the card rows with a negative amount, building the card data first if
	 * needed.
	 */
	protected GRow getCredits() {
		if (drCard == null) {
			drCard = getCardData();
		}
		
		int countz = drCard.count();
		GRow rgr = new GRow();
		
		for (int i = 0; i < countz; i++) {
			GRow row = drCard.getRow(i);
			if (row.getNumber(FLD_AMTEXP) < 0.0) {
				rgr.addRow((GRow) row.copy());
			}
		}
		
		return rgr;
	}
	
	/**
	 * Returns null when nothing selected is a GRow.
	 */
	public GRow getCurrent() {
		GRow item = null;
		Object oo = lst1.getSelectedObject();
		
		if (oo instanceof GRow) {
			item = (GRow) oo;
		}
		
		return item;
	}
	
	/**
	 * Returns the expense nested in the list row with this card key, or null if none matches.
	 */
	public GRow getExpense(String key) {
		int line = indexOf(key);
		
		if (line == -1) {
			return null;
		}
		
		GRow item = (GRow) lst1.getObject(line);
		GRow expense = item.getRow(FLD_EXPREF);
		return expense;
	}
	
	/**
	 * Keeps only selected rows that are blank or disputed, in selection order. For example, a
	 * selection [0,2,5] where row 2 is applied gives [0,5].
	 */
	private int[] getSelected() {
		int[] kuku = lst1.getSelectedIndices();
		int[] kawaki = new int[kuku.length];
		int maikelo = 0;
		
		for (int i = 0; i < kuku.length; i++) {
			GRow row = (GRow) lst1.getObject(kuku[i]);
			
			if (isStatusBlank(row)) {
				kawaki[maikelo++] = kuku[i];
			}
		}
		
		int[] kawaka = new int[maikelo];
		System.arraycopy(kawaki, 0, kawaka, 0, maikelo);
		return kawaka;
	}
	
	/**
	 * Parameters: kap is the type code, amount the vendor list, puzzles the vendor name. An empty
	 * list gives "OTH:". The list's code column is 1 when its rows start with a date, otherwise 0.
	 * Scanning from the end, the first code contained case-insensitively in the name yields its
	 * list tag. No hit returns null.
	 */
	private String getVendorCode(String kap, GRow amount, String puzzles) {
		String up = puzzles.toUpperCase();
		int count = amount.count();
		int f = 0;
		
		if (count == 0) {
			return "OTH:";
		}
		
		GRow gro = amount.getRow(0);
		if (gro.field(0) instanceof GXDDate) {
			f = 1;
		} else {
			f = 0;
		}
		
		for (int i = count - 1; i >= 0; i--) {
			GRow itm = amount.getRow(i);
			String vcode = itm.getText(f);
			
			if (up.indexOf(vcode.toUpperCase()) != -1) {
				String cc = G.getListTag(kap, vcode);
				return cc;
			}
		}
		
		return null;
	}
	
	/**
	 * Linear search of the list by the card key in column 15 of each nested expense.
	 */
	private int indexOf(String key) {
		int count = lst1.count();
		Object[] objs = null;
		GRow item = null;
		
		for (int i = 0; i < count; i++) {
			item = (GRow) lst1.getObject(i);
			GRow expense = item.getRow(FLD_EXPREF);
			String top = expense.getText(15);
			
			if (top.equals(key)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * True when any row in the EXP data has this card key in column 15.
	 */
	private boolean isApplied(String cardkey) {
		boolean found = false;
		String num = null;
		
		GRow expenses = G.data.getRow("EXP");
		int count = expenses.count();
		
		for (int i = 0; i < count; i++) {
			GRow zoo = expenses.getRow(i);
			GRow itemExp = zoo;
			
			num = itemExp.getText(15);
			
			if (num.length() >= 0) {
				if (num.equals(cardkey)) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}
	
	public boolean isNormal() {
		return true;
	}
	
	/**
	 * Blank and disputed rows count as eligible for applying and for selection counts.
	 */
	private boolean isStatusBlank(GRow row) {
		String vx = row.getText(FLD_STATUS);
		return vx.length() == 0 || vx.equals(DISPUTE);
	}
	
	public void lockDates(GRow date) {
	}
	
	public boolean onChange(int code, Object data, Object data2, Object object) {
		switch (code) {
		case 200:
			// Any selection message ends an apply-selected run.
			applySel_ = false;
			
			if (ignore_) {
				ignore_ = false;
				break;
			}
			
			if (child_ == null) {
				return true;
			}
			
			if (object == null) {
				return true;
			}
			
			GRow item = (GRow) object;
			expData = item.getRow(FLD_EXPREF);
			
			int idx = ((Integer) data).intValue();
			
			// After the editor reports a removal, the row's expense is replaced by the copy saved
			// in onStart, and lastLoaded_ is reset to force a full reload.
			if (child_.wasRemoved_) {
				child_.wasRemoved_ = false;
				
				String kay = expData.getText(15);
				
				exitllop: for (int i = drCardSave_.count() - 1; i >= 0; i--) {
					GRow drc = drCardSave_.getRow(i);
					if (drc.getText(15).equals(kay)) {
						for (int j = drCard.count() - 1; j >= 0; j--) {
							if (drCard.getRow(j).getRow(FLD_EXPREF).getText(15).equals(kay)) {
								item = drCard.getRow(j);
								item.setRow(FLD_EXPREF, drc);
								expData = drc;
								lastLoaded_ = -1;
								break exitllop;
							}
						}
					}
				}
			}
			
			if (idx != lastLoaded_) {
				if (lastLoaded_ != -1) {
					
					// Before leaving a row with unsaved, non-zero edits that are still unapplied,
					// the user is asked. A yes answer (fYes_, set by message 211) sends child_
					// 11000 "CARD", quietly reselects the old row and stops.
					if (saveData_ != null) {
						GRow exp = child_.drExp;
						
						if (!exp.isEqual(saveData_) && child_.fEnter.getText().equals(APPLY)) {
							double amt = exp.getNumber(3);
							
							if (amt != 0.0) {
								String otexts = exp.getText(1);
								String otrans = G.format(amt);
								String[] asser = new String[] {otexts, otrans};
								
								yesNoBox(G.gs("AC1"), G.gss("DYW", asser), 211);
								
								if (fYes_) {
									child_.onChange(11000, "CARD", null, null);
									
									ignore_ = true;
									lst1.select(lastLoaded_);
									break;
								}
							}
						}
					}
				}
				
				// Loads the newly selected row: the type is mapped, the cells are filled and the
				// amounts are set up. VAT is recalculated only for eligible rows.
				lastLoaded_ = idx;
				transferCardToExpense(item, expData);
				child_.setCellData(expData, null, null, 0.0, true);
				child_.setItemizeButton();
				child_.setUSAmount();
				
				if (isStatusBlank(item)) {
					child_.calcVat();
				}
				
				setChild(expData);
			}
			
			setChildVis();
			setButtons(item, lastLoaded_);
			
			// This snapshot is what the next row change compares against to detect unsaved edits.
			// It is taken after setButtons, whose setProtect lays the child out again and fills
			// the VAT location (31, 32, 105) in its row.
			saveData_ = (GRow) child_.drExp.copy();
			break;
			
		// The list's delete-key message is passed to the editor only when the expense can be
		// deleted.
		case 205:
			if (child_.canDelete(child_.drExp)) {
				child_.onChange(23000);
			}
			break;
			
		case 211:
			fYes_ = GPanel.getText(data).equals(GPanel.YES);
			break;
			
		// Toggles a dispute. A disputed row loses its key from the dispute list and its status and
		// colour. Otherwise the dialog is shown with the row, and on OK the key is added (appended
		// at count when absent) and the row is marked.
		case 750:
			GPanel pnl = G.createObject(dispute_);
			GRow grx = (GRow) lst1.getSelectedObject();
			idx = lst1.getSelectedIndex();
			
			if (grx.getText(0).equals(DISPUTE)) {
				grDispute_.delete(findText(grDispute_, grx.getRow(6).getText(15)));
				grx.clear(0);
				lst1.setColor(idx, null, null);
				lst1.replace(idx, formatLine(grx), grx);
				
				setChildVis();
				setButtons(grx, idx);
				break;
			}
			
			pnl.onChange(1000, grx, null, null);
			pop(pnl);
			
			String close = this.getClose();
			if (close.equals(GPanel.OK)) {
				String num = grx.getRow(6).getText(15);
				
				int off = findText(grDispute_, num);
				grDispute_.setText(off == -1 ? grDispute_.count() : off, num);
				
				grx.setText(0, DISPUTE);
				
				lst1.setColor(idx, null, COLOR_DISPUTE);
				lst1.replace(idx, formatLine(grx), grx);
				
				setChildVis();
				setButtons(grx, idx);
			}
			break;
			
		case 800:
			// Applies each eligible selected row in turn, loading it into the editor unless it is
			// already there, and validating it with child_ message 40000.
			int[] kap = getSelected();
			if (kap.length == 0) {
				break;
			}
			
			TccExpense ex = (TccExpense) G.getObject("exc.tea.TccExpense");
			if (ex == null) {
				return false;
			}
			
			applySel_ = true;
			
			idx = -1;
			
			child_.setVisible(true);
			child_.setVis(true);
			
			for (int i = 0; i < kap.length; i++) {
				idx = kap[i];
				
				item = (GRow) lst1.getObject(idx);
				
				if (lastLoaded_ != idx) {
					GRow expense = item.getRow(FLD_EXPREF);
					transferCardToExpense(item, expense);
					child_.setCellData(expense, null, null, 0.0, true);
					setButtons(item, idx);
					
				} else {
					expData = (GRow) child_.drExp.copy();
				}
				
				boolean st = child_.onChange(40000);
				expData = (GRow) child_.drExp.copy();
				
				// On failed validation, the failing row stays loaded and visible with focus in the
				// editor, and the run stops by returning false.
				if (!st) {
					setCursor(child_);
					
					this.setChild(expData);
					lst1.forceVisible(idx);
					this.resetStats();
					
					lastLoaded_ = idx;
					return false;
				}
				
				String kay = expData.getText(0);
				TccExp exp = TccBase.exp.get(kay);
				
				// A non-null result from addExpenseFromCard means the expense was not added, so
				// the row is left unapplied.
				String daniony = ex.addExpenseFromCard(expData);
				if (daniony != null) {
					continue;
				}
				
				item.setRow(FLD_EXPREF, expData);
				item.setText(FLD_STATUS, APPLIED);
				item.setText(3, expData.getText(1));
				applied_++;
				lst1.setColor(idx, null, COLOR_APPLIED);
				
				lst1.replace(idx, formatLine(item), item);
				setButtons(item, idx);
				lastLoaded_ = idx;
			}
			
			if (idx != -1) {
				lastLoaded_ = idx;
			}
			
			resetStats();
			
			applySel_ = false;
			break;
			
		case 801:
			lst1.selectAll();
			setChildVis();
			break;
			
		// Fatal error path posted by getCardData: waits one second, then aborts with the message
		// text.
		case 888:
			GUtil.sleep(1000);
			GUtil.abort((String) data);
			break;
			
		case 1000:
			String[] id = (String[]) object;
			id[0] = "P";
			id[1] = "Y";
			break;
			
		case 1800:
			String[] can = (String[]) data;
			can[0] = G.gs("CDA");
			break;
		}
		
		return true;
	}
	
	public boolean onClose(Object object) {
		saveData_ = null;
		return true;
	}
	
	/**
	 * Sorts by list column 1 (the date column, per FLDS_) ascending. It shows the overdue
	 * indicator and beeps when getCardData flagged any row.
	 */
	public boolean onOpen() {
		resizeSpread();
		
		applySel_ = false;
		showPanel(child_, true);
		
		child_.setForeign(true);
		child_.setVis(true);
		
		lst1.sort(1, true);
		lst1.setVisible(true);
		
		setChildVis();
		setStats();
		
		boolean pic = fOver_;
		
		fOverPic_.setVisible(pic);
		fOverTxt_.setVisible(pic);
		
		fApplyBut_.setEnabled(appSelect_);
		
		if (pic) {
			beep();
		}
		
		return true;
	}
	
	public void onStart() {
		// SHOWCARD starting with Y turns on the card column; a three-character value whose third
		// character is Y also adds the image. "YNY" gives 2 and "YNN" gives 1.
		String cause = G.vars.getText("SHOWCARD");
		if (cause.startsWith("Y")) {
			showCard_ = 1;
			
			if (cause.length() == 3) {
				if (cause.charAt(2) == 'Y') {
					showCard_ = 2;
				}
			}
		}
		
		over_ = G.vars.getNumber("SHOWOVER");
		
		int y = 28;
		
		child_ = new TccExpense("exc.tea.TccExpense1", this, 1);
		child_.setBackground(G.COLOR_PANEL_BACKGROUND);
		child_.setBorder(Color.black);
		
		expData = new GRow();
		Color c = Color.blue.darker();
		
		GXItem st = new GText(G.gs("SC2"));
		st.setForeground(Color.black);
		st.setFont(G.FONT_BOLD);
		add(8, 6, st);
		
		fOverPic_ = new GPicture(OVERIMAGE);
		fOverPic_.setResize(0);
		add(st.right() + 30, 8, fOverPic_);
		
		fOverTxt_ = new GText(G.gs("IPI"));
		fOverTxt_.setResize(0);
		add(fOverPic_.right() + 12, 6, fOverTxt_);
		
		int space = TccBase.toolbar_ ? 28 : 30;
		lst1 = new GList();
		lst1.setType(1);
		lst1.setResize(65);
		lst1.setSort(true);
		lst1.setBorder(Color.black);
		
		// The base layout has 5 columns. Card columns narrow description and vendor to 140, the
		// image column takes 16 from vendor, and the overdue column takes 16 from description.
		// With both set, there are 8 columns and widths of 124 and 124.
		int count = 5;
		int[] is = new int[] {160, 160};
		
		cardcount_ = TccBase.cardCount();
		
		if (showCard_ > 0) {
			count++;
			is[0] = 140;
			is[1] = 140;
			
			if (showCard_ > 1) {
				count++;
				is[1] -= 16;
			}
		}
		
		if (over_ != 0.0) {
			is[0] -= 16;
			count++;
		}
		
		FLDS_ = new int[count];
		int idx = 0;
		FLDS_[idx++] = FLD_STATUS;
		lst1.addColumn(60, G.gs("STA"), 4);
		FLDS_[idx++] = FLD_DATE;
		lst1.addColumn(54, G.gs("DTE"), 4);
		
		if (over_ != 0.0) {
			FLDS_[idx++] = FLD_OVER;
			Image[] img = new Image[] {G.getImage(OVERIMAGE)};
			lst1.addColumn(16, " ", img, false).setTipText(G.gs("ODC"));
		}
		
		FLDS_[idx++] = FLD_DESCR;
		lst1.addColumn(is[0], G.gs("EXP"));
		
		FLDS_[idx++] = FLD_VENDOR;
		lst1.addColumn(is[1], G.gs("VEN"));
		
		if (showCard_ > 0) {
			FLDS_[idx++] = FLD_CARD;
			lst1.addColumn(40, G.gs("CRD"), 4);
			
			if (showCard_ > 1) {
				FLDS_[idx++] = FLD_CCIMG;
				lst1.addColumn(16, " ", TccBase.getCards(), false);
			}
		}
		
		FLDS_[idx++] = FLD_AMTEXP;
		lst1.addColumn(60, G.gs("AMT"), 3);
		
		lst1.setVisible(false);
		lst1.setMessage(200);
		lst1.setDeselectMessage(201);
		lst1.setDeleteMessage(205);
		
		// The list height leaves room for the editor docked at the bottom.
		add(y, space, 0, cy - child_.getCalcCY() - 33, lst1);
		
		int rrr = lst1.right() + 5;
		int ttt = lst1.top();
		
		fSelected_ = new GText();
		fSelected_.setJustify(4);
		fSelected_.setBackground(G.COLOR_SELECTED);
		fSelected_.setForeground(Color.white);
		fSelected_.setBorder(Color.black);
		fSelected_.setBorderStyle(3);
		add(rrr, ttt, 70, 0, fSelected_);
		
		fApply_ = new GText();
		fApply_.setJustify(4);
		fApply_.setBackground(COLOR_APPLIED);
		fApply_.setBorder(Color.black);
		fApply_.setBorderStyle(3);
		add(rrr, fSelected_.bottom() + 8, 70, 0, fApply_);
		
		int yyy = fApply_.bottom() + 20;
		
		if (G.vars.getText("POP_SALL").equals("Y")) {
			GXItem gi = new GButton(G.gs("SAL"));
			
			gi.setMessage(801);
			add(rrr, yyy, 80, 20, gi);
			
			yyy = gi.bottom() + 8;
		}
		
		GButton button = new GButton(G.gs("AS1"));
		GXItem gui = button;
		fApplyBut_ = button;
		gui.setMessage(800);
		add(rrr, yyy, 80, 20, gui);
		
		dispute_ = G.vars.getText("DISPUTE");
		
		if (dispute_.length() > 0) {
			yyy = gui.bottom() + 8;
			
			GButton button2 = new GButton(G.gs("DSP"));
			GXItem gui2 = button2;
			fDispute_ = button2;
			gui2.setMessage(750);
			add(rrr, yyy, 80, 20, gui2);
		}
		
		if (drCard == null) {
			drCard = getCardData();
		}
		
		int countx = drCard.count();
		GRow item = null;
		
		// drCardSave_ gets one expense copy per row in drCard order, for the wasRemoved_ restore.
		drCardSave_ = new GRow();
		
		boolean[] disputeList = null;
		
		GRow local = null;
		
		if (dispute_.length() > 0) {
			local = ((FeList) G.getObject("exc.fe.FeList")).getLocal();
			grDispute_ = local.getRow(3);
			disputeList = new boolean[grDispute_.count()];
		}
		
		for (int i = 0; i < countx; i++) {
			item = drCard.getRow(i);
			
			drCardSave_.addRow((GRow) item.getRow(FLD_EXPREF).copy());
			
			String status = item.getText(FLD_STATUS);
			
			Color color = null;
			
			// Unstatused rows whose key is in the dispute list become disputed; disputeList marks
			// which entries were matched.
			if (status.length() == 0) {
				if (grDispute_ != null && grDispute_.count() > 0) {
					int off = findText(grDispute_, item.getRow(6).getText(15));
					if (off != -1) {
						status = DISPUTE;
						item.setText(0, status);
						disputeList[off] = true;
					}
				}
			}
			
			lst1.add(formatLine(item), item);
			
			if (status.length() > 0) {
				if (status.equals(APPLIED)) {
					color = COLOR_APPLIED;
				} else if (status.equals(DELETED)) {
					color = COLOR_REMOVED;
				} else if (status.equals(DISPUTE)) {
					color = COLOR_DISPUTE;
				}
			}
			
			if (color != null) {
				lst1.setColor(i, null, color);
			}
		}
		
		// Removes dispute keys that match no card row, going backwards so earlier indexes stay
		// valid. The profile is saved only if something was removed.
		if (grDispute_ != null) {
			int rowCount = grDispute_.count();
			
			for (int i = rowCount - 1; i >= 0; i--) {
				if (!disputeList[i]) {
					grDispute_.delete(i);
				}
			}
			
			if (rowCount != grDispute_.count()) {
				local.saveFile("local.pro");
			}
		}
		
		int ybottom = lst1.y + lst1.cy;
		int extrloop = 5;
		
		insert(extrloop, getOrigCY() - child_.getCalcCY(), 
			   getOrigCX() - 10, child_.getCalcCY(), child_, 0);
	}
	
	public void popItemize(GRow item) {
	}
	
	public void positionCol(double column) {
	}
	
	public void positionRow(String key, boolean reselect) {
	}
	
	/**
	 * Applies (apply true) or unapplies a card expense. bValid controls whether the editor and the
	 * list row at lastLoaded_ are refreshed. It returns false when TccExpense is missing or
	 * refuses the change.
	 */
	private boolean processExp(GRow expRow, boolean apply, GRow cardRow, boolean bValid) {
		
		TccExpense ex = (TccExpense) G.getObject("exc.tea.TccExpense");
		if (ex == null) {
			return false;
		}
		
		String error = null;
		boolean chged = false;
		
		if (apply) {
			error = ex.addExpenseFromCard(expRow);
			if (error != null) {
				errorBox(error);
				return false;
			}
			// On apply, the row takes the expense and its description, becomes APPLIED, and its
			// key leaves the unapplied list (first match only).
			cardRow.setRow(FLD_EXPREF, expRow);
			cardRow.setText(FLD_DESCR, expRow.getText(1));
			
			error = APPLIED;
			applied_++;
			
			String kay = expRow.getText(15);
			int eyecount = grUnApplied_.count();
			
			for (int eei = 0; eei < eyecount; eei++) {
				if (grUnApplied_.getText(eei).equals(kay)) {
					grUnApplied_.delete(eei);
					break;
				}
			}
			
			cardRow.setText(FLD_STATUS, error);
			
		} else {
			applySel_ = false;
			
			boolean st = ex.deleteExpenseFromCard(expRow);
			if (!st) {
				return false;
			}
			
			// On unapply, the currency is restored from the card row. Itemized lines are kept with
			// cleared type columns when the expense has flag 'C', otherwise they are dropped, and
			// advance values are reset.
			expRow.setText(25, cardRow.getText(7));
			expRow.setText(26, cardRow.getText(8));
			
			if (TccExpense.hasFlag(expRow, 'C')) {
				GRow corp = expRow.getRow(46);
				for (int i = corp.count() - 1; i >= 0; i--) {
					GRow item = corp.getRow(i);
					item.clear(0);
					item.clear(1);
				}
			} else {
				expRow.setRow(46, null);
			}
			
			expRow.setRow(44, null);
			resetAdvance(expRow, false);
			
			if (bValid) {
				child_.drExp.load(expRow);
				child_.setItemizeButton();
			}
			
			cardRow.setRow(FLD_EXPREF, expRow);
			// Restores the original card description and type when the user changed them, and
			// rebuilds the type's items.
			String person = cardRow.getText(FLD_SVDESCR);
			
			// Restore the original card description and expense type
			if (!person.equals(cardRow.getText(FLD_DESCR))) {
				cardRow.setText(FLD_DESCR, person);
				expRow.setText(0, cardRow.getText(FLD_CODE));
				expRow.setText(1, person);
				
				ex.resetExpenseItems(expRow, TccBase.exp.get(expRow.getText(0)));
			}
			
			chged = true;
			
			error = "";
			applied_--;
			
			String keyx = expRow.getText(15);
			// The key is recorded as unapplied only if it was applied when the card data was
			// built.
			int sst = grApplied_.size();
			
			for (int eei = 0; eei < sst; eei++) {
				if (((String) grApplied_.elementAt(eei)).equals(keyx)) {
					grUnApplied_.addText(keyx);
					break;
				}
			}
			
			clearStatus(cardRow);
		}
		
		((TeaStart) this.getGPanel()).enableAfter("exc.tea.TccSpread", false);
		resetStats();
		
		if (bValid) {
			child_.fCtry.setProtect(!cardRow.isBlank(FLD_CURRENCY));
			
			lst1.replace(this.lastLoaded_, formatLine(cardRow), cardRow);
			setButtons(cardRow, this.lastLoaded_);
			setChildVis();
			
			// An unapply reloads the editor by replaying message 200 with lastLoaded_ cleared.
			if (chged) {
				int idx = lastLoaded_;
				lastLoaded_ = -1;
				onChange(200, new Integer(idx), null, cardRow);
			}
			
			// During an apply-selected run, posting 800 again continues with the remaining
			// eligible rows.
			if (applySel_) {
				if (apply) {
					this.postMessage(800);
				}
			}
		}
		
		return true;
	}
	
	public void refresh() {
	}
	
	protected void removeCard(String num) {
		removeCard(num, true);
	}
	
	/**
	 * Removes the card key from a started spread and the expense from TccExpense and the EXP data.
	 * With delete_card, the list row is also reset to unapplied.
	 */
	private void removeCard(String num, boolean delete_card) {
		TccSpread spready = (TccSpread) G.createObject("exc.tea.TccSpread");
		if (spready.isStarted()) {
			spready.deleteCardKey(num);
		}
		
		TccExpense ex = (TccExpense) G.getObject("exc.tea.TccExpense");
		ex.deleteExpenseFromCard(this.getExpense(num));
		
		GRow EXP = G.data.getRow("EXP");
		GRow find = EXP.findRow(15, num);
		
		if (find != null) {
			EXP.delete(EXP.find(find));
		}
		
		if (delete_card) {
			resetExpense(num);
		}
	}
	
	/**
	 * Replaces the expense of the stored row with this key. If the panel is started, it refreshes
	 * the matching list row (found by identity) and reloads the editor when that row is the loaded
	 * one.
	 */
	protected void replaceItem(GRow expense) {
		GRow scandens = TccBase.getZCard();
		String kay = expense.getText(15);
		
		int count = scandens.count();
		
		for (int i = 0; i < count; i++) {
			GRow roww = scandens.getRow(i);
			if (roww.getRow(FLD_EXPREF).getText(15).equals(kay)) {
				roww.setRow(FLD_EXPREF, expense);
				
				if (isStarted()) {
					int countyy = lst1.count();
					
					for (int j = 0; j < countyy; j++) {
						if (lst1.getObject(j) == roww) {
							lst1.replace(j, formatLine(roww), roww);
							
							if (j == lastLoaded_) {
								lastLoaded_ = -1;
								onChange(200, new Integer(j), null, roww);
							}
							
							break;
						}
					}
				}
				
				break;
			}
		}
	}
	
	/**
	 * For advances only: puts back the amounts saved in 57 and 58, zeroes 55 to 58 and clears the
	 * itemization. mainRow means a card row was passed rather than its expense.
	 */
	private void resetAdvance(GRow expense, boolean mainRow) {
		GRow items = mainRow ? expense.getRow(FLD_EXPREF) : expense;
		
		if (items.getText(0).equals("ADV")) {
			items.setNumber(3, items.getNumber(57));
			items.setNumber(4, items.getNumber(58));
			
			items.setNumber(55, 0.0);
			items.setNumber(56, 0.0);
			items.setNumber(57, 0.0);
			items.setNumber(58, 0.0);
			
			items.setText(65, "");
			items.setText(66, "");
			items.setRow(46, null);
		}
	}
	
	/**
	 * Before the list exists, the stored card data is updated directly. Otherwise each matching
	 * list row is cleared, has its description and advance restored, and is reselected with
	 * lastLoaded_ reset so the editor reloads.
	 */
	public void resetExpense(String num) {
		if (lst1 == null) {
			GRow prslist = TccBase.getZCard();
			int count = prslist.count();
			for (int i = 0; i < count; i++) {
				GRow row = prslist.getRow(i);
				GRow expRow = row.getRow(FLD_EXPREF);
				
				if (expRow.getText(15).equals(num)) {
					grUnApplied_.addText(num);
					
					expRow.setText(25, row.getText(7));
					expRow.setText(26, row.getText(8));
					expRow.setRow(46, null);
					
					String person = row.getText(FLD_SVDESCR);
					
					// Restore the original card description and expense type
					if (!person.equals(row.getText(FLD_DESCR))) {
						row.setText(FLD_DESCR, person);
						expRow.setText(0, row.getText(FLD_CODE));
						expRow.setText(1, person);
					}
					
					clearStatus(row);
					break;
				}
			}
			
			return;
		}
		
		int count = lst1.count();
		
		for (int i = 0; i < count; i++) {
			GRow row = (GRow) lst1.getObject(i);
			GRow expense = row.getRow(FLD_EXPREF);
			
			if (expense.getText(15).equals(num)) {
				clearStatus(row);
				
				String dx = row.getText(FLD_SVDESCR);
				row.setText(FLD_DESCR, dx);
				expense.setText(0, row.getText(FLD_CODE));
				expense.setText(1, dx);
				resetAdvance(row, true);
				
				applied_--;
				resetStats();
				
				lastLoaded_ = -1;
				lst1.select(i);
				
				lst1.replace(formatLine(row), row);
				setButtons(row, i);
			}
		}
	}
	
	private void resetStats() {
		String applies = APPLIED;
		
		fApply_.setText(applied_ + " " + applies);
	}
	
	public void resizeSpread() {
		lst1.sizeTo(lst1.cx, cy - child_.getCalcCY() - fudge_);
	}
	
	/**
	 * Rounds the column to sig decimals with GUtil.round and sets the same display precision on
	 * the number.
	 */
	private void round2Dec(GRow row, int column, int sig) {
		double d = GUtil.round(row.getNumber(column), sig);
		row.setNumber(column, d);
		row.number(column).setDecimal(sig);
	}
	
	public boolean saveOnDone() {
		GRow row = (GRow) lst1.getSelectedObject();
		return isStatusBlank(row);
	}
	
	/**
	 * Writes the advance amounts, texts and items into a copy of the matching row's expense and
	 * puts that copy in place. The row object held before is left unchanged.
	 */
	public void setAdvanceBalance(GRow expense) {
		if (lst1 == null) {
			return;
		}
		
		int count = lst1.count();
		GRow mark = expense;
		String kay = mark.getText(15);
		
		for (int i = 0; i < count; i++) {
			GRow row = (GRow) lst1.getObject(i);
			GRow expRow = row.getRow(FLD_EXPREF);
			
			if (!kay.equals(expRow.getText(15))) {
				continue;
			}
			
			expRow = (GRow) expRow.copy();
			
			expRow.setNumber(3, mark.getNumber(3));
			expRow.setNumber(4, mark.getNumber(4));
			
			expRow.setNumber(55, mark.getNumber(55));
			expRow.setNumber(56, mark.getNumber(56));
			
			expRow.setText(65, mark.getText(65));
			expRow.setText(66, mark.getText(66));
			
			expRow.setRow(46, mark.getRow(46));
			row.setRow(6, expRow);
			break;
		}
	}
	
	public void setBlock(boolean block) {
	}
	
	public void setBlock(boolean toast, boolean block) {
	}
	
	/**
	 * Sets the buttons by status. APPLIED: the enter button reads REMOVE, and delete, add and
	 * dispute are off. DELETED: apply is off and delete reads UNDELETE. DISPUTE: enter and
	 * apply-selected are off. Blank: everything is on. The delete button also requires canDelete.
	 */
	private void setButtons(GRow item, int current) {
		String status = item.getText(0);
		
		Color color = null;
		
		boolean protect = false;
		boolean enable = true;
		boolean remove = true;
		boolean allow = true;
		boolean dispute = true;
		
		String apply = "";
		String removea = "";
		
		int[] res = getSelected();
		appSelect_ = res.length > 0;
		
		if (status.equals(APPLIED)) {
			apply = REMOVE;
			removea = DELETE;
			
			enable = true;
			remove = false;
			allow = false;
			dispute = false;
			color = COLOR_APPLIED;
			protect = true;
			
		} else if (status.equals(DELETED)) {
			apply = APPLY;
			removea = UNDELETE;
			
			enable = false;
			remove = false;
			allow = true;
			dispute = false;
			color = COLOR_REMOVED;
			protect = true;
		} else if (status.equals(DISPUTE)){
			apply = APPLY;
			removea = DELETE;
			
			enable = false;
			remove = false;
			allow = false;
			color = COLOR_DISPUTE;
			
			dispute = true;
			appSelect_ = false;
			protect = isProtected();
			
		} else {
			apply = APPLY;
			removea = DELETE;
			
			enable = true;
			remove = true;
			allow = true;
			protect = isProtected();
		}
		
		if (fDispute_ != null) {
			fDispute_.setEnabled(dispute);
		}
		
		fApplyBut_.setEnabled(appSelect_);
		
		child_.fEnter.setText(apply);
		child_.fEnter.setEnabled(enable);
		child_.fAdd.setEnabled(remove);
		child_.fDelete.setEnabled(allow && child_.canDelete(item.getRow(FLD_EXPREF)));
		child_.fDelete.setText(removea);
		
		lst1.setColor(current, null, color);
		child_.setProtect(protect);
	}
	
	/**
	 * The vendor is protected once it is filled. The city is protected when column 30 is filled
	 * and TccExpBase.locProt_ is set.
	 */
	private void setChild(GRow expRow) {
		child_.fVen.setProtect(!child_.isVenBlank(expRow));
		child_.fCity.setProtect(!expRow.isBlank(30) && TccExpBase.locProt_);
	}
	
	/**
	 * The editor is shown when exactly one eligible row is selected, or when only ineligible rows
	 * are; two eligible rows hide it. The dispute label offers UNDISPUTE for a disputed selection
	 * and falls back to DISPUTE when reading the selection throws.
	 */
	private void setChildVis() {
		int[] kuku = getSelected();
		int[] kuku2 = lst1.getSelectedIndices();
		int mamcjou = 0;
		
		for (int i = 0; i < kuku2.length; i++) {
			GRow row = (GRow) lst1.getObject(kuku2[i]);
			
			if (isStatusBlank(row)) {
				mamcjou++;
			}
		}
		
		child_.setVisible(mamcjou == 1 || (mamcjou == 0 && kuku2.length > 0));
		fSelected_.setText(GUtil.parseText(sel_, new String[] {f(kuku.length)}, '&'));
		
		if (fDispute_ != null) {
			String dispute = "";
			
			try {
				GRow row = (GRow) lst1.getSelectedObject();
				dispute = row.getText(0).equals(DISPUTE) ? UNDISPUTE : DISPUTE;
			} catch (Exception e) {
				dispute = DISPUTE;
			}
			
			fDispute_.setText(dispute);
		}
	}
	
	private void setStats() {
		int count = lst1.count();
		// With more than 500 rows, the count is skipped, applied_ stays 0 and the label is not
		// updated.
		boolean ok = count > 500 ? false : true;
		applied_ = 0;
		
		if (!ok) {
			return;
		}
		
		for (int i = 0; i < count; i++) {
			GRow row = (GRow) lst1.getObject(i);
			if (row.getText(0).equals(APPLIED)) {
				applied_++;
			}
		}
		
		String applies = APPLIED;
		
		fApply_.setText(applied_ + " " + applies);
	}
	
	/**
	 * Maps the clicked column to its row field through FLDS_ and sorts on that field.
	 */
	public boolean sortList(GVector gv, int fld, boolean ascend) {
		int pos = FLDS_[fld];
		if (pos == -1) {
			return false;
		}
		
		GUtil.sortList(gv, ascend, pos);
		return true;
	}
	
	/**
	 * TccBase.exp.getCard receives the card code, card description, current expense code, current
	 * description and saved description, and writes the resulting code and description back into
	 * sss. Expense entry is allowed only when it returns true and the row is eligible, which also
	 * unprotects the reimbursement field and loads the expense types.
	 */
	private void transferCardToExpense(GRow cardRow, GRow expRow) {
		if (cardRow == null) {
			return;
		}
		
		boolean round = false;
		
		String[] sss = new String[5];
		GRow expense = cardRow.getRow(FLD_EXPREF);
		
		sss[0] = cardRow.getText(FLD_CODE);
		sss[1] = cardRow.getText(FLD_DESCR);
		sss[2] = expRow.getText(0);
		sss[3] = expRow.getText(1);
		sss[4] = cardRow.getText(FLD_SVDESCR);
		
		round = TccBase.exp.getCard(sss, child_.ExpSelect);
		
		expRow.setText(0, sss[0]);
		expRow.setText(1, sss[1]);
		
		round = round && isStatusBlank(cardRow);
		child_.allowExpenseEntry(round);
		if (round) {
			child_.fReim.setProtect(false);
		}
		
		if (round) {
			child_.loadExpenses(true);
		}
	}
	
	public boolean updated() {
		return true;
	}
}
