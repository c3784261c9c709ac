/*
 * Drives sign-on for the client. The panel takes a user ID and password, or the user of a session,
 * and sends one batched request through host_ that signs on and fetches preparation data, profile,
 * work list, code versions, configuration, language tables and prefill data; launchIt then loads
 * that data and opens the list panel. While the panel is shown, message 800 runs a data-only batch
 * for the last saved user, and the sign-in click waits for it through postDone_ and reuses its
 * results when the same user signs in. Outside applets the batch can also compare local files with
 * the server's code versions, then download, unpack and time-stamp updates before shutting down.
 * Offline sign-on rebuilds the session from config.pro, user.pro and prefill.pro instead.
 */
package exc.fe;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.client.GHost;
import exc.client.WCRole;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCheckbox;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GFilterInt;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXFrame;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MenuBar;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netscape.security.PrivilegeManager;

public class FeLogon extends GPanel {
  GDate ddd;

  private static final String DISK_SPACE_FILE = "SPACE.TMP";

  /**
   * Request types for logonProd and launchIt. RT_LOG sends only the sign-on, RT_PROCESS only the
   * data requests with no sign-on, and RT_ALL both. RT_REG comes from launchItReg and loads
   * settings without saving the profile or opening the list panel.
   */
  private static final int RT_LOG = 1;
  private static final int RT_PROCESS = 2;
  private static final int RT_ALL = 3;
  private static final int RT_REG = 4;                              // registration
  /**
   * INCOMPLETE marks postDone_ while the background logon runs. COMPLETE, RERUN, EXIT and PAUSE
   * are the results returned by checkForUpdates and applyUpdates.
   */
  private static final int INCOMPLETE = -9999;
  private static final int COMPLETE = 0;
  private static final int RERUN = 1;
  private static final int EXIT = 2;
  private static final int PAUSE = 3;

  /**
   * Runtime archives are unpacked under jrenew. A jredelete folder found at update-check time is
   * emptied and removed.
   */
  private static final String JRE_DIRECTORY = "jre";
  private static final String JRE_NEW = "jrenew";
  private static final String JRE_DELETE = "jredelete";
  private static final String JRE_ZIP = "jre.zip";

  private static final String PREFIX = "exc";
  private static final String CONFIG = "config.pro";

  /**
   * dir_ and sep_ are set by checkForUpdates. ensureDirectory uses sep_, so unpacking must follow
   * an update check in the same process, which applyUpdates does.
   */
  private static File dir_ = null;
  private static String sep_ = null;
  private static String ans_ = null;

  /**
   * Platform archive prefix chosen in checkForUpdates: jre_mac when getOS returns 2, jre_win for
   * every other value.
   */
  private String jrename_ = null;

  private GEntry fUserID = null;
  private GEntry fPass = null;
  private Frame frame_ = null;

  private static final int cyCell = 18;
  private static final int yDelta = cyCell + 1;

  /**
   * Filled by checkForUpdates and read by applyUpdates: the names to download and, at the same
   * index, the server time to record for each file.
   */
  private GRow files2get_ = null;
  private GRow times2get_ = null;

  private FeProgress progress_ = null;
  GMessage mm;

  private GHost host_ = null;
  private GRow langPro_ = null;
  private String langCode_ = null;
  private GRow codeVersion_ = null;
  /**
   * Result of the background logon: INCOMPLETE while it runs, 0 on success, 1 on failure or when
   * it is not run, and 2 when waitPostDone gave up waiting.
   */
  private int postDone_ = INCOMPLETE;
  /**
   * Offline checkbox. It is created only when both config.pro and user.pro exist, and when ticked,
   * sign-in goes through logonOffline.
   */
  private GCheckbox off = null;
  /**
   * Threads returned by postMessage. stopThreads stops the live ones at shutdown.
   */
  private GVector threads_ = null;
  /**
   * User ID the background logon succeeded for. Signing in with the same ID, ignoring case, sends
   * only the logon request.
   */
  private String lastuser_ = null;
  
  /**
   * False only when SYS@REGHELP is N. The panel is then ADY pixels shorter, and the registration,
   * help and offline controls are not added.
   */
  protected boolean reghelp_;
  protected static final int ADY = 80;
  
  private GCombo fTestU = null;

  private static final int TEMPLOYEE = 0;
  private static final int TDATAENTRY = 1;
  private static final int TAPPROVER = 2;
  private static final int TEXCEPTION_PROCESSOR = 3;
  private static final int TPOST_AUDITOR = 4;

  private String[] testroles_ = null;

  /**
   * Session ID, from ZSESS in an applet or SYS@SESSIONID otherwise. When it is non-empty,
   * hasLogPanel_ is false and no background logon is posted.
   */
  private static String sess_ = null;
  protected static String user_ = null;
  private String pass_ = null;
  /**
   * Names and server times of matched files that have no time file yet. They are written once a
   * download arrives, or straight away when nothing needs downloading.
   */
  private long[] saveTime_ = null;
  private String[] saveName_ = null;
  private int saveCount_ = 0;
  protected static String ulab_ = null;

  /**
   * In an applet, false when the document base has no host; sign-in then goes offline.
   */
  private boolean appconn_ = true;
  private boolean hasLogPanel_ = true;
  /**
   * Registration profile built by FeReg or returned by proffill, handed to FeProfile in case 201.
   */
  private GRow profile_ = null;

  private Font font1 = null;
  private Font font1a = null;
  private Font font2 = null;
  private Color instColor = null;

  private static final int LOG = 0;
  private static final int PREP = 1;
  private static final int PROF = 2;
  private static final int LIST = 3;
  private static final int CODE = 4;
  private static final int CFG = 5;
  private static final int LANG = 6;
  private static final int PRE = 7;
  // batch result index per request: log prep profile worklist code config lang prefill
  private static int[] res_ = new int[8];
  /**
   * First row of config.pro, read during a data batch. Its rows are cut to three columns for the
   * getConfig request, and it is added to the cache together with the returned profiles.
   */
  private GRow cfgFile_ = null;
  // kept from the pre-logon (RT_PROCESS): the RT_LOG sign-on of the same user goes on with them
  private GRow profile = null, config = null, worklist = null, setup = null;
  private String name = null;

  /**
   * Points at the most recently constructed panel.
   */
  protected static FeLogon fe = null;
  /**
   * True when SYS@ERSSSO is Y. The user ID is then read from user.file instead of the panel, and
   * error 1115 leads to registration.
   */
  private static boolean amx_ = false;
  private static boolean ss_ = false;

  /**
   * FeLogon constructor comment.
   */
  //----------------------------------------------------------
  public FeLogon() {
    super(false);
    fe = this;
    chkSwizzle();

    // A page whose URL has no host, such as a local file URL, counts as not connected.
    if (GUtil.isApplet())
      appconn_ = GUtil.app_.getDocumentBase().getHost().length() > 0;

    // remove any tables.pro file
    GUtil.deleteFile("tables.pro");

    if (GUtil.fileExists(CONFIG) && GUtil.fileExists("user.pro"))
      off = new GCheckbox();

    host_ = G.getHost();

    // Message 801 copies the offline page to the home directory on its own posted thread.
    if (GUtil.isApplet() && appconn_)
      addThread(postMessage(801));

    ss_ = G.vars.getText("SYS@ERSSSO").equals("Y");
    
    reghelp_ = !G.vars.getText("SYS@REGHELP").equals("N");
    
    if (GUtil.isApplet())
      sess_ = G.vars.getText("ZSESS");
    else
      sess_ = G.vars.getText("SYS@SESSIONID");

    // Only a panel shown for typed sign-on runs the background logon (800). waitPostDone treats a
    // panel-less start as a finished, failed pre-logon.
    hasLogPanel_ = sess_.length() == 0;

    if (hasLogPanel_) {
      // Height is 273, or 193 when the registration help is hidden.
      setSize(400,273-(reghelp_ ? 0 : ADY));
      addThread(postMessage(800));
    } else {
      setSize(300,150);
    }
  }

