/*
 * Edits a car's odometer readings and splits the distance traveled into business and personal
 * parts, with each field bound to a column of the "CCR" data row. onStart builds the fields and
 * must run before onOpen, onChange or onClose, which all use them. Edits send message 100, 200 or
 * 300 to onChange, which recomputes the dependent fields. onClose checks the figures and stores
 * the ending reading in the "ODOMETER" variable, and onOpen uses that value to seed the starting
 * reading of a new entry.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TeaCar extends GPanel
	{
	/**
	 * Y positions of the rows, filled in onStart: 30, 49, 68 and so on, 19 pixels apart.
	 */
	private int[] line = new int[12];
	private static final int CXBACK = 180;
	private static final int cySpace = 1;
	private static final int cxNumber = 120;
	/**
	 * Left edge of the number fields: 180 + 90 = 270.
	 */
	private static final int col1 = CXBACK + 90;
	private static final int yDelta = 18 + cySpace;

	private GRow drCar = null;

	private GNumber fStart = null;
	private GNumber fEnd = null;
	private GNumber fTraveled = null;
	private GNumber fPersonal = null;
	private GNumber fBusiness = null;
	private GRow allforms_ = null;

	public TeaCar()
		{
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);

		setBorder(Color.black);
		setSize(547, 50 + TccBase.TEA_EXPENSE_CY - 22);

		// In creating mode, case 1000 counts the edit as complete only when text column 1 of this
		// part equals YES.
		allforms_ = FeProfile.getPart(1);
		drCar = G.data.getRow("CCR");
		}
	
	public boolean onChange(int iMessage, Object o1, Object o2, Object o3)
		{
		boolean bRet = true;
		double d;
		
		switch (iMessage)
			{
			case 100: // Starting or ending reading changed
				// Both readings send 100, so traveled and business are recomputed from them and
				// personal is kept. For example, start 1000.0, end 1250.5 and personal 50 give
				// traveled 250.5 and business 200.5. An end below the start gives 0.
				d = Math.max(0, fEnd.getNumber() - fStart.getNumber());
				fTraveled.setNumber(d);
				fBusiness.setNumber(Math.max(0, d - fPersonal.getNumber()));
				break;

			case 200: // Business miles changed
				// Each split field recomputes the other from traveled and clamps it at zero.
				// Business 300 against traveled 250.5 gives personal 0.
				fPersonal.setNumber(Math.max(0, fTraveled.getNumber() - fBusiness.getNumber()));
				break;

			case 300: // Personal miles changed
				fBusiness.setNumber(Math.max(0, fTraveled.getNumber() - fPersonal.getNumber()));
				break;
			
			case 1000: // Is edit complete
				if (GUtil.isCreating())
					bRet = (allforms_.getText(1).equals(YES));
				else	// Have to have valid odometer reading?
					bRet = ((drCar.getNumber(4) != 0 && drCar.getNumber(5) != 0));
				break;

			case 1001: // Has valid info
				break;
				}
		
		return bRet;
		}

	public boolean onClose(Object oSide)
		{
		String sLabel = getText(oSide);
		
		// Deleting clears the stored figures and returns before any validation.
		if (sLabel.equals("DELETE"))
			{
			// Clear data.
			drCar.setNumber(5, 0);
			drCar.setNumber(6, 0);
			drCar.setNumber(7, 0);
			drCar.setNumber(8, 0);
			return true;
			}
		
		// Save odometer reading (for next time)
		G.vars.setVar("ODOMETER", GUtil.format(fEnd.getNumber(), 0));
		
		if (fStart.getNumber() > fEnd.getNumber())
			{
			error(fEnd, G.gs("EOC"));
			return false;
			}
		// This compares the values rounded to tenths. It fails when one part exceeds travelled, because
		// the other part is clamped at zero.
		if (Math.round(fTraveled.getNumber() * 10) != Math.round((fBusiness.getNumber() + fPersonal.getNumber()) * 10))
			{
			error(fBusiness, G.gs("TMM"));
			return false;
			}
		return true;
		}

	public boolean onOpen()
		{	
		// Fill odometer with last ending point?
		if (fEnd.getNumber() == 0)
			fStart.setNumber(G.vars.getNumber("ODOMETER"));
		return true;
		}

	// Create the labels and number fields
	public void onStart()
		{
		int y;
		Font font2 = G.getFont("Helvetica", Font.BOLD, 13);

		// Figure basic rows for labels
		y = 30;
		for (int i = 0; i < line.length; i++)
			{
			line[i] = y;
			y += yDelta;
			}
		
		add(15, 10, new GPicture("car3.gif"));

		G.getFont("Helvetica", Font.BOLD, 11);
		GXItem it = new GText(G.gs("OR3"));
		it.setFont(font2);
		add(90, line[0], 0, 18, it);
		
		// Key and change messages are both 100, so typing in either reading updates the derived
		// fields at once.
		fStart = new GNumber(drCar.defineNumber(4));
		fStart.setLabelc(G.gs("STR"));
		fStart.setPositive(true);
		fStart.setDecimal(1);
		fStart.setKeyMessage(100);
		fStart.setMessage(100);
		add(col1, line[0], cxNumber, 18, fStart);
		
		fEnd = new GNumber(drCar.defineNumber(5));
		fEnd.setLabelc(G.gs("END"));
		fEnd.setPositive(true);
		fEnd.setDecimal(1);
		fEnd.setKeyMessage(100);
		fEnd.setMessage(100);
		add(col1, line[1], cxNumber, 18, fEnd);
		
		GText text = new GText(G.gs("MLG"));
		text.setFont(font2);
		add(90, line[2], 0, 18, text);
		
		fTraveled = new GNumber(drCar.defineNumber(6));
		fTraveled.setLabelc(G.gs("TRV"));
		fTraveled.setDecimal(1);
		// Traveled is computed only, so it is protected and sends no message.
		fTraveled.setProtect(true);
		fTraveled.setBackground(Color.lightGray);
		add(col1, line[2], cxNumber, 18, fTraveled);
		
		fBusiness = new GNumber(drCar.defineNumber(7));
		fBusiness.setLabelc(G.gs("BUS"));
		fBusiness.setPositive(true);
		fBusiness.setDecimal(1);
		fBusiness.setMessage(200);
		fBusiness.setKeyMessage(200);
		add(col1, line[3], cxNumber, 18, fBusiness);
		
		fPersonal = new GNumber(drCar.defineNumber(8));
		fPersonal.setLabelc(G.gs("PER"));
		fPersonal.setPositive(true);
		fPersonal.setDecimal(1);
		fPersonal.setMessage(300);
		fPersonal.setKeyMessage(300);
		add(col1, line[4], cxNumber, 18, fPersonal);
		}
	}
