/*
 * Shows an input field's value as an AWT checkbox, where "X" means checked and any other text
 * means unchecked. The item text holds the value and checkbox_ mirrors it. setText and drawIt push
 * the text into the checkbox state. itemStateChanged pushes a user click back into the text and
 * lets the panel veto it. itemAdded places checkbox_ in the panel, wires its listeners and sizes
 * it from the label; before that, setLabel only stores the label.
 */
package exc.gx;

import exc.com.GField;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class GCheckbox extends GXBaseInput implements ItemListener, MouseListener, MouseMotionListener
{
	private CheckField	checkbox_	= null;
	private String			label_		= "";

	/**
	 * Extra pixels of height added by setLabel when G.isOS(3) holds.
	 */
	private static int		fudge_		= G.isOS(3) ? 4 : 0;

	public GCheckbox()
	{
		this(null);
	}

	public GCheckbox(GField field)
	{
		super(104, field);
		checkbox_ = new CheckField(this);
	}

	public final void drawIt(Graphics g, boolean accurate)
	{
		checkbox_.setState(getText_().equals("X"));
	}

	public final String getValue()
	{
		return checkbox_.getState() ? "X" : " ";
	}

	public final void itemAdded(GPanel pan)
	{
		getPanel().add(checkbox_, -1);
		setLabel(label_);
		// Keys go to the panel's listener. With focus traversal keys disabled, Tab arrives as a
		// key event instead of moving AWT focus.
		checkbox_.addKeyListener(thePan_.getKeyListener());
		checkbox_.setFocusTraversalKeysEnabled(false);
		checkbox_.addItemListener(this);
		checkbox_.addMouseListener(this);
		checkbox_.addMouseMotionListener(this);

		checkbox_.setEnabled(editableTemp_);
		super.itemAdded(pan);
		// Runs after the base class registers the item, so the box state matches the current text.
		setValue(getText_());
	}

	public final void itemStateChanged(ItemEvent event)
	{
		boolean newState = (event.getStateChange() == ItemEvent.SELECTED);
		String newValue = newState ? "X" : " ";
		setText(newValue);
		boolean saveValue = true;
		// Focus is read before onChange. The cursor moves to this box only if the handler left
		// focus where it was and this box lacks focus.
		GXItem focusItem = getGPanel().focusItem_;
		// the panel may reject the change; then restore the previous state
		if(msg_ != -1 && !thePan_.onChange(msg_, newValue, "", getObject()))
		{
			// A vetoed change restores both the text and the box to the previous state.
			setText(!newState ? "X" : " ");
			checkbox_.setState(!newState);
			saveValue = false;
		}
		if(saveValue && !gotFocus_ && focusItem == getGPanel().focusItem_)
		{
			thePan_.setCursor(this);
		}
	}

	public void mouseClicked(MouseEvent event)
	{}

	public void mouseDragged(MouseEvent event)
	{
		G.event_ = event;
		G.setFlyOff(true);
		G.startTip(false);
	}

	public void mouseEntered(MouseEvent event)
	{
		G.event_ = event;
		G.startTip(true);
	}

	public void mouseExited(MouseEvent event)
	{
		G.event_ = event;
	}

	public void mouseMoved(MouseEvent event)
	{
		G.event_ = event;
		G.mouseMoved(this, event);
		G.setFlyOff(true);
		Point p = checkbox_.getLocation();
		// Event coordinates are relative to the checkbox; adding its location turns them into
		// panel coordinates.
		event.translatePoint(p.x, p.y);
		getGPanel().setMousePos(event.getX(), event.getY());
	}

	public final void mousePressed(MouseEvent event)
	{
		G.event_ = event;
		if(gotFocus_)
		{
			return;
		}

		// A press on an unfocused box first moves the panel's focus to it.
		thePan_.moveFocus(this, thePan_.findItem(this));
	}

	public void mouseReleased(MouseEvent event)
	{
		G.event_ = event;

	}

	protected final void resetCursorExit()
	{
		checkbox_.requestFocus();
		checkbox_.setVisible(true);
	}

	public final void setBounds(int x, int y, int cx, int cy)
	{
		if(checkbox_ != null)
		{
			checkbox_.setBounds(x, y, cx, cy);
		}
		super.setBounds(x, y, cx, cy);
	}

	protected void setEditableTemp(boolean enable)
	{
		super.setEditableTemp(enable);
		checkbox_.setEnabled(!isProtected());
	}

	public final void setEnabled(boolean enable)
	{
		checkbox_.setEnabled(enable);
		super.setEnabled(enable);
	}

	public final boolean setFocus(boolean set)
	{
		if(!super.setFocus(set))
		{
			return false;
		}

		// On losing focus, the shared input field takes keyboard focus back. On gaining focus, the
		// field is hidden.
		GXTextField item = getInput();
		if(!set)
		{
			item.requestFocus();
		}
		else
		{
			G.setFlyOff();
			item.setVisible(false);
		}
		return true;
	}

	public void setFont(Font font)
	{
		checkbox_.setFont(font);
	}

	public final void setLabel(String label)
	{
		label_ = label;

		if(thePan_ != null && label != null)
		{
			// Width is the label's pixel width plus the minimum width of an unlabeled checkbox.
			// For example, a 40-pixel label with a 20-pixel box gives 60.
			int cPixDif = checkbox_.getFontMetrics(checkbox_.getFont()).stringWidth(label);
			checkbox_.setLabel("");
			Dimension size = checkbox_.getMinimumSize();
			setBounds(x, y, cPixDif + size.width,
					size.height + fudge_);

			checkbox_.setLabel(label);
		}
	}

	protected final void setLocation(int x, int y)
	{
		if(checkbox_ != null)
		{
			checkbox_.setLocation(x, y);
		}
		super.setLocation(x, y);
	}

	protected final void setPeerVisible(boolean isVisible)
	{
		checkbox_.setVisible(isVisible);
	}

	public final void setProtect(boolean enable)
	{
		super.setProtect(enable);
		checkbox_.setEnabled(!enable);
	}

	public void setProtectPanel(boolean enable)
	{
		super.setProtectPanel(enable);
		checkbox_.setEnabled(!isProtected());
	}

	public final void setText(String text)
	{
		super.setText(text);
		setValue(text);
	}

	public final void setValue(String value)
	{
		try
		{
			// Null or empty text counts as unchecked; only exactly "X" checks the box.
			boolean blah = (value == null)
					|| (value.length() == 0) ? false
					: value.equals("X");
			checkbox_.setState(blah);
		}
		catch(Exception jiom)
		{}
	}

	public final void setVisible(boolean isVisible)
	{
		checkbox_.setVisible(isVisible);
		super.setVisible(isVisible);
	}

	/**
	 * The AWT peer component, which keeps a reference to the GCheckbox it belongs to.
	 */
	static class CheckField extends Checkbox
	{
		private final GCheckbox owner;

		CheckField(GCheckbox cb_)
		{
			super();
			owner = cb_;
		}

		@Override
		/** isFocusable() follows this since JDK 1.4: false refused the focus, no key came in */
		public boolean isFocusTraversable()
		{
			return true;
		}
	}

}
