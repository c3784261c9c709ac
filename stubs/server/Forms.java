// Part of the stand-in for the expense report server (see ExcServer): the forms, their work rows
// and their routes, kept in memory and, when a folder is named, one file a form.
package server;

import exc.client.WCProcletRequest;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GData;
import exc.com.GRow;
import exc.com.WCBufferedStream;
import exc.com.WCDate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form belongs to its owner (the employee it is for), may have a preparer (who prepared it for
 * the owner) or a submitter (who submits for him). Submitted, it goes to the approvers of the
 * workers list one after the other; the one holding it sees it as ACTV in his work list. After the
 * last approver it goes to the first processor (role 32) of the directory, when there is one; the
 * last approval completes it (COMP), a reject returns it to the owner (REJC). The route keeps one
 * row a step: 0 received, 1 action, 2 action date, 3-5 names, 6 userid, 7 comment.
 */
class Forms
{
  static final class Form
  {
    String id = "", type = "", owner = "", prep = "", sub = "", status = "DRFT", holder = "", extra = "",
      reason = "";
    double date;
    GRow desc = new GRow();
    byte[] data = new byte[0];
    GRow route = new GRow();
    String[] approvers = new String[0];
    int step;
    String[] copies = new String[0];
    String[] hidden = new String[0];
  }

  private final ExcServer server;
  private final File dir;
  private final Map<String, Form> forms = new LinkedHashMap<String, Form>();
  private int seq;

  Forms(ExcServer server, File dir) throws Exception
  {
    this.server = server;
    this.dir = dir;
    if (dir == null)
      return;
    dir.mkdirs();
    File[] files = dir.listFiles();
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
    {
      if (!files[i].getName().endsWith(".frm"))
        continue;
      WCBufferedStream bs = new WCBufferedStream();
      bs.setBuffer(Files.readAllBytes(files[i].toPath()));
      Form f = fromRow(new GRow(bs));
      forms.put(f.id, f);
      seq = Math.max(seq, number(f.id));
    }
  }

  // ---------------------------------------------------------------------------------------------
  // requests

