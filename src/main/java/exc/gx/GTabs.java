/*
 * Draws and drives a row of selectable tabs above a framed page area, keeping one GXTab per page
 * in thePages_, with pagesCount_ tracking its size. Layout is lazy: add, delete, setText and
 * bounds changes only set fCalcWidths_ or fRebuildComponents_. drawIt later loads tab images and
 * runs calcWidths, which measures each label and falls back to equal-width tabs when the row
 * overflows cx. Mouse releases, arrow keys and setTab change selectedPage_, first letting the
 * panel veto through onChange when the tab has a message. Tooltip rectangles follow tab bounds, so
 * addTips(false) runs before a layout change and addTips(true) after each width computation.
 */
package exc.gx;

import exc.com.GVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

public class GTabs extends GXItem 
{
	/**
	 * Height of the tab row; the page frame starts cyTabs_ + xyTabCut_ below y.
	 */
	private static final int cyTabs_ = 20;
	/**
	 * Minimum width of a measured tab.
	 */
	private static final int cxTabs_ = 50;
	/**
	 * Size of the clipped top-left corner, and part of the downward offset of unselected tabs.
	 */
	private static final int xyTabCut_ = 2;
	/**
	 * Border thickness passed to DrawTab, and part of the gap between measured tabs.
	 */
	private static final int thickPage_ = 1;

	/**
	 * Tab under the last mouse press, drawn highlighted; drawIt resets it to -1 after each paint.
	 */
	private int mousePressIndex_ = -1;
	/**
	 * Set on press so that a release only acts after a press this item has seen.
	 */
	private boolean mousePressed_ = false;

