/*
 * Reports made for another user: one by a preparer, two by a submitter whose user file is written
 * once before the tests. newReportFor opens the work list's preparing dialog, picks the first
 * person offered and names the report; each test then adds one card expense, moves to the submit
 * tab and signs with the acting user's password. Status is read by signing on as the owner or the
 * approver through TeaTestKit.status, so the report id is taken from the claim row before that.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.client.GHost;
import exc.com.GRow;
import exc.fe.FeList;
import exc.fe.FePrep;
import exc.fe.FeProfile;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reports made by others for jsmith: prepared by his preparer pbrown, or submitted for him.
 */
public class TccPrepareTest
{
	@BeforeClass
	public static void submitter() throws Exception
	{
		// The prep.1.0.* entries, one row of five parts, give the single person this submitter may
		// act for, which is why newReportFor can take row 0.
		FeTestKit.write("users/lgray.txt", "password=lisa1", "first=Lisa", "last=Gray", "empno=100008",
			"email=lisa.gray@acme.example", "role=1", "approver=mjones", "profiles=EXPENSE,CRFMAIN",
			"lang=en_US", "ctyid=840", "company=ACME", "profile.15=840", "prep.1.0.0=jsmith",
			"prep.1.0.1=John", "prep.1.0.2=Q", "prep.1.0.3=Smith", "prep.1.0.4=S");
	}

	/**
	 * Presses the work list's button for preparing (P) or submitting (S) for someone, picks jsmith
	 * and names the new report.
	 */
	private static void newReportFor(FeList list, String type) throws Exception
	{
		// Posted without waiting, since the dialog this opens is answered from this thread right
		// after.
		EventQueue.invokeLater(() -> list.onChange(700, null, null, type));
		GPanel prep = FeTestKit.panel(FePrep.class);
		GList people = FeTestKit.items(prep, GList.class).get(0);
		EventQueue.invokeAndWait(() -> people.select(0));
		FeTestKit.press(prep, GPanel.OK);
		TeaTestKit.name("Boston trip", "Customer meeting");
	}

	@Test
	public void aPreparedReportGoesToItsOwnerWhoSubmitsIt() throws Exception
	{
		newReportFor(TeaTestKit.signOn("pbrown", "pat1"), "P");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 80, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("pat1", G.gs("SUB"));
		assertNotNull(FeTestKit.panel(TccSubP.class));
		// Read now, while the claim row is still the submitted report, before later sign-ons load
		// other data.
		String id = G.data.getRow("CLM").getText(0);
		// Signed by the preparer only, the report waits for its owner and has not reached the
		// approver.
		assertEquals("PREP", TeaTestKit.status("jsmith", "john1", id));

		TeaTestKit.open(TeaTestKit.signOn("jsmith", "john1"), id);
		TeaTestKit.nextTo("exc.tea.TccSubm");
		// The owner signs with his own password; only after this does the approver see it as
		// active.
		TeaTestKit.sign("john1", G.gs("SUB"));
		assertNotNull(FeTestKit.panel(TccSubP.class));
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", id));
	}

	@Test
	public void aReportSubmittedForSomeoneIsHisAndGoesToHisApprover() throws Exception
	{
		newReportFor(TeaTestKit.signOn("lgray", "lisa1"), "S");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 80, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("lisa1", G.gs("SUB"));
		assertNotNull(FeTestKit.panel(TccSubP.class));
		String id = G.data.getRow("CLM").getText(0);

		// Submitted for him, the report skips the owner's signature: he sees it submitted and his
		// approver already has it active.
		assertEquals("SUBM", TeaTestKit.status("jsmith", "john1", id));
		assertEquals("ACTV", TeaTestKit.status("mjones", "mary1", id));
	}

	/**
	 * jsmith adds a city to his Lists (which saves his profile); a report lgray then submits for
	 * him leaves it there.
	 */
	@Test
	public void aReportSubmittedForSomeoneKeepsTheCitiesHeAddedToHisLists() throws Exception
	{
		// The profile is read and saved straight through the host, so the added city is stored
		// before the submitter starts.
		GHost host = FeTestKit.host("jsmith", "john1");
		host.getProfile("jsmith");
		GRow profile = (GRow)host.getResult();
		GRow city = new GRow();
		city.setDate(0, TeaTestKit.D1);
		city.setText(1, "Tulsa");
		// A LOC row in profile part 2 with a date in column 0 and the city in column 1.
		FeProfile.getPart(profile, 2).getRow("LOC").addRow(city);
		host.saveProfile("jsmith", profile);

		newReportFor(TeaTestKit.signOn("lgray", "lisa1"), "S");
		TeaTestKit.expenses(TeaTestKit.exp("OTH", TeaTestKit.D1, 80, "CARD"));
		TeaTestKit.nextTo("exc.tea.TccSubm");
		TeaTestKit.sign("lisa1", G.gs("SUB"));
		assertNotNull(FeTestKit.panel(TccSubP.class));
		host.getProfile("jsmith");
		// Read again after the submit, the city is still in part 2, so submitting for him did not
		// write back an older profile.
		assertNotNull(FeProfile.getPart((GRow)host.getResult(), 2).getRow("LOC").findRow(1, "Tulsa"));
	}
}
