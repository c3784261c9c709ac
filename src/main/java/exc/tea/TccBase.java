/*
 * Holds the shared static state of an expense report and moves it between the report rows and
 * working copies. The central store is a 30-character flag string in claim text field 32, with one
 * 'X' or blank per code whose position comes from T.genCodes_. accessGeneral reads and writes
 * those flags, and the typed getters and setters wrap it. onStartEx must run before the other
 * methods, because it fills acctInd_, cards_, userid_, receipts_, zcard_, prefill_, one_ and reim_
 * and loads the monitors and tables. onCheckEx validates before an action, and onExitEx writes
 * receipts, account names and row names back before handing over to Tea.onExit.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GVar;
import exc.pd.TccPerDiem;

import java.awt.Image;

/**
 * Every member is static, so all callers share one copy of the report state that onStartEx sets
 * up.
 */
public class TccBase {
    /**
     * onStartEx sets toolbar_ from the first '~' token of the TOOLBAR variable. It sets genpop_
     * only when a second token is present, so genpop_ otherwise stays true.
     */
    public static boolean toolbar_ = false;
    public static boolean genpop_ = true;
    public static final int PREFILL = 0;
    public static final int ACCT = 1;
    public static final int ZCARD = 2;
    /**
     * Action codes that onCheckEx and onExitEx switch on as the plain numbers 0, 1, 2 and 4.
     */
    protected static final int SUBMIT = 0, SAVE = 1, APPROVE = 2, REJECT = 3, SPREAD = 4;
    public static final int FORM1_OPTIONS_DATEPROMPT = 1;
    protected static final int FORM1_OPTIONS_PRESET = 2, FORM1_OPTIONS_LIST = 3;
    protected static final int QUES_SIZE = 30;
    protected static final String TEA_PACKAGE = "exc.tea.", TCCEXPENSE = "exc.tea.TccExpense";
    protected static final int COL1 = 87, CXCOL1 = 180, COL2 = 356, CXCOL2 = 180;
    protected static GRow profile_ = null;
    protected static GVector genObjectsEx_ = new GVector(10);
    protected static GRow drOptions_ = null;
    protected static int ROWS = 11;
    /**
     * This is worked out once at class initialization from ROWS = 11, giving 6 + 209 - 1 = 214.
     * Assigning ROWS later does not change it.
     */
    public static final int TEA_EXPENSE_CY = 6 + 19 * TccBase.ROWS - 1;
    protected static String[][] xtableExr = null;
    /**
     * mlgDate and mlgRate are parallel arrays that loadMileage fills. getMileage reads them, so
     * loadMileage has to run first.
     */
    private static double[] mlgDate = null;
    private static double[] mlgRate = null;
    protected static String[] tableCat = null;
    protected static String[][] tableExe = null, tableMea = null, tableRad = null;

    /**
     * In query mode it returns true only when the flag character for the code is 'X'. In store
     * mode it writes 'X' or a blank, saves the string back to claim field 32, refreshes any
     * TccGeneral object through gen2work, and forwards GENINT and GENSPO to the TccExpense object.
     * Store mode always returns false. A code that is missing from T.genCodes_ returns false and
     * changes nothing.
     */
    public static boolean accessGeneral(String code, boolean store, boolean on) {
        boolean result = false;
        GRow claim = G.data.getRow("CLM");
        String ques = claim.getText(32);
        // A flag string of the wrong length is replaced by 30 blanks rather than padded, so every
        // earlier flag reads as off.
        ques = ensureQuesSize(ques);
        // The code's position in T.genCodes_ is also its character index in the flag string.
        int index = findGenIndex(code);
        if(index == -1)
            return false;
        char chars[] = ques.toCharArray();
        if(store) {
            chars[index] = on ? 'X' : ' ';
            claim.setText(32, new String(chars));
            TccGeneral general = (TccGeneral) G.getObject("exc.tea.TccGeneral");
            if(general != null)
                general.gen2work();
            TccExpense expense = (TccExpense) G.getObject("exc.tea.TccExpense");
            if(expense != null) {
                if(code.equals("GENINT"))
                    expense.setForeign(on);
                else if(code.equals("GENSPO"))
                    expense.setSpouse(on);
            }
        } else {
            result = ques.charAt(index) == 'X';
        }
        return result;
    }

    /**
     * This is the number of card definitions that onStartEx parsed from the CARDS variable,
     * including any appended default.
     */
    protected static int cardCount() {
        return cards_.length;
    }

    /**
     * Only the first three characters are compared with column 0 of cards_, so "ABCD" and "ABCX"
     * both match "ABC". A code shorter than three characters, or one with no match, falls back to
     * carddef_, so the result is always a valid row index.
     */
    protected static int cardIndex(String code) {
        if(code.length() < 3)
            return carddef_;
        code = code.substring(0, 3);
        String cards[][] = cards_;
        for(int i = 0; i < cards.length; i++)
            if(cards[i][0].equals(code))
                return i;

        return carddef_;
    }

    /**
     * Renames the account name `from` to `to`. For EXPENSE it works on text field 24 of each
     * expense and each of its itemized rows in field 46. For TOTAL it works on the T.AAL_ACTNAME
     * field of each AAL allocation. Any other type changes nothing.
     */
    private static void changeAct(String type, String from, String to) {
        if(type.equals("EXPENSE")) {
            GRow expenses = G.data.getRow("EXP");
            int i = expenses.count() - 1;
            do {
                if(i < 0)
                    break;
                GRow expense = expenses.getRow(i);
                GRow items = expense.getRow(46);
                boolean allMatch = true;
                int j = items.count() - 1;
                do {
                    if(j < 0)
                        break;
                    GRow item = items.getRow(j);
                    // An item is renamed on its own match, but allMatch records whether every item
                    // matched.
                    boolean matches = item.getText(24).equals(from);
                    if(matches)
                        item.setText(24, to);
                    allMatch &= matches;
                    j--;
                } while(true);
                // The parent expense is renamed only when all its items matched and the parent
                // itself holds `from`. With no items allMatch stays true, so the parent's own
                // value alone decides.
                if(allMatch && expense.getText(24).equals(from))
                    expense.setText(24, to);
                i--;
            } while(true);
        }
        if(type.equals("TOTAL")) {
            GRow allocations = G.data.getRow("AAL");
            int i = allocations.count() - 1;
            do {
                if(i < 0)
                    break;
                GRow allocation = allocations.getRow(i);
                if(allocation.getText(T.AAL_ACTNAME).equals(from))
                    allocation.setText(T.AAL_ACTNAME, to);
                i--;
            } while(true);
        }
    }