	private static final Font font_ = G.DEFAULT_FONT;
	private static final Font fontbold_ =G.FONT_BOLD;

public GTabs() 
{
	super(109);

	setResize( 3 );
	// Images and widths are not built here; fRebuildComponents_ starts true, so the first drawIt
	// does both.
	thePages_ = new GVector();
}
/**
 * Draws a single tab with its image and label.
 * @return true if the label had to be shortened to fit
 */
private final boolean DrawTab(Graphics g, int x, int y, int width, int height, Color back, int border, String label, Color front, boolean enable, boolean pressed, boolean focus, boolean bShadow, Image image ) {
	// Paints the body, the highlight and shadow edges, an optional dotted focus box, the image and
	// a centered label; i holds the label's x offset from x.
	int 	i;
	String 	text;
	boolean chopable = false;

	Color frontColor = front;
	FontMetrics	fMetrics;

	fMetrics = g.getFontMetrics();

	// Triangle that half-fills the corner square, so the body's top-left corner is cut diagonally.
	int[] xPoints = {x,x+xyTabCut_,x+xyTabCut_};
	int[] yPoints = {y+xyTabCut_,y+xyTabCut_,y};

	g.setColor(enable? back:Color.lightGray);
	g.fillRect( x,y+xyTabCut_,width,height-xyTabCut_);
	g.fillRect( x+xyTabCut_,y,width-xyTabCut_,xyTabCut_);
	g.fillPolygon(xPoints,yPoints, 3);

	// White highlight along the top, the left side and the diagonal cut, border pixels thick.
	g.setColor(Color.white);
	for( i=0; i<border; i++ ) {
		g.drawLine( i+x+xyTabCut_,i+y,x+width-xyTabCut_,i+y);
		g.drawLine( i+x, i+y+xyTabCut_,i+x,y+height-1);
		g.drawLine( i+x,i+y+xyTabCut_,i+x+xyTabCut_,i+y);
	}

	// On the right edge the first line uses a darker shade of the background and later ones black;
	// only the first gets the short top-right diagonal.
	g.setColor(back.darker());
	for( i=0; i<border+1; i++ ) {
		if( i>0 )
			g.setColor(Color.black);
		g.drawLine( i+x+width, i+y+xyTabCut_,i+x+width, y+height-1);
		if( i==0 )
			g.drawLine( i+x+width-xyTabCut_+1, i+y+1, i+x+width, i+y+xyTabCut_);
	}

	if( focus ) {
		g.setColor(Color.gray);
		G.drawRectDot( g, x+thickPage_+2, y+thickPage_+2, width-2*thickPage_-4, height-2*thickPage_-4 );
	}

	text = label;

	int dotswidth = fMetrics.stringWidth( "..." );

	// xh is the width left for the label once CXIMAGE is taken for an image.
	int xh = width;
	if( image != null )
		xh -= CXIMAGE;

	// shorten the label until it fits, then mark it with dots
	i = xh/2 - fMetrics.stringWidth(text)/2;
	// Example: xh 60 and a label 80 wide give i = 30 - 40 = -10, so characters are dropped until
	// label plus dots is under 60 wide and i turns positive. An emptied label also ends the loop,
	// leaving only the dots.
	if( i<0 ) {
		chopable = true;
		while( i<=0 && text.length()>0 ) {
			text = text.substring(0,text.length()-1);
			i = xh/2 - (fMetrics.stringWidth(text)+dotswidth)/2;
		}
		text = text + "...";
	}

	// The label was centered in the width left beside the image, so it is shifted right past the
	// image.
	if( image!=null )
		i += CXIMAGE;

	// IMAGE
	if( image != null )
		g.drawImage( image, x+10, y+3, getPanel());

	i = x + i;

	// Baseline that places the label roughly in the vertical middle.
	int yFont = y+height/2+fMetrics.getAscent()/2;

	// A copy one pixel down and right gives an engraved look: disabled tabs draw white under
	// COLOR_DISABLED, and shadowed tabs draw the front color under white.
	if( bShadow || !enable ) {
		if( !enable ) {
			frontColor = Color.white;
			front = G.COLOR_DISABLED;
		} else {
			frontColor = front;
			front = Color.white;
		}

		g.setColor(frontColor);
		g.drawString(text,i+1,yFont+1);
	}
	g.setColor(front);
	// The pressed (selected) tab's label sits thickPage_ higher.
	g.drawString(text,i,yFont-(pressed? thickPage_:0));

	return chopable;
}
/**
 * Draws a tab that is not the selected one.
 */
private final void DrawTabEx(Graphics g, int index, boolean bShadow) {
	// Unselected tabs sit 3 pixels right of and 1 + xyTabCut_ lower than their slot, one pixel
	// shorter than the row, so the larger selected tab overlaps them. A tab under a pending press
	// uses COLOR_SELECTED with white text.
	int 	rx, rw;

	GXTab p = (GXTab)thePages_.elementAt(index);
	Color backColor = p.back_;
	Color front = p.front_;

	if( mousePressIndex_ == index ) {
			backColor = G.COLOR_SELECTED;
		front = Color.white;
	}

	g.setFont(font_);

	// In chop mode every tab is cxChopTab_ wide at index * cxChopTab_; otherwise the calcWidths
	// results are used.
	if( fChopTabs_ ) {
		rw = cxChopTab_;
		rx = index * rw;
	} else {
		rx = p.cumcx_;
		rw = p.cx_;
	}

		p.chop_ = DrawTab(
		   g,
		   x + 3 + rx,
		   y + 1 + xyTabCut_,
		   rw,
		   cyTabs_ - 1,
		   backColor,
		   thickPage_,
		   p.text_,
		   front,p.enable_,
		   false,
		   false,
			bShadow,
		   p.enable_ ? p.img_ : p.imgd_
		   );
}
/**
 * Draws the selected tab, slightly larger and in bold.
 */
final void DrawTabExS(Graphics g, int index, boolean bShadow, boolean bfocus) {
	int 	rx, rw;

	// drawIt passes selectedPage_ unchecked, even with no pages, so the index is guarded here.
	if( index<0 || index>=pagesCount_ ) return;

	GXTab p = (GXTab)thePages_.elementAt(index);
	Color backColor = p.back_;
	Color front = p.front_;

	if( mousePressIndex_ == index ) {
			backColor = G.COLOR_SELECTED;
		front = Color.white;
	}

	g.setFont(fontbold_);

	if( fChopTabs_ ) {
		rw = cxChopTab_;
		rx = index * rw;
	} else {
		rx = p.cumcx_;
		rw = p.cx_;
	}

		// The selected tab starts at the row top, is 6 pixels wider and cyTabs_ + 3 high, and
		// passes pressed so its label is raised; bfocus decides the dotted focus box.
		p.chop_ = DrawTab(
		   g,
		   x  + rx,
		   y,
		   6+rw,
		   cyTabs_ + 3,
		   backColor,
		   thickPage_,
		   p.text_,
		   front,
		   p.enable_,
		   true,
		   bfocus,
			bShadow,
		   p.enable_? p.img_: p.imgd_
		   );
}
/**
 * Returns the index of the tab under the given point, or -1.
 */
private final int IsOverTab(int xmouse, int ymouse)
{
	// Works in item-relative coordinates and only inside the tab row.
	int cuantastabs = pagesCount_;
	int index = -1;
	xmouse -= x;
	ymouse -= y;

	if( ymouse>=0 && ymouse<cyTabs_ ) {
		int deltax;
		if( fChopTabs_ ) {
			// The slot is xmouse / cxChopTab_, clamped so that points right of the last slot map
			// to the last tab.
			index = Math.min(cuantastabs-1,xmouse/cxChopTab_);
		} else {
			index = -1;
			// Measured tabs have a thickPage_ + 1 gap between them, so a point in a gap gives -1;
			// with tabs at 0..59 and 62..121, xmouse 60 hits neither.
			for( int i=0; i<cuantastabs; i++) {
				GXTab ptab = (GXTab)thePages_.elementAt(i);
				deltax = xmouse - ptab.cumcx_;
				if( deltax>=0 && deltax<ptab.cx_ ) {
					index = i;
					break;
				}
			}
		}
	}
	return index;
}

public int add(String name, int msg, int tip)
{	
	return add( name,msg,tip,null,null);
}

public int add(String name, int msg, int tip,Object object)
{	
	return add( name,msg,tip,object,null);
}

/**
 * Adds a tab.
 * @return int index of the new tab
 * @param text java.lang.String
 * @param msg int
 * @param tip int
 */
public int add(String text,int msg,int tip,Object obj,String gif )
{
	// The gif is only loaded in rebuildComponents, and fCalcWidths_ makes the next drawIt
	// re-measure.
	GXTab tab;
	tab = new GXTab(text,msg,tip,obj,gif);
	thePages_.addElement(tab);
	pagesCount_++;
	fCalcWidths_ = true;
	return pagesCount_-1;
}
private final void addTips( boolean setit )
{
	// Registers or removes one panel tip per tab whose tipmsg_ is not -1, using the current
	// getBoundsTab rectangle, so removal must run before widths, chop mode or bounds change.
	int cuantos = pagesCount_;
	GXTab gxtab;
	GPanel gpanel = getGPanel();

	for( int i=cuantos-1; i>=0; i-- )
	{
		gxtab = (GXTab)thePages_.elementAt(i);
		if( gxtab.tipmsg_==-1 )
			continue;

		Rectangle re = getBoundsTab(i);
		if( setit )
			gpanel.addTip(re.x,re.y,re.width,re.height,gxtab.tipmsg_,gxtab.object_ );
		else
			gpanel.removeTip(re);
	}
}
/**
 * Shifts the selected page indexes after a page at index was removed.
 * @param index int
 */
private final void adjustSelectedPages( int index, int direction ) {
	// Example after deleting index 1 with direction -1: selected 3 becomes 2, selected 1 falls
	// back to 0 and selected 0 stays; oldSelectedPage_ shifts the same way but becomes -1 when its
	// tab is gone.
	if( selectedPage_>index )
		selectedPage_ += direction;
	else
	if( selectedPage_ == index )
		selectedPage_  = 0;

	if( oldSelectedPage_>index )
		oldSelectedPage_ += direction;
	else
	if( oldSelectedPage_ == index )
		oldSelectedPage_ = -1;
}
/**
 * Computes the tab widths; switches to equal-width tabs when they don't fit.
 */
private final void calcWidths(Graphics g) {
	// Each width is 20 plus the label width in the current font, plus CXIMAGE with an image, and
	// at least cxTabs_; tabs run left to right.
	int cumcx = 0;
	int width;
	GXTab tab;

	// Tips come off under the old layout and go back on under the new one.
	addTips(false);

	fChopTabs_ = false;

	int cuantas = pagesCount_;

	for( int i=0; i<cuantas; i++ ) {
		tab = (GXTab)thePages_.elementAt(i);
		width = 20  + g.getFontMetrics().stringWidth(tab.text_);
		if( tab.img_ != null )
			width += CXIMAGE;

		width = Math.max(width,cxTabs_);
		tab.cx_ = width;
		tab.cumcx_ = cumcx;
		cumcx += ( width +  thickPage_ + 1 );

		// Once the running total passes cx, each tab gets (cx - 3) / pagesCount_, so cx 200 and 5
		// pages give 39. Later tabs are not measured, and chop mode does not read cx_ or cumcx_.
		if( cumcx>cx ) {
			fChopTabs_ = true;
			cxChopTab_ = (cx - 3 )/ pagesCount_;
			break;
		}
	}
	addTips(true);
}

/** Retornar la cuenta
*/
public final int count() { return pagesCount_; }

/** Borrar una pagina */
public final void delete( int index )
{
	// Tips come off before removal, while the layout still matches what was registered; the next
	// drawIt re-measures and adds them again.
	addTips(false);
	thePages_.removeElementAt(index);
	pagesCount_--;

	adjustSelectedPages(index, -1);

	fCalcWidths_=true;
	repaint();
}

/**
 * Delete the tab with the given name
 */
public final void delete( String name )
{
	// Does nothing when no tab has that label.
	int index = findTab(name);
	if( index>=0 )
		delete(index);
}


public final void deleteAll()
{
	addTips(false);

	thePages_.removeAllElements();
	pagesCount_ = 0;
	selectedPage_ = 0;
	oldSelectedPage_ = -1;

	fCalcWidths_=true;
	repaint();
}

/**
 * Paints the tab strip and the page frame.
 */
public final void drawIt(Graphics g, boolean enable) {
	// A rebuild also computes widths and clears fCalcWidths_, so at most one of the two paths
	// measures.
	if( fRebuildComponents_ )
		rebuildComponents(thePan_);

	g.setColor(thePan_.getBackground());

	// Clears the tab row; the 3D box below it frames the page area.
	g.fillRect( x,y,cx,cyTabs_+xyTabCut_);

	G.Draw3DBox( g, x, y+cyTabs_+xyTabCut_, cx, cy-cyTabs_-xyTabCut_, Color.lightGray, 1, true );

	// Widths are measured in the plain font while the selected tab is drawn bold, so its label may
	// still be shortened by DrawTab.
	g.setFont(font_);

	if( fCalcWidths_ ) {
		fCalcWidths_ = false;
		calcWidths(g);
	}

	int cuantas = pagesCount_;
	oldSelectedPage_ = -1;
	// The selected tab is drawn last so that its larger shape covers its neighbours; the enable
	// argument decides its focus box.
	for( int i=0; i<cuantas; i++ ) {
		if( i==selectedPage_)
			continue;
		DrawTabEx(g,i, false);
	}
	DrawTabExS(g,selectedPage_, false, enable );

	mousePressIndex_ = -1;
}


/**
 * Find Name
 * return index or -1 if not found
 */

private final int findTab( String name )
{
	// Scans from the end, so with duplicate labels the highest index wins.
	int index = -1;
	GXTab gxtab;

	for( int i=pagesCount_-1; i>=0; i-- )
	{
		gxtab = (GXTab)thePages_.elementAt(i);
		if( gxtab.text_.equals(name) )
		{
			index = i;
			break;
		}
	}
	return index;
}
/**
 * Returns the bounds of a tab.
 * @return java.awt.Rectangle
 * @param index int
 */
private final Rectangle getBoundsTab(int index) {
	// Position and width follow the same chop or measured rule as drawing; the height is always
	// cyTabs_ from the item's top.
	int xs=0,ws=0;

	if( fChopTabs_ ) {
		xs = index * cxChopTab_;
		ws = cxChopTab_;
	} else {
		GXTab gxtab = (GXTab)thePages_.elementAt(index);
		xs = gxtab.cumcx_;
		ws = gxtab.cx_;
	}

	int ys = y;

	return new Rectangle( x+xs, ys, ws, cyTabs_ );
}
/** Retornar los datos de la de un tab
 */
public final Object getObject(int index)
{
	// Gives null for an index at or past the count.
	Object o = null;
	if( index<pagesCount_ )
	{
		GXTab gxtab = (GXTab)thePages_.elementAt(index);
		o = gxtab.object_;
	}
	return o;
}
/** Retornar el index del tab en uso
 */
public final int getSelectedIndex() { return selectedPage_; }

/** Retornar el descriptor de COSO del tab seleccionado
 */
public final Object getSelectedObject() { return getObject(selectedPage_); }
/**
 * Moves between tabs with the arrow, Home and End keys.
 */
public final boolean handleKeyEvent(KeyEvent e)
{
	// Returns true for the four handled keys even when nothing moves, such as Left on the first
	// tab; every move passes beChanged so the panel can veto.
	boolean r = true;

	switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			moveTab(false);
			break;
		case KeyEvent.VK_RIGHT:
			moveTab(true);
			break;
		case KeyEvent.VK_HOME:
			setTab(0,true);
			break;
		case KeyEvent.VK_END:
			setTab(pagesCount_-1, true);
			break;
		default: r = false;
	}

