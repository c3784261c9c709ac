/*
 * Meal expense section that adds a YES/NO combo, a purpose text area, an attendees button and a
 * picture to the shared editor e. onDisplay looks up a threshold for the expense code in list MF2
 * and shows the combo only when the amount reaches it. The combo value (message 15000) shows or
 * hides the other three items, clearing purpose and attendees on NO. The button (message 20002)
 * pops up TcpAttendees on the attendees row. onStart must run first, since it creates the fields
 * and keeps drExp for the handlers.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextArea;

import java.awt.Color;

/**
	Meal/entertainment expense...
*/


class TcpMeal extends TeaExpBase
{
	// meal
	public final static int MEAMORE = 47;
        public final static int MEAOVER = 55;
	public final static int MEAPURPOSE = 65;
	public final static int MEAATTENDEES = 43;


	// meal
	private GTextArea 	fPurpose = null;
	private GCombo 		fMore = null;
	private GButton 	fAttendees = null;
	private GPicture 	fPic = null;
	private GRow		drExp = null;

	/**
	 * Button label; setAttendeeButton prefixes the attendee count once any are entered.
	 */
	private final static String ATT = G.gs("ATT")+"...";

	// note if amount >= moreamt, more question is asked
	private double 		moreamt = 0.0;

	private TcpAttendees 	theAttendees = null;

	private boolean askMore(GRow drExp)
	{
 		if (GUtil.de) return false; 
		// A threshold of 50 with an amount of 60 in column 4 asks; a threshold of -1 (code not
		// found) never asks.
		return ( moreamt >=0 && drExp.getNumber(4) >= moreamt);
	}

	/**
	 * Returns the numeric column 1 of the first MF2 row whose column 0 equals purpose, or -1 when
	 * none matches.
	 */
	public static double getMeal(String purpose)
	{
		GRow dr = null;
		GRow ds = G.getList("MF2");

		double amt = -1;
		String pu;
		for (int ii=0, sz=ds.count(); ii<sz; ii++) 
		{
			dr = ds.getRow(ii);
			pu = dr.getText(0);

			if (pu.equals(purpose))
			{
				amt = GUtil.str2num(dr.getText(1));
				break;
			}
		}

		return amt;
	}
	public boolean onChange(int cid, Object witem, Object oldv, Object newv)
	{
		String v = TccExpBase.getText(witem);

		switch(cid) 
		{
			case 15000:
				// Any value other than NO, including an empty one, counts as yes and shows the
				// extra items.
				boolean isCash = !(v.equals(GUtil.NO));
				fPurpose.setVisible(isCash);
				fAttendees.setVisible(isCash);
				fPic.setVisible(isCash);

				if (!isCash)
				{
					fPurpose.setText("");
					drExp.setRow(MEAATTENDEES, null);
					setAttendeeButton();

				}

				break;

			case 20002:
				if (theAttendees == null) theAttendees = new TcpAttendees();

				// Gives the popup a fresh empty row to fill when no attendees exist yet.
				if (drExp.getRow(MEAATTENDEES).count() == 0)
				{
					GRow dd = new GRow();
					drExp.setRow(MEAATTENDEES, dd);

				}

				theAttendees.onChange(1000, e.drExp.getRow(MEAATTENDEES), "", null);

				G.pop (e, theAttendees, G.gs("ATT"), -1, 0, 0);
				// Refreshes the label so the count entered in the popup shows on the button.
				setAttendeeButton();
				break;

			case 10021:
				// Re-evaluates the threshold; when it no longer applies, forces NO and replays
				// 15000 to hide and clear purpose and attendees.
				boolean ask = askMore(e.drExp);
				fMore.setVisible(ask);
				if (!ask) 
				{
					fMore.setText(GUtil.NO);
					onChange(15000, fMore.getText(), "", null);
				}

				break;
		}
		// Every case, handled here or not, still reaches the base handler.
		return super.onChange(cid, witem, oldv, newv);
	}

