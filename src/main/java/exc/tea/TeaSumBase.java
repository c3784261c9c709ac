/*
 * Computes an expense claim's totals and shows them as a summary panel. calcTotalExpense walks
 * every expense row and its attendee rows, splits each amount by reimbursable or not, payment form
 * and sign, and rolls the results into the shared totals array t_ and the card balance rows. While
 * a claim is being created, it also writes the totals back into the claim row. The subclass
 * decides which summary lines, detail items and message to show, and hooks into totalling through
 * totalStart, totalExp and totalEnd. onStart must build the fixed pools of controls before onOpen
 * recalculates, calls reload to fill those controls and then draws the message.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GGroupbox;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.pd.TccPerDiem;

import java.awt.Color;
import java.awt.Font;

/**
 * Expense Work sheet - Summary display
 */
abstract class TeaSumBase extends GPanel {
  /*-------------------------------------------------------*/

  private static final int REM = 0; // Reim
  /**
   * These indexes, together with REM above, address the five-slot flag array that getTypes fills;
   * exactly one of CARD, CPAY and CASH is set per row, while REM and ISEXP vary independently.
   */
  private static final int CARD = 1; // CCard
  private static final int CPAY = 2; // Cpay
  private static final int ISEXP = 3; // is expense
  private static final int CASH = 4; // Cash

  /**
   * Column indexes of a summary line row built by sendOut and read by reload: label, formatted
   * value, a non-blank color flag that switches the background from white, a non-blank bold flag,
   * a button caption and the message number that button sends.
   */
  protected static final int LN_LABEL = 0;
  protected static final int LN_VALUE = 1;
  protected static final int LN_COLOR = 2;
  protected static final int LN_BOLD = 3;
  protected static final int LN_BUTTON = 4;
  protected static final int LN_BUTTONMSG = 5;

  /**
   * Values of spouseOption_; SP_EXPENSE folds spouse items into the expense totals, and SP_TOTAL
   * makes the editable spouse field appear and be checked against the trip total in onChange.
   */
  protected static final int SP_NONE = 0;
  protected static final int SP_EXPENSE = 1;
  protected static final int SP_TOTAL = 2;
  /*-------------------------------------------------------*/

  private static final int DETROWS = 20;
  /**
   * Fixed sizes of the control pools created in onStart: getSummaryEx may yield at most MAINROWS
   * lines and any getDetailEx row at most DETROWS items, since reload and the 7000 handler index
   * these arrays directly.
   */
  private static final int MAINROWS = 15;
  /**
   * Parallel per-line controls of the main summary: a bordered background box whose tip sends
   * message 8000 plus its row index, the label, the right-justified value and an optional button.
   */
  private GText[] tback = null;
  private GText[] tlabels = null;
  private GText[] tvalues = null;
  private GButton[] tbuts = null;

  /**
   * Label and value controls inside the detail group box, which shows the items of the currently
   * selected summary line.
   */
  private GText[] dlabels = null;
  private GText[] dvalues = null;
  private GGroupbox grp_ = null;

  /**
   * Built by reload with one row per summary line: column 0 holds the line index and column 1 the
   * detail row, so the combo and the 8000-range tips both pass these rows to message 7000.
   */
  private GRow grDetail_ = null;
  /**
   * The summary rows most recently shown; the 7000 handler reads their bold flag to restore a
   * line, and displayMsg positions the message under the last of them.
   */
  private GRow grMain_ = null;
  /**
   * Index of the highlighted summary line, or -1 when none is highlighted.
   */
  private int lastIndex_ = -1;

  /**
   * The claim row that receives totals, dates, receipt counts and the due amounts.
   */
  protected GRow grGen_ = null;
  /**
   * Count of receipts marked in column 17, gathered from expense rows, from attendees of ADV and
   * ADC rows and from TccBase receipts.
   */
  protected int recsub_;

  /**
   * Editable spouse amount, bound to claim column 23 and floated over the value of the spouse
   * summary line when it is shown.
   */
  private GNumber fSpouseNum1 = null;
  protected int spouseOption_ = 0;
  /**
   * True when the SUMDEL variable is Y; enables counting deleted card items and the extra summary
   * line for them.
   */
  private boolean fCard_;
  private GText fVat_;
  /**
   * Entries of the form date^text^amount from addUnAllow, shown in a list dialog by message 102.
   */
  protected GVector unallowList_ = null;
  protected String[] sumText2_ = new String[] { cl(G.gs("UA1")) };
  private GButton bUnAllow_ = null;
  private GText[] tots2_ = null;
  private GText[] tots2Label_ = null;

  /**
   * Totals indexed by the TOT constants, END_TOT slots long; refilled by calcTotalExpense and read
   * by every display method.
   */
  private double[] t_ = null;
  private Font fontb_ = null;
  private Font fontn_ = null;
  private GCombo view_ = null;
  /**
   * Position of the card-deletion line among the summary lines, or -1; getDetailEx replaces that
   * line's details.
   */
  private int cardindex_ = -1;
  /**
   * Position of the spouse line when the editable spouse field is shown, or -1.
   */
  private int spouseindex_ = -1;
  private boolean showZeros_ = false;
  /**
   * Both flags come from the CARDUPD variable; fLower_ is passed on to the adjust dialog.
   */
  private boolean fLower_;
  private boolean fAdjust_;
  /**
   * Picture and text controls added by displayMsg, kept so the next call can remove them before
   * drawing again.
   */
  private GVector msgTxt_ = null;
  /**
   * Decimal places used for every rounding and formatting of amounts here.
   */
  private int dec_ = G.exr.dec();

  /**
   * Expense Work sheet - Summary display
   */
  public TeaSumBase() {
    grDetail_ = new GRow();
    t_ = new double[END_TOT];
    // The claim row is captured once; all later totals are written into this same object.
    grGen_ = G.data.getRow("CLM");
    String s = G.vars.getText("SPOUSE");
    // A SPOUSE value starting with EXPENSE selects SP_EXPENSE, exactly TOTAL selects SP_TOTAL, and
    // anything else leaves spouse handling off.
    spouseOption_ = (s.startsWith("EXPENSE") ? SP_EXPENSE : s.equals("TOTAL") ? SP_TOTAL : SP_NONE);
    fCard_ = G.vars.getText("SUMDEL").equals("Y");
    // CARDUPD holds tilde-separated Y/N flags, e.g. "Y~N" gives fAdjust_ true and fLower_ false; a
    // single token sets only fAdjust_, and an empty value leaves both false.
    s = G.vars.getText("CARDUPD");
    if (s.length() > 0) {
      String[] temp = GUtil.getTokens(s, '~');
      fAdjust_ = temp[0].equals("Y");
      if (temp.length > 1) {
        fLower_ = temp[1].equals("Y");
      }
    }

  }

  /*-------------------------------------------------------*/

  /**
   * Add to the unallowable expense
   * 
   * @param rxp
   *          expense detail
   * @param ulist
   *          unallowable sum list
   * @param t
   *          a local sum
   */
  protected void addUnAllow(GRow rxp, GVector ulist, double[] t) {
    // Only rows with a non-zero column 78 count; the amount is added to slot 0 of t, which callers
    // pass as a one-slot accumulator, and an entry is built from the row's date, column 1 text and
    // the formatted amount.
    if (rxp.getNumber(78) != 0.0) {
      t[0] += rxp.getNumber(78);
      StringBuffer buf = new StringBuffer();
      buf.append(WCDate.getMDY(rxp.getDate(2)));
      buf.append('^');
      buf.append(rxp.getText(1));
      buf.append('^');
      buf.append(GUtil.format(rxp.getNumber(78), dec_));
      ulist.addElement(new String(buf));
    }
  }

