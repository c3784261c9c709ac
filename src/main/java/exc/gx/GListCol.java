package exc.gx;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;

import java.awt.Color;
import java.awt.Image;

/**
 * Store information about one pane column. If a columns has multiple text attached then
 * one column is added for every text item up to the maximum number of columns.
 * Images may be encoded into each column.  A column that has images 
 * can not be resized while the applet runs and
 * the position in the parent table relates to the type of image being displayed;
 * ex. if three BooleanImages are encoded into the first column then the true image 
 * is displayed when the first character in cell is 'T'.
 * <br>This class is not strictly a GUI.
 */
public class GListCol
{
protected int width_;		// width of column in pixels
protected int owidth_;		// original width of column in pixels
protected int align_;		// alignment of cell text or images
protected int index_;		// index into parent table for this column
protected Color color_;		// foreground color when listing first item
protected String head_;	// column heading text
protected String tip_ = ""; // column heading tip text
protected Image[] ims_;		// images
protected boolean fit_;		// fill entire displayed list when true

/**
 * Constructor.
 * @param index index into returned array of column values.
 * @param width width of corresponding column in table.
 * @param head heading string (text header when type is LIST).
 * @param align alignment of cells in table.
 * @param color foreground color, null use default.
 * @param ims image collection, null when no images encoded
 * @param fit if true then fill entire displayed list.
 */
public GListCol (int index,int width,String head,
	int align,Color color,Image[] ims,boolean fit) 
{
	width_ = width;
	owidth_ = width;
	head_ = head;
	align_ = align;
	color_ = color;
	index_ = index;
	ims_ = ims;
	fit_ = fit;
}
/**
 * Constructor.  From a buffered stream.
 * @param inb buffered stream with GListCol data at it top
 */
public GListCol (WCBufferedStream inb) 
{
	// Any read failure, including a short or corrupt stream, becomes an unchecked RuntimeException
	// carrying the message.
	try {
		fromStream(inb);
	} catch (Exception e) {
		throw new RuntimeException("Corrupted form data. msg="+e.getMessage());
	}
}
/**
 * Read in buffer. Data was saved with the <br>public final void toStream method.
 * @param inb buffed stream with data at top.
 */
protected final void fromStream(WCBufferedStream inb)
    throws Exception, WCBufferException
{
    try {
    	// The leading int is the version written by toStream. It is read but not checked.
    	inb.unbufferInt();
    	width_ = inb.unbufferInt();
    	owidth_ = inb.unbufferInt();
    	align_ = inb.unbufferInt();
    	index_ = inb.unbufferInt();
    	head_ = inb.unbufferString();
    	tip_ = inb.unbufferString();
    	boolean c = inb.unbufferBoolean();
    	// Images are never saved, so ims_ is cleared. fit_ is neither written nor read, so a
    	// column built from a stream keeps false.
    	color_ = null;
    	ims_ = null;
    	// The three color components follow only when the flag is true, matching toStream.
    	if (c) {
            int r = inb.unbufferInt();
            int g = inb.unbufferInt();
            int b = inb.unbufferInt();
            color_ = new Color(r,g,b);
        }
    } catch (WCBufferException e) {
    	throw new Exception("Corrupted GListCol");
    }
 }
/**
 * Add heading tip text for this entire column in a GList.
 * Tip text is displayed when user hovers over the column heading.
 * @param text tip text shown with yellow-sticky window.
 * @see GList#addColumn
 */
public void setTipText(String text)
{
	// A null tip keeps the previous text, so tip_ is never null.
	if (text != null)
		tip_ = text;
}
/**
 * Write elements to stream. Read back with 
 * <br>GListCol(WCBufferedStream inb)
 * @return buffered stream with attributes.
 */
public final WCBufferedStream toStream()
{
	// The initial buffer size is a fixed part plus the heading and tip lengths. head_ must not be
	// null here.
	int asize = 33 + head_.length() + tip_.length();
	WCBufferedStream outb = new WCBufferedStream(asize);
	// The write order must match fromStream field for field.
	outb.bufferInt(0);		// version
	outb.bufferInt(width_);
	outb.bufferInt(owidth_);
	outb.bufferInt(align_);
	outb.bufferInt(index_);
	outb.bufferString(head_);
	outb.bufferString(tip_);
	boolean c = color_ != null;
	outb.bufferBoolean(c); 
	if (c) {
	    outb.bufferInt(color_.getRed());
	    outb.bufferInt(color_.getGreen());
		outb.bufferInt(color_.getBlue());
	}
	return outb;
}
}
