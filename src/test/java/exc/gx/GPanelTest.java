package exc.gx;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GPanelTest
{
	private GXFrame frame;

	@BeforeClass
	public static void init() throws Exception
	{
		GTestKit.init();
	}

	@After
	public void tearDown()
	{
		if(frame != null)
			frame.dispose();
	}

	@Test
	public void aButtonGoesRightOfThePreviousButton() throws Exception
	{
		GButton ok = new GButton("OK");
		GTestKit.Pan pan = new GTestKit.Pan().put(20, 100, 80, 20, ok).put(20, 10, 0, 0, new GText("note"));
		frame = GTestKit.show(pan);

		assertEquals(115, pan.getPreviousRight(new GButton("Cancel")));
	}
}