  /*-------------------------------------------------------*/

  /**
   * Recalculates all the totals
   */
  protected void calcTotalExpense() {
    // Works on the shared t_ and zeroes it first, because the card-deletion counts and the row
    // loop only add to it.
    double[] t = t_;
    zero(t);

    ///////////// get card delinquency items
    countCardDel(t);

    //
    // rxp == expense detail
    //
    GRow rxp = G.data.getRow("EXP");
    calcTotalExpenseEx(rxp, t);
  }

  //
  // totals the expense rows into t
  //
  protected void calcTotalExpenseEx(GRow rxp, double[] t) {
    // Accumulates into t with +=, so t must be zeroed by the caller; every write back to rows and
    // the claim is limited to claims being created.
    int cnt = rxp.count();
    GRow gren = null;
    boolean fnew = GUtil.isCreating();
    //
    // card information
    //
    GRow grc = G.data.getRow("CRD");
    // cardReset first makes sure the card rows match single or multi-card mode, then cardZero
    // restarts each balance from column 2 before cardAdd adds this pass's amounts.
    boolean fmulti = cardReset(grc);
    // The unallowable list is replaced only when per diem is on; otherwise the earlier list object
    // keeps receiving entries.
    if (TccPerDiem.on_) {
      unallowList_ = new GVector();
    }
    cardZero(grc);

    double da, cbuf = 0;

    // doSpouse_ starts at 1 under SP_EXPENSE and becomes 1 once any spouse item is found, deciding
    // whether claim column 23 is written; spouseincl keeps the configured setting and decides
    // whether rows' spouse columns are cleared.
    int doSpouse_ = spouseOption_ == SP_EXPENSE ? 1 : 0;
    boolean spouseincl = doSpouse_ != 0;
    // Column 3 of the USER row, stamped by setOrig onto rows whose amount was changed.
    String userA = G.data.getRow("USER").getText(3);
    ///////////////////////////////////////////////////////////

    recsub_ = 0;
    int rc = 0;
    // Sentinels outside the date range, so the first row's date replaces both; sdate still at
    // 99999 after the loop means no row was seen.
    double sdate = 99999;
    double edate = -99999;
    // One-slot total of unallowable amounts, filled by addUnAllow and passed to
    // TccPerDiem.addExcess.
    double buf[] = new double[1];

    // t2 holds one attendee's split, t1 one expense row's split summed over its attendees, and
    // ctar the flags from getTypes.
    double t2[] = new double[END_EXP];
    double t1[] = new double[END_EXP];
    boolean ctar[] = new boolean[5];

    totalStart();
    //
    // rxp loop
    //
    for (int i = 0; i < cnt; ++i) {

      /////////////////

      zero(t1);
      GRow gr1 = rxp.getRow(i);

      String rtyp = gr1.getText(0); // trip type

      //////////////////////////////
      if (gr1.getText(16).equals(GPanel.YES)) {
        ++rc;
        if (gr1.getText(17).equals(GPanel.YES)) {
          ++recsub_;
        }
      }

      //////////////////////////////
      //
      // attendee detail
      //

      GRow atnd = gr1.getRow(46);
      int ccnt = atnd.count();

      boolean hasatt = (ccnt > 0);
      //
      // advance
      //

      if (rtyp.equals("ADV")) {
        da = gr1.getNumber(56);
        if (gr1.getText(66).equals("NORE")) {
          t1[CRDNRE] = da;
        } else {
          t1[CRDADVCRY] = da;
        }
      }
      ///////////////////////////////////////////////////////////
      //
      // if attendees exist
      //
      ///////////////////////////////////////////////////////////
      if (hasatt) {
        // Makes sure the expense row's unallowable amount is recorded once, however many
        // reimbursable attendees it has.
        boolean unallowDone = false;
        for (int jj = 0; jj < ccnt; ++jj) {
          zero(t2);
          GRow con = atnd.getRow(jj);

          String attType = con.getText(0);

          getTypes(con, ctar);

          t2[AMT] = con.getNumber(3);
          t2[AMTUSD] = con.getNumber(4);

          // reim type , reimbursable
          if (ctar[REM]) {
            t2[SPO] = con.getNumber(7);
            t2[SPOUSD] = con.getNumber(8);
            if (ctar[CARD]) { // card
              if (ctar[ISEXP]) {
                t2[CRDREM] = t2[AMTUSD];
              } else {
                t2[CRDCRTREM] = t2[AMTUSD];
              }
            } else if (ctar[CASH]) { // cash
              if (ctar[ISEXP]) {
                t2[CASREM] = t2[AMTUSD];
              } else {
                t2[CASCRTREM] = t2[AMTUSD];
              }
            } else if (ctar[CPAY]) { // company paid
              if (ctar[ISEXP]) {
                t2[CPDREM] = t2[AMTUSD];
              } else {
                t2[CPDCRTREM] = t2[AMTUSD];
              }
            }
            // this is the 'red' portion (not reimbursable)
            if (!unallowDone) {
              addUnAllow(gr1, unallowList_, buf);
              unallowDone = true;
            }

            //
            // spouse expense total
            //
            if (attType.startsWith("SPO")) {
              t2[SPO] += t2[AMT];
              t2[SPOUSD] += t2[AMTUSD];
              doSpouse_ = 1;
            }
          }
          //
          // not reimbursable
          //
          else {
            // Non-reimbursable amounts use the same payment-form and sign split, but into the NRE
            // slots.
            if (ctar[CARD]) {
              if (ctar[ISEXP]) {
                t2[CRDNRE] = t2[AMTUSD];
              } else {
                t2[CRDCRTNRE] = t2[AMTUSD];
              }
            } else if (ctar[CASH]) {
              if (ctar[ISEXP]) {
                t2[CASNRE] = t2[AMTUSD];
              } else {
                t2[CASCRTNRE] = t2[AMTUSD];
              }
            } else if (ctar[CPAY]) {
              if (ctar[ISEXP]) {
                t2[CPDNRE] = t2[AMTUSD];
              } else {
                t2[CPDCRTNRE] = t2[AMTUSD];
              }
            }
          }

          // totalExp sees the attendee, its expense row and t2 before the roll-up; only the slots
          // listed below are carried into t1, so any other slot it sets in t2 is not kept.
          totalExp(con, gr1, t2);
          t1[AMT] += t2[AMT];
          t1[AMTUSD] += t2[AMTUSD];
          t1[SPO] += t2[SPO];
          t1[SPOUSD] += t2[SPOUSD];
          t1[CRDREM] += t2[CRDREM];
          t1[CRDCRTREM] += t2[CRDCRTREM];
          t1[CASREM] += t2[CASREM];
          t1[CASCRTREM] += t2[CASCRTREM];
          t1[CPDREM] += t2[CPDREM];
          t1[CPDCRTREM] += t2[CPDCRTREM];

          t1[CRDNRE] += t2[CRDNRE];
          t1[CRDCRTNRE] += t2[CRDCRTNRE];
          t1[CASNRE] += t2[CASNRE];
          t1[CASCRTNRE] += t2[CASCRTNRE];
          t1[CPDNRE] += t2[CPDNRE];
          t1[CPDCRTNRE] += t2[CPDCRTNRE];
          // Only the reimbursable slot reaches the card balance, so non-reimbursable card amounts
          // never change it.
          if (ctar[CARD]) { // card
            cardAdd(fmulti, grc, con, ctar[ISEXP] ? t2[CRDREM] : t2[CRDCRTREM]);
          }
          // t2 was zeroed for this attendee, so these slots are non-zero only if totalExp set
          // them.
          t1[CASADV] += t2[CASADV];
          t1[CRDADVCRY] += t2[CRDADVCRY];

          // For ADV and ADC rows, receipts are also counted per attendee, in addition to the row's
          // own receipt.
          if ((rtyp.equals("ADV") || rtyp.equals("ADC"))) {
            if (con.getText(16).equals(GPanel.YES)) {
              ++rc;
              if (con.getText(17).equals(GPanel.YES)) {
                ++recsub_;
              }
            }
          }

          // When creating, each attendee gets its original amounts or user stamp through setOrig.
          if (fnew) {
            setOrig(con, t2, userA);
          }

        }
      }
      /////////////////////////////////////
      else {

        // Without attendees, the expense row itself is classified and split the same way into t1.
        getTypes(gr1, ctar);

        t1[AMT] = gr1.getNumber(3);
        t1[AMTUSD] = gr1.getNumber(4);

        if (ctar[REM]) {
          t1[SPO] = gr1.getNumber(7);
          t1[SPOUSD] = gr1.getNumber(8);
          if (ctar[CARD]) {
            if (ctar[ISEXP]) {
              t1[CRDREM] = t1[AMTUSD];
            } else {
              t1[CRDCRTREM] = t1[AMTUSD];
            }
          } else if (ctar[CASH]) {
            if (ctar[ISEXP]) {
              t1[CASREM] = t1[AMTUSD];
            } else {
              t1[CASCRTREM] = t1[AMTUSD];
            }
          } else if (ctar[CPAY]) {
            if (ctar[ISEXP]) {
              t1[CPDREM] = t1[AMTUSD];
            } else {
              t1[CPDCRTREM] = t1[AMTUSD];
            }
          }

          // Every reimbursable row without attendees records its unallowable amount.
          addUnAllow(gr1, unallowList_, buf);

          if (rtyp.startsWith("SPO")) {// SPOUSE
            t1[SPO] += t1[AMT];
            t1[SPOUSD] += t1[AMTUSD];
            doSpouse_ = 1;
          }

        } else {
          if (ctar[CARD]) {
            if (ctar[ISEXP]) {
              t1[CRDNRE] = t1[AMTUSD];
            } else {
              t1[CRDCRTNRE] = t1[AMTUSD];
            }
          } else if (ctar[CASH]) {
            if (ctar[ISEXP]) {
              t1[CASNRE] = t1[AMTUSD];
            } else {
              t1[CASCRTNRE] = t1[AMTUSD];
            }
          } else if (ctar[CPAY]) {
            if (ctar[ISEXP]) {
              t1[CPDNRE] = t1[AMTUSD];
            } else {
              t1[CPDCRTNRE] = t1[AMTUSD];
            }
          }
        }
        // totalExp is called with a null parent, which tells the hook this is a row without
        // attendees.
        totalExp(gr1, null, t1);
        if (ctar[CARD]) {
          cardAdd(fmulti, grc, gr1, ctar[ISEXP] ? t1[CRDREM] : t1[CRDCRTREM]);
        }

      }
      //
      // cash advance
      //
      if (rtyp.equals("ADC")) {
        // A cash-advance row counts its whole USD amount as advance, replacing whatever was set
        // before.
        t1[CASADV] = t1[AMTUSD];
      }

      ///////////////////////////////////////////////////////////
      //
      // Add to the trip totals
      //
      ///////////////////////////////////////////////////////////
      // cash
      t[TOTCASREM] += t1[CASREM];
      // Each bucket also gets a combined total, e.g. CASREM 30 and CASNRE 10 add 40 to TOTCAS.
      t[TOTCASNRE] += t1[CASNRE];
      t[TOTCAS] += t1[CASREM] + t1[CASNRE];
      t[TOTCASCRTREM] += t1[CASCRTREM];
      t[TOTCASCRTNRE] += t1[CASCRTNRE];
      t[TOTCASCRT] += t1[CASCRTREM] + t1[CASCRTNRE];
      // card
      t[TOTCRDREM] += t1[CRDREM];
      t[TOTCRDNRE] += t1[CRDNRE];
      t[TOTCRD] += t1[CRDREM] + t1[CRDNRE];
      t[TOTCRDCRTREM] += t1[CRDCRTREM];
      t[TOTCRDCRTNRE] += t1[CRDCRTNRE];
      t[TOTCRDCRT] += t1[CRDCRTREM] + t1[CRDCRTNRE];

      // TOTREM and TOTNRE each take all six slots of their kind, credits included, so negative
      // amounts reduce them.
      t[TOTREM] += t1[CRDREM] + t1[CRDCRTREM] + t1[CASREM] + t1[CASCRTREM] + t1[CPDREM]
          + t1[CPDCRTREM];
      t[TOTNRE] += t1[CRDNRE] + t1[CRDCRTNRE] + t1[CASNRE] + t1[CASCRTNRE] + t1[CPDNRE]
          + t1[CPDCRTNRE];

      //
      // company paid
      //
      t[TOTCPD] += t1[CPDREM] + t1[CPDCRTREM] + t1[CPDNRE] + t1[CPDCRTNRE];
      //
      // expenses and credits
      //
      t[TOTEXP] += t1[CRDREM] + t1[CRDNRE] + t1[CASREM] + t1[CASNRE] + t1[CPDREM] + t1[CPDNRE];
      // TOTEXP above sums only the non-negative slots and TOTCRT only the credit slots, so after
      // the loop TOTEXP + TOTCRT equals TOTREM + TOTNRE.
      t[TOTCRT] += t1[CRDCRTREM] + t1[CRDCRTNRE] + t1[CASCRTREM] + t1[CASCRTNRE] + t1[CPDCRTREM]
          + t1[CPDCRTNRE];
      t[TOTCASADV] += t1[CASADV];
      t[TOTCRDADVCRY] += t1[CRDADVCRY];
      t[TOTSPO] += t1[SPO];
      t[TOTSPOUSD] += t1[SPOUSD];

      //////////
      if (fnew) {
        // When creating, the row is stamped, its column 2 date widens the trip range, and the
        // spouse columns are cleared unless SP_EXPENSE is configured.
        setOrig(gr1, t1, userA);
        //

        double dd = gr1.getNumber(2);

        if (dd < sdate) {
          sdate = dd;
        }
        if (dd > edate) {
          edate = dd;
        }
        if (!spouseincl) {
          gr1.setNumber(7, 0.0);
          gr1.setNumber(8, 0.0);
        }
      }

    }
    // The trip total is fixed here, before TOTREM is redefined as the net reimbursable amount
    // below.
    t[TOTRPT] = GUtil.round(t[TOTREM] + t[TOTNRE], dec_);

    // Rows of ADV add their column 1 to the cash advances gathered from ADC rows.
    GRow gren1 = G.data.getRow("ADV");
    cnt = gren1.count();

    for (int i = 0; i < cnt; ++i) {
      t[TOTCASADV] += gren1.getRow(i).getNumber(1);
    }

    // E.g. TOTRPT 500, TOTNRE 50 and TOTCASADV 100 give TOTADJ 150 and TOTREM 350.
    t[TOTADJ] = t[TOTCASADV] + t[TOTNRE];
    t[TOTREM] = t[TOTRPT] - t[TOTADJ];

    //
    // re adjust possible negative balances at UC
    //
    if (G.vars.getText("NEGBILL").equals("E")) {
      // With NEGBILL set to E, negative card balances are moved to column 2 before both card sums
      // are taken, so they count as adjustments rather than as card payments.
      cardAdjustNegs(grc);
    }
    t[TOTCRDADJ] = cardSum(grc, 2);
    t[TOTPCD] = cardSum(grc, 1);
    // Due to the traveler is the net reimbursable amount less the card paid amount, e.g. 350 - 200
    // = 150; a negative value means the traveler owes the difference.
    t[TOTDUE] = GUtil.round(t[TOTREM] - t[TOTPCD], dec_);

    if (fnew) {

      // When _WEEK has entries, its first and last values set the claim dates instead of the row
      // dates; with no weeks and no rows, both dates become today.
      GRow grw = G.data.getRow("_WEEK");
      int cu = grw.count();
      if (cu > 0) {
        sdate = grw.getNumber(0);
        edate = grw.getNumber(cu - 1);
      } else if (sdate == 99999) {
        sdate = edate = G.today();
      }
      t[TOTSDATE] = sdate;
      t[TOTEDATE] = edate;
    }

    // totalEnd runs after all totals are set but before they are stored, so changes it makes to t
    // reach the claim row.
    totalEnd(t);
    //
    // store the totals in the claim
    //
    if (fnew) {
      // A blank column 29 gets a letter from the GUtil.getWho code, E by default.
      if (grGen_.getText(29).trim().length() == 0) {
        String sp = "E";
        int com = GUtil.getWho();
        if (com == 4) {
          sp = "P";
        } else if (com == 16384) {
          sp = "S";
        } else if (com == 16) {
          sp = "D";
        }
        grGen_.setText(29, sp);
      }

      grGen_.setNumber(26, t[TOTEXP]);
      grGen_.setNumber(27, t[TOTCRT]);

      grGen_.setDate(5, t[TOTSDATE]);
      grGen_.setDate(6, t[TOTEDATE]);
      //
      // trip total
      //
      grGen_.setNumber(8, t[TOTRPT]);
      // Column 9 also receives the trip total, unless the who code is 32.
      if (GUtil.getWho() != 32) {
        grGen_.setNumber(9, t[TOTRPT]);
      }

      grGen_.setNumber(24, t[TOTCPD]);
      grGen_.setNumber(10, t[TOTCASADV]);
      grGen_.setNumber(11, t[TOTNRE]);
      grGen_.setNumber(12, t[TOTREM]);
      grGen_.setNumber(13, t[TOTPCD]);

      // The spouse total is written only when spouse items were included or found.
      if (doSpouse_ != 0) {
        grGen_.setNumber(23, t[TOTSPOUSD]);
      }

    }


    //
    // create the due to traveler  message
    //
    if (t[TOTDUE] >= 0) {
      if (fnew) {
        grGen_.setNumber(15, t[TOTDUE]);
        grGen_.setNumber(16, 0.0D);
      }
      TccBase.deleteReceipt("DUE", null);

    } else if (fnew && !deductPay()) {
      grGen_.setNumber(16, Math.abs(t[TOTDUE]));
      grGen_.setNumber(15, 0.0);
      TccBase.setReceipt("DUE", new String[] { G.gs("CPT"), GUtil.format(-1 * t[TOTDUE], dec_) },
          true, null);
    }

    //
    // create the unallowable expense message
    //
    if (TccPerDiem.on_) {
      TccPerDiem.addExcess(unallowList_, buf);
    }

    //
    // check for sub receipts
    //
    gren1 = TccBase.getReceipts();
    cnt = gren1.count();
    for (int i = 0; i < cnt; ++i) {
      if (gren1.getRow(i).getText(17).equals(GPanel.YES)) {
        ++recsub_;
      }
    }
    grGen_.setNumber(30, rc + cnt);
    grGen_.setNumber(31, recsub_);

  }