	return r;
}
/**
 * Selects a tab on mouse click.
 *
 */
public boolean handleMouseEvent(Object source, MouseEvent e) {

	// Only events from this item's own panel are handled.
	if( e.getSource() != getPanel() )
		return false;

	int news = IsOverTab(e.getX(),e.getY());
	int index;
	boolean r =false;

	switch( e.getID() ) {
		case MouseEvent.MOUSE_PRESSED:
			// A press anywhere is consumed, but it repaints only over a tab so that the highlight
			// shows.
			mousePressIndex_ = news;
			mousePressed_ = true;
			if( news>=0 )
				repaint();
			r = true;
			break;
		case MouseEvent.MOUSE_RELEASED:
			// The tab under the release decides, not the pressed one. For an enabled tab other
			// than the current one, onChange is asked when msg_ is not negative. A veto only
			// repaints to drop the highlight; otherwise nextPage selects the tab and the item
			// repaints.
			if( mousePressed_) {
				mousePressed_ = false;
				if( news>=0 ) {
					r = true;
					if( isEnabledTab(news) ) {
						if( news != selectedPage_ ) {
							boolean changed = true;
							GXTab paux = (GXTab)thePages_.elementAt(news);
							index = paux.msg_;
							if( index>=0 )
								changed = thePan_.onChange(index, new Integer(news),null,paux.object_);

							if( changed )
								nextPage(news);
							else
							{
								repaint();
								break;
							}


						}
						thePan_.repaint(x,y,cx,cy);
					}
				}
			}
			break;
		default:
			break;
	}
	return r;
}
public boolean isEditable() { return editable_; }
private final boolean isEnabledTab(int index) {
	// Any exception from the lookup counts as disabled.
	try {
		GXTab pTab = (GXTab)thePages_.elementAt(index);
		return pTab.enable_;
	} catch( Exception e) {
		return false;
	}
}
public boolean isProtected() { return !editable_; }
public final void itemAdded(GPanel gpan )
{
	// Images and widths are built for the new panel before the base class handles the addition.
	rebuildComponents(gpan);
	super.itemAdded(gpan);
}
/**
 * Layout item
 *
 * @param dxstickx int
 * @param dysticky int
 * @param dxplus int
 * @param dyplus int
 */
