/*
 * A dialog for choosing a person by last name. Look up searches the host directory and opens an
 * FeApp pick list. The picked profile fills grBase with id, first, middle and last name, which
 * getName returns. lastLast_ holds the last searched or picked name, so looking up the same name
 * reopens the list without a new search. OK is enabled only while fNameSet_ is true. setFilter
 * changes the search filter and its extra row.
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
import exc.gx.GPicture;
import exc.gx.GText;

public class FeAppName extends GPanel {
	/**
	 * Column positions inside grBase: 0 is the id, 1 the first name, 2 the middle name and 3 the
	 * last name.
	 */
	public static final int EMPID = 0;
	public static final int EMPFIRST = EMPID + 1;
	public static final int EMPMIDDLE = 2;
	public static final int EMPLAST = EMPMIDDLE + 1;
	
	static final int cyCell = 18;
	private GButtonGroup butGrp_ = null;
	private GButton fLookUp = null;
	private GButton fOk = null;
	private GButton fCancel = null;
	private boolean fNameSet_ = false;
	private GEntry fAppLast = null;
	private String last_ = null;
	private FeApp appPan_ = null;
	private String lastLast_ = "";
	private boolean search_ = false;
	private GHost host = null;
	private GMessage apop_ = null;
	private GRow grBase = new GRow();
	private GText fSelected = null;
	private String filter_ = "APPR";
	private GRow af_ = null;

	public FeAppName() {
		super();
		setSize(350, 89);
	}
	private void clearRecord() {
		fAppLast.setText("");
		fSelected.setText("");
		fNameSet_ = false;
	}
	/**
	 * Returns the GRow containing name information
	 * 
	 * @return GRow
	 */
	public GRow getName() {
		return grBase;
	}
	/**
	 * @return GRow
	 */
	public GRow getProfile() {
		GRow appRow_ = null;
		if (appPan_ != null)
			appRow_ = appPan_.getProfile();
		return appRow_;
	}
	
	public boolean onChange(
		int message,
		Object able,
		Object data,
		Object data2) {
		// For message 700 this is the entry text that is passed in; case 501 compares it with OK
		// to learn how the pick panel closed.
		String et = getText(able);

		switch (message) {

			case 500 :
				// Look up button.
				last_ = fAppLast.getText().trim();
				boolean gotLast = last_.length() > 0;
				boolean useLocalLookup = false;
				if (useLocalLookup) {
					if (appPan_ == null)
						appPan_ = new FeApp();
					if (!last_.equals(lastLast_))
						appPan_.setRows(null, true);
					pop(appPan_, G.gs_("SP1"), 501);
				} else {
					// An empty name only beeps; nothing is searched.
					if (!gotLast) {
						beep();
						break;
					}
					if (appPan_ == null)
						appPan_ = new FeApp();
					// A name different from the previous one needs a host search. The same name
					// goes straight to 502 with search_ false, so 502 skips the host and reopens
					// the pick list with the rows it already holds.
					search_ = !last_.equals(lastLast_);
					if (search_) {
						// New search...
						apop_ = new GMessage(GPanel.OMP, 1 << 12);
						apop(apop_, GPanel.PRQ, 502);
					} else
						onChange(502); // faster
				}
				break;
			case 502 :
				// Go out for the items for the pick panel. 
				// perform submit to host.
				int result2 = 0;
				if (search_) {
					host = G.getHost();
					String [] sa =
						new String[] {
							"firstname", "middleinit", "lastname", "userid", "empno", "uinfo"};
					// Searches on the lastname attribute for last_, asks for the six listed
					// fields, and applies filter_ and af_.
					result2 = 
						host.dirSearch(
							"lastname",
							last_,
							50,
							sa,
							filter_,
							af_);
				}
				if (result2 == 0) {
					if (search_) {
						apop_.close();
						GRow grIn = (GRow) host.getResult("rows");
						// When nothing matches, an error naming the searched name is shown and
						// focus returns to the entry. lastLast_ is left unchanged, so the next
						// look up searches again.
						if (grIn.count() == 0) {
							errorBox(G.gss_("NNF", last_));
							setCursor(fAppLast);
							return true;
						}
						// 5 becomes FeApp's uindex_, the row column shown in its optional user
						// column.
						appPan_.setRows(grIn, true, 5);
					}
					lastLast_ = last_;
					pop(appPan_, G.gs_("SP1"), 501);
					break;
				}
				// This point is reached only after a failed search, because result2 stays 0 when
				// no search is made.
				if (search_)
					apop_.close();
				errorBox(host.getText());
				break;
			case 501 :
				// The pick panel was closed with OK: take over the selected
				// id and first, middle and last name.
				if (et.equals(OK)) {
					// Columns 3 to 6 of the profile row become the id, first, middle and last
					// name.
					GRow 
						gr = appPan_.getProfile();
					grBase.setText(EMPID, gr.getText(3));
					grBase.setText(EMPFIRST, gr.getText(4));
					grBase.setText(EMPMIDDLE, gr.getText(5));
					grBase.setText(EMPLAST, gr.getText(6));
					String sLast = grBase.getText(EMPLAST);
					fAppLast.setText(sLast);
					// Recording the picked name makes case 700 keep fNameSet_ set while the entry
					// still holds that name.
					lastLast_ = sLast;
					fOk.setEnabled(true);
					fNameSet_ = true;
					String name = FeProfile.getFullName(grBase, 1);
					fSelected.setText(name);
					setCursor(fAppLast);
					setButtons();
				}
				break;
				
			case 700 :
				// Key changed, enable look up if not empty
				boolean fBaseDiff = et.trim().length() > 0;
				// Text that matches the last searched or picked name keeps the current pick and
				// leaves the buttons unchanged, for example when an edited name is typed back.
				if (lastLast_ .length() > 0 && lastLast_.equals(et.trim())) 
					break;
				fNameSet_ = false;
				fLookUp.setEnabled(fBaseDiff);
				butGrp_.setDefault(fLookUp);
				setButtons();
				break;
			case 100 :
				close(OK);
				break;
			case 200 :
				close();
				break;
		}
		return true;
	}

	public boolean onOpen() {
		// Each open starts with an empty entry and no pick, so OK starts disabled.
		clearRecord();
		setButtons();
		setCursor(fAppLast);
		return true;
	}
	
	public void onStart() {
		GPicture prof =
			new GPicture("prof4.gif");
		add(3, 5, prof);
		int xOfs = 70, xName = 90, xCrossroads = 25;
		int 
			x, y;
		add(35, 1, new GText(G.gs_("ELN")));
		// enter applicant (last) name box 
		x = xName;
		y = xCrossroads;
		fAppLast = new GEntry();
		fAppLast.setMaxLength(40);
		fAppLast.setKeyMessage(700);
		fAppLast.setLabelc(G.gs_("LNM"));
		add(x, y, 150, 18, fAppLast);
		if (GUtil.isWrite())
			fAppLast.setProtectPanel(false);
		x = fAppLast.right() + 10;
		fLookUp = new GButton(G.gs_("LUP"));
		fLookUp.setMessage(500);
		add(x, y, 80, 20, fLookUp);
		
		butGrp_ = new GButtonGroup();
		add(butGrp_);
		butGrp_.add(fLookUp);
		y += 18;
		fSelected = new GText();
		fSelected.setForeground(G.COLOR_SELECTED);
		add(xName, y,  200, 18, fSelected);
		y += 20;
		fOk = new GButton(OK);
		fOk.setMessage(100);
		add(10, y, xOfs, 20, fOk);
		butGrp_.add(fOk);
		
		fCancel =
			new GButton(CANCEL);
		fCancel.setMessage(200);
		add(fOk.right() + 20, y, xOfs, 20, fCancel);
		butGrp_.add(fCancel);
		// Runs the key logic once, so Look up starts enabled only if the entry already holds text.
		onChange(700, fAppLast.getText(), null, null);
		setButtons();
		
	}
	private void setButtons() {
		fOk.setEnabled(fNameSet_);
	}
	public void setFilter(String sFilter ) {
		setFilter(sFilter, null);
		}
	public void setFilter(String sFilter, GRow gr) {
		filter_ = sFilter;
		af_ = gr;
		// Clearing lastLast_ forces a new host search on the next look up, even for the same name.
		lastLast_ = ""; 
	}
}
