/*
 * Shows a read-only list of mileage rows and the rate table that setData supplies, then closes on
 * OK. onOpen fills the list once from that data and then drops the row reference, so setData must
 * be called before each open for the list to be rebuilt. Each listed row adds its amount column to
 * a total, which is shown after the rows, and the dated rate entries follow.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GPicture;

import java.awt.Color;

public class TeaCarCalc extends GPanel
	{
	private GList lst1 = null;
	private static final int cyCell = 18;
	private GRow drData = null;
	private double[][] rates = null;
	
	public TeaCarCalc()
		{
		setSize(410, 190);
		}
	
	/**
	 * Row 0 is a summary that shows only its column 1 value and returns null when that value is
	 * zero, so it is left out. Other rows show a date, a quantity, a rate with three decimals and
	 * an amount.
	 */
	private String[] formatLine(int iCol, GRow csr1)
		{
		double dValue;
		String[] cols = new String[4];
		
		dValue = csr1.getNumber(1);
		cols[1] = GUtil.format(dValue, 1);
		
		if (iCol == 0)
			{
			if (dValue == 0)
				return null;
			cols[0] = G.gs("BP38");
			cols[3] = "";
			cols[2] = "";
			}
		else
			{
			cols[0] = WCDate.getMDY(csr1.getDate(0));
			cols[2] = GUtil.format(csr1.getNumber(2), 3);
			cols[3] = G.format(csr1.getNumber(3));
			}
		return cols;
		}
	
	public boolean onChange(int iMessage, Object o1, Object o2, Object o3)
		{
		boolean bRet = true;

		switch (iMessage)
			{
			case 100: // OK button
				close();
				break;
				}
			
		return bRet;
		}

	public boolean onOpen()
		{
		setTitle(G.gs("BP36"));

		if (drData != null)
			{
			GRow csr1;
			int iMax = drData.count();
			double dTemp = 0;
			double tots = 0;
			String s1[];
			
			lst1.removeAll();
			for (int j = 0; j < iMax; j++)
				{
				csr1 = drData.getRow(j);
				s1 = formatLine(j, csr1);
				if (s1 != null)
					{
					lst1.add(s1, csr1);
					// The total sums column 3 of only the rows that were listed.
					tots += csr1.getNumber(3);
					}
				}
			
			// Totals:
			s1 = new String[4];
			s1[1] = s1[0] = "";
			s1[2] = G.gs("TT1");
			s1[3] = G.format(tots);
			lst1.add(s1, null);

			// All Rates
			s1 = new String[4];
			s1[0] = G.gs("BP37");
			s1[3] = s1[2] = s1[1] = "";
			lst1.add(s1, null);

			// Dates and the basic rates
			for (int k = 0; k < rates.length; k++)
				{
				s1 = new String[4];
				// Each rate entry holds a date at index 0, a limit at index 2 and a rate at index
				// 3.
				s1[0] = WCDate.getMDY(rates[k][0]);
				dTemp = rates[k][2];
				// Double.MAX_VALUE marks a rate with no upper limit, and it is shown as blank.
				if (dTemp == Double.MAX_VALUE)
					s1[1] = "";
				else
					s1[1] = GUtil.format(dTemp, 0);
				s1[2] = GUtil.format(rates[k][3], 3);
				s1[3] = "";
				lst1.add(s1, null);
				}
			}
		setCursor(lst1);
		lst1.select(0);
		// Without a fresh setData, the next open skips the rebuild and keeps the old list.
		drData = null;
		return true;
		}
	
	public void onStart()
		{
		int y, x = 38;
		String sUDM;
		
		y = 16;
		add(1, 3, new GPicture("mag2.gif"));
		
		sUDM = G.vars.getText("UDMEAS");
		lst1 = new GList();
		lst1.setBorder(Color.black);
		lst1.addColumn(80, G.gs("DTE"), 4);
		lst1.addColumn(80, sUDM, 3);
		lst1.addColumn(80, G.gs("FRTE"), 3);
		lst1.addColumn(100, G.gs("AMT"), 3);
		lst1.setSort(false);
		// The list stops 35 pixels above the bottom to leave room for the OK button at cy - 24.
		add(x, y, 0, cy - y - 35, lst1);
		
		GButtonGroup qButs = new GButtonGroup();
		add(qButs);
		GButton but = new GButton(OK);
		but.setMessage(100);
		add(20, cy - 24, 60, 20, but);
		qButs.add(but);
		qButs.setDefault(but);
		}
	
	public void setData(GRow d, double[][] r)
		{
		drData = d;
		rates = r;
		}
}
