/*
 * Edits a list of meeting attendees held in theAtt_, whose sub-rows carry date, name, title and
 * company columns. Message 1000 hands over that row and a '^'-separated option string (submitter
 * is employee, show title, show company), which onStart reads, so 1000 must arrive first. The
 * entry fields bind to the scratch row drAtt, and the list mirrors theAtt_. Buttons send 100
 * (enter or update), 101 (delete) and 102 (close). Selecting a list entry sends 200 to load it.
 * The name combo sends 300 to autocomplete from the past-attendee list drList_ and 400 to
 * re-enable the enter button. Each enter or update also records the attendee in drList_.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GXItem;

import java.awt.Color;

public class TcpAttendees extends GPanel {
	/**
	 * Sub-row column indices, followed by the field x position, field width and row spacing.
	 */
	private final static int DATE = 0, NAME = 1, TITLE = 2, COMPANY = 3,
			col1 = 85, cxcol1 = 250, cySpace = 1, cyMargin = 8, yDelta = 19;
	private GRow drAtt = null, theAtt_ = null;
	private GEntry fTitle = null;
	private GCombo fName = null;
	private GEntry fCompany = null;
	private GButton fAdd = null, fDelete = null, fDone = null;
	private GList lst = null;
	private GRow drList_ = null;
	/**
	 * Static, so every instance shares it; each onStart refills it with y positions 28, 47, 66 and
	 * so on.
	 */
	private static int[] line = new int[12];
	private boolean fShowTitle_ = false, fShowComp_ = false;
	private String userName_ = null, userComp_ = null;
	private boolean fEmp_;
	private String ctl_[] = null;

	public TcpAttendees() {
		setSize(500, 330);
		lst = new GList();
	}
	/**
	 * Looks for the submitter's name in the list. If found, the fields are unlocked and the cursor
	 * goes to the name. Otherwise the name is pre-filled and locked, the company is filled and
	 * locked when ATTCOMFILL is set, and the saved title is restored. The cursor then goes to the
	 * first blank shown field; with an empty list and no blank field, the submitter is entered at
	 * once through message 100.
	 */
	private void checkSubmitter() {
		int i = lst.count();
		GRow dr = null;
		for (i = 0; i < lst.count(); i++) {
			dr = (GRow) lst.getObject(i);
			if (dr.getText(NAME).equals(userName_))
				break;
		}
		if (i < lst.count()) {
			fName.setProtect(false);
			fCompany.setProtect(false);
			setCursor(fName);
			lst.select(lst.count());
		} else {
			fName.setProtect(true);
			fName.setText(userName_);
			if (userComp_ != null) {
				fCompany.setText(userComp_);
				fCompany.setProtect(true);
			}
			if (fShowTitle_) {
				G.loadVar("ETITLE");
				fTitle.setText(G.vars.getText("ETITLE"));
			}
			if (fShowTitle_ && fTitle.isBlank())
				setCursor(fTitle);
			else if (fShowComp_ && fCompany.isBlank())
				setCursor(fCompany);
			else if (lst.count() == 0)
				onChange(100);
		}
	}
	private void clearRecord() {
		drAtt.clear();
		fAdd.setEnabled(false);
		fAdd.setText(ENTER);
	}
	private GRow findNameEquals(GRow dr, String tn) {
		// Scans from the last row back and compares names ignoring case, so the last match wins.
		for (int i = dr.count() - 1; i >= 0; i--) {
			GRow dr2 = dr.getRow(i);
			if (dr2.getText(1).equalsIgnoreCase(tn))
				return dr2;
		}
		return null;
	}
	/**
	 * Packs only the shown columns to the left so the strings line up with the columns added in
	 * onStart; unused slots stay null.
	 */
	private String[] formatLine(GRow dr) {
		String ss[] = new String[3];
		int k = 0;
		ss[k++] = dr.getText(NAME);
		if (fShowTitle_) {
			ss[k++] = dr.getText(TITLE);
		}
		if (fShowComp_) {
			ss[k] = dr.getText(COMPANY);
		}
		return ss;
	}
	private String getOpt(int offset) {
		// An option missing from the string reads as "", which never equals "Y".
		return (offset < ctl_.length) ? ctl_[offset] : "";
	}

	public boolean onChange(int what, Object item, Object value, Object id) {
		boolean accept = true;
		switch (what) {
		case 100:
			GRow dr = (GRow) drAtt.copy();
			String ss[] = formatLine(dr);
			// When the submitter edits their own line, the title is saved as ETITLE for later
			// sessions.
			if (fEmp_ && userName_.equals(dr.getText(NAME)) && fShowTitle_) {
				G.vars.setVar("ETITLE", fTitle.getText());
				G.saveVar("ETITLE");
			}
			if (fAdd.getText().equals(ENTER)) {
				// new line
				if (theAtt_.findRowEqual(dr) != -1) {
					error(fName, G.gs("EAE"));
					return false;
				}
				if (dr.getDate(DATE) != -1.0)
					dr.setDate(DATE, G.today());
				theAtt_.add(dr);
				if (fEmp_ && userName_.equals(dr.getText(NAME))) {
					fName.setProtect(false);
					fCompany.setProtect(false);
				}
				lst.add(ss, dr);
				lst.forceVisible(lst.count());
				clearRecord();
			} else {
				// update line
				GRow dx = (GRow) lst.getSelectedObject();
				if (dr.getDate(DATE) != -1.0)
					dr.setDate(DATE, G.today());
				// The row in theAtt_ at the position of the selected list object is replaced, then
				// the list entry.
				theAtt_.setRow(theAtt_.find(dx), dr);
				lst.replace(ss, dr);
			}
			// update list of attendees from past meetings

			int i = drList_.findRowEqual(dr, 1, 1);
			if (i == -1) {
				GRow dt = (GRow) dr.copy();
				dt.setDate(DATE, G.today());
				drList_.add(dt);
			} else {
				GRow dt = (GRow) dr.copy();
				if (dr.getDate(DATE) != -1.0)
					dr.setDate(DATE, G.today());
				drList_.setRow(i, dt);
			}

			setCursor(fName);
			break;
		case 101:
			// Asks only when GUtil.cdel is set; any answer not starting with "Y" cancels the
			// delete.
			if (GUtil.cdel) {
				yesNoBox(G.gs("CD1"), G.gs("AYS"), -1);
				if (!getClose().startsWith("Y"))
					break;
			}
			// The list row is deleted by index and theAtt_ by the row it holds.
			int sel = lst.getSelectedIndex();
			GRow del = (GRow) lst.getSelectedObject();
			lst.delete(sel);
			lst.select(lst.getSelectedIndex());
			theAtt_.delete(theAtt_.find(del));
			setCursor(fName);
			break;
		case 102:
			// With the enter button enabled, the pending line is saved first, and a failed save
			// keeps the panel open. A typed name not in theAtt_ triggers a yes/no prompt, and NO
			// keeps the panel open.
			if (fAdd.isEnabled()) {
				if (!onChange(100, null, null, null))
					break;
			} else if (!fName.isBlank()) {
				if (findNameEquals(theAtt_, fName.getText()) == null) {
					beep();
					yesNoBox(G.gs("EA96"), G.gs("EA97"), -1);
					if (getClose().equals(NO))
						break;
				}
			}
			close("");
			break;
		case 200:
			// An id that is the list itself means the empty new line was chosen.
			if (id instanceof GList) {
				// empty list is selected
				fAdd.setText(ENTER);
				fDelete.setEnabled(false);
				if (fEmp_) {
					fName.setProtect(false);
					fCompany.setProtect(false);
				}
				clearRecord();
				break;
			}
			dr = (GRow) id;
			drAtt.load(dr);
			// On an unprotected panel any line can be edited, except that for an employee
			// submitter their own line keeps name and company locked and cannot be deleted.
			if (!isProtected()) {
				fDelete.setEnabled(true);
				fAdd.setText(UPDATE);
				fAdd.setEnabled(true);
				if (fEmp_) {
					boolean prot = userName_.equals(dr.getText(NAME));
					fName.setProtect(prot);
					fCompany.setProtect(prot);
					fDelete.setEnabled(!prot);
				}
			}
			break;
		case 300:
			int i1, i2;
			// Autocomplete runs only while entering a new line. It takes the first past attendee
			// whose name starts with the typed text, ignoring case, and selects the added part;
			// typing "jo" against "John Smith" selects characters 2 to 10. Title and company are
			// copied with it, or cleared when nothing matches and the list isn't empty.
			if (fAdd.getText().equals(ENTER)) {
				String oldName = getText(item);
				String curName = getText(value);
				if (oldName.length() != 0 && !oldName.equals(curName)) {
					i1 = drList_.count();
					GRow dx = null;
					for (i2 = 0; i2 < i1; i2++) {
						dx = drList_.getRow(i2);
						if (dx.getText(1).regionMatches(true, 0, oldName, 0,
								oldName.length()))
							break;
					}
					if (i2 < i1) {
						fName.setText(dx.getText(1));
						fName.setSelection(oldName.length(),
								dx.getText(1).length());
						fTitle.setText(dx.getText(2));
						fCompany.setText(dx.getText(3));
					} else {
						if (i1 > 0) {
							fTitle.setText("");
							fCompany.setText("");
						}
					}
					onChange(400, "", "", null);
				}
			}
			break;
		case 400:
			boolean isOk = true;
			// Enter is enabled only when the name is filled and the title and company are filled
			// wherever they are shown.
			isOk &= !fName.isBlank();
			isOk &= !(fShowTitle_ && fTitle.isBlank());
			boolean isErr = fShowComp_ && fCompany.isBlank();
			fAdd.setEnabled(isOk & !isErr);
			break;
		case 1000:
			setRow((GRow) item);
			ctl_ = GUtil.getTokens((String) value, '^');
		}
		return accept;
	}
	/**
	 * While creating, drList_ is loaded from the "ATT" list, the submitter check runs, and the
	 * name combo is filled with past names. Otherwise the first line is selected.
	 */
	public boolean onOpen() {
		clearRecord();
		if (GUtil.isCreating()) {
			drList_ = G.getList("ATT");
			if (fEmp_)
				checkSubmitter();
			fName.removeAll();
			int n = drList_.count();
			for (int i = 0; i < n; i++)
				fName.add(drList_.getRow(i).getText(1));
			return true;
		}
		lst.select(0);
		return true;
	}
	public void onStart() {
		fEmp_ = getOpt(0).equals("Y");
		fShowTitle_ = getOpt(1).equals("Y");
		fShowComp_ = getOpt(2).equals("Y");
		userName_ = FeProfile.getFullName(G.data.getRow("PROFILE"));
		userComp_ = G.vars.getText("ATTCOMFILL");
		drAtt = new GRow();

		String titleNM = G.gs("CMP");
		int y = col1 - 57;
		for (int i = 0; i < line.length; i++) {
			line[i] = y;
			y += yDelta;
		}
		lst.setMessage(200);
		lst.setNewLine(!isProtected());
		lst.setSort(true);
		int clen = 465;
		int nfields = 3;
		if (!fShowComp_)
			nfields--;
		if (!fShowTitle_)
			nfields--;
		// Columns share 465 pixels equally: 155 each with three, 232 with two, 465 with one.
		int colw = clen / nfields;
		lst.addColumn(colw, G.gs("NM1"));
		if (fShowTitle_)
			lst.addColumn(colw, G.gs("TTL"));
		if (fShowComp_)
			lst.addColumn(colw, titleNM);
		add(10, 105, clen, 180, lst);
		int x = 10;

		GXItem g2 = new GGroupbox();
		g2.setBackground(G.COLOR_PANEL_BACKGROUND);
		g2.setBorder(Color.black);
		add(x, 10, clen, 90, g2);

		add(15, 15, new GPicture("people2.gif"));

		int i = 0;
		fName = new GCombo(drAtt.defineText(NAME));
		fName.setLabelc(G.gs("NM1"));
		fName.setMessage(300);
		fName.setPrompt(false);
		fName.setKeyMessage(400);
		add(col1, line[i], cxcol1, 18, fName);
		i++;
		fTitle = new GEntry(drAtt.defineText(TITLE));
		fTitle.setLabelc(G.gs("TTL"));
		fTitle.setKeyMessage(400);
		if (fShowTitle_) {
			add(col1, line[i], cxcol1, 18, fTitle);
			i++;
		}
		fCompany = new GEntry(drAtt.defineText(COMPANY));
		fCompany.setLabel(titleNM);
		fCompany.setKeyMessage(400);
		if (fShowComp_) {
			add(col1, line[i], cxcol1, 18, fCompany);
		}
		clen = 50;
		x = clen + 30;
		// The buttons sit at x 410 (480 - 80 + 10), inside a box starting at 395.
		x = 480 - x + 10;

		GXItem gg = new GGroupbox();
		gg.setBackground(Color.lightGray);
		gg.setBorder(Color.black);
		add(x - 15, 10, clen + 30, 90, gg);

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		fAdd = new GButton(ENTER);
		fAdd.setMessage(100);
		add(x, 20, clen, 20, fAdd);
		if (isProtected())
			fAdd.setEnabled(false);
		bg.add(fAdd);
		bg.setDefault(fAdd);

		fDelete = new GButton(DELETE);
		fDelete.setMessage(101);
		add(x, 45, clen, 20, fDelete);
		fDelete.setEnabled(false);
		bg.add(fDelete);
		fDone = new GButton(CLOSE);
		fDone.setMessage(102);
		add(x, 70, clen, 20, fDone);
		bg.add(fDone);

		// The row handed over before this first pop was listed before the columns were known.
		if (theAtt_ != null)
			setRow(theAtt_);
		clearRecord();
		setCursor(fName);
	}
	protected void setRow(GRow dr) {
		theAtt_ = dr;
		int n = theAtt_.count();
		lst.removeAll();
		for (int i = 0; i < n; i++) {
			GRow dx = theAtt_.getRow(i);
			lst.add(formatLine(dx), dx);
		}
		if (fName != null) {
			clearRecord();
			setCursor(fName);
		}
	}
	public boolean sortList(GVector lines, int field, boolean order) {
		// Maps the clicked list column to a row column. For example, with the title hidden and the
		// company shown, column 1 sorts by COMPANY.
		int fl[] = new int[1 + (fShowTitle_ ? 1 : 0) + (fShowComp_ ? 1 : 0)];
		int nf = 0;
		fl[nf++] = NAME;
		if (fShowTitle_)
			fl[nf++] = TITLE;
		if (fShowComp_)
			fl[nf++] = COMPANY;
		GUtil.sortList(lines, order, fl[field]);
		return true;
	}
}
