/*
 * Yes/No combo box that shows the GUtil.YES and GUtil.NO texts and registers itself as its field's
 * translator. c2h maps stored text starting with Y or N to those display texts, and h2c maps them
 * back to "Yes" or "No"; any other text passes through unchanged.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GXTrans;

import java.awt.Color;

public class
	GYesNo
extends
	GCombo
implements
	GXTrans
{
	private static String YES = null;
	private static String NO  = null;
	
	private static final String CYES = "Yes";
	private static final String CNO  = "No";
	
	public
	GYesNo()
	{
		this(null);
	}
	
	public 
	GYesNo(GField field)
	{
		super(field);
		
		backColor_ = Color.white;
		
		colorBorder_ = Color.black;
		setEntry(false);
		
		if (YES == null) {
			YES = GUtil.YES;
			NO  = GUtil.NO;
		}
			
		add(YES);
		add(NO);
		
		
		if (field != null) field.setTrans(this);
		
		
		setMaxCXRatio(1.2);
	}
	
	public String
	c2h(String text)
	{
		
		if (text.length() == 0)
		    text = "";
		else {
		    char c = text.charAt(0);
		    if      (c == 'Y') text = YES;
		    else if (c == 'N') text = NO;
		}
		
		return text;
	}
	
	public String
	h2c(String text)
	{
		
		if (text.equals(YES))        text = "Yes";
		else if (text.equals(NO)) text = "No";
		
		return text;
	}
}
