/*
 * Registers a new user through the sign-on panel's registration button. The test writes a
 * directory entry, fills the registration panel with the employee number, last name and country,
 * then walks the profile pages, adding a phone, to submission. The password the server mails is
 * read from the mail file and must then sign on through a separate GHost.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.client.GHost;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * New user registration from the sign-on panel, with SYS@REGFILL=Y.
 */
public class FeRegTest
{
	@Test
	public void aDirectoryEntryRegistersAndCanSignOn() throws Exception
	{
		// Written before FeTestKit.start, which creates the server over this data folder.
		FeTestKit.write("users/awong.txt", "first=Amy", "last=Wong", "empno=100200",
			"email=amy.wong@acme.example", "role=1", "approver=mjones", "profiles=EXPENSE,CRFMAIN",
			"lang=en_US", "company=ACME", "ctyid=840");
		FeTestKit.press(FeTestKit.start(), G.gs_q("NRG"));

		FeReg reg = (FeReg)FeTestKit.showing("exc.fe.FeReg");
		FeTestKit.items(reg, GEntry.class).get(0).setText("100200");
		FeTestKit.items(reg, GEntry.class).get(1).setText("Wong");
		FeTestKit.items(reg, GCombo.class).get(1).setText("United States");
		FeTestKit.press(reg, GPanel.OK);
		FeProfile prof = (FeProfile)FeTestKit.showing("exc.fe.FeProfile");
		FeTestKit.press(prof, G.gs_("NXT"));
		// Lets the second page be built before its entry is filled.
		GTestKit.sync();
		// the second page asks for the phone
		FeTestKit.items(prof.getProfilePanels()[1], GEntry.class).get(1).setText("617-555-0199");
		FeTestKit.press(prof, G.gs_("NXT"));
		FeTestKit.press(FeTestKit.showing("exc.fe.FeProfileE"), G.gs_("SRR"));
		FeTestKit.press(FeTestKit.box("User awong is registered"), GPanel.OK);

		assertNotNull(FeTestKit.box(G.gss_("RS2", "awong")));
		Matcher m = Pattern.compile("Your password is (\\w+)").matcher(FeTestKit.mail());
		// find must run before group; without a match, group throws IllegalStateException.
		m.find();
		assertEquals(0, new GHost("localhost", FeTestKit.server.socketPort()).logon("awong", m.group(1)));
	}
}
