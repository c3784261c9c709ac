package exc.gx;

import exc.com.GUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

/**
 *  A control that allows the user to enter a single line of text.
 */

public class GXTextField extends GXTextComponent {

	/**
	 *	pointer to control object
	 */
	private GPanel 	op_ = null;
	/**
	 *	block handling a mouse move
	 */
	private boolean	fBlockMouseMove_ = false;
	/**
	 *	echo character
	 */
	private char	echo_ = 0;

	/**
	 *  Constructs a new control.
	 *  <P>
	 *  @param  value   the initial text of the control
	 */
    public GXTextField (String value) {
        super (value);

        addMouseListener (this);
        addMouseMotionListener (this);

        type_ = 0;						// set default flags
    }

    /**
      *	OV to connect to parent
      */
    public final void addNotify () {
    	super.addNotify ();

	    // The parent must be a GXPanelCanvas, or this cast throws. op_ is only set once the
	    // control is attached, so the tip handlers below see null before that.
	    op_ = ((GXPanelCanvas) getParent ()).control_;
	}

	/**
	*	Repaint me (only).
	*
	*	@param	    	graphics	graphics context
	*/
	
	protected void drawIt (Graphics graphics) {
		Dimension	size = getSize ();
		String 		text = this.text_;
		int			caretIndex, maxWidth, textWidth, offset, shift, startX, x, y, height, ascent;

	   // set up
		graphics.setFont (((GXItem) item_).font_);									// set the desired font first
	    fm_ = graphics.getFontMetrics ();

    // backgound
	    ascent = fm_.getAscent ();
	    // Centers the baseline vertically, e.g. height 21 and ascent 12 give (20 + 12) / 2 = 16.
	    y = ((size.height - 1) + ascent) / 2;								// text baseline
	    drawBackground (graphics, size.width - 1, size.height - 1);

	    // letters
	    graphics.setColor (item_.enable_ ? item_.frontColor_ : Color.black);

	    // Inner width less borders, e.g. a 100 pixel wide field gives 94.
	    maxWidth = size.width - 1 - 5;		// dimensions less borders
		height 	 = size.height - 1;			// dimensions less borders

		// check password chars
		if (echo_ != 0) {
	        // Every character is replaced by echo_ and the length is kept. Caret, selection and
	        // xstart_ indexes therefore still line up with the shown text.
	        char 	[] 	data = new char [text.length ()];
	        GUtil.charFill (data, echo_);

	        text = new String (data);									// create the echo chars
        }

        // short circuit stuff
		String s = null;
        // substring throws when xstart_ is past the end of the text. The view then falls back to
        // showing everything from the start.
        try {
        	s = text.substring (xstart_);					// displayed data
        } catch (Exception e) {
        	s = "";
        	xstart_= 0;
        } 
        
        String s2 = null;	
		// The caret index is never left of xstart_, so a caret scrolled off the left edge is drawn
		// at the left border.
		caretIndex = (caret_ >= xstart_) ? caret_ : xstart_;
        try {
			// This throws when the caret is past the end of the text. Caret and scroll then both
			// restart at 0.
			s2 = text.substring (xstart_, caretIndex);	// displayed data thru cursor
        } catch (Exception e) {
			s2 = "";
			caret_= 0;
			caretIndex = xstart_ = 0;
        }
		x = stringWidth (s2);								// size of all displayable chars thru caret

		// audit
		textWidth = maxWidth - 8;							// fiddle index upper right side some more
		
		displayed_ = s;										// write this display copy of the text

		// scroll data back left if you are past end
		item_.chop_ = stringWidth (text) > textWidth;		// set to true if too long for rendering tip
		if (x > textWidth) {								// off field on right
			char[]	charArray = s2.toCharArray ();
			int		widest = 0;
			// Walks left from the caret adding character widths. offset ends at the first
			// character that pushes the run past textWidth, or at -1 if the whole run fits.
			for (offset = charArray.length - 1; offset >= 0; offset--) {	// find chars that fit to the left
				widest += charWidth (charArray [offset]);
				if (widest > textWidth)
					break;
			}
			// offset + 1 is at most s2.length (), so xstart_ stays at or before caretIndex and the
			// caret substring below cannot throw.
			if (offset >= 0) {								// we must scroll
				s = s.substring (offset + 1);				// scrolled text to renderd on screen
				xstart_ += offset + 1;						// text scrolled to left
			}
			
			// displayed_ is the part that fits; it sets the width used for right justification.
			displayed_ = s.substring (0, chopData (fm_, s, textWidth));	// write this display copy of the text
		}
		
		//calculate text start
		startX = 5;
		// Right justification, e.g. maxWidth 94 and a text 40 wide give startX = 5 + 88 - 40 = 53.
		if (item_.justify_ == 3)									// force right justification
			startX += ((-6) + maxWidth) - stringWidth (displayed_);	// reste X
		graphics.drawString (s, startX, y);							// screen text

		// caret
		graphics.setColor (Color.black);									// caret color
		// Measured again because the scroll above may have moved xstart_.
		x = stringWidth (text.substring (xstart_, caretIndex));

		// adjust for justification change
		shift = startX - 5;
		// The same shift is applied to the selection so that it stays aligned with justified text.
		x += shift;

		if (item_.gotFocus_) {
			// Two lines make a caret two pixels wide, drawn only while the item has focus.
			graphics.drawLine (x + 5 - 1, y - ascent, x + 5 - 1, y);
			graphics.drawLine (x + 5, y - ascent, x + 5, y);
		}

	    // selection
	    if (minSel_ != maxSel_) {
		    String 	segment;
	        // Selection bounds are turned from text indexes into indexes within the scrolled
	        // string s.
	        int 	minSelChar, maxSelChar, length = s.length ();
	        
			// find selection bounds relative to what is displayed on screen
			if ((minSelChar = minSel_ - xstart_) < 0) 
				minSelChar = 0;
			if (minSelChar > length)									// force min to end
				minSelChar = length;
			if ((maxSelChar = maxSel_ - xstart_) > s.length ())			// force max to end
				maxSelChar = s.length ();
			if (maxSelChar < minSelChar)
				maxSelChar = minSelChar;

	    	/// find upper left corner of selection
	    	startX = stringWidth (s.substring (0, minSelChar));

	    	// get block of chars that are paint in selection mode
			x = stringWidth (segment = s.substring (minSelChar, maxSelChar));
	    	
	    	// paint rectangle to hilite color: x, y, width, height
			graphics.setColor (SystemColor.textHighlight);
			graphics.fillRect (5 + startX + shift, y - ascent, x, ascent + 2);

			// now repaint selection with select color: x, y
			graphics.setColor (SystemColor.textHighlightText);
			// The selected characters are drawn again over the highlight in the highlight text
			// color.
			graphics.drawString (segment, startX + 5 + shift, y);
	    }

		// box around everything
		drawBorder (graphics, maxWidth + 5, height);
	}
	
