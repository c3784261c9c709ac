/*
 * Shows an optional picture, an optional red note and a message word-wrapped into stacked text
 * lines that start at (xstart, ystart). onChange with id 1000 loads the message and picture name
 * from G.vars under a key built from the given string. onStart then adds the picture and note and
 * lays out the message. Each later layoutItem re-wraps the message to the new width, removing the
 * line items it added before.
 */
package exc.tea;

import exc.com.GVector;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

public class TcpGenItem extends GPanel
{
	private final static int cxNumber = 120;
	private int xstart = 80;
	private static final int yDelta = 16;

	private String msg_ = null;
	private String pic_ = null;

	private GVector 	v_ = new GVector(10);
	private int    		ystart = 30;
	private boolean	 	note_ = true;

	public TcpGenItem() {
		setResize(6);
		setBackground(G.COLOR_PANEL_BACKGROUND);
		setBorder(Color.black);
	}

	/**
		display msg
	*/
	private void displayMsg()
	{
		if (msg_ == null) return;

		// remove old text
		int ii;
		int sz = v_.size();
		for (ii=0; ii<sz; ii++) remove((GXItem)v_.elementAt(ii));

		// Wrap width is what remains right of xstart less a 15-pixel margin, e.g. cx 400 and
		// xstart 80 give 305.
		int xw = cx - xstart - 15;
		setFont(font_);

		String[] vt = G.wordWrap(this, msg_, xw);

		GXItem item;
		int y = ystart; 
		for (ii=0; ii<vt.length; ii++)
		{
			item = new GText(vt[ii]);
			item.setFont(font_);
			add(xstart, y, item);
			v_.addElement(item);
			// Each wrapped line sits 16 pixels below the previous one.
			y += yDelta;
		}
	}

	public void layoutItem(int x, int y, int w, int h)
	{
		super.layoutItem(x, y, w, h);
		// Re-wrapping after the base layout makes the lines follow the panel's new width.
		displayMsg();
	}

	public boolean onChange(int id, Object wid, Object oldV, Object newV)
	{
		switch (id) 
		{
		case 1000:
			String exp = (String)wid;
			// Both lookups share one prefix built from the string passed in wid and differ only in
			// the trailing field number.
			msg_ = G.vars.getText("D:GEN."+exp+":2");
			pic_ = G.vars.getText("D:GEN."+exp+":3");
			break;
		}
		return true;
	}

	public void onStart()
	{
		Font f1 = G.getFont("Helvetica", Font.BOLD|Font.ITALIC, 15);
		G.getFont("Helvetica", Font.PLAIN, 12);

		if (pic_ != null) add(15, 10, new GPicture(pic_));

		if (msg_ != null)
		{
			if (note_)
			{
				GText msg = new GText(cl(G.gs("PN1")));
				msg.setResize(0);
				msg.setFont(f1);
				msg.setForeground(Color.red);
				// The note sits 20 pixels left of and above the message's first line.
				add(xstart-20, ystart-20, msg);
			}

			displayMsg();
		}
	}

	public void setNote(boolean b)
	{
		note_ = b;
	}

	/**
		set starting x and y position
	*/
	public void setStart(int xstart, int ystart)
	{
		// Takes effect only for items placed after this call, so call it before onStart.
		this.xstart = xstart;
		this.ystart = ystart;
	}
}
