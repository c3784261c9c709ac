package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import org.junit.Before;
import org.junit.Test;

/**
 * Submitting a new report of jsmith's from the submit tab against the stand-in server.
 */
public class TccSubmTest
{
	@Before
	public void newReport() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
	}

	@Test
	public void aReportOverTheLimitGoesToItsApproverAndShowsSubmitted() throws Exception
	{
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 700, "CARD"), TeaTestKit.exp("OTH", TeaTestKit.D1 + 1, 612.40, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("john1", G.gs("SUB"));

		assertNotNull(FeTestKit.panel(TccSubP.class));
		assertTrue(FeTestKit.mail().contains("To: Mary K Jones <mary.jones@acme.example>\nDate"));
		assertEquals("SUBM", TeaTestKit.status("jsmith", "john1", "TEA000001"));
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", "TEA000001"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndNothingIsSent() throws Exception
	{
		int forms = TeaTestKit.workList("jsmith", "john1").count();
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 70, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("wrong", G.gs("SUB"));

		assertNotNull(FeTestKit.box(G.gs("IPP")));
		assertEquals(forms, TeaTestKit.workList("jsmith", "john1").count());
	}
}