  /*-------------------------------------------------------*/

  /**
   * 
   * @return update option
   */
  protected boolean canAdjust() {
    // True only when CARDUPD's first flag is Y and the claim is being created.
    return fAdjust_ && GUtil.isCreating();
  }

  /*-------------------------------------------------------*/

  /**
   * Add an amount to the card balance
   */

  private void cardAdd(boolean fmulti, GRow grc, GRow gr1, double amt) {
    // Column 83 names the card: in single-card mode row 0 is relabeled and takes every amount,
    // while in multi-card mode the matching row is found or appended; the amount goes into both
    // columns 1 and 4.
    String s = gr1.getText(83);
    GRow grT;
    if (!fmulti) {
      grT = grc.getRow(0);
      grT.setText(0, s);
    } else {
      grT = grc.findRow(0, s);
      if (grT == null) {
        grT = new GRow();
        grT.setText(0, s);
        grc.add(grT);
      }
    }

    grT.setNumber(1, grT.getNumber(1) + amt);
    grT.setNumber(4, grT.getNumber(4) + amt);
  }

  /*-------------------------------------------------------*/

  /**
   * 
   * moves negative balances of column 1 to column 2 as positive amounts and flags them
   */
  private void cardAdjustNegs(GRow grc) {
    // E.g. a column 1 of -30 becomes 30 in column 2, column 1 is cleared and column 7 is flagged
    // Y, so cardZero can undo the move on the next pass.
    for (int i = grc.count() - 1; i >= 0; --i) {
      GRow grT = grc.getRow(i);
      double dd = grT.getNumber(1);
      if (dd < 0) {
        grT.setNumber(2, dd * -1);
        grT.clear(1);
        grT.setText(7, "Y");
      }
    }

  }

