/*
 * Fades an image toward white by moving each colour channel 60% of the way to the target and
 * keeping alpha unchanged.
 */
package exc.gx;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

/**
GXFadeFilter
Fades an image

 */
class GXFadeFilter extends RGBImageFilter
{
/* how much to fade */
private static final double percent = 0.6;
/* the background color */
private static final Color fadeto_ = Color.white;
private static final int tor_ = fadeto_.getRed();
private static final int tog_ = fadeto_.getGreen();
private static final int tob_ = fadeto_.getBlue();
/* the default color model */
private static final DirectColorModel cm_ =
(DirectColorModel)ColorModel.getRGBdefault();
public int filterRGB(int x, int y, int rgb)
{
int a = cm_.getAlpha(rgb);
int r = cm_.getRed(rgb);
int g = cm_.getGreen(rgb);
int b = cm_.getBlue(rgb);
// Only 40% of the distance to the target is kept; for a red of 55 against 255, 255 -
// (int)(200*0.4) gives 175.
if (r > tor_) r = tor_ + (int)((r-tor_)*(1 - percent));
else r = tor_ - (int)((tor_-r)*(1 - percent));
if (g > tor_) g = tog_ + (int)((g-tog_)*(1 - percent));
else g = tog_ - (int)((tog_-g)*(1 - percent));
if (b > tob_) b = tob_ + (int)((b-tob_)*(1 - percent));
else b = tob_ - (int)((tob_-b)*(1 - percent));
// The channels are packed back into default ARGB order.
return((a<<24) | (r<<16) | (g<<8) | (b));
}
}
