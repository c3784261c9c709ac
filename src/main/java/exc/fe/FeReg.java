/*
 * Registers an employee with the host from an employee number and last name. When setData supplied
 * company rows before onStart, the panel also collects a company and country. OK (100) checks the
 * required entries and opens a GMessage popup through apop with message 101. Message 101 runs the
 * host command "proffill"; on success it keeps the returned profile, passes config, profiles and
 * language to FeLogon.fe.launchItReg, and closes with OK through 102. Choosing a company (300)
 * refills the country list, and Cancel (200) closes without registering.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

/** Employee registration panel. */

public class FeReg extends GPanel
{
   private GButtonGroup butGrp_ = null;
   private GButton   fOk     = null, fCancel  = null;
   private GEntry    fEmpId  = null, fEmpLast = null;
   private GCombo    fCountry = null, fCompany  = null;

   private GHost     host = null;
   private GMessage  apop_ = null;
   private String    ser_  = null, inf_  = null, emp_  = null;
   private GRow       profile_ = null;
   /**
    * Company rows, each with its name in column 1 and its country rows in subrow 2. They are read
    * only by onStart, so setData must come first.
    */
   private GRow       data_ = null;

/** Standard constructor. */

public FeReg ()
{
   setSize(340, 140);
}
//-----------------------------------------------------------------------------

public GRow getProfile()
{
   return profile_;
}
//-----------------------------------------------------------------------------

public boolean onChange (int msg, Object item, Object extra, Object value)
{
   getText(item);

   switch (msg)
   {
   case 100:
           if (fEmpId.isBlank())
           {
              error(fEmpId, REQUIRED);
              break;
           }
           else if (fEmpLast.isBlank())
           {
              error(fEmpLast, REQUIRED);
              break;
           }

           if (fCompany != null)
           {
              // Only visible combos are required. A hidden combo has at most one choice, and
              // onStart or case 300 fills it when there is exactly one.
              if (fCompany.isVisible() && fCompany.isBlank())
              {
                 error(fCompany, REQUIRED);
                 break;
              }
           }

           if (fCountry != null)
           {
              if (fCountry.isVisible() && fCountry.isBlank())
              {
                 error(fCountry, REQUIRED);
                 break;
              }
           }

           apop_ = new GMessage(OMP, 4096);
           apop(apop_, PRQ, 101);
           break;

   case 101:

           // The request row holds the trimmed employee number and last name in columns 0 and 1.
           // Columns 2 and 3 take column 0 of the selected company and country rows, and column 4
           // takes the profile control row.
           int result = 0;

           host = G.getHost();

           GRow gp = new GRow();
           gp.setText(0, fEmpId.getText().trim());
           gp.setText(1, fEmpLast.getText().trim());
           gp.setText(2, ((GRow) fCompany.getSelectedObject()).getText(0).trim());

           GRow           data  = (GRow) fCountry.getSelectedObject();

           gp.setText(3, data.getText(0).trim());
           gp.setRow(4, G.vars.getProfileCtl());

           result = host.exec("proffill", gp);
           // The popup is closed before the result is checked, so it disappears on success and on
           // failure.
           apop_.close();

           if (result == 0)
           {
              profile_ = (GRow) host.getResult();

              try
              {
                 // If reading the extra results or launching fails, the message is shown in an
                 // error box and the panel stays open.
                 GRow config = (GRow) host.getResult("config");
                 GRow prof   = (GRow) host.getResult("profiles");
                 String lang   = (String) host.getResult("lang");

                 FeLogon.fe.launchItReg(config, prof, lang, profile_);
              }
              catch (Exception e)
              {
                 errorBox(e.getMessage());
                 break;
              }

              onChange(102);
           }
           else
              errorBox(host.getText());
           break;

   case 102:

           close(OK);
           break;

   case 200:

           close();
           break;

   case 300:

           GCombo country = fCountry;

           // The list is rebuilt from the company row passed as value. Its countries are sorted by
           // the name in column 1, and each row is attached as the combo object. A single country
           // is selected at once; otherwise the text is blanked so a choice is required.
           country.removeAll();
           data  = null;

           GRow counRows = ((GRow) value).getRow(2);
           int countRows = counRows.count();

           counRows.sort(1, true);

           for (int j=0; j<countRows; j++)
           {
              data = counRows.getRow(j);
              country.add(data.getText(1) , data);
           }

           if (countRows == 1)
              country.setText(data.getText(1));
           else
              country.setText("");
           break;

   default: break;
   }

   return true;
}
//-----------------------------------------------------------------------------

public boolean onOpen ()
{
   setTitle(G.gss_("NRS", emp_));
   setCursor(fEmpId);
   return true;
}

/** Construct and layout custom controls. */

public void onStart()
{
   int           y, cxBut = 70, x = 140;
   GPicture g;

   g = new GPicture("prof4.gif"); add(3, 5, g);

   y = 25;
   ser_   = G.vars.getText("SYS@RF_EMPNO");
   inf_   = G.vars.getText("SYS@REGINFO");

// The label and the mask both prefer the registration-specific SYS@RF_ variables and fall back to
// the general ones when those are empty. A mask is applied only when one is found.
if (ser_.length() == 0)
   ser_   = G.vars.getText("SYS@EMPNO");

   emp_   = G.vars.getText("SYS@EMP");
   add(35, 1, new GText(G.gss_("EYS", inf_)));

   fEmpId = new GEntry();
   fEmpId.setKeyMessage(700);
   fEmpId.setLabelc(ser_);

   String   mask  = G.vars.getText("SYS@RF_EMPNOMASK");

if (mask.length() == 0)
   mask  = G.vars.getText("SYS@EMPNOMASK");

   if (mask.length() > 0)
      fEmpId.setMask(mask);

   add(x, y, 150, 18, fEmpId);

   y += 20;
   fEmpLast = new GEntry();
   fEmpLast.setLabelc(G.gs_("LN1"));
   add(x, y, 150, 18, fEmpLast);

   if (data_ != null)
   {
      GCombo  splitCombo = null;
      int count = 0;

      fCompany = splitCombo = new GCombo();

      splitCombo.setLabelc("Company");
      splitCombo.setEntry(false);
      splitCombo.setMessage(300);

      GRow  data = data_;

      count    = data.count();
      int countSub = 0;

      // Companies are sorted by name. countSub keeps the largest country count of any company,
      // which decides whether the country combo is shown.
      data.sort(1, true);

      for (int i=0; i<count; i++)
      {
         GRow gp = data.getRow(i);

         splitCombo.add(gp.getText(1) , gp);

         countSub = Math.max(countSub, gp.getRow(2).count());
      }

      y += 20;
      add(x, y, 150, 18, splitCombo);
      // With one company the combo is hidden. The country combo then takes its row, because y
      // advances again only when there are several companies.
      splitCombo.setVisible(count > 1);

      splitCombo = new GCombo();
      fCountry  = splitCombo;

      splitCombo.setLabelc("Country");
      splitCombo.setEntry(false);
      splitCombo.setMessage(400);

      if (count > 1)
         y += 20;

      add(x, y, 150, 18, splitCombo);

      splitCombo.setVisible(countSub > 1);

      // A single company is preselected and passed to case 300, so its countries load without user
      // action.
      if (count == 1)
      {
         GRow  gp   = data.getRow(0);
         String company = gp.getText(1);
         fCompany .setText(company);

         onChange(300, company, null, gp);
      }
   }

   butGrp_ = new GButtonGroup(); add(butGrp_);

   x = 10;
   // The buttons sit 26 pixels above the panel bottom, with Cancel 20 pixels right of OK, which is
   // the default.
   y = cy-26;

   fOk = new GButton(OK);
   fOk.setMessage(100);
   add(x, y, cxBut, 20, fOk);
   butGrp_.add(fOk);
   butGrp_.setDefault(fOk);

   x = fOk.right()+20;

   fCancel = new GButton(CANCEL);
   fCancel.setMessage(200);
   add(x, y, cxBut, 20, fCancel);
   butGrp_.add(fCancel);
}
//-----------------------------------------------------------------------------

public void setData(GRow data)
{
   data_ = data;
}
//-----------------------------------------------------------------------------
}