  /*-------------------------------------------------------*/

  /**
   * reset or add to card balances
   * 
   * @return if multiple card or not
   */

  protected boolean cardReset(GRow grc) {
    // In multi-card mode, a row is added for each profile card not yet present and existing rows
    // are kept; in single-card mode, several rows collapse into one blank row.
    boolean fmulti = FeProfile.multiCard();

    // when multi card control is on
    // make sure all cards parties are created
    //
    if (fmulti) {
      GRow r = FeProfile.getPart(G.data.getRow("PROFILE"), 7).getRow("CARDS");
      for (int i = r.count() - 1; i >= 0; --i) {
        String s = r.getRow(i).getText(1);
        GRow grT = grc.findRow(0, s);
        if (grT == null) {
          grT = new GRow();
          grT.setText(0, s);
          grc.add(grT);
        }
      }
    }
    // single card
    else {

      if (grc.count() > 1) {
        grc.deleteAll();
        grc.add(new GRow());
      }
    }
    return fmulti;
  }

  /*-------------------------------------------------------*/

  /**
   * 
   * @param grc
   *          card array
   * @param amt
   *          amount to subtract
   */
  protected void cardSub(GRow grc, double amt) {
    // Takes amt from column 1 row by row in order, recording each row's share in column 5; e.g.
    // balances 30 and 50 with amt 60 leave 0 and 20, each with 30 in column 5, and later rows are
    // not touched once amt is used up.
    int cnt = grc.count();

    int ii = 0;
    double dtot = amt;
    while (ii < cnt && dtot > 0) {
      GRow grT = grc.getRow(ii);
      double crd = grT.getNumber(1);
      double dd = Math.max(0, crd - dtot);
      grT.setNumber(1, dd);
      dd = crd - dd;
      grT.setNumber(5, dd);
      dtot -= dd;
      ++ii;
    }

  }

