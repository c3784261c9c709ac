/*
 * Shows one record's details and its list of routing steps in a read-only panel. onStart builds
 * the controls, and setRow must store the record before onOpen copies the header fields and
 * rebuilds the list from the record's route rows. The close button sends message 100, which
 * onChange handles by closing the panel.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GXItem;

import java.awt.Color;

public class FeStatus extends GPanel {

	/**
	 * Column indices into the top-level record passed to setRow.
	 */
	private static final int FORMID = 0;
	private static final int STATUS = 1;
	private static final int DESCRIPTION = 2;
	private static final int EMPFIRST = 3;
	private static final int EMPMIDDLE = 4;
	private static final int EMPLAST = 5;
	private static final int ROUTELIST = 6;
	/**
	 * Column indices into each row of the ROUTELIST sub-row, read by formatLine.
	 */
	private static final int RECEIVE_DATE = 0;
	private static final int ACTION = 1;
	private static final int ACTION_DATE = 2;
	private static final int FIRST = 3;
	private static final int MIDDLE = 4;
	private static final int LAST = 5;

	// Positioning
	private static final int col1 = 100;
	private static final int cxcol1 = 150;
	private static final int cySpace = 1;
	private static final int cyCell = 18;
	private static final int cyMargin = 8;
	/**
	 * Vertical pitch of one form row, 18 + 1 = 19 pixels.
	 */
	private static final int yDelta = (cyCell + cySpace);
	private static final int cxBut = 50;

	private GEntry fName = null;
	private GEntry fPurpose = null;
	private GEntry fRef = null;
	private GEntry fStatus = null;
	private GButton fClose = null;
	private GList lst = null;

	/**
	 * Y positions of up to 12 rows, filled in onStart before any control is placed.
	 */
	private int line[] = new int[12];

	private GRow rec_ = null;

	public FeStatus() {
		super(false);

		setSize(480, 194);
	}

	/**
	 * Builds the four list cells for one routing row: name, action text, receive date and action
	 * date.
	 */
	private String[] formatLine(GRow rec) {

		String lines[] = new String[4];
		String name = rec.getText(FIRST);
		int ix = name.indexOf("%EMP%");

		// The 5-character "%EMP%" token is swapped for the SYS@EMP variable, so "A%EMP%B" becomes
		// "A" + value + "B". Only the first occurrence is replaced.
		if (ix != -1) {
			StringBuffer str = new StringBuffer(name.substring(0, ix));
			str.append(G.vars.getText("SYS@EMP"));
			str.append(name.substring(ix + 5));
			lines[0] = new String(str);
		} else lines[0] = FeProfile.getFullName(rec, FIRST);

		lines[1] = GUtil.getFormStatus(rec.getText(ACTION));

		// A date of zero or less leaves the cell empty instead of formatting it.
		double date = rec.getDate(RECEIVE_DATE);
		lines[2] = date > 0.0 ? WCDate.getMDY(date) : "";

		date = rec.getDate(ACTION_DATE);
		lines[3] = date > 0.0 ? WCDate.getMDY(date) : "";

		return(lines);
	}

	/**
	 * Always returns true, so the message keeps being dispatched after it is handled here.
	 */
	public boolean onChange(int msg, Object o1, Object o2, Object item) {

		boolean dispatch = true;

		switch(msg) {
		case 100:
			close();
			break;
		}

		return(dispatch);
	}

	/**
	 * rec_ must already be set through setRow, otherwise the first line dereferences null.
	 */
	public boolean onOpen() {

		GRow all = rec_.getRow(ROUTELIST);
		int n = all.count();
		// Clears the earlier rows so that reopening the panel does not duplicate them.
		lst.removeAll();

		for (int i = 0; i < n; i++) {
			GRow r = all.getRow(i);
			String lines[] = formatLine(r);
			lst.add(lines, null);
		}
		lst.select(0);

		fName.setText(FeProfile.getFullName(rec_, FIRST));
		String purpose = rec_.getRow(DESCRIPTION).getText(0);
		fPurpose.setText(purpose);
		fRef.setText(rec_.getText(FORMID));
		fStatus.setText(GUtil.getFormStatus(rec_.getText(STATUS)));

		// The title adds the purpose in brackets, for example "<FS2 text> [Travel]".
		setTitle(G.gs_("FS2") + " [" + purpose + "]");

		return(true);
	}

	public void onStart() {

		int line_ = 18;

		// line[i] = 18 + 19 * i, so line[0] = 18, line[1] = 37 and line[2] = 56.
		for (int i = 0; i < line.length; i++) {
			line[i] = line_;
			line_ += yDelta;
		}

		lst = new GList();
		lst.setMessage(200);
		lst.addColumn(200, G.gs_("NM1"));
		lst.addColumn(90, G.gs_("AT1"));
		lst.addColumn(79, G.gs_("RD1"), 4);
		lst.addColumn(79, G.gs_("AD1"), 4);
		add(10, 87, 0, 100, lst);

		// The group box frames the header area above the list, which starts at y = 87.
		GXItem g = new GGroupbox();
		g.setBackground(G.COLOR_PANEL_BACKGROUND);
		g.setBorder(Color.black);
		add(10, 10, 465, 72, g);

		add(15, 15, new GPicture("report.gif"));

		// Name
		fName = new GEntry();
		fName.setLabel(G.gs_("NM1"));
		fName.setProtect(true);
		add(col1, line[0], 300, 18, fName);

		// Notification Purpose
		fPurpose = new GEntry();
		fPurpose.setLabelc(G.gs_("RPT"));
		fPurpose.setProtect(true);
		add(col1, line[1], 300, 18, fPurpose);

		// Form Id/Ref
		fRef = new GEntry();
		fRef.setLabelc(G.gs_("REF"));
		fRef.setProtect(true);
		add(col1, line[2], cxcol1, 18, fRef);

		// Status
		fStatus = new GEntry();
		fStatus.setLabelc(G.gs_("STA"));
		fStatus.setProtect(true);
		// Status sits on the same row as the reference, 50 pixels past the reference entry's right
		// edge.
		add(fRef.right() + 50, line[2], 100, 18, fStatus);

		int xLoc = 410;
		int yLoc = 20;
		GButtonGroup group = new GButtonGroup();
		add(group);

		fClose = new GButton(CLOSE);
		fClose.setMessage(100);
		add(xLoc, yLoc, cxBut, 20, fClose);
		group.add(fClose);

		// As the group's default, the close button gets a black border in GButton.drawBody.
		group.setDefault(fClose);
	}

	/**
	 * Only stores the reference, and onOpen reads it later.
	 */
	public void setRow(GRow rec) {
		rec_ = rec;
	}
}
