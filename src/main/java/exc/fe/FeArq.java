/*
 * A dialog that requests an archive list for a date range and a type. The request button sends
 * 800, which checks that From is not after To and then hands off to 801 through apop_. Case 801
 * sends "archlist" to the host with an empty first field, the type code and both dates. A nonzero
 * result shows the host's text, an empty list shows an info box, and a non-empty list closes the
 * dialog with OK. The caller then collects the list with message 1000.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

public class FeArq  extends GPanel {

	private GDate fFrom = null;
	private GDate fTo = null;
	private static final int CYADJUST = 22;
	private static final String TITLE = G.gs_("AR3");
	private GHost host = null;
	private GCombo cbType_ = null;
	private GRow arqlist_ = null;
	private GMessage apop_ = null;

	public FeArq() {
		super();
		setSize(500, 209);
	}
	public boolean onChange(int message, Object able, Object data, Object data2) {

		switch (message) {
			case 800:
				if (fFrom.getDate() > fTo.getDate()) {
					error(fFrom, G.gs_("FDM"));
					// Stops before any host request and reports the error against the From field.
					return false;
					}
				apop(apop_, PRQ, 801);
				break;
			case 801: // The GO for server....
				GRow p = new GRow();
				p.setText(0, "");
				// The selected object is the code given to add, "S" or "A", not the visible label.
				p.setText(1, (String) cbType_.getSelectedObject());
				p.setDate(2, fFrom.getDate());
				p.setDate(3, fTo.getDate());
				int result = host.exec("archlist", p);
				apop_.close();
				if (result != 0)
					errorBox(G.gs_("AF1"), host.getText());
				else {
					arqlist_ = (GRow)host.getResult();
					if (arqlist_.count() != 0)
						close(OK);
					else
						infoBox(G.gs_("AR1"), G.gs_("AR2"));
					}
				break;
			case 900: // cancel button
				close();
				break;
			case 1000: // Output
				// able must be a GRow array with at least one slot. Slot 0 receives the list,
				// which stays null until a request succeeds.
				GRow grOut[] = (GRow[])able;
				grOut[0] = arqlist_; 
				break;
			default:
				break;
			}
		return true;
		}
	public boolean onOpen() {
		// host is set only here, so case 801 depends on onOpen having run first.
		host = G.getHost();
		setTitle(TITLE);
		setCursor(fFrom);
		return true;
		}
	public void onStart() {
		apop_ = new GMessage(OMP, 1 << 12);
		int x = 5, y = 3;
		GPicture GButtonGroup = new GPicture("send2.gif");
		add(x, y, GButtonGroup);
		y += 5;
		GText gtxTitle = new GText(G.gs_("RCF"));
		gtxTitle.setBorder(Color.gray);
		gtxTitle.setBackground(G.COLOR_PANEL_BACKGROUND);
		gtxTitle.setFont(G.getFont("TimesRoman", 1, 17));
		add(45, y, cx - 90, 20, gtxTitle);
		x = 150;
		y += 8;
		// From starts at today minus 30. Both date fields accept values from today minus 365 up to
		// today.
		double dates = G.today();
		y += 18;
		fFrom = new GDate();
		fFrom.setPopUp(false);
		fFrom.setMessage(100);
		fFrom.setLabel(G.gs_("DRF"));
		fFrom.setDate(dates - 30);
		fFrom.setDateRange(dates - 365, dates);
		add(x, y, 0, 18, fFrom);
		y += CYADJUST;
		fTo = new GDate();
		fTo.setPopUp(false);
		fTo.setMessage(200);
		fTo.setLabel(G.gs_("TOO"));
		fTo.setDate(dates);
		fTo.setDateRange(dates - 365, dates);
		add(x, y, 0, 18, fTo);
		y += CYADJUST;
		cbType_ = new GCombo();
		cbType_.setEntry(false);
		cbType_.setSearch(true);
		cbType_.setLabelc(G.gs_("RTR"));
		String ss = G.gs_("MOF");
		// The first choice, whose code is "S", is also shown as the starting text.
		cbType_.setText(ss);
		cbType_.add(ss,"S");
		ss = G.gs_("FIA");
		cbType_.add(ss,"A");
		add(x, y, 200 , 18, cbType_);
		y += CYADJUST;
		x = 100;
		y += 80;
		GButtonGroup bg = new GButtonGroup();
		add(bg);
		GButton gb = new GButton(G.gs_("RTR"));
		gb.setMessage(800);
		add(20, y, 80, 20, gb);
		bg.add(gb);
		bg.setDefault(gb);
		gb = new GButton(CANCEL);
		gb.setMessage(900);
		add(120, y, 80, 20, gb);
		bg.add(gb);

	}
}