  /**
   * savedraft, submit and prepare: a new form (workid empty or absent) or a stored one.
   */
  GRow save(String op, User actor, WCProcletRequest r) throws ExcServer.Fail
  {
    String workid = ExcServer.str(r, "workid");
    byte[] data = (byte[])r.get("data");
    Form f;
    boolean isNew = workid.length() == 0;
    if (isNew)
    {
      f = new Form();
      f.type = ExcServer.str(r, "formtype");
      if (f.type.length() == 0)
        throw new ExcServer.Fail(ExcServer.RC_BAD_REQUEST, "No form type given.");
      f.id = f.type + pad(seq + 1);
      String owner = ExcServer.str(r, "submitfor");
      if (owner.length() == 0 && data != null)
        owner = dataRow(data, "PROFILE").getText(3);
      f.owner = server.user(owner) != null ? server.user(owner).id : actor.id;
      if (!f.owner.equals(actor.id))
      {
        if (op.equals("prepare") || ExcServer.str(r, "prep").equals("Y"))
          f.prep = actor.id;
        else
          f.sub = actor.id;
      }
    }
    else
    {
      f = form(workid);
      boolean holds = f.status.equals("SUBM") && actor.id.equals(f.holder);
      if (!creatorSide(f, actor.id) && !(holds && op.equals("savedraft")))
        throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You may not change form " + f.id + ".");
      if (!holds && "DRFT REJC PREP".indexOf(f.status) < 0)
        throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "Form " + f.id + " is " + f.status + ".");
    }
    User owner = server.user(f.owner);
    double today = WCDate.today();
    if (op.equals("submit"))
    {
      List<String> appr = new ArrayList<String>(), copies = new ArrayList<String>();
      workers(r, appr, copies, null);
      if (appr.isEmpty() && server.user(owner.get("approver")) != null)
        appr.add(server.user(owner.get("approver")).id);
      if (appr.isEmpty())
        throw new ExcServer.Fail(ExcServer.RC_NO_APPROVER, "There is no approver to send form to.");
      takeCharges(owner, f, (GRow)r.get("prefill"));
      f.approvers = appr.toArray(new String[0]);
      f.copies = copies.toArray(new String[0]);
      f.step = 0;
      f.status = "SUBM";
      f.holder = f.approvers[0];
      f.route.addRow(step("SUBM", actor, today, today));
      toHolder(f, today);
    }
    else if (op.equals("prepare"))
    {
      takeCharges(owner, f, (GRow)r.get("prefill"));
      f.status = "PREP";
      f.route.addRow(step("PREP", actor, today, today));
      server.mail(new String[] { owner.id }, "Form " + f.id + " prepared for you",
        actor.fullName() + " prepared form " + f.id + " for you: open it from your work list and submit it.");
    }
    if (data != null)
      f.data = data;
    if (r.get("desc") != null)
      f.desc = (GRow)r.get("desc");
    f.date = today;
    if (isNew)
    {
      seq++;
      forms.put(f.id, f);
    }
    store(f);
    return workRow(f, actor.id);
  }

  /**
   * approve, reject: only by the approver holding the form.
   */
  GRow decide(boolean approve, User actor, WCProcletRequest r) throws ExcServer.Fail
  {
    Form f = held(actor, ExcServer.str(r, "workid"));
    double today = WCDate.today();
    User owner = server.user(f.owner);
    if (approve)
    {
      List<String> appr = new ArrayList<String>(), copies = new ArrayList<String>();
      if (workers(r, appr, copies, f))
      {
        // A copy alone leaves the approvers still to come on the route.
        String[] done = new String[appr.isEmpty() ? f.approvers.length : f.step + 1];
        System.arraycopy(f.approvers, 0, done, 0, done.length);
        appr.addAll(0, Arrays.asList(done));
        f.approvers = appr.toArray(new String[0]);
        copies.addAll(0, Arrays.asList(f.copies));
        f.copies = copies.toArray(new String[0]);
      }
      takeCharges(owner, f, (GRow)r.get("prefill"));
      User proc = server.withRole(32);
      if (f.step + 1 == f.approvers.length && proc != null && (actor.role() & 32) == 0)
        f.approvers = add(f.approvers, proc.id);
    }
    byte[] data = (byte[])r.get("data");
    if (data != null)
      f.data = data;
    GRow mine = pending(f);
    mine.setText(1, approve ? "APPR" : "REJC");
    mine.setDate(2, today);
    f.date = today;
    if (!approve)
    {
      f.status = "REJC";
      f.holder = "";
      f.extra = actor.fullName();
      f.reason = dataRow(f.data, "REJECT").getText(0);
      server.mail(new String[] { owner.id }, "Form " + f.id + " rejected",
        actor.fullName() + " rejected form " + f.id + ": " + f.reason);
    }
    else if (++f.step < f.approvers.length)
    {
      f.holder = f.approvers[f.step];
      toHolder(f, today);
    }
    else
    {
      f.status = "COMP";
      f.holder = "";
      server.mail(new String[] { owner.id }, "Form " + f.id + " approved",
        "Form " + f.id + " has been approved by all its approvers.");
    }
    store(f);
    return workRow(f, actor.id);
  }

  /**
   * The last approver takes his approval back while the next one has not acted.
   */
  void unapprove(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    boolean open = f.status.equals("SUBM") || f.status.equals("COMP");
    if (!open || f.step == 0 || !f.approvers[f.step - 1].equals(actor.id))
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "Your approval of form " + f.id + " can not be taken back.");
    if (f.status.equals("SUBM"))
      f.route.delete(f.route.find(pending(f)));
    f.step--;
    f.status = "SUBM";
    f.holder = actor.id;
    for (int i = f.route.count() - 1; i >= 0; i--)
    {
      GRow s = f.route.getRow(i);
      if (s.getText(6).equals(actor.id) && s.getText(1).equals("APPR"))
      {
        s.setText(1, "ACTV");
        s.setDate(2, 0);
        break;
      }
    }
    store(f);
  }

  GRow cancel(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    if (!creatorSide(f, actor.id) || "SUBM REJC PREP DRFT".indexOf(f.status) < 0)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You may not cancel form " + f.id + ".");
    double today = WCDate.today();
    if (f.status.equals("SUBM"))
    {
      pending(f).setText(1, "CANC");
      pending(f).setDate(2, today);
    }
    f.status = "CANC";
    f.holder = "";
    f.date = today;
    f.route.addRow(step("CANC", actor, today, today));
    store(f);
    return workRow(f, actor.id);
  }

  /**
   * The owner's side deletes the form (its card charges go back to the prefill); anyone else who
   * sees it only takes it off his own list.
   */
  void delete(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    if (creatorSide(f, actor.id))
    {
      if (!f.status.equals("COMP"))
        giveCharges(server.user(f.owner), f);
      forms.remove(f.id);
      if (dir != null)
        new File(dir, f.id + ".frm").delete();
      return;
    }
    if (who(f, actor.id) == 0 || f.holder.equals(actor.id))
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You may not delete form " + f.id + ".");
    f.hidden = add(f.hidden, actor.id);
    store(f);
  }

  void remind(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    if (f.holder.length() == 0)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "Form " + f.id + " is not waiting for an approver.");
    server.mail(new String[] { f.holder }, "Reminder: form " + f.id,
      actor.fullName() + " reminds you that form " + f.id + " is waiting for your approval.");
  }

  /**
   * The step held by fromworker goes to toworker.
   */
  GRow reassign(User actor, WCProcletRequest r) throws ExcServer.Fail
  {
    Form f = form(ExcServer.str(r, "workid"));
    User to = server.user(ExcServer.str(r, "toworker"));
    if (!f.status.equals("SUBM") || !f.holder.equalsIgnoreCase(ExcServer.str(r, "fromworker")) || to == null)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "Form " + f.id + " can not be reassigned.");
    if (r.get("data") != null)
      f.data = (byte[])r.get("data");
    GRow mine = pending(f);
    to.names(mine, 3);
    mine.setText(6, to.id);
    f.holder = f.approvers[f.step] = to.id;
    server.mail(new String[] { to.id }, "Form " + f.id + " to approve",
      actor.fullName() + " passed form " + f.id + " on to you for approval.");
    store(f);
    return workRow(f, actor.id);
  }

  void postaudit(User actor, WCProcletRequest r) throws ExcServer.Fail
  {
    Form f = form(ExcServer.str(r, "workid"));
    if ((actor.role() & 64) == 0)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You are not an auditor.");
    if (r.get("data") != null)
      f.data = (byte[])r.get("data");
    double today = WCDate.today();
    GRow s = step("AUDS", actor, today, today);
    GRow cmt = (GRow)r.get("cmt");
    s.setText(7, cmt == null ? "" : cmt.getText(8));
    f.route.addRow(s);
    store(f);
  }

  /**
   * The form's data with the rows the client reads on opening: PROFILE (the owner's, when the
   * data has none), CONTROL (the work row as the asker sees it), REJECT (when rejected).
   */
  byte[] data(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    if (who(f, actor.id) == 0 && (actor.role() & 96) == 0)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You may not open form " + f.id + ".");
    GData d = new GData();
    d.setData(f.data);
    if (!d.exists("PROFILE"))
      d.setRow("PROFILE", (GRow)server.user(f.owner).profile().copy());
    d.setRow("CONTROL", workRow(f, actor.id));
    if (f.status.equals("REJC") && !d.exists("REJECT"))
    {
      GRow rej = d.getRow("REJECT");
      rej.setText(0, f.reason);
      rej.setText(1, f.extra);
    }
    return d.getDataBytes();
  }

  GRow status(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    int who = who(f, actor.id);
    GRow s = new GRow();
    s.setText(0, f.id);
    s.setText(1, viewStatus(f, actor.id, who));
    s.setRow(2, (GRow)f.desc.copy());
    server.user(f.owner).names(s, 3);
    s.setRow(6, (GRow)f.route.copy());
    return s;
  }

  GRow list(String userid)
  {
    GRow l = new GRow();
    for (Form f : forms.values())
    {
      if (who(f, userid) != 0 && Arrays.asList(f.hidden).indexOf(userid) < 0)
        l.addRow(workRow(f, userid));
    }
    return l;
  }

  /**
   * archlist parm: 1 "S" (forms of mine) or "A" (forms I approved), 2 from and 3 to date.
   */
  GRow archive(User actor, GRow p)
  {
    boolean mine = !p.getText(1).equals("A");
    double from = p.getDate(2), to = p.getDate(3);
    GRow l = new GRow();
    for (Form f : forms.values())
    {
      boolean in = (from <= 0 || f.date >= from) && (to <= 0 || Math.floor(f.date) <= to);
      boolean done = f.status.equals("COMP") || f.status.equals("CANC");
      if (in && (mine ? done && creatorSide(f, actor.id) : "APPR".equals(lastAction(f, actor.id))))
      {
        GRow w = workRow(f, actor.id);
        w.setText(4, "ARCH");
        w.setNumber(9, 0);
        l.addRow(w);
      }
    }
    return l;
  }

  /**
   * auditlist parm: rows of 0 employee number, 1 work id (either may be blank).
   */
  GRow audit(User actor, GRow p) throws ExcServer.Fail
  {
    if ((actor.role() & 64) == 0)
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "You are not an auditor.");
    GRow l = new GRow();
    for (Form f : forms.values())
    {
      for (int i = 0; i < p.count(); i++)
      {
        String empno = p.getRow(i).getText(0), id = p.getRow(i).getText(1);
        if ((empno.length() == 0 || empno.equals(server.user(f.owner).get("empno")))
          && (id.length() == 0 || id.equalsIgnoreCase(f.id)) && !f.status.equals("DRFT"))
        {
          GRow w = workRow(f, actor.id);
          w.setText(4, "AUDS");
          w.setNumber(9, 1);
          w.setNumber(10, 64);
          l.addRow(w);
          break;
        }
      }
    }
    return l;
  }

  // ---------------------------------------------------------------------------------------------
  // work rows

  /**
   * The work row as the user sees it: 0 id, 1 owner, 2 date, 3 {name, whoE, comment flag},
   * 4 status, 5 form type, 6-8 owner's names, 9 access, 10 who, 11 extra, 14 pool, 15 preparer,
   * 16 submitter.
   */
  GRow workRow(Form f, String viewer)
  {
    int who = who(f, viewer);
    GRow w = new GRow();
    w.setText(0, f.id);
    w.setText(1, f.owner);
    w.setDate(2, f.date);
    w.setRow(3, (GRow)f.desc.copy());
    w.setText(4, viewStatus(f, viewer, who));
    w.setText(5, f.type);
    server.user(f.owner).names(w, 6);
    w.setNumber(9, access(f, viewer, who));
    w.setNumber(10, who);
    w.setText(11, f.extra);
    w.setText(14, "");
    w.setText(15, f.prep);
    w.setText(16, f.sub);
    return w;
  }

  /**
   * 2 the approver holding it or one who acted on it, 32 the processor holding it, 1 owner,
   * 16384 submitter, 4 preparer, 8 copy, 0 none of them.
   */
  private int who(Form f, String v)
  {
    if (f.status.equals("SUBM") && v.equals(f.holder))
      return (server.user(v).role() & 32) != 0 ? 32 : 2;
    if (v.equals(f.owner))
      return 1;
    if (v.equals(f.sub))
      return 16384;
    if (v.equals(f.prep))
      return 4;
    if (lastAction(f, v) != null)
      return 2;
    return Arrays.asList(f.copies).indexOf(v) >= 0 && !f.status.equals("DRFT") ? 8 : 0;
  }

  private String viewStatus(Form f, String v, int who)
  {
    if (who == 2 || who == 32)
      return v.equals(f.holder) && f.status.equals("SUBM") ? "ACTV" : lastAction(f, v);
    return who == 8 ? "COPY" : f.status;
  }

  private int access(Form f, String v, int who)
  {
    if (who == 2 || who == 32)
      return v.equals(f.holder) && f.status.equals("SUBM") ? 1 : 0;
    if (who == 1 || who == 16384)
      return "DRFT REJC PREP".indexOf(f.status) >= 0 ? 1 : 0;
    return who == 4 && f.status.equals("DRFT") ? 1 : 0;
  }

  /**
   * The user's last approval or reject on the route, or null.
   */
  private String lastAction(Form f, String v)
  {
    for (int i = f.route.count() - 1; i >= 0; i--)
    {
      GRow s = f.route.getRow(i);
      String a = s.getText(1);
      if (s.getText(6).equals(v) && (a.equals("APPR") || a.equals("REJC")))
        return a;
    }
    return null;
  }

  private boolean creatorSide(Form f, String v)
  {
    return v.equals(f.owner) || v.equals(f.sub) || v.equals(f.prep);
  }

  // ---------------------------------------------------------------------------------------------
  // helpers

  private Form form(String workid) throws ExcServer.Fail
  {
    Form f = forms.get(workid);
    if (f == null)
      throw new ExcServer.Fail(ExcServer.RC_NO_FORM, "Form " + workid + " not found.");
    return f;
  }

  private Form held(User actor, String workid) throws ExcServer.Fail
  {
    Form f = form(workid);
    if (!f.status.equals("SUBM") || !f.holder.equals(actor.id))
      throw new ExcServer.Fail(ExcServer.RC_NOT_ALLOWED, "Form " + f.id + " is not waiting for you.");
    return f;
  }

  /**
   * The route row of the step now waiting.
   */
  private GRow pending(Form f)
  {
    for (int i = f.route.count() - 1; i >= 0; i--)
    {
      GRow s = f.route.getRow(i);
      if (s.getText(1).equals("ACTV") && s.getText(6).equals(f.holder))
        return s;
    }
    return new GRow();
  }

  private void toHolder(Form f, double today)
  {
    User h = server.user(f.holder);
    f.route.addRow(step("ACTV", h, today, 0));
    server.mail(new String[] { h.id }, "Form " + f.id + " to approve",
      "Form " + f.id + " of " + server.user(f.owner).fullName() + " is waiting for your approval.");
  }

  private GRow step(String action, User u, double received, double acted)
  {
    GRow s = new GRow();
    s.setDate(0, received);
    s.setText(1, action);
    s.setDate(2, acted);
    if (u != null)
    {
      u.names(s, 3);
      s.setText(6, u.id);
    }
    else
      s.setText(6, "");
    return s;
  }

  /**
   * The workers of the request: approvers (role 2) in order and copies (role 8), leaving out the
   * ones the form has already passed. False when the request has none.
   */
  private boolean workers(WCProcletRequest r, List<String> appr, List<String> copies, Form f)
  {
    WCVector v = (WCVector)r.get("workers");
    if (v == null || v.size() == 0)
      return false;
    for (int i = 0; i < v.size(); i++)
    {
      WCWorker w = (WCWorker)v.elementAt(i);
      User u = server.user(w.getUserId());
      if (u == null)
        continue;
      String id = u.id;
      boolean passed = f != null && Arrays.asList(f.approvers).subList(0, f.step + 1).indexOf(id) >= 0;
      if (w.getRole() == 2 && !passed && appr.indexOf(id) < 0)
        appr.add(id);
      else if (w.getRole() == 8 && copies.indexOf(id) < 0)
        copies.add(id);
    }
    return true;
  }

  /**
   * The card charges a form applies or deletes (prefill row: 0 applied ids, 1 deleted ids,
   * 2 unapplied ids) leave the owner's prefill; unapplied ones come back. A cash advance (row 3:
   * id, amount, amount in the home currency) leaves it when the form takes all of it; a balance
   * carried to the card stays in it as the client keeps it (the amount left, 47 Y). A charge that
   * is neither in the prefill nor taken by this form fails the request with 3511 and, per bad
   * charge, its id and the reason.
   */
  private void takeCharges(User owner, Form f, GRow z) throws ExcServer.Fail
  {
    if (z == null)
      return;
    GRow charges = owner.row("prefill").getRow(0);
    List<String> take = new ArrayList<String>(Arrays.asList(z.getArray(0)));
    take.addAll(Arrays.asList(z.getArray(1)));
    GRow adv = z.getRow(3);
    List<String> all = new ArrayList<String>(take);
    for (int i = 0; i < adv.count(); i++)
      all.add(adv.getRow(i).getText(0));
    GRow bad = new GRow();
    for (String id : all)
    {
      Object[] u = owner.used.get(id);
      if (charge(charges, id) < 0 && (u == null || !u[0].equals(f.id)))
      {
        GRow b = new GRow();
        b.setText(0, id);
        b.setText(1, u == null ? "The charge is not on your card." : "The charge is on form " + u[0] + ".");
        bad.addRow(b);
      }
    }
    if (bad.count() > 0)
      throw new ExcServer.Fail(ExcServer.RC_CARD, "Card charges are not available any more.", bad);
    for (String id : take)
    {
      int i = charge(charges, id);
      if (i >= 0)
      {
        owner.used.put(id, new Object[] { f.id, charges.getRow(i) });
        charges.delete(i);
      }
    }
    for (int k = 0; k < adv.count(); k++)
    {
      GRow a = adv.getRow(k);
      int i = charge(charges, a.getText(0));
      Object[] u = owner.used.get(a.getText(0));
      if (i < 0 || u != null && u[0].equals(f.id))
        continue;
      GRow c = charges.getRow(i);
      owner.used.put(a.getText(0), new Object[] { f.id, c.copy() });
      double left = Math.round((c.getNumber(3) - a.getNumber(1)) * 100) / 100.;
      if (left == 0)
        charges.delete(i);
      else
      {
        c.setNumber(3, left);
        c.setNumber(4, Math.round((c.getNumber(4) - a.getNumber(2)) * 100) / 100.);
        c.setText(47, "Y");
      }
    }
    String[] back = z.getArray(2);
    for (int i = 0; i < back.length; i++)
    {
      Object[] u = owner.used.remove(back[i]);
      if (u != null)
        giveBack(charges, (GRow)u[1]);
    }
  }

  // A charge comes back whole, in place of the balance of it that stayed.
  private static void giveBack(GRow charges, GRow c)
  {
    int i = charge(charges, c.getText(15));
    if (i >= 0)
      charges.delete(i);
    charges.addRow(c);
  }

  private void giveCharges(User owner, Form f)
  {
    GRow charges = owner.row("prefill").getRow(0);
    for (Object[] u : new ArrayList<Object[]>(owner.used.values()))
    {
      if (u[0].equals(f.id))
      {
        owner.used.values().remove(u);
        giveBack(charges, (GRow)u[1]);
      }
    }
  }

  private static int charge(GRow charges, String id)
  {
    for (int i = 0; i < charges.count(); i++)
      if (charges.getRow(i).getText(15).equals(id))
        return i;
    return -1;
  }

  /**
   * A row of a form's data (a GXHash stream, as GData.getDataBytes writes it).
   */
  static GRow dataRow(byte[] data, String name)
  {
    GData d = new GData();
    d.setData(data);
    return d.getRow(name);
  }

  private static String[] add(String[] a, String s)
  {
    String[] b = Arrays.copyOf(a, a.length + 1);
    b[a.length] = s;
    return b;
  }

  private static String pad(int n)
  {
    String s = "00000" + n;
    return s.substring(s.length() - 6);
  }

  private static int number(String id)
  {
    int i = id.length();
    while (i > 0 && Character.isDigit(id.charAt(i - 1)))
      i--;
    return i < id.length() ? Integer.parseInt(id.substring(i)) : 0;
  }

  // ---------------------------------------------------------------------------------------------
  // the forms folder

  private void store(Form f)
  {
    if (dir == null)
      return;
    try
    {
      Files.write(new File(dir, f.id + ".frm").toPath(), toRow(f).toStream().toBytes());
    }
    catch (Exception e)
    {
      System.err.println("ExcServer: can not write form " + f.id + ": " + e);
    }
  }

  private static GRow toRow(Form f)
  {
    GRow r = new GRow();
    String[] t = { f.id, f.type, f.owner, f.prep, f.sub, f.status, f.holder, f.extra, f.reason };
    for (int i = 0; i < t.length; i++)
      r.setText(i, t[i]);
    r.setDate(9, f.date);
    r.setRow(10, f.desc);
    r.setBytes(11, f.data);
    r.setRow(12, f.route);
    r.setArray(13, f.approvers);
    r.setNumber(14, f.step);
    r.setArray(15, f.copies);
    r.setArray(16, f.hidden);
    return r;
  }

  private static Form fromRow(GRow r)
  {
    Form f = new Form();
    f.id = r.getText(0);
    f.type = r.getText(1);
    f.owner = r.getText(2);
    f.prep = r.getText(3);
    f.sub = r.getText(4);
    f.status = r.getText(5);
    f.holder = r.getText(6);
    f.extra = r.getText(7);
    f.reason = r.getText(8);
    f.date = r.getDate(9);
    f.desc = r.getRow(10);
    f.data = r.getBytes(11);
    f.route = r.getRow(12);
    f.approvers = r.getArray(13);
    f.step = (int)r.getNumber(14);
    f.copies = r.getArray(15);
    f.hidden = r.getArray(16);
    return f;
  }
}
