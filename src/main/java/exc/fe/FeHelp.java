package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
 * FeHelp - informational popup panel explaining how to create a new
 * 	account or fix and illegal logon of the system.
 */
public class FeHelp extends GPanel {
	/**
	 * 	button group.
	 */
	private GButtonGroup butGrp_ = null;
	/**
	 * 	Cancel button.
	 */
	private GButton fCancel = null;
	/** multiplication factor for cell size */
	private final static int cyCell = 15;
	/** what to subtract from GWindow to get panel client height */
	private final static int yDelta = 19;

	/**
	 *	background.
	 */
	private final static Color ban = G.COLOR_PANEL_BACKGROUND;
	/**
	 *	section title font.
	 */
	private final static Font font2 = G.getFont("TimesRoman", Font.BOLD, 17);
	/**
	 *	instructions font.
	 */
	private final static Font font3 = G.getFont("Helvetica", Font.PLAIN, 12);
	/**
	 *	instructions color.
	 */
	private final static Color instColor = Color.blue.darker();

	/**
	 *	x position of section titles.
	 */
	private final static int xSection = 15;
	/**
	 *	x position of instruction lines.
	 */
	private final static int xFields = 40;

	/**
	 *	data store.
	 */
	private String[] newuser = null;
	private String[] password, defpassword = null;
	private String[] userid, defuserid = null;

	/**
	 * 	Constructor.
	 */
	public FeHelp() {
		super(false);

		// Each text is split on '|' into one display line per token.
		newuser = GUtil.getTokens(G.gs_("HE1"), '|');
		defpassword = GUtil.getTokens(G.gs_("HE2"), '|');
		defuserid = GUtil.getTokens(G.gs_("HE3"), '|');

		String pt = G.vars.getText("SYS@PASSWTEXT");
		String ut = G.vars.getText("SYS@USERIDTEXT");
		password = GUtil.getTokens(pt, '|');
		userid = GUtil.getTokens(ut, '|');

		// An empty first token means no site text, so the built-in lines are used.
		String x = password[0];
		if (x.equals("")) {
			password = defpassword;
		}
		x = userid[0];
		if (x.equals("")) {
			userid = defuserid;
		}

		// Height is 15 px per line plus 150 for headings, gaps and button. With 3 + 4 + 2 lines:
		// 15 * 9 + 150 = 285.
		int cy = cyCell * (newuser.length +
						   password.length +
						   userid.length);
		setSize(380, (cy + 70 + 80));
	}

	/**
	 *	Specific events.
	 *
	 *	@param	type	event type.
	 *	@param	oo	original object
	 *	@param	ov	original value
	 *	@param	nv	current value.
	 *
	 *	@return	true to accept the change, false to reject
	 */
	public boolean onChange(int type, Object oo, Object ov, Object nv) {
		switch (type) {
			//--------------------------------------------------------------------
			// userid or password reset
			//--------------------------------------------------------------------
			case 200:
			case 300:
				GXItem idHelp = (GXItem) G.createObject("exc.fe.FeHelpId");
				// Type 200 asks about the password and 300 about the user id. The popup answers
				// with 201, which has no case here.
				String ww = ((type == 200)) ? G.gs_("PWD") : G.gs_("UID");
				idHelp.setText(ww);
				pop(G.createObject("exc.fe.FeHelpId"),
						ww + " " + G.gs_("RR1"), 201);
			break;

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
	 *	@return	true to open, false to not open.
	 */
	public boolean onOpen() {
		setCursor(fCancel);
		return true;
	}

	/**
	 *	Set up graphics (or data)
	 */
	public void onStart() {

		int x = xSection;
		int y = 8;
		int ccc, i;
		String mess = G.gs_("AUN");
		GText section = new GText(mess);
		section.setBorder(Color.gray);
		section.setBackground(ban);
		section.setFont(font2);
		// Each section is a 20 px heading followed by its lines 15 px apart, starting 24 px below
		// the heading.
		add(x, y, 345, 20, section);

		x = xFields;
		y = y + 24;
		ccc = newuser.length;
		for (i = 0; i < ccc; i++) {
			GText help = new GText(newuser[i]);
			help.setFont(font3);
			add(x, y, help);
			y = y + cyCell;
		}
		y = y + 10;
		x = xSection;
		mess = G.gs_("FYP");
		section = new GText(mess);
		section.setBorder(Color.gray);
		section.setBackground(ban);
		section.setFont(font2);
		add(x, y, 345, 20, section);
		x = xFields;
		y = y + 24;

		ccc = password.length;
		for (i = 0; i < ccc; i++) {
			GText help = new GText(password[i]);
			help.setFont(font3);
			add(x, y, help);
			y = y + cyCell;
		}
		x = xSection;
		y = y + 10;
		mess = G.gs_("FYI");
		section = new GText(mess);
		section.setBorder(Color.gray);
		section.setBackground(ban);
		section.setFont(font2);
		add(x, y, 345, 20, section);
		y = y + 24;
		x = xFields;
		ccc = userid.length;
		for (i = 0; i < ccc; i++) {
			GText help = new GText(userid[i]);
			help.setFont(font3);
			add(x, y, help);
			y = y + cyCell;
		}
		// The token arrays are read only in the constructor and here; after this a second
		// onStart() on the same instance would find them null.
		newuser = null;
		password = null;
		userid = null;

		y = y + 15;	// extra spacer

		x = x + 200;
		fCancel = new GButton(G.gs_("RSI"));
		// Message 800 only closes the panel.
		fCancel.setMessage(800);
		add(15, y, 100, 20, fCancel);

		butGrp_ = new GButtonGroup();
		add(butGrp_);
		butGrp_.add(fCancel);
	}
}
