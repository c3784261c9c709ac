/*
 * Ticks the GENSPO general question through accessGeneral and checks that its mark lands in claim
 * field 32 and reads back, while GENINT reads unticked.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.gx.G;
import exc.gx.GTestKit;

import org.junit.After;
import org.junit.Test;

public class TTest
{
	@After
	public void tearDown()
	{
		G.data.clear();
	}

	@Test
	public void aGeneralQuestionIsTickedAtItsCodesPlaceInTheClaim() throws Exception
	{
		GTestKit.init();
		TccBase.accessGeneral("GENSPO", true, true);

		// The first two characters are a blank then X, so GENSPO's mark sits at index 1.
		assertEquals(" X", G.data.getRow("CLM").getText(32).substring(0, 2));
		// Called with false, false it answers the stored tick: GENSPO still reads true after the
		// call above.
		assertTrue(TccBase.accessGeneral("GENSPO", false, false));
		assertFalse(TccBase.accessGeneral("GENINT", false, false));
	}
}
