/*
 * Implements a multi-column list on top of GXCoreBase: it draws a header and grid, scrolls columns
 * sideways, and sorts rows when a header is clicked. It also handles shift and control
 * multi-selection, and lets the user resize or reorder columns by dragging in the header. colCum_
 * holds cumulative right edges and xStart_ the horizontal offset; calcColInfo must rebuild colCum_
 * after any change to cols_ or widths, since hit tests, scrolling and drag feedback all read it. A
 * header gesture runs mouseMoved or mousePressed, which picks the column, then mouseDragged, which
 * draws XOR feedback, then mouseReleased, which applies the change. When savename_ is set, the
 * column layout is stored through G.setListCtl and restored in addNotify.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCBufferedStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

//////////////////////////////////////////////////

class GXCoreList extends GXCoreBase implements GXPopInt
{

	/**
	 * Added to the component hidden in addNotify; setHScroll shows it only when the columns are
	 * wider than the visible area.
	 */
	private Scrollbar hScroll_ = null;
	/**
	 * Bit 1 draws vertical lines between columns and bit 2 draws a line under each visible row
	 * (see drawLines).
	 */
	private int showLines_ = 0;
	/**
	 * Bit 1 lets mouseMoved detect column edges for resizing, and bit 2 lets mousePressed start a
	 * column move; the default 3 enables both.
	 */
	protected int colAttr_ = 3;
	/**
	 * Display position of the column whose right edge is within 4 pixels of the pointer in the
	 * header row, or -1; set by mouseMoved and applied by mouseReleased.
	 */
	private int headCol_ = -1;
	/**
	 * Display position of the header column pressed for moving, or -1.
	 */
	private int onCol_ = -1;
	/**
	 * X of the last XOR-drawn line or rectangle, or -1 when nothing is on screen, so the next drag
	 * step erases only what it drew.
	 */
	private int lastXOR_ = -1;
	/**
	 * Press x; a column move starts drawing only after the pointer leaves this point by 5 pixels.
	 */
	private int lastPressedX_;
	private int colsCount_ = 0;
	/**
	 * colCum_[i] is 1 plus the widths of columns 0..i, e.g. widths 40 and 60 give {41, 101}.
	 */
	private int[] colCum_ = null;
	/**
	 * Distance from the pointer to the dragged column's left screen edge, fixed on the first drag
	 * step so the rectangle keeps its place under the pointer.
	 */
	private int dx_;
	/**
	 * Width reserved for the vertical scrollbar and height given to the horizontal one.
	 */
	private static final int VSCROLLCX = 16;
	private boolean allowSort_ = false;
	/**
	 * Data index (col.index_) of the sorted column, or -1 before any sort.
	 */
	private int sortIndex_ = -1;
	private boolean sortAsc_ = true;
	/**
	 * Message id posted by deleteLine; -1 makes deleteLine do nothing.
	 */
	private int deletemsg_ = -1;
	private GPanel colorInt_ = null;
	private static Image butUp_ = null;
	/**
	 * Last multi-select mode for type_ 1: OFF, SHIFT or CNTRL; setSelectedIndex clears the marks
	 * when the mode changes.
	 */
	private int mode_ = -1;
	private static Image butDown_ = null;
	private int OFF = 0;
	private static final int SHIFT = 1;
	private static final int CNTRL = 2;
	/**
	 * Start row of a shift range, or -1 when no range is active.
	 */
	private int anchor_ = -1;
	private int curCursorType_ = 0;
	/**
	 * Visible column area width, the width given to setHScroll minus VSCROLLCX.
	 */
	private int cxVisible_ = 0;
	private Color linec_[] = null;
	protected String savename_ = null;
	/**
	 * Layout version written first by getInfo; setInfo rejects stored bytes with another version.
	 */
	protected int ver_ = 0;
	/**
	 * Column definitions as built by the code, before any saved layout is applied; reset copies
	 * them back.
	 */
	protected GVector origInfo_ = null;
	/**
	 * Actual width over design width from layoutItem; live widths are owidth_ times this, and
	 * saved widths are divided by it.
	 */
	private double ratio_ = 1;
	private boolean adjust_ = true;
	protected boolean resize_ = true;
	/**
	 * Set on mouseEntered so the first mouseMoved after entering skips tip tracking.
	 */
	private boolean fBlockMouseMove_ = false;
	private FontMetrics fm_ = null;
	/**
	 * Shared by all instances; true when the last press was on a scrollbar, which stops a release
	 * from selecting rows or sending change messages.
	 */
	private static boolean fSBPressed_ = false;
	/**
	 * Display position whose header shows the sort arrow; set when a header is clicked.
	 */
	private int sortButtonIndex_ = 0;

///////////////////////////////////////////////////////////////////////////////

	public GXCoreList(int type)
	{
		// The scrollbar steps by 1, but adjustmentValueChanged moves 8 pixels per unit step
		// itself.
		super(type);
		hScroll_ = new Scrollbar(Scrollbar.HORIZONTAL);
		hScroll_.setUnitIncrement(1);
		hScroll_.addAdjustmentListener(this);
		hScroll_.addMouseListener(this);
	}

///////////////////////////////////////////////////////////////////////////////

	protected final GListCol addColumn(int align, String head,
			int width, Color color, Image[] ims, boolean fit)
	{
		// The new column's data index is the number of columns before it, so columns added in
		// order map to row strings 0, 1, 2 and so on.
		if (cols_ == null) cols_ = new GVector();
		GListCol col = new GListCol(
			cols_.size(),align,head,width,color,ims,fit);
		cols_.addElement(col); 
		colsCount_++;
		fHeader_ = true;
		// Without a parent colCum_ is left for addNotify to build.
		if (getParent() != null) calcColInfo(true);
		return col;
	}