	public boolean onCheck(GRow drExp)
	{
		boolean ok = false;

		if (super.onCheck(drExp)) 
		{
			if (fPurpose.isVisible() && fPurpose.isBlank())
			{
				e.error(fPurpose, GPanel.REQUIRED);
				return false;
			}

			// ask for attendees if more=YES and none are entered
			GRow ds = drExp.getRow(MEAATTENDEES);
			if (fMore.getText().equals(GUtil.YES) && (ds == null || ds.count() == 0))
			{
				// Opens the attendee popup instead of reporting an error; the check still fails,
				// so the entry must be checked again after attendees are added.
				onChange(20002, "", "", null);
				ok = false;
			}
			else ok = true;
		}

		return ok;
	}

	public void onDisplay(GRow drExp)
	{
		super.onDisplay(drExp);

		moreamt = getMeal(getCode());
		boolean ask = false;
		if (moreamt >= 0)
		{
			// The threshold is stored in the row only when the code was found.
			drExp.setNumber(MEAOVER, moreamt);
			ask = askMore(drExp);
		}

		fMore.setVisible(ask);
		// Replays the combo's current value so item visibility matches the displayed expense.
		onChange(15000, fMore.getText(), "", null);
	}

	public void onNew(GRow drExp)
	{
		super.onNew(drExp);
		fMore.setText(GUtil.NO);
	}

	protected void onStart(GRow drExp)
	{
		super.onStart(drExp);

		int x = 87;
		int w = 180;
		int ycol;
		int cxCurr = 57;

		int cxTot = w;
		// 87 + 180 - 57 = 210, so the combo's right edge lines up with the purpose area's right
		// edge.
		int x2col = x + cxTot - cxCurr;

		fMore = new GCombo(drExp.defineText(MEAMORE));
		fMore.setLabel(G.gs("WMF"));
		fMore.setTipText(G.gs("IYP"));
		fMore.setMessage(15000);
		fMore.setVisible(false);
		fMore.setEntry(false);
		fMore.add(GUtil.YES);
		fMore.add(GUtil.NO);

		ycol = TccExpense.line[3];
		e.add(x2col, ycol, cxCurr, 18, fMore);

		fPurpose = new GTextArea(drExp.defineText(MEAPURPOSE));
		fPurpose.setLabelc(G.gs("PUR"));
		fPurpose.setTipText(G.gs("ETB"));
		fPurpose.setMaxLength(80);
		fPurpose.setVisible(false);

		// add this field only for meals
		ycol = TccExpense.line[4];
		e.add(x, ycol, cxTot, 37, fPurpose);

		// The items added so far form commonFieldsML_; after removeAll, the items added next form
		// commonFieldsMR_.
		e.commonFieldsML_ = e.getItems().copy();
		e.removeAll(false);

		fAttendees = new GButton(ATT);
		fAttendees.setBorder(Color.black);
		fAttendees.setMessage(20002);
		ycol = TccExpense.line[4];
		fAttendees.setVisible(false);
		e.add(356, ycol, 120, 24, fAttendees);


		fPic = new GPicture("people2.gif");
		fPic.setResize(16);
		fPic.setVisible(false);
		fPic.setTipText(G.gs("CAB"));
		e.add (316, ycol-4, fPic);

		e.commonFieldsMR_ = e.getItems().copy();

		this.drExp = drExp;
	}

	private void setAttendeeButton()
	{
		int sz = e.drExp.getRow(MEAATTENDEES).count();
		String s;
		Color c = Color.black;

		if (sz == 0) s = ATT;
		else 
		{
			// With 3 attendees the label becomes "3 " plus ATT, drawn in dark blue.
			s = sz + " " + ATT;
			c = Color.blue.darker();
		}

		fAttendees.setText(s);
		fAttendees.setForeground(c);
	}
}