    /**
     * Undoes loadAct by blanking the default account name again for the current indicator type. It
     * does nothing when ACCT_SHOWDEF was empty.
     */
    private static void clearAct() {
        if(showdef_ == null)
            return;
        changeAct(acctInd_.getText(), showdef_, "");
    }

    /**
     * Returns column 1 of the matched card row, or of the default card row when the code does not
     * match.
     */
    protected static String code2card(String code) {
        int index = cardIndex(code);
        String cards[][] = cards_;
        if(index != -1)
            code = cards[index][1];
        else
            code = cards[carddef_][1];
        return code;
    }

    /**
     * Deletes ADV rows whose number field 1 is zero. It walks backward so a deletion cannot shift
     * a row that has not been checked yet. When no advances remain, the GENADV flag is cleared.
     */
    private static void compressAdvances() {
        GRow advances = G.data.getRow("ADV");
        int i = advances.count() - 1;
        do {
            if(i < 0)
                break;
            if(advances.getRow(i).getNumber(1) == 0.0)
                advances.delete(i);
            i--;
        } while(true);
        if(advances.count() == 0)
            accessGeneral("GENADV", true, false);
    }

    protected static void deleteReceipt(String name, GRow expense) {
        // A null expense selects the report-level receipts_ list. Otherwise the receipts in the
        // expense's field 106 are used, the same choice setReceipt makes.
        GRow receipts = expense == null ? receipts_ : expense.getRow(106);
        receipts.delete(receipts.findByName(name));
    }

    protected static void deleteZCard() {
        // Empties only the current user's row in the ZCARD data.
        zcard_.getRow(userid_).deleteAll();
    }

    public static String ensureQuesSize(String ques) {
        if(ques.length() != 30) {
            char blanks[] = new char[30];
            GUtil.charFill(blanks, ' ');
            ques = new String(blanks);
        }
        return ques;
    }

    private static void expSelectAll(boolean selected[]) {
    }

    public static int findGenIndex(String code) {
        int count = T.genCodes_.length;
        for(int i = 0; i < count; i++)
            if(T.genCodes_[i].equals(code))
                return i;

        return -1;
    }

    /**
     * This is a linear search of column 0. It returns the first matching row index, or -1 when
     * nothing matches.
     */
    protected static int findQues(String ques[][], String code) {
        for(int i = 0; i < ques.length; i++)
            if(ques[i][0].equals(code))
                return i;

        return -1;
    }

    /**
     * Splits the address at '~' into an external part and an internal part, and splits each part
     * at '^'. Up to five external tokens fill slots 0 to 4 and up to two internal tokens fill
     * slots 5 and 6, matching EXTHDR through IADDR1. Unused slots stay "". For example, "A^B~C"
     * gives A, B, "", "", "", C, "".
     */
    private static String[] formatAddr(String addr) {
        String lines[] = new String[7];
        int i = 0;
        for(int count = lines.length; i < count; i++)
            lines[i] = "";

        String parts[] = GUtil.getTokens(addr, '~');
        String external[] = GUtil.getTokens(parts[0], '^');
        i = 0;
        for(int count = Math.min(5, external.length); i < count; i++)
            lines[i] = external[i];

        String internal[] = parts.length > 1 ? GUtil.getTokens(parts[1], '^') : new String[0];
        i = 0;
        for(int count = Math.min(2, internal.length); i < count; i++)
            lines[i + 5] = internal[i];

        return lines;
    }

    /**
     * Handles a flag change from the user by calling the matching setter. For GENINT it also
     * pushes the new state to every expense class listed in TccExpMon.exp_ that G.getObject
     * returns. Codes other than the four handled here are ignored.
     */
    public static void genChanged(String code, boolean on) {
        if(code.equals("GENDIE"))
            setPerDiem(on);
        else if(code.equals("GENCHG"))
            setAccounting(on);
        else if(code.equals("GENINT")) {
            setForeign(on);
            String expenseClasses[] = TccExpMon.exp_;
            for(int i = 0; i < expenseClasses.length; i++) {
                TccExpense expense = (TccExpense) G.getObject(expenseClasses[i]);
                if(expense != null)
                    expense.setForeign(on);
            }
        } else if(code.equals("GENSPO"))
            setSpouse(on);
    }

    /**
     * This is true only when loadGen built a TccGen for the code from a GEN variable, which is
     * separate from whether the flag is on.
     */
    protected static boolean genExists(String code) {
        return getGen(code) != null;
    }

    public static boolean genOn(String code) {
        return accessGeneral(code, false, false);
    }

    /**
     * The indicator must equal the type. If GENCHG is configured, its flag must also be on. For
     * example, with the indicator at "EXPENSE" and a configured but blank GENCHG flag, the result
     * is false.
     */
    public static boolean getAccounting(String type) {
        boolean result = acctInd_.getText().equals(type);
        if(genExists("GENCHG"))
            result &= accessGeneral("GENCHG", false, false);
        return result;
    }

    protected static String[] getAddr(char type) {
        // Both address forms are built on the first call and cached in tableRad. Later changes to
        // D:ADDRE or D:ADDRC are not seen while the cache is set.
        if(tableRad == null) {
            String addrs[][] = new String[2][];
            addrs[0] = formatAddr(G.vars.getText("D:ADDRE"));
            addrs[1] = formatAddr(G.vars.getText("D:ADDRC"));
            tableRad = addrs;
        }
        // 'C' selects the D:ADDRC form, and any other character selects D:ADDRE.
        return tableRad[type != 'C' ? 0 : 1];
    }

