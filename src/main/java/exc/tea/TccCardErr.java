/*
 * Shows a read-only list of the rows given through setRows, each matched to an expense row, and
 * closes on OK (message 600). formatLine looks up a row's column 0 text in column 15 of the "EXP"
 * rows. On a match it fills the date, amount, currency amount and text; otherwise it leaves the
 * first three columns blank and shows the "CLE" text. onStart reads grBase, so setRows must be
 * called before the panel starts.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class TccCardErr extends GPanel {

	private GRow grBase = null;
	/**
	 * The title text is resolved once, when the class is loaded.
	 */
	private static final String TITLE = G.gs("ESC");
	private GList lst = null;
	private GRow grExp_;


	public TccCardErr() {
		setSize(640, 235);
	}

	//============================================================
	// internal implementation functions
	//============================================================
	private String[] formatLine(GRow dr) {
		String[] item = new String[5];
		item[4] = dr.getText(1); // reason

		// Column 4 of the list shows the row's own reason whether or not a matching expense is
		// found.
		GRow ref = grExp_.findRow(15, dr.getText(0));
		if (ref == null) {
			item[2] = item[1] = item[0] = "";
			item[3] = G.gs("CLE");
		}
		else {
			item[0] = WCDate.getMDY(ref.getDate(2));
			item[1] = G.format(ref.number(3));
			item[2] = G.formatC(ref.getNumber(4));
			item[3] = ref.getText(1);
		}
		return item;
	}

	//============================================================
	// Actions
	//============================================================
	public boolean onChange(int id, Object source, Object s1, Object s2) {

		switch (id) {
			case 600: {
				close();
				break;
			}
		}
		return true;
	}

	//============================================================
	// Overrides
	//============================================================
	public boolean onOpen() {
		setTitle(TITLE);
		return true;
	}

	//============================================================
	//
	//============================================================
	public void onStart() {
		grExp_ = G.data.getRow("EXP"); // expense record

		int x = 1;
		int y = 3;
		GXItem i = new GPicture("stop2.gif");
		add(5, y, i);

		// The "TXL" text is split at '|' into two header lines, so it must hold at least two
		// parts.
		String[] ss = GUtil.getTokens(G.gs("TXL"), '|');
		i = new GText(ss[0]);
		add(40, 1, i);
		i = new GText(ss[1]);
		add(40, 16, i);
		y += 35;

		lst = new GList();
		lst.setMessage(500);
		lst.setBorder(Color.black);
		lst.addColumn(55, G.gs("DTE"), 4);
		lst.addColumn(60, G.gs("AMT"), 3);
		// The third column is headed with the currency symbol, matching the value formatted by
		// formatC.
		lst.addColumn(60, G.exr.getPCurrency().getSymbol(), 3); // currency
		lst.addColumn(140, G.gs("EXP"));
		lst.addColumn(300, G.gs("RSN"));
		add(x, y, 0, 162, lst);

		String[] sa;
		// grBase must already be set by setRows, or this count fails.
		int n = grBase.count();
		GRow dr;
		for (int ii = 0; ii < n; ii++) {
			dr = grBase.getRow(ii);
			sa = formatLine(dr);
			lst.add(sa, dr);
		}

		// add OK button
		y = lst.bottom() + 10;
		GButtonGroup g = new GButtonGroup();
		add(g);
		GButton b = new GButton(GPanel.OK);
		b.setMessage(600);
		add(20, y, 80, 20, b);
		g.add(b);
		g.setDefault(b);
	}

	//============================================================
	//
	//============================================================
	protected void setRows(GRow dr) {
		grBase = dr;
		// A panel popped before has run onStart already: its list takes the new rows here.
		if (lst != null) {
			lst.removeAll();
			for (int ii = 0; ii < dr.count(); ii++)
				lst.add(formatLine(dr.getRow(ii)), dr.getRow(ii));
		}
	}
}
