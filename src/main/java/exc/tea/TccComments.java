/*
 * Lists the rows of the shared "CMT" record and lets the user add, update or delete comments; it
 * also supplies the same rows as label and value pairs for printing. drCom is the edit buffer
 * bound to the three entry fields. A list click (200) loads a row into drCom or clears it,
 * Enter/Update (100) copies drCom into "CMT" and the list, and Delete (101) removes the selected
 * row from both by index. Because of this the list order must match the "CMT" order. Editing
 * requires GUtil.isWrite. Only comments whose name equals the user's full name can be updated.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;
import exc.gx.GXItem;

import java.awt.Color;

public class TccComments extends GPanel implements TccPrintInt {

	private static final int NAME = 1;
	private static final int SUBJECT = 0;
	private static final int COMMENT = 2;

	private GRow drCom = null; // individual display
	private GRow theCom_ = null; // owner original
	private GEntry fSubject = null;
	private GEntry fName = null;
	private GTextArea fComment = null;
	private GButton fAdd = null;
	private GButton fDelete = null;
	private GButton fDone = null;
	private GList lst = null;
	/**
	 * Twelve field rows, starting at y 18 and spaced 19 apart.
	 */
	private int[] line = new int[12]; // y pos
	private String userName_ = null;
	private boolean fWrite_ = GUtil.isWrite();
	private boolean fAns_ = false;
	private static final int col1 = 85;
	private static final int cxcol1 = 150;
	private static final int cySpace = 1;
	private static final int cyMargin = 8;
	private static final int yDelta = 19;
	private static final int cxBut = 50;

	// comment subject to preset when the panel opens, if not null
	private String subject_ = null;

	public TccComments() {
		setSize(565, 295);
	}

	/**
	 * After clearing, the name is restored so that every new comment carries the current user's
	 * name.
	 */
	private void clearComment() {
		drCom.clear();
		drCom.setText(1, userName_);
	}

	private String[] formatLine(GRow dr) {
		String[] item = new String[3];
		item[0] = dr.getText(1); // name
		item[1] = dr.getText(0); // subject
		item[2] = dr.getText(2); // comment

		return item;
	}

	/**
	 * Returns null when there are no comments. Otherwise it returns three label and value rows per
	 * comment, with a blank row between comments: n * 3 + (n - 1), so 2 comments give 7 rows.
	 */
	public String[][] getPrintData() {

		String[][] item = null;
		theCom_ = G.data.getRow("CMT");
		int n = theCom_.count();
		if (n == 0)
			return item;
		GRow dr = null;
		int i, nLine;
		int k = 0;

		nLine = 3;
		item = new String[n * nLine + (n - 1)][2];
		for (i = 0; i < n; i++) {
			dr = theCom_.getRow(i); // let's get the row
			if (dr != null) {
				item[k][0] = G.gs("NM1");
				item[k++][1] = dr.getText(1);

				item[k][0] = G.gs("SBJ");
				item[k++][1] = dr.getText(0);

				item[k][0] = G.gs("CMT");
				item[(k++)][1] = dr.getText(2).trim();

				// blank separator line
				if (i < n - 1) {
					item[k][0] = " ";
					item[k++][1] = " ";
				}
			}
		}
		return item;
	}

	//============================================================
	// actions
	//============================================================
	public boolean onChange(int id, Object source, Object s1, Object s2) {
		GRow dr;
		GRow drCopy;
		String[] s;
		switch (id) {
			case 100: //"Enter" "Update" button
				// The copy keeps later edits to drCom from changing the stored row.
				drCopy = (GRow) drCom.copy();
				s = formatLine(drCopy);

				// The button label, set on list clicks, decides between adding and updating.
				if (fAdd.getText().equals(GPanel.ENTER)) { // a new entry into the comment record
					if (fSubject.isBlank()) {
						error(fSubject, GPanel.REQUIRED);
						return false;
					}
					if (fComment.isBlank()) {
						error(fComment, GPanel.REQUIRED);
						return false;
					}

					theCom_.add(drCopy);
					lst.add(s, drCopy);
					// Scrolls so that the newly appended row is visible.
					lst.forceVisible(lst.count());
					clearComment();
				}
				else { // an updated entry to the comment
					dr = (GRow) lst.getSelectedObject();
					// Replaces the entry at the selected row's index, so "CMT" and the list hold
					// the same new object.
					theCom_.setRow(theCom_.find(dr), drCopy);
					lst.replace(s, drCopy);
				}
				setCursor(fSubject);
				break;
			case 101: //DELETE each row
				// When confirmation is on, the answer comes back as message 555, which sets fAns_,
				// tested next.
				if (GUtil.cdel) {
					yesNoBox(G.gs("CD1"), G.gs("AYS"), 555);
					if (!fAns_)
						break;
				}
				int k = lst.getSelectedIndex();
				lst.delete(k);
				lst.select(Math.max(0, lst.getSelectedIndex()));
				// The same index k is used for "CMT", which relies on the list and the record
				// being in the same order.
				theCom_.delete(k);

				setCursor(fSubject);
				break;
			case 102:
				close();
				break;

			case 200: //from List
				// When the list itself is the sender, the blank new line was clicked.
				boolean fNew = s2 instanceof GList; // clicked on a blank line : new entry
				boolean fEdit = fNew;
				boolean fCanWrite = fWrite_;
				String label = GPanel.ENTER;
				if (fNew) {
					clearComment();
				}
				else { // double-click on a line
					dr = (GRow) s2;
					drCom.load(dr);
					// Another user's comment is shown read-only. Setting fNew keeps Delete off,
					// and fCanWrite keeps Enter off.
					if (drCom.getText(1).equals(userName_)) { // own comment can be updated
						fEdit = true;
						label = GPanel.UPDATE;
					}
					else {
						fNew = true;
						fCanWrite = false;
					}
				}

				// Own comment: fields editable, Delete on, label "Update". Blank line: fields
				// editable, Delete off, label "Enter".
				fSubject.setEnabled(fEdit && fWrite_);
				fComment.setEnabled(fEdit && fWrite_);
				fDelete.setEnabled(!fNew && fWrite_);
				fAdd.setText(label);
				fAdd.setEnabled(fCanWrite);
				break;
			case 555:
				// Any answer starting with "Y" counts as yes.
				fAns_ = GPanel.getText(source).startsWith("Y");
				break;
			default:
				break;
		}
		return true;
	}

	//============================================================
	// Overrides
	//============================================================
	public boolean onOpen() {
		// A preset subject applies to a single opening and is then cleared.
		if (subject_ != null) {
			lst.selectNew();
			drCom.setText(0, subject_); //CMT_SBJ=0
			// Focus goes to the comment when a subject is given, and to the subject field when it
			// is empty.
			if (subject_.length() > 0)
				setCursor(fComment);
			else
				setCursor(fSubject);
			subject_ = null;
		}
		else
			setCursor(fSubject);
		return true;
	}

	//============================================================
	//
	//============================================================
	public void onStart() {
		userName_ = FeProfile.getFullName(G.data.getRow("USER"));

		// Y positions
		int y = 18;
		for (int i = 0; i < line.length; i++) {
			line[i] = y;
			y += yDelta;
		}

		lst = new GList();
		lst.setMessage(200);
		// A blank line for new entries is offered only with write access.
		lst.setNewLine(fWrite_);
		lst.addColumn(120, G.gs("NM1")); // name
		lst.addColumn(140, G.gs("SBJ")); // subject
		lst.addColumn(267, G.gs("CMT")); // comment
		add(10, 105, 0, 180, lst);

		theCom_ = G.data.getRow("CMT");
		String[] s;
		GRow dr;
		int n = theCom_.count();
		for (int i = 0; i < n; i++) {
			dr = theCom_.getRow(i);
			s = formatLine(dr);
			lst.add(s, dr);
		}

		// The buffer must exist before the entry fields below bind to its columns.
		drCom = new GRow(); // instance

		// 1. current comment
		GXItem i = new GGroupbox();
		i.setBackground(G.COLOR_PANEL_BACKGROUND);
		i.setBorder(Color.black);
		add(10, 10, 525, 90, i);

		i = new GPicture("comment2.gif");
		add(15, 15, i);

		// ~~~~auto filled fName entry
		fName = new GEntry(drCom.defineText(NAME));
		fName.setLabelc(G.gs("NM1"));
		fName.setProtect(true);
		fName.setBackground(Color.lightGray);
		add(col1, line[0], cxcol1, 18, fName);

		fSubject = new GEntry(drCom.defineText(SUBJECT));
		fSubject.setLabelc(G.gs("SBJ"));
		add(col1, line[1], 299, 18, fSubject);
		if (fWrite_)
			fSubject.setProtectPanel(false);

		// ~~~ fcomment
		fComment = new GTextArea(drCom.defineText(COMMENT), 1);
		fComment.setLabelc(G.gs("CMT"));
		add(col1, line[2], 300, 36, fComment);
		if (fWrite_)
			fComment.setProtectPanel(false);

		//group to take care of the buttons
		int x = 470;
		GXItem ji = new GGroupbox();
		ji.setBackground(Color.lightGray);
		ji.setBorder(Color.black);
		add(x - 15, 10, 80, 90, ji);
		GButtonGroup g = new GButtonGroup();
		add(g);
		fAdd = new GButton(GPanel.ENTER);
		fAdd.setMessage(100);
		add(x, 20, cxBut, 20, fAdd);
		fAdd.setEnabled(fWrite_);
		g.add(fAdd);
		g.setDefault(fAdd);

		// delete
		fDelete = new GButton(G.gs("DEL"));
		fDelete.setMessage(101);
		add(x, 45, cxBut, 20, fDelete);
		fDelete.setEnabled(false);
		g.add(fDelete);

		// close
		fDone = new GButton(GPanel.CLOSE);
		fDone.setMessage(102);
		add(x, 70, cxBut, 20, fDone);
		g.add(fDone);

		// Loads the user's name into the fresh buffer before the panel is first shown.
		clearComment();
	}

	//============================================================
	protected void setSubject(String s) {
		subject_ = s;
	}
}
