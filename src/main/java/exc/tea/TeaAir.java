package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

//
// Support for custom airline command
//
class TeaAir extends TeaExpBase
{
	GCombo fFare = null;
	GText fNote = null;

	/**
	 * Column indexes in the data row. AIRSERVICE holds the fare text shown in the combo, and
	 * AIRSVCCODE holds its matching SEAT list tag.
	 */
	public static final int AIRTIXTYPE = 65;
	public static final int AIRTIX = 66;
	public static final int AIRSERVICE = 67;
	public static final int AIRREASON = 68;
	public static final int AIRSVCCODE = 69;

	GEntry fTic = null;
	GNumber fAmt = null;
	boolean skipCheck = false;
	private GText fSegs_ = null;
	String lastType_ = "";
	private static String[] TktType = GUtil.getTokens(G.gs("TTY"), '|');

	/*********************************************************************/
	/**
	*	Command
	*
	*	@param id	ID of message (many natures)
	*	@param data	Data of message
	*	@param data2	Data of message
	*	@param data3	Data of message
	*/
	public boolean onChange(int id, Object data, Object data2, Object data3)
	{
		GRow drExp;

		switch (id)
		{
		// Sent by the "<L>700/...</L>" segments link built in onStart. After this the message
		// still goes on to the base class.
		case 700:	// Segments

			// Show the segments
			//
			drExp = e.drExp.getRow(82);
			// Row 82 holds the segments. onDisplay shows the link only when that row is not blank.
			TccSeg ts = (TccSeg)G.createObject("exc.tea.TccSeg");

			ts.setData(drExp);
			G.pop(e, ts, G.gs("FSG"), -1, 0, 0);
			break;
		}

		return (super.onChange(id, data, data2, data3));
	}

	/*********************************************************************/
	/**
	*	Validity check of the ticket number and the fare class.
	*
	*	@param dataRow	Row holding the entered data
	*	@return false if invalid
	*/

	protected boolean onCheck(GRow dataRow)
	{
		boolean ok = false;

		if (!super.onCheck(dataRow))
		{
			return (ok);
		}
		// The ticket is checked only when its field exists and is visible.
		if (fTic != null && fTic.isVisible())
		{
			// A blank ticket skips the checks only when GUtil.de is set. Otherwise it is checked
			// and fails the length rule.
			if (!fTic.isBlank() || !GUtil.de)
			{
				String tic = fTic.getText();

				// The length must be exactly 15. Non-digits are allowed only when skipCheck was
				// set by protectData.
				if (tic.length() != 15 || (!GUtil.isDigits(tic) && !skipCheck))
				{
					e.error(fTic, G.gs("TNM"));
					return (ok);
				}
				else
				{
					// The check digit is skipped for card items, for the all-ones number, when
					// skipCheck is set, and for type "A".
					if (!e.isCard(dataRow) && !tic.equals("111111111111111") && tic.length() == 15 && !skipCheck && !type("A"))
					{
						// Check digit: the first 14 digits modulo 7 must equal the last digit
						int chk2 = (int)((long)GUtil.str2num(tic.substring(0, 14)) % 7);
						int chk = (int)GUtil.str2num(tic.substring(14));

						if (chk2 != chk)
						{
							e.error(fTic, G.gs("ITN"));
							return(ok);
						}
					}
				}
			}
		}
		// A blank fare shows an error and leaves ok false.
		if (fFare.isBlank())
		{
			e.error(fFare, GPanel.REQUIRED);
		}
		else
		{
			// A negative amount is allowed only when column 21 is "CARD". The error is shown on
			// the payment field.
			if (e.fAmt.getNumber() < 0 && !dataRow.getText(21).equals("CARD"))
			{
				e.error(e.fPay, G.gs("CMB"));
			}
			else
			{
				// The service code is taken from the fare text only while the fare is editable, so
				// protected items keep their stored code.
				if (!fFare.isProtected())
				{
					dataRow.setText(AIRSVCCODE, G.getListTag("SEAT", dataRow.getText(AIRSERVICE)));
				}
				ok = true;
			}
		}
		return (ok);
	}

	/*********************************************************************/
	/**
	*	Display the item.
	*
	*	@param dataRow	Row to display
	*/

	protected void onDisplay(GRow dataRow)
	{
		super.onDisplay(dataRow);

		// Display the fare class
		//
		onChange(15100, fFare.getText(), "", null);

		// Protect fields of company and card items
		//
		protectData(e.type_ == 1 || e.isCard(dataRow), e.type_ == 2);

		// Show the segments link only if there are segments
		//
		fSegs_.setVisible(!dataRow.isBlank(82));
	}

	/*********************************************************************/
	/**
	*	Reset the fields for a new item.
	*
	*	@param dataRow	Row of the new item
	*/

	protected void onNew(GRow dataRow)
	{
		super.onNew(dataRow);
		// The default fare "C" is set as both text and tag, so the two columns agree.
		if (fFare.isBlank())
		{
			fFare.setText(G.getListText("SEAT", "C"));
			dataRow.setText(AIRSVCCODE, "C");
		}
		// A card's ticket number stays: the expense shown again on the card tab is not a new item.
		if (fTic != null && !e.isCard(dataRow))
		{
			fTic.setText("");
		}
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

		// Ticket
		//
		fTic = new GEntry(dataRow.defineText(AIRTIX, ""));
		fTic.setLabelc(G.gs("TNO"));
		fTic.setTipText(G.gs("ETF"));
		fTic.setMask("NPNNNPNNNNNNNNNNPN");
		e.add(87, TccExpense.line[3], 120, 18, fTic);

		// Text field for segments
		//
		fSegs_ = new GText("<L>700/" + G.gs("SEG") + "</L>");
		fSegs_.setForeground(Color.blue.darker());
		fSegs_.setTipText(G.gs("DFG"));
		e.add(fTic.right() + 2, TccExpense.line[3] - 2, fSegs_);

		// Save the left-hand fields, start the right-hand ones
		//
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		// Service class
		//
		fFare = new GCombo(dataRow.defineText(AIRSERVICE, G.getListText("SEAT", "C")));
		fFare.setLabelc(G.gs("FB1"));
		fFare.setTipText(G.gs("SYS"));
		fFare.setEntry(false);
		// The same message id that onDisplay replays.
		fFare.setMessage(15100);
		GRow grs = G.getList("SEAT");
		int count = grs.count();

		// Only column 0 of the SEAT list is shown. getListText and getListTag map between that
		// text and the tag.
		for (int i = 0; i < count; i++)
		{
			GRow gr = grs.getRow(i);

			fFare.add(gr.getText(0));
		}
		e.add(356, TccExpense.line[3], 180, 18, fFare);

		// Fare note, hidden at start
		//
		fNote = new GText();
		fNote.setForeground(new Color(130, 0, 0));
		fNote.setVisible(false);
		e.add(137, TccExpense.line[6], 180, 18, fNote);

		// Save the right-hand fields
		//
		e.commonFieldsMR_ = (GVector)e.getItems().clone();
	}

	/*********************************************************************/
	/**
	* Protect fields from editing
	*
	* @param check True to protect and skip the ticket check
	* @param emp True to protect
	*/
	protected void protectData(boolean check, boolean emp)
	{
		boolean prot = (check || emp);

		// Only filled fields are locked, so a missing ticket or fare can still be entered.
		fTic.setProtect(prot && !fTic.isBlank());
		// The fare also stays editable while e.fAdvance_ is set.
		fFare.setProtect(prot && !fFare.isBlank() && !e.fAdvance_);
		skipCheck = check;
	}
}
