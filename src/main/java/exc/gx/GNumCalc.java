package exc.gx;

import exc.com.GField;
import exc.com.GUtil;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * A number entry with a small button at its right end that pops the calculator.
 */
public class GNumCalc extends GNumber implements GXCBackInt
{
	private static final int		vspace_ = 2;
	private static final int		hspace_ = 1;
	private static final int		cxButton_ =		18;

	public GNumCalc() {
		this(null);
	}
	public GNumCalc(GField f)
	{
		super(103, f);
	}
	/**
	 * The button was pressed: pops the calculator, and an OK result becomes the number and is
	 * reported with new and old values.
	 */
	public final void callBack(Object arg)
	{
		GCalc calc = G.getCalculator();
		calc.setItem(this);
		G.pop(thePan_, calc, "", -1, 0, 0);
		String result = calc.getResult();
		if (result != null)
		{
			double d1 = getNumber();
			setNumber(GUtil.str2num(result));
			if (msg_ != -1)
				thePan_.onChange(msg_, new Double(getNumber()), new Double(d1), getObject());
		}
	}
	public final void drawIt(Graphics g, boolean cached)
	{
		// The entry is drawn in the room left of the button.
		cx -= cxButton_ + hspace_;
		super.drawIt(g, cached);
		cx += cxButton_ + hspace_;
		button_.drawIt(g, false, false);
	}
	/**
	 * Pads the number for the room left of the button.
	 */
	protected final void formatEntry(FontMetrics fm)
	{
		cx -= cxButton_ + hspace_;
		super.formatEntry(fm);
		cx += cxButton_ + hspace_;
	}
	public final boolean handleMouseEvent(Object context, MouseEvent me)
	{
		if (isProtected() || !enable_ || !visible_)
			return false;
		if (!button_.contains(me.getX(), me.getY()))
			return false;
		button_.handleMouseEvent(context, me);
		return true;
	}
	public final void itemAdded(GPanel p)
	{
		super.itemAdded(p);
		// The button must exist before setBounds so it is placed with the field.
		button_ = new GButton(p.getPanel(), p, "...");
		button_.setTracking(false);
		button_.setCallback(this);
		setBounds(x, y, cx, cy);
	}
	protected final void moveCursorExit()
	{
		super.moveCursorExit();
		// The text field covers the area left of the button.
		getInput().setBounds(x, y, cx - cxButton_ - hspace_, cy + 1);
	}
	public final void setBounds(int x, int y, int cx, int cy)
	{
		super.setBounds(x, y, cx, cy);
		// The button keeps a vspace_ margin at top and bottom.
		if (button_ != null)
			button_.setBounds(x + this.cx - cxButton_ - hspace_, y + vspace_, cxButton_, this.cy - vspace_*2);
	}
	protected final void setLocation(int xNew, int yNew)
	{
		super.setLocation(xNew, yNew);
		if (button_ != null)
			button_.setLocation(xNew + cx - cxButton_ - hspace_, yNew + vspace_);
	}
}
