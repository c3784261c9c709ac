/*
 * Checks a radio-button group bound to a text field. A chosen button's value goes into the field,
 * and the field's value selects a button when the panel shows. A choice the panel refuses by
 * returning false from onChange leaves both the field and the selected button as they were.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;

import exc.com.GField;
import exc.com.GRow;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;

import org.junit.Test;

public class GRadioButtonsTest extends GTestBase
{
	private GTestKit.Pan show(GTestKit.Pan pan, GRadioButtons yn) throws Exception
	{
		// Each button is added with its label and the value stored in the field when it is chosen.
		yn.add(20, 20, "Total", "TOTAL", false);
		yn.add(20, 40, "Expense", "EXPENSE", false);
		frame = GTestKit.show(pan.put(0, 0, 0, 0, yn));
		return pan;
	}

	/**
	 * What the peer does on a click: select the button, then tell the listeners.
	 */
	private static void choose(final Checkbox cb) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			cb.setState(true);
			cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED));
		});
	}

	private static Checkbox button(GPanel pan, String label)
	{
		Component[] c = pan.getPanel().getComponents();
		for(int i = 0; i < c.length; i++)
			if(c[i] instanceof Checkbox && ((Checkbox)c[i]).getLabel().equals(label))
				return (Checkbox)c[i];
		// A label not found on the panel gives null.
		return null;
	}

	@Test
	public void setsItsFieldToTheChosenValue() throws Exception
	{
		GField f = new GRow().defineText(35);
		GTestKit.Pan pan = show(new GTestKit.Pan(), new GRadioButtons(f));

		choose(button(pan, "Expense"));

		assertEquals("EXPENSE", f.getText());
	}

	@Test
	public void aChoiceThePanelRefusesIsUndone() throws Exception
	{
		GField f = new GRow().defineText(35, "TOTAL");
		GRadioButtons yn = new GRadioButtons(f);
		yn.setMessage(9);
		GTestKit.Pan pan = show(new GTestKit.Pan()
		{
			public boolean onChange(int msg, Object o1, Object o2, Object o3)
			{
				// Returning false for message 9, the group's message, refuses the choice, and
				// every other message is accepted.
				return msg != 9;
			}
		}, yn);

		choose(button(pan, "Expense"));

		assertEquals("TOTAL", f.getText());
		assertEquals(button(pan, "Total"), button(pan, "Total").getCheckboxGroup().getSelectedCheckbox());
	}

	@Test
	public void theFieldsValueSelectsItsButton() throws Exception
	{
		GField f = new GRow().defineText(35, "EXPENSE");
		GTestKit.Pan pan = show(new GTestKit.Pan(), new GRadioButtons(f));

		assertEquals(button(pan, "Expense"), button(pan, "Total").getCheckboxGroup().getSelectedCheckbox());
	}
}