///////////////////////////////////////////////////////////////////////////////

	public final void addNotify()
	{
		super.addNotify();
		if (hScroll_ != null) { hScroll_.setVisible(false); add(hScroll_); }
		// The entry row is added once, and only when columns exist and the new-line option is on.
		if (!fInit_ && fNewLine_ && cols_ != null)
		{
				add(ENTRY_,control_);
				fInit_ = true;
		}
		calcColInfo(true);
	   	butDown_ = G.butDown_;
   		butUp_ = G.butUp_;  
		control_.thePan_.getTipster().addTip(control_,null,false);
		fm_ = getFontMetrics(control_.font_);
		// The snapshot is taken before the saved layout replaces cols_, so reset can return to the
		// coded layout.
		if (savename_ != null) {origInfo_=copyCols(cols_);
 			byte[] ctl = G.getListCtl(savename_);
 			if (ctl.length > 0) {
 				// Stored bytes that do not fit these columns are dropped and nothing is saved on
 				// this pass.
 				if (!setInfo(ctl)) {G.setListCtl(savename_,null);return;}
 				else {
					// Columns rebuilt from stored bytes take their images from the coded column
					// with the same data index.
					int c = origInfo_.size();int n = cols_.size();
					for (int i = 0;i < c;i++) {
						GListCol org = (GListCol)origInfo_.elementAt(i);
						if (org.ims_ != null) {
							for (int j = 0;j < n;j++) {
								GListCol no = (GListCol)cols_.elementAt(j);
								if (no.index_ == org.index_) {
									no.ims_ = org.ims_;break;}}}}
					return;}}
			// Reached when nothing was stored yet, so the current layout is saved as the first
			// copy.
			saveInfo();}
	}

///////////////////////////////////////////////////////////////////////////////

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if (e.getSource() == hScroll_)
		{
			switch (e.getAdjustmentType())
			{
				// Unit steps move 8 pixels and block steps move one visible width; TRACK takes the
				// scrollbar value as it is.
				case AdjustmentEvent.UNIT_INCREMENT :
					xStart_ += 8;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.UNIT_DECREMENT :
					xStart_ -= 8;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.BLOCK_DECREMENT :
					xStart_ -= cxVisible_;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.BLOCK_INCREMENT :
					xStart_ += cxVisible_;
					fixit(hScroll_);
					break;
				case AdjustmentEvent.TRACK :
					xStart_ = hScroll_.getValue();
					break;
				default :
					break;
			}
			// Clamps xStart_ to 0..total minus visible, e.g. total 400 and visible 300 allow at
			// most 100; the clamp to 0 comes last, so content narrower than the view stays at 0.
			int n =colCum_[colsCount_-1] - cxVisible_;
			if (xStart_ > n ) xStart_ = n;
			if (xStart_ < 0) xStart_ = 0;
			super.repaint();
		}
		else
		{
			super.adjustmentValueChanged(e);
		}
	}

///////////////////////////////////////////////////////////////////////////////

	protected int calcColInfo(boolean store)
	{
		// n starts at 1 for the border; with store false, only the total is measured and colCum_
		// is kept, as getCumCX needs. No columns give 1 and an empty array.
		int c = colsCount_;GListCol col;int n = 1;
		if (store) colCum_ = new int[c];
		for (int i = 0;i < c;i++) {col=(GListCol)cols_.elementAt(i);
			n += col.width_; if (store) colCum_[i] = n;}
		return n;
	}

///////////////////////////////////////////////////////////////////////////////

	public void checkForTip(Point loc0)
	{
		// loc0 is in parent coordinates and is made local by subtracting this component's
		// location.
		Point loc = getLocation();
		if (loc0.y < loc.y || loc0.x < loc.x) return;
		// Row relative to the first visible row after a 3 pixel top margin; -1 is the header row
		// when one is shown.
		int yi = (loc0.y-loc.y-3)/yAdjust_ -(fHeader_ ? 1 : 0);
		int x = loc0.x-loc.x;
		int ix = findCol(x);
		// findCol returns colsCount_ for points right of the last column, so no tip is shown
		// there.
		if (ix >= colsCount_ || cols_ == null) return;
		GListCol col = (GListCol)cols_.elementAt(ix);
		String tip = null; 
		// A header shows the column tip; a cell shows its full text only when the text is wider
		// than the column, i.e. was cut off.
		if (yi < 0) tip = col.tip_; else {
			int index = yi + yStart_;
			if (index < items_.size()) {
				GXListItem item = (GXListItem)items_.elementAt(index);
				if (item != null && col.index_ < item.s_.length)
				{
					tip = item.s_[col.index_];
					int n = fm_.stringWidth(tip);
					if (n <= col.width_ ) tip = null;
				}
			}
		}
		if (tip == null || tip.length() <= 0) return;
		GPanel pan = control_.getGPanel();
		G.displayFly(pan.getPanel(),loc0.x,loc0.y,control_.cy,10,
			tip,Color.blue.darker(),false,true);
	}

/////////////////////////////////////////////////////////////////////////////

	protected final int deleteColumn(int index)
	{
		// index is a data index, not a display position; the result is 0 when a column was removed
		// and -1 when none matched or there are no columns.
		int rc = -1;
		if (cols_ == null) return rc;
		int c = colsCount_;GListCol col;
		for (int i = 0;i < c;i++) {col=(GListCol)cols_.elementAt(i);
			if (col.index_ < index) continue;
			// After removing, i steps back so the element that moved into slot i is checked too.
			if (col.index_ == index && rc == -1) {
				cols_.removeElementAt(i);rc = 0;
				i--;c = cols_.size();
			}
			else if (rc == 0 && col.index_ == index) col.index_--;
		}
		// Every remaining column past the removed data index shifts down, whatever its position.
		if (rc == 0) for (int i = 0;i < c;i++) {col=(GListCol)cols_.elementAt(i);
			if (col.index_ > index) col.index_--;}

		colsCount_ = cols_.size();
		calcColInfo(true);
		return rc;
	}

	
	/**
	 * Posts the first string of the selected row with deletemsg_; nothing is sent without a
	 * selection.
	 */
	protected final void deleteLine(KeyEvent me)
	{
		if (deletemsg_ == -1) return;
		int index = getSelectedIndex();
		if (index >= 0 )
		{
			GXListItem item = (GXListItem)items_.elementAt(index);
			GPanel pan = control_.getGPanel();
			pan.onChange(deletemsg_,item.s_[0],control_.object_,item.obj_);
		}
	}