  /*-------------------------------------------------------*/

  /**
   * It computes the sum of the column
   * 
   * @return sum
   */
  protected double cardSum(GRow grc, int col) {
    // Sums one column over all card rows, e.g. column 1 for card paid and column 2 for
    // adjustments.
    double ret = 0;
    for (int i = grc.count() - 1; i >= 0; --i) {
      ret += grc.getRow(i).getNumber(col);
    }
    return ret;
  }

  /*-------------------------------------------------------*/

  /**
   * 
   * Resets the card balances before totalling
   */
  protected void cardZero(GRow grc) {

    // Column 1 is the running balance, 4 and 5 hold per-pass amounts, and 7 flags a balance moved
    // by cardAdjustNegs.
    int clos = 1;
    int cls = 4;
    int cls1 = 5;
    int co5 = 7;

    int ii = grc.count() - 1;
    GRow grT;
    while (ii >= 0) {
      grT = grc.getRow(ii);

      // A flagged row drops the moved amount in column 2, so the balance restarts without it.
      if (grT.getText(co5).equals("Y")) {
        grT.setNumber(2, 0.0);
        grT.clear(co5);
      }
      grT.setNumber(clos, grT.getNumber(2));
      grT.clear(cls);
      grT.clear(cls1);
      --ii;
    }

  }

  /*-------------------------------------------------------*/

  /**
   * count card deliquency items
   * 
   * @param t
   *          where to store it - two columns
   */
  private void countCardDel(double[] t) {
    // Only rows whose column 0 equals TccCard.DELETED count, each adding column 4 of its child row
    // 6; when SUMDEL is off, both slots are still written as zero.
    GRow grP = TccBase.getZCard();
    int cnt = grP.count();
    double dd = 0;
    int nn = 0;
    if (cnt > 0 && fCard_) {
      String s = TccCard.DELETED;
      for (int i = 0; i < cnt; ++i) {
        GRow rp = grP.getRow(i);
        if (rp.getText(0).equals(s)) {
          GRow rpp = rp.getRow(6);
          dd += rpp.getNumber(4);
          ++nn;
        }
      }
    }
    t[TOTCDELNUM] = nn;
    t[TOTCDELAMTUSD] = dd;
  }

  /**
   * When this returns true, a negative balance writes neither due column and adds no DUE receipt.
   */
  abstract boolean deductPay();

  /*-------------------------------------------------------*/

  /**
   * display messages
   */
  private void displayMsg() {
    // Old message controls are removed first, so repeated layouts don't stack copies.
    try {
      String ss = getMessage(t_);

      GVector mv = msgTxt_;
      for (int i = mv.size() - 1; i >= 0; --i) {
        remove((GXItem) mv.elementAt(i));
      }
      mv = msgTxt_ = new GVector();

      if (ss.length() > 0) {

        int x = 5;
        // The wrap width leaves a 5-pixel margin and 37 pixels for the icon; lines are placed 13
        // pixels apart starting 10 pixels below the last summary line.
        String ptot[] = G.wordWrap(this, ss, cx - 5 - 37);
        int yy = 13;
        // Depends on reload having set grMain_; with no summary lines the index is -1, and the
        // exception it raises is caught, so no message is drawn.
        int y = tlabels[grMain_.count() - 1].bottom() + 10;
        GPicture pic = new GPicture("hand2.gif");
        mv.addElement(pic);
        add(x, y - 5, pic);
        x += 37;
        for (int i = 0; i < ptot.length; ++i) {
          GText gt = new GText(ptot[i]);
          add(x, y, gt);
          mv.addElement(gt);
          y += yy;
        }

      }

    } catch (Exception ex) {
    }
  }

  abstract GRow getDetail(double[] t, int ckitem);

  //
  // special to add details
  //
  private GRow getDetailEx(double[] t, int ckitem) {
    // For the card-deletion line, whatever the subclass returned is replaced by two items: the
    // deleted amount and the deleted-item count, formatted without decimals.
    GRow gt = getDetail(t, ckitem);
    if (ckitem == cardindex_) {
      gt.deleteAll();
      GRow gr1 = new GRow();
      gr1.setText(0, G.gs("CCD"));
      gr1.setText(1, GUtil.format(t[TOTCDELAMTUSD], dec_));
      gt.addRow(gr1);
      gr1 = new GRow();
      gr1.setText(0, G.gs("EA26"));
      gr1.setText(1, GUtil.format(t[TOTCDELNUM], 0));
      gt.addRow(gr1);
    }
    return gt;
  }

  // return the balance due
  protected double getDue() {
    return t_[TOTDUE];
  }

  abstract String getMessage(double[] t1);

  abstract GRow getSummary(double[] t);

  private GRow getSummaryEx(double[] t) {
    // Card-deletion and spouse lines are appended after the subclass lines, so their positions are
    // recorded as the row count at the time they are added.
    cardindex_ = -1;
    GRow gt = getSummary(t);

    //// special items

    if (fCard_ && t[TOTCDELNUM] > 0) {

      GRow gr1 = new GRow();
      gr1.setText(0, G.gs("CCD"));
      gr1.setText(1, GUtil.format(t[TOTCDELAMTUSD], dec_));
      gr1.setText(2, "");
      gr1.setText(3, "");
      cardindex_ = gt.count();
      gt.addRow(gr1);
    }
    // The spouse line appears when the claim's question flags in column 32 have X at the GENSPO
    // position.
    String grg = TccBase.ensureQuesSize(grGen_.getText(32));
    spouseindex_ = -1;
    boolean status = grg.charAt(TccBase.findGenIndex("GENSPO")) == 'X';

    if (status) {
      GRow gr1 = new GRow();
      gr1.setText(0, G.gs("SPR"));
      gr1.setText(1, GUtil.format(t[TOTSPOUSD], dec_));
      gt.addRow(gr1);
    }
    // The editable field is shown only when SPOUSE is also TOTAL, and it is placed over the value
    // of the spouse line just added; it needs the value controls built in onStart.
    status &= G.vars.getText("SPOUSE").equals("TOTAL");
    fSpouseNum1.setVisible(status);
    if (status) {
      spouseindex_ = gt.count() - 1;
      fSpouseNum1.moveTo(tvalues[spouseindex_].left() + 5, tvalues[spouseindex_].top() + 1);
    }
    return gt;
  }

  /**
   * display amounts
   * 
   * @return expenses less non reimbursable, and the absolute credit total
   */
  protected double[] getTotal() {
    // E.g. TOTEXP 400, TOTNRE 50 and TOTCRT -20 give {350, 20}.
    return new double[] { t_[TOTEXP] - t_[TOTNRE], Math.abs(t_[TOTCRT]) };
  }

