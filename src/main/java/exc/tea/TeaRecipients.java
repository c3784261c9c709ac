package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * Popup listing the recipients of a gift (the rows of EXP column 43), built like TcpAttendees.
 * A recipient row holds 0 the date entered, 1 the name, 3 the company and 4 the title. The type
 * passed with message 1000 (option 1 of the gift expense, "AR" by default) picks the optional
 * fields: 'A' shows the company, 'R' the title.
 */
public class TeaRecipients extends GPanel {
	private final static int DATE = 0, NAME = 1, COMPANY = 3, TITLE = 4,
			col1 = 85, cxcol1 = 250, yDelta = 19;
	private GRow drRec = null, theRec_ = null;
	private GEntry fName = null, fCompany = null, fTitle = null;
	private GButton fAdd = null, fDelete = null, fDone = null;
	private GList lst = null;
	private boolean fShowComp_ = false, fShowTitle_ = false;

	public TeaRecipients() {
		setSize(500, 330);
		lst = new GList();
	}
	private void clearRecord() {
		drRec.clear();
		fAdd.setEnabled(false);
		fAdd.setText(ENTER);
	}
	/**
	 * Values are packed in the order of the list columns added in onStart.
	 */
	private String[] formatLine(GRow dr) {
		String ss[] = new String[3];
		int k = 0;
		ss[k++] = dr.getText(NAME);
		if (fShowComp_) {
			ss[k++] = dr.getText(COMPANY);
		}
		if (fShowTitle_) {
			ss[k] = dr.getText(TITLE);
		}
		return ss;
	}

	public boolean onChange(int what, Object item, Object value, Object id) {
		switch (what) {
		case 100:
			GRow dr = (GRow) drRec.copy();
			dr.setDate(DATE, G.today());
			if (fAdd.getText().equals(ENTER)) {
				// new line; the same recipient twice is refused
				if (theRec_.findRowEqual(dr, NAME, TITLE) != -1) {
					error(fName, G.gs("EAE"));
					return false;
				}
				theRec_.add(dr);
				lst.add(formatLine(dr), dr);
				lst.forceVisible(lst.count());
				clearRecord();
			} else {
				// update line
				GRow dx = (GRow) lst.getSelectedObject();
				theRec_.setRow(theRec_.find(dx), dr);
				lst.replace(formatLine(dr), dr);
			}
			setCursor(fName);
			break;
		case 101:
			if (GUtil.cdel) {
				yesNoBox(G.gs("CD1"), G.gs("AYS"), -1);
				if (!getClose().startsWith("Y"))
					break;
			}
			// The list is sorted, so the stored row is found by its object.
			int sel = lst.getSelectedIndex();
			GRow dd = (GRow) lst.getSelectedObject();
			lst.delete(sel);
			lst.select(lst.getSelectedIndex());
			theRec_.delete(theRec_.find(dd));
			setCursor(fName);
			break;
		case 102:
			// A pending entry is added first; the popup stays open if that fails.
			if (fAdd.isEnabled() && !onChange(100, null, null, null))
				break;
			close("");
			break;
		case 200:
			// A GList id means the blank new line was selected.
			if (id instanceof GList) {
				fDelete.setEnabled(false);
				clearRecord();
				break;
			}
			drRec.load((GRow) id);
			if (!isProtected()) {
				fDelete.setEnabled(true);
				fAdd.setText(UPDATE);
				fAdd.setEnabled(true);
			}
			break;
		case 400:
			// Enter needs a name, plus the company and title whenever they are shown.
			boolean isOk = !fName.isBlank();
			isOk &= !(fShowComp_ && fCompany.isBlank());
			isOk &= !(fShowTitle_ && fTitle.isBlank());
			fAdd.setEnabled(isOk);
			break;
		case 1000:
			String type = GPanel.getText(value);
			fShowComp_ = type.indexOf('A') != -1;
			fShowTitle_ = type.indexOf('R') != -1;
			setRow((GRow) item);
			break;
		}
		return true;
	}
	public boolean onOpen() {
		clearRecord();
		return true;
	}
	public void onStart() {
		drRec = new GRow();

		lst.setMessage(200);
		lst.setNewLine(!isProtected());
		lst.setSort(true);
		int clen = 465;
		int nfields = 1 + (fShowComp_ ? 1 : 0) + (fShowTitle_ ? 1 : 0);
		int colw = clen / nfields;
		lst.addColumn(colw, G.gs("NM1"));
		if (fShowComp_)
			lst.addColumn(colw, G.gs("CMP"));
		if (fShowTitle_)
			lst.addColumn(colw, G.gs("TTL"));
		add(10, 105, clen, 180, lst);

		GXItem g2 = new GGroupbox();
		g2.setBackground(G.COLOR_PANEL_BACKGROUND);
		g2.setBorder(Color.black);
		add(10, 10, clen, 90, g2);

		int y = col1 - 57;
		fName = new GEntry(drRec.defineText(NAME));
		fName.setLabelc(G.gs("NM1"));
		fName.setKeyMessage(400);
		add(col1, y, cxcol1, 18, fName);
		fCompany = new GEntry(drRec.defineText(COMPANY));
		fCompany.setLabelc(G.gs("CMP"));
		fCompany.setKeyMessage(400);
		if (fShowComp_) {
			y += yDelta;
			add(col1, y, cxcol1, 18, fCompany);
		}
		fTitle = new GEntry(drRec.defineText(TITLE));
		fTitle.setLabelc(G.gs("TTL"));
		fTitle.setKeyMessage(400);
		if (fShowTitle_) {
			y += yDelta;
			add(col1, y, cxcol1, 18, fTitle);
		}
		int cxb = 50;
		int x = 410;

		GXItem gg = new GGroupbox();
		gg.setBackground(Color.lightGray);
		gg.setBorder(Color.black);
		add(x - 15, 10, cxb + 30, 90, gg);

		GButtonGroup bg = new GButtonGroup();
		add(bg);

		fAdd = new GButton(ENTER);
		fAdd.setMessage(100);
		add(x, 20, cxb, 20, fAdd);
		if (isProtected())
			fAdd.setEnabled(false);
		bg.add(fAdd);
		bg.setDefault(fAdd);

		fDelete = new GButton(DELETE);
		fDelete.setMessage(101);
		add(x, 45, cxb, 20, fDelete);
		fDelete.setEnabled(false);
		bg.add(fDelete);
		fDone = new GButton(CLOSE);
		fDone.setMessage(102);
		add(x, 70, cxb, 20, fDone);
		bg.add(fDone);

		clearRecord();
		setCursor(fName);
	}
	protected void setRow(GRow dr) {
		theRec_ = dr;
		int n = theRec_.count();
		lst.removeAll();
		for (int i = 0; i < n; i++) {
			GRow dx = theRec_.getRow(i);
			lst.add(formatLine(dx), dx);
		}
	}
}
