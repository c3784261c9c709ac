/*
 * Picks an expense type from a list: onOpen lists each TccExp whose code appears slash-delimited
 * in the string given to setData and selects the first. A mouse selection or the default button
 * closes with OK, and getData then returns the choice.
 */
package exc.tea;

import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GList;
import exc.gx.GPanel;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class TccExpCat extends GPanel {

    private GList lst1 = null;

    private String s_ = null;

    private TccExp te_ = null;

    /**
     * Set during onOpen's own select(0) so that the resulting 800 message does not close the
     * panel.
     */
    private boolean block_ = false;

    private void closeIt() {
	te_ = (TccExp) lst1.getSelectedObject();
	if (te_ != null) {
	    close(OK);
	}
    }

    private String[] formatLine(TccExp te) {
	String[] sa = new String[1];
	sa[0] = te.text_;
	return sa;
    }

    protected TccExp getData() {
	return te_;
    }

    /**
     * 800 comes from list selection and updates the parent's status; 900 comes from the default
     * button. closeIt closes only when an item is selected.
     */
    public boolean onChange(int id, Object data, Object source, Object more) {
	switch (id) {
	    case 800:
		te_ = (TccExp) lst1.getSelectedObject();
		if (te_ != null) {
		    ((TccExpense) getGPanel()).setStatus(te_);
		}
		if (!block_ && G.getEvent() instanceof MouseEvent) {
		    closeIt();
		}
		break;
	    case 900:
		closeIt();
		break;
	}
	return true;
    }

    public boolean onOpen() {
	lst1.removeAll();
	String s = s_;
	int xx = TccBase.exp.count();
	for (int ii = 0; ii < xx; ii++) {
	    TccExp te = TccBase.exp.get(ii);
	    // For example, "/HTL/ADV/" lists the types with codes HTL and ADV.
	    if (te != null
		    && s.indexOf(te.code_) != -1
		    && s.indexOf(new StringBuffer("/").append(te.code_)
			    .append("/").toString()) != -1) {
		lst1.add(formatLine(te), te);
	    }
	}
	setCursor(lst1);
	block_ = true;
	lst1.select(0);
	block_ = false;
	return true;
    }

    public void onStart() {
	lst1 = new GList();
	lst1.setBorder(Color.black);
	lst1.setMessage(800);
	lst1.addColumn(250, G.gs("F1"));
	add(1, 1, cx, cy - 1, lst1);
	GButtonGroup gbg = new GButtonGroup();
	add(gbg);
	GButton button = new GButton("");
	button.setMessage(900);
	// Placed off-screen as the group default, so the default action sends 900 without a visible
	// button.
	add(-100, -100, 10, 1, button);
	gbg.add(button);
	gbg.setDefault(button);
    }

    protected void setData(String s) {
	s_ = s;
    }
}