protected final void layoutItem(int dxstickx,int dysticky,int dxplus,int dyplus)
{
	super.layoutItem(dxstickx,dysticky,dxplus,dyplus);
}
private final boolean moveTab( boolean toRight) {
	int newPage = selectedPage_+ ( toRight ? 1 : -1 );
	return setTab(newPage,true);
}
/**
 * Makes page the selected one if it is enabled.
 * @return boolean
 * @param page int
 */
private final boolean nextPage(int page) {
	// Remembers the previous selection; an index at or past pagesCount_ falls back to 0.
	if( !isEnabledTab(page) )
		return false;

	oldSelectedPage_ = selectedPage_;

	selectedPage_ = page;
	if( selectedPage_ >= pagesCount_ )
		selectedPage_ = 0;
	return true;
}
/**
 * Loads the tab images and recomputes the tab widths.
 */
private final void rebuildComponents(GPanel gpan) {
	GXTab tab;
	// Both flags are cleared because calcWidths below leaves the widths fresh.
	fRebuildComponents_ = false;
	fCalcWidths_ = false;

	Graphics g = gpan.getPanel().getGraphics();

	int cuantas = pagesCount_;

	for( int i=0; i<cuantas; i++ ) {
		tab = (GXTab)thePages_.elementAt(i);

		// Each gif name is loaded once and then set to null; the copy faded by GXFadeFilter is
		// drawn for disabled tabs.
		if( tab.gif_!=null ) {
			tab.img_ = G.getImage(tab.gif_+".gif");
			tab.imgd_ = getPanel().createImage(new FilteredImageSource(tab.img_.getSource(), new GXFadeFilter()));
			tab.gif_ = null;
		}
	}
	g.setFont(font_);
	calcWidths(g);

	// The Graphics came from getGraphics, so it is released here.
	g.dispose();
}
/**
 * Selects the next or previous tab.
 * @return boolean
 */
