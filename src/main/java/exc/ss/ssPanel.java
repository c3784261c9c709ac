package exc.ss;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GMessage;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

//==============================================
// ssPanel secrete string application panel
//==============================================
public class ssPanel extends GPanel
{

  // color and font definitions
  private static final Color  colorBack  = new Color(200, 216, 248);
  private static final Color  colorWarn  = Color.red.darker();
  private static final Color  colorTitle = Color.black;
  private static final Color  colorField = Color.blue;
  private static final Color  colorLabel = Color.black;
  private static final Font   fontWarn   = G.getFont("Dialog", Font.BOLD, 11);
  private static final Font   fontTitle  = G.getFont("Dialog", Font.BOLD, 11);
  private static final Font   fontLabel  = G.getFont("Dialog", Font.PLAIN, 11);
  private static final Font   fontNote   = G.getFont("Dialog", Font.ITALIC, 11);
  private static final Font   fontField  = G.getFont("Dialog", Font.BOLD, 11);

  // constants
  static private  final String  HTTP       = "HTTP";
  static private  final String  DIRECT     = "Direct";

  // static storage
  static private Clipboard         clipboard_ = null;

  // panel storage
  private GHost    host_       = null;
  private boolean  connected_  = false;
  private boolean  loggedin_   = false;

  // popup messages
  private GMessage apop_ = null;

