package exc.gx;

/**
 * Create a GUI button.
 */
public class GFButton extends GButton {
/**
 * Constructor.  Create a button and return. 
 * <br>Use <i>setText</i> to set text value.
 * <br>Use <i>setFont</i> to set the button font.
 * <br>Use <i>setBackground</i> to set the button background color.
 */
public GFButton () 
{
	// Both constructors pass the same value 1 to GButton, so the two stay the same kind of button.
	super(1);
}
/**
 * Constructor.
 * @param text button text.
 * <br>Use <i>setText</i> to set subsequent text values.
 * <br>Use <i>setFont</i> to set the button font.
 * <br>Use <i>setBackground</i> to set the button background color.
 * <br>Use <i>setBounds</i> to set size and location.
 */
public GFButton (String text) 
{
	super(1,text);
}
}
