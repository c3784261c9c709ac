/*
 * Checks how a picture item takes its size from its image. Also checks how G.getImage finds
 * images, including while G.frame_ is only a plain hidden frame.
 */
package exc.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;
import java.awt.Image;

import org.junit.Test;

public class GPictureTest extends GTestBase
{
	@Test
	public void aPictureAddedWithNoSizeTakesTheImagesSize() throws Exception
	{
		GPicture pic = new GPicture("ques2.gif");
		frame = GTestKit.show(new GTestKit.Pan().put(5, 5, 0, 0, pic));

		Image im = G.getImage("ques2.gif");
		assertEquals(im.getWidth(null), pic.cx);
		assertEquals(im.getHeight(null), pic.cy);
		assertEquals(5 + im.getWidth(null), pic.right());
	}

	@Test
	public void aMissingImageLeavesThePictureEmpty() throws Exception
	{
		GPicture pic = new GPicture("nosuchimage");
		frame = GTestKit.show(new GTestKit.Pan().put(5, 5, 0, 0, pic));

		assertEquals(0, pic.cx);
	}

	@Test
	public void imagesAreFoundBeforeTheFirstFrameExists() throws Exception
	{
		GTestKit.init();
		// As at start-up, when static initialisers load images: only a plain hidden frame exists.
		Frame f = G.frame_;
		G.frame_ = new Frame();
		// The cached entry under stop2.gif is removed so the lookup of stop2 cannot be served from
		// the cache.
		G.imageHash_.remove("stop2.gif");
		try
		{
			assertNotNull(G.getImage("stop2"));
		}
		finally
		{
			G.frame_.dispose();
			// The earlier frame goes back in finally, so later tests see it whatever the assertion
			// did.
			G.frame_ = f;
		}
	}
}