    protected static Image[] getCards() {
        return cardimg_;
    }

    public static boolean getDatePrompt() {
        boolean prompt;
        // optShowcal_ starts with a value that matches neither case. So unless SHOWCAL begins with
        // Y or N, the user's OPTIONS row decides, through drOptions_ loaded in onStartEx.
        switch(optShowcal_) {
        case 89: // 'Y'
            prompt = true;
            break;

        case 78: // 'N'
            prompt = false;
            break;

        default:
            prompt = drOptions_.getText(1).equals("X");
            break;
        }
        return prompt;
    }

    /**
     * The stored range holds day offsets from today. With no _DATERANGE variable the result is
     * [today - 365, today].
     */
    public static double[] getDateRange() {
        double today = G.today();
        double from = -365D;
        double to = 0.0D;
        double range[] = (double[]) G.vars.getVar("_DATERANGE");
        if(range != null) {
            from = range[0];
            to = range[1];
        }
        from += today;
        to += today;
        return (new double[] {
            from, to
        });
    }

    /**
     * Recursively collects one list entry for each leaf expense whose type appears between '/'
     * marks in one_ and whose field 13 equals reim_. Each entry is keyed by type plus formatted
     * date and holds the row, its index and its parent index, with -1 for top level. The returned
     * latest date covers only rows at this level, because the recursive call's result is
     * discarded.
     */
    public static double getExpDateList(GRow list, GRow expenses, int parent) {
        int count = expenses.count();
        double latest = 0.0D;
        for(int i = 0; i < count; i++) {
            GRow expense = expenses.getRow(i);
            double date = expense.getDate(2);
            if(date > latest)
                latest = date;
            GField items = expense.field(46);
            // A row with itemized children is replaced in the list by those children, so the
            // parent is never listed itself.
            if(items != null && ((GRow) items).count() != 0) {
                getExpDateList(list, (GRow) items, i);
                continue;
            }
            String type = expense.getText(0);
            // Wrapping the type in '/' keeps a short code from matching inside a longer one. For
            // example, "/A/" does not match within "/AB/".
            if(one_.indexOf("/" + type + "/") != -1 && expense.getText(13).equals(reim_)) {
                GRow entry = new GRow();
                entry.setText(0, type + GUtil.left(GUtil.format(date, 0), 10, ' '));
                entry.setRow(1, expense);
                entry.setNumber(2, i);
                entry.setNumber(3, parent);
                list.addRow(entry);
            }
        }

        return latest;
    }

    public static boolean getForeign() {
        return accessGeneral("GENINT", false, false);
    }

    /**
     * The index used here is a position in genObjectsEx_, not the flag position that findGenIndex
     * returns.
     */
    protected static TccGen getGen(String code) {
        TccGen gen = null;
        int index = getGenIndex(code);
        if(index != -1)
            gen = (TccGen) genObjectsEx_.elementAt(index);
        return gen;
    }

    protected static int getGenIndex(String code) {
        int count = genObjectsEx_.size();
        for(int i = 0; i < count; i++)
            if(((TccGen) genObjectsEx_.elementAt(i)).code.equals(code))
                return i;

        return -1;
    }

    /**
     * Picks the rate whose table date is the latest one on or before the given date. For example,
     * with table dates d1 < d2 and a date between them, the rate for d1 is returned. The result is
     * 0 when no table date qualifies, and dates of zero or less never qualify because latest
     * starts at 0.
     */
    public static double getMileage(double date) {
        double rate = 0.0D;
        double latest = 0.0D;
        double dates[] = mlgDate;
        for(int i = 0; i < dates.length; i++)
            if(dates[i] <= date && dates[i] > latest) {
                rate = mlgRate[i];
                latest = dates[i];
            }

        return rate;
    }

    public static boolean getOP1() {
        return accessGeneral("GENOP1", false, false);
    }

    public static boolean getOP2() {
        return accessGeneral("GENOP2", false, false);
    }

    public static boolean getOP3() {
        return accessGeneral("GENOP3", false, false);
    }

    public static boolean getOP4() {
        return accessGeneral("GENOP4", false, false);
    }

    public static boolean getOP5() {
        return accessGeneral("GENOP5", false, false);
    }

    public static boolean getPerDiem() {
        return accessGeneral("GENDIE", false, false);
    }

    /**
     * Reads row i of the current user's entry in the SYS@PREFILL variable.
     */
    public static GRow getPrefill(int i) {
        return prefill_.getRow(userid_).getRow(i);
    }