public final boolean scroll( boolean ascending) {
	// Stops at both ends instead of wrapping, and returns whether the index moved, not whether
	// setTab accepted it.
	int index = selectedPage_;
	int old = index;
	if( ascending ) {
		if( index<pagesCount_-1)
			index++;
	} else {
		if( index>0 )
			index--;
	}
	if( index!=old )
		setTab(index,true);
	return index!=old;
}
public final void setBackground(int index, Color background) {
	try {
		GXTab gxtab = (GXTab)thePages_.elementAt(index);
		gxtab.back_ = background;
		repaint();
	}catch(Exception e ){}
}


public final void setBounds(int xi, int yi, int newCX, int newCY)
{
	if( xi == x && yi == y
		&& newCX == cx && newCY == cy )
		return;

	// Tips are removed only once the item has had a size; fRebuildComponents_ makes the next
	// drawIt reload images, re-measure and add the tips again.
	if( cx+cy>0 )
		addTips(false);

	super.setBounds(xi,yi,newCX,newCY);

	fRebuildComponents_ = true;
}
/**
 * Change the enabled state
 */
public final void setEnabled(int index,boolean enabled)
{
	// Repaints only on an actual change, and lookup exceptions are swallowed.
	try
	{
		GXTab gxtab = (GXTab)thePages_.elementAt(index);
		if( gxtab.enable_ != enabled )
		{
			gxtab.enable_ = enabled;
			thePan_.repaint(x,y, cx,cy);
		}
	}
	catch(Exception e ){}
}
public final boolean setFocus(boolean focus) {
	super.setFocus(focus);
	// Only the tab row plus a few pixels is repainted, since focus changes only the selected tab's
	// dotted box.
	thePan_.repaint(x,y,cx,cyTabs_+5);
	return true;
}
public final void setForeground(int index, Color foreground) {
	try {
		GXTab gxtab = (GXTab)thePages_.elementAt(index);
		gxtab.front_ = foreground;
		repaint();
	}catch(Exception e ){}
}
final protected void setLocation(int xi,int yi)
{
	if( xi==x && yi ==y )
		return;

	fRebuildComponents_ = true;
	super.setLocation(xi,yi);
}
/**
 * Changes the size of the item.
 * @param newWidth int
 * @param newHeight int
 */
