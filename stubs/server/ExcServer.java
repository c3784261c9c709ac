// Stand-in for the expense report server the client talks to through exc.client.GHost (a program
// of its own, not part of this tree, that can't be had). It speaks the client's own protocol,
// written and read with the client's own exc.client and exc.com classes, on two loopback ports:
// the socket mode (bootini.tbl URL + PORT) and the HTTP mode (WURL + WCGI).
package server;

import com.sun.net.httpserver.HttpServer;

import exc.client.WCMessageInputStream;
import exc.client.WCMessageOutputStream;
import exc.client.WCMessagePacket;
import exc.client.WCProcletRequest;
import exc.client.WCProcletResponse;
import exc.client.WCRole;
import exc.client.WCVector;
import exc.com.GData;
import exc.com.GRow;
import exc.com.WCBufferedStream;
import exc.com.WCUtil;
import exc.enc.CL.DES.WCCL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Start, from the repository root after the build:
 *   java -cp target/classes server.ExcServer 9401 9402 [formsdir]
 * (socket port, HTTP port, optional folder where the forms are kept; without it they live in
 * memory). Its data folder is stubs/data, or the one named by -Dexc.data=folder. Each mail it
 * sends is appended to mail.txt in the forms folder, or in the working folder without one.
 *
 * Data folder:
 *   users/<userid>.txt   one user a file, lines name=value (see User). Plain fields read: password,
 *                        first, last, middle, empno, email, role (decimal bits: 1 employee,
 *                        2 approver, 4 preparer, 16 data entry, 32 processor, 64 auditor),
 *                        approver (userid), locked (Y/N), expired (Y/N: logon answers 1123 until
 *                        changepw), profiles (comma list), lang (e.g. en_US), company and ctyid
 *                        (matched by proffill and dirsearch). Rows: profile, prep (0 my preparers,
 *                        1 those I prepare for), prefill (row 0 the card charges, id in column 15),
 *                        accum.
 *   config/<K>_<NAME>.txt  the lines of config cache row K:NAME (K is P, D or T).
 *   lang/<TABLE>.txt     the lines of a language table (gettablist sends LANG and every table
 *                        ending in _<language id>; gettable any by name).
 *   updates/             files offered by "version" (empty or missing: no updates).
 *   accounts.txt         account=Y (open) or account=N (closed): the account table acctcheck
 *                        checks against (missing: every account is accepted).
 *   companies.txt        <company id>=<name> and <company id>.<country id>=<country name> lines
 *                        for getcompcty.
 *
 * Requests open without signing on: logon, mcuserlogon, getsess, gettablist, gettable, configtbl,
 * version, getcompcty, proffill, register, sendidpw, dirsearch, getprof (the sign-on help shows
 * the person it sends the id or password to). Every other request needs the session a logon
 * answered with, or the user id and password in the packet header.
 */
public class ExcServer
{
  // result codes
  static final int RC_BAD_REQUEST = 1001;
  static final int RC_SERVER = 1002;
  static final int RC_NOT_FOUND = 1003;
  static final int RC_BAD_PASSWORD = 1114;
  static final int RC_UNKNOWN_USER = 1115;
  static final int RC_LOCKED = 1116;
  static final int RC_NO_SESSION = 1117;
  static final int RC_EXPIRED = 1123;
  static final int RC_NOT_ALLOWED = 1130;
  static final int RC_NO_FORM = 1131;
  static final int RC_NO_APPROVER = 1132;
  static final int RC_NOT_ENCRYPTED = 1140;
  static final int RC_CARD = 3511;
  static final int RC_ACCOUNT = 5001;
  static final int RC_EXPENSE_ACCOUNT = 5002;
  static final int RC_NO_EMPLOYEE = 5004;

  // the key of the secret strings mcencrypt makes (24 bytes: triple DES)
  private static final byte[] KEY = "exc stand-in server key!".getBytes(StandardCharsets.US_ASCII);
  private static final String MARK = "SS:";
  // -Dexc.trace=true prints each request and its result code
  private static final boolean TRACE = Boolean.getBoolean("exc.trace");

  /**
   * A failed request: its code, text and, for some codes, the bad rows.
   */
  static final class Fail extends Exception
  {
    final int rc;
    final GRow rows;

    Fail(int rc, String msg)
    {
      this(rc, msg, null);
    }

    Fail(int rc, String msg, GRow rows)
    {
      super(msg);
      this.rc = rc;
      this.rows = rows;
    }
  }

  /**
   * The client's packet; the subclass reaches the header fields the client fills itself.
   */
  private static final class Packet extends WCMessagePacket
  {
    void answer(int attempts)
    {
      setPassword("");
      setPasswordAttempts(attempts);
    }
  }

  private static final class Session
  {
    String key, userid, rights;
  }

  /**
   * One packet: its header, its session and, while a batch runs, the batch and the index of the
   * inner request.
   */
  private static final class Call
  {
    final Packet packet;
    Session session;
    int attempts;
    WCVector batch;
    int index;

    Call(Packet packet)
    {
      this.packet = packet;
    }
  }

  private final File data;
  private final File mailFile;
  private final Map<String, User> users = new TreeMap<String, User>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, Session> sessions = new HashMap<String, Session>();
  private final Forms forms;
  private final SecureRandom random = new SecureRandom();
  private ServerSocket socket;
  private HttpServer http;