    /**
     * Builds print rows of the form {"1", label, value} from a '~'-separated layout. A token
     * "S<n>" or "S<n>^label" selects default row n, and the label after '^' replaces the default
     * label. Other tokens, and slot numbers past the table, become {"*" + token, "0", null}. Token
     * S12 is the card slot.
     */
    protected static String[][] getPrintDefaults(String layout) {
        GRow profile = G.data.getRow("PROFILE");
        GRow claim = G.data.getRow("CLM");
        GRow cards = G.data.getRow("CRD");
        String payeeLabel = "";
        String unused = "";
        String cardLabel = G.gs("CRD");
        int cardCount = cards.count();
        String payee;
        // When claim number 15 is zero, the payee is claim text 16, labelled CMP if number 16 is
        // set and EMP otherwise. In the other case the payee is text 15 with the EMP variable as
        // its label.
        if(claim.getNumber(15) == 0.0D) {
            payee = claim.getText(16);
            payeeLabel = claim.getNumber(16) != 0.0D ? G.gs("CMP") : G.gs("EMP");
        } else {
            payee = claim.getText(15);
            payeeLabel = G.vars.getText("EMP");
        }
        String defaults[][] = {
            {
                "1", G.gs("NM1"), FeProfile.getFullName(profile)
            }, {
                "1", G.gs("EA27"), profile.getText(1)
            }, {
                "1", G.gs("EA28"), WCDate.getMDY(claim.getDate(5)) + "-" + WCDate.getMDY(claim.getDate(6))
            }, {
                "1", G.gs("TE0"), claim.getText(9)
            }, {
                "1", G.gs("EA04"), claim.getText(13)
            }, {
                "1", G.gss("EA30", payeeLabel), payee
            }, {
                "1", G.gs("EA31"), claim.getText(0)
            }, {
                "1", G.gs("FRVI"), G.data.getRow("WRK").getText(2)
            }, {
                "1", G.gs("RP1"), claim.getText(9)
            }, {
                "1", G.gs("EA02"), G.format(Math.abs(claim.getNumber(10) + claim.getNumber(11)))
            }, {
                "1", G.gs("EA03"), claim.getText(12)
            }, {
                "1", G.gs("EA04"), claim.getText(13)
            }, {
                "1", cardLabel, ""
            }
        };
        String cardList = "";
        String unused1 = "";
        String unused2 = "";
        Object unused3 = null;
        // number of card rows to insert; -1 drops the card slot
        int cardTotal = 0;
        boolean hasCardSlot = false;
        String cardRows[][] = null;
        String tokens[] = GUtil.getTokens(layout, '~');
        Object unused4 = null;
        Object unused5 = null;
        int tokenCount = tokens.length;
        int cardSlot = 0;
        // Only the first token starting with S12 is treated as the card slot.
        for(int i = 0; i < tokenCount; i++)
            if(tokens[i].startsWith("S12")) {
                cardSlot = i;
                hasCardSlot = true;
                break;
            }

        // The slot expands only when there is more than one CRD row. Only cards with a nonzero
        // number 1 and text 0 of at least four characters count, and each is labelled by the card
        // label plus the last four characters of text 0.
        if(cardCount > 1 && hasCardSlot) {
            for(int i = 0; i < cardCount; i++) {
                GRow card = cards.getRow(i);
                if(card.getNumber(1) == 0.0D || card.getText(0).length() < 4)
                    continue;
                cardTotal++;
                String label = cardLabel + " (" + card.getText(0).substring(card.getText(0).length() - 4) + ")";
                String value = card.getText(1);
                cardList = cardList + (cardList.equals("") ? label + "^" + value : "~" + label + "^" + value);
            }

            if(cardTotal > 0) {
                tokens[cardSlot] = "CARDS";
                // The CARDS token stands for its cardTotal rows, so it is removed from the plain
                // token count. For example, layout "S0~S12~X" with two eligible cards gives 3 - 1
                // + 2 = 4 rows.
                tokenCount--;
                String rows[][] = new String[cardTotal][3];
                String entries[] = GUtil.getTokens(cardList, '~');
                for(int i = 0; i < entries.length; i++) {
                    String parts[] = GUtil.getTokens(entries[i], '^');
                    rows[i][0] = "1";
                    rows[i][1] = parts[0];
                    rows[i][2] = parts[1];
                }

                cardRows = rows;
            } else {
                cardTotal = -1;
            }
        } else {
            cardTotal = hasCardSlot ? -1 : 0;
        }
        String result[][] = new String[tokenCount + cardTotal][];
        String unused6 = "";
        int t = 0;
        boolean unusedFlag = false;
        for(int r = 0; r < result.length; r++) {
            // When the card slot is dropped, the array has one row fewer and this token is stepped
            // over.
            boolean skip = t == cardSlot && cardTotal == -1;
            if(skip)
                t++;
            if(tokens[t].startsWith("S")) {
                int caret = tokens[t].indexOf("^");
                // The slot number is the text between "S" and the first '^', or the end of the
                // token when there is no '^'.
                int slot = GUtil.str2int(tokens[t].substring(1, caret != -1 ? caret : tokens[t].length()));
                if(slot < defaults.length) {
                    String parts[];
                    if(tokens[t].indexOf("^") != -1) {
                        parts = GUtil.getTokens(tokens[t], '^');
                        // The override changes the local default row in place, so a later token
                        // that names the same slot without its own label gets this label too.
                        defaults[slot][1] = parts[1];
                    }
                    result[r] = defaults[slot];
                } else {
                    result[r] = (new String[] {
                        "*" + tokens[t], "0", null
                    });
                }
            } else if(tokens[t].equals("CARDS")) {
                // Each card row takes the next result slot. The extra r++ is taken back at the end
                // so the outer loop's increment lands on the row after the last card.
                for(int c = 0; c < cardRows.length; c++) {
                    result[r] = cardRows[c];
                    r++;
                }

                r--;
            } else {
                result[r] = (new String[] {
                    "*" + tokens[t], "0", null
                });
            }
            t++;
        }

        return result;
    }

    public static boolean getPurpose() {
        return fPurpose_;
    }

    protected static GRow getReceipts() {
        return receipts_;
    }

    public static boolean getSpouse() {
        return accessGeneral("GENSPO", false, false);
    }

    public static GRow getZCard() {
        return zcard_.getRow(userid_);
    }

    /**
     * Fills a blank combo with the default account only when its type matches the current
     * indicator. Combos that already hold a value are left alone.
     */
    protected static void initAct(String type, GCombo combo) {
        if(showdef_ == null)
            return;
        if(!combo.isBlank())
            return;
        if(!type.equals(acctInd_.getText()))
            return;
        combo.setText(showdef_);
    }

    /**
     * Compares against the configured default type from ACCT, not against the report's current
     * indicator.
     */
    public static boolean isAccounting(String type) {
        return acctDefType_.equals(type);
    }

    /**
     * After sorting by key, two expenses of the same type on the same date sit next to each other.
     * The first such pair found produces an {OOP, YHM} message pair naming the earlier row's text
     * 1 and date. It returns null when no key repeats.
     */
    private static String[] isExpDup(GRow expenses) {
        int count = expenses.count();
        GRow list = new GRow();
        double latest = getExpDateList(list, expenses, -1);
        list.sort(0, true);
        count = list.count();
        for(int i = 0; i < count - 1; i++) {
            GRow entry = list.getRow(i);
            GRow next = list.getRow(i + 1);
            if(entry.getText(0).equals(next.getText(0))) {
                GRow expense = entry.getRow(1);
                return (new String[] {
                    G.gs("OOP"), G.gss("YHM", new String[] {
                        expense.getText(1), WCDate.getMDY(expense.getDate(2))
                    })
                });
            }
        }

        return null;
    }

