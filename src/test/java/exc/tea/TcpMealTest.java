package exc.tea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import exc.com.GUtil;
import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GTestKit;

import org.junit.Test;

/**
 * A meal with attendees entered on the expense tab of a new report.
 */
public class TcpMealTest
{
	@Test
	public void aMealOverTheLimitTakesItsAttendeesInTheAttendeeDialog() throws Exception
	{
		TccExpense e = TeaTestKit.startExpense(TeaTestKit.expenses(), "MEA", G.today() - 3);
		e.fAmt.setText("60");
		TcpMeal meal = (TcpMeal)e.getExpenseObject(TccBase.exp.get("MEA").index);
		meal.onChange(10021, "", "", null);
		meal.onChange(15000, GUtil.YES, "", null);
		// the Attendees button; its thread takes the attendees into the meal once the dialog closes
		Thread attendees = e.postMessage(20002);

		TcpAttendees att = (TcpAttendees)FeTestKit.panel(TcpAttendees.class);
		assertNotNull(att);
		GCombo name = FeTestKit.items(att, GCombo.class).get(0);
		// typed once the cursor is in the name: a click on Enter takes the field it leaves
		GTestKit.waitFor(() -> att.getFocusItem() == name);
		name.setText("Ben Wright");
		att.onChange(400);
		FeTestKit.press(att, G.gs_("ENT"));
		GTestKit.sync();
		FeTestKit.press(att, GPanel.CLOSE);
		attendees.join(30000);
		assertEquals("Ben Wright", e.drExp.getRow(TcpMeal.MEAATTENDEES).getRow(0).getText(1));
	}
}
