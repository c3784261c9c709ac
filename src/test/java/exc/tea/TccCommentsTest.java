package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GTextArea;

import org.junit.Test;

/**
 * A note on one expense of a new report.
 */
public class TccCommentsTest
{
	@Test
	public void aNoteOnAnExpenseTakesTheExpenseAsItsSubject() throws Exception
	{
		double day = G.today() - 3;
		TccExpense e = TeaTestKit.startExpense(TeaTestKit.expenses(), "OTH", day);
		// typed once the cursor has left the expense type for the description: leaving the type
		// sets the expense up again, which clears what was typed before
		GTestKit.waitFor(() -> e.getFocusItem() instanceof GTextArea);
		e.fAmt.setText("40");
		// the Notes button of the expense, whose thread ends once the notes are taken
		Thread notesDone = e.postMessage(22100);
		TccComments notes = (TccComments)FeTestKit.panel(TccComments.class);
		FeTestKit.items(notes, GTextArea.class).get(0).setText("Shared cab");
		FeTestKit.press(notes, G.gs_("ENT"));
		FeTestKit.press(notes, GPanel.CLOSE);
		notesDone.join(30000);

		GRow note = G.data.getRow("CMT").getRow(0);
		assertEquals(G.gss("ON1", new String[] {"Other", GUtil.lang.formatDate(day, false), "40.00"}),
			note.getText(0));
		assertEquals("Shared cab", note.getText(2));
	}
}