    /**
     * When ACCT_SHOWDEF is set, the value is kept in showdef_ and blank account names of the
     * current indicator type are filled with it. clearAct reverses this on exit.
     */
    private static void loadAct() {
        String showdef = G.vars.getText("ACCT_SHOWDEF");
        if(showdef.length() > 0) {
            String type = acctInd_.getText();
            showdef_ = showdef;
            changeAct(type, "", showdef);
        }
    }

    /**
     * Rebuilds the list from the GEN variables. The first '~' token of each value must be a code
     * in T.genCodes_, and values whose code is missing there are dropped.
     */
    protected static void loadGen() {
        genObjectsEx_.removeAllElements();
        GVar vars[] = G.vars.getVars("GEN");
        genObjectsEx_.setSize(0);
        for(int i = 0; i < vars.length; i++) {
            String tokens[] = GUtil.getTokens((String) vars[i].getValue(), '~');
            int index = findGenIndex(tokens[0]);
            if(index != -1)
                genObjectsEx_.addElement(new TccGen(vars[i].getKey(), index, tokens));
        }

    }

    /**
     * Each MLG row holds eight-digit YYYYMMDD text in column 0 and a rate in column 1. Characters
     * 0 to 3 give the year, 4 to 5 the month and the rest the day.
     */
    protected static void loadMileage() {
        GRow list = G.getList("MLG");
        int count = list.count();
        mlgDate = new double[count];
        mlgRate = new double[count];
        for(int i = 0; i < count; i++) {
            GRow row = list.getRow(i);
            String date = row.getText(0);
            mlgRate[i] = GUtil.str2num(row.getText(1));
            int year = (int) GUtil.str2num(date.substring(0, 4));
            int month = (int) GUtil.str2num(date.substring(4, 6));
            int day = (int) GUtil.str2num(date.substring(6));
            mlgDate[i] = WCDate.getDate(year, month, day);
        }

    }

    /**
     * Copies claim misc rows (field 52) whose code starts with REC into receipts_, naming each
     * receipt by the code text after "REC". receipts_ is emptied first, so calling this again does
     * not duplicate entries. The field mapping mirrors storeMiscReceipts, and the currency is set
     * from G.exr.getPCurrency.
     */
    private static void loadMiscReceipts() {
        GRow claim = G.data.getRow("CLM");
        GRow misc = claim.getRow(52);
        int count = misc.count();
        getReceipts().deleteAll();
        for(int i = 0; i < count; i++) {
            GRow item = misc.getRow(i);
            String code = item.getText(0);
            if(code.startsWith("REC")) {
                GRow receipt = new GRow(code.substring(3));
                receipt.setText(0, code);
                receipt.setText(6, item.getText(8));
                receipt.setText(1, item.getText(9));
                receipt.setText(2, item.getText(10));
                receipt.setText(8, item.getText(11));
                receipt.setText(7, item.getText(12));
                receipt.setDate(3, item.getDate(3));
                receipt.setNumber(4, item.getNumber(5));
                receipt.setText(5, G.exr.getPCurrency().getCode(true));
                receipts_.addRow(receipt);
            }
        }

    }

    /**
     * Instantiates a class through its no-argument constructor. A missing class or a failed
     * construction returns null instead of throwing.
     */
    public static Object loadObject(String className) {
        Object object = null;
        Class cls;
        try {
            cls = Class.forName(className);
        }
        catch(Exception e) {
            return null;
        }
        try {
            object = cls.newInstance();
        }
        catch(Exception e) {
            return null;
        }
        return object;
    }

    protected static void loadRules() {
        TccRule.loadRules();
    }

    /**
     * Each monitor is created on first use and then loaded. Each block catches its own exceptions,
     * so one failure does not stop the others. Because reload is always true, the VAT and expense
     * monitors load on every call. lastid_ records profile text 3.
     */
    public static void loadServices(GRow profile) {
        String id = profile.getText(3);
        boolean reload = true;
        try {
            if(car == null)
                car = new TeaCarMon();
            car.load(profile);
        }
        catch(Exception e) {
        }
        try {
            if(vat == null)
                vat = new TeaVatMon();
            if(reload)
                vat.load();
        }
        catch(Exception e) {
        }
        try {
            if(exp == null)
                exp = new TccExpMon();
            if(reload)
                exp.load();
        }
        catch(Exception e) {
        }
        lastid_ = id;
    }

    /**
     * With reload, it refreshes mileage, GEN flags, rules and locations, and the TEAEXE table as
     * well when full is set. exp.initItemize runs either way, so loadServices has to have created
     * exp already.
     */
    private static void loadTablesEx(boolean full, boolean reload) {
        if(reload) {
            Object unused = null;
            Object unused1 = null;
            if(full)
                tableExe = GUtil.parseArray(G.vars.getTable("TEAEXE"));
            loadMileage();
            loadGen();
            TccRule.loadRules();
            TccExpBase.loadLocEx();
        }
        exp.initItemize();
        Tea.loadTables(full);
    }

    /**
     * Names the attachment sub-rows of every expense and every itemized child, and names their
     * fields 75 and 37 MIS. setGRowName removes empty sub-rows instead of naming them.
     */
    private static void nameExpGRows() {
        GRow expenses = G.data.getRow("EXP");
        for(int i = expenses.count() - 1; i >= 0; i--) {
            GRow expense = expenses.getRow(i);
            setGRowName(expense, "EXP", 46);
            setGRowName(expense, "CMT", 45);
            setGRowName(expense, "ATT", 43);
            setGRowName(expense, "EXC", 44);
            setMisSingle(expense, 75);
            setMisSingle(expense, 37);
            GRow items = expense.getRow(46);
            for(int j = items.count() - 1; j >= 0; j--) {
                GRow item = items.getRow(j);
                setGRowName(item, "EXP", 46);
                setGRowName(item, "CMT", 45);
                setGRowName(item, "ATT", 43);
                setGRowName(item, "EXC", 44);
                setMisSingle(item, 75);
                setMisSingle(item, 37);
            }

        }

    }

