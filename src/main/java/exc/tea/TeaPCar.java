package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/**
 * EXPENSE types - Personal car mileage
 */
class TeaPCar extends TeaExpBase
{ public final static int MLGMILES = 55;			// MILEAGE: trip miles
  public final static int MLGRATE = 56;				// MILEAGE: rate/mile for trip
  private final static int PLATE = 65;				// PCAR: license plate
  private final static int FROM = 66;				// PCAR: route from
  private final static int TO = 67;					// PERSCAR: route to
  private GCombo fPlate = null;						// field: cars
  private GEntry fFrom = null;						// field: from location
  private GEntry fTo = null;						// field: to location
  private GNumber fAmt = null;						// field: amount
  private GNumber fMiles = null;					// field: number of miles
  private GText fMileRateLabel = null;				// rate label
  private GRow lastCar_ = null;						// last car for managing suspense
  private GRow curexp_ = null;						// current exp for adjustment
  private GRow cars_ = null;						// cars
  private GRow grOut_ = new GRow();					// output from car calculation
  private double[][][] grRates_ = new double[1][][];// rate detail
  private GText fSegs_ = null;						// segment info

/**
 * Constructor
 */
public TeaPCar()
{   }

/**
 * Run the car calculation for the given miles and car.
 * @param tm is total miles
 * @param crow is the car data for current
 */
private double calc(double tm, GRow crow) throws Exception
{ grOut_.deleteAll();
  grRates_[0] = null;
  // A new expense has no current spread row, so null is passed.
  return TccBase.car.calcCar(grRates_, grOut_, false, 
					  e.isNew() ? null : e.getSpread().getCurrent(), e.drExp, TccExpense.getCode(e.drExp),
					  crow, e.fDate.getDate(), tm);
 }

/**
 * Recalc on all values.
 */
private void calcCurrent() throws Exception
{ calcCurrent(true);
 }

/**
 * Calc current expense if all there.
 */
private void calcCurrent(boolean on) throws Exception
{ double miles = fMiles.getNumber();									// miles entered

	double trate = calc(miles, (GRow)fPlate.getObject());
	// on == false computes only the detail rows for display and leaves the amount and column 4
	// unchanged.
	if (on)
	{ fAmt.setNumber(trate);
	  e.drExp.setNumber(4, trate);
	 }
}

/**
 * Check if plate selected.
 */
private boolean checkPlate()
{ boolean some = fPlate.count() > 0;									/* some plate */
  
  if (!some) e.errorBox(G.gs("BP64"));									/* no plates */
  return some;
}

private GRow getCars()
{ if (cars_ == null) cars_ = TccBase.car.getCars("P");					/* personal cars */
  return cars_;
 }

public int getCellIndex()
{ return 4;
 }

protected GXItem getCursorItem()
{ return fMiles;
 }

/**
 * Return indexes for total field.
 */
public void getTotalIndex(int[] ai)
{ ai[0] = 4;    ai[1] = 4;   ai[2] = 4;
 }

/**
 * Load the givemn plate.
 */
private void loadPlate()
{ if (fPlate.isBlank())													/* need to load a plate? */
  { GRow car, cars;														/* all my cars and current */
	cars = getCars();													/* all of my cars */
	// The last plate saved by onCheck is preferred; otherwise a sole car is used; otherwise the
	// field stays blank.
	String s = G.vars.getText("PPLATE");								/* plate we want */
	car = cars.findRow(2, s);											/* find that car? */
	if (car != null) fPlate.setText(s);
	else if (cars.count() == 1)											/* only one? */
	{ car = cars.getRow(0);												/* so use it */
	  fPlate.setText(car.getText(2));
	 }
   } 
 }

/**
 * onChange
 */
public boolean onChange(int link, Object source, Object oldVal, Object newVal)
{ switch(link)
  { case 400:															/* cars change */
	{ try
	  { calc(0, lastCar_);												/* clear from last car */
	   }
	  catch(Exception e) { }
	  lastCar_ = (GRow)fPlate.getObject();								/* new car */
	  try
	  { calcCurrent();													/* adjust current */
	   }
	  catch(Exception ee) { }

	  resetDetail();
	  break;
	 }
	
	// 700 is the link embedded in the fSegs_ text. The popup appears only if the calculation
	// produced segments.
	case 700:															/* detail link */
	{ try
	  { calcCurrent(false);												/* new calc - no save */
	   }
	  catch(Exception ee) { }
	  resetDetail();
	  if (grOut_.count() != 0)											/* detail if some */
	  { TeaCarCalc tccar = (TeaCarCalc)G.createObject("exc.tea.TeaCarCalc");	/* access calc */
		tccar.setData(grOut_, grRates_[0]);
		G.pop(this.e, tccar, "", -1, 0, 0);								/* show details */
	   }
	  break;
	 }

	case 10010:
	// 15001 is the miles field's key message, so each keystroke recalculates.
	case 15001:															/* recalculate */
	{ try
	  { calcCurrent();													/* adjust current */
	   }
	  catch(Exception ee) { }
	  resetDetail();
	  break;
	 }
   }
  
  // Handled links are still passed to the base class.
  return super.onChange(link, source, oldVal, newVal);
 }

/**
 * OnCheck for all base check fields.
 * @return true for input ok
 */
public boolean onCheck(GRow rw)
{ boolean ok = false;
	
  if (super.onCheck(rw))
  { if (fMiles.isBlank()) e.error(fMiles, GPanel.REQUIRED);			/* miles must be filled in */
    else
    if (fPlate.isVisible() && fPlate.isBlank()) e.error(fPlate, GPanel.REQUIRED);
    else
    if (fFrom.isVisible() && fFrom.isBlank()) e.error(fFrom, GPanel.REQUIRED);
    else
    if (fTo.isVisible() && fTo.isBlank()) e.error(fTo, GPanel.REQUIRED);
    else
    {  try
	   { calcCurrent();
	   }
	   catch(Exception e) { this.e.errorBox(e.getMessage()); return false; }
		
	   // The plate is remembered only after a successful calculation.
	   G.vars.setVar("PPLATE", fPlate.getText());						/* last one */
	   ok = true;
	}
   }

  return ok;
 }

/**
 * Delete for personal cars.
 */
protected boolean onDelete(GRow gr)
{ try
  { calc(0, (GRow)fPlate.getObject());									/* clear current */
   }
  catch(Exception ee) { }
  return true;															/* do parent */
}

/**
 * Write current selection.
 */
public void onDisplay(GRow rw)
{ super.onDisplay(rw);
  lastCar_ = (GRow)fPlate.getObject();									/* last car selection */
  // With a single car the combo is hidden, so its plate is forced in here.
  if (fPlate.count() == 1)												/* only one car? */
  { fPlate.setText(getCars().getRow(0).getText(2));					/* insure is right car */
   }
  
  resetRate();
  resetDetail();
}

/**
 * Set new row.
 */
protected void onNew(GRow rw)
{ super.onNew(rw);
  loadPlate();
  checkPlate();
}

/**
 * Expense dialog: start same as base with car fields.
 */
protected void onStart(GRow rw)
{ super.onStart(rw);

  fAmt = new GNumber(rw.defineNumber(3));								/* amt (do NOT reset since will delete) */
  fAmt.setLabelc(G.gs("AMT"));
  fAmt.setTipText(G.gs("AOT"));
  fAmt.setProtect(true);
  fAmt.setBackground(Color.lightGray);
  e.add(87, TccExpense.line[2], 120, 18, fAmt);
  fAmt.setVisible(true);
  
  // 700 in this link text matches the detail case in onChange.
  fSegs_ = new GText("<L>700/"+G.gs("BP39")+"</L>");
  fSegs_.setForeground(Color.blue.darker());
  fSegs_.setTipText(G.gs("BP40"));
  e.add(fAmt.right()+2, TccExpense.line[2]-2, fSegs_);
  
  fMiles = new GNumber(rw.defineNumber(MLGMILES));						/* number of miles */
  String ud = G.vars.getText("UDMEAS");									/* user defined measure for miles */
  fMiles.setLabelc(G.gss("MD1", ud));
  fMiles.setTipText(G.gss("ENO", ud));
  fMiles.setDecimal(1);
  fMiles.setPositive(true);
  fMiles.setKeyMessage(15001);											/* calculate */
  e.add(87, TccExpense.line[3], 120, 18, fMiles);

  rw.defineNumber(MLGRATE);												/* rate per mile */
  fMileRateLabel = new GText();											/* rate label */
  e.add(87+fAmt.cx+1, TccExpense.line[2], 0, 18, fMileRateLabel);
  fMileRateLabel.setVisible(true);

  fPlate = new GCombo(rw.defineText(PLATE));							/* license plate */	
  fPlate.setEntry(false);
  fPlate.setMessage(400);
  fPlate.setSearch(true);
  fPlate.setLabelc(G.gs("BP63"));
  e.add(87, TccExpense.line[4], 180, 18, fPlate);						/* left column */
	
  GRow cars = getCars();
  loadPlate();
  int m = cars.count();
  for (int i = 0; i < m; i++)
  { GRow car = cars.getRow(i);
    fPlate.add(car.getText(2), car);
  }

  // A single car needs no choice; loadPlate and onDisplay fill it in.
  if (fPlate.count() == 1) fPlate.setVisible(false);

  fFrom = new GEntry(rw.defineText(FROM));								/* starting location */
  fFrom.setLabelc(G.gs("BP41"));
  e.add(356, TccExpense.line[2], 180, 18, fFrom);

  fTo = new GEntry(rw.defineText(TO));									/* end location */
  fTo.setLabelc(G.gs("BP42"));
  e.add(356, TccExpense.line[3], 180, 18, fTo);

  if (type("A"))
  { fPlate.setVisible(false);
    fFrom.setVisible(false);
    fTo.setVisible(false);
   }

  // Must run before the base fields below are removed, so the multiline copy still holds them.
  e.commonFieldsML_ = e.getItems().copy();								/* copy for multiline */
	
  e.delete(e.fAmt);
  e.delete(e.fUSAmt);
  e.delete(e.fVen);
  e.delete(e.fCity);
  e.delete(e.fRec);
  e.delete(e.fRate);
  e.delete(e.fRateText);
  e.delete(e.fCtry);
  e.delete(e.fPay);
}

/**
 * Enable/disable fields as wanted.
 */
protected void protectData(boolean closed, boolean multi)
{ GRow par = e.getParent();												/* parent row of open expense */
  // Column 0 of the parent equal to column 0 of this expense marks an expense inside a multi
  // group.
  boolean multis = par != null && par.getText(0).equals(e.drExp.getText(0));

  // Miles come from itemized segments when there are any (see sumItemize), so direct edits are
  // blocked.
  fMiles.setProtect(e.drExp.getRow(46).count() > 0);					/* protect, set in item if some */

  fFrom.setProtect(multi && multis);									/* multi expense, all but new in multi */
  fTo.setProtect(multi && multis);
  fPlate.setProtect(multi && multis);
}

/**
 * Reset amt and mileage detail.
 */
private void resetDetail()
{ double a = fAmt.getNumber();											/* current amt */
  // The detail link is shown only for a positive amount.
  fSegs_.setVisible(a > 0);												/* show if we have an amount */
}

/**
 * Mileage rate label reset; nothing to do.
 */
private void resetRate()
{
}

/**
 * Collapse all main lines for given item row.
 */
protected void sumItemize(GRow rw)
{ GRow itrw = rw.getRow(46);											/* itemized segment data */
  String ecode = TccExpense.getCode(rw);								/* code of expense */
  int m = itrw.count();													/* number */
  
  // With no segments the main line's miles are left as they are. If every segment has another
  // code, miles become 0.
  if (m == 0) return;													/* none? */
  
  double miles = 0;														/* run miles */
  for (int i = 0; i < m; i++)											/* do for all items */
  { GRow irw = itrw.getRow(i);											/* current itemized segment */
    if (!TccExpense.getCode(irw).equals(ecode)) continue;				/* wrong one? skip */
	
    miles += irw.getNumber(MLGMILES);									/* add miles */
   }

  rw.setNumber(MLGMILES, miles);										/* set miles into main line */
}
 

}
