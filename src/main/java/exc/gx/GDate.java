/*
 * Implements a date entry field: an in-place text field that uses the locale's date mask, plus a
 * small button that pops up a GXCalndr month calendar. checkData splits typed text on the locale's
 * separators and passes each numeric field to checkVal in the locale's field order. checkVal fills
 * month_, date_ and year_, which checkData then turns into a stored number through WCDate. That
 * number lives in the data field behind getDF. Arrow keys and controlSetText change it through
 * setDate and tell the panel the new and old values via onChange when msg_ is set. Allowed values
 * are either a low/high range or an explicit list in dates_, and isInRange checks them.
 */
package exc.gx;

import exc.com.GField;
import exc.com.GUtil;
import exc.com.GXLang;
import exc.com.WCDate;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class GDate extends GXBaseEntry implements GXCalCtlInt
{
	/**
	 * Days per month, indexed by month minus one. February holds 29 so that a 29th passes before
	 * the year is known. The year branch of checkVal rejects it later only for non-leap years
	 * entered with one or two digits.
	 */
	private static final int			[]month_days	= { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private static final int		vspace_ = 2;
	private static final int		hspace_ = 1;
	/**
	 * Width in pixels of the calendar button at the right edge. The text field and the divider
	 * line sit cxButton_ + hspace_ left of the right border.
	 */
	private static final int		cxButton_ =		18;

	private static boolean		fFullYear_ =	false;
	/**
	 * These are static, so each GDate constructor reloads them from GUtil.lang and all instances
	 * share the latest values.
	 */
	private static String		szMask_;
	private static String		szPicture_;
	private static String[]		dayName_ =		null;
	/**
	 * Set when focus arrives and cleared by resetCursorExit, so the default-date fill there runs
	 * once per focus gain.
	 */
	private boolean				fInitDate_ =	false;
	private GXCalndr			calndr_ =		null;
	private GXTextField			input_ =		null;
	/**
	 * Parsed fields, where zero means not entered. setFocus treats a zero year with a non-zero day
	 * and month as a request for the current year.
	 */
	private int					month_, date_, year_;
	private boolean				fDefault_ = 	false;
	private boolean				fPopUp_ =	 	true;
	/**
	 * Bounds as WCDate numbers. A value of -1 turns off that side of the check in isInRange.
	 */
	private double				low_ =			-1, high_ =	-1;
	/**
	 * Set by a mouse press and consumed by the next cached drawIt, which opens the calendar.
	 * drawIt clears it on every call either way.
	 */
	private boolean				opencal_ =		 false;
	/**
	 * When non-null, this is the full list of accepted dates, and isInRange ignores low_ and
	 * high_.
	 */
	private double [] dates_ = null;
	
	public GDate() {
		this(null);
	}
	public GDate(GField f) 
	{ 
		super(102, f);
		backColor_ = Color.white;
		colorBorder_ = Color.black;

		calndr_ = new GXCalndr();
		// Day names indexed by WCDate.getWeekDay in getDayName.
		dayName_ = G.getDays();
		GXLang lang = GUtil.lang;
		szMask_ = lang.getDateMask();
		szPicture_ = lang.getDatePic();
		setDateMask();
		setMaxCXRatio(1.2);
	}
	/**
	 * Pads a completed one-digit day (order 0) or month (order 1) with a leading zero and moves
	 * the caret past the field, where offset is the field start in data. For a day, date_ 4 can
	 * take no second digit, so "4 " becomes "04". In February the limit drops so that 3 is padded
	 * too. A month of 1 is left alone because it could still become 10 to 12.
	 */
	private void adjust(int order, char data[], int offset) 
	{
		switch (order)
		{ 
		case 0: 
			if (date_ > 3 - (month_ == 2 ? 1 : 0)) 
			{
				getInput().setCaretPosition(offset + 3);
				if (data[offset] != ' ' && data[offset + 1] == ' ')
				{
					data[offset + 1] = data[offset]; //left justify
					data[offset] = '0'; //set high order digit to zero
				}
			}
			break;
		case 1:
			if (month_ <= 1)
				break;
			if (data[offset] != ' ' && data[offset + 1] == ' ')
			{
				getInput().setCaretPosition(offset + 3);
				data[offset + 1] = data[offset]; //left justify
				data[offset] = '0'; //set high order digit to zero
			}
			break;
		}
	}
	public final boolean buttonContains(int xPos, int yPos) {
		return button_.contains(xPos, yPos);
	}
	/**
	 * Collects digits until the next expected separator from getDateSeps, then validates that
	 * field through checkVal, using the separator index as its position. Spaces are skipped and
	 * any other character fails. Example with separators "//" and order month, day, year:
	 * "3/15/24" calls checkVal for "3" at 0, "15" at 1, then the trailing "24" at 2. When both is
	 * true the parsed date is also stored with setDate.
	 */
	protected final boolean checkData(String date, boolean both)
	{
		int i, j, sep;
		boolean badDate = false;
		date = date.trim();
		int length = date.length();
		// valid date must be non-empty
		if (length == 0)
			return false;

		char[] dateSeps;
		char[] dateMonth = new char[length + 1];
		GXLang lang = GUtil.lang;
		// Reset so that fields missing from the text stay zero.
		year_ = date_ = month_ = 0;
		j = sep = 0;
		dateSeps = lang.getDateSeps();
		day: for (i = 0; i < length; i++) {
			switch (date.charAt(i)) {
			case '0': case '1': case '2': case '3': case '4':
			case '5': case '6': case '7': case '8': case '9':
				dateMonth[j++] = date.charAt(i);
				break;
			default:
				if (sep < dateSeps.length && date.charAt(i) == dateSeps[sep]) {
					if (!checkVal(new String(dateMonth, 0, j), sep, both)) {
						badDate = true;
						break day;
					}
					j = 0;
					sep++;
					break;
				}
				else if (date.charAt(i) != ' ') {
					badDate = true; 
					break day;
				}
			}
		}
		// The last field has no separator after it, so it is checked here.
		if (!badDate && j > 0) { // last field
			if (!checkVal(new String(dateMonth, 0, j), sep, both))
				badDate = true;
		}
		if (!badDate && both)
			setDate(WCDate.getDate(year_, month_, date_));

		return !badDate;
	}
	/**
	 * When isInRange rejects d, this reports through G.error either the list of allowed dates or
	 * the low-to-high range, both formatted by WCDate.getMDY, and returns false.
	 */
	private boolean checkDate(double d){
		if (!isInRange(d)){
			StringBuffer buf = new StringBuffer(80);
			String str;
			if (dates_ != null){
				for (int i = 0; i < dates_.length; i++){
					buf.append(' ');
					buf.append(WCDate.getMDY(dates_[i]));
				}
				str = GTextMsg.getText(21, buf.toString());
			}
			else{
				buf.append(WCDate.getMDY(low_));
				buf.append(" to ");
				buf.append(WCDate.getMDY(high_));
				str = GTextMsg.getText(20, buf.toString());
			}
			
			G.error(getPanel(), this, 0, str);
			return false;
		}
		return true;
	}
	/**
	 * Validates one numeric field, with vLoc mapped through getDateOrder to 0 for day, 1 for month
	 * and 2 for year. A zero typed as two digits is rejected for day and month, while a single 0
	 * is kept as not yet filled. The day is checked against month_days only when the month is
	 * known, and the month against a known day, so either order works.
	 */
	private final boolean checkVal(String val, int vLoc, boolean both)
	{
		int j = 0, k = val.length();

		try { j = Integer.parseInt(val); }
		catch (NumberFormatException e) { return false; }

		int[] dateOrder = GUtil.lang.getDateOrder();
		switch (dateOrder[vLoc])
		{
		case 0: //day
			if (j < 0 || month_ > 0 && j > month_days[month_ - 1])
				return false;
			if (j == 0 && k == 2)
				return false;
			date_ = j;
			break;
		case 1: //month
			if (j == 0) {
				if (k == 2) return false; }
			else if (j < 1 || j > 12) return false;
			if (date_ > 0 && j > 0 && date_ > month_days[j-1])
				return false; 
			month_ = j;
			break;
		case 2: //year
			// With four-digit years configured, the text must start with 1 or 2, and beyond one
			// digit with 19 or 20. Otherwise values above 99 are refused.
			if (GUtil.lang.getDateNum()[2] == 4) { //enforce restriction
				if ("12".indexOf(val.charAt(0)) == -1)
					return false; //two character century incorrect
				if (val.length() > 1 && !val.startsWith("20") && !val.startsWith("19"))
					return false; }//century
			else if (j > 99) return false; // centuries not allowed
			year_ = j;
			// A single-digit year is multiplied by ten, so "2" becomes 20 and is then handled as
			// two digits.
			if (k == 1)
			{
				year_ *= 10; k = 2;
			}
			// Two-digit years map into 1951 to 2050. For example, 24 gives 1924, which is at most
			// 1950 and so becomes 2024, while 75 stays 1975.
			if (k == 2)
			{
				year_ += 1900;
				if (year_ <= 1950)
					year_ += 100;
			}
			// The leap flag matters only for two-digit years. It rejects 29 February in a non-leap
			// year such as 2023.
			int m = k != 2? 0: year_ % 4 == 0 && year_ % 100 != 0 ||
			year_ % 400 == 0? 1: 0;
			if (k == 2 && month_ == 2 && m == 0 && date_ > 28)
				return false;
		}

		return true;
	}
	/**
	 * Takes a WCDate as context, stores it, refreshes the text field and sends the new and
	 * previous dates to onChange. When save is set, focus first moves to the text field. A null
	 * context changes nothing but still returns true.
	 */
	public final boolean controlSetText(Object context, boolean save)
	{
		WCDate date = (WCDate)context;
		if (save)
		  input_.requestFocus();
		if (date != null)
		{
			double d1 = getDate();
			double d2 = date.getDate();
			setDate(d2);
			input_.setText(getTextFull());
			if (msg_ != -1)
				thePan_.onChange(msg_, new Double(d2), new Double(d1), getObject());
		}
		return true;
	}
	/**
	 * Draws a sunken border with gray and black on the top and left, white and light gray on the
	 * bottom and right, and a two-line divider just left of the button column.
	 */
	private final void draw3D(Graphics g, int x, int y, int cx, int cy)
	{
		g.setColor(Color.gray);
		g.drawLine (x, y, x + cx, y);
		g.drawLine (x, y, x, y + cy);
		g.setColor(Color.black);
		g.drawLine (x + 1, y + 1, x + cx - 2, y + 1);
		g.drawLine (x + 1, y + 1, x + 1, y + cy - 2);
		g.setColor(Color.white);
		g.drawLine (x, y + cy, x + cx, y + cy);
		g.drawLine (x + cx, y + cy, x + cx, y);
		g.drawLine (x + cx - cxButton_ - hspace_ - 1, y + cy, x + cx - cxButton_ - hspace_ - 1, y);
		g.setColor(Color.lightGray);
		g.drawLine (x + 1, y + cy - 1, x + cx - 2, y + cy - 1);
		g.drawLine (x + cx - 1, y + cy - 1, x + cx - 1, y + 1);		
		g.drawLine (x + cx - cxButton_ - hspace_ - 2, y + cy, x + cx - cxButton_ - hspace_ - 2, y);
	}
	/**
	 * Paints the field while the text component is hidden: background, border, then the full text
	 * cut with G.chopData to fit the width.
	 */
	private final void drawInputDummy(Graphics g)
	{
		int x = this.x, y = this.y, cx = this.cx;
		FontMetrics fm = g.getFontMetrics();
		int cyFM = fm.getAscent();

		g.setColor(enable_ & isEditable()? backColor_: Color.lightGray);
		g.fillRect(x + 1, y + 1, this.cx - 2, cy - 2);

		draw3D(g, x, y, cx, cy);
		String text = getTextFull();
		if (text.length() == 0)
			return;
		int cxText = fm.stringWidth(text);
		// With justify_ 3 the text ends at the button's left edge. Otherwise it starts at the left
		// border, and 4 pixels of inset are added in both cases.
		int xPos = justify_ != 3? 1: -cxButton_ + cx - cxText;

		g.setColor(frontColor_);
		xPos += 4;
		if (cxText > cx - xPos)
			text = text.substring(0,
					G.chopData(fm, text, cx - xPos));
		g.drawString(text, x + xPos, y + (cy + cyFM)/2);
	}
	/**
	 * A pending calendar is opened only on a cached repaint, and only if it is not already
	 * showing.
	 */
	public final void drawIt(Graphics g, boolean cached)
	{
		// open the calendar requested by a mouse press
		if (opencal_ && cached && !calndr_.isVisible())
            openCalendar();
		opencal_ = false;
		g.setFont(font_);
		drawInputDummy(g);
		getButton().drawIt(g, false, false);
		super.drawIt(g, cached);
	}
	public final double getDate() {
		return getDF().getNumber();
	}
	/**
	 * The date without its separators: the mask puts them back.
	 */
	public String getText_() {
		return GXTextComponent.getTextRaw(super.getText_(), super.szMask_);
	}
	public final String getDayName() {
		int i = WCDate.getWeekDay(getDate());
		return dayName_[i];
	}
	/**
	 * Shows the text cursor left of the button unless the item is frozen, and the default cursor
	 * elsewhere.
	 */
	protected final int getCursor(int xPos, int yPos) {
		int ret = Cursor.DEFAULT_CURSOR;
		if (!isFrozen() && xPos < x + cx - cxButton_)
			ret = Cursor.TEXT_CURSOR;		
		return ret;
	}
	private final Dimension getDefaultSize() {
		return new Dimension(79, 19);
	}
	public final String getValue() {
		return input_.getTextEx().trim();
	}
	public final boolean handleKeyEvent(KeyEvent ke)
	{
		switch (ke.getID())
		{
		case KeyEvent.KEY_PRESSED: 
            int kekcode = ke.getKeyCode(); 
			switch (kekcode)
			{
			// Enter is held back when either the format or the range check fails, so the field
			// keeps control until the date is valid.
			case KeyEvent.VK_ENTER:
				// make sure there's a valid date before exiting
				if (!checkData(input_.getText(), true))
					return true;
				if (!checkDate(getDate()))					
					return true;
				return super.handleKeyEvent(ke); 
			// VK_ADD falls through as VK_UP, so numpad plus steps forward one day and VK_DOWN or
			// VK_SUBTRACT steps back.
			case KeyEvent.VK_ADD: 
				kekcode = KeyEvent.VK_UP;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_SUBTRACT:
				ke.consume(); 
	               // Alt together with these keys opens the calendar instead of stepping.
	               if ((ke.getModifiers() & KeyEvent.ALT_MASK) > 0)
		              openCalendar();
	               else
	               {
	            	   double d = getDate();
	            	   int plusMinusOne = kekcode == KeyEvent.VK_UP ? 1 : -1;
	            	   // A step rejected by isInRange beeps and leaves the date unchanged. An
	            	   // accepted step notifies the panel before the text is refreshed.
	            	   if (isInRange(d + plusMinusOne)){
		                   setDate(WCDate.addDays(d, plusMinusOne));
		                   if (msg_ != -1)
		                   {
		                      thePan_.onChange(msg_, new Double(getDate()), new Double(d), getObject());		      
		                   }
		                   input_.setText(getTextFull());
	            	   }
	            	   else
	            		   GUtil.beep();
	               }
	             return true;
			}
			break;
		}
		return super.handleKeyEvent(ke);
	}
	/**
	 * A press on the button toggles the calendar. If hidden, it sets opencal_ so the next cached
	 * drawIt opens it. If shown, it hides it, selects the text and stops tracking.
	 */
	public final boolean handleMouseEvent(Object context, MouseEvent me)
	{
		if (isProtected() || !enable_ || !visible_)
			return false;
		int type = me.getID();
		int xPos = me.getX();
		int yPos = me.getY();
		boolean clicked;
		switch (type)
		{
		case MouseEvent.MOUSE_RELEASED:
			// A release inside the button is handed to the button and consumed, and other releases
			// are declined.
			if (button_.contains(xPos, yPos)) {
				getButton().handleMouseEvent(context, me);
				return   true;
			}
			return false;
		case MouseEvent.MOUSE_PRESSED:
			clicked = getButton().contains(xPos, yPos);
			if (!clicked && (input_ != me.getSource() || !isProtected()))
				return false;
			if (clicked) getButton().handleMouseEvent(context, me);
			if (!calndr_.isVisible())
				opencal_ = true;
			else {
				setSubVisible(this, false);
				input_.selectAll();
				G.setTracking(false, calndr_);
			}
			break;
		}
		return   true;
	}
	/**
	 * Without a list, d must lie between low_ and high_, where -1 disables a bound and a d of 0
	 * passes the low bound. With a list, d must match one entry exactly.
	 */
	private final boolean isInRange(double d){
		if (dates_ == null){
			if (d != 0 && low_ != -1 && low_ > d)
				return false;
			if (high_ != -1 && high_ < d)
				return false;
			return true;
		}
		for (int i = 0; i < dates_.length; i++){
			if (dates_[i] == d)
				return true;
		}
		return false;
	}
	/**
	 * Validates a copy of the masked text after an edit. Scanning from the end, separators that
	 * match getDateSeps from last to first are blanked. sepLoc ends at the separator that follows
	 * the last typed field. Example with "//": "12/  /    " blanks both separators, leaves "12"
	 * and sets sepLoc to 0.
	 */
	protected final boolean isValidPostExit(char[] data)
	{
		int dataLen = data.length;
		char[] dupData = new char[dataLen];
		char[] dateSeps;
		GXLang lang = GUtil.lang;
		dateSeps = lang.getDateSeps();
		System.arraycopy(data, 0, dupData, 0, dataLen);
		int vLoc = dateSeps.length - 1, sepLoc = dateSeps.length;
		int len = dupData.length - 1;
		// strip trailing separators
		for (; len >= 0; len--)
			if (dupData[len] != ' ')
			{
				if (vLoc < 0 || dupData[len] != dateSeps[vLoc])
					break;
				dupData[len] = ' ';
				sepLoc = vLoc--;
			}
		len++;
		String date = new String(dupData, 0, len);
		// While the caret sits before the end of the typed text, the edit is accepted unchecked.
		if (getInput().getCaretPosition() < len)
			return true;
		// With both false, checkData only validates and stores nothing.
		boolean ok = checkData(date, false);

		// get field order
		int[] dateOrder = lang.getDateOrder();
		// get starts of each
		int[] dateStart = lang.getDateStart();
		// pad a finished single-digit field with a leading zero
		if (ok && sepLoc < 2)
			adjust(dateOrder[sepLoc], data, dateStart[dateOrder[sepLoc]]);
		return ok;
	}
	/**
	 * Runs before a typed character type is applied. A non-digit is refused right after the same
	 * character, so a separator cannot be doubled. When type equals the next non-blank character
	 * in data, a digit before the cursor is moved right and given a leading zero, so "3 " becomes
	 * "03", and the text field is updated.
	 */
	protected final boolean isValidPreExit(char[] data, char type, int cursorPos, int repeatCount)
	{
		char nextType = 0;
		if (cursorPos > 0 && data[cursorPos - 1] == type && !Character.isDigit(type))
			return false;
		for (int i = cursorPos; i < data.length; i++)
		{
			nextType = data[i];
			if (nextType != ' ')
				break;
		}
		if (type == nextType)
		{
			if (cursorPos > 0 && !Character.isDigit(data[cursorPos - 1]))
				return false;
			if (cursorPos > 0 && data[cursorPos] == ' ' && data[cursorPos - 1] != ' ')
			{
				data[cursorPos] = data[cursorPos - 1];
				data[cursorPos - 1] = '0';
				input_.setText_(new String(data)); // update when date entered
			}
		}
		return true;            
	}
	public final void itemAdded(GPanel p)
	{  
		Dimension dim;
		// A zero width or height falls back to the 79 by 19 default.
		if (cx * cy == 0)
		{
			dim = getDefaultSize();
			if (cx == 0)
				cx = dim.width;
			if (cy == 0)
				cy = dim.height;
		}
		input_ = getInput();
		GXPanelCanvas c = p.getPanel();
		button_ = new GButton(c, p, "");
		button_.addImage(G.getImage("minical7.gif"), 2);
		button_.setTracking(false);
		fPostExit_ = fPreExit_ = true;
		// Called after button_ exists so that setBounds also places the button.
		setBounds(x, y, cx, cy);
		super.itemAdded(p);
	}
	/**
	 * Restricts input to an explicit list and hands it to the calendar. low_ and high_ come from
	 * the calendar's lowDate_ and highDate_, and if reading them throws, both stay -1.
	 */
	public final void limitDates(double dates[])
	{
	   dates_ = dates;
	   calndr_.limitDates(dates);
	   high_ = low_ = -1;
	   try
	   {
	      low_ = calndr_.lowDate_.getDate();
	      high_ = calndr_.highDate_.getDate();
	   }
	   catch (Exception e)
	   {
	      // keep the unbounded range
	   }
	}
	/**
	 * Places the hidden text field over the field minus the button column, with the button to its
	 * right.
	 */
	protected final void moveCursorExit()
	{
		GXTextComponent c = input_;
		c.setItem(this);
		c.setVisible(false);
		c.setBounds(x, y, cx - cxButton_ - hspace_, cy + 1);
		c.setFont(font_);
		getButton().setLocation(x + cx - cxButton_ - hspace_, y + vspace_);
	}	
	/**
	 * Parses the live text when focused, or the stored text otherwise, and preselects that date if
	 * it is valid and non-zero. The first setButtonsVisible call shows its buttons only when today
	 * passes isInRange. The calendar is then shown and focus returns to the text field.
	 */
	private final void openCalendar() {
		double date = 0;
		String text;
		boolean ok;
		if (gotFocus_)
			text = input_.getText();
		else
			text = getTextFull();
		ok = checkData(text, true);
		date = getDate();
		if (ok && date > 0)
			calndr_.selectDate(date, true);
		calndr_.setButtonsVisible(isInRange(G.today()), 1);
		calndr_.setButtonsVisible(true, 2);
		setSubVisible(this, true);
		input_.select(0, 0);
		input_.requestFocus();
		G.setTracking(true, calndr_);
	}
	protected final void resetCursorExit()
	{
		input_.setVisible(true);
		input_.requestFocus();	// after setVisible: a hidden field is refused the focus
		// On a fresh focus gain with G.isClear, an empty date takes G.getLastDateUsed when
		// fDefault_ is set, and the text is then refreshed and selected.
		if (fInitDate_ && G.isClear())
		{    
			if (getDate() == 0 && fDefault_)
				setDate(G.getLastDateUsed());   
			input_.setText_(getTextFull());
			input_.selectAll();
		}
		fInitDate_ = false;
	}
	public final void setBounds(int x, int y, int cx, int cy)
	{
		super.setBounds(x, y, cx, cy);
		if (button_ != null)
			button_.setBounds(x + this.cx - cxButton_ - hspace_, y + vspace_, cxButton_, this.cy - vspace_*2);
	}
	public final void setDate(double date){
		getDF().setNumber(date);
		// Repaints only once the item belongs to a panel.
		if (thePan_ != null)
			repaint();
	}
	protected final void setDateMask() {
		setMask(szMask_, szPicture_);
	}
	/**
	 * Leaves dates_ as it is, and a non-null list still takes precedence in isInRange.
	 */
	public final void setDateRange(double dl, double dh){
		low_ = dl;
		high_ = dh;
		calndr_.setDateRange(dl, dh);
	}
	public final void setDefault(boolean fDefault) {
		fDefault_ = fDefault;
	}
	public final void setEnabled(boolean enable)
	{
		if (enable_ != enable)
		{
			enable_ = enable;
			if (thePan_ != null) //May be before addNotify()
				thePan_.repaint(x, y, cx, cy);
		}
	}
	/**
	 * On focus loss, a day and month without a year get the current year. An out-of-range date
	 * vetoes the change by returning false before the base is told. Otherwise the text field and
	 * any open calendar are hidden.
	 */
	public final boolean setFocus(boolean focus)
	{
		if (focus != gotFocus_)
		{
			if (focus)
				fInitDate_ = true;
			if (!focus)
			{
				if (year_ == 0 && date_ > 0 && month_ > 0)
					setDate(WCDate.getDate(WCDate.getYear(G.today()), month_, date_));

				if (!checkDate(getDate()))
					return false;
						
				input_.setVisible(false);
				if (calndr_.isVisible())
				{
					setSubVisible(this, false);
					G.setTracking(false, calndr_);
				}
			}
			super.setFocus(focus);
		}
		return true;
	}
	protected final void setLocation(int xNew, int yNew)
	{
		super.setLocation(xNew, yNew);
		if (button_ != null)
			button_.setLocation(xNew + cx - cxButton_ - hspace_, yNew + vspace_);
	}
	public final void setPopUp(boolean popUp) {
		fPopUp_ = popUp;
	}
	public final void setSubVisible(Object context, boolean visible)
	{
		if (visible)
		{
			calndr_.setInit(this, thePan_);
			calndr_.setSelectMany(false);
			// The calendar opens above the field when fPopUp_ is set, which is the default, and
			// below it otherwise.
			calndr_.setLocation(x, fPopUp_?
					y - calndr_.cy - vspace_:
					y + cy + vspace_);
		}
		calndr_.setVisible(visible);
		if (!visible)
			thePan_.repaint(x, y, cx + vspace_ + 3, cy + vspace_ + 3);
	}
	public final void setValue(String tvalue) {
		input_.setTextEx(tvalue);
	}
}