    /**
     * For SUBMIT and SPREAD, it first checks for same-type, same-date duplicates when ONEPERDAY is
     * configured, then checks per-diem locations. The first non-null message is returned. All
     * other cases, and a clean check, go to Tea.onCheck.
     */
    protected static String[] onCheckEx(GPanel panel, int action) {
        switch(action) {
        case 0:
        case 4:
            if(one_.length() > 0) {
                String dup[] = isExpDup(G.data.getRow("EXP"));
                if(dup != null)
                    return dup;
            }
            if(TccPerDiem.on_) {
                String locations[] = TccPerDiem.checkLocations();
                if(locations != null)
                    return locations;
            }
            break;
        }
        return Tea.onCheck(panel, action);
    }

    protected static void onExitEx(int action) {
        onExitEx(action, true);
    }

    /**
     * SUBMIT writes the full report back, SAVE stores receipts and compresses the z-card, and
     * APPROVE only renames rows. Every action then drops zero advances and clears the default
     * account before Tea.onExit.
     */
    protected static void onExitEx(int action, boolean compress) {
        switch(action) {
        case 0:
            TccSubm.compressZCard(0, true);
            G.data.getRow("CLM").setNumber(7, 1.0D);
            Tea.storeEmpData();
            GRow expenses = G.data.getRow("EXP");
            int count = expenses.count();
            // Outside EXPENSE mode, per-expense account fields 24 and 19 are cleared. In EXPENSE
            // mode, the report-level AAL allocations are deleted and only field 19 is cleared.
            if(!acctInd_.getText().equals("EXPENSE")) {
                for(int j = 0; j < count; j++) {
                    GRow expense = expenses.getRow(j);
                    expense.clear(24);
                    expense.clear(19);
                }

            } else {
                G.data.getRow("AAL").deleteAll();
                for(int k = 0; k < count; k++)
                    expenses.getRow(k).clear(19);

            }
            storeMiscReceipts();
            nameExpGRows();
            setMisMulti("ADV", 11);
            setMisMulti("CMT", 7);
            setMisSingle("EMP", 30);
            setMisSingle("CLM", 52);
            setMisSingle("CCR", 20);
            // An empty ACT row is filled with a copy of the first row of profile part 1, if that
            // row holds any entries.
            if(G.data.getRow("ACT").count() == 0) {
                GRow acct = FeProfile.getPart(G.data.getRow("PROFILE"), 1);
                acct = acct.getRow(0);
                if(acct.count() > 0)
                    G.data.setRow("ACT", (GRow) acct.copy());
            }
            break;

        case 1:
            storeMiscReceipts();
            TccSubm.compressZCard(1, compress);
            break;

        case 2:
            nameExpGRows();
            setMisSingle("CLM", 52);
            break;
        }
        compressAdvances();
        // This runs after the action's own writes, so names that loadAct filled in are blank again
        // by the time Tea.onExit runs.
        clearAct();
        Tea.onExit(action);
    }

    /**
     * Sets up all shared state, and its order matters. The monitors load before loadTablesEx and
     * SHOWTAX use exp and vat. receipts_ exists before loadMiscReceipts. userid_ is set before the
     * z-card and prefill accessors. acctInd_ is bound before setAccounting and loadAct.
     */
    public static void onStartEx() {
        FeProfile.adjustCards();
        loadServices(G.data.getRow("PROFILE"));
        Tea.loadServices(G.data.getRow("PROFILE"));
        TccPerDiem.init();
        receipts_ = new GRow();
        String text = G.vars.getText("SHOWCAL");
        if(text.length() > 0)
            optShowcal_ = text.charAt(0);
        text = G.vars.getText("TOOLBAR");
        if(text.length() > 0) {
            String tokens[] = GUtil.getTokens(text, '~');
            toolbar_ = tokens[0].equals("Y");
            if(tokens.length > 1)
                genpop_ = tokens[1].equals("Y");
        }
        // Any object references held by the previous session's TccGen entries are dropped.
        int genCount = genObjectsEx_.size();
        for(int i = 0; i < genCount; i++)
            ((TccGen) genObjectsEx_.elementAt(i)).object = null;

        profile_ = G.data.getRow("PROFILE");
        userid_ = profile_.getText(3);
        Tea.loadVars();
        loadTablesEx(true, G.reload());
        fPurpose_ = G.vars.getText("PURPOSE").equals("Y");
        // acctInd_ is bound to claim text field 35. A blank field means a new report, which starts
        // as OFF.
        acctInd_ = G.data.getRow("CLM").defineText(35);
        String acct[] = GUtil.getTokens(G.vars.getText("ACCT"), '~');
        acctDefType_ = acct[0];
        if(acctDefType_.length() == 0)
            acctDefType_ = "OFF";
        boolean fresh = acctInd_.isBlank();
        if(fresh)
            acctInd_.setText("OFF");
        // The second ACCT token turns accounting on for a new report when it contains a 'Y'; a
        // saved report keeps its own answer.
        if(acct.length > 1 && fresh)
            setAccounting(acct[1].indexOf(89) != -1);
        loadMiscReceipts();
        drOptions_ = FeProfile.getPart(G.data.getRow("USER"), 2).getRow("OPTIONS");
        Tea.onStart();
        if(G.vars.getText("FOREIGN").equals("Y"))
            setForeign(true);
        if(G.vars.getText("SPOUSEON").equals("Y"))
            setSpouse(true);
        text = G.vars.getText("DATERANGE");
        if(text.length() > 0) {
            String range[] = GUtil.getTokens(text, ',');
            double dates[] = new double[2];
            try {
                dates[0] = GUtil.str2num(range[0]);
                dates[1] = GUtil.str2num(range[1]);
                G.vars.setVar("_DATERANGE", dates);
            }
            catch(Exception e) {
            }
        }
        zcard_ = G.data.getRow("ZCARD");
        zcard_.setRowType(false, true, false);
        prefill_ = (GRow) G.vars.getVar("SYS@PREFILL");
        one_ = G.vars.getText("ONEPERDAY");
        reim_ = G.getList("SYS_REIM").getRow(0).getText(0);
        TccExpBase.init = false;
        TccRule.whoE_ = -1;
        String cardTokens[] = GUtil.getTokens(G.vars.getText("CARDS"), '~');
        int def;
        // This empty-bodied loop stops at the first token that starts with XXX, or at the end when
        // there is none.
        for(def = 0; def < cardTokens.length && !cardTokens[def].startsWith("XXX"); def++);
        int tokenCount = cardTokens.length;
        // no default card configured: append one
        if(def == tokenCount) {
            String expanded[] = new String[tokenCount + 1];
            System.arraycopy(cardTokens, 0, expanded, 0, tokenCount);
            expanded[tokenCount] = "XXX^card5";
            cardTokens = expanded;
        }
        // When a default was appended, carddef_ equals the old token count. For example, "A^x~B^y"
        // gives a default at index 2 and three card rows.
        carddef_ = def;
        cards_ = GUtil.parseArray(cardTokens);
        String cards[][] = cards_;
        // Each card's image is loaded from the name in column 1, in the same order as cards_.
        cardimg_ = new Image[cards.length];
        for(int i = 0; i < cards.length; i++)
            cardimg_[i] = G.getImage(cards_[i][1]);

        loadAct();
        text = G.vars.getText("SHOWTAX");
        if(text.length() > 0)
            try {
                String tax[] = GUtil.getTokens(text, '~');
                // The tax column is shown only when GUtil.getWho() shares a bit with the value of
                // the second token. Parsing errors are swallowed.
                if((GUtil.getWho() & G.letters2int(tax[1])) > 0)
                    vat.showTax(tax[0]);
            }
            catch(Exception e) {
            }
    }

