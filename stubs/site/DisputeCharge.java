// Stand-in for the site's own card dispute dialog (a class each company supplies and names in the
// DISPUTE configuration line; not part of this program, can't be had): exc.tea.TccCard hands it
// the charge with onChange(1000, charge row) and marks the charge disputed when it closes with OK.
package site;

import exc.com.GRow;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GPanel;
import exc.gx.GText;

public class DisputeCharge extends GPanel
{
	private GRow charge_ = null;
	private GText fCharge = null;

	public DisputeCharge()
	{
		setSize(360, 70);
	}

	public boolean onChange(int msg, Object o1, Object o2, Object o3)
	{
		switch (msg)
		{
		case 1000:
			charge_ = (GRow)o1;
			break;
		case 100:
			close(OK);
			break;
		case 200:
			close(CANCEL);
			break;
		}
		return true;
	}

	public boolean onOpen()
	{
		// the charge row of the card list: 2 date, 3 expense, 4 vendor, 5 amount
		fCharge.setText(WCDate.getMDY(charge_.getDate(2)) + "  " + charge_.getText(3) + "  "
			+ charge_.getText(4) + "  " + G.format(charge_.getNumber(5)));
		return true;
	}

	public void onStart()
	{
		setTitle(G.gs("DSP"));
		fCharge = new GText();
		add(10, 8, 340, 18, fCharge);
		GButtonGroup bg = new GButtonGroup();
		add(bg);
		GButton b = new GButton(OK);
		b.setMessage(100);
		add(10, cy - 28, 80, 20, b);
		bg.add(b);
		bg.setDefault(b);
		b = new GButton(CANCEL);
		b.setMessage(200);
		add(100, cy - 28, 80, 20, b);
		bg.add(b);
	}
}