  /*-------------------------------------------------------*/

  /**
   * Breaks down the type
   * 
   * @param gr1
   *          att or exp row with type
   * @param ctar
   *          broken out into these categories REM = 0; // Reim CARD = 1; // CCard CPAY = 2; // Cpay
   *          ISEXP = 3; // is expense (amount not negative) CASH = 4; // Cash
   */
  private void getTypes(GRow gr1, boolean[] ctar) {
    // All flags are cleared first so nothing carries over from the previous row; any column 21
    // value other than CARD or CPAID counts as cash, and a USD amount of zero counts as an
    // expense.
    for (int ii = 0; ii < ctar.length; ++ii) {
      ctar[ii] = false;
    }
    ctar[REM] = gr1.getText(13).equals("REIM");
    String ss = gr1.getText(21);
    if (ss.equals("CARD")) {
      ctar[CARD] = true;
    } else if (ss.equals("CPAID")) {
      ctar[CPAY] = true;
    } else {
      ctar[CASH] = true;
    }
    ctar[ISEXP] = gr1.getNumber(4) >= 0;
  }

  /*-------------------------------------------------------*/

  protected boolean hasReceipts() {
    // True once calcTotalExpense has counted at least one receipt with column 17 YES.
    return recsub_ > 0;
  }

  /*-------------------------------------------------------*/

  /**
   * 
   * Layout the panel an display the message if any
   */
  public void layoutItem(int x, int y, int cx, int cy) {
    // The message is redrawn after layout because its wrap width depends on the new panel width.
    super.layoutItem(x, y, cx, cy);
    displayMsg();
  }

  /*-------------------------------------------------------*/

  /**
   * handle the messages
   */
  public boolean onChange(int msg, Object val, Object obj, Object data) {
    // A tip on a summary box selects that line: the combo shows its label and the 7000 handler
    // shows its details, after which the switch falls through to the default case.
    if (msg >= 8000 && msg < 8000 + MAINROWS) {
      int ikk = msg - 8000;
      GRow grT = grDetail_.getRow(ikk);
      String s = tlabels[ikk].getText();
      view_.setText(s);
      onChange(7000, s, null, grT);
    }
    String ss = getText(val);

    switch (msg) {
    case 100:
      // The adjust dialog gets the lower flag; only an OK close recalculates and reloads, so a
      // cancel leaves the totals and display unchanged.
      TccAdjust supa = (TccAdjust) G.createObject("exc.tea.TccAdjust");
      supa.setLower(fLower_);

      pop(supa, "", 101, 100, 100);

      ss = getClose();

      if (ss.equals(GPanel.OK)) {
        //
        calcTotalExpense();
        reload();
      }

      break;

    case 102:
      TeaSumLists sl = (TeaSumLists) G.createObject("exc.tea.TeaSumLists");
      sl.setList(unallowList_);
      pop(sl, G.gs("UA2"));

      break;
    case 800:
      // Under SP_TOTAL, a spouse amount above the trip total is rejected with an error and false.
      if (spouseOption_ == SP_TOTAL) {
        if (fSpouseNum1.getNumber() > t_[TOTRPT]) {
          error(fSpouseNum1, G.gss("ACN", GUtil.format(t_[TOTRPT], dec_)));
          return false;
        }
      }
      break;

    case 7000:
      //
      // show sub detail
      //

      int cnt = 0;

      // data is one of the grDetail_ rows, or null; null leaves ikk at -10, so any highlight is
      // removed and the box is hidden.
      GRow gt = (GRow) data;
      int ikk = -10;

      if (gt != null) {
        ikk = (int) gt.getNumber(0);
        gt = gt.getRow(1);

        cnt = gt.count();
      }

      // Nothing is redrawn when the same line is selected again.
      if (lastIndex_ != ikk) {
        // reset label
        if (lastIndex_ >= 0) {
          GText gts = tvalues[lastIndex_];
          GRow grmain = grMain_.getRow(lastIndex_);
          gts.setForeground(Color.black);
          // The previous line gets back the font its LN_BOLD flag calls for, and the spouse field
          // follows it when that line is the spouse line.
          Font ft = (grmain.isBlank(LN_BOLD) ? fontn_ : fontb_);
          gts.setFont(ft);
          if (lastIndex_ == spouseindex_) {
            fSpouseNum1.setFont(ft);
            fSpouseNum1.setForeground(Color.black);
          }

          gts.repaint();
        }
        if (ikk >= 0) {

          GText gts = tvalues[ikk];
          gts.setForeground(Color.blue);
          gts.setFont(fontb_);
          // we also have to set the spouse one
          if (ikk == spouseindex_) {
            fSpouseNum1.setFont(fontb_);
            fSpouseNum1.setForeground(Color.blue);
          }
          gts.repaint();
        }
        lastIndex_ = ikk;
        // The box height grows 14 pixels per item, e.g. 3 items give 51, and the box is hidden
        // when there are no items.
        grp_.sizeTo(grp_.cx, 9 + 14 * cnt);
        grp_.setVisible(cnt > 0);

        for (ikk = 0; ikk < cnt; ++ikk) {
          GRow grT = gt.getRow(ikk);
          dlabels[ikk].setVisible(true);
          dlabels[ikk].setText(grT.getText(0));
          dvalues[ikk].setVisible(true);
          dvalues[ikk].setText(grT.getText(1));
        }
        for (; ikk < DETROWS; ++ikk) {
          dlabels[ikk].setVisible(false);
          dvalues[ikk].setVisible(false);
        }

        repaint();
      }

      break;

    case 1000:
      String[] ssa1 = (String[]) data;
      // Fills the caller's two-slot array with "0" and "N" and returns at once.
      ssa1[0] = "0";
      ssa1[1] = "N";
      return true;

    case 1800:
      // for help
      ((String[]) val)[0] = G.gs("SUM");
    default:
      break;
    }

    return true;
  }

  /*-------------------------------------------------------*/

  /**
   * Get all the panel information from the trip
   */
  public boolean onOpen() {
    // Clearing the highlight index first means reload's 7000 call counts its first line as a
    // change and does not try to restore a line that is gone.
    lastIndex_ = -1;
    calcTotalExpense();
    reload();

    displayMsg();

    return true;
  }

