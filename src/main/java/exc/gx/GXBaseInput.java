package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GXRef;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class GXBaseInput extends GXBaseText implements GXRef
{
	protected int	justify_	=2;
	protected int	align_		=3;
	protected String label_		=null;
	private int		cxLabel_ 	=0;

	private static int	yChar_	=0;
	private static FontMetrics fm_=null;

public GXBaseInput(int type, GField handle)
{
	super(type);

	// fm_ and yChar_ are static and are recomputed with the default font on every construction.
	fm_=Toolkit.getDefaultToolkit().getFontMetrics(G.DEFAULT_FONT);

	yChar_ = fm_.getAscent();

	if(handle != null)setConnect(handle);
}
public void changed()
{
	repaint();

	if(thePan_ != null && thePan_.focusItem_ == this)
		thePan_.formatFocusEntry();
}
/**
 * @return boolean
 * @param xPos int
 * @param yPos int
 */
protected boolean containsTip(int xPos, int yPos)
{
	// Without a label the tip area is the control itself. With one, it is only the label strip to
	// the left of x.
	if(cxLabel_==0) return contains(xPos,yPos);
	else
		return     (xPos >= x - cxLabel_
               && xPos <= x
               && yPos >= y
               && yPos <= y + cy
               && visible_);
}
public void drawIt(Graphics gc, boolean is3D)
{
    super.drawIt(gc,is3D);

	if(label_==null)
		return;

	gc.setColor(Color.black);
	gc.setFont(G.DEFAULT_FONT);

	int yPos;

	// Type 2 puts the label on the first text line; other types centre it vertically.
	if((type_==2))
		 yPos = y+yChar_;
	else
		 yPos = y+(cy+yChar_)/2-1;

	gc.drawString(label_,x - cxLabel_,yPos);
}
public String getLabel()
{
	return label_;
}
public double getNumber()
{
	return GUtil.str2num(getText());
}
protected void getRectangle(Rectangle r)
{
	// Align 3 starts at x; otherwise the area is shifted left by cx. The label width always
	// extends it further left.
	r.x		=x-(align_ == 3 ? 0 : cx)-cxLabel_;
	r.y		=y;
	r.width	=cx+cxLabel_;
	r.height=cy;
}
/**
 * The Text or Value property is the same for most controls.  However,
 * this method and the setText() method is used to access the text of
 * an Input control while retaining its internal data mask formatting.
 * The general programmer should use the Text property as described to
 * align the internal and external string representations.
 */
public String getText()
{
	String szData=null;

	// While focused, and the text field sits at this control's position, the live text comes from
	// the text field.
	if(gotFocus_)
	{
		Point currPos=getInput().getLocation();

		if(x == currPos.x && y == currPos.y)
			szData	=getValue();
		else
			szData	=getText_();
	}
	else
		szData=getText_();

	return szData;
}
/**
Hide the input controls.
*/
protected void hideControls()
{
	if(gotFocus_)
		getInput().setVisible(false);
}
/**
 * @return boolean
 */
public boolean isTabable()
{
	return isEditable() && super.isTabable();
}
public void repaint()
{
	int BDR=colorBorder_ == null ? 0 : 1;

	if(thePan_ != null)
	{
		int xPos14=x-(align_ == 2 ? cx+20 : 0)-BDR;

		int cxOut=cx+3*BDR;

		if(cxLabel_>0)
		{
			xPos14	-=cxLabel_+2;
			cxOut	+=cxLabel_+4;
		}

		thePan_.repaint(xPos14,y-BDR,cxOut,cy+3*BDR);
	}

	// The panel's text field is refreshed when this control has focus.
	if(thePan_ != null && thePan_.focusItem_ == this) setValue(getText_());
}
/**
 * Connects the field to this control if the field type suits the control type.
 */
private final void setConnect(GField handle)
{
	boolean rc=false;

	int fieldType=handle.getType();

	// rc marks a mismatch: types 1 and 103 need field type 2, type 102 needs 3, others need 1. A
	// mismatched field is not connected.
	switch(type_)
	{
		case 1:
		case 103:

			if(fieldType != 2)
				rc=true;

			break;

		case 102:

			if(fieldType != 3)
				rc=true;

			break;

		default:

			if(fieldType != 1)
				rc=true;

			break;
	}

	if(rc) return;

	setDF(handle);

	handle.setRef(this);
}
/**
 * @param newJustify int
 */
public void setJustify(int newJustify)
{
	justify_ = newJustify;
}
public void setLabel(String szLabel_)
{
	label_=szLabel_;

	cxLabel_=fm_.stringWidth(label_)+2-2;

	if(thePan_ != null) repaint();
}
}