  // panel objects
  private GText      txtConnect = null;
  private GCombo     cHost      = null;
  private GEntry     eURL       = null;
  private GEntry     eWURL      = null;
  private GEntry     eWCGI      = null;
  private GNumber    ePort      = null;
  private GButton    bHost      = null;
  private GText      txtLogin   = null;
  private GText      txtLoginQ  = null;
  private GButton    bLogin     = null;
  private GEntry     eUserid    = null;
  private GEntry     ePassword  = null;
  private GText      txtConvert = null;
  private GText      txtClipboard = null;
  private GButton    bConvert     = null;
  private GEntry     eString      = null;
  private GEntry     eResult      = null;

//----------------------------------------------
// panel constructor
//----------------------------------------------
public ssPanel()
{
  super(false);

  // panel size
  this.setSize(440, 270);

  // create messages
  apop_ = new GMessage("One moment please...", 4096);

  // get clipboard for static storage
  Toolkit tool = Toolkit.getDefaultToolkit();
  // The clipboard is static, so every panel constructed replaces it with the current system
  // clipboard.
  clipboard_   = tool.getSystemClipboard();
}

//----------------------------------------------
// GPanel.getMenuBar()
//
// Creates menu bar object, attaches passed
// frame as menu listener, and returns handle.
// This method is overriden to create unique menus.
//----------------------------------------------
public MenuBar getMenuBar(final GXFrame frame)
{

  // create menu bar object
  MenuBar menubar = new MenuBar();

  // create the File menu
  Menu menuFile = new Menu("File", true);
  menuFile.addActionListener(frame);
  menubar.add(menuFile);
  menuFile.add("Close");

  // return created menu
  return menubar;
}

//-----------------------------------------------
// GPanel.handleAction()
//
// Called from the frame when a menu action occurs.
//-----------------------------------------------
public void handleAction(final ActionEvent e)
{
  String  label, label3;

  // process action based on label contents
  label  = e.getActionCommand();
  // This throws if a command is shorter than three characters. The only menu item added is
  // "Close", which matches "Clo" below.
  label3 = label.substring(0,3);

  // action -> file close
  if (label3.equals("Clo"))
  {
    // Closing from the menu shuts down the same way as onClose.
    G.shutdown();
    return;
  }
}

//----------------------------------------------
// GPanel.onChange()
//
// Processes changes to controls on panel.  o1,
// o2, and o3 contain context sensitive information.
//----------------------------------------------
public boolean onChange(int msg, Object o1, Object o2, Object o3)
{
  int    rc;
  String userid, password;
  String url, host, wurl, wcgi;
  String str;
  double port;
  GRow   parm, flds, res;

  // process messages
  switch (msg)
  {
  // 100  close connection and start over
    case  100:
      setConnected(false);
      break;

  // 110  change host connection
    case  110:
      // o1 carries the selected combo text. Any value other than HTTP is treated as a direct
      // connection.
      host = (String)o1;
      if (host.equals(HTTP))
      {
        // The web and direct fields share rows, so exactly one of each pair must be visible.
        eWURL.setVisible(true);
        eURL.setVisible(false);
        eWCGI.setVisible(true);
        ePort.setVisible(false);
      }
      else
      {
        eWURL.setVisible(false);
        eURL.setVisible(true);
        eWCGI.setVisible(false);
        ePort.setVisible(true);
      }

      break;

  // 200  authenticate
    case  200:
      // The work happens in case 201, which closes this popup on every path.
      apop(apop_, "Authenticating...", 201);
      break;

  // 201  complete authenticate
    case  201:
      // optionally create connection
      if (!connected_)
      {
        // A host is built only when not yet connected. Once connected, host_ is reused, so
        // changing the connection fields needs message 100 first.
        host = cHost.getText();

        // using web host
        if (host.equals(HTTP))
        {
          wurl = eWURL.getText();
          wcgi = eWCGI.getText();

          // create host
          G.setHost(wurl, wcgi);
        }
        // using direct connection
        else
        {
          url  = eURL.getText();
          // GNumber returns a double. It is cast to int for the port, and setDecimal(0) keeps the
          // value whole.
          port = ePort.getNumber();

          // create host
          G.setHost(url, (int)port);
        }

        // get host reference
        host_ = G.getHost();
      }

      // get userid and password
      userid   = eUserid.getText();
      password = ePassword.getText();

      // setup host userid and password
      host_.setUserid(userid);
      host_.setPassword(password);

      // authenticate through host
      // acquire parameter set
      parm = new GRow();
      // The logon parameters are sent as userid first, then password.
      parm.addText(userid);
      parm.addText(password);

      // authenticate
      rc = host_.exec("mcuserlogon", parm);

      // close popup message
      apop_.close();

      // check result
      if (rc == 0)
      {
        // set current status
        setConnected(true);
        // A successful logon also marks the connection made. A failed one leaves connected_
        // unchanged, so a retry while unconnected builds a new host.
        setLoggedIn(true);
      }
      else
      {
        // The host's last message text is shown to the user.
        errorBox(host_.getText());
        setLoggedIn(false);
      }
      break;

  // 300  convert
    case  300:
      apop(apop_, "Converting...", 301);
      break;

  // 301  completing converting
    case  301:
      // build parameter set
      parm = new GRow();
      // Slot 0 holds the mode letter and row 1 holds the input string. "D" is tried first.
      parm.setText(0, "D");

      // (group 1) key group
      flds = parm.getRow(1);
      flds.addText(eString.getText());

      // perform convert
      rc = host_.exec("mcencrypt", parm);

      if (rc == 0)
      {
        // Text 0 of the result row is the converted string. It goes to both the result field and
        // the system clipboard.
        res = (GRow)host_.getResult();
        str = res.getText(0);
        eResult.setText(str);

        // move to clipboard
        clipboard_.setContents(new StringSelection(str), null);

        apop_.close();
        break;
      }

      // might be encrypting instead
      parm.setText(0, "E");
      rc = host_.exec("mcencrypt", parm);

      if (rc == 0)
      {
        res = (GRow)host_.getResult();
        str = res.getText(0);
        eResult.setText(str);

        // move to clipboard
        clipboard_.setContents(new StringSelection(str), null);

        apop_.close();
        break;
      }

      // The popup is closed before the error box is opened.
      apop_.close();
      errorBox(host_.getText());
      break;
  }

  // Every message, including unknown ones, reports handled.
  return true;
}

//----------------------------------------------
// GPanel.onClose()
//
// Called just prior to the application closing.
//----------------------------------------------
public boolean onClose(final Object o1)
{

  G.shutdown();

  return true;
}

//-----------------------------------------------
// GPanel.onOpen()
//
// Called just prior to the panel being opened.
//-----------------------------------------------
public boolean onOpen()
{
  String  url, wurl, wcgi;
  int     port;

  // get reference to current host
  host_ = G.getHost();

  // no host- nulify host elements
  if (host_ == null)
  {
    setConnected(false);
  }
  else
  {
    // A non-empty SYS@URL selects a direct connection. Otherwise the web fields are filled.
    url   = G.vars.getText("SYS@URL");
    port  = (int)G.vars.getNumber("SYS@PORT");
    wurl  = G.vars.getText("SYS@WURL");
    wcgi  = G.vars.getText("SYS@WCGI");

    // using direct connection
    if (url.length() > 0)
    {
      cHost.setText(DIRECT);
      eURL.setText(url);
      ePort.setNumber(port);
      // This reuses the combo change handler to show the fields that match the restored mode.
      onChange(110, DIRECT, null, null);
    }
    // using http connection
    else
    {
      cHost.setText(HTTP);
      eWURL.setText(wurl);
      eWCGI.setText(wcgi);
      onChange(110, HTTP, null, null);
    }

    // set current status
    setConnected(true);
    setLoggedIn(false);
  }

  return true;
}

//-----------------------------------------------
// GPanel.onStart()
//
// Called just prior to the panel being displayed
// allows for one time initialization.
//-----------------------------------------------
public void onStart()
{
  int      i, j, col1, col2, yDelta, cum;

  // panel margin and delta
  col1   = 80;
  // col2 is 330, the column used for the buttons and status text.
  col2   = col1 + 250;

  // line positions
  int[] line  = new int[20];
  // line[i] = 20 + 19*i, for example line[3] = 77. Rows used here reach index 10, well inside the
  // 20 slots.
  yDelta = 19;
  cum    = 20;

  for (i = 0;i < line.length;i++)
  {
    line[i]  = cum;
    cum      += yDelta;
  }

  // set title
  this.setTitle("Secret String");

  // panel background
  GGroupbox  grp = new GGroupbox();
  grp.setBackground(colorBack);
  grp.setBorder(Color.gray);
  grp.setResize(192);
  this.add(left() + 5, top() + 5, right() - 10, bottom() - 40, grp);

  // step 1
  j = 0;

  // define credentials
  txtConnect = new GText("1. Create Connection");
  txtConnect.setFont(fontTitle);
  txtConnect.setForeground(colorTitle);
  this.add(col1, line[j], 0, 0, txtConnect);
  j++;

  cHost = new GCombo();
  cHost.setLabel("Connect via:");
  cHost.setFont(fontLabel);
  cHost.setSearch(true);
  cHost.setEntry(false);
  cHost.add(HTTP);
  cHost.add(DIRECT);
  cHost.setProtect(true);
  cHost.setMessage(110);
  this.add(col1, line[j], 60, 18, cHost);
  j++;

  // WURL and URL occupy the same row. Case 110 decides which one shows.
  eWURL = new GEntry();
  eWURL.setLabel("WURL:");
  eWURL.setFont(fontLabel);
  eWURL.setVisible(false);
  eWURL.setProtect(true);
  this.add(col1, line[j], 200, 18, eWURL);

  eURL = new GEntry();
  eURL.setLabel("URL:");
  eURL.setFont(fontLabel);
  eURL.setVisible(false);
  eURL.setProtect(true);
  this.add(col1, line[j], 200, 18, eURL);
  j++;

  // WCGI and Port likewise share a row.
  eWCGI = new GEntry();
  eWCGI.setLabel("WCGI:");
  eWCGI.setFont(fontLabel);
  eWCGI.setVisible(false);
  eWCGI.setProtect(true);
  this.add(col1, line[j], 200, 18, eWCGI);

  ePort = new GNumber();
  ePort.setLabel("Port:");
  ePort.setFont(fontLabel);
  ePort.setVisible(false);
  ePort.setDecimal(0);
  ePort.setProtect(true);
  this.add(col1, line[j], 200, 18, ePort);

  // connection buttons
  bHost = new GButton("Change");
  bHost.setMessage(100);
  // line[j-2] is line[1], beside the connection combo.
  this.add(col2, line[j-2], 0, 0, bHost);
  j++;

  // step 2
  txtLogin = new GText("2. Authenticate");
  txtLogin.setFont(fontTitle);
  txtLogin.setForeground(colorTitle);
  this.add(col1, line[j], 0, 0, txtLogin);
  txtLoginQ = new GText("Authenticated");
  txtLoginQ.setFont(fontWarn);
  txtLoginQ.setForeground(colorWarn);
  txtLoginQ.setVisible(false);
  this.add(col2, line[j], 0, 0, txtLoginQ);
  j++;

  eUserid = new GEntry();
  eUserid.setLabel("Userid:");
  eUserid.setFont(fontLabel);
  this.add(col1, line[j], 200, 18, eUserid);
  j++;

  ePassword = new GEntry();
  ePassword.setLabel("Password:");
  ePassword.setFont(fontLabel);
  ePassword.setPassword(true);
  this.add(col1, line[j], 200, 18, ePassword);

  // authenticate button
  bLogin = new GButton("Authenticate");
  bLogin.setMessage(200);
  // line[j-1] places the button beside the userid field.
  this.add(col2, line[j-1], 0, 0, bLogin);
  j++;

  // step 3
  txtConvert = new GText("3. Convert string");
  txtConvert.setFont(fontTitle);
  txtLogin.setForeground(colorTitle);
  this.add(col1, line[j], 0, 0, txtConvert);
  j++;

  eString = new GEntry();
  eString.setLabel("String:");
  eString.setFont(fontLabel);
  eString.setProtect(true);
  this.add(col1, line[j], 200, 0, eString);
  j++;

  eResult = new GEntry();
  eResult.setLabel("Result:");
  eResult.setFont(fontLabel);
  eResult.setProtect(true);
  this.add(col1, line[j], 200, 0, eResult);
  j++;

  // convert button
  txtClipboard = new GText("Result will be copied to the clipboard.");
  txtClipboard.setFont(fontNote);
  txtClipboard.setForeground(colorTitle);
  this.add(col1, line[j], 0, 0, txtClipboard);

  bConvert = new GButton("Convert");
  bConvert.setMessage(300);
  // Convert stays disabled until a logon succeeds through setLoggedIn.
  bConvert.setEnabled(false);
  // line[j-2] places the button beside the string field.
  this.add(col2, line[j-2], 0, 0, bConvert);
}

//-----------------------------------------------
// setConnected() sets connection status
//-----------------------------------------------
private void setConnected(final boolean c)
{
  connected_ = c;

  // Connection fields are protected while connected. Disconnecting also logs out.
  cHost.setProtect(c);
  eWURL.setProtect(c);
  eWCGI.setProtect(c);
  eURL.setProtect(c);
  ePort.setProtect(c);

  if (!c)
  {
    setLoggedIn(false);
  }
}

//-----------------------------------------------
// setConvertable() sets status of conversion
//-----------------------------------------------
private void setConvertable(final boolean c)
{
   // The input string is editable only while conversion is possible.
   eString.setProtect(!c);
   bConvert.setEnabled(c);
}

//-----------------------------------------------
// setLoggedIn() sets status of login
//-----------------------------------------------
private void setLoggedIn(final boolean l)
{
  loggedin_ = l;

  txtLoginQ.setVisible(l);
  eUserid.setProtect(l);
  ePassword.setProtect(l);
  // The logon button is enabled only while logged out.
  bLogin.setEnabled(!l);
  setConvertable(l);
}

//-----------------------------------------------
}
