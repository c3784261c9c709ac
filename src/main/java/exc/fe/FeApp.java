/*
 * A pick-list dialog for directory rows. setRows stores the rows, the profile flag and the user
 * column index. Every open after that refills the list and selects the first entry. OK or a double
 * click takes the selected row: with profile fetching on, message 101 asks the host for that row's
 * profile and keeps it for getProfile before closing with OK; otherwise the dialog closes at once.
 * The constructor reads SYS@USHOW to decide whether to show an extra user column.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class FeApp extends GPanel {

	private boolean  fNewLoad_  =false;
	private GList lst1 = null;
	private static final int cyCell = 18;
	private GRow drData = null;
	private GRow appRow_ = null;
	private Color [] sa;
	private GMessage apop_ = null;
	private GRow gr_ = null;
	private boolean fgetProf_ = true;
	protected GRow listRow_     = null;
	private boolean ushow_; // user display flag
	private int uwidth_ = 0; // user column width config
	private String ulab_ = null; // user column label
	private 	int uindex_ = -1;
	
	public FeApp() {
		super();
		// SYS@USHOW is split on '~' into a flag, a width and a label. For example, "Y~80~Dept"
		// shows an 80-pixel column and widens the panel to 370. With fewer than three tokens the
		// column stays hidden and the width stays 0.
		String [] sa = GUtil.getTokens(G.vars.getText("SYS@USHOW"), '~');
		if (sa.length >= 3) {
			ushow_ = sa[0].equals("Y");
			uwidth_ =(int)GUtil.str2num(sa[1]);
			ulab_ = sa[2];
			}
		setSize(290 + uwidth_, 354);
	}
	/**
	 * For a row whose columns 0, 1 and 2 hold A, B and C, the first cell is "C, A B". The second
	 * cell is filled only when the user column is shown.
	 */
	private String [] formatLine(GRow gr) {
		String [] names = new String[2];
		StringBuffer sb = new StringBuffer(100);
		sb.append(gr.getText(2));
		sb.append(", ");
		sb.append(gr.getText(0));
		sb.append(" ");
		sb.append(gr.getText(1));
		names[0] = new String(sb);
		// uindex_ is the column index passed to setRows; the two-argument setRows passes -1.
		if(ushow_)
			names[1] = gr.getText(uindex_);
		return names;
	}
	private GRow getForms() {
		return null;
	}
	/**
	 * return the full approval profile record
	 *@return GRow object with all the direction data in it
	 */
	public GRow getProfile() {
		return appRow_;
	}
	public boolean onChange(int message, Object able, Object data, Object data2) {
		switch (message) {
			case 800:   // list box events
				 String et = getText(data);
				// A single click stops here. A double click falls through into case 100 and is
				// handled the same as the OK button.
				if ((et.equals("DCLICK") == false) && (message == 800)) 
					break;
			case 100:
				gr_ = (GRow)lst1.getSelectedObject();
				if (gr_ != null) {
					listRow_ = gr_;  // line item under ok button click
					if (fgetProf_)
						apop(apop_, PRQ, 101);
					else
						close(OK);
					}
				break;
			case 101:
				int result = 0;
				GHost host = G.getHost();
				// Column 3 of the selected row is the key sent to the host for the profile lookup.
				result = host.getProfile(gr_.getText(3));
				apop_.close();
				// A zero result means success. Any other result shows the host's text and leaves
				// the dialog open.
				if (result ==  0) {
					appRow_ = (GRow)host.getResult();
					close(OK);
				} 
				else errorBox(host.getText());
				break;
			case 200:
				close(CANCEL);
				break;
			default:
				break;
		}
		return true;
	}
	public boolean onOpen() {
		if (this.fNewLoad_) {
			lst1.removeAll();
			int nRows = drData.count();
			for (int i =0;i < nRows; i++) {
				GRow gr = drData.getRow(i);
				lst1.add(formatLine(gr), gr);
			}
		}
		setCursor(lst1);
		lst1.select(0);
		return true;
	}
	public void onStart() {
		apop_ = new GMessage(OMP, 1 << 12);
		GPicture gpic1 = new GPicture("approve2.gif");
		add(1, 1, gpic1);
		int lsx = 30;
		int lsy = 30;
		lst1 = new GList();
        lst1.setBorder(Color.black);
		lst1.setMessage(800);
		lst1.addColumn(210, G.gs_("NM1"));
		if (ushow_)
			lst1.addColumn(uwidth_, ulab_);
		add(lsx, lsy, 0, 288, lst1);
		GButtonGroup gbg = new GButtonGroup();
		add(gbg);
		GButton gbt = new GButton(OK);
		gbt.setMessage(100);
		add(20, cy - 24, 60, 20, gbt);
		gbg.add(gbt);
		gbg.setDefault(gbt);
		gbt = new GButton(CANCEL);
		gbt.setMessage(200);
		add(90, cy - 24, 60, 20, gbt);
		gbg.add(gbt);
	}
	/**
	 * @param gr scrolling region rows
	 */
	public void setRows(GRow gr, boolean fgetProf) {
		setRows(gr, fgetProf, -1);
		}
	public void setRows(GRow gr, boolean fgetProf, int uindex) {
		fgetProf_ = fgetProf;
		fNewLoad_ = true;
		uindex_ = uindex;
		drData = gr;
	}
}
