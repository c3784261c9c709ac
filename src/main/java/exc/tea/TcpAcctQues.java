/*
 * Shows a bordered panel with a picture, a heading and a pair of radio buttons that store "TOTAL"
 * or "EXPENSE" in text column 35 of the "CLM" data row. onChange answers message 1001 by checking
 * the "ACCT" variable.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GRadioButtons;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

public class TcpAcctQues extends GPanel {
	public TcpAcctQues() {
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);
	}

	public boolean onChange(int what, Object item, Object value, Object id) {
		boolean accept = true;
		switch (what) {
		case 1001:
			String ad = G.vars.getText("ACCT");
			String aa[] = GUtil.getTokens(ad, '~');
			// ACCT is split on '~'. With fewer than three tokens the change is accepted; otherwise
			// it is accepted only when the third token is "Y".
			accept = (aa.length < 3 || aa[2].equals("Y")) ? true : false;
		}
		return accept;
	}
	public void onStart() {
		add(15, 10, new GPicture("acct2.gif"));
		int x = 55, y = 20;
		GXItem ql = new GText(G.gs("HWY"));
		ql.setFont(G.getFont("Helvetica", 3, 15));
		add(x, y, ql);
		x += 25;
		y += 30;
		GField f = G.data.getRow("CLM").defineText(35);
		// A stored "OFF" is rewritten as "EXPENSE" before the radio buttons bind to the same
		// column.
		if(f.getText().equals("OFF"))
			f.setText("EXPENSE");
		GRadioButtons yn = new GRadioButtons(G.data.getRow("CLM").defineText(35));
		yn.add(x, y, G.gs("CBP"), "TOTAL", false);
		y += 20;
		yn.add(x, y, G.gs("CBI"), "EXPENSE", false);
		// The buttons stay protected unless writing is allowed and either the user kind isn't 2 or
		// ACCTAPP isn't "N".
		if(GUtil.isWrite() && (GUtil.getWho() != 2 || !G.vars.getText("ACCTAPP").equals("N")))
			yn.setProtectPanel(false);
		add(yn);
	}
}