  //----------------------------------------------------------
  private void addThread(Thread t) {
    if (threads_ == null)
      threads_ = new GVector(20);

    threads_.addElement(t);
  }
  
  // return 0=updates applied, 1=try again
  //----------------------------------------------------------
  private int applyUpdates() throws Exception {
    // Downloads files2get_ over a new host connection, with progress_ showing the transfer, then
    // writes each file by its kind. Returns RERUN when getCode reports 1 and COMPLETE after every
    // file is written. Each thrown message starts with a two-digit code that stays in the text
    // shown by message 901.
    GHost nh = G.getNewHost();
    
    nh.setProgress(4096, progress_);
    int cstat = nh.getCode(files2get_); 

    if (cstat == 1)
      return RERUN;

    if (cstat != 0)
      throw new Exception("03Downloading update files failed. Msg=" + nh.getText());
      
    byte[] buf = (byte[])nh.getResult();
    WCBufferedStream sb = new WCBufferedStream();
    sb.setBuffer(buf);
    int num = 0;

    try {
      // The reply holds a file count, then for each file a name string, a length and that many
      // bytes.
      num = sb.unbufferInt();
    } catch (WCBufferException e) {
      throw new Exception("04" + e.getMessage());
    }

    // Times held back by checkForUpdates are written only now that the download has arrived.
    for (int i=0; i < saveCount_; i++)
      saveFileTime(saveName_[i], saveTime_[i]);

    for (int i=0; i<num; i++) {
      String fname="";
      int len=0;

      try {
        fname = sb.unbufferString();
        len = sb.unbufferInt();
        buf = sb.unbuffer(len);
      } catch (WCBufferException e) {
        throw new Exception("05" + e.getMessage());
      }

      int flen = fname.length();
      
      // The name must be longer than the three-character prefix, so that the kind digit at index 3
      // exists.
      if (flen <= PREFIX.length())
        throw new Exception("11File (" + fname + ") name too short.");

      // Names whose canonical path leaves the working directory, such as ../x, are rejected before
      // anything is written.
      checkInsideDir(fname);

      try {
        // Runtime archive: any earlier jrenew tree is removed, then the archive is unpacked under
        // jrenew with its folders.
        if (fname.startsWith(jrename_)) {
          saveFile(fname,buf);
          //delete jrenew, if it exists
          File f = new File(JRE_NEW);
          if (f.exists()) {
            deleteDirectory(f,true);
            f.delete();
          }
          unzipFile(fname,true,true);        
          // The archive is cut to one space byte rather than deleted. checkForUpdates still finds
          // the name, and with a time file present it compares times instead of sizes.
          saveFile(fname,new byte[] {0x20});       //truncate the unpacked archive
          saveFileTime(fname, (long)times2get_.getNumber(i));

        } else {
          // The digit after the prefix selects the handling; for example exc1abc.zip is kind 1.
          char ver = fname.charAt(PREFIX.length());          
          double curFileTime = times2get_.getNumber(i);

          switch (ver) {
            case '0' : { 
              //save with the last three characters replaced by "new"
              String newname = fname.substring(0,flen-3) + "new";
              saveFile(newname,buf);
              saveFileTime(fname, (long)curFileTime);
              break;
            }case '1' : {  
              saveFile(fname,buf);
              // Kind 1 unpacks every entry into the working directory with its folder path
              // dropped, then truncates the archive like the runtime case.
              unzipFile(fname,false,false);
              saveFile(fname,new byte[] {0x20});
              saveFileTime(fname, (long)curFileTime);
              break;
            }case '2' : {       
              saveFile(fname,buf);
              // Kind 2 keeps the entry folders and creates them as needed.
              unzipFile(fname,true,false);
              saveFile(fname,new byte[] {0x20});
              saveFileTime(fname, (long)curFileTime);
              break;
            }default : {  
              throw new Exception("12File (" + fname + ") must start with " + PREFIX + " followed by 0,1 or 2");
            }
          }
        }
      } catch (java.io.IOException e) {
        throw new Exception("06IOException file="+fname+". Msg=" + e.getMessage());
      }
    }
    
    return COMPLETE;
  }

  // return 0=up to date, 2=exit, 3=download started
  //----------------------------------------------------------
  private int checkForUpdates(GRow serverFileInfo, GMessage mm) throws Exception {
    // Server rows give name, time, download size and file size in columns 0 to 3. Returns COMPLETE
    // when nothing is needed, and EXIT when the folder is read-only, the user declines or space is
    // short. Returns PAUSE once the progress panel is up; message 900 then starts the download.
    dir_ = new File(System.getProperty("user.dir"));
    sep_ = System.getProperty("file.separator"); // / or \
    int size = serverFileInfo.count();
    GRow clientFileInfo = new GRow();
    String path2sfile = null;
    double sdate=0.0;    
    StringBuffer fullName = new StringBuffer(100);

    //get client file names
    String[] files = dir_.list();
    int ccount = 0;
    int className = 0;
    File f = new File(JRE_DELETE);

    switch (G.getOS()) {
      case 2: {
        jrename_="jre_mac";
        break;
      }
      default : {
        jrename_="jre_win";
        break;
      }
    }

    // A leftover jredelete folder is emptied and then removed.
    if (f.exists()) {
      deleteDirectory(f,false);
      f.delete();
    }

    for (int i=0; i<files.length; ++i) {
      fullName.setLength(0);

      //pare down to essential types of files
      boolean p = files[i].startsWith(PREFIX);
      // Local runtime files are all listed under the platform's archive name, so a file named
      // jre_win2.zip counts as jre_win.zip.
      boolean j = files[i].startsWith(jrename_);

      if (j || p) {
        GRow clientFile = new GRow();

        if (j) {
          fullName.append(jrename_);
          fullName.append(".zip");
        } else {
          fullName.append(files[i]);
        }

        clientFile.setText(0,fullName.toString());
        File cf = new File(files[i]);
        clientFile.setNumber(1,cf.lastModified());
        clientFile.setNumber(2,cf.length());
        clientFileInfo.add(clientFile);
      }
    }//end for (int i=0; i<files.length; ++i)

    int csize = clientFileInfo.count();

    //checking against server files
    GRow server2get = new GRow();
    GRow arg = null;    
    int count2get = 0;
    int index2get = 0;
    long stime = 0;
    times2get_ = new GRow();
    long cftime = 0;
    long cfsize = 0;

    saveTime_ = new long[size];
    saveName_ = new String[size];
    saveCount_ = 0;
    boolean[] rv = new boolean[1];

    for (int i=0; i<size; ++i) {
      boolean match = false;
      GRow sfile = serverFileInfo.getRow(i);
      String name = sfile.getText(0);
      // Runtime archives for the other platform are skipped entirely.
      if (!name.startsWith("jre_") || name.startsWith(jrename_)) {
        for (int j=0; j<csize; ++j) {
          GRow cfile = clientFileInfo.getRow(j);
          String cname = cfile.getText(0);
          if (name.equalsIgnoreCase(cname)) {
            match = true;
            boolean rebase = false;
            // Reads the stored server time. rv[0] tells whether a time file existed, and the local
            // modification time is the fallback.
            cftime = loadFileTime(name,(long)cfile.getNumber(1),rv);
            if (!rv[0]) {
              saveName_[saveCount_] = name;
              saveTime_[saveCount_] = (long)sfile.getNumber(1);
              saveCount_++;
            }
            // With a stored time, the file is fetched when the server is newer: stored 1000
            // against server 1200 fetches. Without one, it is fetched when the server size is
            // non-zero and differs from the local length.
            if (rv[0]) {
              if (cftime < (long)sfile.getNumber(1))
                rebase = true;
            } else {
              double sfsize = sfile.getNumber(3);
              if (sfsize != 0 && sfsize != cfile.getNumber(2)) {
                rebase = true;
              }
            }

            if (rebase) {
              server2get.setText(count2get, name);
              times2get_.setNumber(count2get, sfile.getNumber(1));
              count2get++;
              // Column 2 adds to the byte total that is shown to the user and used in the disk
              // check.
              index2get += sfile.getNumber(2);
            }
            break;
          }
        }
        if (!match) {
          // files missing on the client are downloaded, except jre files when
          // the jre directory is already at least as new as the server file
          if (!name.startsWith(JRE_DIRECTORY) || !(new File(JRE_DIRECTORY).lastModified()>=sfile.getNumber(1))) {
            server2get.setText(count2get, name);
            times2get_.setNumber(count2get, sfile.getNumber(1));
            index2get += sfile.getNumber(2);
            count2get++;
          }
        }
      }
    }
    files2get_ = server2get;
    size = server2get.count();

    // Nothing to fetch, so times for files without a time file are recorded now; later checks then
    // compare times.
    if (size == 0) {
      //if the file times for prefixed files were zero, save off the server time
      for (int i=0; i < saveCount_; i++)
        saveFileTime(saveName_[i], saveTime_[i]);

      return(COMPLETE);
    }

    // Closes the message panel passed in before any dialog appears.
    mm.close();

    if (!dir_.canWrite()) {
      errorBox(G.gs_q("CUA"));
      return(EXIT);
    } else {
      ans_ = "";
      // ans_ is cleared before the confirm box, and the answer is read back through getClose.
      messageBox(G.gs_q("LSU"), G.gss("TRT",f(index2get / 1024)), 531, -1, "copy2.gif");

      if (!getClose().equals(GPanel.YES)){
        infoBox(G.gs_q("EA1"),G.gs_q("RAA"));
        return(EXIT);
      }

      int diskBytes = getDiskBytes();

      // getDiskBytes returns megabytes, or -1 to skip this check. 40 percent headroom is required:
      // a 50,000,000-byte download needs 70 MB, so 60 MB free refuses.
      if (diskBytes >= 0 && (diskBytes*1E06 < (index2get*1.4))) {
        errorBox(G.gs_q("IDS"), G.gss("YNB", f(index2get*2/1024)));
        return(EXIT);
      }

      progress_ = new FeProgress();
      progress_.setStart(System.currentTimeMillis());
      // The progress panel carries message 900, which posts 901 to run applyUpdates on its own
      // thread.
      apop(progress_, "", 900);
      return(PAUSE);
    }
  }

