/*
 * Builds a tabbed options window from the SYS@OPT list, with one tab per panel class that can be
 * created and accepts message 1000. Each entry splits on '~' into class name, tab label and tip
 * text, and the panel and tip travel together as the tab's Object[] payload. Tab clicks (message
 * 200) hide the outgoing panel and show the new one, tip messages (300 and up) show the tip, and
 * the Close button (400) closes the window. The row held by setData is static, so getData returns
 * it to any caller.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTabs;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

/**
 * FePref -- generic GTabs container.
 */
public class FePref extends GPanel {
	private final static int xTab = 12;
	private final static int yTab = 36;
	private final static int cxTab = 576;
	private final static int cyTab = 284;
	private GButton fDone = null;
	private GPanel lastOpen_ = null;
	private GTabs theTabs = null;
	private boolean fCreatePanel_ = true;
	private static GRow grBase = null;

	/**
	 *	Constructor.
	 */
	public FePref() {
		setSize(600, 320);
		fCreatePanel_ = true;
	}

	public static GRow getData() {
		return grBase;
	}

	/**
	 *	Specific events.
	 *
	 *	@param	type
	 *	@param	oo  original object
	 *	@param	ov  original value
	 *	@param	nv  current value
	 *	@return	true, to accept the change, false to
	 *				reject it.
	 */
	public boolean onChange(int type, Object oo, Object ov, Object nv) {
		boolean rv = true;
		Object[] oa;
		GPanel p;

		// Tab i was registered with message 300 + i, so this range covers tab indices 0 through
		// 99, and the payload's second slot is the tip text.
		if ((type >= 300) &&
			(type < 300 + 100)) {
			oa = (Object[]) nv;
			showTipText((String) oa[1]);
			return rv;
		}

		switch (type) {
			//--------------------------------------------------------------------------
			// panel editing is done, close
			//--------------------------------------------------------------------------
			case 400:
				close("");		// escape
			break;

			//--------------------------------------------------------------------------
			// tab click
			//--------------------------------------------------------------------------
			case 200:
				p = (GPanel) ((Object[])nv)[0];
				oa = (Object[]) theTabs.getSelectedObject();
				if (oa != null) {
					lastOpen_ = (GPanel) oa[0];
					// An outgoing panel that refuses to close vetoes the switch, and returning
					// false keeps the current tab.
					if (lastOpen_.sendonClose() == false) {
						rv = false;
						break;
					}
					showPanel(lastOpen_, false);
				}
				if (p != null) {
					showPanel(p, true);
				}
			break;

			default:	break;
		}
		return rv;
	}

	/**
	 *	Window opening.
	 */
	public boolean onOpen() {
		// The tabs are built only on the first open, because rebuild clears the flag.
		if (fCreatePanel_ == true) {
			rebuild();
		}
		Object[] oa = (Object[]) theTabs.getSelectedObject();
		if (oa != null) {
			GPanel p = (GPanel) oa[0];
			showPanel(p, true);
		}
		return true;
	}

	/**
	 * Rebuild component at run-time
	 */
	private void rebuild() {
		lastOpen_ = null;
		removeAll();

		int x = 1;
		int y = 1;

		add(x,y,new GPicture("settings2.gif"));

		x = 45;
		y = 8;
		GText section = new GText(G.gs("OPT"));
		section.setBorder(Color.gray);
		section.setBackground(G.COLOR_PANEL_BACKGROUND);
		section.setFont(G.getFont("TimesRoman", Font.BOLD, 17));
		add(x, y, cx - 120, 20, section);

		theTabs = new GTabs();
		String[] la = G.vars.getArray("SYS@OPT");
		int max = la.length;
		String[] ss;
		GPanel pan = null;
		Object[] oa;

		for (int i = 0; i < max; i++) {
			ss = GUtil.getTokens(la[i], '~');

			G.clearObjects(ss[0]);

			pan = G.createObject(ss[0]);
			// Entries whose class cannot be created, or that answer false to message 1000, get no
			// tab, though the index i still advances the message number.
			if ((pan == null) ||
				(pan.onChange(1000) == false)) {
				continue;
			}

			if (lastOpen_ == null) {
				lastOpen_ = pan;
			}
			oa = new Object[2];
			oa[0] = pan;
			oa[1] = ss[2];
			// Each panel fills the tab body: x 15, y 61, width 570, height 256.
			add(xTab + 3, yTab + 25, cxTab - 6, (cyTab - 28), pan);
			theTabs.add(ss[1], 200, 300 + i, oa);
			pan.setBorder(Color.black);
			pan.setPrompt(false);
		}
		insert(xTab, yTab, cxTab, cyTab, theTabs, 0);
		theTabs.setTab(0);

		fDone = new GButton(GPanel.CLOSE);
		fDone.setBorder(Color.gray);
		fDone.setMessage(400);

		add(cx - 68, 8, 60, 20, fDone);

		if (lastOpen_ != null) {
			showPanel(lastOpen_, true);
		}
		fCreatePanel_ = false; // post build code
	}

	/**
	 * Set the base data row.
	 * @param	r	data row
	 */
	public void setData(GRow r) {
		grBase = r;
	}

}
