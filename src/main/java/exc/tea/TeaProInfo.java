package exc.tea;

import exc.com.GRow;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;

/**
 * Profile information display.
 */
public class TeaProInfo extends GPanel											/* profile display window */
{ public final static int ALLFORMS_PHONE = 2;									/* flist id phone */
  private int screenX = 300;													/* popup size X */
  private int screenY = 150;													/* popup size Y */
  private GButton bOK = null;													/* 'OK' button */
  /**
   * labels[i] captions profile column flds[i]; both arrays must stay the same length.
   */
  private String[] labels = {G.gs("BP101"), G.gs("BP102"),						/* field labels */
							 G.gs("BP103"), G.gs("BP104")};
  private int[] flds = {3, 11, 12, 13};											/* profile fields shown */

/**
 * Constructor.
 */
public TeaProInfo()
{ setSize(screenX, screenY);													/* size of window */
}

/**
 * On change of field.
 */
public boolean onChange(int link, Object obj, Object oldVal, Object newVal)
{ switch (link)
  { case 100:																	/* [OK] */
	{ close();																	/* just close the window */
	  break;
	}
  }
  return true;
}

/**
 * Window open.
 * @return true if ready for input
 */
public boolean onOpen()
{ return true;
}

/**
 * Creates main window.
 */
public void onStart()
{	int cx = 100;															// x position
	int cy = 10;															// y position
	// Part 1 of the profile data holds the columns listed in flds.
	GRow prof = FeProfile.getPart(FeProfile.getData(), 1);					// profile data
	GText fLab;																// label, not used for editing
	for (int i = 0; i < labels.length; i++)
	{ fLab = new GText();													// label, not used for editing
	  fLab.setLabelc(labels[i]);											// field label
	  fLab.setText(prof.getText(flds[i]));									// set value
	  fLab.setForeground(Color.blue);
	  add(cx, cy, 0, 18, fLab);												// can put edit field now
	  cy += 18;
	}

	String ss = G.vars.getText("PAYNAME");									// payment request name
	// The payment name row is added only when PAYNAME is set. It falls at y = 10 + 4*18 = 82,
	// below the four profile rows.
	if (ss.length() > 0)
	{ fLab = new GText();													// label, not used for editing
	  fLab.setLabelc(G.gs("BP105"));										// field label
	  fLab.setText(ss);														// set value
	  fLab.setForeground(Color.blue);
	  add(cx, cy, 0, 18, fLab);												// can put edit field now
	 }
	
	bOK = new GButton(OK);
	bOK.setMessage(100);
	// 300/2 - 20 = 130 centres the 40-wide button; 150 - 30 = 120 puts it above the bottom edge.
	add(screenX / 2 - 20, screenY - 30, 40, 20, bOK);
}
}