  //----------------------------------------------------------
  private void chkSwizzle() {
    // When the class name contains .exc. or .exs. after position 0, the text up to and including
    // that dot becomes the qualifier: a.b.exc.fe.FeLogon gives a.b. A name starting with exc. sets
    // nothing.
    String cname = this.getClass().getName();
    int p1 = cname.indexOf(".exc.");
    int p2 = cname.indexOf(".exs.");
    int p = -1;

    if (p1 > 0)
      p = p1;
    else if (p2 > 0)
      p = p2;

    if (p != -1) {
      String qual = cname.substring(0,p+1);
      G.setQualifier(qual);
      WCBufferedStream.setQualifier(qual);
    }
  }

  //----------------------------------------------------------
  private void createVisuals() {
    // Builds the sign-in panel. The message ids set on the buttons and links select the onChange
    // case that each one triggers.
    int cxEntry = 150;
    int cxPrompt = 50;
    int y = 60;
    int cxButton = 50;
    int x = cxPrompt+90;
    GText t = new GText();
    t.setBackground(G.COLOR_PANEL_BACKGROUND);
    t.setBorderStyle(3);
    add(40,50,320,200 - (reghelp_ ? 0 : ADY),t);

    // Each SYS@LOGO entry has the form x^y~image. A malformed entry stops the remaining logos from
    // being added, and no error is shown.
    String[] logos = G.vars.getArray("SYS@LOGO");

    if (logos.length > 0) {
      try {
        for (int i=0; i < logos.length; i++) {
          String[] toks1 = GUtil.getTokens(logos[i], '~');
          String[] toks2 = GUtil.getTokens(toks1[0], '^');
          GPicture pic = new GPicture(toks1[1]);
          add(GUtil.str2int(toks2[0]), GUtil.str2int(toks2[1]), pic);
        }
      } catch (Exception e) {}
    } else {
      // Without configured logos, a default mark is drawn from coloured boxes and a rule, with the
      // SYS@SUB text beside it.
      int yt = 19;
      int xt = 15;

      GText logo = new GText();
      logo.setBackground(Color.green);
      add(xt,yt,20,20,logo);
      logo = new GText();
      logo.setBackground(Color.red);
      add(xt+5,yt-10,20,20,logo);

      logo = new GText();
      logo.setBackground(instColor);
      GXItem horbar = logo;
      add(xt-5+20,yt-5+20-6,335,1,logo);

      logo = new GText();
      logo.setBackground(instColor);
      add(horbar.right(),yt-5+20-6,3,5,logo);

      logo = new GText();
      logo.setBackground(instColor);
      add(xt-5,yt-5,20,20,logo);

      logo = new GText(G.vars.getText("SYS@SUB"));
      logo.setForeground(instColor);
      logo.setFont(font1);
      add(60,10,logo);
    }

    GButton b = new GButton(G.gs_q("EXT"));
    b.setMessage(300);
    add(t.right()-cxButton-5,t.bottom()-cyCell-5,cxButton,cyCell, b);

    // sign in
    GXItem v = new GText(G.gs_q("SGN"), 2);
    v.setFont(font1a);
    add(x-cxPrompt+15,y-1,v);
    x += cxPrompt;

    fUserID = new GEntry();

    // logon as logic
    GRow lp = GRow.loadFile("local.pro");
    // Column 0 of local.pro holds the last user ID, shown as the default.
    if (lp != null)
      fUserID.setText(lp.getText(0));
    ulab_ = G.gs_q("UID");
    // SYS@ULAB, when set, replaces the user-ID label, which also appears in the blank-field error.
    String ulab = G.vars.getText("SYS@ULAB");
    if (ulab.length() > 0)
      ulab_ = ulab;
    fUserID.setLabelc(ulab_);
    add(x,y,cxEntry,cyCell,fUserID);
    y += yDelta;

    fPass = new GEntry();
    fPass.setLabelc(G.gs_q("PWD"));
    fPass.setPassword(true);
    add(x,y,cxEntry,cyCell,fPass);

    GButtonGroup bg = new GButtonGroup();
    add(bg);
    x = x-cxPrompt;

    y += 10;
    y += yDelta;
    int cx = 200;

    b = new GButton(G.gs_q("SGX"));
    // Sign-in sends message 100 and is the default button of the group.
    b.setMessage(100);
    add(x,y,cx,20, b);
    bg.add(b);
    bg.setDefault(b);

    if (reghelp_) {
      y += yDelta;
      y += yDelta;
      y += yDelta;
      GXItem h = new GText(G.gs_q("NUR"), 2);
      h.setFont(font1a);

      add(x-5,y+2-3,h);
      b = new GButton(G.gs_q("NRG"));
      b.setMessage(200);
      add(x,y,cx,20, b);

      y += yDelta;
      y += yDelta;
      x += 45;
      GXItem b2 = new GText(G.gs_q("TSG"), 2);
      b2.setFont(font1a);
      add(x,y+1,b2);
      x += 15;
      // The link text sends message 700, which opens the help panel.
      GXItem b3 = new GText("<L>700/" + G.gs_q("HIH") + "</L>");
      b3.setForeground(instColor);
      b3.setFont(font2);
      add(x-10,y+2,b3);
      
      if (off != null) {
        // Ticking sends message 500, which falls to the default case of onChange. The box's state
        // is read at sign-in.
        off.setMessage(500);
        add(t.left(), t.bottom(), off);
        off.setLabel(G.gs_q("WOF"));
      }
    }

    if (fUserID != null) {
      fUserID.setProtectPanel(false);
      fPass.setProtectPanel(false);
      fUserID.setEnabled(true);
      fPass.setEnabled(true);
      // Focus goes to the password field when a user ID was prefilled.
      setCursor(fUserID.isBlank() ? fUserID : fPass);
    }

    if (off != null) {    
      off.setProtectPanel(false);
      off.setEnabled(true);
    }
  }

