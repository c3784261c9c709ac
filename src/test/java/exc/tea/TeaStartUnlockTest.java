/*
 * Opens report 32 as worker 32 with protection on, gives the Unlock form command, answers its
 * question with Yes and checks that the protection is lifted. The teardown closes the report.
 */
package exc.tea;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.com.GUtil;
import exc.gx.G;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

/**
 * An expense processor unlocking a report he works on.
 */
public class TeaStartUnlockTest
{
	@After
	public void tearDown() throws Exception
	{
		TeaTestKit.close();
	}

	@Test
	public void theProcessorsUnlockLiftsTheProtection() throws Exception
	{
		G.setProtect(true);
		TeaTestKit.open(32);
		TeaStart start = (TeaStart)G.getObject("exc.tea.TeaStart");
		assertTrue(G.isProtected());

		// Edit, Unlock form, answered Yes
		EventQueue.invokeLater(() -> start.handleAction(new ActionEvent(start, 0, "UF1")));
		// The command was queued first with invokeLater, so it runs before this Yes, which
		// completes before the assertion reads the flag.
		EventQueue.invokeAndWait(() -> start.onChange(906, GUtil.YES, null, null));

		assertFalse(G.isProtected());
	}
}
