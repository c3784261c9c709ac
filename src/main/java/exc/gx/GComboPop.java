package exc.gx;

public class GComboPop extends GCombo {
	/**
	 * The popup can be reached by Tab only while it is shown.
	 */
	public final boolean isTabable() {
		return isVisible();
	}

	public boolean setFocus(boolean b) {

		if (!b) { // if not focus, then disappear!
			super.setVisible(false);
		}

		return super.setFocus(b);
	}

	public final void setSubVisible(Object src, boolean b) {
		// Set back to blank if we're now invisible if changed.
		if (b != isListVisible() && b == false) {
			getGPanel().onChange(msg_, "", "", null);
		}
		super.setSubVisible(src, b);
	}
}