  // files are written relative to the working directory and must stay inside it
  //----------------------------------------------------------
  private void checkInsideDir(String fname) throws Exception {
    // Canonical paths resolve .. and links. The separator is appended so that a sibling folder
    // such as work2 does not pass as inside work.
    String base = new File(System.getProperty("user.dir")).getCanonicalPath();
    String path = new File(fname).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;

    if (!path.startsWith(prefix))
      throw new Exception("08File (" + fname + ") is outside " + base);
  }

  //----------------------------------------------------------
  private boolean deleteDirectory(File f, boolean deleteFail) throws Exception {
    // Deletes the contents depth-first; the folder itself is left for the caller. With deleteFail
    // false, entries that cannot be deleted are skipped, and with it true the first failure
    // throws. Returns true whenever it returns.
    String[] list = f.list();
    File fn = null;

    for (int i = 0; i < list.length; i++) {
      fn = new File(f, list[i]);

      if (fn.isDirectory()) {
        deleteDirectory(fn,deleteFail);
      }
      if (!fn.delete()) {
        if (deleteFail) {
          throw new Exception("07DeleteFile(" + list[i] + ") failed.");
        }
      }
    }
    return(true);           
  }

  //----------------------------------------------------------
  private void doLogonMsg() {
    // Shows D:LOGONMSG at most once per day, using the date in column 2 of local.pro. launchIt
    // calls initLocalPro first, so local.pro exists here, and a new user's row starts without a
    // date.
    String msg = G.vars.getText("D:LOGONMSG");
    if (msg.length() == 0)
      return;

    GRow lp = GRow.loadFile("local.pro");
    double lpd = lp.getDate(2);

    WCDate d = new WCDate();
    if (d.getDate() == lpd)
      return;

    // The message is wrapped to 80 columns before display.
    msg = host_.wordWrap(0, msg, 80);
    
    infoBox(G.gs_q("LMG") + " " + d.getMDY() + " " + d.format(10, ':'), msg);
    lp.setDate(2, d.getDate());
    lp.saveFile("local.pro");
  }

  //----------------------------------------------------------
  private GRow ensure(GRow r) {
    if (r == null)
      r = new GRow();

    return(r);
  }

  //----------------------------------------------------------
  private String ensureDirectory(String fname) throws Exception {
    // zip entry names with /'s need their subfolders created
    int index = fname.indexOf('/');

    if (index == -1) 
      return(fname);

    // Tokens keep their slashes: a/b/c.txt gives a, /, b, /, c.txt. The last token is dropped
    // unless it is a slash; in that case the entry is a folder, and the empty return tells
    // unzipFile to skip it. For a/b/c.txt, a, sep_, b, sep_ is created and a/b/c.txt is returned.
    StringTokenizer st = new StringTokenizer(fname, "/", true);
    StringBuffer ret = new StringBuffer(100);

    int count = st.countTokens();
    String[] tokens = new String[count];
    int i = 0;

    while(st.hasMoreTokens())
      tokens[i++] = st.nextToken();

    if (tokens[count-1].equals("/")) {
      fname = "";
    } else {
      count--;
    }

    for (i = 0; i < count; i++) {
      if (tokens[i].equals("/"))
        tokens[i] = sep_;
      ret.append(tokens[i]);
    }

    String path = ret.toString();
    File d = new File(path);

    if (!d.exists()) {
      d.mkdirs();

      if (!d.exists()) {
        throw new Exception("10Directory("+path+" can not be created.");
      }
    }
    
    return(fname);
  }

  //----------------------------------------------------------
  private static int getDiskBytes() {
    // Free space in megabytes from a helper program that writes its report to SPACE.TMP. It runs
    // only when getOS returns 1, otherwise -1 is returned. The value is the first line up to its
    // first space; any failure gives -1, and the report file is deleted either way.
    int mbytes = -1;
    int os = G.getOS();

    try {
      if (os != 1)
        return(-1);
      
      String spacefile = DISK_SPACE_FILE;
      StringBuffer cmd = new StringBuffer();
      cmd.append("wcntdisk.exe ");
      cmd.append(System.getProperty("user.dir"));
      cmd.append(" ");
      cmd.append(spacefile);
  	  File cf = new File(spacefile);
      cf.delete();
    
      Process temp = Runtime.getRuntime().exec(new String[] {"wcntdisk.exe", System.getProperty("user.dir"), spacefile});
      temp.waitFor();
    
      try {
        String[] bytes = GUtil.loadFile2String(spacefile);

        if (bytes != null && bytes.length > 0) {
          int p = bytes[0].indexOf(" ");
          if (p>0)
            mbytes = (int)GUtil.str2num(bytes[0].substring(0, p));
        }
      } catch(Exception e) {
      } finally {
        cf.delete();
      }
    } catch(Exception e){
      System.out.println("WCFile Exception=" + e.getMessage());
    }

    return(mbytes);
  }

  /**
   * Sets the frame icon and title.
   * @return java.awt.MenuBar
   */
  //----------------------------------------------------------
  public MenuBar getMenuBar(GXFrame frame) {
    // Returns no menu bar; the frame is kept in frame_.
    frame.setIconImage(G.getImage("minical7.gif"));
    frame.setTitle(G.vars.getText("SYS@TITLE"));
    
    frame_ = frame;
    return(null);
  }

  //----------------------------------------------------------
  public String getPassword() {
    return(fPass.getText());
  }

  //----------------------------------------------------------
  public boolean getResizable() {
    return false;
  }

  //----------------------------------------------------------
  public static String getSession() {
    return(sess_);
  }

  //----------------------------------------------------------
  public String getUserID() {
    return(fUserID.getText());
  }

  //----------------------------------------------------------
  private void initLocalPro(String userid) {
    // Rewrites local.pro with only the user ID when the file is missing or belongs to another
    // user. This also clears the stored logon-message date.
    GRow lp = GRow.loadFile("local.pro");

    if (lp == null || !lp.getText(0).equalsIgnoreCase(userid)) {
      lp = new GRow();
      lp.setText(0,userid);
      lp.saveFile("local.pro");
    }
  }

  //----------------------------------------------------------
  public static boolean isSS() {
    return(ss_);
  }
  
  //----------------------------------------------------------
  private boolean langCheck(GRow pro, boolean saveit) throws Exception {
    // Resolves the profile language in column 17. An empty value takes LANG; if that is still
    // empty or unknown, the current language is used. A different language is fetched, and a
    // non-null return from fetchLang is an error text: the profile then keeps the current language
    // and LNA is thrown after saving. Saving through the host happens only when something changed
    // and saveit is set. Returns whether the requested language differed.
    boolean langChanged = false;
    String errmsg = null;
    boolean dirty = false;
    String cl = G.getLanguage();
    String pl = pro.getText(17);

    if (pl.length() == 0) {
      pl = G.vars.getText("LANG");
      pro.setText(17, pl);
      dirty = true;
    }

    if (pl.length() == 0 || GUtil.getLangInf(pl) == null) { // Don't accept a 0 length language.
      pro.setText(17, cl);
      dirty = true;
    } else if (!pl.equalsIgnoreCase(cl)) {
      langChanged = true;
      String src = G.fetchLang(pl);
      if (src != null) {
        errmsg = G.gss_("LNA", pl);
        pro.setText(17, cl);
        dirty = true;
      } else {
        G.langReset();
      }
    }

    if (dirty && saveit) {
      if (host_.saveProfile(pro.getText(3), pro) != 0)
        errmsg = G.gs_("ESP") + '|' + host_.getText();
    }

    if (errmsg != null)
      throw new Exception(errmsg);

    return(langChanged);
  }

