package exc.gx;

import exc.com.GField;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Wraps a group of AWT radio buttons. The text value is the value of the selected button.
 */
public class GRadioButtons extends GXBaseInput implements ItemListener
{
	private CheckboxGroup	group_		= new CheckboxGroup();
	private Vector			buttons_	= new Vector();
	private Vector			values_		= new Vector();

	public GRadioButtons(GField textField)
	{
		super(105, textField);
		setTabable(false);
	}

	/**
	 * Places a button at x, y of the panel; b selects it until the text picks another.
	 */
	public final void add(int x, int y, String label, String value, boolean b)
	{
		Checkbox checkbox = new Checkbox(label, group_, b);
		checkbox.setLocation(x, y);
		buttons_.addElement(checkbox);
		values_.addElement(value);
	}

	public final void itemAdded(GPanel pan)
	{
		// The peers are attached only once the item is on a panel.
		for(int i = 0; i < buttons_.size(); i++)
		{
			Checkbox checkbox = (Checkbox)buttons_.elementAt(i);
			getPanel().add(checkbox, -1);
			checkbox.setSize(checkbox.getPreferredSize());
			// kept out of focus traversal; the panel manages focus
			checkbox.setFocusable(false);
			checkbox.addItemListener(this);
			checkbox.setEnabled(editableTemp_);
		}
		super.itemAdded(pan);
		setValue(getText_());
	}

	public final void itemStateChanged(ItemEvent event)
	{
		if(event.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}
		String oldValue = getText_();
		String newValue = (String)values_.elementAt(buttons_.indexOf(event.getSource()));
		setText(newValue);
		// the panel may reject the change; then restore the previous choice
		if(msg_ != -1 && !thePan_.onChange(msg_, newValue, oldValue, getObject()))
		{
			setText(oldValue);
		}
	}

	protected void setEditableTemp(boolean enable)
	{
		super.setEditableTemp(enable);
		for(int i = 0; i < buttons_.size(); i++)
		{
			((Checkbox)buttons_.elementAt(i)).setEnabled(!isProtected());
		}
	}

	public final void setText(String text)
	{
		super.setText(text);
		setValue(text);
	}

	/**
	 * Selects the button of the given value; any other value leaves the selection as it is.
	 */
	public final void setValue(String value)
	{
		int i = values_.indexOf(value);
		if(i != -1)
		{
			group_.setSelectedCheckbox((Checkbox)buttons_.elementAt(i));
		}
	}
}
