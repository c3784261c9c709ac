/*
 * Dialog listing the people of one type from row 1 of the PREP data. Choosing one and pressing OK
 * fetches that person's profile and prefill in one host batch. setPrep must be called before
 * onStart and onOpen, which read prep_ to filter the list and build the titles. Selecting an entry
 * (500) stores its row in grBase; OK (600) shows a progress message and continues at 601; callers
 * read the results through getProfile and getData.
 */
package exc.fe;

import exc.client.GHost;
import exc.com.GRow;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GMessage;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class FePrep extends GPanel
{
	private GRow grBase = null;
	private GRow grProf = null;
	private GButtonGroup butGrp_ = null;
	private GButton fOk = null, fCancel = null;
	private static final int cyCell = 18;
	/**
	 * Static, so every instance shares the title last set in onOpen; message 500 appends the
	 * selected name to it.
	 */
	private static String TITLE;
	private GList lst = null;
	private GMessage apop_ = null;
	private String prep_;

	// ------------------------- METHODS -----------------------------------
	public FePrep()
	{
		super();
		setSize(380, 174);
	}

	// -------------------------------------------------------------------------
	public GRow getData()
	{
		return grBase;
	}

	// -------------------------------------------------------------------------
	protected GRow getProfile()
	{
		// Null until a fetch succeeds, since onOpen clears it.
		return grProf;
	}

	// -------
	public boolean onChange(int msg, Object sour, Object item, Object val)
	{
		boolean fOk = true;
		String s;
		switch (msg)
		{
		case 500:
			s = lst.getSelectedItem();
			setTitle(TITLE + " " + s);
			grBase = (GRow)lst.getSelectedObject();
			break;
		case 600:
			// With nothing selected, closes without OK.
			if (grBase == null)
			{
				close();
				break;
			}
			if (grBase != null)
			{
				apop(apop_, PRQ, 601);
			}
			else
			{
				close(OK);
			}
			break;
		case 601:
			GHost host = G.getHost();
			// Both requests go in one batch, and the results come back by position: 0 for the
			// profile and 1 for the prefill.
			host.startBatch();
			String user = grBase.getText(0);
			host.getProfile(user);
			host.getPrefill(user);
			int nErr = host.invokeBatch();
			apop_.close();
			if (nErr != 0)
			{
				errorBox(host.getText());
			}
			else
			{
				grProf = (GRow)host.getResult(0);
				GRow gr = (GRow)G.vars.getVar("SYS@PREFILL");
				GRow grPre = (GRow)host.getResult(1);
				// The prefill row is stored in the SYS@PREFILL variable under the text in slot 0
				// of the chosen row.
				gr.setRow(user, grPre);
			}
			// Closes with OK even after an error, so a null getProfile is what marks a failed
			// fetch.
			close(OK);
			break;
		case 800:
			close();
			break;
		}//sw
		return fOk;
	}

	// -------------------------------------------------------------------------
	public boolean onOpen()
	{
		grProf = null;// clear cache
		String s;
		// Type P uses the PRE text; any other type uses SUB.
		if (prep_.equals("P"))
		{
			s = G.gss_("SFR", G.gs_("PRE"));
		}
		else
		{
			s = G.gss_("SFR", G.gs_("SUB"));
		}
		TITLE = s;
		setTitle(TITLE);
		return true;
	}

	// -------------------------------------------------------------------------
	public void onStart()
	{
		apop_ = new GMessage(OMP, 4096);
		GPicture p;
		int y = 3, x = 50;
		//-------------------------------------------------
		p = new GPicture("prep3.gif");
		x = 50 - 35;
		add(x, y, p);
		y += 30;
		//-------------------------------------------------
		lst = new GList();
		lst.setMessage(500);
		lst.setBorder(Color.black);
		String s = "";
		if (prep_.equals("P"))
		{
			s = G.gss_("PTS", G.gs_("PRE"));
		}
		else
		{
			s = G.gss_("PTS", G.gs_("SUB"));
		}
		lst.addColumn(278, s);
		x = 50;
		add(x, y, 0, 5 * cyCell, lst);
		//-----------------------------------------------------
		// CREATE LIST
		GRow rows = G.data.getRow("PREP");
		GRow gr = null;
		rows = rows.getRow(1);
		String name;
		int n_ = rows.count();
		for (int n = 0; n < n_; n++)
		{
			gr = rows.getRow(n);
			String s_ = gr.getText(4);
			// Slot 4 holds the type, as TYPE does in FePref2.
			if (gr.getText(4).equals(prep_))
			{
				name = FeProfile.getFullName(gr, 1);
				lst.add(name, gr);
			}
		}
		//-------------------------------------------------
		// PUSHBUTTONS -------------------------------
		y = lst.bottom() + 20;
		x = 50 - 30;
		fOk = new GButton(OK);
		fOk.setMessage(600);
		add(x, y, 80, 20, fOk);
		//--------------
		fCancel = new GButton(CANCEL);
		fCancel.setMessage(800);
		add(x + 100, y, 80, 20, fCancel);
		//-----------------------------------------------------------
		x += 90;
		butGrp_ = new GButtonGroup();
		add(butGrp_);
		butGrp_.add(fOk);
		butGrp_.setDefault(fOk);
		butGrp_.add(fCancel);
	}

	// -------------------------------------------------------------------------
	public void setData(GRow rows)
	{
		// The first call adopts the given object; later calls load rows into the existing grBase
		// instead of replacing it.
		if (grBase == null)
		{
			grBase = rows;
		}
		else
		{
			grBase.load(rows);
		}
	}

	// -------------------------------------------------------------------------
	public void setPrep(String prep)
	{
		prep_ = prep;
	}
}///////////////////////////////////////////////////////////////////////////
