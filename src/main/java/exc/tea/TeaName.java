package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCalendar;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

/**
 * Name/purpose/category modify dialog.
 */
public class TeaName extends GPanel
{ private GEntry fName = null;											/* field: name */
  private GCombo fCat = null;											/* field: category */
  private GEntry fPurpose = null;										/* field: purpose */
  private final static int cyCell = 18;									/* height of cell */
  private final static String TITLE = G.gs("ERI");						/* title text */
  private GPicture fPic;												/* field: picture */
  private boolean fCat_ = false;										/* use categories */
  private boolean fPurp_ = false;										/* use purpose field */
  private boolean fPurpF_ = true;										/* purpose may default to name */
  private boolean fCal_;												/* use calendar field */
  private GCalendar cal_;												/* weeks date dialog */
  private GText calSelect_;												/* week select text */

  private GRow grSave_;													/* saved copy of claim data */
  private GRow grClm_;													/* original claim data (link) */
  private String[] labs_ = null;										/* short labels for fields */

  private String[] catlist_ = null;										/* category list */
  private String catname_ = null;										/* name of category list */
  private String catdef_ = "";											/* default category */
  private final static int SAVE = 800;									/* save button pressed */
  private final static int QUIT = 900;									/* quit button pressed */

/**
 * Construct window.
 */
public TeaName()
{ String ss;
  String line;
  String[] tk;

  // Defaults for the short labels; NAME_LABS below overwrites them from the front. Index 0 is the
  // name label, 1 purpose, 2 category.
  labs_ = GUtil.getTokens(G.gs("TRP"), '|');							/* tpe labels array */

  line = null;
  // A missing or short NAME_PURP is swallowed. fPurp_ is set before tk[1] is read, so a lone "Y"
  // still turns purpose on and leaves fPurpF_ true.
  try														/* purpose parameters */
  { line = G.vars.getText("NAME_PURP");									/* has purpose field? */
    tk = GUtil.getTokens(line, '~');									/* look for other params */
    fPurp_ = tk[0].equals("Y");											/* indicate if purpose needed */
    fPurpF_ = !tk[1].equals("N");										/* get purpose field */
   }
  catch(Exception ee) {} 												/* default is true if undef */

  // Any failure here, including an unknown list name or a missing second token, turns categories
  // off even if fCat_ was already set true.
  try														/* categories parameters */
  { int def = -1;
	
    line = G.vars.getText("NAME_CAT");									/* has categories? */
    tk = GUtil.getTokens(line, '~');									/* look for other params */
    fCat_ = tk[0].equals("Y");											/* looking for categories */

    tk = GUtil.getTokens(tk[1], '^');									/* list name ^ default */
    GRow gr = G.getList(catname_ = tk[0]);								/* get the names */

    // def stays -1 when no "^index" is given, so no entry matches and catdef_ stays "".
    if (tk.length > 1) def = GUtil.str2int(tk[1]);						/* default index */
    int n = gr.count();													/* is count */
    catlist_ = new String[n];											/* alloc category list */
    for (int i = 0; i < n; i++)											/* load all */
    { GRow cat = gr.getRow(i);
      catlist_[i] = cat.getText(0);
      if (def == i) catdef_ = catlist_[i];
     }
   }
  catch(Exception ee) { fCat_ = false; }								/* no categories this it */
	
  ss = G.vars.getText("NAME_LABS");										/* short label array */
  if (ss.length() > 0)
  { tk = GUtil.getTokens(ss, '~');
    // Only tk.length entries are replaced; the rest keep the defaults. NAME_LABS must not hold
    // more tokens than the default array has.
    System.arraycopy(tk, 0, labs_, 0, tk.length);
   }

  // The week calendar is offered only while creating.
  fCal_ = G.vars.getText("NAME_WEEK").equals("Y") && GUtil.isCreating();
  // Height is a base of 80 plus each optional block. With all three on: 80 + 20 + 56 + 131 = 287.
  int cy = 60 + 20;														/* size of pop up */
  if (fPurp_) cy += 20;
  if (fCat_) cy += 56;
  if (fCal_) cy += 131;													/* add in calendar */
  setSize(420, cy);														/* size of window */
 }

/**
 * Handle changes to field values and buttons.
 */
public boolean onChange(int link, Object obj, Object newVal, Object oldVal)
{ String name = getText(obj);

  switch(link)
   { case 700:															/* name change */
		 if (fPurpF_ && fPurpose != null && name.trim().length() > 0 && fPurpose.isBlank())
		   fPurpose.setText(name);
		 break;

	 case SAVE:															/* save */
		 // Checks run name, category, purpose, weeks. The first failure returns false and the
		 // dialog stays open.
		 if (fName.isBlank())
		 { error(fName, REQUIRED);
		   return false;
		  }
		
		 if (fCat != null)												/* categories? */
		 { if (fCat.isBlank())											/* no category? */
		   { error(fCat, REQUIRED);
			 return false;
		    }
		   // Writes the choice back with the same columns that tag2text read in onStart.
		   G.text2tag(catname_, grClm_, 58, 53);						/* set the category */
		  }

		 if (fPurpose != null && fPurpose.isBlank())					/* purpose blank? */
		 { if (fPurpF_) fPurpose.setText(fName.getText());				/* set purpose of name */
		   else
		   { error(fPurpose, REQUIRED);
			 return false;
			}
		  }

		 if (fCal_)														/* calendar? */
		 { double[] dts = cal_.getDates();								/* selected dates only */

		   if (dts.length == 0)
		   { error(cal_, G.gs("SWK"));									/* no weeks selected */
			 return false;
			}
		   
		   // Selected week dates go into _WEEK positions 0..n-1 in calendar order.
		   GRow rw = G.data.getRow("_WEEK");							/* access the week row */
		   rw.setRowType(false, true, false);							/* set rowtype */
		   for (int i = 0; i < dts.length; i++)							/* encode all the dates */
		   { double dt = dts[i];
		     rw.setNumber(i, dt);
		    }
		  }
	
		 close(OK);														/* close for save */
		 break;
	
	 case QUIT:															/* quit */
		 // Puts back the copy taken in onOpen, dropping every change made while the dialog was
		 // open.
		 grClm_.load(grSave_);											/* restore original */
		 close();														/* do not save changes */
		 break;
    }
	
  return true;
 }

/**
 * Window almost ready for input.
 */
public boolean onOpen()
{ StringBuffer sb = new StringBuffer();									/* title buffer */

  sb.append(FeProfile.getFullName(G.data.getRow("PROFILE")));
  GRow rw = grClm_;														/* claims data */
  // An empty name in column 3 marks a new claim. Only then are the picture and the NEW tag shown.
  boolean isnew = rw.getText(3).length() == 0;

  sb.append(" [");
  if (isnew) sb.append(G.gs("NEW")+" ");
  sb.append(TITLE + "]");
  fPic.setVisible(isnew);
  setTitle(sb.toString());
    
  if (fCal_)														/* date selection procession? */
  { if (cal_.getDates().length > 0 ||									/* already done? */
	    !GUtil.isCreating()) cal_.setEnabled(false);					/* no more */
   }

  setCursor(fName);														/* start in name */
  // Taken on every open so that QUIT restores the state from the moment the dialog was shown.
  grSave_ = (GRow)rw.copy();											/* save original */
  return true;
 }

/**
 * Create components.
 */
public void onStart()
{ int cx = 5, cy = 3;
  int cx0 = 110, cx1 = 260;
  
  fPic = new GPicture("new5.gif");
  add(cx, cy, fPic);
  cy += 10;

  // grClm_ is set only here; onOpen and onChange rely on onStart having run first.
  GRow rw = grClm_ = G.data.getRow("CLM");								/* claim data */

  fName = new GEntry(rw.defineText(3));									/* save name */
  fName.setMaxLength(80);
  fName.setMessage(700);
  fName.setKeyMessage(701);
  fName.setLabelc(labs_[0]);
  add(cx0, cy, cx1, cyCell, fName);
	
  if (fCat_)															/* categories */
  { cy += 20;															/* move down */
    G.tag2text(catname_, rw, 58, 53);									/* category tag */
    fCat = new GCombo(rw.defineText(53, catdef_));						/* ID 53 */
    fCat.setLabelc(labs_[2]);
    fCat.setEntry(false);
    fCat.setPopUp(false);
    fCat.setPrompt(true);
	
    fCat.setChoices(catlist_);
    add(cx0, cy, cx1, cyCell, fCat);
   }

  if (fPurp_)															/* purpose */
  { cy += 20;															/* move down */
    fPurpose = new GEntry(rw.defineText(4));
    fPurpose.setMaxLength(100);
    fPurpose.setLabelc(labs_[1]);
    add(cx0, cy, cx1, cyCell, fPurpose);
   }
  else cy += 10;														/* some half height */

  if (fCal_)															/* calendar */
  { cy += 23;															/* move below name or purpose */

    cal_ = new GCalendar();
    cal_.setButtonsVisible(false);
    cal_.setWeek(true);
	
    double today = G.today();											/* today's date */
    // For weekday w this adds 6 - w days, e.g. w = 2 gives today + 4.
    double dt = today + (7 - WCDate.getWeekDay(today)) - 1;				/* ending Saturday of this week */
    double from = dt - 365;
    // The start is pushed to the same weekday, so the range covers whole weeks over about a year.
    from = from + (7 - WCDate.getWeekDay(from)) - 1;					/* preceeding Saturday */
    cal_.setDateRange(from, dt);										/* set range of 1 year */

    calSelect_ = new GText(G.gs("SWK")+':', 2);
    add(cx0 + 40, cy, cal_);
    add(cx0 + 40, cy, calSelect_);
   }
	
  cx0 = 100;
  // this.cy is the panel's field, not the local layout cursor. The buttons sit 25 above it.
  cy = this.cy - 25;													/* near bottom of window */
  GButtonGroup bg = new GButtonGroup();									/* button group */
  add(bg);

  GButton b;															/* temp button */
  b = new GButton(OK);
  b.setMessage(SAVE);
  add(20, cy, 80, 20, b);
  bg.add(b);
  bg.setDefault(b);
  b = new GButton(CANCEL);
  b.setMessage(QUIT);
  add(cx0+20, cy, 80, 20, b);
  bg.add(b);
 }
}