    protected static void saveLists() {
        Tea.saveVars();
        G.saveLists();
    }

    protected static void savePrefill() {
        prefill_.saveFile("prefill.pro");
    }

    /**
     * Turning accounting off always sets OFF. Turning it on sets the default type only when the
     * indicator is OFF, so an existing EXPENSE or TOTAL choice is kept. The GENCHG flag is stored
     * either way.
     */
    public static void setAccounting(boolean on) {
        if(!on)
            acctInd_.setText("OFF");
        else if(acctInd_.getText().equals("OFF"))
            acctInd_.setText(acctDefType_);
        accessGeneral("GENCHG", true, on);
    }

    public static void setForeign(boolean on) {
        accessGeneral("GENINT", true, on);
    }

    /**
     * An empty sub-row is removed from the parent field, and a non-empty one is given the name.
     * Callers therefore cannot count on the field existing afterwards.
     */
    private static void setGRowName(GRow row, String name, int field) {
        GRow sub = (GRow) row.field(field);
        if(sub != null)
            if(sub.count() == 0)
                row.setRow(field, null);
            else
                sub.setName(name);
    }

    private static void setMisMulti(String code, int field) {
        GRow rows = G.data.getRow(code);
        for(int j = rows.count() - 1; j >= 0; j--)
            setMisSingle(rows.getRow(j), field);

    }

    /**
     * hasField is checked before field() is read, so rows without this field are skipped.
     */
    private static void setMisSingle(GRow row, int field) {
        if(row.hasField(field)) {
            GRow sub = (GRow) row.field(field);
            if(sub != null)
                sub.setName("MIS");
        }
    }

    private static void setMisSingle(String code, int field) {
        setMisSingle(G.data.getRow(code), field);
    }

    public static void setPerDiem(boolean on) {
        accessGeneral("GENDIE", true, on);
        TccPerDiem.set(on);
    }

    public static void setPurpose(boolean on) {
    }

    /**
     * Creates or updates the receipt with this name. values[0] goes to text 6 and values[1] is
     * parsed into number 4, with today's date and the primary currency. An existing receipt keeps
     * its description (text 1) and text 8. Text 7 is set to "%^%" only when flag is true,
     * otherwise it is reset. A new receipt gets "???" as its description.
     */
    protected static void setReceipt(String name, String values[], boolean flag, GRow expense) {
        String description = "???";
        GRow receipt = new GRow();
        GRow receipts = receipts_;
        if(expense != null) {
            receipts = expense.getRow(106);
            receipts.setName("REC");
        }
        int index = receipts.findByName(name);
        GRow existing = null;
        if(index != -1) {
            existing = receipts.getRow(index);
            description = existing.getText(1);
            receipt.setText(8, existing.getText(8));
        }
        receipt.setText(1, description);
        receipt.setText(2, GUtil.YES);
        receipt.setDate(3, G.today());
        receipt.setNumber(4, GUtil.str2num(values[1]));
        receipt.setText(5, G.exr.getPCurrency().getCode(true));
        receipt.setText(6, values[0]);
        if(flag)
            receipt.setText(7, "%^%");
        receipt.setName(name);
        if(existing == null)
            receipts.addRow(receipt);
        else
            existing.load(receipt);
    }

    public static void setSpouse(boolean on) {
        accessGeneral("GENSPO", true, on);
    }

    protected static void setZCard(GRow zcard) {
        zcard_.setRow(userid_, zcard);
    }

