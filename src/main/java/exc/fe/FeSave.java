/*
 * Shows a message dialog that can carry one extra checkbox offering to save to a private folder.
 * The checkbox is added and the dialog made 18 pixels taller only when check is true. isPool
 * reports true only when the checkbox is on the dialog and its text differs from "X".
 */
package exc.fe;

import exc.gx.GCheckbox;
import exc.gx.GMessage;

public class FeSave extends GMessage {

	private GCheckbox off = null;
	private boolean check = false;

	public FeSave(String title, int icon, String text, int buttons,
		      boolean check) {
		super(title, icon, text, buttons);

		this.check = check;
		if (check) setSize(cx, cy + 18);
	}

	/**
	 * findItem returns -1 when the checkbox was never added, which happens when check is false.
	 */
	public boolean isPool() {
		return(findItem(off)!=-1 && !off.getText().equals("X"));
	}

	public void onStart() {
		super.onStart();

		off = new GCheckbox();
		off.setMessage(500);
		if (check) add(60, cy - 60, off);
		off.setLabel("save to my private folder");
		off.setProtectPanel(false);
	}
}
