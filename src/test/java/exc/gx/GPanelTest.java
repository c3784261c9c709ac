package exc.gx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GPanelTest extends GTestBase
{
	@Test
	public void aButtonGoesRightOfThePreviousButton() throws Exception
	{
		GButton ok = new GButton("OK");
		GTestKit.Pan pan = new GTestKit.Pan().put(20, 100, 80, 20, ok).put(20, 10, 0, 0, new GText("note"));
		frame = GTestKit.show(pan);

		assertEquals(115, pan.getPreviousRight(new GButton("Cancel")));
	}
}
