/*
 * Lets the user find people by last name in a directory search, keeps a list of them, and saves
 * additions and removals when the panel closes. Typing sends message 700 and Look Up sends 500.
 * Look Up searches through the host (502) unless the name equals lastLast_, shows the rows in an
 * FeApp popup whose answer arrives as 503, and copies the chosen profile into grBase (501). Add
 * (100) and Remove (200) edit the list. onClose runs 800, which compares the list with preparers_
 * and, if anything differs, saves through 801. Rows are filtered by TYPE against prepfor_, which a
 * subclass changes.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class FePref2 extends GPanel
{
	/**
	 * Text slot positions within each preparer row.
	 */
	public final static int EMPID = 0;
	public final static int EMPFIRST = 1;
	public final static int EMPMIDDLE = 2;
	public final static int EMPLAST = 3;
	public final static int TYPE = 4;
	private GList lst2 = null;
	private GButton fAdd = null, fRemove = null;
	private GButtonGroup butGrp_ = null;
	private GButton fLookUp = null;
	private boolean fNameSet_ = false;
	private GEntry fAppLast = null;
	private String last_ = null;
	private FeApp appPan_ = null;
	private GMessage apop_ = null;
	/**
	 * Last name that was searched or selected; a Look Up on the same name reuses the rows already
	 * in appPan_ instead of searching again.
	 */
	private String lastLast_ = "";
	private boolean search_ = false;
	private GHost host = null;
	private GRow grBase = new GRow();
	private GText fSelected = null;
	private GRow preparers_ = null, grOut_ = null;
	protected String prepfor_ = "P";
	private String ans_ = null;

	// -----------------------------------------------------------------
	private void clearRecord()
	{
		fAppLast.setText("");
		fSelected.setText("");
		fNameSet_ = false;
	}

	// -----------------------------------------------------------------
	public boolean onChange(int msg, Object sour, Object item, Object val)
	{
		boolean fOk = true;
		int n = 1;
		String t = getText(sour);
		switch (msg)
		{
		case 100:
			// Adds grBase.copy() rather than grBase itself, which message 501 overwrites on every
			// selection.
			lst2.add(FeProfile.getFullName(grBase, n), grBase.copy());
			lst2.select(lst2.count() - 1);
			clearRecord();
			setButtons();
			break;
		case 200:
			lst2.delete(lst2.getSelectedIndex());
			setButtons();
			break;
		case 500:
			last_ = fAppLast.getText().trim();
			boolean fHave = (last_.length() <= 0) ? false : true;
			if (fHave)
			{
				if (appPan_ == null)
				{
					appPan_ = new FeApp();
				}
				// search_ is false when the same name is looked up again, so 502 skips the host
				// search.
				search_ = !last_.equals(lastLast_);
				if (fHave == true)
				{
					if (search_ == true)
					{
						// Shows apop_ and continues at message 502, which closes it once the
						// search is done.
						apop(apop_, PRQ, 502);
					}
					else
					{
						onChange(502);
					}
				}
			}
			else
			{
				// A blank name only beeps.
				beep();
			}
			if (false)
			{
				if (appPan_ == null)
				{
					appPan_ = new FeApp();
				}
				if (!last_.equals(lastLast_))
				{
					appPan_.setRows(null, true);
				}
				pop(appPan_, G.gs("SP1"), 503);
				onChange(501);
			}
			break;
		case 501:
			// ans_ is set from the popup's answer by message 503; the fields change only when it
			// is OK.
			if (ans_.equals(OK) == true)
			{
				GRow grProfile = appPan_.getProfile();
				// Profile text slots 3 to 6 fill the id, first, middle and last name, and the row
				// is tagged with this panel's type.
				grBase.setText(EMPID, grProfile.getText(3));
				grBase.setText(EMPFIRST, grProfile.getText(4));
				grBase.setText(EMPMIDDLE, grProfile.getText(5));
				grBase.setText(EMPLAST, grProfile.getText(6));
				grBase.setText(TYPE, prepfor_);
				String last = grBase.getText(EMPLAST);
				fAppLast.setText(last);
				lastLast_ = last;
				fAdd.setEnabled(true);
				fNameSet_ = true;
				String fn = FeProfile.getFullName(grBase, n);
				fSelected.setText(fn);
				setCursor(fAppLast);
				setButtons();
			}
			break;
		case 502:
			boolean fFound = true;
			if (search_ == true)
			{
				host = G.getHost();
				String[] outs = new String[5];
				outs[EMPID] = "firstname";
				outs[EMPFIRST] = "middleinit";
				outs[EMPMIDDLE] = "lastname";
				outs[EMPLAST] = "userid";
				outs[TYPE] = "uinfo";
				// A zero return counts as success; any other value shows the host's text as the
				// error.
				int nErr = host.dirSearch("lastname", last_, 50, outs);
				fFound = (nErr == 0) ? true : false;
			}
			if (fFound == true)
			{
				if (search_ == true)	
				{
					apop_.close();

					GRow rows = (GRow)host.getResult("rows");
					int n_ = rows.count();
					if (n_ == 0)
					{
						// With no match, lastLast_ stays unchanged, so the next Look Up searches
						// again.
						errorBox(G.gss_("NNF", last_));
						setCursor(fAppLast);
						break;
					}
					appPan_.setRows(rows, true, 4);
				}
				// Recording the name lets a repeat Look Up skip the search.
				lastLast_ = last_;
				pop(appPan_, G.gs("SP1"), 503);
				onChange(501);
			}
			else
			{
				if (search_ == true)	
				{
					apop_.close();
				}
				errorBox(host.getText());
			}
			break;
		case 503:
			// t is the text of the source, kept for message 501.
			ans_ = t;
			break;
		case 700:
			// Runs on each key in the name entry. When no name has been selected yet, or the text
			// differs from the selected name, the selection is dropped so Add is disabled. Look Up
			// is enabled only for non-blank text and is made the default button.
			if (lastLast_.length() <= 0 || !lastLast_.equals(t.trim()))
			{
				fNameSet_ = false;
				boolean fText = t.trim().length() > 0;
				fLookUp.setEnabled(fText);
				butGrp_.setDefault(fLookUp);
				setButtons();
			}
			break;
		case 800:

			grOut_ = new GRow();

			/* =========================================================
			First set all names in the listbox to have a type of 'A'
			*/
			Object dr;
			int n_ = 0;
			GRow grList = new GRow();
			n_ = lst2.count();
			// Gathers the listed rows, since each list entry's object is a GRow.
			for (n = 0; n < n_; n++)
			{
				dr = lst2.getObject(n);
				grList.add((GRow)dr);
			}
			int nIdx = -1;
			GRow gr;
			for (n = 0; n < n_; n++)
			{
				gr = grList.getRow(n);
				nIdx = preparers_.find(gr);
				// Listed rows not found in preparers_ are marked A, which updatePrep appends.
				if ((nIdx == -1))
				{
					gr.setName("A");
					grOut_.add(gr);
				}
			}
			/* ============================================================
			Next, set any name in the preparer list that is not in listbox to type 'D'
			*/
			int nPrep = preparers_.count();
			for (n = 0; n < nPrep; n++)
			{
				GRow prep = preparers_.getRow(n);
				// Only rows of this panel's type are checked, so entries of other types are never
				// marked D.
				if (prep.getText(TYPE).equals(prepfor_))
				{
					nIdx = grList.find(prep);
					if (nIdx == -1)
					{
						prep.setName("D");
						grOut_.add(prep);
					}
				}
			}
			fOk = true;
			// With no changes, returns true without saving.
			if (grOut_.count() == 0)
			{
				// nothing has been added or deleted
				break;
			}
			apop(apop_, PRQ, 801);
			break;
		case 801:
			host = G.getHost();
			// On success the master list is merged; apop_ is closed either way; a failure makes
			// onClose return false.
			int nErr = host.savePrep("XXX", grOut_);
			if (nErr == 0)
			{
				updatePrep();
			}
			apop_.close();
			if (nErr != 0)
			{
				errorBox(host.getText());
				fOk = false;
			}
			break;
		case 1000:
			String b = G.vars.getText("SYS@PREPARE");
			// Returns true only when SYS@PREPARE contains this panel's type and GUtil.getUWho()
			// has no bits of 96 set; for example, 32 & 96 = 32 gives false.
			int locus = b.indexOf(prepfor_);
			n = locus != -1 ? 1 : 0;
			int nRights = GUtil.getUWho();
			nRights &= 96;
			fOk = (nRights == 0) && (n != 0);
			break;
		}
		return fOk;
	}

	// ---------------------------------------------------------------------
	public boolean onClose(Object val)
	{
		return onChange(800);
	}

	// =====================================================================
	public boolean onOpen()
	{
		clearRecord();
		setButtons();
		setCursor(fAppLast);
		return true;
	}

	// =====================================================================
	public void onStart()
	{
		apop_ = new GMessage(OMP, 4096);
		//-----------------------------------------------------
		GText t = new GText();
		// Title and list-header keys end in the type, for example SPP and P1P for "P".
		String who = G.gs("SP" + prepfor_);
		t.setText(who);
		t.setFont(G.getFont("Helvetica", Font.BOLD, 12));
		t.setForeground(G.COLOR_SELECTED);
		add(20, 4, t);
		//-----------------------------------------------------
		int y = 30;
		int x = 50 + 30;
		fAppLast = new GEntry();
		fAppLast.setMaxLength(40);
		fAppLast.setKeyMessage(700);
		fAppLast.setLabelc(G.gs("LNM"));
		add(x, y, 250, 18, fAppLast);
		x = fAppLast.right() + 10;
		fLookUp = new GButton(G.gs("LUP"));
		fLookUp.setMessage(500);
		add(x, y, 80, 20, fLookUp);
		butGrp_ = new GButtonGroup();
		add(butGrp_);
		//-----------------------------------------------------
		y += 18;
		x = 50 + 30;
		who = G.gs("ELN");
		t = new GText(who);
		add(x, y, t);
		//-----------------------------------------------------
		y += 18;
		fSelected = new GText();
		fSelected.setForeground(G.COLOR_SELECTED);
		x = 50 + 30;
		add(x, y, 200, 18, fSelected);
		//----------------------------------------------------
		y += 20;
		x = 50;
		int cx = 70;
		fAdd = new GButton(ADD);
		fAdd.setMessage(100);
		add(x + 88, y, cx, 20, fAdd);
		fRemove = new GButton(G.gs("REM"));
		fRemove.setMessage(200);
		add(fAdd.right() + 30, y, cx, 20, fRemove);
		//-----------------------------------------------------
		y += 30;
		lst2 = new GList();
		x = 50;
		lst2.setBorder(Color.black);
		who = G.gs("P1" + prepfor_);
		lst2.addColumn(328, who);
		add(x, y, 0, 6 * 15, lst2);
		//-----------------------------------------------------
		// CREATE LIST
		preparers_ = G.data.getRow("PREP");
		// Row 0 of PREP holds the preparers, and list entries share these GRow objects.
		preparers_ = preparers_.getRow(0);
		int n_ = preparers_.count();
		GRow gr;

		for (int n = 0; n < n_; n++)
		{
			gr = preparers_.getRow(n);
			String s = gr.getText(TYPE);
			if (gr.getText(TYPE).equals(prepfor_))
			{
				lst2.add(FeProfile.getFullName(gr, 1), gr);
			}
		}
		// Sets whether Look Up is enabled, and makes it the default button, based on the entry's
		// current text.
		onChange(700, fAppLast.getText(), null, null);	// Default Look Up button
		setButtons();
	}

	// ---------------------------------------------------------------------
	private void setButtons()
	{
		// Add needs a chosen name; Remove needs at least one listed entry.
		fAdd.setEnabled(fNameSet_);
		fRemove.setEnabled(lst2.count() > 0);
	}

	// =====================================================================
	private void updatePrep()
	{
		//
		// Update Master List
		//
		int n_ = grOut_.count();
		GRow gr;
		for (int n = 0; n < n_; n++)
		{
			gr = grOut_.getRow(n);
			String s = gr.getName();
			// Rows marked A are appended; any other mark removes the matching row if present, so
			// preparers_ matches what was saved.
			if (s.equals("A"))
			{
				preparers_.addRow(gr);
			}
			else // if "D"
			{
				int nIdx = preparers_.find(gr);
				if (nIdx != -1)
				{
					preparers_.delete(nIdx);
				}
			}
		}
	}
}//////////////////////////////////////////////////////////////
