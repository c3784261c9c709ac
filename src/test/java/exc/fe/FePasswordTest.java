/*
 * Writes a user whose password is marked expired and signs on as that user. It accepts the offered
 * change and fills the change panel with the old password and then the new one twice. The new
 * password is then proved by signing on with a separate GHost.
 */
package exc.fe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.client.GHost;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;

import java.util.List;

import org.junit.Test;

/**
 * A sign-on the server answers with 1123, password expired.
 */
public class FePasswordTest
{
	@Test
	public void expiredPasswordIsChangedInThePasswordPanel() throws Exception
	{
		// The file is written before FeTestKit.start, which creates the server over the data
		// folder.
		FeTestKit.write("users/ewood.txt", "password=old1", "first=Eve", "last=Wood", "role=1",
			"expired=Y", "profiles=EXPENSE,CRFMAIN", "lang=en_US");
		FeTestKit.signIn(FeTestKit.start(), "ewood", "old1");

		FeTestKit.press(FeTestKit.box(G.gs_q("DCN")), GPanel.YES);
		FePref4 pan = (FePref4)FeTestKit.showing("exc.fe.FePref4");
		List<GEntry> e = FeTestKit.items(pan, GEntry.class);
		e.get(0).setText("old1");
		e.get(1).setText("newpw7");
		e.get(2).setText("newpw7");
		FeTestKit.press(pan, G.gs("SPC"));

		assertNotNull(FeTestKit.box(G.gs("YPR")));
		// logon returns 0 on success, as FeTestKit.host also expects.
		assertEquals(0, new GHost("localhost", FeTestKit.server.socketPort()).logon("ewood", "newpw7"));
	}
}
