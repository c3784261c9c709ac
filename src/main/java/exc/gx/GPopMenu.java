package exc.gx;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//====================
// popup menu whose items send their message to an item or to the panel.
//===================
public class GPopMenu extends PopupMenu {
	//=
	public GPopMenu() {
		super();
	}
	//=
	public MenuItem add(String label, int msg) {
		return add(label, msg, null);
	}
	//=
	public MenuItem add(String label, int msg, GXItem target) {
		MenuItem mi = new MenuItem(label);
		mi.addActionListener(new ItemListener(this, msg, target));
		add(mi);
		return mi;
	}
	//=
	static class ItemListener implements ActionListener {
		private final GPopMenu outer;
		private final int msg_;
		private final GXItem target_;
		//=
		ItemListener(GPopMenu out, int msg, GXItem target) {
			outer = out;
			msg_ = msg;
			target_ = target;
		}
		//=
		public void actionPerformed(ActionEvent e) {
			// Without a target the message goes to the panel whose canvas holds the menu.
			String label = ((MenuItem)e.getSource()).getLabel();
			if (target_ != null) {
				target_.onChange(msg_, label, "", null);
			} else {
				((GXPanelCanvas)outer.getParent()).control_.onChange(msg_, label, "", null);
			}
		}
	}
}