public final void setSize(int newWidth, int newHeight) {
		if( newWidth == cx && newHeight == cy )
			return;

	setBounds(x,y,newWidth,newHeight);
}

/**
 * Change the value of Selected
 */
public final boolean setTab(int index)
{
	// Direct selection skips the onChange handler.
	return setTab(index, false);
}


public final boolean setTab(int index, boolean beChanged)
{
	// Returns true when the tab was selected or the handler vetoed it, and false for a disabled
	// tab or any exception; the handler runs only with beChanged set and msg_ not negative.
	boolean done = false;

	try
	{
		GXTab p = (GXTab)thePages_.elementAt(index);
		if( isEnabledTab(index) )
		{
			int msg = p.msg_;
			boolean changed = true;

			if( msg>=0 && beChanged )
			{
				changed = thePan_.onChange(msg,new Integer(index),"",p.object_);
			}

			if( changed )
				nextPage(index);
			else
				return true;
			thePan_.repaint(x,y,cx,cy);
			done = true;
		}
	}
	catch( Exception e )
	{
		done = false;
	}
	return done;
}
public void setText(int index, String text) {
	try {
		GXTab tab = (GXTab)thePages_.elementAt(index);
		tab.text_ = text;
		// The new label is measured on the next drawIt.
		fCalcWidths_ = true;
		repaint();
	}catch(Exception e ){}
}
/**
 * Horizontal space reserved for a tab image.
 */
