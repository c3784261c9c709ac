package exc.gx;

import exc.com.GVector;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *  to handle tips associated with a panel
 */

public class GXTipster  {

	/**
      * list of spot coordinates: identifier: Rectangle or Item identifier: tip message
      */
    private GVector         tips_ = new GVector ();			// tipmachine spots to check hover tips for
	/**
	  * current tip item
	  */
	GXItem	tipItem_ = null;
	/**
	 * time when tip generated
	 */	
    protected long tipTime_ = 0;


	/**
	 * A class to handle tips for spots in this panel.
 	 * <BR>
     * @param	x	x - coordinate of screen znap
     * @param	y	y - coordinate of screen znap
     * @param	w	x dimension of screen znap
     * @param	h	y dimension of screen znap
     * @param	m	message test
     * @param	obj	user object (default text)
	 */

     class OPTipSpot {
    	/**
    	 * A spot is either rectangle based (r set) or item based (it_ set); checkForTip tests r
    	 * first.
    	 */
    	protected Rectangle	r = null;			// rectangle field to check current mouse location against
     	protected GXItem	it_ = null;			// item identifier
     	protected int		msg_ = -1;			// for non text based tips a message is fired
     	protected String	text_ = null;		// for text based tips
     	protected Object	obj_ = null;		// for arbitrary objects to be passed to user
     	protected boolean	smsg_ = true;		// true for system message, false for Item object callback
     	
	    /**
		  * constructor for screen znap
	      */
     	
     	public OPTipSpot (int x, int y, int w, int h, int m, Object obj) {
    		r = new Rectangle (x, y, w, h);
     		msg_ = m;
     		obj_ = obj;
     		if (obj instanceof String)
     			text_ = (String) obj;
     	}
     	
     	/**
     	 * An Integer becomes a message and a String becomes tip text. Any other object leaves msg_
     	 * at -1 and text_ null. addTip passes its replace flag here as sys, so tips added with
     	 * replace false go to the item's own checkForTip.
     	 */
     	public OPTipSpot (GXItem it, Object obj, boolean sys) {
     		it_ = it;
     		smsg_ = sys;
     		
     		if (obj instanceof Integer)				// input to gx processor
     			msg_ = ((Integer) obj).intValue ();
     		else if (obj instanceof String)
     			text_ = (String) obj;
     			
     	}
     }

	/**
	 *  Add a tip on the panel.
	 *  Note that the x,y should be in canvas unscaled mode originating at upper left corner.
	 *  <BR>If message is set to -1 then tip is system message.
	 *
     * @param	x	x - coordinate of screen znap
     * @param	y	y - coordinate of screen znap
     * @param	w	x dimension of screen znap
     * @param	h	y dimension of screen znap
     * @param	m	message test
     * @param	obj	user object (default text)
	 */

    protected final void addTip (int x, int y, int w, int h, int m, Object obj) {
	    // Rectangle spots are appended with no duplicate check.
	    tips_.addElement (new OPTipSpot (x, y, w, h, m, obj));
	}

	/**
	 *  Add a tip for a GXItem object on the panel.
	 *  <BR>An existing tip for the item is replaced.
	 *
     * @param	it	GXItem object  we own
     * @param	obj	user object (default text)
	 */

    protected final void addTip (GXItem it, Object obj) {
	    addTip (it, obj, true);
	}

	/**
	 *  Add a tip for a GXItem object on the panel.
	 *  <BR>If replace is false an existing tip is kept else it is replaced.
	 *
     * @param	it	GXItem object  we own
     * @param	obj	user object (default text)
     * @param	replace if true then an existing tip is replaced.
	 */

    protected final void addTip (GXItem it, Object obj, boolean replace) {

	   	// delete any more than 1 occurance
   		for (int i = tips_.size () - 1; i >= 0; i--) {

   			// Only the last matching entry is removed. With replace false, the existing tip is
   			// kept and nothing is added.
   			if (((OPTipSpot) tips_.elementAt (i)).it_ == it) {
   				
   				if (!replace)							// just in for init
   					return;
   					
   				tips_.removeElementAt (i);
	   			break;
   			}
   		}

	   	// add to list
	    tips_.addElement (new OPTipSpot (it, obj, replace));
	}
	 
	 
	/**
     * To check if we are on a new spot
     *
     * @param view	panel to check
     * @param t		mouse point to check the spots against
     */
    
    protected synchronized void checkForTip (GPanel view, Point t) {
	   		
	    boolean 	fTip = false;
	    int			i, n = 0;
	    OPTipSpot	spot = null;
	    
		// Cleared first so that onMove allows the move when no spot matches.
		tipItem_ = null;													// used by onMove to ID moves

	    // find top most GXItem that touches the mouse point
		for (i = 0, n = tips_.size (); i < n; i++) {
        	spot = (OPTipSpot) tips_.elementAt (i);

    		// x, y is in unscale real coordinates so a match in bounds will be found
    		if (spot.r != null) {
    			if (spot.r.contains (t)) {
   	       			fTip = true;											// retain so you can resubmit
        	   		break;
        	   	}
        	} else if (view == spot.it_.thePan_) {
        		if (spot.it_.containsTip (t.x, t.y)) {
        			// An item spot counts only while the view still holds that item.
        			if (view.findItem (spot.it_) != -1) {
			   			fTip = true;										// retain so you can resubmit
        	   			break;
        			}
        	   	}
        	}
        }
        
		if (fTip) {
			// For a rectangle spot this is null, so onMove then always returns true.
			tipItem_ = spot.it_;
			tipTime_ = System.currentTimeMillis ();

			// Dispatch order: item callback, then message, then text shown at the last known mouse
			// position.
			if (!spot.smsg_)
				spot.it_.checkForTip (t);					// reset Item tip and continue to next
			else if (spot.msg_ != -1) {
		    	view.onChange (spot.msg_, "", "", spot.obj_);
		   	} else {
		    	G.displayFly (view.getPanel (), GPanel.mouseCurrent_.x, GPanel.mouseCurrent_.y, spot.it_ != null ? spot.it_.cy : spot.r.height, 10, spot.text_, Color.blue.darker (), false, true);
			}
		}
	}
		    
	/**
     * Check if you can remove all current tips
     *
     * @return	true if there is no current tip item or it allows the move
     */
    
    protected boolean onMove () {

	    // The current tip item decides whether its tip may be removed.
	    if (tipItem_ != null) {
	    	return tipItem_.onMove ();
	    }
	
	    return true;
	}
	  
	/**
	 *  Remove tip for a Rectangle spot.
	 *
     * @param	r	Rectangle
	 */

    protected final void remove (Rectangle r) {
		int i, n = 0;
		OPTipSpot	spot = null;

		for (i = 0, n = tips_.size (); i < n; i++) {
			
			spot = (OPTipSpot) tips_.elementAt (i);

			if (spot.r != null) {
				// Rectangles match on equal x, y, width and height. Only the first match is
				// removed.
				if (spot.r.equals (r)) {
		       		tips_.removeElementAt (i);
		        	break;
		       	}
	       	}
       }
    }
 }
