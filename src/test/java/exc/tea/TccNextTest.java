/*
 * Builds a TccNext dialog on its own after TeaTestKit.init, shows it in a frame, types 2 into each
 * text field and reads the count back from its first number item.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.fe.FeTestKit;
import exc.gx.GNumber;
import exc.gx.GTestKit;
import exc.gx.GXFrame;
import exc.gx.GXTextField;

import java.awt.Component;

import org.junit.After;
import org.junit.Test;

/**
 * The Next days dialog of the itemization.
 */
public class TccNextTest
{
	private GXFrame frame;

	@After
	public void tearDown()
	{
		// Null when the test failed before the dialog was shown.
		if(frame != null)
			frame.dispose();
	}

	@Test
	public void takesATypedCountOfDays() throws Exception
	{
		TeaTestKit.init();
		TccNext next = new TccNext();
		frame = GTestKit.show(next);
		GNumber days = FeTestKit.items(next, GNumber.class).get(0);
		// Every text field on the panel gets the keys, so the number item receives them whichever
		// field it is.
		for(Component c : next.getPanel().getComponents())
			if(c instanceof GXTextField)
				GTestKit.type(c, "2");

		assertEquals(2, days.getNumber(), 0);
	}
}
