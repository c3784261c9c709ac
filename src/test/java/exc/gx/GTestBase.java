package exc.gx;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * What the toolkit's panel tests share: the toolkit started once, and the frame a test showed
 * closed after it.
 */
public abstract class GTestBase
{
	protected GXFrame frame;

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
}