  public ExcServer(File data, File formsDir, File mailFile) throws Exception
  {
    this.data = data;
    this.mailFile = mailFile;
    File[] files = new File(data, "users").listFiles();
    if (files == null)
      System.err.println("ExcServer: no users folder in " + data);
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (files[i].getName().endsWith(".txt"))
      {
        User u = User.load(files[i]);
        users.put(u.id, u);
      }
    }
    forms = new Forms(this, formsDir);
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("usage: java server.ExcServer socketport httpport [formsdir]");
      System.exit(2);
    }
    File dir = args.length > 2 ? new File(args[2]) : null;
    ExcServer s = new ExcServer(new File(System.getProperty("exc.data", "stubs/data")), dir,
      new File(dir != null ? dir : new File("."), "mail.txt"));
    s.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    System.out.println("ExcServer: socket port " + s.socketPort() + ", HTTP port " + s.httpPort());
  }

  // ---------------------------------------------------------------------------------------------
  // transports

  /**
   * Listens on the loopback address; port 0 takes a free one.
   */
  public void start(int socketPort, int httpPort) throws IOException
  {
    InetAddress lo = InetAddress.getLoopbackAddress();
    socket = new ServerSocket(socketPort, 50, lo);
    Thread t = new Thread("ExcServer socket " + socket.getLocalPort())
    {
      public void run()
      {
        while (!socket.isClosed())
        {
          try
          {
            final Socket s = socket.accept();
            new Thread("ExcServer connection")
            {
              public void run()
              {
                serve(s);
              }
            }.start();
          }
          catch (IOException e)
          {
          }
        }
      }
    };
    t.start();
    http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
    http.createContext("/", ex ->
    {
      byte[] reply = handle(ex.getRequestBody().readAllBytes(), new int[1]);
      ex.sendResponseHeaders(200, reply.length);
      OutputStream out = ex.getResponseBody();
      out.write(reply);
      out.close();
    });
    http.start();
  }

  public int socketPort()
  {
    return socket.getLocalPort();
  }

  public int httpPort()
  {
    return http.getAddress().getPort();
  }

  public void stop()
  {
    try
    {
      socket.close();
    }
    catch (IOException e)
    {
    }
    http.stop(0);
  }

  /**
   * Socket mode: one framed request a connection, the reply chunked at the request's packet size.
   */
  private void serve(Socket s)
  {
    try
    {
      WCMessageInputStream in = new WCMessageInputStream(s.getInputStream());
      in.receive();
      int[] packetSize = new int[1];
      byte[] reply = handle(in.getBuffer(), packetSize);
      new WCMessageOutputStream(s.getOutputStream()).send(reply, packetSize[0]);
    }
    catch (IOException e)
    {
    }
    finally
    {
      try
      {
        s.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * One packet in, one packet out (Base64 with TUN= when the request came so).
   */
  synchronized byte[] handle(byte[] bytes, int[] packetSize)
  {
    Packet p = new Packet();
    Call c = new Call(p);
    WCProcletResponse res;
    try
    {
      WCBufferedStream bs = new WCBufferedStream();
      bs.setBuffer(bytes == null ? new byte[0] : bytes);
      p.fromStream(bs);
      packetSize[0] = p.getPacketSize();
      c.attempts = p.getPasswordAttempts();
      c.session = session(p.getSessionId());
      res = run((WCProcletRequest)p.getObject(), c);
    }
    catch (Exception e)
    {
      res = new WCProcletResponse();
      res.setResult(RC_BAD_REQUEST);
      res.setMessage("Bad request: " + e.getMessage());
    }
    p.setObject(res);
    if (c.session != null)
    {
      User u = users.get(c.session.userid);
      p.setSessionId(c.session.key);
      p.setUserid(u.id);
      p.setAuth(u.role());
    }
    p.answer(c.attempts);
    return p.toBytes();
  }

  // ---------------------------------------------------------------------------------------------
  // requests

  private WCProcletResponse run(WCProcletRequest r, Call c)
  {
    WCProcletResponse res = new WCProcletResponse();
    String name = r.getRequest();
    try
    {
      if (name.equals("$batch$"))
        batch(r, res, c);
      else
        dispatch(name, r, res, c);
    }
    catch (Fail f)
    {
      res.setResult(f.rc);
      res.setMessage(f.getMessage());
      if (f.rows != null)
        res.add("result", f.rows);
    }
    catch (RuntimeException e)
    {
      res.setResult(RC_SERVER);
      res.setMessage("Server error in " + name + ": " + e);
    }
    if (TRACE)
      System.err.println("ExcServer: " + name + " -> " + res.getResultCode() + " " + res.getMessage());
    return res;
  }

  /**
   * Each inner request in order; the first failure gives the outer code and text. A form sent
   * after a failure (a check before it) is not taken: its answer repeats the failure.
   */
  private void batch(WCProcletRequest r, WCProcletResponse res, Call c)
  {
    WCVector in = (WCVector)r.get("batch");
    WCVector out = new WCVector();
    for (int i = 0; in != null && i < in.size(); i++)
    {
      c.batch = in;
      c.index = i;
      boolean skip = !res.isSuccessful()
        && ((WCProcletRequest)in.elementAt(i)).get("data") instanceof byte[];
      WCProcletResponse one = skip ? new WCProcletResponse() : run((WCProcletRequest)in.elementAt(i), c);
      if (skip)
        one.setResult(res.getResultCode());
      out.addElement(one);
      if (!one.isSuccessful() && res.isSuccessful())
      {
        res.setResult(one.getResultCode());
        res.setMessage(one.getMessage());
      }
    }
    c.batch = null;
    res.add("result", out);
  }

  private void dispatch(String name, WCProcletRequest r, WCProcletResponse res, Call c) throws Fail
  {
    GRow parm = r.get("parm") instanceof GRow ? (GRow)r.get("parm") : new GRow();
    switch (name)
    {
    case "logon":
      logon(r, res, c);
      return;
    case "mcuserlogon":
      Session s = signOn(check(c, parm.getText(0), parm.getText(1), false), "U", c);
      res.add("result", textRow(users.get(s.userid).id));
      return;
    case "getsess":
      Session g = session(parm.getText(0));
      if (g == null)
        throw new Fail(RC_NO_SESSION, "Session " + parm.getText(0) + " is not known.");
      c.session = g;  // the reply hands the page's session to the applet, whose logon then needs no password
      res.add("result", textRow(users.get(g.userid).id));
      return;
    case "gettablist":
      res.add("result", tableList(str(r, "parm"), (GRow)r.get("index")));
      return;
    case "gettable":
      GRow t = new GRow();
      t.setArray(0, lines(file(new File(data, "lang"), str(r, "parm") + ".txt", true)));
      res.add("result", t);
      return;
    case "configtbl":
      GRow rows = new GRow();
      for (int i = 0; i < parm.count(); i++)
        rows.addRow(cacheRow("T", parm.getRow(i).getText(0), parm.getRow(i).getText(1), null));
      res.add("result", rows);
      return;
    case "version":
      version(r, res);
      return;
    case "getcompcty":
      res.add("result", companies());
      return;
    case "proffill":
      proffill(parm, res);
      return;
    case "register":
      res.add("result", register(parm, c));
      return;
    case "sendidpw":
      User w = user(str(r, "userid"), true);
      mail(new String[] { w.id }, "Your user id and password", "Your user id is " + w.id
        + " and your password is " + w.get("password") + ".");
      return;
    case "dirsearch":
      res.add("rows", dirsearch(r));
      return;
    case "getprof":
      res.add("result", profile(user(str(r, "userid"), true)));
      return;
    }
    User u = signedOn(c, name.equals("changepw"));
    switch (name)
    {
    case "changepw":
      String pw = str(r, "password");
      if (pw.length() == 0)
        throw new Fail(RC_BAD_REQUEST, "The new password is empty.");
      u.fields.put("password", pw);
      u.fields.put("expired", "N");
      return;
    case "passcheck":
      if (!parm.getText(0).equalsIgnoreCase(u.get("password")))
        throw new Fail(RC_BAD_PASSWORD, "The password is not right.");
      return;
    case "mcencrypt":
      res.add("result", textRow(secret(parm.getText(0).equals("E"), parm.getRow(1).getText(0))));
      return;
    case "acctcheck":
      acctcheck(parm, c);
      return;
    case "config":
      config(r, res, u);
      return;
    case "saveprof":
      String id = str(r, "userid").length() > 0 ? str(r, "userid") : parm.getText(3);
      User p = id.length() > 0 ? user(id, true) : u;
      GRow pr = (GRow)parm.copy();
      p.rows.put("profile", pr);
      p.takeProfile(pr);
      return;
    case "savedir":
      (parm.getText(3).length() > 0 ? user(parm.getText(3), true) : u).takeProfile(parm);
      return;
    case "getprep":
      res.add("result", (GRow)u.row("prep").copy());
      return;
    case "saveprep":
      res.add("result", saveprep(u, (GRow)r.get("prep")));
      return;
    case "getprefill":
      res.add("result", (GRow)user(str(r, "userid"), true).row("prefill").copy());
      return;
    case "workaccum":
      User a = user(str(r, "userid"), true);
      if (str(r, "action").equals("SET"))
        a.rows.put("accum", (GRow)((GRow)r.get("accum")).copy());
      else
        res.add("result", (GRow)a.row("accum").copy());
      return;
    case "sendmail":
      String[] to = parm.getArray(2);
      String body = parm.getText(1);
      String subject = parm.getText(0);
      if (body.length() == 0 && parm.getText(3).length() > 0)
      {
        // a stored message (TccSubm's UNLOCK note) goes to the user named in column 0, with the
        // values of column 2
        body = "Stored message " + parm.getText(3) + ": " + String.join(", ", to);
        to = new String[] { subject };
        subject = parm.getText(3);
      }
      mail(to, subject, body);
      return;
    case "savedraft":
    case "submit":
    case "prepare":
      res.add("result", forms.save(name, u, r));
      return;
    case "approve":
    case "reject":
      res.add("result", forms.decide(name.equals("approve"), u, r));
      return;
    case "unapprove":
      forms.unapprove(u, str(r, "workid"));
      return;
    case "cancel":
      res.add("result", forms.cancel(u, str(r, "workid")));
      return;
    case "delete":
      forms.delete(u, str(r, "workid"));
      return;
    case "remind":
      forms.remind(u, str(r, "workid"));
      return;
    case "reassign":
      res.add("result", forms.reassign(u, r));
      return;
    case "postaudit":
      forms.postaudit(u, r);
      return;
    case "workdata":
      res.add("result", forms.data(u, str(r, "workid")));
      return;
    case "archget":
      res.add("result", forms.data(u, parm.getText(0)));
      return;
    case "worklist":
      res.add("result", forms.list(user(str(r, "parm"), true).id));
      return;
    case "workstatus":
      res.add("result", forms.status(u, str(r, "workid")));
      return;
    case "archlist":
      res.add("result", forms.archive(u, parm));
      return;
    case "auditlist":
      res.add("result", forms.audit(u, parm));
      return;
    }
    throw new Fail(RC_BAD_REQUEST, "Unknown request " + name + ".");
  }

  // ---------------------------------------------------------------------------------------------
  // users and sessions

  User user(String id)
  {
    return id == null ? null : users.get(id.trim());
  }

  /**
   * The first user of the directory with the role bit, or null.
   */
  User withRole(int bit)
  {
    for (User u : users.values())
      if ((u.role() & bit) != 0)
        return u;
    return null;
  }

  private User user(String id, boolean must) throws Fail
  {
    User u = user(id);
    if (u == null && must)
      throw new Fail(RC_UNKNOWN_USER, "User " + id + " is not known.");
    return u;
  }

  /**
   * The password check of logon and of requests sent with user id and password.
   */
  private User check(Call c, String uid, String pw, boolean expiredToo) throws Fail
  {
    User u = user(uid, true);
    if (u.get("password").length() == 0 || !u.get("password").equalsIgnoreCase(pw))
    {
      c.attempts++;
      throw new Fail(RC_BAD_PASSWORD, "The user id or password is not right.");
    }
    if (u.flag("locked"))
      throw new Fail(RC_LOCKED, "User " + u.id + " is locked.");
    if (u.flag("expired") && !expiredToo)
      throw new Fail(RC_EXPIRED, "The password of " + u.id + " has expired.");
    c.attempts = 0;
    return u;
  }

  /**
   * The user of the call: its session, else the header's user id and password (and logon-as id).
   */
  private User signedOn(Call c, boolean expiredToo) throws Fail
  {
    if (c.session != null)
      return users.get(c.session.userid);
    Packet p = c.packet;
    if (p.getUserid() == null || p.getUserid().length() == 0 || p.getPassword() == null || p.getPassword().length() == 0)
      throw new Fail(RC_NO_SESSION, "You are not signed on.");
    User u = check(c, p.getUserid(), p.getPassword(), expiredToo);
    String as = p.getLogonAsUserid();
    return as == null || as.length() == 0 ? u : logonAs(u, as);
  }

  private User logonAs(User admin, String as) throws Fail
  {
    User t = user(as, true);
    if ((admin.role() & (16 | 32 | 64)) == 0)
      throw new Fail(RC_NOT_ALLOWED, admin.id + " may not sign on as another user.");
    return t;
  }

  /**
   * logon: the header's user id and password (an empty password with the session of the same
   * user, as an applet started from a signed-on page sends). Answers a WCRole, the rights and a
   * session.
   */
  private void logon(WCProcletRequest r, WCProcletResponse res, Call c) throws Fail
  {
    Packet p = c.packet;
    String uid = p.getUserid() == null ? "" : p.getUserid();
    User u;
    if ((p.getPassword() == null || p.getPassword().length() == 0) && c.session != null
      && c.session.userid.equalsIgnoreCase(uid))
      u = users.get(uid);
    else
      u = check(c, uid, p.getPassword(), false);
    String as = str(r, "logonas");
    if (as.length() == 0 && p.getLogonAsUserid() != null)
      as = p.getLogonAsUserid();
    String rights = "U";
    if (as.length() > 0)
    {
      rights = (u.role() & 16) != 0 ? "U" : "R";
      u = logonAs(u, as);
    }
    signOn(u, rights, c);
    GRow role = new GRow(u.id);
    GRow form = new GRow("XXX");
    form.setNumber(0, u.role());
    role.getRow(0).addRow(form);
    res.add("result", new WCRole(role));
    res.add("logonas", rights);
  }

  private Session signOn(User u, String rights, Call c)
  {
    Session s = new Session();
    s.key = "SID~" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    s.userid = u.id;
    s.rights = rights;
    sessions.put(s.key.substring(4), s);
    c.session = s;
    return s;
  }

  /**
   * A session string holds '^'-separated name~value entries; any value may be a session key.
   */
  private Session session(String sid)
  {
    if (sid == null)
      return null;
    String[] parts = sid.split("\\^");
    for (int i = 0; i < parts.length; i++)
    {
      Session s = sessions.get(parts[i].substring(parts[i].indexOf('~') + 1));
      if (s != null)
        return s;
    }
    return null;
  }

  private GRow profile(User u)
  {
    GRow p = (GRow)u.profile().copy();
    User a = user(u.get("approver"));
    if (a != null)
      a.names(p, 8);
    return p;
  }

  /**
   * saveprep: rows named A (add) or D (delete), each 0 user id, 1-3 names, 4 P or S: a preparer
   * (or submitter) of the user, who gets the user in his own list (prep row 1).
   */
  private GRow saveprep(User u, GRow changes)
  {
    GRow mine = u.row("prep").getRow(0);
    for (int i = 0; changes != null && i < changes.count(); i++)
    {
      GRow e = changes.getRow(i);
      User o = user(e.getText(0));
      if (o == null)
        continue;
      String type = e.getText(4);
      GRow theirs = o.row("prep").getRow(1);
      drop(mine, o.id, type);
      drop(theirs, u.id, type);
      if (e.getName().equals("A"))
      {
        mine.addRow(prepEntry(o, type));
        theirs.addRow(prepEntry(u, type));
      }
    }
    return (GRow)u.row("prep").copy();
  }

  private static void drop(GRow list, String id, String type)
  {
    for (int i = list.count() - 1; i >= 0; i--)
      if (list.getRow(i).getText(0).equalsIgnoreCase(id) && list.getRow(i).getText(4).equals(type))
        list.delete(i);
  }

  private static GRow prepEntry(User u, String type)
  {
    GRow r = new GRow();
    r.setText(0, u.id);
    u.names(r, 1);
    r.setText(4, type);
    return r;
  }

  /**
   * register: the profile row of a new user (or of a directory entry not yet registered). The
   * password goes out by mail; the user is signed on for the rest of the batch.
   */
  private GRow register(GRow p, Call c) throws Fail
  {
    String id = p.getText(3).trim();
    if (!WCUtil.isValidUserid(id))
      throw new Fail(RC_BAD_REQUEST, "User id '" + id + "' is not valid.");
    User u = user(id);
    if (u != null && u.get("password").length() > 0)
      throw new Fail(RC_NOT_ALLOWED, "User id " + id + " is already registered.");
    if (u == null)
    {
      u = new User(id);
      users.put(id, u);
    }
    GRow pr = (GRow)p.copy();
    u.rows.put("profile", pr);
    u.takeProfile(pr);
    if (u.get("profiles").length() == 0)
    {
      GRow part = part(pr, 20, 7);
      int at = part.findByName("PROFS");
      String[] profs = at < 0 ? new String[0] : part(part, at).getArray(0);
      u.fields.put("profiles", String.join(",", profs.length > 0 ? profs : allProfiles()));
    }
    StringBuilder pw = new StringBuilder();
    for (int i = 0; i < 8; i++)
      pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
    u.fields.put("password", pw.toString());
    mail(new String[] { u.id }, "Your registration", "You are registered as " + u.id
      + ". Your password is " + pw + ".");
    signOn(u, "U", c);
    return textRow("User " + u.id + " is registered: the password has been mailed to " + u.get("email") + ".");
  }

  /**
   * proffill parm: 0 employee number (or user id), 1 last name (or user id), 2 company,
   * 3 country, 4 the client's cached config rows. Answers the profile and the config of the user.
   */
  private void proffill(GRow parm, WCProcletResponse res) throws Fail
  {
    String a = parm.getText(0).trim(), b = parm.getText(1).trim();
    String comp = parm.getText(2).trim(), cty = parm.getText(3).trim();
    for (User u : users.values())
    {
      boolean match = (a.equals(u.get("empno")) || a.equalsIgnoreCase(u.id))
        && (b.length() == 0 || b.equalsIgnoreCase(u.get("last")) || b.equalsIgnoreCase(u.id))
        && (comp.length() == 0 || u.get("company").length() == 0 || comp.equals(u.get("company")))
        && (cty.length() == 0 || u.get("ctyid").length() == 0 || cty.equals(u.get("ctyid")));
      if (match)
      {
        String lang = lang(u);
        res.add("result", profile(u));
        res.add("config", configRows(profiles(u), lang, parm.getRow(4), true));
        res.add("profiles", profilesRow(u));
        res.add("lang", lang);
        return;
      }
    }
    throw new Fail(RC_NO_EMPLOYEE, "No employee " + a + " found.");
  }

  /**
   * dirsearch: users whose attribute req[0] matches req[1] (names by their start, others whole,
   * ignoring case), at most req[2]; one column a requested attribute. Filter APPR keeps approvers
   * (role bit 2) whose profile part 1 text 11 is the one of the filter parameters, when both have
   * one.
   */
  private GRow dirsearch(WCProcletRequest r)
  {
    GRow q = (GRow)r.get("req");
    GRow attrs = (GRow)r.get("attrs");
    GRow fp = (GRow)r.get("filterparms");
    String attr = q.getText(0), value = q.getText(1).trim();
    int max = q.getText(2).matches("\\d+") ? Integer.parseInt(q.getText(2)) : 50;
    List<User> hits = new ArrayList<User>();
    for (User u : users.values())
    {
      String v = attr(u, attr);
      boolean match = attr.endsWith("name") ? v.toLowerCase().startsWith(value.toLowerCase()) : v.equalsIgnoreCase(value);
      if (match && str(r, "filter").equals("APPR"))
      {
        String org = fp == null ? "" : fp.getText(0), own = part(u.profile(), 20, 1).getText(11);
        match = (u.role() & 2) != 0 && (org.length() == 0 || own.length() == 0 || org.equals(own));
      }
      if (match)
        hits.add(u);
    }
    Collections.sort(hits, (x, y) -> (x.get("last") + " " + x.get("first")).compareToIgnoreCase(y.get("last") + " " + y.get("first")));
    GRow rows = new GRow();
    for (int i = 0; i < hits.size() && i < max; i++)
    {
      GRow row = new GRow();
      for (int j = 0; attrs != null && j < attrs.count(); j++)
        row.setText(j, attr(hits.get(i), attrs.getText(j)));
      rows.addRow(row);
    }
    return rows;
  }

  private static String attr(User u, String name)
  {
    switch (name.toLowerCase())
    {
    case "userid":
      return u.id;
    case "lastname":
      return u.get("last");
    case "firstname":
      return u.get("first");
    case "middleinit":
      return u.get("middle");
    case "uinfo":
      return u.fields.containsKey("uinfo") ? u.get("uinfo") : u.profile().getText(16);
    }
    return u.get(name);
  }

  // ---------------------------------------------------------------------------------------------
  // configuration, language tables, updates

  private String[] profiles(User u)
  {
    String p = u.get("profiles").trim();
    return p.length() == 0 ? new String[0] : p.split("\\s*,\\s*");
  }

  private GRow profilesRow(User u)
  {
    GRow r = new GRow();
    r.setArray(0, profiles(u));
    return r;
  }

  private static String lang(User u)
  {
    return u.get("lang").length() > 0 ? u.get("lang") : "en_US";
  }

  private String[] allProfiles()
  {
    List<String> l = new ArrayList<String>();
    File[] files = new File(data, "config").listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      if (files[i].getName().startsWith("P_") && files[i].getName().endsWith(".txt"))
        l.add(files[i].getName().substring(2, files[i].getName().length() - 4));
    return l.toArray(new String[0]);
  }

  /**
   * config: userid (default the caller), langcode (default the user's), inventory (the client's
   * cache rows [key, version, lang]: rows it has in the same version are left out, rows whose
   * file is gone come with version -1) and proflist (only those profiles, no tables).
   */
  private void config(WCProcletRequest r, WCProcletResponse res, User u) throws Fail
  {
    User w = str(r, "userid").length() > 0 ? user(str(r, "userid"), true) : u;
    String lang = str(r, "langcode").length() > 0 ? str(r, "langcode") : lang(w);
    GRow pl = (GRow)r.get("proflist");
    String[] plist = pl == null ? profiles(w) : pl.getArray(0);
    res.add("result", configRows(plist, lang, (GRow)r.get("inventory"), pl == null));
    res.add("profiles", profilesRow(w));
    res.add("lang", lang);
  }

  private GRow configRows(String[] profiles, String lang, GRow inventory, boolean tables)
  {
    Map<String, Double> have = new LinkedHashMap<String, Double>();
    for (int i = 0; inventory != null && i < inventory.count(); i++)
    {
      GRow c = inventory.getRow(i);
      if (c.getText(2).equals(lang))
        have.put(c.getText(0), c.getNumber(1));
    }
    List<String> keys = new ArrayList<String>();
    for (int i = 0; i < profiles.length; i++)
    {
      keys.add("P:" + profiles[i]);
      if (!profiles[i].toUpperCase().startsWith("CRF"))
        keys.add("D:" + profiles[i]);
    }
    File[] files = new File(data, "config").listFiles();
    files = files == null ? new File[0] : files;
    Arrays.sort(files);
    for (int i = 0; tables && i < files.length; i++)
    {
      String n = files[i].getName();
      if (n.startsWith("T_") && n.endsWith(".txt"))
        keys.add("T:" + n.substring(2, n.length() - 4).toUpperCase());
    }
    GRow rows = new GRow();
    for (String key : keys)
    {
      GRow row = cacheRow(key.substring(0, 1), key.substring(2), lang, have.remove(key));
      if (row != null)
        rows.addRow(row);
    }
    for (Iterator<String> it = have.keySet().iterator(); it.hasNext(); )
    {
      String key = it.next();
      if (key.length() > 2 && key.charAt(1) == ':')
      {
        File f = file(new File(data, "config"), key.charAt(0) + "_" + key.substring(2) + ".txt");
        if (!f.exists())
          rows.addRow(cacheRow(key.substring(0, 1), key.substring(2), lang, null));
      }
    }
    return rows;
  }

  /**
   * A config cache row: 0 key K:NAME (table names in capitals, as the client asks for them),
   * 1 version (-1: no such row), 2 language, 4 lines. Null when the client has the same version.
   */
  private GRow cacheRow(String kind, String name, String lang, Double have)
  {
    File f = file(new File(data, "config"), kind + "_" + name + ".txt");
    double version = f.exists() ? f.lastModified() : -1;
    if (have != null && have.doubleValue() == version)
      return null;
    GRow row = new GRow();
    row.setText(0, kind + ":" + (kind.equals("T") ? name.toUpperCase() : name));
    row.defineNumber(1, version, 0);
    row.setText(2, lang);
    row.setText(3, "");
    row.setArray(4, f.exists() ? lines(f) : new String[0]);
    return row;
  }

  /**
   * gettablist: LANG and the tables of the language, each row named after its table with the
   * lines at 0 and the version at 1; index [names, versions] leaves out the tables the client has
   * and sends those of the language that are gone with no lines.
   */
  private GRow tableList(String id, GRow index) throws Fail
  {
    Map<String, String> have = new HashMap<String, String>();
    String[] names = index == null ? new String[0] : index.getArray(0);
    String[] versions = index == null ? new String[0] : index.getArray(1);
    for (int i = 0; i < names.length; i++)
      if (names[i] != null)
        have.put(names[i].toUpperCase(), i < versions.length ? versions[i] : null);
    String suffix = "_" + id.toUpperCase();
    GRow rows = new GRow();
    boolean found = false;
    File[] files = new File(data, "lang").listFiles();
    files = files == null ? new File[0] : files;
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
    {
      String n = files[i].getName();
      if (!n.endsWith(".txt"))
        continue;
      n = n.substring(0, n.length() - 4);
      boolean mine = n.toUpperCase().endsWith(suffix);
      found |= mine;
      if (!mine && !n.equalsIgnoreCase("LANG"))
        continue;
      String version = String.valueOf(files[i].lastModified());
      if (version.equals(have.remove(n.toUpperCase())))
        continue;
      GRow t = new GRow(n);
      t.setArray(0, lines(files[i]));
      t.setText(1, version);
      rows.addRow(t);
    }
    if (!found && index == null)
      throw new Fail(RC_NOT_FOUND, "There are no tables for language " + id + ".");
    for (String n : have.keySet())
    {
      if (n.endsWith(suffix))
      {
        GRow t = new GRow(n);
        t.setArray(0, new String[0]);
        rows.addRow(t);
      }
    }
    return rows;
  }

  /**
   * version: "check" lists the update files [name, time, size, size]; "get" (a row of names)
   * answers the bytes int n, n * {name, int length, bytes}.
   */
  private void version(WCProcletRequest r, WCProcletResponse res) throws Fail
  {
    File dir = new File(data, "updates");
    GRow get = (GRow)r.get("get");
    if (get == null)
    {
      GRow rows = new GRow();
      File[] files = dir.listFiles();
      if (files != null)
      {
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++)
        {
          if (!files[i].isFile())
            continue;
          GRow f = new GRow();
          f.setText(0, files[i].getName());
          f.defineNumber(1, files[i].lastModified(), 0);
          f.defineNumber(2, files[i].length(), 0);
          f.defineNumber(3, files[i].length(), 0);
          rows.addRow(f);
        }
      }
      res.add("result", rows);
      return;
    }
    WCBufferedStream bs = new WCBufferedStream();
    bs.bufferInt(get.count());
    for (int i = 0; i < get.count(); i++)
    {
      File f = new File(dir, get.getText(i));
      if (!f.isFile() || !f.getParentFile().equals(dir))
        throw new Fail(RC_NOT_FOUND, "No update file " + get.getText(i) + ".");
      try
      {
        byte[] b = Files.readAllBytes(f.toPath());
        bs.bufferString(f.getName());
        bs.bufferInt(b.length);
        bs.buffer(b);
      }
      catch (IOException e)
      {
        throw new Fail(RC_SERVER, "Can not read " + f.getName() + ": " + e.getMessage());
      }
    }
    res.add("result", bs.toBytes());
  }

  /**
   * getcompcty: rows of companies, each 0 id, 1 name, 2 rows of countries [id, name].
   */
  private GRow companies()
  {
    GRow rows = new GRow();
    File f = new File(data, "companies.txt");
    String[] lines = f.exists() ? lines(f) : new String[0];
    for (int i = 0; i < lines.length; i++)
    {
      int eq = lines[i].indexOf('=');
      if (eq < 0 || lines[i].startsWith("#"))
        continue;
      String key = lines[i].substring(0, eq).trim(), value = lines[i].substring(eq + 1).trim();
      int dot = key.indexOf('.');
      String comp = dot < 0 ? key : key.substring(0, dot);
      GRow c = rows.findRow(0, comp);
      if (c == null)
      {
        c = textRow(comp);
        rows.addRow(c);
      }
      if (dot < 0)
        c.setText(1, value);
      else
      {
        GRow cty = textRow(key.substring(dot + 1));
        cty.setText(1, value);
        c.getRow(2).addRow(cty);
      }
    }
    return rows;
  }

  // ---------------------------------------------------------------------------------------------
  // exec checks

  /**
   * acctcheck parm: 0 the EMP row, 1 the account rows (name in column 1). When a form in the same
   * batch charges its expenses to accounts (CLM 35 EXPENSE), its expenses (or items) are checked
   * one by one: one charged to a closed account (code 2) or to none or one not in the table (code
   * 3) fails with 5002 and rows [code, expense, item or -1]. Otherwise an account row not open in
   * the account table fails with 5001 and rows [3, index, -1].
   */
  private void acctcheck(GRow parm, Call c) throws Fail
  {
    Map<String, String> table = accounts();
    GRow accts = parm.getRow(1), bad = new GRow();
    byte[] form = null;
    for (int i = c.index + 1; c.batch != null && i < c.batch.size() && form == null; i++)
      if (((WCProcletRequest)c.batch.elementAt(i)).get("data") instanceof byte[])
        form = (byte[])((WCProcletRequest)c.batch.elementAt(i)).get("data");
    GData d = new GData();
    if (form != null)
      d.setData(form);
    GRow exps = d.getRow("CLM").getText(35).equals("EXPENSE") ? d.getRow("EXP") : new GRow();
    for (int j = 0; j < exps.count(); j++)
    {
      GRow items = exps.getRow(j).getRow(46);
      for (int k = items.count() == 0 ? -1 : 0; k < items.count(); k++)
      {
        String a = (k < 0 ? exps.getRow(j) : items.getRow(k)).getText(24).trim();
        if (!open(table, a))
          bad.addRow(badRow(table.containsKey(a.toUpperCase()) ? 2 : 3, j, k));
      }
    }
    if (bad.count() > 0)
      throw new Fail(RC_EXPENSE_ACCOUNT, "An expense has no valid account.", bad);
    for (int i = 0; i < accts.count(); i++)
      if (!open(table, accts.getRow(i).getText(1)))
        bad.addRow(badRow(3, i, -1));
    if (bad.count() > 0)
      throw new Fail(RC_ACCOUNT, "An account is not valid.", bad);
  }

  private static GRow badRow(int code, int index, int item)
  {
    GRow b = new GRow();
    b.defineNumber(0, code, 0);
    b.defineNumber(1, index, 0);
    b.defineNumber(2, item, 0);
    return b;
  }

  private Map<String, String> accounts()
  {
    File f = new File(data, "accounts.txt");
    if (!f.exists())
      return null;
    Map<String, String> m = new HashMap<String, String>();
    String[] lines = lines(f);
    for (int i = 0; i < lines.length; i++)
    {
      int eq = lines[i].indexOf('=');
      if (eq > 0 && !lines[i].startsWith("#"))
        m.put(lines[i].substring(0, eq).trim().toUpperCase(), lines[i].substring(eq + 1).trim());
    }
    return m;
  }

  private static boolean open(Map<String, String> table, String account)
  {
    return table == null || "Y".equalsIgnoreCase(table.get(account.trim().toUpperCase()));
  }

  /**
   * mcencrypt: "E" makes a secret string (hex of the string, marked and padded, through the
   * project's triple DES with the server's key); "D" gives the string back and fails for anything
   * else.
   */
  private String secret(boolean encrypt, String s) throws Fail
  {
    WCCL cl = new WCCL();
    try
    {
      cl.init(encrypt, KEY);
    }
    catch (Exception e)
    {
      throw new Fail(RC_SERVER, "Cipher: " + e.getMessage());
    }
    if (encrypt)
    {
      byte[] b = (MARK + s).getBytes(StandardCharsets.UTF_8);
      int n = 8 - b.length % 8;
      byte[] in = Arrays.copyOf(b, b.length + n);
      Arrays.fill(in, b.length, in.length, (byte)n);
      byte[] out = new byte[in.length];
      cl.crypt(in, 0, in.length, out, 0);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < out.length; i++)
        sb.append(String.format("%02X", out[i] & 0xff));
      return sb.toString();
    }
    s = s.trim();
    if (s.length() == 0 || s.length() % 16 != 0 || !s.matches("[0-9A-Fa-f]+"))
      throw new Fail(RC_NOT_ENCRYPTED, "This is not an encrypted string.");
    byte[] in = new byte[s.length() / 2];
    for (int i = 0; i < in.length; i++)
      in[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    byte[] out = new byte[in.length];
    cl.crypt(in, 0, in.length, out, 0);
    int n = out[out.length - 1];
    boolean ok = n >= 1 && n <= 8;
    for (int i = out.length - n; ok && i < out.length; i++)
      ok = out[i] == n;
    String t = ok ? new String(out, 0, out.length - n, StandardCharsets.UTF_8) : "";
    if (!t.startsWith(MARK))
      throw new Fail(RC_NOT_ENCRYPTED, "This is not an encrypted string.");
    return t.substring(MARK.length());
  }

  // ---------------------------------------------------------------------------------------------
  // mail

  /**
   * Appends a mail to the mail file; a user id among the recipients stands for the user's email.
   */
  void mail(String[] to, String subject, String body)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; to != null && i < to.length; i++)
    {
      User u = user(to[i]);
      sb.append(i > 0 ? ", " : "").append(u == null ? to[i] : u.fullName().replaceAll(" +", " ") + " <" + u.get("email") + ">");
    }
    String text = "From: expense server\nTo: " + sb + "\nDate: " + new Date() + "\nSubject: " + subject + "\n\n"
      + body + "\n.\n";
    try
    {
      FileOutputStream out = new FileOutputStream(mailFile, true);
      out.write(text.getBytes(StandardCharsets.UTF_8));
      out.close();
    }
    catch (IOException e)
    {
      System.err.println("ExcServer: can not write " + mailFile + ": " + e);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // helpers

  static String str(WCProcletRequest r, String name)
  {
    Object o = r.get(name);
    return o instanceof String ? (String)o : "";
  }

  /**
   * The row at the path, or an empty one; the row itself is not changed.
   */
  private static GRow part(GRow r, int... path)
  {
    for (int i = 0; i < path.length; i++)
    {
      if (path[i] >= r.count() || !(r.field(path[i]) instanceof GRow))
        return new GRow();
      r = (GRow)r.field(path[i]);
    }
    return r;
  }

  private static GRow textRow(String text)
  {
    GRow r = new GRow();
    r.setText(0, text);
    return r;
  }

  /**
   * A file of the folder by its name, ignoring case.
   */
  private static File file(File dir, String name)
  {
    File f = new File(dir, name);
    String[] all = dir.list();
    for (int i = 0; !f.exists() && all != null && i < all.length; i++)
      if (all[i].equalsIgnoreCase(name))
        f = new File(dir, all[i]);
    return f;
  }

  private static File file(File dir, String name, boolean must) throws Fail
  {
    File f = file(dir, name);
    if (must && !f.isFile())
      throw new Fail(RC_NOT_FOUND, "No table " + name.substring(0, name.length() - 4) + ".");
    return f;
  }

  /**
   * The non-blank lines of a data file (UTF-8, else ISO-8859-1).
   */
  static String[] lines(File f)
  {
    List<String> all;
    try
    {
      try
      {
        all = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
      }
      catch (MalformedInputException e)
      {
        all = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
      }
    }
    catch (IOException e)
    {
      return new String[0];
    }
    List<String> l = new ArrayList<String>();
    for (String s : all)
      if (s.trim().length() > 0)
        l.add(s);
    return l.toArray(new String[0]);
  }
}
