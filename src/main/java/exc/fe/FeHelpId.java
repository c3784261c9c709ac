package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Color;

/**
 * FeHelpId - capture demographic information for password reset or other activity
 * 		to assist with logging into the system
 */
public class FeHelpId extends GPanel {
	/**
	 *	find button
	 */
	private GButton fLookUp = null;
	/**
	 *	last name of the person requesting the password.
	 */
	private GEntry fAppLast = null;
	/**
	 *	holds the selected directory row
	 */
	private GRow grBase = null;
	/**
	 *	saved row
	 */
	private GRow grSave = null;
	/**
	 *	search panel.
	 */
	private FeApp appPan_ = null;
	/**
	 * 	button group.
	 */
	private GButtonGroup butGrp_ = null;
	/**
	 *	operation progress box.
	 */
	private GMessage apop_ = null;

	/**
	 *	selected name text.
	 */
	private GText fSelected = null;
	/**
	 *	ok button.
	 */
	private GButton fOk = null;
	/**
	 *	Close button.
	 */
	private GButton fCancel = null;

	/**
	 *	cell height.
	 */
	private final static int cyCell = 18;
	/**
	 *	instructions color.
	 */
	private final static Color instColor = Color.blue.darker();

	/** save last name */
	private String lastLast_ = "";
	/**
	 *	searching flag.
	 */
	private boolean search_ = false;
	/**
	 *	saved last name.
	 */
	private String last_;

	/**
	 *	host interface.
	 */
	private GHost host = G.getHost();

	/**
	 *	name was set flag.
	 */
	private boolean fNameSet_ = false;

	/**
	 *	text of the request.
	 */
	private String request_ = null;

	/**
	 *	Constructor.
	 */
	public FeHelpId() {
		// Panel height 44 + 62 = 106.
		int cy = 44;

		setSize(400, cy + 62);
	}

	/**
	 *	Specific action.
	 *
	 *	@param	type
	 *	@param	oo  original object
	 *	@param	ov  original value
	 *	@param	nv  current value
	 *	@return	true to accept the change, false to reject
	 */
	public boolean onChange(int type, Object oo, Object ov, Object nv) {
		int wait, r;
		String wstr;
		switch (type) {
			//--------------------------------------------------------------------
			// find by last name
			//--------------------------------------------------------------------
			case 500: {
				last_ = fAppLast.getText().trim();
				wait = (last_.length() > 0) ? 1 : 0;
				if (false) {	// direct search popup, disabled
					if (appPan_ == null) {
						appPan_ = new FeApp();
					}
					if (last_.equals(lastLast_) == false) {
						appPan_.setRows(null, true);
					}
					pop(appPan_, G.gs_("SYF"), 501);	// SearchForName
					break;
				}
				// A blank name only beeps; no search is made.
				if (wait == 0) {
					beep();
					break;
				}
				if (appPan_ == null) {
					appPan_ = new FeApp();
				}
				// Searches only when the name differs from the last one shown. Otherwise it goes
				// straight to 502 with search_ false and reuses the rows already in appPan_.
				search_ = !(last_.equals(lastLast_));
				if (search_) {
					// Message 502 arrives once the progress box is up, and 502 closes the box on
					// every search path.
					apop_ = new GMessage(GPanel.OMP, 4096);
					apop(apop_, GPanel.PRQ, 502);
				}
				else onChange(502);

				break;
			}

			//--------------------------------------------------------------------
			// auto triggered by opening history popup
			//--------------------------------------------------------------------
			case 502: {
				int h = 0;
				GRow r1;

				if (search_) {
					host = G.getHost();
					// Up to 50 matches. Column order matters: lastname is read as column 2 and
					// userid as column 3 further on.
					h = host.dirSearch("lastname", last_, 50,
						new String[] {"firstname", "middleinit", "lastname", "userid", "uinfo"});
				}

				// h stays 0 when no search was made, so reuse goes straight to the popup.
				if (h == 0) {
					if (search_) {
						apop_.close();
						r1 = (GRow) host.getResult("rows");
						// lastLast_ is not updated here, so the next Look Up searches again.
						if (r1.count() == 0) {
							errorBox(G.gs_("LOE"),
								G.gss_("NNF", last_));
							setCursor(fAppLast);
							break;
						}
						appPan_.setRows(r1, true, 4);
					}
					// Recorded only once results are shown, so a failed search is retried.
					lastLast_ = last_;
					pop(appPan_, G.gs_("SP1"),
							501);	// Search Results
				}
				else {
					if (search_) {
						apop_.close();
					}
					errorBox(G.gs_("LOE"), host.getText());
				}

				break;
			}

			//--------------------------------------------------------------------
			// after popup history panel
			//--------------------------------------------------------------------
			case 501: {
				// Only OK takes the picked row; any other close leaves the current choice
				// unchanged.
				if (GPanel.getText(oo).equals(GPanel.OK)) {
					grBase = appPan_.listRow_;

					String lastName = grBase.getText(2);
					fAppLast.setText(lastName);
					// Matching lastLast_ lets a later Look Up with the same name reuse the rows
					// without searching.
					lastLast_ = lastName;
					fOk.setEnabled(true);
					butGrp_.setDefault(fOk);
					setCursor(fOk);
					fNameSet_ = true;
					lastName = FeProfile.getFullName(grBase, 0);
					fSelected.setText(request_ + " " + G.gs_("IWB") + " " + lastName);
				}
				break;
			}

			//--------------------------------------------------------------------
			// send userid or password
			//--------------------------------------------------------------------
			case 600: {
				apop_ = new GMessage(GPanel.OMP, 4096);
				apop(apop_, GPanel.PRQ, 601);
				break;
			}

			//--------------------------------------------------------------------
			// actual delivery request
			//--------------------------------------------------------------------
			case 601: {
				// Column 3 is the userid. A nonzero result shows the host text and leaves the
				// panel open.
				r = G.getHost().sendIdPassword(grBase.getText(3));
				apop_.close();
				if (r != 0) {
					errorBox(host.getText());
					break;
				}
				infoBox(request_ + " " + G.gs_("RSU"),
					(request_ + " " + G.gss_("RSW", request_.toLowerCase())));
				close(GPanel.OK);
				break;
			}

			//--------------------------------------------------------------------
			// keystroke in the last name entry
			//--------------------------------------------------------------------
			case 700: {
				// Any keystroke drops the chosen person. OK stays disabled until a row is picked
				// again, and Look Up is enabled only for non-blank text.
				fNameSet_ = false;
				wstr = GPanel.getText(oo).trim();
				wait = (wstr.length() > 0) ? 1 : 0;
				fLookUp.setEnabled((wait != 0));
				fOk.setEnabled(false);
				butGrp_.setDefault(fLookUp);
				break;
			}

			case 800:
				close();
			break;

			default:	break;
		}
		return true;
	}