  /*-------------------------------------------------------*/
  /**
   * Build the total and detail controls
   */
  public void onStart() {
    msgTxt_ = new GVector();
    int y, x;
    int ww;
    int yy = 22;
    // Bold highlight font and normal font, swapped per line by reload and the 7000 handler.
    fontb_ = G.getFont("TimesRoman", 1, 13);
    fontn_ = G.DEFAULT_FONT;

    add(5, 5, new GPicture("sum2.gif"));

    GXItem gxi = new GText(G.gs("SUM"));
    gxi.setForeground(TccSub.COLOR_HEAD);
    gxi.setFont(TccSub.FONT_HEAD);
    add(45, 8, gxi);
    y = 45;
    x = 320;
    ww = 280;

    view_ = new GCombo();
    view_.setEntry(false);
    view_.setMessage(7000);
    // The combo sends message 7000 with the selected detail row and sits above the detail box, in
    // the right column at x 320.
    add(x - 1, y - 1, ww - 30 + 1, 18, view_);
    view_.setProtectPanel(false);

    // main columns
    x = 25;
    //
    tback = new GText[MAINROWS];
    tlabels = new GText[MAINROWS];
    tvalues = new GText[MAINROWS];
    tbuts = new GButton[MAINROWS];
    //////////////
    dlabels = new GText[DETROWS];
    dvalues = new GText[DETROWS];

    // Summary lines are stacked 22 pixels apart from y 45, each 280 pixels wide, and stay hidden
    // until reload fills them.
    for (int ii = 0; ii < MAINROWS; ++ii) {
      GText gy;
      tback[ii] = gy = new GText();
      gy.setBorder(Color.black);
      gy.setTip(8000 + ii);
      add(x, y, ww, yy + 1, gy);

      tlabels[ii] = gy = new GText();
      add(x + 20, y, 0, yy, gy);

      tvalues[ii] = gy = new GText();
      gy.setJustify(3);
      add(x + ww - 100, y, 80, yy, gy);

      GButton gf1;
      tbuts[ii] = gf1 = new GButton();
      gf1.setBorder(Color.black);
      gf1.setTabable(false);
      // The button is placed just left of the value control created above it.
      add(gy.left() - 10, y + 3, 40, yy - 6, gf1);
      y += yy;
    }

    // Placed at the origin for now; getSummaryEx moves it onto the spouse line and controls
    // whether it is visible.
    fSpouseNum1 = new GNumber(grGen_.defineNumber(23));
    fSpouseNum1.setKeyMessage(800);
    fSpouseNum1.setMessage(800);
    add(0, 0, 80, yy - 2, fSpouseNum1);
    /////////////////////////////// detail

    x = 320;
    // The detail box starts one line below the combo and holds up to DETROWS lines, 14 pixels
    // apart.
    y = 45 + yy;
    int yww = 300;

    GGroupbox gx1 = new GGroupbox();
    grp_ = gx1;
    gx1.setForeground(TccSub.COLOR_HEAD);
    add(x, y, ww - 30, yww, gx1);

    y += 4;
    int yys = 14;

    for (int ii = 0; ii < DETROWS; ++ii) {
      GText gy;
      dlabels[ii] = gy = new GText();
      add(x + 12, y, 0, yys, gy);

      dvalues[ii] = gy = new GText();
      gy.setJustify(3);
      add(x + ww - 120, y, 80, yys, gy);
      y += yys;

    }

  }

  /*-------------------------------------------------------*/

  /**
   * Place records and controls
   */
  protected void reload() {
    GText gy;
    // Rebuilds the summary from the current t_; the subclass supplies the lines and getSummaryEx
    // appends the special ones.
    GRow gt = grMain_ = getSummaryEx(t_);

    int cnt = gt.count();
    int ii = 0;
    while (ii < cnt) {
      GRow grT = gt.getRow(ii);
      tback[ii].setVisible(true);
      tlabels[ii].setVisible(true);
      tvalues[ii].setVisible(true);
      // A blank color flag gives a white box; any value gives the panel background. The label and
      // the value share the font chosen by LN_BOLD.
      tback[ii].setBackground(grT.isBlank(LN_COLOR) ? Color.white : G.COLOR_PANEL_BACKGROUND);
      tlabels[ii].setText(grT.getText(LN_LABEL));
      Font ft;
      tlabels[ii].setFont(ft = grT.isBlank(LN_BOLD) ? fontn_ : fontb_);

      gy = tvalues[ii];
      gy.setText(grT.getText(LN_VALUE));

      gy.setFont(ft);
      String ss = grT.getText(LN_BUTTON);

      GButton gf1 = tbuts[ii];
      // The button appears only when LN_BUTTON has text, and it sends the number stored in
      // LN_BUTTONMSG.
      boolean fvis = ss.length() > 0;
      gf1.setVisible(fvis);
      if (fvis) {

        gf1.setText(ss);
        gf1.setMessage((int) (grT.getNumber(LN_BUTTONMSG)));
      }
      ++ii;
    }
    // Controls beyond the current line count are hidden, so lines from an earlier, longer summary
    // disappear.
    while (ii < MAINROWS) {
      tbuts[ii].setVisible(false);
      tback[ii].setVisible(false);

      tlabels[ii].setVisible(false);
      tvalues[ii].setVisible(false);
      ++ii;
    }

    //
    // details
    //
    GRow grD = grDetail_;
    // A detail row is kept for every line, but only lines with items are listed in the combo,
    // under their label text.
    grD.deleteAll();
    //
    // get the trips
    //
    view_.removeAll();
    ii = 0;
    String lab = null;
    GRow grFirst = null;
    while (ii < cnt) {
      GRow grT = getDetailEx(t_, ii);
      int cnts = grT.count();
      GRow grs = new GRow();
      grs.setNumber(0, ii);
      grs.setRow(1, grT);
      grD.addRow(grs);
      //
      // if there are details
      // add them to the combo box
      //
      if (cnts > 0) {
        String s = tlabels[ii].getText();
        if (lab == null) {
          lab = s;
          grFirst = grs;
        }
        view_.add(s, grs);
      }

      ++ii;
    }
    //
    // show the first selection
    //
    boolean fbool = view_.count() > 0;
    view_.setVisible(fbool);

    if (fbool) {
      view_.setText(lab);
    }

    // Selects the first line that has details; when none has any, null is passed, which hides the
    // box and clears the highlight.
    onChange(7000, lab, null, grFirst);
  }

  /*-------------------------------------------------------*/

  protected void sendOut(GRow gt, String s1, double dd) {
    sendOut(gt, s1, dd, null, null, null, 0);
  }

  protected void sendOut(GRow gt, String s1, double dd, String s2, String s3) {
    sendOut(gt, s1, dd, s2, s3, null, 0);
  }

  // add a summary line unless the amount is zero and zeros are hidden
  protected void sendOut(GRow gt, String s1, double dd, String s2, String s3, String s4, int pcnt) {
    // E.g. an amount of 0.0 adds no line unless showZeros(true) was called; null style, button or
    // caption arguments leave those columns blank.
    if (dd != 0.0 || showZeros_) {
      GRow grs = new GRow();
      grs.setText(LN_LABEL, s1);
      grs.setText(LN_VALUE, GUtil.format(dd, dec_));
      if (s2 != null) {
        grs.setText(LN_COLOR, s2);
      }
      if (s3 != null) {
        grs.setText(LN_BOLD, s3);

      }
      if (s4 != null) {
        grs.setText(LN_BUTTON, s4);
        grs.setNumber(LN_BUTTONMSG, pcnt);
      }
      gt.addRow(grs);
    }
  }

  /*-------------------------------------------------------*/

  private void setOrig(GRow gr1, double[] t1, String userA) {
    // For who codes 1, 16384 and 16, the current amount and USD amount are saved in columns 5 and
    // 6; for any other code, a row whose column 3 differs from column 5 gets the user stamp in
    // column 11.
    int wh = GUtil.getWho();
    if (wh == 1 || wh == 16384 || wh == 16) {
      gr1.setNumber(5, t1[AMT]);
      gr1.setNumber(6, t1[AMTUSD]);
    } else if (gr1.getNumber(3) != gr1.getNumber(5)) {
      gr1.setText(11, userA);
    }
  }

  /*-------------------------------------------------------*/

