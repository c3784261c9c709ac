package exc.gx;

import exc.com.GField;

/**
 *	Entry field supporting numbers; the number is right justified and its decimals live in
 *	the field.
 */

public class GNumber extends GEntry {
	private boolean		positive_ =	false;

	public GNumber() {
		this(null);
	}
	public GNumber(GField numberField) {
		this(1, numberField);
	}
	protected GNumber(int type, GField f) {
		super(type, f);
		justify_ = 3;
	}
	public final int getDecimal() {
		return getDF().getDecimal();
	}
	/**
	 * A number is blank while it is zero, as its field is.
	 */
	public boolean isBlank() {
		return getDF().isBlank();
	}
	public final boolean isPositive() {
		return positive_;
	}
	public final void setDecimal(int dec) {
		getDF().setDecimal(dec);
	}
	public final void setNumber(double d) {
		getDF().setNumber(d);
		if (thePan_ != null)
			repaint();
	}
	/**
	 * A positive number refuses a minus sign.
	 */
	public final void setPositive(boolean positive) {
		positive_ = positive;
	}
}
