/*
 * Builds a preferences panel of option checkboxes plus date-format and decimal-symbol drop-downs
 * over rows from FePref.getData(), and pushes the two drop-down choices into both that data and
 * GUtil.lang. onStart must run before onOpen and onChange, because it creates the combo boxes they
 * read. onStart and onOpen call reloadData first, so the three row fields point at the current
 * data. The combos report changes as messages 100 and 200, which onChange writes into drSysData.
 */
package exc.fe;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCheckbox;
import exc.gx.GCombo;
import exc.gx.GPanel;

public class FePref1 extends GPanel
{
	static final int cxNumber = 120;
	static final int cxYesNo = 57;
	static final int cxCol1 = 300;
	private GRow drSysOptions = null, drSysData = null, drAppOptions = null;
	GCheckbox chk;
	private GCombo fDTEFMT = null;		// Combo box Date format
	private GCombo fDECSYM = null;		// Combo box Numeric Decimal Symbol

	// =========================================================================
	public boolean onChange(int msg, Object sour, Object item, Object val)
	{
		boolean fOk = true;
		String t = getText(val);
		switch (msg)
		{
		case 100: // DATE FORMAT
			// The data row keeps the bare format, while GUtil.lang receives it with a trailing
			// '^'.
			drSysData.getRow("DTEFMT").setText(0, t);
			GUtil.lang.setDateFormat(t + '^');
			break;
		case 200: // DECIMAL SYMBOL
			// Only the first character is stored: the choice ", (comma)" stores ",".
			drSysData.getRow("DECSYM").setText(0, t.substring(0, 1));
			GUtil.lang.setDecSym((t.charAt(0)));
			break;
		case 1000:
			fOk = G.hasRights("U");
			break;
		}//sw
		return fOk;
	}

	// =========================================================================
	public boolean onOpen()
	{
		reloadData();
		String lang = GUtil.lang.getDateFormat();
		String[] io = fDTEFMT.getChoices();
		// If no choice equals the current format, the combo keeps whatever it showed before.
		for (int i = 0; i < io.length; i++)
		{
			if (io[i].equals(lang))
			{
				fDTEFMT.setText(io[i]);
				break;
			}
		}
		
		char c = GUtil.lang.getDecSym();
		String[] io2 = fDECSYM.getChoices();
		for (int i = 0; i < io2.length; i++)
		{
			// Choices are matched on their first character, so '.' selects ". (period)".
			if (io2[i].charAt(0) == c)
			{
				fDECSYM.setText(io2[i]);
				break;
			}
		}
		return true;
	}

	// =========================================================================
	public void onStart()
	{
		reloadData();
		// y moves down 21 pixels only when a checkbox is actually added, so a hidden row leaves no
		// gap.
		int y = 30;
		// ODD -----------------------------------------------------------------
		chk = new GCheckbox(drSysOptions.defineText(0));
		String l = G.gs("ODD");
		chk.setLabelc(l);
		add(40, y, chk);
		y += 21;
		// MTN -----------------------------------------------------------------
		chk = new GCheckbox(drSysOptions.defineText(1));
		l = G.gs("MTN");
		chk.setLabelc(l);
		add(40, y, chk);
		// SFD -----------------------------------------------------------------
		if (GUtil.getUWho() != 32)
		{
			// The checkbox bound to slot 5 appears only when GUtil.getUWho() is not 32.
			y += 21;
			chk = new GCheckbox(drSysOptions.defineText(5));
			l = G.gs("SFD");
			chk.setLabelc(l);
			add(40, y, chk);
		}
		// SCO -----------------------------------------------------------------
		if (!G.vars.getText("NAME_WEEK").equals("Y"))
		{
			// Shown only when the NAME_WEEK variable is not "Y"; it is bound to slot 1 of
			// drAppOptions, not drSysOptions.
			y += 21;
			chk = new GCheckbox(drAppOptions.defineText(1));
			l = G.gs("SCO");
			chk.setLabel(l);
			add(40, y, chk);
		}

		y += 24;
		//=============================================
		int x = 150;
		fDTEFMT = new GCombo();
		fDTEFMT.setLabelc("Date format");
		fDTEFMT.setEntry(false);
		fDTEFMT.setMessage(100);
		add(x, y, 150, 18, fDTEFMT);
		//---------------------------------------------
		String [] dtefmt = G.vars.getArray("SYS@LANG");
		String [] choice = new String [dtefmt.length];

		// the date format is the first '^' token of the third '~' token
		for (int i = 0; i < dtefmt.length; i++)
		{
			// For example, an entry "a~b~F^z" yields the choice "F"; each entry needs at least
			// three '~' tokens.
			String [] parts = GUtil.getTokens(dtefmt[i], '~');
			String [] parts2 = GUtil.getTokens(parts[2], '^');
			choice[i] = parts2[0];
		}
		// Sorting puts equal formats next to each other, which the duplicate check below needs
		// because it compares only with the previous entry.
		GUtil.sortList(choice, true);
		
		// sorted list: skip duplicates
		String prev = null;
		// prev starts as null, so the first choice is always added.
		for (int i = 0; i < choice.length; i++)
		{
			if (!choice[i].equals(prev))
			{
				fDTEFMT.add(choice[i], choice[i]);
				prev = choice[i];
			}
		}
		
		//============================================
		y += 24;
		fDECSYM = new GCombo();
		fDECSYM.setLabelc("Numeric Decimal symbol");
		fDECSYM.setEntry(false);
		fDECSYM.setMessage(200);
		add(x, y, 150, 18, fDECSYM);
		// Each choice starts with its symbol character, which message 200 and onOpen rely on.
		String[] decsym = new String[2];
		decsym[0] = ". (period)";
		decsym[1] = ", (comma)";

		for (int i = 0; i < decsym.length; i++)
		{
			fDECSYM.add(decsym[i], decsym[i]);
		}
		//============================================
	}

	// =========================================================================
	private void reloadData()
	{
		GRow data = FePref.getData();
		// Row 6 of the system options part is the row that onChange writes the date format and
		// decimal symbol into; the application options are row OPTIONS of part 2.
		drSysOptions = FeProfile.getPart(data, 0);
		drSysData = drSysOptions.getRow(6);
		drAppOptions = FeProfile.getPart(data, 2).getRow("OPTIONS");
	}
}///////////////////////////////////////////////////////////////