  //----------------------------------------------------------
  protected void launchIt(boolean prod, GRow config, GRow worklist, String name, GRow profile, int who, String userid) throws Exception {
    // Every type but RT_PROCESS loads configuration, language, lists, currency, forms and regional
    // settings. RT_PROCESS loads nothing here; its results stay in fields for the later RT_LOG
    // sign-on.
    if (who != RT_PROCESS) {
      G.vars.clearVars();
      G.vars.addCache(config, null);
      G.vars.loadRegIni(name);
      GUtil.loadLanguages();
      G.vars.loadServer(worklist, CONFIG, name);
      boolean langChanged = langCheck(profile, who != RT_REG);

      // User settings are reloaded when the language changed or the returned name differs from the
      // current language ID. Registration skips this step.
      if (who != RT_REG && (langChanged || !name.equals(GUtil.lang.getID())))
        G.vars.reloadUser(profile, userid);

      G.exr.load();
      G.loadLists(profile);
      G.exr.setPCur();

      String pcur = G.vars.getText("PCUR");
      G.vars.setCurrency(pcur);
      // Column 15 of the profile takes the PCUR currency.
      profile.setText(15, pcur);

      FeControl.setAllForms(G.vars.getArray("FORM"));
      processRegIni();
      FeProfile.setInstances(profile);
      FeProfile.setRegionals();
      initLocalPro(userid);
    }
    
    // Only RT_LOG and RT_ALL open the list panel and close this one.
    if (who != RT_PROCESS && who != RT_REG) {
      if (mm != null)
        mm.close();

      doLogonMsg();
      G.setProtect(false);

      G.clearObjects("exc.fe.FeList");
      Component pan;
      pan = open("exc.fe.FeList");

      // Spins until the list panel is visible, then closes this panel.
      while (!pan.isVisible())
        ;
        
      close();
    }
  }

  //----------------------------------------------------------
  protected void launchItReg(GRow serverData, GRow config, String name, GRow profile) throws Exception {
    // Registration passes serverData in the config slot and config in the worklist slot of
    // launchIt, with the user ID taken from profile column 3.
    launchIt(true, serverData, config, name, profile, RT_REG, profile.getText(3));
  }

  //----------------------------------------------------------
  private long loadFileTime(String name, long cdate, boolean[] rv) {
    // Reads the 8-byte time from the name with a leading underscore, for example _exc1abc.zip. On
    // any failure it returns cdate and leaves rv[0] false.
    long tdate = cdate;
    FileInputStream input = null;
    rv[0] = false;

    try {
      input = new FileInputStream("" + '_' + name);
      DataInputStream dip = new DataInputStream(input);
      tdate = dip.readLong();
      rv[0] = true;
    } catch (Exception e) {
    } finally {
      try {
      if (input != null) input.close();
      } catch (Exception e) {}
    }
    
    return(tdate);
  }

  //----------------------------------------------------------
  private void logonDemo(String userid, String pass) throws Exception {
  }
  
  //----------------------------------------------------------
  private void logonOffline() {
    // Thrown messages carry a flag character: after display, Y closes the program and N only shows
    // the error.
    try {
      GRow user = GRow.loadFile("user.pro");
      if (user == null) {
        throw new Exception('Y' + G.gs_q("CYT"));
      } else {
        if (fUserID != null) {
          String uid = fUserID.getText();
          
          // The typed ID must match column 3 of user.pro, ignoring case.
          if (!uid.equalsIgnoreCase(user.getText(3)))
            throw new Exception('N' + G.gss("UDM", uid));
          
          G.data.setRow("USER",user).setRowType(true,false,false);
          G.data.setRow("PROFILE",user).setRowType(true,false,false);
          G.vars.setVar("SYS@PREFILL", ensure(GRow.loadFile("prefill.pro")));
          
          // Offline work runs with online mode off and user level 1.
          GUtil.setOnline(false);
          GUtil.setUWho(1);
          
          try {
            // Row 0, row 1 and text 2 of config.pro become launchIt's config, worklist and
            // language name, matching what logonProd reads from the same file.
            GRow config = GRow.loadFile(CONFIG);
            
            G.data.delete("WORKLIST");
            
            launchIt(false,
                config.getRow(0), 
                config.getRow(1),
                config.getText(2),
                user,
                RT_ALL,
                uid); 
          }catch(Exception e) {
            errorBox("Y" + e.getMessage());
          }
        } 
      }
    } catch(Exception e) {
      // The flag character is stripped before display, so a one-character message shows no box.
      String msg = e.getMessage();
      String m = msg.length()>1 ? msg.substring(1) : null;

      if (m != null)
        errorBox(m);

      if (msg.charAt(0) == 'Y')
        onClose("");
    }
  }

