/*
 * Small dialog asking how many days to advance, with a whole-number field starting at 1 and OK and
 * Cancel buttons in one group, OK being the default. OK (message 100) closes with the entered
 * number passed through f, and Cancel (message 200) closes with CANCEL. TccItemize opens it for
 * its next-day copy.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GNumber;
import exc.gx.GPanel;

public class TccNext extends GPanel
{
	private GNumber fDays = null;

	public TccNext()
	{
		super();
		setSize(180, 60);
	}

	public final boolean onChange(int near_key,Object cmp,Object e,Object value)
	{
		switch (near_key)
		{
		case 100:
			close(f(fDays.getNumber()));
			break;
		case 200:
			close(CANCEL);
			break;
		default:
			break;
		}
		return true;
	}

	public boolean onOpen()
	{
		// Places the cursor in the day count each time the dialog opens.
		setCursor(fDays);
		return true;
	}

	public void onStart()
	{
		GButton okButton, calButton;
		setTitle(G.gs("ND1"));
		fDays = new GNumber();
		fDays.setLabelc(G.gs("NOD"));
		fDays.setDecimal(0);
		fDays.setNumber(1.0);
		add(100, 5, 60, 18, fDays);
		GButtonGroup grp = new GButtonGroup();
		add(grp);
		int gx, gy;
		gy = cy - 20 - 10;
		okButton = new GButton(OK);
		okButton.setMessage(100);
		okButton.setObject(okButton);
		add((gx = 10), gy, 75, 20, okButton);
		grp.add(okButton);
		grp.setDefault(okButton);
		calButton = new GButton(CANCEL);
		calButton.setMessage(200);
		calButton.setObject(calButton);
		add(gx = okButton.right() + 15, gy, 75, 20, calButton);
		grp.add(calButton);
	}
}
