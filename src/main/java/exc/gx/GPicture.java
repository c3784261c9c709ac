package exc.gx;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows an image. Like GDraw it is never a tab stop and takes no input.
 */
public class GPicture extends GXItem {

	private String gif_ = null;
	private Image im_ = null;

	public GPicture() {
		super(7);
		setTabable(false);
		setEnabled(false);
		setProtect(true);
		setTabClick(false);
	}

	public GPicture(String gif) {
		this();

		gif_ = gif;
	}

	/**
	 * Nothing is drawn while the image is missing.
	 */
	public void drawIt(Graphics g, boolean cursor) {
		if (im_ != null) g.drawImage(im_, x, y, getPanel());
	}

	public void itemAdded(GPanel pan) {
		// The image is loaded here, before the size is saved, so a picture added without a size
		// gets the image's size as its baseline.
		setP();
		super.itemAdded(pan);
	}

	private void setP() {
		if (gif_ == null || thePan_ == null) return;

		im_ = G.getImage(gif_);
		if (im_ != null && cx * cy == 0) {
			cx = im_.getWidth(null);
			cy = im_.getHeight(null);
		}
		repaint();
	}

	public void setPicture(String gif) {
		gif_ = gif;
		setP();
	}
}
