package exc.tea;

import static org.junit.Assert.assertEquals;

import exc.fe.FeTestKit;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Test;

/**
 * The expense types a user chose in his options (TccPref) as the ones he uses most.
 */
public class TccPrefTest
{
	@Test
	public void theChosenExpenseTypesAreRowsOfANewReport() throws Exception
	{
		// jsmith's options: the preset codes, sub-row 2 of OPTIONS in profile part 2
		Files.write(new File(FeTestKit.data(), "users/jsmith.txt").toPath(),
			Arrays.asList("profile.20.2.OPTIONS.2.0=HTL", "profile.20.2.OPTIONS.2.1=MEA"),
			StandardOpenOption.APPEND);

		TccSpreadItem grid = TeaTestKit.expenses().theSpread;

		assertEquals("HTL", grid.getRowCode(0));
		assertEquals("MEA", grid.getRowCode(1));
		assertEquals(2, grid.getEmptyRow());
	}
}