	/**
	 *	OV
	 */
	protected final String getTextEx () {
		// When the item has a mask, the mask characters are stripped so that only the entered data
		// is returned.
		String	text = super.getText ();									// raw text without mask

		// compress text if mask available
		if (item_.szMask_ != null)
			text = getTextRaw (text, item_.szMask_);

        return text;
    }
 
    /**
	 *	To handle mouse entered event.
	 *
	 *	@param      evt	mouse event
     */
    public final void mouseEntered (MouseEvent evt) {
        G.event_ = evt;								// build app wide current event

        G.setTipWatcher (op_);						// set tip watcher thread
        G.startTip (false);
        
        // Swallows the first mouseMoved after entering, so the tip just started here is not
        // restarted at once.
        fBlockMouseMove_ = true;
		super.mouseEntered (evt);
    }

    /**
	 *	To handle mouse exited event.
	 *
	 *	@param      evt	mouse event
     */
    public final void mouseExited (MouseEvent evt) {
        G.event_ = evt;								// build app wide current event

        G.startTip (false);
        // -1, -1 marks the mouse as outside the canvas.
        GPanel.mouseCurrent_.setLocation (-1, -1);		// set last known mouse position relative to upper left corner of active canvas

		super.mouseExited (evt);
	}
    /**
	 *	To handle mouse moved event.
	 *
	 *	@param      evt	mouse event
     */
    public final void mouseMoved (MouseEvent evt) {
        G.event_ = evt;								// build app wide current event

        if (!fBlockMouseMove_) {					// handling is ok if not blocked
			G.mouseMoved (this, evt);				// route event to control items

			G.setFlyOff (true);

	        // reset location and then watch for tip
			evt.translatePoint (getLocation ().x, getLocation ().y);

	        G.startTip (true);
	        GPanel.mouseCurrent_.setLocation (evt.getX (), evt.getY ());		// set last current mouse position relative to canvas
        } else {
	        fBlockMouseMove_ = false;
		}

		super.mouseMoved (evt);
	}
	
	/**
	 *	To handle mouse release event.
	 *
	 *	@param		evt			mouse event
	 */
	
	public final void mouseReleased (MouseEvent evt) {
        G.event_ = evt;													// build app wide current event

        // On release only item types 1 and 102 select all their text; other types keep the
        // selection.
        selectData (false);
        
        // call parent
		super.mouseReleased (evt);
	}
	
	/**
     *  Selects the preset selection range if one is set, else all text.
     */
    public final void selectAll () {

    	// -1 means no preset range, so the whole text is selected.
    	if (minSels_ == -1)
    		super.selectAll ();				// default method
    	else
    		super.select (minSels_, maxSels_);
    }
    
    /**
	 *	To select data according to the item type.
	 *
	 *	@param		selectAllIfDefault		select all data for other types
	 */
	
	protected final void selectData (boolean selectAllIfDefault) {

		// select 
		switch (((GXItem) item_).type_) {
		case 1:
			selectAll ();
			break;
			
		case 102:
			selectAll ();
			break;
			
		default:
			if (selectAllIfDefault)
				selectAll ();
				
			break;
		}
	}
	/**
	 *	To set a password echo character.
	 *
	 *	@param  c		echo character to display in lieu of actual chars
	 */
	public void setEchoChar (char c) {
		echo_ = c;
	}
	
	/**
	 *	OV
	 */
	protected final int setTextEx (String s) {
		int		mask;
		int 	[] 	xref = new int [1];
		
       	// With no item there is no mask to apply, so the text is left untouched and -1 is
       	// returned.
       	if (item_ == null)
       		return -1;
       	
		mask = -1;
		// reformat if mask available
		if (item_.szMask_ != null) {
			s = getTextFull (s, item_.szMask_, item_.szPicture_, xref);
			mask = xref [0];
		}
            
		// set me to value: move raw text to screen as well
		super.setText (s);
				
	    // set caret position
	    if (mask >= 0)
	    	try {
		       	setCaretPosition (mask);
	        } catch (Exception e) {}

	    return mask;
	}
	
}
