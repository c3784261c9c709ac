/*
 * Changes the user's password. Message 100 checks the current password and the new one, then shows
 * a progress message and continues at 101, which calls host.changePassword. onStart creates the
 * three entry fields and the button that sends 100, and onOpen clears those fields, so onOpen
 * depends on onStart having run.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GEntry;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

import java.awt.Font;

public class FePref4 extends GPanel
{
	private static final Font font = G.getFont("Helvetica", Font.BOLD, 11);
	private GEntry fPass0 = null, fPass1 = null, fPass2 = null;
	private GMessage message = null;
	private String pass1 = null;
	
	// ---------------------------------------------------------------------	
	public FePref4()
	{
		super();
		setSize(490, 237);
	}

	// =====================================================================
	public boolean onChange(int msg, Object sour, Object item, Object val)
	{
		boolean fOk = true;

		switch (msg)
		{
		case 100:
			// The current password is compared ignoring case, so "abc" matches "ABC".
			if (!fPass0.getText().toUpperCase().equals(G.getHost()
			  .getPassword().toUpperCase()))
			{
				error(fPass0, G.gs("IPP"));
				break;
			}

			// Kept in a field because message 101 reads it after the progress popup.
			pass1 = fPass1.getText();
			// Checks run in order and stop at the first failure, so only one error shows; for
			// example, a 15-character password fails here before the later checks.
			if (pass1.length() > 14)
			{
				error(fPass1, G.gs("EEC"));
				break;
			}

			if (pass1.length() == 0)
			{
				error(fPass1, REQUIRED);
				break;
			}

			if (!GUtil.isLettersOrDigits(pass1))
			{
				error(fPass1, G.gs("PMB"));
				break;
			}

			if (!pass1.equals(fPass2.getText()))
			{
				error(fPass2, G.gs("EDN"));
				break;
			}
			// A new message box is made each time, and 101 closes it before showing the result.
			message = new GMessage(OMP, 4096);
			apop(message, PRQ, 101);
			break;
		case 101:
			int nErr = 0;
			GHost host = G.getHost();
			nErr = host.changePassword(pass1);

			message.close();
			if (nErr != 0)
			{
				errorBox(host.getText());
			}
			else
			{
				infoBox(G.gs("SUC"), G.gs("YPR"));
				// Closes the panel only when isPop() is true.
				if (isPop())
				{
					close();
				}
			}
			break;
		case 1000:
			// Returns true only with rights U and when SYS@ERSSSO is not "Y".
			fOk = G.hasRights("U") && !(G.vars.getText("SYS@ERSSSO").equals("Y"));
			break;
		}
		return fOk;
	}

	// ---------------------------------------------------------------------
	public boolean onOpen()
	{
		fPass0.setText("");
		fPass1.setText("");
		fPass2.setText("");
		setCursor(fPass0);
		return true;
	}

	// ---------------------------------------------------------------------
	public void onStart()
	{
		//-----------------------------------------------------
		GText t = new GText();
		String who = G.gs("CYS");
		t.setText(who);
		t.setFont(G.getFont("Helvetica", Font.BOLD, 12));
		t.setForeground(G.COLOR_SELECTED);
		add(20, 4, t);
		//-----------------------------------------------------
		GPicture pic = new GPicture("pass2.gif");
		add(20, 30, pic);
		int y = 75;
		int x = 170;
		int cx = 150;
		//-----------------------------
		fPass0 = new GEntry();
		fPass0.setPassword(true);
		fPass0.setLabelc(G.gs("CPW"));
		add(x, y, cx, 18, fPass0);
		//-------------------------------
		y += 18;
		fPass1 = new GEntry();
		fPass1.setPassword(true);
		fPass1.setLabelc(G.gs("NPW"));
		add(x, y, cx, 18, fPass1);
		//--------------------------------
		y += 18;
		t = new GText(G.gs("MOA"));
		add(x, y, t);
		//--------------------------------
		y += 23;
		fPass2 = new GEntry();
		fPass2.setPassword(true);
		fPass2.setLabelc(G.gs("REP"));
		add(x, y, cx, 18, fPass2);
		//----------------------------------
		GButtonGroup bg = new GButtonGroup();
		add(bg);
		GButton but;
		y += 60;
		//---------------------------
		x = 110;
		cx = 250;
		but = new GButton(G.gs("SPC"));
		but.setFont(font);
		but.setMessage(100);
		add(x, y, cx, 20, but);
		bg.setDefault(but);
	}
}//////////////////////////////////////////////////////////////