private static final int CXIMAGE = 18;

/**
 * Per-tab state: label, change message (msg_, -1 for none), tip message (tipmsg_, -1 for no tip),
 * user object, colors, enabled flag and the layout that calcWidths fills in.
 */
class GXTab
{
	protected String text_ = null;
	protected int msg_ = -1;
	protected int tipmsg_ = -1;
	protected Object object_ = null;

	/**
	 * Measured width and left offset from the item's x.
	 */
	protected int cx_ = 0;
	protected int cumcx_ = 0;

	/**
	 * Whether DrawTab shortened the label on the last paint.
	 */
	protected boolean chop_ = false;

	protected boolean enable_ = true;
	protected Color front_ = Color.black;
	protected Color back_ = Color.lightGray;
	/**
	 * Normal image and its faded copy; gif_ holds the name to load until rebuildComponents clears
	 * it.
	 */
	protected Image img_ = null;
	protected Image imgd_ = null;
	protected String gif_ = null;

public GXTab(String text,int msg, int tip,Object obj, String gif) {
	text_ = text;
	msg_ = msg;
	tipmsg_ = tip;
	object_ = obj;
	gif_ = gif;
}
}

/**
 * Index of the shown page, also 0 when there are no pages.
 */
private int selectedPage_ = 0;
/**
 * Previous selection, -1 when none; drawIt resets it on every paint.
 */
private int oldSelectedPage_ = -1;

private GVector thePages_ = null;
/**
 * Kept equal to the vector's size by add, delete and deleteAll.
 */
private int pagesCount_ = 0;

private boolean fCalcWidths_ = true;
/**
 * True when tabs overflowed cx and are drawn cxChopTab_ wide each.
 */
private boolean fChopTabs_ = false;
private int cxChopTab_ = 0;
/**
 * Set by bounds changes; drawIt then reloads images and re-measures.
 */
private boolean fRebuildComponents_ = true;

}