  /**
   * 
   * It tells if the card paid amount falls short of the remaining amount
   */
  protected boolean shouldAdjust() {
    // Both amounts are compared after rounding to dec_ places; when they are equal, the result
    // depends on whether any card row has a positive adjustment in column 2, read directly from
    // the CRD row.
    return GUtil.round(t_[TOTPCD], dec_) < GUtil.round(t_[TOTREM], dec_)
        || (GUtil.round(t_[TOTPCD], dec_) == GUtil.round(t_[TOTREM], dec_) && cardSum(G.data
            .getRow("CRD"), 2) > 0);
  }

  /*-------------------------------------------------------*/

  /**
   * Always display zeros
   */
  protected void showZeros(boolean fshow) {
    // Takes effect on the next sendOut calls, so reload is needed before the summary shows or
    // hides zero lines.
    showZeros_ = fshow;
  }

  /**
   * Called after all totals, dates and card sums are set in t and before they are stored in the
   * claim row.
   */
  abstract void totalEnd(double[] t);

  /*-------------------------------------------------------*/

  abstract void totalExp(GRow git, GRow trvl, double[] t);

  /**
   * Called once before the row loop, after the card rows are reset.
   */
  abstract void totalStart();

  /**
   * Used to clear both the totals array and the per-row and per-attendee work arrays.
   */
  protected void zero(double[] t) {
    for (int ii = 0; ii < t.length; ++ii) {
      t[ii] = 0;
    }
  }

  /*-------------------------------------------------------*/

  protected static final int AMT = 0;
  /**
   * Slot layout of the per-row and per-attendee work arrays: amounts, the twelve REM and NRE
   * splits by payment form and credit, advances, spouse amounts, then OPEN slots, giving END_EXP
   * slots in all.
   */
  protected static final int AMTUSD = AMT + 1;
  protected static final int CRDREM = AMTUSD + 1;
  protected static final int CRDCRTREM = CRDREM + 1;
  protected static final int CASREM = CRDCRTREM + 1;

  protected static final int CASCRTREM = CASREM + 1;
  protected static final int CPDREM = CASCRTREM + 1;
  protected static final int CPDCRTREM = CPDREM + 1;

  protected static final int CRDNRE = CPDCRTREM + 1;
  protected static final int CRDCRTNRE = CRDNRE + 1;
  protected static final int CASNRE = CRDCRTNRE + 1;
  protected static final int CASCRTNRE = CASNRE + 1;
  protected static final int CPDNRE = CASCRTNRE + 1;
  protected static final int CPDCRTNRE = CPDNRE + 1;
  protected static final int CRDADVCRY = CPDCRTNRE + 1;
  protected static final int CASADV = CRDADVCRY + 1;
  //
  // spouse
  protected static final int SPO = CASADV + 1;
  protected static final int SPOUSD = SPO + 1;
  //
  protected static final int OPEN1 = SPOUSD + 1;
  protected static final int OPEN2 = OPEN1 + 1;
  protected static final int OPEN3 = OPEN2 + 1;
  protected static final int OPEN4 = OPEN3 + 1;
  protected static final int OPEN5 = OPEN4 + 1;
  protected static final int OPEN6 = OPEN5 + 1;
  protected static final int OPEN7 = OPEN6 + 1;
  protected static final int OPEN8 = OPEN7 + 1;
  protected static final int OPEN9 = OPEN8 + 1;
  protected static final int OPEN10 = OPEN9 + 1;
  protected static final int OPEN11 = OPEN10 + 1;
  protected static final int OPEN12 = OPEN11 + 1;
  protected static final int OPEN13 = OPEN12 + 1;
  protected static final int OPEN14 = OPEN13 + 1;
  protected static final int OPEN15 = OPEN14 + 1;

  protected static final int END_EXP = OPEN15 + 1;

  /**
   * Slot layout of t_; slot 5 is skipped, so TOTEXP is 6 and the OPEN slots fill 31 to 45.
   */
  protected static final int TOTRPT = 0;

  protected static final int TOTADJ = TOTRPT + 1;

  protected static final int TOTNRE = TOTADJ + 1;

  protected static final int TOTCPD = TOTNRE + 1; // company paid
  protected static final int TOTREM = TOTCPD + 1; // tot rem
  //

  // slot 5 is not used
  protected static final int TOTEXP = TOTREM + 2;
  protected static final int TOTCRT = TOTEXP + 1;
  // pay to traveler
  protected static final int TOTDUE = TOTCRT + 1;
  //
  protected static final int TOTPCD = TOTDUE + 1; // corp card paid
  protected static final int TOTCRDADJ = TOTPCD + 1; // 
  //
  protected static final int TOTCAS = TOTCRDADJ + 1;
  protected static final int TOTCASREM = TOTCAS + 1;
  protected static final int TOTCASNRE = TOTCASREM + 1;
  protected static final int TOTCASCRT = TOTCASNRE + 1;
  protected static final int TOTCASCRTREM = TOTCASCRT + 1;
  protected static final int TOTCASCRTNRE = TOTCASCRTREM + 1;

  protected static final int TOTCRD = TOTCASCRTNRE + 1;
  protected static final int TOTCRDREM = TOTCRD + 1;
  protected static final int TOTCRDNRE = TOTCRDREM + 1;
  protected static final int TOTCRDCRT = TOTCRDNRE + 1;
  protected static final int TOTCRDCRTREM = TOTCRDCRT + 1;
  protected static final int TOTCRDCRTNRE = TOTCRDCRTREM + 1;

  protected static final int TOTSDATE = TOTCRDCRTNRE + 1;
  protected static final int TOTEDATE = TOTSDATE + 1;
  //////////////////////////////////
  protected static final int TOTCDELNUM = TOTEDATE + 1;
  protected static final int TOTCDELAMTUSD = TOTCDELNUM + 1;
  protected static final int TOTCRDADVCRY = TOTCDELAMTUSD + 1;

  protected static final int TOTCASADV = TOTCRDADVCRY + 1;
  protected static final int TOTSPO = TOTCASADV + 1;
  protected static final int TOTSPOUSD = TOTSPO + 1;

  // 31
  protected static final int TOTOPEN1 = TOTSPOUSD + 1;
  protected static final int TOTOPEN2 = TOTOPEN1 + 1;
  protected static final int TOTOPEN3 = TOTOPEN2 + 1;
  protected static final int TOTOPEN4 = TOTOPEN3 + 1;
  protected static final int TOTOPEN5 = TOTOPEN4 + 1;
  protected static final int TOTOPEN6 = TOTOPEN5 + 1;
  protected static final int TOTOPEN7 = TOTOPEN6 + 1;
  protected static final int TOTOPEN8 = TOTOPEN7 + 1;
  protected static final int TOTOPEN9 = TOTOPEN8 + 1;
  // 40
  protected static final int TOTOPEN10 = TOTOPEN9 + 1;
  protected static final int TOTOPEN11 = TOTOPEN10 + 1;
  protected static final int TOTOPEN12 = TOTOPEN11 + 1;
  protected static final int TOTOPEN13 = TOTOPEN12 + 1;
  protected static final int TOTOPEN14 = TOTOPEN13 + 1;
  // 45
  protected static final int TOTOPEN15 = TOTOPEN14 + 1;

  /**
   * Size of t_, one past the last OPEN slot.
   */
  private static final int END_TOT = TOTOPEN15 + 1;

}
