package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;

import java.awt.Color;

//
// Bookkeeping for business entertainment and meals.
//
class TeaBusEnt extends TeaExpBase
{
    /**
     * Column indexes in the data row. ATTENDEES holds a sub-row with one row per attendee.
     */
    public static final int PURPOSE = 65;
	public static final int PLACE = 66;
	public static final int ATTENDEES = 43;

	private GPicture fPic = null;

	private GTextArea fPurpose = null;
	private GTextArea fPlace = null;
	private GPanel theAttendees = null;
	private GRow drExp = null;
	private GButton fAttendees = null;
	private boolean fBen_ = false;
	private static final String ATT = G.gs("ATT") + "...";

	/**
	 * Returns null when there are no attendees. Otherwise it returns five label/value pairs: date,
	 * amount, column 30, attendee count and attendee list.
	 */
	public String[][] getPrintData(GRow drExp)
	{
		String[][] exports = new String[5][2];
		String res = "";
		GRow att = drExp.getRow(ATTENDEES);
		String detail = null;
		int count = att.count();

		if (count==0) return (null);

		// Prepare rows and insert

		exports[0][0] = G.gs("DTE");
		exports[0][1] = WCDate.getMDY(drExp.getNumber(2));
		exports[1][0] = G.gs("AMT");
		exports[1][1] = drExp.getText(3);
		exports[2][0] = G.gs("FCTY");
		exports[2][1] = drExp.getText(30);

		exports[3][0] = "# " + G.gs("ATT");
		exports[3][1] = GUtil.format(count, 0);

		// Last entry lists all attendees separated by spaces

		for (int i = 0; i < att.count(); i++)
		{
			GRow temp = att.getRow(i);
			String name = temp.getText(1);
			String ctitle = temp.getText(2);
			String ccompany = temp.getText(3);
			detail = "";

			// Example: name "A" with title "T" and company "C", followed by name "B" with neither,
			// gives "A (T / C) B" after the trim. With only a company, the detail is "(C)".
			if (!ctitle.equals("") || !ccompany.equals(""))
			{
				detail ="(";
				if (!ctitle.equals(""))
				{
					detail += ctitle;
					if (!ccompany.equals("")) detail += " / " + ccompany + ")";
					else
					{
						detail += ")";
					}
				}
				else if (!ccompany.equals(""))
				{
					detail += ccompany + ")";
				}
			}
			res += " " + name + " " + detail;
		} // end for
		res = res.trim();

		exports[4][0] = G.gs("ATT");
		exports[4][1] = res;

		return (exports);
	}

	/*********************************************************************/
	/**
	*	Change orders
	*
	*	@param id	ID of message (many natures)
	*	@param data	Data of message
	*	@param data2	Data of message
	*	@param data3	Data of message
	*/
	public boolean onChange(int id, Object data, Object data2, Object data3)
	{
		switch (id)
		{
		case 20002:

			// The attendee panel is created once. Its class comes from option 3 and falls back to
			// TcpAttendees when that option is empty.
			if (theAttendees == null)
			{
				String clsName = getOpt(3);	// Get attendees class
	
				if (clsName.length() == 0)
				{
					clsName = "exc.tea.TcpAttendees";
				}
				theAttendees = G.newObject(clsName);
			}
	
			// Make an empty row if needed
			//
			if (drExp.getRow(ATTENDEES).count() == 0)
			{
				GRow row = new GRow();

				drExp.setRow(ATTENDEES, row);
			}

			// With GUtil.de set, the panel is never shown.
			if (!GUtil.de)
			{
				// Let the attendee panel edit the list
				//
				theAttendees.onChange(1000, e.drExp.getRow(ATTENDEES), getOpt(4), null);
				G.pop(e, theAttendees, G.gs("ATT"), -1, 0, 0);
				setAttendeeButton();
			}
			break;
		}
		return (super.onChange(id, data, data2, data3));
	}

	/*********************************************************************/
	/**
	*	Validity check of purpose, place and attendees.
	*
	*	@param dataRow	Row holding the entered data
	*	@return false if invalid
	*/

	public boolean onCheck(GRow dataRow)
	{
		boolean ok = false;

		if (!super.onCheck(dataRow))
		{
			return (ok);
		}

		// With GUtil.de set, purpose, place and attendee rules are skipped.
		if (GUtil.de)
		{
			return (true);
		}

		// Take care of single fields, and attendees
		//
		if (fPurpose.isVisible() && fPurpose.isBlank())
		{
			e.error(fPurpose, GPanel.REQUIRED);
			return (ok);
		}
		if (fPlace.isVisible() && fPlace.isBlank())
		{
			e.error(fPlace, GPanel.REQUIRED);
			return (ok);
		}

		// Reasonable rules for attendee size limits
		//
		GRow ba = dataRow.getRow(ATTENDEES);
		// The attendee count must exceed t. "Y" at getOpt(4, 0) requires at least two attendees.
		int t = 0;		// Must have at least 1 attendee value

		if (getOpt(4, 0).equals("Y"))
		{
			t = 1;
		}

		String ns = getOpt(4, 3);

		// A value n here requires at least n attendees. For example, "3" gives t = 2.
		if (ns.length() > 0)
		{
			t = (int)GUtil.str2num(ns) - 1;
		}

		// Ask for attendees if too few were entered
		//
		if (fBen_ || (ba != null && ba.count() > t))
		{	
			ok = true;
		}
		else
		{
			onChange(20002, "", "", null);
		
			ok = (dataRow.getRow(ATTENDEES).count() > t);
		}
		return (ok);
	}

