package exc.gx;

import exc.com.GField;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Create a ListBox control that displays multiple columns of entries.
 * Text will be displayed in columns. A vertical scroll bar is attached to 
 * the list control if number of lines exceed lines size.
 * <br>Auto cursor anchor to most right side of component.
 */
public class GList extends GXBaseInput 
{
	public final static int SINGLE = 0;
	public final static int EXTENDED = 1;
	public final static int MULTIPLE = 2;
	private GXCoreList list_=null;
	protected int unmsg_ = -1;
	
/**
 * Static, so one value is shared by every GList. It is read only in the constructor, so a change
 * affects only lists created afterwards.
 */
private static Color []linecba_=null;	// every other line color, 1st constructor only

/**
 * Constructor.  Default one column w/o headings.  Text size is width
 * of and text values added up to 80 characters, number of lines default is 8.
 */
public GList () { this(null); }
/**
 * Constructor.  Column definitions from a GField object.
 * <br>Use <i>setLines</i> to set number of lines to display. 
 * <br>Use <i>setFont</i> to set the button font.
 * <br>Use <i>setBackground</i> to set the button background color.<p>
 * Note, enable selection mode after object has been added to a panel.
 * @param gf GField object.
 */
public GList (GField gf) 
{
	super(108,gf);
	// Item storage, selection and painting are delegated to the core list, which starts in SINGLE
	// mode and is linked back to this control.
	list_ = new GXCoreList(SINGLE);
	list_.setControl(this);
	// Applies the default line colors from setBackgroundAll. A later setBackground(Color[])
	// replaces them for this list only.
	if (linecba_ != null) setBackground(linecba_);
}
/**
 * Methods to manipulate the list contents.
 * Append text value to end of list.
 * @param text text value
 */
public final void add(String text) 
{
	// A text-only item carries a null object.
	add(text,null);
}
/**
 * Append text and object to the list.
 * @param text text to add
 * @param object object to attach to the item
 */
public final void add(String text,Object object) 
{
	list_.add(text,object);
	checkRepaint();
}
/**
 * Append text list and object to the list.  Text values
 * appear in columns specified with an addColumn* method.
 * @param text text list to add.
 * @param object object to attach to the item.
 */
public final void add(String[] text,Object object) 
{
	list_.add(text,object);
	checkRepaint();
}
/**
 * Add column to the list. Size and alignment is specified.
 * Column size is treated as a minumum.  The actual column 
 * size may be wider to accomodate the longest text value.
 * User can resize column while running.
 * @param size size of column in pixels.
 * @param heading name of column (text header when type is LIST).
 * @return the column added to the list.
 * @see GListCol
 */
public final GListCol addColumn (int size,String heading) 
{
	// These overloads pass alignment 2, no color, no images and fit set to false.
	return list_.addColumn(size,heading, 2, null, null, false);
}
/**
 * Add column to the list. Size and alignment is specified.
 * Column size is treated as a minumum.  The actual column 
 * size may be wider to accomodate the longest text value.
 * User can resize column while running.
 * @param size size of column in pixels.
 * @param heading name of column (text header when type is LIST).
 * @param align alignment of this column.
 * @return the column added to the list.
 * @see GListCol
 */
public final GListCol addColumn (int size,String heading,int align) 
{
	return list_.addColumn(size,heading,align, null, null, false);
}

/**
 * Add column to the list. Size and alignment is specified.
 * Column size is treated as a minumum.  The actual column 
 * size may be wider to accomodate the longest text value.
 * User can resize column while running.
 * @param size size of column in pixels.
 * @param heading name of column (text header when type is LIST).
 * @param align alignment of this column.
 * @param color foreground color of this column.
 * @return the column added to the list.
 */
public final GListCol addColumn(int size,String heading,int align,Color color) 
{
   return list_.addColumn(size,heading,align,color,null,false);
}
/**
 * Add column to the list. Column size and alignment taken from the 
 * longest image with alignment set to center.  User cannot resize column 
 * while running.
 * @param heading name of column (text header when type is LIST).
 * @param images longest image for the heading column size, GImage[] object.
 * @return the column added to the list.
 * @see GListCol
 */
public final GListCol addColumn (int size,String heading, Image[] images) 
{
   return list_.addColumn(size,heading, 2,null,images, false);
}
/**
 * Add column to the list. Column alignment taken from the longest image.
 * User cannot resize column while running.
 * @param heading name of column (text header when type is LIST).
 * @param images longest image for the heading column size, GImage[] object.
 * @param fit if true then fill entire displayed list (one column only).
* @return the column added to the list.
 * @see GListCol
 */
public final GListCol addColumn(int size,String heading, Image[] images,boolean fit) 
{
   return list_.addColumn(size,heading,2,null,images, fit);
}
/**
 * Used for a tree context.
 * contain the containment AWT loop.
 * @param ptClick point relative to the applet where the user last clicked.
 */
public void checkForTip (Point ptClick)
{
	list_.checkForTip(ptClick);
}
/**
 * Mutators call this so changes show at once. No repaint is attempted before the core list has a
 * peer or while it is hidden.
 */
private void checkRepaint()
{
  if (!list_.isDisplayable()) return;	// not added to panel yet

  if (list_.isVisible()) list_.repaint();	// cusom canvas.repaint
}
/**
 * Return total number of items in the list.
 * @return number of items.
 */
public final int count()
{
	return(list_.count());
}
/**
 * Delete line from list.
 * @param index index of line to delete.
 */
public final void delete(int index)
{
	list_.delete(index);
	checkRepaint();
}
/**
 * Delete column from list.
 * @param col column index to delete.
 * @return result of the column delete.
 * @note Can not delete last remaining column.
 */
public final int deleteColumn(int col)
{
	return(list_.deleteColumn(col));
}
/**
 * Perform the actual drawing.
 * Called by parent GFrame.paint() method.
 * @param g graphics object.
 */
public final void drawIt(Graphics g,boolean calledFromBase) {}
/**
 * Search for text. Return index of first matching item or -1 of no match found.
 * @param text search text string.
 * @return index in list of first matching item.
 */
public final int find(String text)
{   
	return(list_.listFind(text,-1));
}
/**
 * Search for text (identical). Return index of first matching item or -1 of no match found.
 * @param text search text string.
 * @return index in list of first matching item.
 */
public final int findExact(String text)
{   
	return(list_.listFind(text,-1,true));
}
/**
 * Force line into visible view.  Adjust lineStart if required.
 * @param index line to check for visibility.
 */
public final void forceVisible(int index)
{
	list_.forceVisible(index);
}
/**
 * Return the current column used for column read.
 */
public final int getColumnIndex()
{
	return(list_.getColumnIndex());
}
/**
 * Return display text when mode changed to text.
 * @return text value at index for current column.
 */
public String getDisplayText(int index)
{
	return(list_.getDisplayText(index));
}
/**
 * Return list information.
 * @return an array with 5 integer elements containing information about 
 * the list.  returns toTop,numItems, start, end, selected.
 */
public int[] getListInfo()
{
	return(list_.getListInfo());
}
/**
 * Get no text object attached.
 * @param index 0 based index of item in list.
 * @return object at index, null if not found.  
 * Returns a Integer(-999) if index error.
 */
public final Object getObject(int index)
{
  	return(list_.getObject(index));
}

/**
 * Return selected index.
 * @return index in list of selected value; -1 if item not selected.
 */
public final int getSelectedIndex()
{
	return(list_.getSelectedIndex());
}
/**
 * Return selected index.
 * @return integer array index for each multi selection mode.
 */
public final int[] getSelectedIndices()
{
	return(list_.getSelectedIndices());
}
/**
 * Return selected item.
 * @return selected value; null if none selected.
 */
public final String getSelectedItem()
{
	return(list_.getSelectedItem());
}
/**
 * Return multiple selected strings.
 * @return vector of strings one each for multi-select item.
 */
public final GVector getSelectedItems()
{
	return(list_.getSelectedItems());
}
/**
 * Return selected object.
 * @return object for selected item; null if none selected.
 */
public final Object getSelectedObject()
{
	return(list_.getSelectedObject());
}
/**
 * Return text value for one cell.
 * @param lindex list index
 * @param cindex column index
 * @return the entire string value of object; null if not found
 */
public String getText(int lindex,int cindex)
{
	return(list_.getText(lindex,cindex));
}
/**
 * Get the value of the selected item.
 * @return the entire string value of object; null if not found
 */
public final String getValue()
{
  return(list_.getSelectedItem());
}
/**
 * Return index into list of first visible line. Note, for example, if
 * three items in list omitted from display then return is 1-3=-2.
 * @return index of first visible line adjusted for omitted lines.
 * @see #setYStart
 */
public int getYStart ()
{
	// Read straight from the core list. It can be negative when lines are omitted, as described
	// above.
	return list_.yStart_;
}
/**
 * Handle key entry.  Perform selected action.
 * @param event AWT event code.
 * Notes: When multiple-select all other selections removed 
 *        when using arrows and pg keys.
 */
public final boolean handleKeyEvent(KeyEvent event) 
{
    // A disabled list consumes every key without acting on it.
    if (!isEnabled()) return true;
    
	switch (event.getID()) {
	case KeyEvent.KEY_PRESSED:
		switch (event.getKeyCode()) {
		case KeyEvent.VK_PAGE_UP:
			list_.pageUp(event);
			break;
		case KeyEvent.VK_PAGE_DOWN:
			list_.pageDown(event);
			break;
		case KeyEvent.VK_UP:
			list_.lineUp(event,false);
			break;
		case KeyEvent.VK_DOWN:
			list_.lineDown(event,false);
			break;
		case KeyEvent.VK_HOME:
			list_.home(event);
			break;
		case KeyEvent.VK_END:
			list_.end(event);
			break;
		case KeyEvent.VK_SPACE: // toggle select
			list_.space(event);
			break;
		   case KeyEvent.VK_DELETE:
	           list_.deleteLine(event);
	           break;
		// Keys the list does not handle go to the panel's key handler. They skip the focus change
		// and the base handling below.
		default:
		   thePan_.GPanel_KeyPress(event);
		   return true;
		}
		break;
	// Releases are consumed, so only presses act.
	case KeyEvent.KEY_RELEASED: // ignore 
	   return true;
	}

	// After a handled press, the cursor moves to this list if it was elsewhere, before the base
	// class sees the event.
	if (thePan_.focusItem_ != this)
		thePan_.setCursor(this,false);
	return super.handleKeyEvent(event);
}
/**
 * Handle mouse events and other key events when list is an edit in a grid. 
 * @param source object causing the event.
 * @param event AWT event code.
 * @return true if the event came from the core list.
 */
public final boolean handleMouseEvent(Object source,MouseEvent event) 
{
 	// Only events whose source is the core canvas count as handled. The source parameter is not
 	// used.
 	return(event.getSource() == list_); 
}
   /**
	 * Return whether list is enabled for edits.
	 * @return true if control is enabled (not protected).
	 * @see GList#isProtected
	 */
	public boolean isEditable() { return editable_; }
	/**
	 * Return whether list is protected (not enabled).
	 * @return true if list is protected (not enabled).
	 * @see GList#isEditable
	 */
	public boolean isProtected() { return editable_ == false; }
/**
 * Attach to the panel.  Attach core canvas instance.
 * @param thePan associated panel.
 */
public final void itemAdded (GPanel thePan)
{
 	super.itemAdded(thePan);
     // The core canvas can join the panel only once this control is attached. It goes in at child
     // index 0 with this control's bounds.
     getPanel().add(list_,0);       
     list_.setBounds(x,y,cx,cy);    
    list_.setValue(getText_());
    
	// The column-reset menu is added only when saveAs has set a save name. An existing popup menu
	// is reused after a separator; otherwise one is created.
	if (list_.savename_ == null) return;
    // add menu for column adjustment
	GPopMenu menu = getMenu();
    if (menu == null) { 
        menu = new GPopMenu();
        addMenu(menu,-1);
    }
    else menu.addSeparator();
    // Command 100 comes back through onChange, which resets the columns.
    menu.add("Reset columns",100,this);
}
/**
 * Handle set focus event.  Perform <b>set cursor</b> event preparation
 * to identify the associated control item. 
 * @param spaceReady if true, then exit button has been pressed.
 * @return true if focus set.
 */
public final boolean itemSelected (boolean spaceReady)
{
	GPanel thePan = getGPanel();
 	thePan.setCursor(this);
 	return true;
}
/**
 * Safe routine for constructor to perform final setup.
 * Required for this object because a GPanel was built and the
 * internal coordinates have been set.
 * @param gx grid x coordinate
 * @param gy grid y coordinate
 * @param bx base x coordinate
 * @param by base y coordinate
 */
protected void layoutItem (int gx,int gy,int bx,int by) 
{
	super.layoutItem(gx,gy,bx,by);
	
	// When grow_ is 0, the core list keeps its own layout. Otherwise it gets the same layout and
	// is moved to this control's new bounds.
	if (grow_ == 0) return;
	
	list_.layoutItem(gx,gy,bx,by);
	list_.setBounds (x,y,cx,cy);	// reset location
}
/**
 * Move list control.
 * @param x left edge of column (relative to entire grid not window).
 * @param y upper y coordinate of table control.
 */
public final void move(int x,int y)
{
	list_.moveItem(x,y);
}
/**
 * Asynchronous change method. An event occurred. <br>
 * @param index identifies which event occurred; 100 resets the columns.
 * @param source object causing the event.
 * @param param1 an optional parameter passed to the event.
 * @param param2 an optional parameter passed to the event.
 */
public boolean onChange(int index,Object source,Object param1,Object param2) 
{
	// Only event 100 acts, and every event reports true.
	if (index == 100) reset();
	return true;
}
/**
 * Remove all list values.
 */
public final void removeAll()
{   
	list_.removeAll();
}
/**
 * Refresh the list display.
 */
public final void repaint ()
{
 	list_.repaint();
}
/**
 * Replace object at the given index.
 * @param index 0 based index of text to replace.
 * @param text text to replace, a null value removes the item 
 *        from the list but keeps the object if specified.
 * @param object object to update the item with a non-null value.
 */
public final void replace(int index,String text,Object object) 
{
	list_.replace(index,text,object);
	checkRepaint();
}
/**
 * Replace text and object at the given index.
 * @param index 0 based index of text to replace.
 * @param text text to replace, a null value removes the item 
 *        from the list but keeps the object if specified.
 * @param object object to update the item with a non-null value.
 */
public final void replace(int index,String[] text,Object object) 
{
	list_.replace(index,text,object);
	checkRepaint();
}
/**
 * Replace an item.
 * @param text text to search for.
 * @param object object to set except when null.
 */
public final void replace(String text,Object object) 
{
	list_.replace(text,object);
	checkRepaint();
}
/**
 * Replace text and object of an item.
 * @param text text list to replace.
 * @param object object to update the item with a non-null value.
 */
public final void replace(String[] text,Object object) 
{
	list_.replace(text,object);
	checkRepaint();
}
/**
 * Reset the list.
 */
public void reset ()
{
 	list_.reset();
 }
protected final void resetCursorExit()
{
    list_.requestFocus();
}
/**
 * Save column sizes with file name.
 * Prefix filename with applet class name.
 * @param view GUtil unique name of this view.
 * @param filename column settings file name (auto prepend class name).
 */
public void saveAs (Object view, String filename, int version)
{
	// Must be called before the list is added to a panel. itemAdded checks this name to decide
	// whether to add the "Reset columns" menu.
	list_.savename_ = G.prefixClass(view,filename);
	list_.ver_ = version;
}
/**
 * Select no line and add new selection.
 * @param index index in list of value to select.
 */
public final void select(int index)
{
 	list_.select(index,true);
}
/**
 * Select using index.
 * @param index index in list of value to select.
 * @param selectNew if true then remove other selections.
 */
public final void select(int index,boolean selectNew)
{   
	list_.select(index,selectNew);
}
/**
 * Select all lines in display.
 */
public final void selectAll()
{   
	list_.selectAll();
}
/**
 * Remove all selected lines and add new selection.
 */
public final void selectNew()
{
 	list_.selectNew();
}
/**
 * Deselect all selected lines.
 */
public final void selectNone()
{      
	list_.selectNone();
}
/**
 * Allow or suppress adjustment of column width when resizing GList.
 * By default the column width is adjusted to take up any additional space caused
 * by a rezize of the GList object.
 * @param flag if true then one column will absorb extra size when resizing list.
 * @see #setColumnResize
 */
public void setAdjust (boolean flag)
{
	list_.setAdjust(flag);
}
/**
 * Set this list default color.
 * @param color background color.
 */
public final void setBackground(Color color)
{
	// Both get the color, because drawIt here draws nothing and the core canvas shows the rows.
	super.setBackground(color);
	list_.setBackground(color);
}
/**
 * Set background for every other line is list.
 * @param cb color for every 1st and 3rd entry
 * <br>Colors may be null to remove action.
 * @see #setBackgroundAll(Color[])
 */
public void setBackground(Color[] cb)
{
	// Stored on the core list only, and no repaint is done here.
	list_.linecb_ = cb;
}
/**
 * Set background for every other line is list for any GList created.
 * Parameter is overriden by the setBackground(Color[]) call.
 * @param cb color for every 1st and 3rd entry
 * <br>Colors may be null to remove action.
 * @see #setBackground(Color[])
 */
public static void setBackgroundAll (Color[] cb)
{
	// Affects only GList objects constructed after this call.
	linecba_ = cb;
}
/**
 * Set size of table relative to top left corner of window.
 * @param x left edge of control measured from left window edge.
 * @param y top edge of control measured from top window edge.
 * @param xsize width of control, 0 uses the total column width.
 * @param ysize height of entry field.
 * @see #getBounds
 * @see #setLocation
 */
public final void setBounds (int x,int y,int xsize,int ysize) {
    // A width of 0 sizes the control to the total column width.
    if (xsize == 0) 
        xsize = list_.getCumCX();
	// This control and the core canvas get the same bounds so they stay aligned.
	super.setBounds(x,y,xsize,ysize);
 	list_.setBounds(x,y,xsize,ysize);
}
/**
 * Set foreground and background color for one line in list.  
 * Applications should add list items with the object parameter
 * as a GXColor object with the foreground and background colors
 * already set; this method supercedes the foreground color constructed in GXColor.
 * @param index index in list of color to change.
 * @param fore foreground color for line.
 * @param back background color for line.
 */
public final void setColor(int index,Color fore,Color back)
{
	list_.setColor(index,fore,back);
}
/**
 * Set the ability to resize a column by dragging with the mouse.
 * @param flag if true then user can resize column using the mouse.
 * @see #setAdjust
 */
public void setColumnResize (boolean flag)
{
	list_.resize_ = flag;
}
/**
 * If non-zero then generate a message on delete key press.
 * @param mesg message value.
 */
public final void setDeleteMessage(int mesg) 
{
    list_.setDeleteMessage(mesg);
}
/**
 * If greater than 0, then transmit this message when a line is deselected.
 * Only matters for multiple selection lists (GList.MULTIPLE).
 * @param value value of mesage constant.
 */
public final void setDeselectMessage(int value) {
	// Kept on this control rather than the core list. The start value of -1 sends nothing.
	unmsg_ = value;
}
/**
 * Enable control for editing. An enabled control may be still be disabled by its parent.
 * @param value if false then control is disabled.
 * @see #isEnabled
 */
public void setEnabled(boolean value) 
{
	super.setEnabled(value);
 	list_.setEnabled(value);
}
/**
 * Set focus to control.
 * Control focus is only changed if focus changes from T to F or F to T.  An internal flag is 
 * kept so a change can be detected.
 * @param setFocus if true set focus to this control.
 * @return true if focus changed.
 */
public final boolean setFocus(boolean setFocus) 
{
  // Returns early when the base reports no change, so the core list and edit box are touched only
  // on a real change.
  if (!super.setFocus(setFocus)) return false;
    
	list_.setFocus(setFocus);
	// On gaining focus, the text edit control is hidden so it does not cover the list.
	if (setFocus) 
		getInput().setVisible(false);		// hide text edit control
	return true;	// focus changed
}
/**
 * Set number of visible lines.  Determines when to attach a scrollbar.
 * @param num number of visible lines.
 */
public final void setLines(int num)
{
	list_.setLines(num);
}
/**
 * Set colors from GXColor objects that may be attached to the list values.
 * List items are searched for a GXColor object; foreground and background
 * colors are set for each item. 
 * @param parent GPanel for performing repaint.
 */
public final void setListColor (GPanel parent)
{
	list_.setListColor(parent);
}
protected final void setLocation(int x,int y)
{
	super.setLocation(x,y);	// set label position
	list_.setLocation(x,y);	// set total location
}
/**
 * Set ability to start a new line in list.
 * @param set if true start new line option.
 */
public final void setNewLine(boolean set) {
	list_.setNewLine(set);
}
/**
 * Make vertical scroll bar visible.
 * @param foo if true, then scrollbar will be visible.
 */
public final void setScrollVisible(boolean foo)
{
	list_.setScrollVisible(foo);
}
/**
 * Set current select mode.
 * @param set if true then add new elements to selection list.
 */
public final void setSelection(boolean set) {
	list_.setSelection(set);
}
/**
 * Set sort mode.
 * @param sort if true then the list is sorted.
 */
public final void setSort(boolean sort)
{
	list_.setSort(sort);
}
/**
 * Set both the list text and the current choice.
 * @see #setValue
 * @param value value to set.
 */
public final void setText (String value) 
{
   // Both the control text and the list selection take the value.
   super.setText(value);
   setValue(value);
  }
/**
 * Set List type.
 * @param type list type.
 */
public final void setType(int type)
{
	list_.setType(type);
}
/**
 * Set value selected in the list.
 * @param value value of window.
 */
public final void setValue(String value) 
{
	list_.setValue(value);
}
/**
 * Show list and editbox.
 * @param visible paint edit when true, hide when false.
 */
public final void setVisible(boolean visible) 
{
 	super.setVisible(visible);
 	list_.setVisible(visible);
}
/**
 * Set index into list of first visible line.
 * Only applied when the list has more items than visible lines; otherwise 0 is used.
 * @param yStart line to make index to first visible line.
 * @see #getYStart
 */
public void setYStart (int yStart)
{
   // With no more items than visible lines there is nothing to scroll, so the start is forced to
   // 0. For example, 5 items in 8 visible lines gives 0 whatever is passed. Otherwise the value is
   // stored without a range check.
   if (list_.cyVisible_ < list_.items_.size())
       list_.yStart_ = yStart;
   else
        list_.yStart_ = 0;
}
/**
 * Use if you need to resize after form has been layed out.  
 * For example, window initialization.  Must be called
 * <b>after</b> components have been displayed.
 * @param cx width (x axis)
 * @param cy height (y axis)
 * @see #setBounds
 */
public void sizeTo (int cx,int cy)
{
	// setBounds runs first so the core canvas has the new size before the base resize.
	setBounds(x,y,cx,cy);
	super.sizeTo(cx,cy);
}
   /**
    * Sort the list.
    * @param col column to sort on.
    * @param asc if true sort ascending list order.
    */
   public final void sort (int col, boolean asc)
   {
       list_.sort(col,asc);
   }
/**
 * Call parents <b>setText_</b>.
 * @param value value to display.
 */
protected final void supersetText(String value) 
{
  // Bypasses this class's setText, so the display text changes without changing the list
  // selection.
  super.setText_(value);
 }
/**
 * Move selected line to top.
 * @param index index in list of value to move.
 */
public final void toTop(int index)
{   
	list_.toTop(index);
}
}