  // returns the batch status, 0=ok
  //----------------------------------------------------------
  private int logonProd(String userid, String pass, int logonState) throws Exception {    
    // Every slot is reset to -1 so that a request left out of this batch has no index. res_ is
    // static and shared with the background logon; sign-in waits through waitPostDone before
    // calling this, so the two batches do not overlap.
    for (int i = 0; i < res_.length; i++)
      res_[i] = -1;

    int batchCount = 0;
    host_.startBatch();
    host_.setUserid(userid);
    
    if (logonState != RT_PROCESS) {
      // A space marks signing on as another user: "ADM JSMITH" signs on as ADM for JSMITH, and the
      // later requests use JSMITH.
      int second_space=userid.indexOf(32);
      if (second_space!=-1) { 
        String admin=userid.substring(0,second_space);
        userid=userid.substring(second_space+1);
        userid=userid.trim();
        host_.logonAs(admin, pass, userid);
      } else {
        host_.logon(userid, pass);
      }
      // Each request's position in the batch is kept in res_. RT_ALL with a language code fills 0
      // to 7; without one, prefill takes 6 and LANG stays -1.
      res_[LOG]= batchCount++;
    }

    String PREP_STKEY="XXX";
    if (logonState != RT_LOG) {
      host_.getPrep(PREP_STKEY);
      res_[PREP] = batchCount++;
      host_.getProfile(userid);
      res_[PROF] = batchCount++;
      host_.getWorkList(userid);
      res_[LIST] = batchCount++;
      host_.getCodeVersion();
      res_[CODE] = batchCount++;
      GRow cg = null;
      cfgFile_ = null;
      // The configuration known from config.pro is sent with the first three columns of each row,
      // in reverse row order.
      GRow cg2 = GRow.loadFile(CONFIG);      
      if (cg2 != null) {
        cfgFile_ = cg2.getRow(0);
        cg = new GRow();

        for (int i = cfgFile_.count()-1; i>=0; --i) {
          GRow r = new GRow();
          r.load(cfgFile_.getRow(i), 0, 3);
          cg.addRow(r);
        }
      }

      host_.getConfig(userid, null, cg, null);
      res_[CFG] = batchCount++;
      // lang.pro lists the cached language tables. Every row except LANG contributes its name and
      // column 1, and an NLSFORM row gives the language code after the underscore: NLSFORM_FR
      // gives FR. Without a code, no table request is sent.
      langPro_ = GRow.loadFile("lang.pro");
      langCode_ = null;

      if (langPro_ != null) {
        int lc = langPro_.count();
        String[][] tnf = new String[2][lc-1];
        for (int i = 0, k = 0; i<lc; i++) {
          GRow r = langPro_.getRow(i);
          String n = r.getName();

          if (n.equals("LANG"))
            continue;
                  
          tnf[0][k] = n;

          if (n.startsWith("NLSFORM")) {
            int u = n.indexOf('_');
            langCode_ = n.substring(u+1);
          }
          
          tnf[1][k++] = r.getText(1);
        }

        GRow tabTimes = new GRow();
        tabTimes.setArray(0, tnf[0]);
        tabTimes.setArray(1, tnf[1]);

        if (langCode_ != null) {
          host_.getTableList(langCode_, tabTimes);
          res_[LANG] = batchCount++;
        }
      }
        
      host_.getPrefill(userid);
      res_[PRE] = batchCount++;
    }

    int batchstate = host_.invokeBatch();

    if (batchstate == 0) {
      int updateState = COMPLETE;

      // Updates are checked only outside applets, only when SYS@UPDATES is Y, and never for a
      // logon-only batch. PAUSE skips the launch because the download is under way.
      if (!GUtil.isApplet() && logonState != RT_LOG) {
        try {
          if (G.vars.getText("SYS@UPDATES").equals("Y"))
            updateState = checkForUpdates((GRow)host_.getResult(res_[CODE]),mm);
        } catch(Exception d) {
          String d_msg = d.getMessage();
          if (d_msg == null)
            d_msg = "checkForUpdates failed.";
          throw new Exception("Y" + d_msg);
        }

        // A bare Y ends the program without an error box.
        if (updateState == EXIT)
          throw new Exception("Y");
      }

      if (updateState == COMPLETE) {
        if (logonState != RT_PROCESS) {
          WCRole auth = (WCRole)host_.getResult(res_[LOG]);
          // Without a role result the user level is 1, and missing rights default to U.
          GUtil.setUWho(auth != null ? auth.getAuth() : 1);
          String rights = (String)host_.getResult(res_[LOG], "logonas");
          G.setRights(rights == null ? "U" : rights);
        }

        if (logonState != RT_LOG) {
          setup = (GRow)host_.getResult(res_[PROF]);
          // The profile is also saved to user.pro, which offline sign-on and the next background
          // logon read.
          setup.saveFile("user.pro");
          G.data.setRow("USER",setup).setRowType(true,false,false);
          worklist = (GRow)host_.getResult(res_[LIST]);
          G.data.setRow("WORKLIST",worklist).setRowType(true,false,false);
          codeVersion_ = (GRow)host_.getResult(res_[CODE]);           // file names and time stamps
          GRow prep = (GRow)host_.getResult(res_[PREP]);
          G.data.setRow("PREP",prep).setRowType(true,false,false);
          profile = (GRow)host_.getResult(res_[CFG]);
          config = (GRow)host_.getResult(res_[CFG], "profiles");
          name =   (String)host_.getResult(res_[CFG], "lang");

          if (langCode_ != null) {
            GRow tables = (GRow)host_.getResult(res_[LANG]);
            int count = tables.count();
            for (int i = 0; i < count; i++) {
              GRow tbl = tables.getRow(i);
              String tabname = tbl.getName();
              int sze = tbl.getArray(0).length;
              
              // A table with an empty first array removes the cached table; any other table
              // replaces it. The tables are applied only when at least one came back.
              if (sze == 0) {
                langPro_.delete(langPro_.findByName(tabname));
              } else {
                langPro_.setRow(tabname, tbl);
              }
            }
            
            if (count > 0) {
              G.setLangEx(langPro_, langCode_);
            }
          }

          GRow prefill = (GRow)host_.getResult(res_[PRE]);
          GRow prefillRow = new GRow();
          // Prefill is stored under the user ID in profile column 3 and saved to prefill.pro for
          // offline use.
          prefillRow.setRow(setup.getText(3), prefill);
          G.vars.setVar("SYS@PREFILL", prefillRow);
          prefillRow.saveFile("prefill.pro");
        }
        
        try {
          // For RT_LOG the cache was already filled by the background batch.
          if (logonState != RT_LOG && cfgFile_ != null)
            G.vars.addCache(cfgFile_, config);
          // With RT_LOG, profile, config, name and setup are the values kept from the earlier
          // RT_PROCESS batch.
          launchIt(true,profile,config,name,setup,logonState,userid);
        } catch(Exception e) {
          throw new Exception("Y" + e.getMessage());
        }
      }
    }

    return(batchstate);
  }
  
