/*
 * Follows the forgotten-password path from the sign-on panel: the help panel, a name search in
 * FeHelpId, a pick in FeApp, then the confirmation. It checks both the box that is shown and the
 * mail that is sent.
 */
package exc.fe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

/**
 * The sign-on help: a forgotten password sent by mail.
 */
public class FeHelpTest
{
	@Test
	public void aForgottenPasswordIsMailedToThePersonPicked() throws Exception
	{
		FeLogon pan = FeTestKit.start();
		// what the links do when clicked: "Help is here" sends 700, the password's "here" 200
		EventQueue.invokeLater(() -> pan.onChange(700, "", "", null));
		GPanel help = FeTestKit.panel(FeHelp.class);
		EventQueue.invokeLater(() -> help.onChange(200, "", "", null));

		FeHelpId id = (FeHelpId)FeTestKit.showing("exc.fe.FeHelpId");
		FeTestKit.items(id, GEntry.class).get(0).setText("Smith");
		id.onChange(700, "Smith", null, null);
		FeTestKit.press(id, G.gs_("LUP"));
		FeTestKit.press(FeTestKit.showing("exc.fe.FeApp"), GPanel.OK);
		// OK on FeHelpId is pressed only once FeApp has closed.
		GTestKit.waitFor(() -> !G.getObject("exc.fe.FeApp").getPanel().isShowing());
		FeTestKit.press(id, GPanel.OK);

		assertNotNull(FeTestKit.box(G.gss_("RSW", G.gs_("PWD").toLowerCase())));
		assertTrue(FeTestKit.mail().contains("Your user id is jsmith"));
	}
}
