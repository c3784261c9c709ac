package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.fe.FeList;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GTestKit;
import exc.gx.GXItem;
import exc.gx.GXTextField;
import exc.gx.GYesNo;

import java.awt.Component;
import java.util.List;

import org.junit.Test;

/**
 * The car of jsmith's profile, on the page after the first.
 */
public class TeaProfileTest
{
	private TeaProfile prof;

	/** Clicks the field and types the text into the input the click put there. */
	private void type(GXItem field, String text) throws Exception
	{
		GTestKit.click(prof, field);
		GTestKit.waitFor(() -> prof.getFocusItem() == field);
		for(Component c : prof.getPanel().getComponents())
			if(c instanceof GXTextField && c.isVisible())
				GTestKit.type(c, text);
	}

	@Test
	public void thePlateAndMilesTypedStayWhenTheirFieldsAndTheCompanyCarFieldAreLeftUnchanged() throws Exception
	{
		FeList list = TeaTestKit.signOn("jsmith", "john1");
		G.postMessage(list, 600, null, null, null);
		FeTestKit.press(FeTestKit.showing("exc.fe.FeProfile"), G.gs_("NXT"));
		prof = (TeaProfile)FeTestKit.panel(TeaProfile.class);
		List<GEntry> e = FeTestKit.items(prof, GEntry.class);
		// the plain entries: employee number, phone, department, plate
		e.removeIf(f -> f.getClass() != GEntry.class);
		GEntry plate = e.get(e.size() - 1);
		GNumber miles = FeTestKit.items(prof, GNumber.class).get(0);
		type(plate, "4711ZZ");
		type(miles, "1234");
		// back past the plate and the company-car field, neither changed, to the phone
		GTestKit.click(prof, plate);
		GTestKit.click(prof, FeTestKit.items(prof, GYesNo.class).get(0));
		GTestKit.click(prof, e.get(1));
		GTestKit.sync();

		assertEquals("4711ZZ", plate.getText());
		assertEquals(1234, miles.getNumber(), 0);
	}
}