  /**
   * This method handles onChange events.  If handled, return true.
   * Otherwise, return false, so onChange will be passed to the parent.
   * @return true if event was handled.
   * @param m the message id.
   * @param item the site of the event
   * @param val any additional info about the event.
   * @param text a further value associated with the event.
   */
  //----------------------------------------------------------
  public boolean onChange(int m, Object item, Object val, Object text) {
    switch (m) {
      case 300 :
        shutdown();
        return true;
        
      // The help link opens FeHelp next to the panel.
      case 700 :
        pop(G.createObject("exc.fe.FeHelp"),G.gs_q("SIP"), -1, left()+50, top()+60);
        break;
        
      // Register: shows a message panel whose id 201 carries the work on.
      case 200 :
        mm = new GMessage(G.gs_q("OMP"), 4096);
        apop(mm, G.gs_q("PRQ"), 201);
        break;
     
      case 201 :
        // Waits for the background logon. A timeout (2) means the server could not be reached, and
        // the program ends.
        waitPostDone();

        if (postDone_ == 2) {
          mm.close();
          errorBox(G.gs_q("NCU"));
          shutdown();
        }

        try {
          G.vars.loadRegIni(null);
        } catch(Exception e) {
          mm.close();
          errorBox(e.getMessage());
          shutdown();
        }

        GRow profile = null;

        profile_ = null;
        
        // Without single sign-on, SYS@REGFILL starting with Y fetches data for FeReg, which builds
        // a profile. Cancelling FeReg stops the registration.
        if (!ss_) {
          if (G.vars.getText("SYS@REGFILL").startsWith("Y")) {
            int rc = host_.exec("getcompcty", new GRow());
            mm.close();
            
            if (rc != 0) { 
              errorBox(host_.getText());
              break;
            }      
            
            FeReg pan = (FeReg)G.createObject("exc.fe.FeReg");
            pan.setData( (GRow)host_.getResult());
          
            pop(pan, "", -1);
            if (!getClose().equals(GPanel.OK))
              break;
        
            profile_ = pan.getProfile();
          }
        } else {
          // With single sign-on, the user comes from the first line of user.file outside applets.
          // SYS@REGFILL exactly Y fetches a filled profile, sending that ID twice.
          if (!GUtil.isApplet()) {
            try {
              BufferedReader reader = new BufferedReader (new FileReader ("user.file"));
              user_ = reader.readLine();
              reader.close();
            } catch (Exception e) {
              e.printStackTrace();
              mm.close();
              errorBox(e.toString());
              shutdown();
              break;
            }
          }

          if (G.vars.getText("SYS@REGFILL").equals("Y")) {
            int idx = 0;
            host_ = G.getHost();
            profile = new GRow();
            profile.setText(idx++, user_.trim());
            profile.setText(idx++, user_.trim());
            int rc = host_.exec("proffill", profile);
            
            if (rc != 0) {
              errorBox(host_.getText());
              shutdown("Contact your support personnel.");
              break;
            }
            profile_ = (GRow)host_.getResult();
          }
        }

        mm.close();
        G.clearObjects("exc.fe.FeProfile");
        
        // Cached panels of the profile classes are cleared so that registration starts fresh.
        String[] profiles = G.vars.getArray("SYS@PROFILE");
        for (int i = 0; i < profiles.length; i++)
          G.clearObjects(profiles[i]);
        
        FeProfile pan2 = (FeProfile)G.createObject("exc.fe.FeProfile");

        if (profile_ != null) {
          pan2.setData(profile_);
        }
        
        FeProfile.setMode(8);
        pop(pan2, G.gs_q("NRG"), -1);
        // A SHUT result from the profile panel ends the program.
        if (getClose().equals("SHUT"))
           shutdown();

        break;

      case 100 :
        // Both fields are required; returning false keeps the panel open.
        if (fUserID.isBlank()) {
          error(fUserID, G.gs_q("PEN") + ulab_.toLowerCase());
          return false;
        }

        if (fPass.isBlank()) {
          error(fPass, G.gs_q("PEP"));
          return false;
        }

        // Offline sign-on applies when the box is ticked, or when the applet page has no host.
        if (off != null && off.getText().equals("X")) {
          logonOffline();
          return true;
        }

        if (GUtil.isApplet() && !appconn_) {
          logonOffline();
          return true;
        }

        // Id 101 carries on the sign-on after the message is shown.
        mm = new GMessage(G.gs_q("OMP"), 4096);
        apop(mm, G.gs_q("PRQ"), 101);
        break;

      case 750 : {
        // session from the home page: fetch its user, then log on
        if (!appconn_) {
          // Applet without a host: pauses, then signs on from local files.
          GUtil.sleep(2000);

          if (mm != null)
            mm.close();

          logonOffline();
          return true;
        }

        GUtil.sleep(400);
        GRow sessRow = new GRow();
        sessRow.setText(0, sess_);

        // getsess turns the session ID into a user ID, and the password stays empty.
        if (host_.exec("getsess", sessRow) != 0) {
          if (mm != null)
            mm.close();

          errorBox(G.gs_q("LFD"), host_.getText());
          return true;
        }

        user_ = ((GRow)host_.getResult()).getText(0);
        pass_ = "";
      }
        // falls through to the logon

      case 101 :
        int err = 0;

        // User and password come from user.file under single sign-on outside applets, or from the
        // panel when there is no session. Otherwise user_ as set by getsess is kept.
        try {
          // set up connection data
          if (ss_ && !GUtil.isApplet()) {
            try {
              BufferedReader reader = new BufferedReader (new FileReader ("user.file"));
              user_ = reader.readLine();
              pass_ = "";
              reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Y" + e);
            }
          } else if (sess_.length() == 0) {        // logon panel
            user_ = fUserID.getText();
            // The password is sent in lower case.
            pass_ = fPass.getText().toLowerCase();
          }
          
          waitPostDone();

          if (postDone_ == 2)
           err = 2;
          else {
            // RT_LOG is used only when the background logon succeeded for this same user;
            // otherwise a full batch is sent.
            int ls = RT_ALL;
            if (postDone_ == 0) {
              if (user_.equalsIgnoreCase(lastuser_)) {
                ls = RT_LOG;
              }
            }

            err = logonProd(user_, pass_, ls);
          }

          if (err == 0)
            break;

          if (mm != null)
            mm.close();

          // Status 1115 under single sign-on goes to registration. 1123 offers the FePref4 dialog
          // and then exits. 2, no server contact, offers offline work.
          if (ss_ && err == 1115) {
            onChange(200);
            
          } else if (err == 1123) {
            yesNoBox(G.gs_q("PEX"), G.gs_q("DCN"), -1);

            if (getClose().equals(GPanel.YES)) {
              pop(G.createObject("exc.fe.FePref4"), G.gs_q("CHP"), -1);
            }

            shutdown();
          } else if (err == 2) {
            yesNoBox(G.gs_q("NCU"), G.gs_q("DWO"), -1);
            
            if (getClose().equals(GPanel.YES))
              logonOffline(); 
            else
              shutdown();
          } else {
            // Any other status shows the host's text and returns focus to the user field.
            errorBox(G.gs_q("SIE"), host_.getText());

            // reposition cursor
            if (sess_ != null){
              setCursor(fUserID);
            }
          }
        } catch (Exception e) {
          if (mm != null)
            mm.close();

          // Same flag convention as logonOffline: the first character is dropped, and Y closes the
          // program.
          String msg = e.getMessage();
          String m2 = msg.length()>1 ? msg.substring(1) : null;
          
          if (m2 != null)
            errorBox(m2);

          if (msg.charAt(0) == 'Y')
            onClose("");
         }

        break;
        
      case 800 : {
        // background logon of the last saved user while the panel is shown
        postDone_ = INCOMPLETE;
        // No saved user, a blank ID, a failed batch or any exception leaves postDone_ at 1.
        lastuser_ = null;
        GRow user = GRow.loadFile("user.pro");

        if (user == null) {
          postDone_ = 1;
          break;
        }

        String uid = user.getText(3);

        if (uid.length() == 0) {
          postDone_ = 1;
          break;
        }

        try {
          // RT_PROCESS fetches data only, so no password is needed.
          if (logonProd(uid, null, RT_PROCESS) == 0) {
            postDone_ = 0;
            lastuser_ = uid;
          } else {
            postDone_ = 1;
          }
        } catch (Exception e) {
          postDone_ = 1;
        }
        break;
      }
   
      case 900 :
        // The download runs on a separate posted thread.
        addThread(postMessage(901));
        break;
        
      case 901 :
        try {
          // Both outcomes close the program; COMPLETE first shows a notice.
          if (applyUpdates() == RERUN) {
            progress_.close();
            onClose("");
          } else {
            infoBox(G.gs_q("USU"),G.gs_q("PRA"));
            progress_.close();
            onClose("");
          }
        } catch (Exception e) {
          errorBox(e.getMessage());
          onClose("");
        }
        break;
        
      case 801 :
        try {
          // Browser-specific file and network permissions are asserted first. If that throws,
          // nothing is copied.
          if (GUtil.ie) {
            PolicyEngine.assertPermission(PermissionID.FILEIO);
            PolicyEngine.assertPermission(PermissionID.NETIO);
          } else if (GUtil.ns) {
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalConnect");
          }
        } catch (Throwable e) {
          return true;
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;
      
        try {
          // Copies SYS@OFFLINEPAGE, or exc.html when it is unset, from the applet's base URL to
          // the home directory, line by line.
          String pname = G.vars.getText("SYS@OFFLINEPAGE");

          if (pname.length() == 0)
            pname = "exc.html";

          reader = new BufferedReader(new InputStreamReader(new URL(GUtil.url_, pname).openStream()));
          writer = new BufferedWriter (new FileWriter (GUtil.homedir_ + pname));
      	  
          String temp = null;
        
          while ((temp = reader.readLine()) != null) {
            writer.write(temp);
    	    writer.newLine();
          }

          reader.close();
          writer.flush();
          writer.close();
        } catch(IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if (reader != null) reader.close();
          } catch (IOException e) {}
          try {
            if (writer != null) writer.close();
          } catch (IOException e) {}
        }
        break;

      case 2000 :
        // Posted by onStart when the system year is before 1990.
        errorBox(G.gs_q("SDI"));
        shutdown();
        return true;

      default:
        return true;      
      }
      return(true);
  }

  /**
   * The onClose event has the option of vetoing the close request.
   * If you want to veto the close, return false.  Otherwise return true.
   * If handled, return true.
   * Otherwise, return false, so onClose will be passed to the parent.
   * @return true if this event was handled.
   * @param val Object with any optional data associated with the event.
   */
  //----------------------------------------------------------
  public boolean onClose(Object val) {
    // Every close request shuts the whole program down.
    shutdown();
    return(true);
  }
  
  /**
   * This method is called when the panel gets focus.
   * In Windows, it happens when it becomes top of the GXStack.
   * In Mac/Unix, it happens when it becomes part of the GXStack.
   */
//----------------------------------------------------------
  public void onStart() {
    // Fonts and instColor are set here, before createVisuals, which draws with them.
    font1 = G.getFont("TimesRoman",Font.BOLD | Font.ITALIC,17);
    font1a =  G.getFont("TimesRoman",Font.BOLD,15);
    font2 = G.getFont("Helvetica", Font.BOLD, 12);
    instColor = Color.blue.darker();
    setResize(0);
    G.getFrame(getPanel()).setResizable(false);

    GXItem ins;
    
    // Applet with a session: shows a waiting text and a Cancel button, and message 750 fetches the
    // session's user.
    if (GUtil.isApplet() && sess_.length() != 0) {                   
      // user issued a interactive request, wait for response
      ins = new GText(G.gs_q(appconn_ ? "CNG" : "WF2"));
      ins.setForeground(instColor);
      ins.setFont(font1);
      add(10, 10, ins);
      
      GXItem b = new GButton(G.gs_q("CAN"));
      b.setMessage(300);
      add((cx-60)/2, (cy-25)/2, 60, 25, b);

      mm = null;
      addThread(postMessage(750)); // check getsess
      
    } else {
      createVisuals();
    }

    // A clock set before 1990 ends the program through message 2000.
    if (WCDate.getYear(G.today()) < 1990)
      addThread(postMessage(2000));
  }

