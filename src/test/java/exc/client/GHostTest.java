package exc.client;

import static org.junit.Assert.assertEquals;

import exc.fe.FeTestKit;

import org.junit.Test;

/**
 * The host's calls against the stand-in server.
 */
public class GHostTest
{
	/**
	 * Two threads call at once on the one host, as a panel's save thread and the work list's do.
	 */
	@Test
	public void callsFromTwoThreadsShareTheHost() throws Exception
	{
		GHost h = FeTestKit.host("jsmith", "john1");
		int[] failed = new int[1];
		Thread other = new Thread(() -> {
			for(int i = 0; i < 20; i++)
				if(h.getPrep("XXX") != 0)
					failed[0]++;
		});
		other.start();
		for(int i = 0; i < 20; i++)
			if(h.getWorkList("jsmith") != 0)
				failed[0]++;
		other.join();

		assertEquals(0, failed[0]);
	}
}
