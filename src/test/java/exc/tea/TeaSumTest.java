/*
 * Builds a new report with a 300 card expense and a 200 cash expense, moves on to the summary
 * section and reads the amount printed beside each label. The second test raises the card payment
 * to 350 in the adjust dialog and expects the balance due to fall by the same 50.
 */
package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GRow;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GNumCalc;
import exc.gx.GPanel;
import exc.gx.GTestKit;
import exc.gx.GText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The summary section of the submit tab of a new report of jsmith's: 300.00 on his card, 200.00
 * in cash.
 */
public class TeaSumTest
{
	private TeaSum sum;

	@Before
	public void summary() throws Exception
	{
		TeaTestKit.newReport(TeaTestKit.signOn("jsmith", "john1"), "Boston trip", "Customer meeting");
		GRow card = TeaTestKit.exp("OTH", TeaTestKit.D1, 300, "CARD");
		card.setText(83, "371234567890001");
		TeaTestKit.expenses(card, TeaTestKit.exp("OTH", TeaTestKit.D1 + 1, 200, "CASH"));
		sum = (TeaSum)TeaTestKit.nextTo("exc.tea.TeaSum");
	}

	/**
	 * The amount shown on the summary row of the label.
	 */
	private String row(String label)
	{
		List<GText> texts = FeTestKit.items(sum, GText.class);
		// The loop stops one short of the end because each amount is the text right after its
		// label. Hidden labels are skipped, and a label that is not found gives null.
		for(int i = 0; i < texts.size() - 1; i++)
			if(texts.get(i).getText().equals(label) && texts.get(i).isVisible())
				return texts.get(i + 1).getText();
		return null;
	}

	@Test
	public void theSummaryShowsTheTotalAdjustmentsNetCardPaidAndBalanceDue() throws Exception
	{
		assertEquals("500.00", row(G.gs("EA01")));
		assertEquals("0.00", row(G.gs("EA02")));
		assertEquals("500.00", row(G.gs("EA03")));
		assertEquals("300.00", row(G.gs("EA04")));
		// The balance due label is DU2 with SYS@EMP filled in: a total of 500 less 300 paid by
		// card leaves 200.
		assertEquals("200.00", row(G.gss("DU2", G.vars.getText("SYS@EMP"))));
	}

	@Test
	public void adjustingTheCardPaymentMovesTheBalanceDue() throws Exception
	{
		FeTestKit.press(sum, G.gs("ADJ"));
		GPanel adjust = FeTestKit.panel(TccAdjust.class);
		FeTestKit.items(adjust, GNumCalc.class).get(0).setText("350");
		FeTestKit.press(adjust, GPanel.OK);
		GTestKit.waitFor(() -> !adjust.getPanel().isShowing());

		assertEquals("350.00", row(G.gs("EA04")));
		assertEquals("150.00", row(G.gss("DU2", G.vars.getText("SYS@EMP"))));
		// The report row keeps 50 in column 28, which is the 350 entered less the 300 charged.
		assertEquals(50, G.data.getRow("CLM").getNumber(28), 0);
	}
}
