/*
 * Builds and drives the profile tab where a user picks an approver, optionally an alternate
 * approver, and submits. onStart lays out the widgets and binds the two last-name entries to
 * columns 10 and 23 of the shared profile row grBase; onOpen snapshots those values so onClose can
 * restore them. Lookup buttons send 500 or 900, which search the directory (behind a progress
 * popup) only when the typed name changed, then show the shared FeApp list; choosing a row (501 or
 * 901) copies it into grBase. Submission (600) confirms when no approver id is set and forwards
 * 602 to the parent panel.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.tea.TeaProfile;

import java.awt.Color;

// Approver selection and submission tab
//
public class FeProfileE extends GPanel
{
	// Alt Approver
	private GButton altfLookUp = null;
	private GEntry altfAppLast = null;
	private GText altappText_ = null;
	private String altlastSave_ = null;
	private String altidSave_ = null;
	private String altlastLast_ = "";
	private String altlast_;
	
	private GButton fOk = null;
	private GButton fLookUp = null;
	private GEntry fAppLast = null;
	private FeApp appPan_ = null;
	private GText appText_ = null;
    private GButtonGroup butGrp_ = null;
    private GMessage apop_ = null;
    private GText fStep4 = null;
    private GText fStep4Inst = null;
    private String lastLast_ = "";
    private boolean search_ = false;
    private String last_;
    private GHost host = G.getHost();
	/**
	 * Profile row shared by every instance: columns 7–10 hold the chosen approver's id and names,
	 * and columns 19 and 21–23 hold the alternate's.
	 */
	private static GRow grBase = null;

	private static final int CYLINE = 18;
	private static final int YDELTA = 19;

    private boolean fProfile_ = FeProfile.isMode(1);
    private boolean fOnline_ = FeProfile.fOnline_;
    private boolean fAdmin_ = FeProfile.isMode(2);
    private String lastSave_ = null;
    private String idSave_ = null;
    private boolean fAns_ = false;
    private GRow allforms_ = null;
    private boolean approver = false;

    // virtual
    public boolean onChange(int index, Object sel, Object arg0, Object arg1)
    {
    	String s = GPanel.getText(sel);

    	switch(index)
    	{
    	case 500: // click to popup approver name
    		last_ = fAppLast.getText().trim();
			boolean ncname = last_.length() >= 1;
    		if(false) // direct popup without a directory search (disabled)
    		{
    			if(appPan_ == null) appPan_ = new FeApp();
    			if(!last_.equals(lastLast_)) appPan_.setRows(null, false);
    			pop(appPan_, G.gs_("SA1"), 501); // Select approver
    			break;
    		}
    		if(!ncname)
    		{
    	    	beep();
    	    	break;
    		}
    		if(appPan_ == null) appPan_ = new FeApp();
    		// lastLast_ is the name whose results appAppPan_ currently holds, so repeating the
    		// same name reopens the list without a new directory search.
    		search_ = !last_.equals(lastLast_);
    		if(search_)
    		{
    			apop(FeProfile.apop_, GPanel.PRQ, 502); // search once the progress popup is up
    			break;
    		}
    		onChange(502);
    		break;
    	case 501: // approver selected
    	{
    		if(!s.equals(OK)) break;
    		GRow row = appPan_.listRow_;
    		// A row whose column 3 equals the profile's own column 3 is refused with an error and
    		// nothing is copied.
    		if(row.getText(3).equals(grBase.getText(3)))
    		{
        		errorBox(G.gs_("YCN"));
        		break;
    		}
    		String uid = row.getText(0);
    		// Row columns 0, 1 and 2 go to grBase columns 8, 9 and 10; column 10 feeds fAppLast,
    		// so the entry shows the chosen row's column 2.
    		grBase.setText(8, uid);
    		String lname = row.getText(1);
    		grBase.setText(9, lname);
    		uid = row.getText(2);
    		grBase.setText(10, uid);
    		// Setting lastLast_ and lastSave_ to the shown value means a reopen with unchanged
    		// text skips the search, and onClose sees no pending edit.
    		lastLast_ = uid;
    		lastSave_ = uid;
    		idSave_ = row.getText(3);
    		grBase.setText(7, row.getText(3));
        	appText_.setText(FeProfile.getFullName(row, 0)); 
        	if(fOk != null) fOk.setEnabled(true);
        	setCursor(fAppLast);
    		break;
    	}
    	case 502: // search
    	{
    		boolean fine = true;
            TeaProfile tp = (TeaProfile)G.createObject("exc.tea.TeaProfile");
            if(search_)
            {
    			host = G.getHost();
    			// Returns 0 on success; up to 50 matches on last name, limited by the approver
    			// filter built from grBase.
    			fine = host.dirSearch("lastname", last_, 50, new String[]
    		            {"firstname", "middleinit", "lastname", "userid",
    		             "empno", "uinfo"}, "APPR", tp.getApproverFilter(grBase)) == 0;
            }
    		if(fine)
    		{	
    			if(search_)
    			{
    				apop_.close();
    				GRow nformData = (GRow)host.getResult("rows");
    				if(nformData.count() == 0)
    				{
    					errorBox(G.gss_("NNF", last_));
    					setCursor(fAppLast);
    					break;
    				}	
    				appPan_.setRows(nformData, false, 5);
    				altlastLast_ = ""; // appPan_ now holds main rows, so the next alternate lookup searches again
    			}
    			lastLast_ = last_;
    			pop(appPan_, G.gs_("SA1"), 501); // Select approver
    			break;
    		}
			// The progress popup is open only when a search ran, so it is closed only then before
			// the host's error text is shown.
			if(search_) apop_.close();
			errorBox(host.getText());
			break;
    	}
    	case 555: // yn response
    		// Any answer beginning with "Y" counts as yes; onClose reads fAns_ right after raising
    		// its question box.
    		fAns_ = s.startsWith("Y");
    		break;
    	///// Start of enrollment
    	case 600: // Submit
			// With an approver id already in column 7 enrollment proceeds at once; otherwise the
			// user must confirm enrolling without one (601).
			if(!GUtil.isBlank(grBase.getText(7))) { onChange(602); break;}
    		yesNoBox(G.gs_("NAS"), G.gs_("YDN"), 601, 2);
    		break;
    	case 601: // yes 
    		if(s.equals(GPanel.YES)) onChange(602);
    		break;	
    	case 602: // enroll
    		// Enrollment itself is handled by the enclosing panel, not by this tab.
    		getGPanel().onChange(602); // Enroll user
    		break;
   ///// End of Enroll	
    		
		// online stuff
		case 700:
		case 701:
			if(fOnline_)
			{
				boolean active = s.trim().length() > 0;
				if(fLookUp != null) fLookUp.setEnabled(active);
				// 700 comes from a keystroke in fAppLast, so a hand edit drops the previously
				// chosen approver id; 701 is only the initial sync from onStart and keeps it.
				if(index == 700) grBase.setText(7, "");
	    		// Enter triggers lookup while a name is typed, otherwise submit.
	    		butGrp_.setDefault(active ? fLookUp : fOk);
	    		if(fOk == null) break;
				int sigot = grBase.getText(7).length();
	    		// Submit is allowed when an approver id is set, or when both id and text are
	    		// empty; e.g. typing "Smi" without looking up gives sigot 0 and non-blank text, so
	    		// submit is disabled.
	    		fOk.setEnabled((sigot == 0 && s.trim().length() == 0) || sigot > 0);
			}
			break;
			
		case 800:
		case 801:
			if(fOnline_)
			{
				boolean active = s.trim().length() > 0;
				if(altfLookUp != null) altfLookUp.setEnabled(active);
				// Same as 700 for the alternate: a keystroke clears the alternate id in column 19.
				if(index == 800) grBase.setText(19, "");
			}
			break;
			
    	case 900: // click to popup Alternate name
    		altlast_ = altfAppLast.getText().trim();
			boolean incname = altlast_.length() >= 1;
    		if(false) // direct popup without a directory search (disabled)
    		{
    			if(appPan_ == null) appPan_ = new FeApp();
    			if(!altlast_.equals(altlastLast_)) appPan_.setRows(null, false);
    			pop(appPan_, G.gs("BP06"), 901); // Select alternate approver
    			break;
    		}
    		if(!incname)
    		{
    	    	beep();
    	    	break;
    		}
    		if(appPan_ == null) appPan_ = new FeApp();
    		search_ = !altlast_.equals(altlastLast_);
    		if(search_)
    		{
    			apop(FeProfile.apop_, GPanel.PRQ, 902); // search once the progress popup is up
    			break;
    		}
    		onChange(902);
    		break;
    	case 901: // alternate approver selected
    	{
    		if(!s.equals(OK)) break;
    		GRow row = appPan_.listRow_;
    		if(row.getText(3).equals(grBase.getText(3)))
    		{
        		errorBox(G.gs_("YCN"));
        		break;
    		}
    		String uid = row.getText(0);
    		grBase.setText(21, uid);
    		String lname = row.getText(1);
    		grBase.setText(22, lname);
    		uid = row.getText(2);
    		grBase.setText(23, uid);
    		altlastLast_ = uid;
    		altlastSave_ = uid;
    		altidSave_ = row.getText(3);
    		grBase.setText(19, row.getText(3));
    		altappText_.setText(FeProfile.getFullName(row, 0));
        	setCursor(altfAppLast);
    		break;
    	}
    	case 902: // search
    	{
    		boolean fine = true;
            if(search_)
            {
    			host = G.getHost();
    			// Same search as 502 but without an approver filter, and without creating a
    			// TeaProfile.
    			fine = host.dirSearch("lastname", altlast_, 50, new String[]
    		            {"firstname", "middleinit", "lastname", "userid",
    		             "empno", "uinfo"}, "APPR") == 0;
            }
    		if(fine)
    		{	
    			if(search_)
    			{
    				apop_.close();
    				GRow nformData = (GRow)host.getResult("rows");
    				if(nformData.count() == 0)
    				{
    					errorBox(G.gss_("NNF", altlast_));
    					setCursor(altfAppLast);
    					break;
    				}	
    				appPan_.setRows(nformData, false, 5);
    				lastLast_ = ""; // appPan_ now holds alternate rows, so the next main lookup searches again
    			}
    			altlastLast_ = altlast_;
    			pop(appPan_, G.gs("BP06"), 901); // Select alternate approver
    			break;
    		}
			if(search_) apop_.close();
			errorBox(host.getText());
			break;
    	}
    	}
    	return true;
    }
    
    // virtual
    public boolean onClose(Object arg)
    {  
    	String sel = (String)arg;
    	// Cancel closes without checking typed names.
    	if(sel.equals(GPanel.CANCEL)) return true;
    	
    	// Alt Approver
    	if(approver)
    	{
	    	String curaaSj = altfAppLast.getText();
	    	// A non-empty alternate name that differs from the value saved by onOpen or the last
	    	// selection means a lookup was never completed.
	    	if(!curaaSj.equals(altlastSave_) && curaaSj.length() > 0)
	    	{
	    		yesNoBox(G.gs("BP04"), G.gss("BP05", curaaSj), 555);
	    		if(!fAns_)
	    		{
	    			// Declining restores the alternate name and id saved at open and lets the
	    			// panel close.
	    			grBase.setText(23, altlastSave_);
	    			grBase.setText(19, altidSave_);
	    			return true;
	    		}
	    		// Accepting starts the alternate lookup and keeps the panel open by returning
	    		// false.
	    		onChange(900); // select approver
	    		return false;
	    	}
    	}
    	
    	// Master Approver
    	String curaSj = fAppLast.getText();
    	// Same check for the main approver, after the alternate, so at most one question is asked
    	// per close attempt.
    	if(!curaSj.equals(lastSave_) && curaSj.length() > 0)
    	{
    		yesNoBox(G.gs_("LUA"), G.gss_("YNT", curaSj), 555);
    		if(!fAns_)
    		{
    			grBase.setText(10, lastSave_);
    			grBase.setText(7, idSave_);
    			return true;
    		}
    		onChange(500); // reset last name
    		return false;
    	}
		return true;
    }
    
    // open
    public boolean onOpen()
    {
    	// Snapshots taken here are what onClose restores into grBase when the user declines to
    	// look up a changed name.
    	lastSave_ = fAppLast.getText(); // remember at start so we can return to start.
    	idSave_ = grBase.getText(7);
    	if(approver) altlastSave_ = altfAppLast.getText();
    	// Column 19 is read even without an alternate section; altidSave_ is only used when
    	// approver is true.
    	altidSave_ = grBase.getText(19);
        setCursor(fAppLast);
		// In admin mode the submit button text names the profile's column 3 value, choosing
		// between two labels by FeProfile.adminState_.
		if(fAdmin_) fOk.setText(G.gss_(FeProfile.adminState_ == 1 ? "SAR" : "SUR", grBase.getText(3)));
        return true;
    }

    // start
    public void onStart()
    {
    	// Section headings are numbered from 3 only outside profile mode or in admin mode; e.g.
    	// with an alternate section they read 3, 4 and 5, without it 3 and 4.
    	int step = 3;
    	apop_ = FeProfile.apop_;
    	// Offline, unless FeLogon.isSS() holds, the tab is protected, which also suppresses both
    	// lookup buttons below.
    	if(!fOnline_ && !FeLogon.isSS()) setProtect(true);
    	// grBase must be set before any onChange handler runs, since every handler reads or writes
    	// it.
    	grBase = FeProfile.getData();
    	allforms_ = FeProfile.getPart(grBase, 1);
    	int x = 15;
   		int y = 0;

    	String s = fAdmin_ ? G.gs_("SAP") : G.gs_("SYA"); // selector approver
		if(!fProfile_ || fAdmin_) s = (step++) + ". " + s;
    	GText line = new GText(s);
    	line.setBorder(Color.gray);
    	line.setBackground(FeProfile.COLOR1);
    	line.setFont(FeProfile.FONT2);
    	add(x, y, cx - 30, 20, line);
    	appText_ = new GText();
    	appText_.setFont(FeProfile.FONT3);
    	appText_.setJustify(3);
    	add(x + 180, y + 2, 165, CYLINE - 2, appText_);
    	int XFIELD = FeProfile.XFIELD;
    	y += YDELTA;
    	y += YDELTA;
    	fAppLast = new GEntry(grBase.defineText(10)); // This is different than named - it's all we have!
    	fAppLast.setMaxLength(30);
    	fAppLast.setKeyMessage(700);
    	fAppLast.setLabelc(G.gs_("ALN")); // Approver last name
    	add(XFIELD, y, 100, CYLINE, fAppLast);
    	int xs = fAppLast.right() + 10;
    	if(fOnline_ && !isProtected())
    	{
    		fLookUp = new GButton(G.gs_("LUP"));
    		fLookUp.setMessage(500);
			add(xs, y, 100, 20, fLookUp);
	    	y += YDELTA;
			add(fAppLast.left(), y, new GText(G.gs_("ELN")));
    	}
    	// The next section starts 25 pixels below the entry regardless of whether the lookup hint
    	// line was added.
    	y = fAppLast.bottom() + 25;
    	
    	// Alternate Approver
    	approver = false;
    	// The alternate section and its flag exist only when TeaProfile.isApprover() is true;
    	// onClose and onOpen test approver before touching altfAppLast.
    	if(TeaProfile.isApprover())
    	{
    		approver = true;
	    	x = 15;
	    	line = new GText(""); // frame behind the two heading lines
	    	line.setBorder(Color.gray);
	    	line.setBackground(FeProfile.COLOR1);
	    	line.setFont(FeProfile.FONT2);
	    	// A 40-pixel bordered frame sits behind the two 20-pixel heading lines added next.
	    	add(x, y, cx - 30, 40, line);
	    	s = G.gs("BP02");
			if(!fProfile_ || fAdmin_) s = (step++) + ". " + s;
	    	line = new GText(s);
	    	line.setFont(FeProfile.FONT2);
	    	add(x, y, cx - 30, 20, line);
	    	y += 20;
	    	s = G.gs("BP03");
	    	line = new GText(s);
	    	line.setFont(FeProfile.FONT2);
	    	add(x, y, cx - 30, 20, line);
	    	int xn = FeProfile.XFIELD;
	    	y += YDELTA;
	    	altappText_ = new GText();
	    	altappText_.setFont(FeProfile.FONT3);
	    	add(xn, y + 2, 165, CYLINE - 2, altappText_);
	    	y += YDELTA;
	    	altfAppLast = new GEntry(grBase.defineText(23)); // This is different than named - it's all we have!
	    	altfAppLast.setMaxLength(30);
	    	altfAppLast.setKeyMessage(800);
	    	altfAppLast.setLabelc("Alternate approver last name");
	    	add(xn, y, 100, CYLINE, altfAppLast);
	    	xn = altfAppLast.right() + 10;
	    	if(fOnline_ && !isProtected())
	    	{
	    		altfLookUp = new GButton(G.gs_("LUP"));
	    		altfLookUp.setMessage(900);
				add(xn, y, 100, 20, altfLookUp);
		    	y += YDELTA;
				add(altfAppLast.left(), y, new GText(G.gs_("ELN")));
	    	}
	    	y = altfAppLast.bottom() + 25;
    	}

		if(!fProfile_ || fAdmin_)
		{
	    	fStep4 = new GText((step++) + ". " + G.gs_("RNS"));
	    	fStep4.setBorder(Color.gray); 
	    	fStep4.setBackground(FeProfile.COLOR1);
	    	fStep4.setFont(FeProfile.FONT2);
	    	add(x, y, cx - 30, 20, fStep4);
		}
		y += CYLINE;
    	// The instruction line appears only outside profile mode, even for admins.
    	if(!fProfile_)
    	{
    		fStep4Inst = new GText(G.gs_("PRX"));
    		add(x, y, fStep4Inst);
    	}
    	if(!fProfile_ || fAdmin_)
    	{
	    	y += YDELTA + 1;
	    	XFIELD = FeProfile.XFIELD;
	    	s = G.gs_("SRR");
	    	fOk = new GButton(s);
	    	fOk.setFont(FeProfile.FONT4);
	    	fOk.setMessage(600);
	    	add(XFIELD, y, 200, 20, fOk);
    	}
		// Only the buttons actually created join the group; fOk and fLookUp may each be null, and
		// altfLookUp is added whenever approver is set.
		butGrp_ = new GButtonGroup();
		add(butGrp_);
		if(fOk != null) butGrp_.add(fOk);
		if(fLookUp != null) butGrp_.add(fLookUp);
		if(approver) butGrp_.add(altfLookUp);

		// Runs the initial 701/801 handling with the current text so button enabling and the
		// default button match the loaded data without clearing any stored id.
		onChange(701, fAppLast.getText(), null, null);
		if(approver) onChange(801, altfAppLast.getText(), null, null);
	}
}
