/*
 * Runs the submit, approve and reject step for the current form: it collects a password and
 * optional extra routing people, then sends one batched request to the host. onStart builds the
 * widgets from configuration variables, and onOpen computes routing_ and the next approver.
 * onChange dispatches the button messages: 200, 300 and 400 run a check and a password test, then
 * a popup either leads to 401 or 399 or goes straight to 201, where the batch is built and
 * invoked. z-card rows from TccBase tagged applied or deleted become extra request data. Deleted
 * rows are moved into deleted_ before sending, folded into the prefill by cleanupZCard on success,
 * or returned by restorePrefill on failure.
 */
package exc.tea;

import exc.client.GHost;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeAppName;
import exc.fe.FeList;
import exc.fe.FeLogon;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TccSubm extends GPanel {

  /**
   * Used only after a successful submit, to ask whether the form has receipts and so choose which
   * print panel to show.
   */
  private TeaSum ts_ = null;
  /**
   * Progress message built before the action popup; the result paths of message 201 close it.
   */
  private GMessage msg_ = null;
  /**
   * The button message (200, 300 or 400) that started the action, kept because message 201 arrives
   * later and must know which request to build.
   */
  private int msgOp_ = 0;
  /**
   * When true, setRouteTo hides the next-approver text even if one is known.
   */
  private boolean fByPass_ = false;

  /**
   * The CLM row; after a successful request its text 0 is overwritten with the form ID the host
   * returns.
   */
  private GRow grGen_ = null;
  private GRow profile_ = null;
  private GHost host = null;

  /**
   * Password entry; created even when it is not shown, so onChange can always read it.
   */
  private GEntry pass = null;

  /**
   * routing_ holds one row per routing person (text 0 user ID, number 4 role), and grNext is the
   * single next approver shown in the header.
   */
  private GRow routing_ = null, grNext = null;
  private FeAppName appPan_ = null;
  private GText fRouteTo = null,
                fAddTo = null, fCopyTo = null;
  private GButton fChange_ = null, fAdd_ = null, fCopy_ = null;

  /**
   * Button that started the action; disabled while the action runs and re-enabled on cancel, on a
   * failed password or when 201 arrives.
   */
  private GButton enaBut_ = null;

  /**
   * ans_ receives the answer of the last modal popup through message 402; the code reads it right
   * after pop returns.
   */
  private String formID_ = "", ans_ = null;
  /**
   * Four-part note sent with an UNLOCK request after an approval; built only for who 32 on an
   * unprotected form.
   */
  private String[] procnote_ = null;
  private boolean aud_ = false;
  private TccAudRsn audpan_ = null;

  /**
   * pass_ says whether a password is required; addTerm_ and copyTerm_ are configured button words
   * for the extra approver and the copy recipient.
   */
  private boolean pass_ = true, showChange_, addFlag_ = false, showAdd_,
             showAfter_, showFilter_;
  private String addTerm_, copyTerm_;
  /**
   * Optional extra approver (role 2) and copy recipient (role 8) added to the worker list in
   * message 201.
   */
  private GRow grAdd = null, grCopy = null;
  private boolean carbon_;

  /**
   * DELETED z-card rows held aside by erasePrefill while a request is in flight.
   */
  private GRow deleted_ = new GRow();

  /**
   * Label put on fChange_ for who 2; pressing the button while it shows this label clears the next
   * approver instead of opening the picker.
   */
  private static final String NOAPPROVER = G.gs("RAP");

  /**
   * Slots in res_ for the passcheck, acctcheck, send, profile-save and accum calls of one batch.
   */
  private static final int PWC=0, ACT=1, SND=2, PRF=3, ACU=4;
  /**
   * Each queued host call takes the next result index in queue order; unused slots stay -1 for
   * that batch.
   */
  private static int[] res_ = new int[5];

  /**
   * Only reads the shared rows; routing and widgets are built later in onOpen and onStart.
   */
  public TccSubm() {
    profile_ = G.data.getRow("PROFILE");
    host = G.getHost();
    grGen_ = G.data.getRow("CLM");
  }

  /**
   * Linear scan on text 15, the form ID, so a row is not added to the prefill twice.
   */
  private boolean checkPreExists(String formID, GRow prefill) {
    int count = prefill.count();
    for (int i=0; i<count; i++)
      if (prefill.getRow(i).getText(15).equals(formID))
        return true;
    return false;
  }

  /**
   * Called after a successful submit or draft save. It reconciles the prefill list with the
   * z-card, then deletes the z-card and saves the prefill.
   */
  private void cleanupZCard() {
    GRow zcard = TccBase.getZCard();

    // The DELETED rows that erasePrefill moved aside are put back first so they are handled with
    // the applied ones.
    int count = deleted_.count();
    for (int i=0; i<count; i++)
      zcard.addRow(deleted_.getRow(i));

    count = zcard.count();
    GRow prefill = TccBase.getPrefill(0);

    if (count > 0) {
      String deletedTag = TccCard.DELETED;
      String appliedTag = TccCard.APPLIED;

      // Walks the cards backwards, but only the first prefill row with the same form ID is changed
      // per card.
      for (int i=count - 1; i >= 0; i--) {
        GRow target;
        GRow grc = zcard.getRow(i);
        String operation = grc.getText(0);
        if (operation.equals(deletedTag) || operation.equals(appliedTag)) {
          GRow appliedExp = grc.getRow(6);

          String formID = grc.getRow(6).getText(15);

          int size = prefill.count();
          for (int j=0; j<size; j++)
            if (prefill.getRow(j).getText(15).equals(formID)) {
              // An applied ADV card with a nonzero number 55 and CARRY in text 66 keeps its
              // prefill row, carrying 55 and 56 into 3 and 4 (e.g. 55=120.5 gives 3=round(120.5)),
              // setting 47 to Y and clearing the itemizations; every other match is removed.
              if (operation.equals(appliedTag) && prefill.getRow(j).getText(0).equals("ADV") &&
                  appliedExp.getNumber(55) != 0. && appliedExp.getText(66).equals("CARRY")) {
                target = prefill.getRow(j);
                target.setNumber(3, G.round(appliedExp.getNumber(55)));
                target.setNumber(4, G.round(appliedExp.getNumber(56)));
                target.setText(47, "Y");
                target.setRow(46, new GRow());
              }
              else
                prefill.delete(j);
              break;
            }
        }
      }
    }

    // Each un-applied form ID whose card is still in the z-card gets that card's expense row back
    // into the prefill, unless checkPreExists finds it there already.
    GRow unapplied = G.data.getRow("ZUNAPPLY");
    if (unapplied != null) {
      int grcCount = zcard.count();
      count = unapplied.count();
      for (int i=0; i<count; i++) {
        String unform = unapplied.getText(i);
        for (int j=0; j<grcCount; j++) {
          GRow grCard = zcard.getRow(j);
          GRow expRow = grCard.getRow(6);
          if (expRow.getText(15).equals(unform)) {
            if (!checkPreExists(unform, prefill))
              prefill.add(expRow);
            break;
          }
        }
      }
    }

    // Runs last because the loops above still read the z-card rows.
    TccBase.deleteZCard();
    TccBase.savePrefill();
  }

  /**
   * Static so other classes can trim the z-card. When doDele is true, rows with an empty operation
   * are deleted unless their form ID is listed in ZUNAPPLY. In mode 1, APPLIED rows whose form ID
   * no longer appears in any EXP row are retagged REAPPLY. With doDele false, no row changes.
   */
  protected static void compressZCard(int mode, boolean doDele) {
    boolean found;

    GRow unapplied = G.data.getRow("ZUNAPPLY");
    int uCount = unapplied != null ? unapplied.count() : 0;

    GRow exps = G.data.getRow("EXP");
    int eCount = exps.count();

    GRow zcard = TccBase.getZCard();
    int count = zcard.count();
    for (int i=count-1; i>=0; i--) {
      GRow grc = zcard.getRow(i);
      String operation = grc.getText(0);

      if (operation.length() == 0) {
        found = true;
        if (unapplied != null) {
          String formID = grc.getRow(6).getText(15);
          for (int j=0; j<uCount; j++)
            if (unapplied.getText(j).equals(formID)) {
              found = false;
              break;
            }
        }
        if (doDele && found)
          zcard.delete(i);
      }
      else if (mode == 1) {
        if (operation.equals(TccCard.APPLIED)) {
          String appliedFormID = grc.getRow(6).getText(15);

          found = false;
          for (int j=0; j<eCount; j++) {
            String prepFormID = exps.getRow(j).getText(15);
            if (prepFormID.length() < 0)
              continue;
            if (prepFormID.equals(appliedFormID)) {
              found = true;
              break;
            }
          }
          if (!found && doDele)
            grc.setText(0, TccCard.REAPPLY);
        }
      }
    }
  }

  /**
   * Asks TccBase.onCheckEx about this stage; a null result means continue. A 2-element result is
   * title and text with reason E, and a 3-element result starts with a reason letter. S stops
   * silently, W shows the box and continues, and any other letter shows the box and stops; for
   * example {"W","T","X"} shows T/X and returns true.
   */
  private boolean doCheck(int stage) {
    boolean cont = true;
    String[] ss = TccBase.onCheckEx(this, stage);
    if (ss != null) {
      int offset = 0;
      char reason = 'E';
      if (ss.length == 3) {
        reason = ss[0].charAt(0);
        offset = 1;
      }

      if (reason == 'S')
        return false;

      messageBox(ss[offset], ss[offset + 1],
                 0x18 | (reason != 'W' ? 256 : 1024),
                 -1, 0, 0, null
      );
      cont = reason == 'W';
    }
    return cont;
  }

  /**
   * Moves DELETED z-card rows into deleted_, walking backwards so each delete does not shift
   * unvisited rows; deleted_ is cleared first so a retried submit does not hold duplicates.
   */
  private void erasePrefill() {
    GRow zcard = TccBase.getZCard();
    int length = zcard.count();

    deleted_.deleteAll();
    for (int i=length - 1; i>= 0; i--) {
      GRow grc = zcard.getRow(i);
      if (grc.getText(0).equals(TccCard.DELETED)) {
        deleted_.addRow(grc);
        zcard.delete(i);
      }
    }
  }

  protected String getFormID() {
    return formID_;
  }

  /**
   * The local grNext shadows the field; the result is null when routing_ is empty.
   */
  private GRow getNext() {
    GRow grNext = null;
    if (routing_.count() > 0) {
      grNext = routing_.getRow(0);
      // only an approver in the first routing slot is shown as next
      if (grNext.getNumber(4) != 2.0)
        grNext = null;
    }
    return grNext;
  }

  /**
   * Builds the card data sent with the request: array 0 holds applied non-ADV form IDs, array 1
   * deleted IDs, array 2 un-applied IDs, and row 3 one amount row per applied ADV card. Returns
   * null when none of these apply.
   */
  private GRow getZCardData(int mode) {
    GRow zcard = TccBase.getZCard();
    int count = zcard.count();

    GRow zData = null;
    GRow advRows = new GRow();
    GVector vDeletes = null, vApplies = null, vAll = null;
    double[] totals = null;
    int who = GUtil.getWho();
    // For who 4, the applied IDs go into ZPREPARE instead, and mode 0 sends no un-applied IDs.
    boolean send = who != 4;

    if (count > 0 && mode == 0) {
      String formID;
      GRow grc, grFull;

      vApplies = new GVector();
      vDeletes = new GVector();
      vAll = new GVector();
      String deletedTag = TccCard.DELETED;
      String appliedTag = TccCard.APPLIED;

      totals = new double[2];
      for (int i=0; i<count; i++) {
        grc = zcard.getRow(i);
        String operation = grc.getText(0);
        boolean isDeleted = operation.equals(deletedTag);
        if (operation.equals(appliedTag) || isDeleted) {
          grFull = grc.getRow(6);
          formID = grFull.getText(15);

          if (isDeleted) {
            vDeletes.addElement(formID);
          }
          else {
            if (grFull.getText(0).equals("ADV")) {
              GRow advRow = new GRow();
              advRow.setText(0, formID);

              // totals is reset per card, not summed. Example: 3=100, 4=50, 55=20, 56=10 without
              // CARRY gives 120 and 60; with CARRY it gives 100 and 50.
              totals[0] = grFull.getNumber(3);
              totals[1] = grFull.getNumber(4);
              if (!grFull.getText(66).equals("CARRY")) {
                totals[0] += grFull.getNumber(55);
                totals[1] += grFull.getNumber(56);
              }
              advRow.setNumber(1, GUtil.round(totals[0], grFull.number(3).getDecimal()));
              advRow.setNumber(2, G.round(totals[1]));
              advRows.add(advRow);
            }
            else
              vApplies.addElement(formID);

            vAll.addElement(formID);
          }
        }
      }

      // ADV cards alone do not create zData here; they are attached as row 3 below.
      if (vApplies.size() > 0 || vDeletes.size() > 0) {
        zData = new GRow();
        zData.setArray(0, vApplies.toStringArray());
        zData.setArray(1, vDeletes.toStringArray());
      }

      if (!send && vAll.size() > 0) {
        GRow grWrk = G.data.getRow("ZPREPARE");
        grWrk.setRowType(false, true, false);
        grWrk.setArray(0, vAll.toStringArray());
      }
    }

    // Mode 1 sends every ZUNAPPLY ID; mode 0 sends only those also listed in ZPREPARE array 0, and
    // none when that array is null.
    if (mode == 1 || (mode == 0 && send)) {
      GRow grp = G.data.getRow("ZPREPARE");
      String[] prepared = grp.getArray(0);

      GRow unapplied = G.data.getRow("ZUNAPPLY");
      if (unapplied != null) {
        if (zData == null)
          zData = new GRow();
        count = unapplied.count();
        GVector vUnApplies = new GVector();
        for (int i=0; i<count; i++) {
          String formID = unapplied.getText(i);
          if (mode == 1 || (mode == 0 && prepared != null && GUtil.find(prepared, formID) != -1))
            vUnApplies.addElement(formID);
        }
        if (vUnApplies.size() > 0)
          zData.setArray(2, vUnApplies.toStringArray());
      }
    }

    if (advRows.count() > 0) {
      if (zData == null)
        zData = new GRow();
      zData.setRow(3, advRows);
    }

    return zData;
  }

  /**
   * Message dispatcher for this panel's buttons and popups. It returns false only when a check
   * fails or a routing row has no approver.
   */
  public boolean onChange(int msg, Object src, Object src2, Object wrap) {
    int phase = -1;
    String command = getText(src);
    GRow grBack;

    // Maps the three action messages to doCheck stages 0, 2 and 3; any other message skips the
    // check.
    switch (msg) {
      case 200:
        phase = 0;
        break;

      case 300:
        phase = 2;
        break;

      case 400:
        phase = 3;
        break;
    }
    if (phase != -1 && !doCheck(phase))
      return false;

    if (msg == 200 || msg == 300 || msg == 400) {
      enaBut_ = (GButton)wrap;
      enaBut_.setEnabled(false);
    }

    switch (msg) {
      // A submit saves the lists (and for who 1 the profile) before falling through to the
      // password test.
      case 200:
        if (!aud_) {
          TccBase.saveLists();
          if (GUtil.getWho() == 1)
            G.data.getRow("PROFILE").saveFile("user.pro");
        }
        // fall through

      case 300:
        // Approval by who 32 on an unprotected form first asks for a reason; a cancel re-enables
        // the button and stops.
        if (msg == 300 &&
             GUtil.getWho() == 32 &&
             !G.isProtected()) {
          pop(new TccProcRsn(), "", 402);

          if (!ans_.equals(GPanel.OK)) { // cancelled
            enaBut_.setEnabled(true);
            break;
          }

          // The note holds the form name with CLM text 3, the formatted numbers 9 and 8, and text
          // 34.
          procnote_ = new String[4];
          procnote_[0] = GUtil.getFormName() + "[" + grGen_.getText(3) + "]";
          procnote_[1] = G.format(grGen_.getNumber(9));
          procnote_[2] = G.format(grGen_.getNumber(8));
          procnote_[3] = grGen_.getText(34);
        }
        // fall through

      case 400: {
        FeLogon logon = (FeLogon)G.getObject("exc.fe.FeLogon");
        String pwd = pass.getText(), hpwd = host.getPassword(), action;

        // Case-insensitive match over the longer length, so lengths must also agree: "abc" against
        // "ABCD" fails because the region runs past "abc".
        if (pass_ && !pwd.regionMatches(true, 0, hpwd, 0, Math.max(pwd.length(), hpwd.length()))) {
          errorBox(G.gs("IPP"));
          setCursor(pass);
          enaBut_.setEnabled(true);
          break;
        }

        if (msg == 200)
          action = G.gs("EA70");
        else
        if (msg == 300)
          action = G.gs("EA71");
        else
          action = GPanel.REJECT;

        // msgOp_ records the action so 201 can branch on it after the popup chain.
        msg_ = new GMessage(action + "^" + GPanel.OMP,
                            4096
        );
        msgOp_ = msg;

        // Reject goes through TccReject to 401, and an audit submit goes through TccAudRsn to 399.
        // Everything else shows the progress message, which replies with 201.
        if (msg == 400) {
          pop(new TccReject(), G.gss("RJR", GPanel.REJECT), 402);
          onChange(401, ans_, null, null);
        }
        else
        if (msg == 200 && aud_) {
          audpan_ = new TccAudRsn();
          pop(audpan_, "", 402);
          onChange(399, ans_, null, null);
        }
        else
          apop(msg_, action, 201);
        break;
      }

      // Audit reason accepted: continue to 201 through the progress message.
      case 399:
        if (command.equals(GPanel.OK))
          apop(msg_, G.gs("EA70"), 201);
        enaBut_.setEnabled(true);
        break;

      // A confirmed rejection appends a comment row with the REJECT marker, the user's full name
      // and the reason from the REJECT row, and empties ZPREPARE before sending.
      case 401:
        if (command.equals(GPanel.OK)) {
          GRow cmt = new GRow();
          cmt.setText(0, "**" + GPanel.REJECT + "**");
          cmt.setText(1, FeProfile.getFullName(G.data.getRow("USER")));
          cmt.setText(2, G.data.getRow("REJECT").getText(0));
          G.data.getRow("CMT").addRow(cmt);
          G.data.setRow("ZPREPARE", new GRow());
          apop(msg_, GPanel.REJECT + "ing", 201);
        }
        enaBut_.setEnabled(true);
        break;

      // Builds the worker list, queues the host calls in one batch, then handles the result code
      // in fill.
      case 201: {

        enaBut_.setEnabled(true);

        int res = 0, request = 0, onExit = 0, fill;
        String docFormName = grGen_.getText(0), formName = new String(docFormName), action;
        boolean acctInd = false, zCard = false, pwdChecked = false;

        GRow acctRows = null;

        WCVector vWorker = new WCVector();
        GRow profRow;

        GRow zDataRow = null, grTC;

        WCWorker worker;

        int iWho = GUtil.getWho();

        boolean prep = iWho == 4;

        // For who 16384 the profile's own user is put first with role 8.
        if (iWho == 16384)
          vWorker.addElement(new WCWorker(profile_.getText(3), 8));

        int wCnt = routing_.count();

        // Any routing row without a user ID aborts before anything is sent.
        for (int i=0; i<wCnt; i++) {
          grBack = routing_.getRow(i);

          if (grBack.getText(0).length() == 0) {
            msg_.close();
            errorBox("You cannot submit a form without an approver");
            return false;
          }
          vWorker.addElement(new WCWorker(grBack.getText(0),
                                          (int)grBack.getNumber(4)));
        }
        // With no routing rows (an approver's form), the approver picked in 701 goes next.
        if (wCnt == 0 && grNext != null)
          vWorker.addElement(new WCWorker(grNext.getText(0), 2));
        // Appended when showAfter_ is set; otherwise inserted before the last worker, so [A,B]
        // becomes [A,X,B] and an empty list becomes [X].
        if (grAdd != null) {
          worker = new WCWorker(grAdd.getText(0), 2);
          if (showAfter_)
            vWorker.addElement(worker);
          else
            vWorker.insertElementAt(worker, Math.max(vWorker.size() - 1, 0));
        }
        if (grCopy != null) {
          worker = new WCWorker(grCopy.getText(0), 8);
          vWorker.addElement(worker);
        }

        for (int i=0; i<vWorker.size(); i++) {
          worker = (WCWorker)vWorker.elementAt(i);
          int role = worker.getRole();
          String worcat;
          switch (role) {
            case 2:
              worcat = "Approver";
              break;

            case 8:
              worcat = "Reviewer";
              break;

            case 1:
              worcat = "Employee";
              break;

            default:
              worcat = '?' + String.valueOf(role);
              break;
          }
        }

        // Picks the request and exit codes per action. A submit uses request 6 for who 4 and 0
        // otherwise, and a draft name starting with "drf" becomes empty so the host assigns a new
        // one.
        switch (msgOp_) {
          case 200:
            if (!aud_) {
              request = prep ? 6 : 0;
              onExit = 0;
              if (formName.startsWith("drf"))
                formName = "";
            }
            break;

          case 300:
            request = 1;
            onExit = 2;
            break;

          case 400:
            request = 2;
            onExit = 3;
            break;
        }
        // Audit submissions bypass the batch and take their result code from postAudit.
        if (msgOp_ == 200 && aud_) {
          fill = host.postAudit(formName, G.data, audpan_.getMis());
        }
        else {
          TccBase.onExitEx(onExit);

          if (onExit == 0)
            Tea.onRoute(vWorker);

          GRow desc = ((TeaStart)G.createObject("exc.tea.TeaStart")).getDesc();

          for (int i=0; i<res_.length; i++)
            res_[i] = -1;

          // Calls between startBatch and invokeBatch are queued; res counts them so each result
          // can be looked up by its slot.
          host.startBatch();

          // The password is rechecked on the host only when a session exists; pwdChecked lets
          // result 1114 be reported as a password error.
          if (FeLogon.getSession().length() > 0) {
            if (pass_) {
              profRow = new GRow();
              profRow.setText(0, pass.getText().toUpperCase());
              host.exec("passcheck", profRow);
              res_[PWC] = res++;
              pwdChecked = true;
            }
          }

          // The account check runs only for request 0 when acctInd_ is not OFF; if the accounts
          // cannot be loaded, the error is shown and nothing is sent.
          if (request == 0) {
            acctInd = !TccBase.acctInd_.getText().equals("OFF");

            if (acctInd) {
              profRow = new GRow();
              profRow.addRow(G.data.getRow("EMP"));

              try {
                acctRows = TeaAccount.loadAcctEx(null);
              }
              catch (Exception e) {
                msg_.close();
                errorBox(e.getMessage());
                return true;
              }
              profRow.addRow(acctRows);

              host.exec("acctcheck", profRow);
              res_[ACT] = res++;
            }
          }

          String destUser = null;

          // Who 32 sends the un-applied list; a creator sends the full card data and moves the
          // deleted cards aside until the result is known.
          if (GUtil.getWho() == 32) {
            zDataRow = getZCardData(1);
          }
          else if (GUtil.isCreating()) {
            zDataRow = getZCardData(0);
            erasePrefill();
            zCard = true;
          }

          // Forms whose CLM text 29 is S or D name the profile's user as the destination.
          if (grGen_.getText(29).equals("S") || grGen_.getText(29).equals("D"))
            destUser = G.data.getRow("PROFILE").getText(3);

          host.sendRequest(request, grGen_.getText(1), formName, desc, G.data.getDataBytes(), vWorker, destUser, zDataRow);
          res_[SND] = res++;

          // A submit also saves the profile (the USER row merged with the profile for who 1) and
          // the accumulated rows, each in its own result slot.
          if (request == 0) {
            String target = profile_.getText(3);

            if (!GUtil.de) {  // demo does not save profile
              profRow = profile_;
              if (iWho == 1) {
                profRow = G.data.getRow("USER");
                FeList.updateUserData(profRow, profile_);
              }
              host.saveProfile(target, profRow);
              res_[PRF] = res++;
            }

            profRow = Tea.getAccum();
            if (profRow.count() > 0) {
              host.setAccum(target, profRow);
              res_[ACU] = res++;
              FeList.setAccum();
            }
          }

          if (request == 2) {
            host.saveProfile(profile_.getText(3), profile_);
            res_[PRF] = res++;
          }

          fill = host.invokeBatch();

        }

        // fill 0 means the whole batch succeeded.
        if (fill == 0) {
          FeList feList = (FeList)G.getObject("exc.fe.FeList");

          if (zCard)
            cleanupZCard();

          // An audit submit ends here. A submitted draft has its local file deleted, and a failed
          // delete only reports an error.
          if (msgOp_ == 200) {
            if (aud_) {
              feList.deleteOpen();
              msg_.close();
              infoBox(G.gs("EA79"), G.gs("EA80"));
              closeFrame();
              return true;
            }

            if (docFormName.startsWith("drf")) {
              feList.deleteOpen();
              if (GUtil.deleteFile(docFormName) == -1) {
                msg_.close();
                errorBox(G.gss("NCN", docFormName));
              }
            }
          }

          // The send result row gets the new status in text 4, and its text 0 becomes this form's
          // ID before the work list is updated.
          grTC = (GRow)host.getResult(res_[SND]);

          action = null;
          String newStatus = null;
          switch (msgOp_) {
            case 200:
              action = G.gs("EA81");
              newStatus = GUtil.getWho() != 4 ? "SUBM" : "PREP";
              break;
            case 300:
              // After an approval with a note, the UNLOCK note is sent separately; its failure is
              // reported.
              if (procnote_ != null) {
                int errApp = host.sendStoredNote(profile_.getText(3), "UNLOCK", procnote_);
                msg_.close();
                if (errApp != 0) {
                  errorBox(G.gss("EA82", G.vars.getText("SYS@EMP")), host.getText());
                  break;
                }
              }
              action = G.gs("EA83");
              newStatus = "APPR";
              break;
            case 400:
              action = GPanel.REJECT.toLowerCase()+"ed";
              newStatus = "REJC";
              break;
          }
          grTC.setText(4, newStatus);

          formID_ = grTC.getText(0);
          grGen_.setText(0, formID_);

          feList.setNewFromWorkList(grTC, false);
          msg_.close();

          if (msgOp_ == 200 && !GUtil.de) { // demo doesn't show photo stuff
            String sub = "";
            int gw = GUtil.getWho();

            // The next approver's name is stored in WRK text 2 only for who 1 or 16384.
            if ((gw == 1 || gw == 16384) && grNext != null)
              sub = FeProfile.getFullName(grNext, 1);

            G.data.getRow("WRK").setText(2, sub);

            boolean hasReceipts = ts_.hasReceipts() || TccBase.getReceipts().count() > 0;
            // A new panel: the registered TccSubP is the submit tab's print section, dead in a popup.
            pop(G.newObject("exc.tea." + (hasReceipts ? "TccSubRP" : "TccSubP")), G.gs("EA84"), -1);
          }
          else
            infoBox(G.gs("EA85"), G.gss("EA86", action));

          closeFrame();
        }
        else {
          if (GUtil.isCreating())
            restorePrefill();

          msg_.close();
          if (pwdChecked && fill == 1114) {
            errorBox(host.getText());
            return true;
          }
          // 3511 means the send result holds card errors; they are shown in TccCardErr when there
          // are any.
          if (fill == 3511) {
            GRow errRows = (GRow)host.getResult(res_[SND]);
            if (errRows.count() > 0) {
              TccCardErr cardErrPan = (TccCardErr)G.createObject("exc.tea.TccCardErr");
              cardErrPan.setRows(errRows);
              pop(cardErrPan);
            }
            return true;
          }

          if (acctInd) {
            GRow errs = new GRow();
            // For 5001, number 1 of each bad row indexes acctRows, whose text 1 names the rejected
            // account.
            if (fill == 5001) {
              GRow badRows = (GRow)host.getResult(res_[ACT]);
              int len = badRows.count();
              for (int i=0; i<len; i++) {
                GRow badRow = badRows.getRow(i);
                GRow eRow = new GRow();
                eRow.setText(0, G.gs("IA1"));
                eRow.setText(1, acctRows.getRow((int)badRow.getNumber(1)).getText(1));
                errs.add(eRow);
              }
            }
            else if (fill == 5002) {
              // For 5002 only codes 3 and 2 are reported; each line names the expense or
              // itemization with its text 24, text 1, amount and date.
              GRow exps = G.data.getRow("EXP"), eRow;
              GRow badRows = (GRow)host.getResult(res_[ACT]);
              GRow badExp;
              int len = badRows.count();
              String reason;

              int[] idents;

              StringBuffer buf = new StringBuffer(100);
              for (int i=0; i<len; i++) {
                GRow badRow = badRows.getRow(i);
                int code = (int)badRow.getNumber(0);
                buf.setLength(0);

                if (code == 3)
                  reason = G.gs("EA74");
                else
                if (code == 2) {
                  reason = G.gs("EA75");
                  buf.append(G.gs("EA76"));
                }
                else
                  continue;

                eRow = new GRow();
                eRow.setText(0, reason);

                // expense index, then itemization index (-1 for none)
                idents = new int[2];
                for (int j=0; j<2; j++)
                  idents[j] = (int)badRow.getNumber(j + 1);

                badExp = exps.getRow(idents[0]);

                if (idents[1] != -1)
                  badExp = badExp.getRow(46).getRow(idents[1]);
                buf.append(G.gs("EA77") + ":");
                buf.append(badExp.getText(24));
                buf.append("  ");
                buf.append(badExp.getText(1));

                buf.append(" - ");
                buf.append(G.formatC(badExp.getNumber(4)));

                buf.append(' ').append(G.gs("EA78")).append(' ').append(WCDate.getMDY(badExp.getDate(2)));
                eRow.setText(1, buf.toString());
                errs.add(eRow);
              }
            }
            if (errs.count() > 0) {
              TccAcctErr aePop = (TccAcctErr)G.createObject("exc.tea.TccAcctErr");
              aePop.setRows(errs);
              pop(aePop);
              return true;
            }
          }

          // After the generic error, a failed plain submit with fill below 5000 or from 10000 to
          // 14999 offers a draft save; for example 7000 gets no offer, and a Y answer reruns
          // message 2000.
          errorBox(host.getText());

          if (msgOp_ == 200 && !aud_) {
            if (fill < 5000 ||
                (fill >= 10000 && fill < 15000)) {
              messageBox(G.gs("SAD"),
                       G.gs("SFO"),
                       535,
                       402,
                       "save2.gif"
              );
              if (ans_.startsWith("Y")) {
                onChange(2000);
                break;
              }
            }
          }
        }
        break;
      }

      // Popups report their button here; callers read ans_ right after pop.
      case 402:
        ans_ = command;
        break;

      // 600 changes the next approver and 610 adds an extra one. When a button already shows the
      // remove or no-approver label, pressing it clears the choice instead of opening the picker.
      case 600:
      case 610: {
        addFlag_ = msg == 610;
        if (!addFlag_ && fChange_.getText().equals(NOAPPROVER)) {
          fChange_.setText(G.gs("AAP"));
          setRouteTo(grNext = null);
          break;
        }
        if (addFlag_ && fAdd_.getText().startsWith(G.gs("REM"))) {
          fAdd_.setText(GPanel.ADD + " " + addTerm_);
          setAddTo(null);
          break;
        }

        if (appPan_ == null)
          appPan_ = new FeAppName();

        String mode = null;
        GRow profRow = null;
        // The approver filter from the profile applies when changing the next approver, or when
        // adding with showFilter_ set.
        if (!addFlag_ || showFilter_) {
          mode = "APPR";
          profRow = ((TeaProfile)G.createObject("exc.tea.TeaProfile")).getApproverFilter(G.data.getRow("PROFILE"));
        }
        appPan_.setFilter(mode, profRow);
        pop(appPan_, G.gss("SAT", addFlag_ ? addTerm_ : G.gs("FRVI")), 701);
        break;
      }

      // Same toggle for the copy recipient; the picker is shown unfiltered.
      case 710:
        if (fCopy_.getText().startsWith(G.gs("REM"))) {
          fCopyTo.setText(copyTerm_);
          setCopyTo(null);
          break;
        }

        if (appPan_ == null)
          appPan_ = new FeAppName();

        appPan_.setFilter(null);

        pop(appPan_, G.gs("SP1"), 702);
        break;

      case 702:
        if (command.equals(GPanel.OK))
          setCopyTo((GRow)appPan_.getName().copy());
        break;

      // The picked user must differ from the profile's own user; a new next approver is also
      // written into routing_ by updateAppRoute.
      case 701:
        if (command.equals(GPanel.OK)) {
          grBack = (GRow)appPan_.getName().copy();
          if (grBack.getText(0).equals(profile_.getText(3))) {
            errorBox(G.gs("YCN"));
            break;
          }
          if (addFlag_)
            setAddTo(grBack);
          else {
            grNext = grBack;
            setRouteTo(grNext);
            updateAppRoute(grNext);
          }
        }
        break;

      // Fills the caller's three labels; the return is true unless the form is read-only, with who
      // 16 always true.
      case 1000: {
        String[] backs = (String[])wrap;

        backs[0] = "P";
        backs[1] = "N";
        int iWho = GUtil.getWho();
        if (iWho == 32 || iWho == 2)
          backs[2] = G.gs("APP") + " / " + GPanel.REJECT;
        return !GUtil.isRead() || iWho == 16;
      }

      case 1800:
        ((String[])src)[0] = G.gs("SUB");
        break;

      // Saves a draft; on success the z-card is reconciled and the frame closed.
      case 2000: {
        String file = saveDraft();
        boolean ok1 = file != null;

        if (ok1) {
          infoBox(G.gs("SDS"), G.gs("YE1"));
          cleanupZCard();
          closeFrame();
        }
        else
          errorBox(G.gs("ESD"), G.gss("CNS", G.data.getRow("CLM").getText(0)));
        break;
      }
    }
    return true;
  }

  /**
   * Routing is computed only while creating and for who other than 32 and 16: who 4 routes to
   * itself with role 1, who 1 and 16384 use TccRule. Otherwise routing_ stays empty and grNext
   * keeps its value.
   */
  public boolean onOpen() {
    int iWho;
    GRow profileRow, grBack;

// Compute approvers

    G.data.getRow("EXP");

    iWho = GUtil.getWho();
    profileRow = profile_;

    routing_ = new GRow();

    if (GUtil.isCreating() && iWho != 32 && iWho != 16) {
      if (iWho == 4) {
        grBack = new GRow();
        grBack.setText(0, profileRow.getText(3));
        grBack.setText(1, profileRow.getText(4));
        grBack.setText(2, profileRow.getText(5));
        grBack.setText(3, profileRow.getText(6));
        grBack.setNumber(4, 1.0);
        routing_.addRow(grBack);
      }
      else if (iWho == 1 || iWho == 16384) {
        TccRule.sumRules();
        routing_ = TccRule.getRouting(profileRow);
      }

      grNext = getNext();
    }

    setRouteTo(grNext);
    procnote_ = null;

    return true;
  }

  /**
   * Offline, only a save-draft button is shown and the method returns. Online, it builds the
   * heading and routing texts, the optional change, add and copy buttons, the instruction lines,
   * the password field, and either approve/reject or submit.
   */
  public void onStart() {
    GXItem item;
    GPicture pic;

    ts_ = (TeaSum)G.createObject("exc.tea.TeaSum");

    aud_ = (GUtil.getUWho() & 0x40) > 0;

    int y = 5;

    int who;

    if (!GUtil.getOnline()) {
      GButton but = new GButton(G.gs("SA2"));
      but.setObject(but);
      but.setPicture("save2.gif", 2);
      but.setMessage(2000);

      add(210, cy - 120, 0, 35, but);

      GButtonGroup buts = new GButtonGroup();
      add(buts);
      buts.add(but);
      buts.setDefault(but);
      return;
    }

    pic = new GPicture("mailslot.gif");
    add(5, 5, pic);

    y += 3;

    String text;

    if (GUtil.isCreator() || aud_)
      text = G.gs("SU2");
    else
      text = G.gs("APP") + " / " + GPanel.REJECT;

    item = new GText(text);
    item.setForeground(TccSub.COLOR_HEAD);
    item.setFont(TccSub.FONT_HEAD);

    add(45, 8, item);
    int lineY = y + 3;

    fRouteTo = new GText();
    Color color = TccSub.COLOR_HEAD;
    fRouteTo.setForeground(color);
    add(item.right() + 20, lineY, fRouteTo);
    fAddTo = new GText();
    fAddTo.setForeground(color);
    fCopyTo = new GText();
    fCopyTo.setForeground(color);

    who = GUtil.getWho();
    boolean added = who == 1 || who == 16384;

    // Token 0 being Y shows the change button for who 2 and 16384. Token 1 splits on ^ into show,
    // placement (A for after), filter and the term: "Y~Y^A^N^Approver" gives showAdd_ true,
    // showAfter_ true, showFilter_ false.
    String[] tokens = GUtil.getTokens(G.vars.getText("ADDAPPR"), '~');

    showChange_ = (who == 2 || who == 16384) &&
                  tokens[0].equals("Y");
    if (added || showChange_) {
      fChange_ = new GButton(G.gs(added ? "CAP" : "AAP"));
      fChange_.setMessage(600);
      add(cx - 115, y + 3, 100, 20, fChange_);
    }

    showAdd_ = false;
    showAfter_ = true;
    y += 33;

    if (tokens.length > 1 && GUtil.isCreating() &&
        (who == 1 || who == 16384)) {
      String[] toks = GUtil.getTokens(tokens[1], '^');
      if (toks.length > 3) {
        showAdd_ = toks[0].equals("Y");
        showAfter_ = toks[1].equals("A");
        showFilter_ = toks[2].equals("Y");
        addTerm_ = toks[3];

        fAdd_ = new GButton(GPanel.ADD + " " + addTerm_);
        fAdd_.setMessage(610);
        lineY += 14;

        add(item.right() + 20, lineY, fAddTo);

        if (showAdd_) {
          add(cx - 115, y, 100, 20, fAdd_);
          y += 30;
        }
      }
    }

    String[] others = GUtil.getTokens(G.vars.getText("SENDCOPY"), '~');
    // Token 0 is converted by G.letters2int and tested as a bit mask against who; token 1 is the
    // copy button word.
    if (others.length > 1 && (who & G.letters2int(others[0])) > 0) {
      lineY += 14;

      add(item.right() + 20, lineY, fCopyTo);

      fCopy_ = new GButton(copyTerm_ = others[1]);
      fCopy_.setMessage(710);
      add(cx - 115, y, 100, 20, fCopy_);
    }

    Font font = G.getFont("Helvetica", Font.PLAIN, 12);
    int textY = 63;

    // lev is 0 for a creator, 3 for audit (which overrides), 2 for who 32 and otherwise 1. It
    // picks entries from D:SUBTEXT and PASS, clamped to the last one, so PASS "Y~N" with lev 3
    // gives N.
    int lev = 1;

    if (GUtil.isCreator())
      lev = 0;

    if (aud_)
      lev = 3;
    else if (who == 32)
      lev = 2;

    String[] msgSets = GUtil.getTokens(G.vars.getText("D:SUBTEXT"), '~');
    String msg = msgSets[Math.min(lev, msgSets.length - 1)];
    msgSets = GUtil.getTokens(msg, '|');

    for (int i=0; i<msgSets.length; i++) {
      item = new GText(msgSets[i]);
      item.setFont(font);
      add(25, textY, item);
      textY += 16;
    }
    textY += 30;

    String[] pairs = GUtil.getTokens(G.vars.getText("PASS"), '~');

    pass_ = !pairs[Math.min(lev, pairs.length - 1)].equals("N");
    pass_ &= !FeLogon.isSS();

    item = new GText(G.gs("PWD"), 2);
    item.setFont(TccSub.FONT_HEAD);

    if (pass_)
      add(215, textY, 0, 18, item);

    pass = new GEntry();
    pass.setPassword(true);
    if (pass_)
      add(220, textY, 0, 18, pass);
    pass.setProtectPanel(false);

    // Who 32 always gets approve and reject, as does anyone who is neither the creator nor
    // auditing.
    if (!GUtil.isCreator() && !aud_ || who == 32) {
      GButton approve = new GButton(G.gs("APP"));
      approve.setObject(approve);
      approve.setPicture("yes1.gif", 2);
      approve.setForeground(Color.green.darker().darker());
      approve.setBorder(Color.black);
      approve.setMessage(300);
      add(pass_ ? 320 : 200, textY - 6, 90, 28, approve);

      GButton reject = new GButton(GPanel.REJECT);
      reject.setObject(reject);
      reject.setPicture("no1.gif", 2);
      reject.setForeground(Color.red);
      reject.setBorder(Color.black);
      reject.setMessage(400);
      add(approve.right() + 20, textY - 6, 90, 28, reject);
    }
    else {
      GButton sub = new GButton(G.gs("SUB"));
      sub.setObject(sub);
      sub.setMessage(200);
      add(pass_ ? 320 : 260, textY - 3, 80, 24, sub);

      GButtonGroup buts = new GButtonGroup();
      add(buts);
      buts.add(sub);
      buts.setDefault(sub);
    }

    if (pass_)
      setCursor(pass);
  }

  /**
   * Returns the held-aside DELETED rows to the z-card after a failed request, and clears deleted_
   * so a later cleanup does not add them twice.
   */
  private void restorePrefill() {
    GRow zcard = TccBase.getZCard();
    int count = deleted_.count();
    for (int i=0; i<count; i++)
      zcard.addRow(deleted_.getRow(i));
    deleted_.deleteAll();
  }

  /**
   * Gives the form a new drf name if it has none, then saves the profile, receipts and control.
   * The data file is saved only if the profile saved, and is registered as a draft only if both
   * saved; returns the name, or null on failure.
   */
  protected static String saveDraft() {
    TccBase.saveLists();

    boolean status;

    GRow grGen_ = G.data.getRow("CLM");
    String formID = grGen_.getText(0);
    if (!formID.startsWith("drf")) {
      formID = G.getNewFileName("drf");
      grGen_.setText(0, formID);
    }

    status = G.data.getRow("PROFILE").saveFile("user.pro");

    TccBase.storeMiscReceipts();

    FeList feList = (FeList)G.getObject("exc.fe.FeList");

    GRow control = feList.storeControl(formID);

    if (status)
      status = G.data.save(formID);
    if (status)
      feList.addDraft(formID, control);

    return status ? formID : null;
  }

  /**
   * A null row resets the add button; otherwise the text names the added person, prefixed with the
   * then/after word when a next approver exists.
   */
  private void setAddTo(GRow row) {
    String add, waste = "";
    if (row != null) {
      String extra = "";
      if (grNext != null)
        extra = (showAfter_ ? G.gs("THN") : G.gs("AFT")) + " ";
      waste = extra + addTerm_.toLowerCase() + " " + FeProfile.getFullName(row, 1);
      add = G.gs("REM") + " " + addTerm_;
    }
    else
      add = GPanel.ADD + " " + addTerm_;

    fAdd_.setText(add);
    fAddTo.setText(waste);
    grAdd = row;
  }

  /**
   * A null row restores the configured copy word and clears the shown name.
   */
  private void setCopyTo(GRow row) {
    String add, shown = "";
    if (row != null) {
      shown = G.gss("EA69", FeProfile.getFullName(row, 1));
      add = G.gs("REM");
    }
    else
      add = copyTerm_;
    fCopy_.setText(add);
    fCopyTo.setText(shown);
    grCopy = row;
  }

  /**
   * The name is shown only when next exists, fByPass_ is off and both the user ID and the full
   * name are non-empty; for who 2 the change button then offers NOAPPROVER.
   */
  private void setRouteTo(GRow next) {
    boolean full = next != null && !fByPass_;

    if (fChange_ != null)
      fChange_.setVisible(full || showChange_);
    if (fRouteTo != null) {
      String n = "";
      if (full)
        n = next.getText(0);
      if (n.length() == 0)
        full = false;
      if (full)
        n = FeProfile.getFullName(next, 1).trim();
      if (n.length() == 0)
        full = false;
      n = full ? G.gss("TFW", n) : "";

      fRouteTo.setText(n);
      fRouteTo.setVisible(full);
      if (full && fChange_ != null && fChange_.isVisible() && GUtil.getWho() == 2)
        fChange_.setText(NOAPPROVER);
    }
  }

  /**
   * Every routing row whose number 6 is 2.0 gets user fields 0 to 3 from the picked approver.
   */
  private void updateAppRoute(GRow next) {
    int count = routing_.count();
    GRow row;

    for (int i=count - 1; i >= 0; i--) {
      row = routing_.getRow(i);
      if (row.getNumber(6) == 2.0) {
        row.setText(0, next.getText(0));
        row.setText(1, next.getText(1));
        row.setText(2, next.getText(2));
        row.setText(3, next.getText(3));
      }
    }
  }

}
