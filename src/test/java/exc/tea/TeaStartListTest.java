/*
 * Rewrites the TOOLBAR line of the test data's P_EXPENSE configuration to N~N before a new report
 * opens. It then gives the View as list command and checks that the first list on the expense tab
 * is visible.
 */
package exc.tea;

import static org.junit.Assert.assertTrue;

import exc.fe.FeTestKit;
import exc.gx.G;
import exc.gx.GList;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The expense list view (ELIST) of a report shown without a toolbar (TOOLBAR=N).
 */
public class TeaStartListTest
{
	@Test
	public void viewAsListFromTheMenuShowsTheListWithoutAToolbar() throws Exception
	{
		File cfg = new File(FeTestKit.data(), "config/P_EXPENSE.txt");
		// Only lines starting with TOOLBAR= change, and the file is written back in place and not
		// restored here.
		List<String> lines = Files.readAllLines(cfg.toPath()).stream()
			.map(s -> s.startsWith("TOOLBAR=") ? "TOOLBAR=N~N" : s).collect(Collectors.toList());
		Files.write(cfg.toPath(), lines);
		TccSpread sp = TeaTestKit.expenses();
		TeaStart start = (TeaStart)G.getObject("exc.tea.TeaStart");

		// View, View as list
		EventQueue.invokeAndWait(() -> start.handleAction(new ActionEvent(start, 0, "VEA")));

		assertTrue(FeTestKit.items(sp, GList.class).get(0).isVisible());
	}
}
