package exc.gx;

import exc.com.GField;
import exc.com.GUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;

/**
Base functionality for a user-entry/input control.
<p>
The control supports common entry/input functionality such as:
<br>- User input length validation
<br>- Automatic conversion to upper/lower case
<br>- User input data-mask/picture definition and value-parsing (see 'setMask')
*/
public class GXBaseEntry extends GXBaseInput implements GXTipInt
{
	protected int			keymsg_			=-1;
	protected char[]		szMask_			=null;
	protected char[]		szPicture_		=null;
    protected boolean		fPostExit_		=false;
    protected boolean		fPreExit_		=false;

	protected int minLength_=-1,maxLength_=-1;

	protected GButton		button_			=null;

private String last_=null;
protected boolean fPass_=false;
protected boolean chop_=false;

private	static Point	mouseLast_	=new Point(-99,-99);

private static int maxl_=-1;

protected char case_=' ';

public GXBaseEntry(int type,GField macroVar)
{
	super(type,macroVar);

	backColor_=Color.white;
	frontColor_=Color.black;

	switch(type)
	{
		case 0:
		case 2:
		case 101:

			// maxl_ is static, so SYS@MAXENTRY is read once for all entries. Zero falls back to
			// 255.
			if(maxl_ == -1)
			{
				if((maxl_=(int)G.vars.getNumber("SYS@MAXENTRY")) != 0)
					maxl_=(int)maxl_;
				else
					maxl_=255;
			}

			setMaxLength(maxl_);

			break;
	}
}
/**
Informs external listeners of any change in the control's display text
(as returned by 'getText()').
*/
public void changed()
{
  // last_ holds the text as of this change, so key handling reports only later edits.
  last_=getText_();
  super.changed();
}
/**
Checks the trimmed data against the minimum and maximum length.
*/
private final boolean checkData(String szData)
{
	boolean rc=true;

	// Lengths are checked only when a minimum is set, and measured after trimming. The maximum
	// also applies unless it is -1.
	if(minLength_ > -1)
	{
		int len=trim(szData).length();

		rc=(len >= minLength_);

		if(maxLength_ != -1)
			rc &= (len <= maxLength_);

		// Message 15 is used when min equals max, i.e. a fixed length; otherwise 14.
		if(!rc) G.error(thePan_.getPanel(),this,0,
		GTextMsg.getText(minLength_!=maxLength_ ? 14 : 15,Integer.toString(minLength_)));
	}

	return rc;
}
/**
Pads right-justified text with leading spaces.
*/
protected void formatEntry(FontMetrics fm)
{
	String text			=getText_();
	int		pixels		=0;
	int		xLeft		=cx;


	if(text.length() > 0)
	{
		// Justify 3 pads with as many spaces as fit the free width, less 4. E.g. cx 100, text 40
		// px, space 5 px: 12 - 4 = 8 spaces.
		if(justify_==3)
		{
			pixels=xLeft-fm.stringWidth(text);

			if(pixels > 0)
				pixels/=fm.stringWidth(" ");
			else
				pixels=0;

			if((pixels-=4)>0)
			{
				char[] pad=new char[pixels];

				for(int i=0;i<pixels;i++)
					pad[i]=' ';

				text=String.copyValueOf(pad)+text;
			}

		}
	}

	setValue(text);
}
/**
 * @return GButton
 */
public GButton getButton()
{
	return button_;
}
protected int getCursor(int x, int y)
{
	return isFrozen() ? 0 : 2;
}
public final int getSelectionEnd()
{
	return getInput().getSelectionEnd();
}
public final int getSelectionStart()
{
	return getInput().getSelectionStart();
}
/**
 * @return String
 */
protected final String getTextEx()
{
	String rc=getText_();

	if(szMask_ != null)
		rc=GXTextComponent.getTextRaw(rc,szMask_);

	return rc;
}
public String getTextFormatted()
{
	return getTextFull();
}
/**
 * @return String
 */
protected final String getTextFull()
{
	String rc=getText_();

	if(szMask_ != null) rc=GXTextComponent.getTextFull(rc,szMask_,szPicture_,null);

	return rc;
}
public boolean handleKeyEvent(KeyEvent ke)
{
	boolean fContinue=true;
	int keycode=ke.getKeyCode();

	// With a key message set, each typed key or delete (127) sends onChange only if the trimmed
	// value differs from the last one seen.
	if(keymsg_!=-1 && (ke.getID()==KeyEvent.KEY_TYPED || keycode==127))
	{

		String data=trim(getValue());

		if(last_==null) last_=getText_();

		if(!data.equals(last_))
			getGPanel().onChange(keymsg_,data,"",getObject());

		last_=data;

	}

	// Enter saves the current value before continuing

	if(keycode == 10)
	{
		fContinue=getGPanel().saveValue();
	}

    // A failed save on Enter stops the key from reaching the base handler.
    return fContinue && super.handleKeyEvent(ke);
}
protected boolean isValidPostExit(char[] c)
{
	return true;
}
/**
 * @return boolean
 */
protected boolean isValidPreExit(char[] c, char keychar, int keycode, int pos)
{
    return true;
}
public void itemAdded(GPanel gp)
{
	super.itemAdded(gp);
}
/**
Shows the tip text for a chopped, non-password entry once the mouse has stayed
in place since the last check.
<p>
@see GXItem
*/
public void mouseCheck()
{
	Point current=GPanel.mouseCurrent_;

	// The tip shows only when the mouse has not moved between two checks. mouseLast_ is static and
	// shared by all entries.
	if(mouseLast_.equals(current))
	{
		if(chop_ && !fPass_)
			getGPanel().showTipText(getText());

		G.startTip(false);
	}
	else
	{
		mouseLast_.setLocation(current);
	}
}
public void removeMask()
{
	szPicture_=szMask_=null;
}
/**
 * @param caret int
 */
public void setCaretPosition(int caret)
{
	getInput().setCaretPosition(caret);
}
/**
 * @param newCase char
 */
public void setCase(char newCase)
{
	case_=newCase;
}
/**
 * This flag differs from the standard java Canvas in that this method can be used
 * while the canvas object is invisible.
 * @param enable If false then any attempt to access this control will not be
 * processed.
 */

public void setEnabled(boolean enable)
{
	if(enable_ != enable)
	{
		enable_=enable;

		if(thePan_ != null)
			thePan_.repaint(x,y,cx,cy+2);
	}
}
/**
 * Validates the entry when focus is lost; focus only changes if validation passes.
 */
public boolean setFocus(boolean focus)
{
	boolean rc					=true;
	boolean isCancelButton		=false;
	GXItem entry				=thePan_.getMTI();

	// When focus moves to the Cancel button, validation is skipped so an invalid entry can be
	// left.
	if(entry instanceof GButton && entry.getText().equals(GUtil.CANCEL)) isCancelButton=true;

	if(focus != gotFocus_)
	{
	  if(focus==false)
	  {
		// Validation runs only for non-empty trimmed text, and only when a minimum length or a
		// mask is set.
		if(!isCancelButton && (minLength_ > -1 || szMask_ != null) && trim(getText_()).length() > 0)
		{
			String szData=getTextFull();

			if(rc=checkData(szData))
			{
				if(szMask_ != null)
					rc=GXTextComponent.checkData(this,thePan_,szData,minLength_,szMask_);
			}

			if(!rc && trim(getText_()).length()==0) rc=true;
		}

		int maxLength=maxLength_;

		// Check for data length, if invalid gen a error
       
		if(rc && maxLength != -1)
		{
			String szData=getTextFull();

		    // Text over the maximum is cut to maxLength and focus stays on the entry.
		    if(szData.length() > maxLength)
			{
			   rc=false;

			   G.error(thePan_.getPanel(),this,0,GTextMsg.getText(13,Integer.toString(maxLength)));

			   setText(szData.substring(0,maxLength));
			}
		}
	  }


	  // Types 1 and 2 save the value on losing focus. A failed save keeps focus.
	  if((type_==1 || type_==2) && !focus && rc)
	  {
		 {
		    GPanel pan=null;

		    rc=(pan=getGPanel()).saveValue();

   			if(rc)
		      pan.formatFocusEntry();
		  }
	  }

	  // Focus changes only if every check passed. False tells the caller focus stayed.
	  if(rc)
		{
		  super.setFocus(focus);

		  switch(type_)
		  {
			case 0:
			case 1:
			case 101:
			case 102:

			  getInput().setFocus(focus);
			  break;
		  }
		}
	}

	return rc;
}
/**
 * @param key_msg int
 */
public final void setKeyMessage(int key_msg)
{
	keymsg_=key_msg;
}
/**
 * @param min int
 * @param max int
 */
public final void setLengthRange(int min, int max)
{
	minLength_=min;maxLength_=max;
}
/**
 * @param min int
 * @param max int
 * @param fill char
 */
public final void setLengthRange(int min, int max,char fill)
{
	minLength_=min;maxLength_=max;

	setMaxLength(max,fill);
}
/**
 * @param picture java.lang.String
 */
public final void setMask(String picture)
{
	// Letters and spaces become editable blanks in the picture; any other character is kept as a
	// literal and marked 'P' in the mask. E.g. "AA-AA" gives mask "AAPAA" and picture "  -  ".
	char[] c=new char[picture.length()];
	char[] mask=picture.toCharArray();

	for(int i=0;i<mask.length;i++)
	{
		if(Character.isLetter(mask[i]) || mask[i] == ' ')
		{
			c[i]=' ';
		}
		else
		{
			c[i]=mask[i];
			mask[i]='P';
		}
	}

	setMask(new String(mask),new String(c));
}
/**
 * @param mask java.lang.String
 * @param picture java.lang.String
 */
public final void setMask(String mask, String picture)
{
	int length=mask.length();

	// An empty mask, or one whose length differs from the picture, leaves the current mask as it
	// was.
	if(length == 0 || length != picture.length()) return;

	szMask_=mask.toCharArray();
	szPicture_=picture.toCharArray();
}
/**
 * @param ml int
 */
public void setMaxLength(int ml)
{
	maxLength_=ml;
}
/**
 * @param ml int
 * @param fill char
 */
public final void setMaxLength(int ml,char fill)
{
	// Builds a mask of ml fill characters over a blank picture. With ml 0 the mask is left
	// unchanged.
	char[] mask=new char[ml];

	GUtil.charFill(mask,fill);

	char[] picture=new char[ml];

	GUtil.charFill(picture,' ');

	setMask(new String(mask),new String(picture));
}
/**
 * @param ml int
 */
public final void setMinLength(int ml)
{
	minLength_=ml;
}
/**
 * @param start int
 * @param end int
 */
public final void setSelection(int start, int end)
{
	GXTextComponent entry=getInput();

	// Stores the bounds on the input before selecting.
	entry.minSels_=start;
	entry.maxSels_=end;

	entry.select(start,end);
}
public void setSubVisible(Object item,boolean visible)
{

}
/**
 * @param szData java.lang.String
 */
protected final void setTextEx(String szData)
{
	if(szMask_ != null) szData=GXTextComponent.getTextFull(szData,szMask_,szPicture_,null);

	setText(szData);
}
}