	/**
	 *	Window opening.
	 *
	 *	@return	true to open, false to not open
	 */
	public boolean onOpen() {
		// Emptying lastLast_ means any non-blank name triggers a fresh search after reopening.
		lastLast_ = "";
		last_ = "";
		fAppLast.setText("");
		fSelected.setText("");
		fOk.setEnabled(false);
		setCursor(fAppLast);

		// The panel text prefixes every message; it must be non-null before 601 lowercases it.
		request_ = getText();

		return true;
	}

	/**
	 * Set up graphics (or data).
	 */
	public void onStart() {
		int x, y;

		x = 15;
		y = 3;

		add(x, y, new GPicture("prep3.gif"));

		x = 50;
		add(x, 5, new GText(G.gs_("ELN")));

		y = y + 30;
		x = 100;

		fAppLast = new GEntry();
		fAppLast.setProtectPanel(false);
		fAppLast.setMaxLength(30);
		fAppLast.setKeyMessage(700);
		fAppLast.setLabelc(G.gs_("LNM"));
		add(x, y, 120, 18, fAppLast);
		x = 200;

		x = fAppLast.right() + 10;
		fLookUp = new GButton(G.gs_("LUP"));
		fLookUp.setMessage(500);
		add(x, y, 80, 20, fLookUp);

		y = y + 23;	// pad down 3 and add 20 butt height
		x = 10;

		fSelected = new GText();
		fSelected.setForeground(instColor);
		add(x, y, 200, 18, fSelected);

		y = y + 25;
		x = 10;
		fOk = new GButton(GPanel.OK);
		fOk.setMessage(600);
		add(x, y, 80, 20, fOk);

		x = 110;
		fCancel = new GButton(GPanel.CANCEL);
		fCancel.setMessage(800);
		add(x, y, 80, 20, fCancel);

		butGrp_ = new GButtonGroup();
		add(butGrp_);
		butGrp_.add(fOk);
		butGrp_.add(fCancel);
		butGrp_.setDefault(fOk);	// may not be available.

		// Runs the keystroke handler once so Look Up starts disabled for the empty entry.
		onChange(700, fAppLast.getText(), null, null);
	}
}
