package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.GList;
import exc.gx.GTestBase;
import exc.gx.GTestKit;

import java.awt.EventQueue;

import org.junit.Test;

public class TcpAttendeesTest extends GTestBase
{
	/**
	 * The panel handed the attendees and the options with message 1000, as TeaBusEnt does, then
	 * shown.
	 */
	private TcpAttendees show(GRow atts, String options) throws Exception
	{
		TeaTestKit.init();
		TcpAttendees pan = new TcpAttendees();
		pan.onChange(1000, atts, options, null);
		frame = GTestKit.show(pan);
		return pan;
	}

	/**
	 * The attendees of a saved expense are handed over before the panel's first showing, as
	 * TeaBusEnt does: their title and company show then too.
	 */
	@Test
	public void theFirstShowingListsTheTitleAndCompany() throws Exception
	{
		GRow atts = new GRow();
		atts.getRow(0).setText(1, "Ann Lee");
		atts.getRow(0).setText(2, "Buyer");
		atts.getRow(0).setText(3, "Acme");
		GList list = FeTestKit.items(show(atts, "N^Y^Y"), GList.class).get(0);

		assertEquals("Buyer", list.getText(0, 1));
		assertEquals("Acme", list.getText(0, 2));
	}

	/**
	 * Delete on a list sorted by name takes the selected attendee out of the expense's row.
	 */
	@Test
	public void deleteInTheSortedListRemovesTheSelectedAttendee() throws Exception
	{
		GRow atts = new GRow();
		atts.getRow(0).setText(1, "Zoe Park");
		atts.getRow(1).setText(1, "Ann Lee");
		TcpAttendees pan = show(atts, "N^N^N");
		GList list = FeTestKit.items(pan, GList.class).get(0);
		EventQueue.invokeAndWait(() -> list.sort(0, true));
		assertEquals("Ann Lee", list.getText(0, 0));
		EventQueue.invokeAndWait(() -> {
			list.select(0);
			pan.onChange(101);
		});

		assertEquals(1, atts.count());
		assertEquals("Zoe Park", atts.getRow(0).getText(1));
	}
}
