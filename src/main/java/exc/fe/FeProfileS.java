/*
 * Builds and validates a profile panel for user ID, employee name, e-mail and language. Each entry
 * except the language combo is bound to a column of the shared GRow from FeProfile.getData().
 * onStart lays out the controls and must run first, because it creates the entries, the language
 * combo and hosts_, which onChange and onClose read. onChange completes the host part of an e-mail
 * as it is typed and copies the chosen language ID into column 17. onClose checks the entries
 * against the mode flags and the configured mail hosts. grBase and fLang are static, so all
 * instances share whatever the last onStart set up.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/** User ID and employee name profile input panel. */

public class FeProfileS extends GPanel
{
   /**
    * This is created even when only one language exists, so clearProfile and setProfile can still
    * set its text. getLangControl returns the combo from the most recent onStart.
    */
   private static GCombo    fLang       = null;
   private GEntry   fEmail      = null;
   private GEntry   fUserID     = null;
   private GEntry   fEmpFirst   = null;
   public  GEntry   fUID        = null;
   private GEntry   fEmpMiddle  = null;
   private GEntry   fEmpLast    = null;
   private static GRow      grBase = null;
   private GRow     grSave     = null;

   private static final int CYLINE = 18;
   private static final int YDELTA = 19;

   /**
    * The mode flags are read once, when the panel is constructed.
    */
   private boolean  fProfDe_   = FeProfile.isMode(5);
   private boolean  fOnline_   = FeProfile.fOnline_;
   /**
    * Mail host names from SYS@MAILHOST, assigned at the end of onStart. Their count decides how
    * the e-mail address is completed and checked.
    */
   private String [] hosts_     = null;
   private boolean  fAdmin_    = FeProfile.isMode(2);
   private boolean  fDe_       = FeProfile.isMode(4);
   private String id_       = null;
   private String idSave_   = null;

/** Clears all profile fields and resets the language. */

public void clearProfile ()
{
   // Clearing the shared row empties the bound entries. The language combo is not bound to it, so
   // its text is reset separately.
   grBase.clear();
   fLang.setText(" ");
}
//-----------------------------------------------------------------------------

public static GXItem getLangControl ()
{
   return fLang;
}
//-----------------------------------------------------------------------------

public String getUserID()
{
   return fUserID.getText();
}
//-----------------------------------------------------------------------------

public boolean onChange (int msg, Object item, Object extra, Object value)
{
   String sData = getText(item);
   switch (msg)
   {
   case 200:                                   // e-mail key entry
           if (hosts_.length == 1)
           {
              int index = sData.indexOf('@');

              int oracleStart = fEmail.getSelectionStart(), oracleEnd = fEmail.getSelectionEnd();

              if (index != -1 && !sData.substring(index+1).toUpperCase().equals(hosts_[0].toUpperCase()))
              {
                 fEmail.setText(sData.substring(0, index+1)+hosts_[0]);
                 fEmail.setSelection(oracleStart, oracleEnd);
              }
           }
           break;

   case 310:                                   // language selected
           // The value is the uppercase language ID attached in onStart.
           if (value != null)
              grBase.setText(17, (String) value);
           break;

   default:
           break;
   }

   return true;
}

/** Validates control entries before closing; Cancel always closes.
    Conditional validations. */

public boolean onClose (Object item)
{
   // Cancel is tested before protection, so it closes without validation in every mode.
   if (getText(item).equals(CANCEL))         // never bypass if cancel
      return true;

   if (isProtected())
      return true;

   // The user ID is checked only outside mode 5, where its entry is protected. It must be
   // non-blank and contain no blanks, and unless FeLogon.isSS() it must be only letters or digits.
   if (!fProfDe_)
   {
      String id = fUserID.getText();

      if (GUtil.isBlank(id))
      {
         error(fUserID, REQUIRED);
         return false;
      }

      if (GUtil.containsBlank(id))
      {
         error(fUserID, G.gs_("EMN"));
         return false;
      }

      if (!FeLogon.isSS() && !GUtil.isLettersOrDigits(id))
      {
         error(fUserID, G.gs_("ECO"));
         return false;
      }
   }

   // Checks stop at the first failure: last name, then first name. In mode 4 the e-mail is not
   // checked at all. Otherwise a non-blank e-mail is checked against the host list and a blank one
   // is reported as required. Every error path ends at the final return false.
   if (fEmpLast.isBlank())
      error(fEmpLast, REQUIRED);
   else if (fEmpFirst.isBlank())
      error(fEmpFirst, REQUIRED);
   else if (fDe_)
      return true;
   else if (!fEmail.isBlank())
   {
      String s = fEmail.getText();
      int    pos = s.indexOf('@');

      switch (hosts_.length)
      {
      // With no configured hosts, any address containing '@' passes.
      case 0:

              if (pos == -1)
              {
                 error(fEmail, G.gs_("EAI"));
                 break;
              }
              return true;

      case 1:

              // With one host, a bare local part such as "jo" becomes "jo@host" and passes.
              if (pos == -1)            // if no @ supplied, add it with default host
                 fEmail.setText(s+'@'+hosts_[0]);

              return true;

      default:

              // With several hosts the address must end, ignoring case, with one of them. loc is
              // the text before '@', or the whole text when there is none.
              String id = s.toUpperCase(), loc = s;

              if (pos != -1)
                 loc = s.substring(0, pos);

              int    i, loops = hosts_.length;

              for (i=0; i<loops; i++)
                 if (id.endsWith(hosts_[i].toUpperCase()))
                    break;

              if (i == loops)
              {
                 StringBuffer hst = new StringBuffer(100);

                 for (i=0; i<loops; i++)
                 {
                    hst.append(loc);
                    hst.append('@');
                    hst.append(hosts_[i]);

                    if (i != loops-1)
                       if (i != loops-2)
                          hst.append(", ");
                       else
                       {
                          hst.append(' ');
                          hst.append(G.gs_("OR1"));
                          hst.append(' ');
                       }
                 }

                 error(fEmail, G.gss_("EAM", hst.toString()));
                 break;
              }

              return true;
      }
   }
   else
      error(fEmail, REQUIRED);

   return false;
}
//-----------------------------------------------------------------------------

public boolean onOpen ()
{
   // In FeLogon.isSS() mode an ordinary user's ID is taken from the logon user. Admin and mode 5
   // keep the loaded ID.
   if (FeLogon.isSS() && !(fAdmin_ || fProfDe_))
      fUserID.setText(FeLogon.user_);

   setCursor(fProfDe_ ? fEmpLast : fUserID);

   FeProfile.protectItems(getItems(), true);

   return true;
}

/** User ID and employee name information with their maximum length. */

public void onStart ()
{
   // Offline, the whole panel is protected, so onClose accepts it without checks.
   if (!fOnline_)
      setProtect(true);

   // The shared row must be set before the entries below are defined on its columns.
   grBase = FeProfile.getData();

   int    i;

   int x = 15, y = 0;
   String t = G.gs_("UI1");

if (fProfDe_)
   ;
else if (FeProfile.isRegFill())
   t = "1. " + t;
else
   t = "1. " + G.gs_("CYU");

   GText a [] = { new GText(t) };

   a[0].setBorder(Color.gray);
   a[0].setBackground(FeProfile.COLOR1);
   a[0].setFont(FeProfile.FONT2);
   add(x, y, cx-30, 20, a[0]);

   y += CYLINE+6;
   x = FeProfile.XFIELD;
   fUserID = new GEntry(grBase.defineText(3));

   if (fProfDe_ || fAdmin_ || FeLogon.isSS())
      fUserID.setProtect(true);

// In mode 8 with auto-fill, the fill control overrides the protection set just above. 'A' protects
// the ID, 'B' unlocks it, and 'C' unlocks and clears it; any other value leaves it unchanged.
if (FeProfile.isMode(8) && FeProfile.isAutoFill())
   switch (FeProfile.getFillCtl())
   {
   case 'A': fUserID.setProtect(true); break;
   case 'B': fUserID.setProtect(false); break;
   case 'C': fUserID.setProtect(false); fUserID.clear(); break;
   }

   fUserID.setMaxLength(16);
   fUserID.setLabelc(FeLogon.ulab_);
   add(x, y, 150, CYLINE, fUserID);

   if (!fProfDe_)
   {
      y += CYLINE;
      GXItem ex = new GText(G.vars.getText("SYS@IDEX"));
      ex.setFont(FeProfile.FONT3);
      add(x, y, ex);
   }

   y += 20;
   x = 15;
   t = G.gs_("PAI");

   if (!fProfDe_)
      t = "2. "+t;

   GText b [] = { new GText(t) };

   b[0].setBorder(Color.gray);
   b[0].setBackground(FeProfile.COLOR1);
   b[0].setFont(FeProfile.FONT2);
   add(x, y, cx-30, 20, b[0]);

   x = FeProfile.XFIELD;
   y += CYLINE+6;
   fEmpLast = new GEntry(grBase.defineText(6));
   fEmpLast.setMaxLength(30);
   fEmpLast.setLabelc(G.gs_("LNM"));
   add(x, y, 150, CYLINE, fEmpLast);

   y += YDELTA;
   fEmpFirst = new GEntry(grBase.defineText(4));
   fEmpFirst.setMaxLength(30);
   fEmpFirst.setLabelc(G.gs_("FNM"));
   add(x, y, 150, CYLINE, fEmpFirst);

   y += YDELTA;
   fEmpMiddle = new GEntry(grBase.defineText(5));
   fEmpMiddle.setMaxLength(1);
   fEmpMiddle.setLabelc(G.gs_("MI1"));
   add(x, y, 30, CYLINE, fEmpMiddle);

   y += YDELTA;
   fEmail  = new GEntry(grBase.defineText(0));
   fEmail.setKeyMessage(200);
   fEmail.setMaxLength(60);
   fEmail.setLabelc(G.gs_("EMA"));

if (fDe_)
   fEmail.setProtect(false);

   add(x, y, 150, CYLINE, fEmail);

   if (!fProfDe_)
   {
      y += CYLINE;
      GXItem ex = new GText(G.vars.getText("SYS@MAILEX"));
      ex.setFont(FeProfile.FONT3);
      add(x, y, ex);
   }
   else if (fAdmin_)
   {
      y += CYLINE;
      fUID = new GEntry(grBase.defineText(14));
      fUID.setLabelc(G.gs_("UI2"));
      fUID.setProtect(true);
      add(x, y, 150, CYLINE, fUID);
   }

   GVector language = GUtil.getLanguages();
   int loop = language.size();

   fLang = new GCombo();

   // The combo is shown only when more than one language is configured. Each "id~text" entry is
   // split and added with the uppercased ID as its value; for example "en~English" shows "English"
   // with value "EN". The entry whose ID equals column 17 becomes the initial text, or blank if
   // none matches.
   if (loop > 1)
   {
      y += YDELTA;
      GCombo combo = fLang;
      combo.setLabelc(G.gs_("LAN"));
      combo.setEntry(false);
      combo.setMessage(310);
      add(x, y, 150, CYLINE, combo);

      String sText = "";
      String sID   = grBase.getText(17);

      idSave_ = id_ = "";

      for (i=0; i<loop; i++)
      {
         String [] t2 = GUtil.getTokens((String) language.elementAt(i), '~');
         t2[0] = t2[0].toUpperCase();

         if (t2[0].equals(sID))
         {
            sText = t2[1];
            idSave_ = id_ = t2[0];
         }

         combo.add(t2[1], t2[0]);
      }

      combo.setText(sText);
   }

   hosts_ = G.vars.getArray("SYS@MAILHOST");
}

/** Loads default profile into edit buffers. */

public void setProfile ()
{
   // A single blank stays as the language text when no configured ID matches the loaded one.
   String sText = " ";                                 // reset language

   grBase.clear();
   grBase.load(G.data.getRow("USER"));

   String sID = grBase.getText(17);

   GVector language = GUtil.getLanguages();
   int loop = language.size();

   for (int i=0; i<loop; i++)
   {
      String [] t2 = GUtil.getTokens((String) language.elementAt(i), '~');
      t2[0] = t2[0].toUpperCase();

      if (t2[0].equals(sID))
         sText = t2[1];
   }

   fLang.setText(sText);
   setCursor(fEmpLast);
}

/** Clears the profile and sets the user ID. */

public void setUserID(String id)
{
   // Only the given ID is set after the clear, and the cursor moves to the last name.
   grBase.clear();
   fUserID.setText(id);
   setCursor(fEmpLast);
}
//-----------------------------------------------------------------------------
}
