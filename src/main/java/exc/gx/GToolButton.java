package exc.gx;

/**
 * This class defines the various Tools that can be assigned to a GToolbar MenuItem object.
 * This class specifies that the GToolbar MenuItem is a Button.
 * <br>
 * <br>ATTRIBUTES : <br>
 * <br>protected b : GFButton object<br>
 */
public class GToolButton extends GTool
{
	/**
	 * The actual control; GToolbar places and sizes it when the toolbar is added.
	 */
	protected GFButton b = null;
/**
 * Contructs an instance of this class with the specified properties.<br>
 * 
 * @param title The button Text.<br>
 * @param msg The 'message' to assign to the button.<br>
 * @param tip The tip to use.<br>
 * @param tipText The tip text to use.<br>
 * @param obj The object to assign to the button.<br>
 * @param picName The picture to use.<br>
 */
public GToolButton(String title, int msg, int tip, String tipText, Object obj, String picName)
{
	super(GTool.BUTTON);
	b = new GFButton();
	b.setResize(0);
	b.setPicture(picName, 2);
	b.setText(title);
	b.setMessage(msg);
	b.setTip(tip);
	b.setTipText(tipText);
	b.setObject(obj);
	b.setPicture(picName);
	b.setTabable(false);
	b.setTool(true);
}
/**
 * Activates/deactivates the button based on the boolean value.<br>
 * 
 * @param state If true, the button is activated.
 */
public void setEnabled(boolean state)
{
	b.setEnabled(state);
}
/**
 * Assigns the specified 'message' to the button object.
 * <br>
 * 
 * @param msg A valid 'message' which can be defined by the user.
 */
public void setMessage(int msg)
{
	b.setMessage(msg);
}
/**
 * Assignes the specified button picture to the button.
 * <br>
 * 
 * @param name The picture name.
 */
public void setPicture(String name)
{
	b.setPicture(name);
}
/**
 * Assigns the specified Text to the button.
 * <br>
 * 
 * @param s The Text.
 */
public void setText(String s)
{
	b.setText(s);
}
/**
 * Sets the length of the button.
 * <br>
 * 
 * @param cx Length of button.
 */
public void setWidth(int cx)
{
	// A nonzero width is used as is by GToolbar.itemAdded instead of the measured one, so it must
	// be set before the toolbar is added.
	b.cx = cx;
}
/**
 * Sets the quick hint for the button. The quick hint is a tiny
 * little window that acts like a tool tip in Windows.
 * <p> 
 * @param tip The quick hint.
 */
public void setTip(int tip)
{
	b.setTip(tip);
}
/**
 * Sets the quick hint text for the button. The quick hint is a tiny
 * little window that acts like a tool tip in Windows.
 * <p> 
 * @param text The quick hint.
 */
public void setTipText(String text)
{
	b.setTipText(text);
}
/**
 * Activates/deactivates visibility of the button based on the
 * boolean value.<br>
 * 
 * @param state If true, the button is displayed.
 */
public void setVisible(boolean state)
{
	b.setVisible(state);
}
}