  //----------------------------------------------------------
  private void processRegIni() {
    // Copies registry settings into GUtil: close and reject texts, the delete flag, the timeout,
    // list colours and an optional filter class.
    String c = G.vars.getText("SYS@CLOSE");
    if (c.length()>0)
      GUtil.CLOSE = c;

    c = G.vars.getText("SYS@REJECT");
    if (c.length()>0) {
      GUtil.REJTXT = c;
      GUtil.REJC = c + G.gs_q("SED");
      GUtil.codes_.put("REJC", GUtil.REJC);
    }

    c = G.vars.getText("SYS@CDEL");
    GUtil.cdel = c.equals("Y");

    // Minutes are truncated, then converted to milliseconds: 15 gives 900000, and 1.5 gives 60000.
    double min = G.vars.getNumber("SYS@TIMEOUT");
    GUtil.setTimeOut((long)min*60*1000);
    
    c = G.vars.getText("SYS@LISTCOLOR");
    // red^green^blue~red^green^blue~... (  0..255  : 32 bit color )
    if (c.length()>0) {
      try {
        String[] toks = GUtil.getTokens(c, '~');
        Color[] cols = new Color[toks.length];
      
        // "255^0^0~0^0^255" gives two colours. An entry without exactly three parts stays null,
        // and a bad number drops the whole setting.
        for (int i = 0; i < toks.length; i++) {
          String[] toks2 = GUtil.getTokens(toks[i], '^');
          if (toks2.length == 3)
            cols[i] = new Color(Integer.parseInt(toks2[0]),
                  Integer.parseInt(toks2[1]),
                  Integer.parseInt(toks2[2]));
        }

        GList.setBackgroundAll(cols);
      } catch (Exception e) {}
    }

    c = G.vars.getText("SYS@FILTER");
    // SYS@FILTER names a class that is loaded and used as the filter.
    if (c.length()>0) 
      G.filter_ = (GFilterInt)G.loadObject(c);

    GPanel.setVars();
  }

  //----------------------------------------------------------
  private void saveFile(String fname,byte[] buf) throws java.io.IOException
  {
    // Overwrites fname with buf; the stream is closed even when writing fails.
    java.io.FileOutputStream f = new java.io.FileOutputStream(fname);
    try {
      java.io.BufferedOutputStream bf = new java.io.BufferedOutputStream(f);

      bf.write(buf, 0, buf.length);
      bf.flush();
    } finally {
      f.close();
    }
  }

  //----------------------------------------------------------
  private void saveFileTime(String fname, long cdate) {
    // Writes the time as 8 bytes to the underscore-prefixed file that loadFileTime reads. Errors
    // are ignored.
    FileOutputStream output = null;

    try {
      output = new FileOutputStream("" + '_' + fname);
      DataOutputStream dop = new DataOutputStream(output);
      dop.writeLong(cdate);
      dop.flush();
    } catch(Exception e) {
    } finally {
      try {
        if (output!=null) output.close();
      } catch (Exception e) {}
    }
  }
  
  //----------------------------------------------------------
  public void setUserID(String userid) {
    // Exceptions are ignored, for example when the field does not exist because createVisuals has
    // not run.
    try {
      fUserID.setText(userid);
    } catch (Exception e) {}
  }   

  //----------------------------------------------------------
  private void shutdown() {
    shutdown(null);
  }

  //----------------------------------------------------------
  private void shutdown(String msg) {
    // The optional message goes to standard output before the threads stop.
    if (msg != null)
      System.out.println(msg);

    stopThreads();
    G.shutdown();
  }

  //----------------------------------------------------------
  private void stopThreads() {
    if (threads_ == null)
      return;
    
    // The calling thread is skipped, so the shutdown call that follows still runs.
    Thread current = Thread.currentThread();

    for (int i = threads_.size()-1; i>=0; --i) {
      Thread th = (Thread)threads_.elementAt(i);

      if (!th.isAlive())
        continue;
      
      if (th != current)
        th.stop();
    }
  }
  
  // dirs: create the entries' subfolders; overrideDir: unpack under jrenew
  //----------------------------------------------------------
  private void unzipFile(String fname, boolean dirs, boolean overrideDir) throws java.io.IOException, Exception {
    ZipInputStream zp = null;
    byte buf[] = null;
    int total = 0;

    try{
      try {
        java.io.FileInputStream fin = new java.io.FileInputStream(fname);
        java.io.BufferedInputStream bis = new java.io.BufferedInputStream(fin);
        zp = new ZipInputStream(bis);
      } catch(java.io.FileNotFoundException e) {
        throw new Exception("09Error: file not found (" + fname + ") Msg=" + e.getMessage());
      }

      try {
        for (ZipEntry ze = null; (ze = zp.getNextEntry()) != null; ) {
          fname = ze.getName();

          // The first path part is replaced: jre/bin/x becomes jrenew/bin/x.
          if (overrideDir) {
            int index = fname.indexOf('/');

            if (index!=-1)
              fname = JRE_NEW + fname.substring(index);
          }

          // The name is checked both before and after it is rewritten.
          checkInsideDir(fname);

          //create the directory
          if (dirs) {
            fname = ensureDirectory(fname);

            // Folder entries come back as an empty name and are skipped.
            if (fname.length() == 0) {
              continue;
            }
          } else {
            //remove paths
            int index = fname.lastIndexOf('/');
            if (index != -1)
              fname = fname.substring(index+1);
          }

          checkInsideDir(fname);

          total = (int)ze.getCompressedSize();
          int total2 = (int)ze.getSize();
          java.io.FileOutputStream fout = new java.io.FileOutputStream(fname);
          FilterOutputStream dout = new BufferedOutputStream(fout);
          int num = 0;
          int read = 0;

          try {
            // With a known size, the entry is read fully into one buffer before writing. A
            // 10000-byte entry may arrive over several reads, each advancing num.
            if (total2 < 0) {
              // size not known ahead: copy until the entry ends
              buf = new byte[4096];
              while ((read = zp.read(buf, 0, buf.length)) != -1)
                dout.write(buf, 0, read);
            } else {
              buf = new byte[total2];

              while (true) {
                read = zp.read(buf,num,total2-num);
                if (read == -1)
                  break;
                num += read;
                if (total2-num <= 0)
                  break;
              }
              dout.write(buf);
            }
          } finally {
            dout.close();
          }
        }
      } catch (java.io.IOException e) {
        throw new Exception("09IOException file=" + fname + ". Msg=" + e.getMessage());
      }
    }
    finally {
        zp.close();
    }
  }
  
  // waits up to about a minute for the background logon to finish
  //----------------------------------------------------------
  private void waitPostDone() {
    // Without a logon panel no background logon runs, so the result is set to failed at once.
    if (!hasLogPanel_) {
      postDone_ = 1;
      return;
    }
    
    // Polls at most 31 times. A result still INCOMPLETE afterwards becomes 2, which callers treat
    // as no server contact.
    for (int p = 0; postDone_==INCOMPLETE && p<=30; p++)
      GUtil.sleep(0x7d0);

    if (postDone_ == INCOMPLETE)
      postDone_ = 2;
  }
}
