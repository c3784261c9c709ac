/*
 * Signs on as a user who prepares forms for others and asks the work list to prepare for someone.
 * It picks the first person in the chooser and checks that the form starts with that person's
 * profile in G.data and with GUtil.getWho at 4.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prepare for: a preparer picks a person from his PREP row and starts a form for him.
 */
public class FePrepTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		FeTestKit.start();
	}

	@After
	public void closeAll() throws Exception
	{
		FeTestKit.closeAll();
	}

	@Test
	public void aFormPreparedForAnotherOpensWithHisProfile() throws Exception
	{
		FeList fl = FeTestKit.signOn("pbrown", "pat1");
		// The message is posted with P as its last argument, and the FePrep chooser must follow.
		G.postMessage(fl, 700, null, null, "P");
		GPanel prep = FeTestKit.showing("exc.fe.FePrep");
		FeTestKit.items(prep, GList.class).get(0).select(0);
		FeTestKit.press(prep, GPanel.OK);

		assertNotNull(FeTestKit.showing("exc.tea.TeaStart"));
		assertEquals("jsmith", G.data.getRow("PROFILE").getText(3));
		assertEquals(4, GUtil.getWho());
	}
}