    /**
     * Copies profile, profile part 1 and variable values into the EMP row and returns that row.
     * Entries of part 1 row 5 go to EMP text 45 onward, so three entries fill fields 45, 46 and
     * 47.
     */
    protected static GRow storeEmpData() {
        GRow profile = G.data.getRow("PROFILE");
        GRow part = FeProfile.getPart(profile, 1);
        GRow emp = G.data.getRow("EMP");
        emp.setText(0, profile.getText(0));
        emp.setText(2, profile.getText(1));
        emp.setText(1, profile_.getText(3));
        emp.setText(4, profile_.getText(4));
        emp.setText(5, profile_.getText(5));
        emp.setText(6, profile_.getText(6));
        emp.setText(12, part.getText(1));
        emp.setText(7, part.getText(2));
        emp.setText(42, part.getText(3));
        emp.setText(41, part.getText(4));
        emp.setText(32, G.vars.getText("ORGID"));
        emp.setText(38, profile_.getText(18));
        emp.setText(31, profile_.getText(15));
        emp.setText(40, G.vars.getText("COA"));
        emp.setText(39, G.vars.getText("PAYID"));
        GRow extra = part.getRow(5);
        int count = extra.count();
        for(int i = 0; i < count; i++)
            emp.setText(45 + i, extra.getText(i));

        return emp;
    }

    /**
     * Replaces every REC row in claim misc field 52 with one row per entry of receipts_. The REC
     * rows are deleted backward first, so deletions do not skip rows. Receipt text 5, the
     * currency, is not stored, and loadMiscReceipts sets it again on load.
     */
    protected static void storeMiscReceipts() {
        GRow misc = G.data.getRow("CLM").getRow(52);
        int count = misc.count();
        GRow receipts = getReceipts();
        int receiptCount = receipts.count();
        for(int k = count - 1; k >= 0; k--)
            if(misc.getRow(k).getText(0).startsWith("REC"))
                misc.delete(k);

        for(int l = 0; l < receiptCount; l++) {
            GRow receipt = receipts.getRow(l);
            String code = "REC" + receipt.getName();
            GRow item = new GRow();
            item.setText(0, code);
            item.setNumber(1, 1.0D);
            item.setText(8, receipt.getText(6));
            item.setText(9, receipt.getText(1));
            item.setText(10, receipt.getText(2));
            item.setText(11, receipt.getText(8));
            item.setText(12, receipt.getText(7));
            item.setDate(3, receipt.getDate(3));
            item.setNumber(5, receipt.getNumber(4));
            misc.addRow(item);
        }

    }

    public static GRow tab2GRow(String lines[]) {
        return tab2GRow(lines, true);
    }

    /**
     * Turns each line into a row by splitting it at tabs. With dated set, the first value is
     * parsed as a number into date field 0. Otherwise the date is 0 and every value shifts one
     * column right, so "a\tb" gives text 1 "a" and text 2 "b". An empty line gives an empty row,
     * and a trailing tab adds no column.
     */
    public static GRow tab2GRow(String lines[], boolean dated) {
        GRow table = new GRow();
        for(int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int start = 0;
            GRow row = new GRow();
            int col = 0;
            int length = line.length();
            while(start < length) {
                int end = line.indexOf('\t', start);
                if(end == -1)
                    end = line.length();
                String value = line.substring(start, end);
                // the first column is always a date; without one it stays zero and the text moves on
                if(col == 0)
                    if(dated) {
                        row.setDate(col, GUtil.str2num(value));
                    } else {
                        row.setDate(col, 0.0D);
                        row.setText(++col, value);
                    }
                else
                    row.setText(col, value);
                start = end + 1;
                col++;
            }
            table.add(row);
        }

        return table;
    }

    public static final String ADVANCE = "ADV";
    private static final int S0 = 0;
    private static final int S1 = 1;
    private static final int S2 = 2;
    private static final int S3 = 3;
    private static final int S4 = 4;
    private static final int S5 = 5;
    private static final int S6 = 6;
    private static final int S7 = 7;
    private static final int S8 = 8;
    private static final int S9 = 9;
    private static final int S10 = 10;
    private static final int S11 = 11;
    /**
     * These are the slot positions in the arrays that formatAddr and getAddr return: 0 to 4 for
     * the external part and 5 to 6 for the internal part.
     */
    public static final int EXTHDR = 0;
    public static final int EADDR1 = 1;
    public static final int EADDR2 = 2;
    public static final int EADDR3 = 3;
    public static final int EADDR4 = 4;
    public static final int INTHDR = 5;
    public static final int IADDR1 = 6;
    private static boolean fPurpose_ = false;
    protected static final String OFF = "OFF";
    protected static final String EXPENSE = "EXPENSE";
    protected static final String TOTAL = "TOTAL";
    /**
     * This is the first ACCT token, or "OFF" when that token is blank. setAccounting applies it
     * when turning accounting on.
     */
    protected static String acctDefType_;
    protected static GField acctInd_;
    private static GRow receipts_ = null;
    private static String userid_ = null;
    private static GRow prefill_ = null;
    private static GRow zcard_ = null;
    /**
     * This holds the ONEPERDAY variable, which getExpDateList matches as '/'-delimited type codes.
     * When it is empty, onCheckEx skips the duplicate check.
     */
    private static String one_ = null;
    /**
     * This is the first entry of the SYS_REIM list. Only expenses whose field 13 equals it are
     * checked for duplicates.
     */
    private static String reim_ = null;
    private static String tableAcc[] = null;
    private static String tableAtt[] = null;
    private static GRow tableAttG = null;
    private static char optShowcal_ = 85;
    public static String tableDom[] = null;
    public static String tableFor[] = null;
    /**
     * These images are loaded once, during class initialization.
     */
    protected static Image im4[] = {
        G.getImage("ex2.gif"), G.getImage("ques4.gif")
    };
    protected static Image im5[] = {
        G.getImage("card2.gif")
    };
    protected static String vendorCar[] = null;
    public static TeaVatMon vat = null;
    public static TccExpMon exp = null;
    public static TeaCarMon car = null;
    /**
     * carddef_ is the index of the default row in cards_, and cardIndex falls back to it.
     */
    private static int carddef_ = 0;
    private static String cards_[][] = null;
    private static Image cardimg_[] = null;
    /**
     * This stays null until loadAct finds ACCT_SHOWDEF. initAct and clearAct do nothing while it
     * is null.
     */
    private static String showdef_ = null;
    private static String lastid_ = "";

}