/////////////////////////////////////////////////////////////////////////////

	private int drawHeader(int i,Graphics gr,FontMetrics fm,int x,int y)
	{
		GListCol col = (GListCol)cols_.elementAt(i);
		int n = col.width_;
		// Hidden columns of width 0 draw nothing and take no space.
		if (n == 0) return n;
		G.Draw3DBox(gr,x,y+1,n,yAdjust_+1,Color.lightGray,1,true);
		String s = col.head_;
		// If the header cannot be measured it is drawn empty.
		try {n = fm.stringWidth(s);}catch(Exception e) {s = "";n = 0;}
		// Text wider than the column is cut to fit in width minus 1.
		if (n > col.width_) s=s.substring(0,G.chopData(fm,s,col.width_-1));
		if (s.length() > 0) G.DrawTextInBox(gr,
			x,y,col.width_,yAdjust_,s,Color.black,4,true);

		// The arrow is drawn at the header's left corner, up for ascending and down for
		// descending, whenever both images are loaded.
		if (sortButtonIndex_ == i && butUp_ != null && butDown_ != null)
		{
			gr.drawImage((sortAsc_ ? butUp_ : butDown_),x,y,this);
		}
		return col.width_;
	}

/////////////////////////////////////////////////////////////////////////////

	protected void drawHeaders(Graphics gr,FontMetrics fm,int y) 
	{	
		// Headers start 2 pixels in, shifted left by the scroll offset; drawHeader returns each
		// width to add.
		int c = colsCount_;int x = 2-xStart_;int xp = 0;
		for (int i = 0;i < c;i++) xp += drawHeader(i,gr,fm,x+xp,y);
		x += xp;
		// Space between the last header and the vertical scrollbar is filled with an empty header
		// box.
		xp = vScroll_.getLocation().x-x;
		if (xp > 0) {
			G.Draw3DBox(gr,x,y+1,xp,yAdjust_+1,Color.lightGray,1,true);
			gr.setColor(Color.black);}
	}

/////////////////////////////////////////////////////////////////////////////

 	protected void drawLine(Graphics gr,FontMetrics fm,
         int i, GXListItem item,int xLeft,int y,boolean flag)
	{
		String[] s = item.s_;
		if (cols_ == null)
		{
			// Without columns only the row's first string is drawn.
			gr.drawString(s[0],xLeft,y);
			return;
		}
		int cx = xLeft;
		Color[] cc = null;
		// The color source can give a color per data index for this row; it is asked only when
		// flag is set.
		if (flag && colorInt_ != null) cc=colorInt_.getListColor(s);
		int c = colsCount_;
		// Only as many column positions are drawn as the row has strings.
		if (c > s.length) c = s.length;
		int len = 0,space = 2;
		// The entry row is the last item when fNewLine_ is set; it is drawn in italics, blue
		// unless highlighted, and is not cut or aligned.
		boolean fNewLine = fNewLine_ && i == items_.size()-1;
		Font fSave = null;Color cSave = gr.getColor();
		if (fNewLine) {
			fSave = gr.getFont();
			gr.setFont(G.FONT_ITALIC);
			if (i != highLight_) gr.setColor(Color.blue);
		}
		for (int j = 0;j < c;j++)
		{
			Color cp = null;
			GListCol col = (GListCol)cols_.elementAt(j);
			if (col.width_ == 0) continue;
			String sit = "";
			if (col.index_ < item.s_.length) sit=item.s_[col.index_];
			// In an image column the cell text is a number used as the image index; fit_ scales
			// the image to a square of row height. A parse or index failure falls through and
			// draws the text instead.
			if (col.ims_ != null) try {
				if (sit.length() > 0) {
					int k = (int)GUtil.str2num(sit);
					if (col.fit_) gr.drawImage(col.ims_[k],
						cx,y-yAdjust_+3,yAdjust_,yAdjust_,this);
					else gr.drawImage(col.ims_[k],cx,y-yAdjust_+3,this);
				}
				cx += col.width_;continue;
			} catch (Exception e) {}
			space = 2;
			try {len=fm.stringWidth(sit);
			} catch (Exception e) {sit="";len=0;}
			// align_ 2 is left (2 pixel pad), 3 is right and other values center; for width 100
			// and text 40, right gives space 55 and center 30.
			if (!fNewLine) { 
				if ((len) > col.width_)
					sit=sit.substring(0,G.chopData(fm,sit,col.width_-1));
				else if (col.align_ != 2) {
					if (col.align_ == 3)
						space = col.width_ - len -  5;
					else space = (col.width_ - len) / 2;}}
			// The per-row color source wins over the column color, and the column color is skipped
			// on the highlighted row.
			if (flag) {
				if (cc != null && cc[col.index_] != null)
					cp = cc[col.index_];
				else if (col.color_ != null && i != highLight_)
					cp = col.color_;
				if (cp != null) gr.setColor(cp);
			} // if (flag)
			gr.drawString(sit,cx+space,y);
			if (cp != null) gr.setColor(cSave);
			cx += col.width_;
		}
		if (fNewLine) {gr.setFont(fSave);
			if (i != highLight_) gr.setColor(cSave);}
	}