	/*********************************************************************/
	/**
	*	Display the data
	*/

	protected void onDisplay(GRow dataRow)
	{
		super.onDisplay(dataRow);

		String code = TccExpense.getCode(dataRow);

		// Set when type_ is 2 and the root has the same code. The attendees are then cleared and
		// the button is hidden.
		fBen_ = (e.type_ == 2 && TccExpense.getCode(e.getRoot()).equals(code));
		if (fBen_) dataRow.setRow(ATTENDEES, null);

		// Show or hide the attendee button
		//
		setAttendeeButton();
	}

	/*********************************************************************/
	/**
	*	Reset data for a new item and clear the attendees.
	*/

	public void onNew(GRow dataRow)
	{
		super.onNew(dataRow);
		// Clears the attendees so a new item does not inherit the previous item's list.
		dataRow.setRow(ATTENDEES, null);
	}

	/*********************************************************************/
	/**
	* Define the fields and link them to the data row.
	*
	* @param dataRow Row to link the fields to
	*/
	protected void onStart(GRow dataRow)
	{
		super.onStart(dataRow);

		// Purpose if designated
		//
		fPurpose = new GTextArea(dataRow.defineText(PURPOSE));

		String hs = G.gs("ETB");

		fPurpose.setMaxLength(80);
		fPurpose.setTipText(hs);
		hs = getOpt(1);
		fPurpose.setLabelc(hs.length() == 0 ? G.gs("PUR") : hs);
		int wid = 180;
		int i = 3;

		// Purpose is added only for types A and C, and place only for A and B. Each 36-high area
		// uses two lines, so i advances by 2.
		if (!GUtil.de && type("AC"))
		{
			e.add(87, TccExpense.line[i], wid, 36, fPurpose);
			i++;
			i++;
		}

		// Place if designated
		//
		fPlace = new GTextArea(dataRow.defineText(PLACE));
		hs = G.gs("ETP");
		fPlace.setMaxLength(80);
		fPlace.setTipText(hs);
		hs = getOpt(2);
		fPlace.setLabelc(hs.length() == 0 ? G.gs("PLC") : hs);
		if (!GUtil.de && type("AB"))
		{
			e.add(87, TccExpense.line[i], wid, 36, fPlace);
			i++;
			i++;
		}

		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		// Put up the attendee button using GButton and a picture using GPicture
		//
		fAttendees = new GButton(ATT);
		fAttendees.setBorder(Color.black);		// Stand out
		fAttendees.setMessage(20002);
		// i is reused here as the y position of line 4.
		i = TccExpense.line[4];
		fPic = new GPicture("people2.gif");
		fPic.setResize(16);
		if (!GUtil.de)
		{
			e.add(316, i - 4, fPic);
			e.add(356, i, 120, 24, fAttendees);
		}

		// Save the right-hand fields
		//
		e.commonFieldsMR_ = (GVector)e.getItems().clone();
		// Kept for message 20002, which fills in an empty attendee row.
		this.drExp = dataRow;
	}

	/*********************************************************************/
	/**
	* Protect fields from editing
	*
	* @param check True to protect for category items
	* @param emp True to protect below a "BEN" parent
	*/
	protected void protectData(boolean check, boolean emp)
	{
		// Locked below a "BEN" parent, or for type_ 0 when check is set.
		boolean prot = (emp && TccExpense.getCode(e.getParent()).equals("BEN")) || (e.type_ == 0 && check);

		fPurpose.setProtect(prot);
		fPlace.setProtect(prot);
		super.protectData(check, emp);
	}

	/*********************************************************************/
	private void setAttendeeButton()
	{
		// When attendees exist, the caption becomes the count followed by ATT in blue. For
		// example, 3 gives "3 " + ATT.
		boolean hide = fBen_;

		fAttendees.setVisible(!hide);
		fPic.setVisible(!hide);
		if (hide) return;
		int n = e.drExp.getRow(ATTENDEES).count();
		String s = ATT;
		Color clr = Color.black;

		if (n == 0)
		{
			s = ATT;
		}
		else
		{
			clr = Color.blue.darker();
			s = n + " " + ATT;
		}
		fAttendees.setText(s);
		fAttendees.setForeground(clr);
	}
}