/////////////////////////////////////////////////////////////////////////////

	private final void drawLines(Graphics gr)
	{
		int c = colsCount_;GListCol col;
		int x = 2-xStart_;
		Dimension dim = getSize();
		int cx = dim.width;int cy = dim.height;
		// t is the top of the body, below the header when one is shown; y becomes the bottom of
		// the last visible row.
		int y = 2+(fHeader_ ? 1 : 0)*yAdjust_;
		int t = y;
		int i = Math.min(cyVisible_,items_.size());
		y = (i+1)*yAdjust_;
		gr.setColor(Color.gray);
		if ((showLines_ & 1) > 0) {
			for (i = 0;i < c;i++)
			{
				col = (GListCol)cols_.elementAt(i);
				int cxx = col.width_;
				// A line is drawn one pixel left of each column's left edge, except for the first
				// column.
				if (i != 0) gr.drawLine(x-1,t,x-1,y);
				x += col.width_;
			}
		}
		if ((showLines_ & 2) > 0) {
			// One line under each visible row, stopping 15 pixels short of the right edge for the
			// vertical scrollbar.
			y = t+yAdjust_;
			cx -= 15;
			c = Math.min(cyVisible_,items_.size());
			int s = 1-xStart_;
			for (i = 0;i < c;i++)
			{
				gr.drawLine(s,y,cx,y);
				y += yAdjust_;
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////

	private void eraseMarks()
	{
		// Clears every selection and repaints only rows that were selected.
		for (int i = items_.size()-1;i >= 0;i--) {
			GXListItem item = (GXListItem)items_.elementAt(i);
			if (item.select_) repaint(i);
			item.select_ = false;
		}
	}

/////////////////////////////////////////////////////////////////////////////

	private int findCol(int cx) 
	{
		// Converts a view x to content x and returns the first position whose cumulative edge is
		// at or right of it; e.g. with colCum_ {41, 101}, x 50 gives 1. It returns -1 left of the
		// content and colsCount_ right of it.
		cx += xStart_;if (cx < 0) return -1;
		int c = colsCount_;int i = 0;
		for (i = 0;i < c;i++) 
	 		if (cx <= colCum_[i]) break;
		return i;
	}

///////////////////////////////////////////////////////////////////////////////

	private int findNewLine()
	{
		try {
		// The entry row is the last item and is marked by obj_ being the control; an empty list
		// falls into the catch and gives -1.
		int index = items_.size()-1;
		GXListItem item;
		item = (GXListItem)items_.elementAt(index);
		if (item.obj_ != control_) index = -1;
		return index;}catch(Exception e) {return -1;}
	}

/////////////////////////////////////////////////////////////////////////////

	private boolean flipSelect(int index)
	{
		// Returns the new state, or false for an index outside the list.
		try {GXListItem item=(GXListItem)items_.elementAt(index);
		 return (item.select_ = !item.select_);
		} catch (Exception e) {return false;}
	}

///////////////////////////////////////////////////////////////////////////////

	public GXItem getControl()
	{
		return (control_.getGPanel());
	}

/////////////////////////////////////////////////////////////////////////////

	protected int getCumCX()
	{
		int n = 0;
		// Total column width plus room for the vertical scrollbar.
		n = calcColInfo(false);return(n + VSCROLLCX);
	}

///////////////////////////////////////////////////////////////////////////////

	protected byte[] getInfo()
	{
		// Layout bytes are ver_, the column count, then each column's own stream, in display
		// order.
		WCBufferedStream out = new WCBufferedStream(512);
		GVector vInfo = cols_;
		int c = vInfo.size();
		out.bufferInt(ver_);
		out.bufferInt(c);
		for (int i = 0;i < c;i++)
		{
			GListCol li = (GListCol)vInfo.elementAt(i);
			// owidth_ is stored unscaled, e.g. width 150 at ratio 1.5 stores 100, so a later size
			// scales it again.
			li.owidth_ = (int)(li.width_ / ratio_);
			out.buffer(li.toStream().toBytes());
		}
		return(out.toBytes());
	}

/////////////////////////////////////////////////////////////////////////////

	protected int[] getListInfo()
	{
		// First visible row, last visible row, visible row count and row height.
		int[] info = new int[4];
		info[0] = yStart_;
		info[1] = yStart_ + cyVisible_ - 1;
		info[2] = cyVisible_;
		info[3] = yAdjust_;
		return(info);
	}

///////////////////////////////////////////////////////////////////////////////

	public Component getNative()
	{
		return(this);
	}

///////////////////////////////////////////////////////////////////////////////

	protected final int[] getSelectedIndices()
	{
		// Collects selected rows in ascending order, then trims the array to the count found.
		int c = items_.size();int[] iis = new int[c];int j = 0;
		for (int i = 0;i < c;i++)
			if(( ((GXListItem)items_.elementAt(i)).select_)) iis[j++] = i;
		int[] indices = new int[j];
		System.arraycopy(iis,0,indices,0,j);
		return(indices);
	}	

/////////////////////////////////////////////////////////////////////////////

	protected String getText(int row,int column)
	{
		// Returns "" for a row or column outside the data.
		try {GXListItem item = (GXListItem)items_.elementAt(row);
			return(item.s_[column]);
		} catch (Exception e) {return "";}
	}

/////////////////////////////////////////////////////////////////////////////

	protected final void layoutItem(int cx,int cy,int cxv,int cyv)
	{
		// With resize_ off the widths are left as they are.
		if (!resize_) return;
		int c = colsCount_;GListCol col;
		// Every width is owidth_ scaled by actual over design width, e.g. 600 over 400 gives 1.5
		// and owidth 100 becomes 150; the cast truncates.
		ratio_ = (double)cx / (double)cxv;
		for (int i = 0;i < c;i++) {col = (GListCol)cols_.elementAt(i);
			col.width_ = (int)(col.owidth_ * ratio_);}
		calcColInfo(true);
	}

/////////////////////////////////////////////////////////////////////////////

	private void markInc(int a,int b)
	{
		// Selects the inclusive range between a and b in either order and clears every other row;
		// negative ends become 0 and only rows that change are repainted.
		int top,bottom;
		if (a < b) {top = a;bottom = b;}
		else {top = b;bottom = a;}
		if (top < 0 ) top = 0;
		if (bottom < 0 ) bottom = 0;
		int c = items_.size();
		for (int i = 0;i < c;i++) {boolean flag=(i >= top && i <= bottom);
			GXListItem item=(GXListItem)items_.elementAt(i);
			if (item.select_ != flag) repaint(i);
			item.select_ = flag;
		}
	}

///////////////////////////////////////////////////////////////////////////////

	public void mouseClicked(MouseEvent e)
	{
		G.startTip(false);G.setFlyOff(false);
		super.mouseClicked(e);
	}

///////////////////////////////////////////////////////////////////////////////

	public final void mouseDragged(MouseEvent e)
	{
		G.event_ = e;G.startTip(false); 
		G.setFlyOff(true);
		int cx,right;
		// Resizing: the XOR line follows the pointer only while it stays right of the left edge of
		// the column being resized.
		if (headCol_ != -1)
		{
			cx = e.getX();int x = cx+xStart_;
			int xl = headCol_-1;
			xl=(xl >= 0 ? colCum_[xl] : 0);
			if (x > xl)
			{
				Graphics gr = getGraphics();
				gr.setXORMode(Color.white);
				int cy = getSize().height - 3;
				// Redrawing the previous line in XOR mode erases it before the new one is drawn.
				if (lastXOR_ != -1) gr.drawLine(lastXOR_,0,lastXOR_,cy);
				gr.drawLine(cx,0,cx,cy);
				gr.dispose();
				lastXOR_ = cx;
			}
		}
		else if (onCol_ != -1)
		{
			cx = e.getX();
			// Small movements after a press do not start a move, so a plain header click stays a
			// click.
			if (Math.abs(cx-lastPressedX_) < 5) return;
			Graphics gr = getGraphics();
			gr.setXORMode(Color.white);
			int left = (onCol_ > 0?colCum_[onCol_-1]:0);
			right = colCum_[onCol_];
			right -= left;
			GListCol col = (GListCol)cols_.elementAt(onCol_);
			if (lastXOR_ != -1)
				gr.drawRect(lastXOR_,2,right,yAdjust_);
			else dx_ = cx - (left - xStart_);
			cx -= dx_;
			gr.drawRect(cx,2,right,yAdjust_);
			gr.dispose();
			lastXOR_ = cx;
		}
	}

///////////////////////////////////////////////////////////////////////////////

	public void mouseEntered(MouseEvent e)
	{
		G.event_ = e;G.setTipWatcher(control_.getGPanel());
		G.startTip(false);
		fBlockMouseMove_ = true;
		super.mouseEntered(e);
	}

///////////////////////////////////////////////////////////////////////////////

	public void mouseExited(MouseEvent e)
	{
		G.event_ = e;G.startTip(false); 
		GPanel pan = control_.getGPanel();
		GPanel.mouseCurrent_.setLocation(-1,-1);
		super.mouseExited(e);
		// Leaving the component cancels any resize or move and repaints over the XOR marks.
		if (onCol_ != -1 || headCol_ != -1)
		{headCol_ = -1;onCol_ = -1;lastXOR_ = -1;repaint();}
	}

///////////////////////////////////////////////////////////////////////////////

	public final void mouseMoved(MouseEvent e)
	{
		G.event_ = e;
		if (!fBlockMouseMove_) {
			G.mouseMoved(this,e);G.setFlyOff(true);
			G.startTip(true);
			Point loc = getLocation();
			GPanel pan = control_.getGPanel();
			GPanel.mouseCurrent_.setLocation(loc.x+e.getX(),loc.y+e.getY());}
		else fBlockMouseMove_ = false;
		super.mouseMoved(e);
		// Edge detection needs bit 1 of colAttr_.
		if ((colAttr_ & 1) == 0) return;
		headCol_ = -1;
		if (!adjust_ || colsCount_ <= 0 || 
				e.getSource() instanceof Scrollbar)
			return;
		// cy is -1 only when the pointer is in the header row.
		int cy = (e.getY() - 3) / yAdjust_ - (fHeader_ ? 1 : 0);
		int cursorType = 0; int dist;
		if (cy == -1) {int point = e.getX() + xStart_;
			// Searches from the last column, so of two nearby edges the rightmost wins; within 4
			// pixels of an edge the east-resize cursor (type 11) is chosen.
			for (int i = colsCount_-1;i >= 0;i--) {
				if ((dist = (colCum_[i] - point)) < 0) dist *= -1;
				if (dist < 4) {headCol_ = i;cursorType=11;break;} }}
		// The cursor is replaced only when its type changes.
		if (cursorType != curCursorType_)
		{
			setCursor(Cursor.getPredefinedCursor(cursorType));
			curCursorType_ = cursorType;
		}
	}

///////////////////////////////////////////////////////////////////////////////

	public void mousePressed(MouseEvent e)
	{
		G.event_ = e;G.startTip(false);G.setFlyOff(true);
		super.mousePressed(e);
		lastPressedX_ = e.getX();
		onCol_ = -1;
		fSBPressed_ = (e.getSource() instanceof Scrollbar);
		// A move starts only when adjusting is allowed, columns exist, bit 2 of colAttr_ is set
		// and the press was not on a scrollbar.
		if (!adjust_ || colsCount_ <= 0 ||
			(colAttr_ & 2) <= 0 || fSBPressed_) return;
		int cy = (e.getY() - 3) / yAdjust_ - (fHeader_ ? 1 : 0);
		if (cy != -1) return;
		onCol_ = findCol(lastPressedX_);
		// A press right of the last column starts no move.
		if (onCol_ >= colsCount_) onCol_ = -1;
		lastXOR_ = -1;
	}
	
///////////////////////////////////////////////////////////////////////////////

	public void mouseReleased(MouseEvent e)
	{
		G.event_ = e;
		// fMousePressed_ is cleared here, so a release is handled only once per press.
		if (!fMousePressed_) return;
		fMousePressed_ = false;
		if (!control_.getGPanel().setCursor(control_,true)) return;
		if (headCol_ != -1)
		{
			if (lastXOR_ != -1) {
				// The width grows by the distance from the column's right edge to the line; e.g.
				// colCum_ 101, width 60 and a line at 130 with no scroll give 28, so the width
				// becomes 88.
				int xl = lastXOR_ + xStart_ - colCum_[headCol_] - 1;
				GListCol col = (GListCol)cols_.elementAt(headCol_);
				col.width_ += xl;
				calcColInfo(true);
				saveInfo();
				repaint();
			}
			resetMode();
			return;
		}
		if (onCol_ != -1 && lastXOR_ != -1) {
			// The column is inserted after the one under the rectangle's left edge; e.g. with A B
			// C, dragging A into C gives 3, then after removing A it becomes 2, giving B C A.
			int col = findCol(lastXOR_);col++;
			if (col != onCol_) {
				GListCol colDrag = (GListCol)cols_.elementAt(onCol_);
				cols_.removeElementAt(onCol_); 
				if (onCol_ < col) col--;
				int size = cols_.size();if (col > size) col = size;
				cols_.insertElementAt(colDrag,col);
				calcColInfo(true);
				saveInfo();
			}
			resetMode();
			repaint();
			return;
		}
		lastXOR_ = -1;
		headCol_ = -1;
		onCol_ = -1;
		if (fSBPressed_) return;
		// A plain click: colCums here holds left edges from 0, unlike colCum_, and colIndex_
		// becomes the data index of the column under the pointer, or -1 right of all columns.
		int c = items_.size();
		int cy = (e.getY() - 3) / yAdjust_ - (fHeader_ ? 1 : 0);
		int cx = 0;
		int cxc = colsCount_;
		colIndex_ = 0;
		int[] colCums = null;
		if (cxc > 0)
		{
			cx = e.getX() + xStart_;
			int cum = 0;
			colCums = new int[cxc];
			colIndex_ = -1;
			for (int i = 0;i < cxc;i++)
			{
				GListCol col = (GListCol)cols_.elementAt(i);
				colCums[i] = cum;
				cum += col.width_;
				if (colIndex_ != -1 || cx >= cum) continue;
				// A header click also moves the sort arrow to that display position.
				if (cy == -1) sortButtonIndex_ = i;
				colIndex_ = col.index_;
			}
		}
		int cI = colIndex_;
		if (cy == -1)
		{
			// Sorting needs permission, a column, and at least one row besides the entry row.
			if (!allowSort_ || cols_ == null || cI == -1) return;
			if (c == 0 || (c == 1 && fNewLine_)) return;
			// Clicking the sorted column again flips the direction; a new column starts ascending.
			if (sortIndex_ == cI)
				sortAsc_ = !sortAsc_;
			else
			{
				if (sortIndex_ != -1)
					repaint(colCums[sortIndex_]+3,5,14,yAdjust_-5);
				sortIndex_ = cI;
				sortAsc_ = true;
			}
			// The arrow areas are repainted, rows sorted, then only the body repainted.
			repaint(colCums[cI]+3,5,14,yAdjust_-5);
			sortListCore();
			repaintBody(); return;
		}
		// Rows above the first visible one or past the end are ignored.
		int index = cy + yStart_;
		if (index < yStart_ || index >= c) return;
		boolean fSelect = true;
		// type_ 2 toggles the row and type_ 1 with control inverts it; otherwise the old highlight
		// is repainted to clear it.
		if (type_ == 2) fSelect = flipSelect(index);
		else if (type_ == 1 &&
			e.isControlDown()) fSelect = !((GXListItem)items_.elementAt(index)).select_;
		else repaint(highLight_);
		// The highlight moves only when the row ends up selected.
		if (fSelect) highLight_ = index;
		setSelectedIndex(index,(e.getClickCount() > 1),fSelect,e);
		control_.itemSelected(fSelect);
		repaint(index);
		if (e.isPopupTrigger() && e.getSource() instanceof GXPopInt) 
			control_.getGPanel().handlePop(e);
	}
	
///////////////////////////////////////////////////////////////////////////////

	protected final void moveItem(int from,int to) 
	{
		// Inserts the item at its target, one further when moving down, then removes the original,
		// one further when it shifted; e.g. from 1 to 3 inserts at 4 and removes 1, leaving it at
		// 3. Any index error is ignored.
		try
		{items_.insertElementAt(items_.elementAt(from),
			(to + (to > from ? 1 : 0)));
		items_.removeElementAt(from + (to < from ? 1 : 0));} catch (Exception e) {}
	}

///////////////////////////////////////////////////////////////////////////////

	public void paint(Graphics gr0)
	{
		if (control_ == null)
		{
			return;
		}
		// Rows and grid lines are drawn into the shared image from G, and the whole image is then
		// copied to the screen.
		Graphics gr = G.getGr(this);
		Rectangle r = gr0.getClipBounds();
		super.paint(gr,r.y,r.y+r.height);
		if (showLines_ > 0) drawLines(gr);
		gr0.drawImage(G.getGri(),0,0,null);
	}

///////////////////////////////////////////////////////////////////////////////

	public void removeAll()
	{
		// The entry row is kept by re-adding it after the base class clears all items.
		GXListItem itemSave = null;
		int index = findNewLine();
		if (index != -1) itemSave = (GXListItem)items_.elementAt(index);
		super.removeAll();
		if (itemSave != null) add(itemSave.s_,itemSave.obj_);
	}

////////////////////////////////////////////////////////////////////////////

   public final void repaintBody()
   {
      // With a header, the repaint skips the header strip at the top.
      if (!fHeader_) { super.repaintBody(); return;}
      Dimension dim = getSize();
      super.repaint(0,yAdjust_+3,dim.width,dim.height-yAdjust_);
   }

////////////////////////////////////////////////////////////////////////////

	// Moving or sizing the shown columns changes their vector and the columns in it, so
	// origInfo_ and the shown columns are copies of each other.
	private static GVector copyCols(GVector cols)
	{
		GVector v = new GVector(cols.size());
		for (int i = 0;i < cols.size();i++) {GListCol o = (GListCol)cols.elementAt(i);
			GListCol c = new GListCol(o.index_,o.width_,o.head_,o.align_,o.color_,o.ims_,o.fit_);
			c.owidth_ = o.owidth_;c.tip_ = o.tip_;v.addElement(c);}
		return v;
	}

////////////////////////////////////////////////////////////////////////////

	protected void reset()
	{
		// Restores the coded columns and deletes the stored layout, so the coded layout is shown
		// again.
		if (origInfo_ != null) {cols_=copyCols(origInfo_);
			colsCount_=cols_.size(); fHeader_ = true;
			if (getParent() != null) calcColInfo(true); }
		G.setListCtl(savename_,null); 
		repaint();
	}

////////////////////////////////////////////////////////////////////////////

	private void resetMode()
	{
		// Ends any resize or move and restores the default cursor.
		lastXOR_ = -1; headCol_ = -1; onCol_ = -1; 
		curCursorType_ = 0;
		setCursor(Cursor.getPredefinedCursor(curCursorType_));
	}

////////////////////////////////////////////////////////////////////////////

	private void saveInfo()
	{
		if (savename_ != null) G.setListCtl(savename_,getInfo());
	}

////////////////////////////////////////////////////////////////////////////

	protected final void selectAll()
	{
		// Single-selection lists (type_ 0) ignore this; the anchor goes to row 0.
		if (type_ == 0) return;
		int i = items_.size();
		for (;i >= 0;i--) markSelect(i, true);
		anchor_ = 0; repaint();
	}

////////////////////////////////////////////////////////////////////////////

	protected final void selectNew()
	{
		if (fNewLine_ ) select(count());
	}

/////////////////////////////////////////////////////////////////////////

	protected final void selectNone()
	{
		// Clears anchor, selection and highlight before unmarking every row.
		anchor_ = -1; selectedIndex_ = -1; highLight_ = -1;
		int c = items_.size();
		for (int i = c;i >= 0;i--) markSelect(i, false);
		repaint();
	}

////////////////////////////////////////////////////////////////////////////

	public void setAdjust(boolean fAdjust)
	{
		adjust_ = fAdjust;
		// Turning adjusting off also returns the columns to the coded layout.
		if (!fAdjust) reset(); 
	}


////////////////////////////////////////////////////////////////////////////

	public void setBounds(int x,int y,int width,int height)
	{
		// The scrollbar is placed along the bottom only for a non-empty area and while it is
		// shown.
		if (width * height > 0)
		{
			if (hVis_) hScroll_.setBounds(2,height-VSCROLLCX-1, width-2-VSCROLLCX,VSCROLLCX);
		}
		super.setBounds(x,y,width,height);
	}
 
//////////////////////////////////////////////////////////////////////

	protected final void setColor(int index,Color frontcolor,Color backcolor)
	{
		try
		{GXListItem item = (GXListItem)items_.elementAt(index);
		 item.frontcolor_ = frontcolor; item.backcolor_ = backcolor;
		} catch (Exception e) {}
	}

///////////////////////////////////////////////////////////////////////////

	protected final void setDeleteMessage(int msg) 
	{
		deletemsg_ = msg;
	}

///////////////////////////////////////////////////////////////////////////

	protected boolean setHScroll(int cx, int cy)
	{
		if (colsCount_ == 0) return false;
		boolean flag;
		// Example: width 316 gives 300 visible; with total 401 the bar is shown, enabled and
		// placed at the bottom. Without columns nothing changes and the result is false.
		cxVisible_ = cx - VSCROLLCX;
		hScroll_.setBlockIncrement(cxVisible_);
		hScroll_.setValues(xStart_,cxVisible_,0,colCum_[colsCount_-1]);
		hScroll_.setVisibleAmount(cxVisible_);
		flag = (cxVisible_ < colCum_[colsCount_ - 1] && isEnabled());
		hVis_ = flag;
		hScroll_.setEnabled(flag);
		hScroll_.setVisible(flag);
		if (flag) hScroll_.setBounds(2,cy-VSCROLLCX,cx-2-VSCROLLCX,VSCROLLCX);
		return flag;
	}

///////////////////////////////////////////////////////////////////////////////

	private boolean setInfo(byte[] ba)
	{
		// Returns false for another version, for any stored header that differs from the current
		// column at the stored data index, or on any read error; cols_ is replaced only on
		// success.
		boolean flag = true;
		try {
			int i = 0;
			WCBufferedStream out = new WCBufferedStream(ba.length);
			out.buffer(ba);
			int ver = out.unbufferInt();
			if (ver_ != ver) return false;
			int c = out.unbufferInt();
			GVector vi = new GVector(c);
			for (i = 0;i < c;i++)
			{
				GListCol li = new GListCol(out);
				// Stored widths are scaled by the current ratio, as in layoutItem.
				li.width_ = (int)(li.owidth_ * ratio_);
				vi.addElement(li);
		 	}
		  	GListCol lio = null;
			try
			{
				for (i = vi.size()-1;i >= 0;i--) {
					GListCol li = (GListCol)vi.elementAt(i);
					lio = (GListCol)cols_.elementAt(li.index_);
					if (!li.head_.equals(lio.head_)) return false;
				}
			} catch (Exception e) {return false;}			
		  	cols_ = vi;
			colsCount_ = vi.size();
			fHeader_ = true;
			if (getParent() != null) calcColInfo(true);
		} catch (Exception e) {flag = false;}
		return flag;
	}

/////////////////////////////////////////////////////////////////////////

	protected final void setLines(int showLines)
	{
		showLines_ = showLines;
	}

/////////////////////////////////////////////////////////////////////////

	protected final void setListColor(GPanel colorInt)
	{
		colorInt_ = colorInt;
	}

////////////////////////////////////////////////////////////////////////////

	public void setNewLine(boolean fNewLine)
	{
		int index = findNewLine();
		// Adds the entry row when turning on without one, and removes it when turning off with
		// one.
		if (fNewLine && index == -1)
		{
			add(ENTRY_,control_);
			fInit_ = true;
		}
		else if (!fNewLine && index != -1)
		{
			items_.removeElementAt(index);
			fInit_ = false;
		}
		fNewLine_ = fNewLine;
	}

/////////////////////////////////////////////////////////////////////////

	protected final void setScrollVisible(boolean fShowScroll)
	{
		fShowScroll_ = fShowScroll;
	}

/////////////////////////////////////////////////////////////////////////

	protected boolean setSelectedIndex(int index, boolean fClick,
		boolean fSelect, InputEvent ie)
	{
		// type_ 1 keeps multi-selection: shift marks the range from the anchor, control leaves
		// marks as they are, and a plain click clears them and marks one row.
		if (type_ == 1)
		{
			boolean fControl = false;
			boolean fShift = false;
			if (ie != null)
			{
				fControl = ie.isControlDown();
				fShift = ie.isShiftDown();
			}
			if (!fControl) {
				if (fSelect) {
					if (fShift) {
						// Leaving control mode for shift clears the control marks first; without
						// an anchor the current selection becomes one.
						if (mode_ == CNTRL) eraseMarks();
						if (anchor_ == -1) anchor_ = selectedIndex_;
						markInc(anchor_,index);mode_ = SHIFT;
					}
					else {
						// A plain click without a range unmarks only the previous row; after a
						// range it clears all marks.
						if (anchor_ == -1) {
							if (selectedIndex_ != -1) markSelect(selectedIndex_,false); 
						}
						else eraseMarks();
						anchor_ = -1;
					}
				}
			}
			else {
				// Control after a shift range drops the anchor, so the next shift click starts
				// from the current selection.
				if (mode_ == SHIFT) anchor_ = -1;
				mode_ = CNTRL; 
			}
			// A plain click after shift or control mode clears the marks and returns to OFF.
			if (!fControl && !fShift && mode_ != OFF){
				eraseMarks(); mode_ = OFF;}
			if (!fControl) markSelect(index, fSelect);
			repaintBody();
		}
		super.setSelectedIndex(index,fClick,fSelect,ie);
		// A negative index stops after the base class, before any item is read.
		if (index < 0) return true;
		GXListItem item = (GXListItem)items_.elementAt(index);
		GList list = (GList)control_;
		if (fSelect) list.supersetText(item.s_[0]);
		try {GPanel pan = list.getGPanel(); 
			Integer value = new Integer(index);
			// No message is sent when the press began on a scrollbar; a double click sends
			// "DCLICK" in place of the control object, and unselecting sends unmsg_ only when it
			// is set.
			if (!fSBPressed_) {
				if (fSelect_) pan.onChange(list.msg_,
						value,(fClick ? "DCLICK" : list.object_),item.obj_);
				else if (list.unmsg_ != -1) pan.onChange
					(list.unmsg_,value,list.object_,item.obj_);
				}
		} catch (Exception e) {}
		return true;
	}
 
///////////////////////////////////////////////////////////////////////////

	protected final void setSelection(boolean fSelect)
	{
		fSelect_ = fSelect;
	}

///////////////////////////////////////////////////////////////////////////

	protected final void setSort(boolean allowSort)
	{
		allowSort_ = allowSort;
	}

/////////////////////////////////////////////////////////////////////////

	public final void setVisible(boolean fVisible)
	{
		super.setVisible(fVisible);
		// Hiding the list also hides the horizontal scrollbar when it is shown.
		if (!fVisible && hVis_ ) hScroll_.setVisible(fVisible);
	}

///////////////////////////////////////////////////////////////////////////
 
 	protected final void sort(int index,boolean ascend)
	{
		sortIndex_ = index;
		sortAsc_ = ascend;
		sortListCore();
	}

///////////////////////////////////////////////////////////////////////////

 	private final void sortListCore()
	{
		// For single and multi lists the selected item is kept so it can be selected again at its
		// new row.
		Object obj = null;
		if (selectedIndex_ != -1 &&
			(type_ == 0 || type_ == 1))
			obj = items_.elementAt(selectedIndex_);
		Object newLine = null;
		// The entry row is taken out before sorting and appended after, so it stays last.
		if (fNewLine_)
		{
			int index = items_.size() - 1;
			newLine = items_.elementAt(index);
			items_.removeElementAt(index);
		}
		// The panel may sort the rows itself; otherwise GUtil sorts them with GXListItem.sortn
		// off, which is set on again afterwards.
		if (!control_.getGPanel().sortList(items_,sortIndex_,sortAsc_)) {
			GXListItem.sortn = false;
			GUtil.sortList(items_,sortAsc_,sortIndex_);
			GXListItem.sortn = true; }
		if (fNewLine_) items_.addElement(newLine);
		if (obj != null) select(items_.indexOf(obj));
	}

/////////////////////////////////////////////////////////////////////////

	protected final void space(KeyEvent ke)
	{
		// Control+space toggles the selection of the current row.
		if (ke.isControlDown())
		{
			flipSelect(selectedIndex_);
			repaint(selectedIndex_);
		}
	}

///////////////////////////////////////////////////////////////////////////
 
} //class GXCoreList

///////////////////////////////////////////////////////////////////////////////
// E O F 
///////////////////////////////////////////////////////////////////////////////
