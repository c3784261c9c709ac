/*
 * Runs a pop-up four-function calculator. Typed keys and button clicks both become message 100
 * carrying one label, and onChange keeps a running total with a pending operator while ent_ shows
 * the current entry. onStart builds the display and 21 buttons, and onOpen resets the arithmetic
 * state. Enter sets good_ and closes with OK, so getResult returns the shown text; Escape or
 * Alt+Up/Down closes with CANCEL. setItem must supply it_ before an operator is applied, because
 * its getDecimal sets the rounding.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;

public class GCalc extends GPanel
{
	private GNumCalc						it_			= null;
	private boolean						good_			= false;

	private GText							ent_			= null;
	private static GVector				buts_			= null;

	private static final int			xMargin_		= 5;
	private static final int			yMargin_		= 30;
	private static final int			cySpace_		= 5;
	private static final int			cxSpace_		= 4;
	private static final int			cxCell_		= 29;
	private static final int			cyCell_		= 23;
	private static final int			cyHeader_	= 0;
	private static final int			cxHeader_	= 6;
	/**
	 * Button labels in creation order. The first 16 fill a four-by-four grid and the other five
	 * fill the two rows below.
	 */
	private static String[]				chars_		= {
																"C", "CE", "<", "+/-", "7", "8", "9", "/", "4",
																"5", "6", "x", "1", "2", "3", "-", "0", ".", "+",
																GPanel.ENTER, "="};
	/**
	 * Index per label into the color list built in onStart: 0 is G.COLOR_SELECTED with the bold
	 * font, 1 is dark red, 2 is black, and both 1 and 2 use the plain font.
	 */
	private static final int			colors_[]	=
															{
																1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0,
																1, 1, 2, 2};

	public GCalc()
	{
		super(true);
		setSize(148, 202);
	}

	private boolean checkBig(double n)
	{
		// Totals above 1e11 show message 12 and run a full clear, then return false so the caller
		// stops before writing the display.
		if(n > 100000000000.0)
		{
			errorBox(GTextMsg.getText(12));
			onChange(100, "C", null, null);
			return false;
		}
		return true;
	}

	protected String getResult()
	{
		return good_ ? ent_.getText() : null;
	}

	public boolean handleKeyEvent(KeyEvent e)
	{
		// Characters are matched first, so digits, operators and C go by character. 'X' becomes
		// lowercase 'x' because the multiply label is "x". Any other key falls through to its key
		// code.
		char key = Character.toUpperCase(e.getKeyChar());
		boolean conv = false;

		if(key == 'X')
		{
			key = 'x';
		}

		if("C0123456789/x-+.=".indexOf(key) != -1)
		{
			onChange(100, String.valueOf(key), null, null);
			conv = true;
		}
		else
		{
			switch(e.getKeyCode())
			{
			case KeyEvent.VK_BACK_SPACE:
				onChange(100, "<", null, null);
				conv = true;
				break;

			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_UP:
				if((e.getModifiers() & KeyEvent.ALT_MASK) > 0)
				{
					close(GPanel.CANCEL);
				}
				break;

			case KeyEvent.VK_ENTER:
				onChange(100, GPanel.ENTER, null, null);
				conv = true;
				break;

			case KeyEvent.VK_ESCAPE:
				close(GPanel.CANCEL);
				return false;
			}
		}

		if(conv)
		{
			return false;
		}
		return false;
	}

	/**
	 * numBuffer_ is the running total and lastOp_ the pending operator (a space when none).
	 * numEntered_ records a number typed since the last operator, and fResetInput_ makes the next
	 * digit start a new entry.
	 */
	private double	numBuffer_	= 0;
	private boolean	fResetInput_	= false;
	private char		lastOp_;
	private boolean	numEntered_	= false;
	/**
	 * Typing 1, 2, +, 3, = runs like this. The digits append to "12". Then + finds no pending
	 * operator, so numBuffer_ becomes 12 and lastOp_ '+'. Next, 3 replaces the entry because
	 * fResetInput_ is set. Finally = adds 3, rounds, shows 15 and clears lastOp_.
	 */
	public final boolean onChange(int msg, Object obj_, Object obj2_, Object obj3_)
	{
		switch(msg)
		{
		case 100: // key typed or button text
			String conString = getText(obj_);

			char conStrChar = conString.charAt(0);

			double typed = 0;
			boolean eq = false;

			if(conString.equals(GPanel.ENTER))
			{
				good_ = true;
				close(GPanel.OK);
				return true;
			}
			else if(conString.equals("+/-"))
			{
				conString = GUtil.f(-1 * GUtil.str2num(ent_.getText()));
				ent_.setText(conString);
				numEntered_ = true;
				return true;
			}
			else if(conStrChar == 'C')
			{
				// Only "C" also drops the total and the pending operator; "CE" clears just the
				// entry.
				if(conString.length() == 1)
				{
					numBuffer_ = 0;
					lastOp_ = ' ';
				}

				ent_.setText("");
				return true;
			}
			if(conStrChar == '<')
			{
				String b;

				int bl;
				b = ent_.getText();
				bl = b.length();
				if(bl > 0)
				{
					b = b.substring(0, bl - 1);
				}
				ent_.setText(b);
				return true;
			}
			else
			{
				switch(conStrChar)
				{
				case '=':
				case '-':
				case '+':
				case '/':
				case 'x':
					if(!numEntered_)
					{
						// nothing entered since the last operator: just remember the new one
						if(conStrChar != '=')
						{
							lastOp_ = conStrChar;
						}
						return true;
					}
					// The shown entry becomes the operand. With no pending operator it simply
					// becomes the total.
					conString = ent_.getText();
					typed = GUtil.str2num(conString);
					eq = true;
					fResetInput_ = true;
					numEntered_ = false;

					if(lastOp_ == ' ')
					{
						numBuffer_ = typed;
					}
					break;

				default:
					numEntered_ = true;
					if(fResetInput_)
					{
						// The first digit after an operator replaces the shown result, because
						// conString is then only the typed character.
						fResetInput_ = false;
					}
					else
					{
						String srcStr = ent_.getText();
						// A second decimal point is refused with a beep.
						if(conStrChar == '.' && srcStr.indexOf('.') != -1)
						{
							GUtil.beep();
							return true;
						}
						conString = srcStr + conStrChar;
					}
					break;
				}

				if(eq)
				{
					switch(lastOp_)
					{
					case '-':
						numBuffer_ -= typed;
						break;
					case '+':
						numBuffer_ += typed;
						break;

					case 'x':
						numBuffer_ *= typed;
						break;
					case '/':
						if(typed == 0)
						{
							typed = 1;
						} // division by zero is treated as division by one
						numBuffer_ /= typed;
						break;
					}
					// it_ sets how many decimals the total keeps.
					numBuffer_ = GUtil.round(numBuffer_, it_.getDecimal());
				}

				// lastOp_ still holds the previous operator here. After an operator with one
				// pending, the total is shown; otherwise the entry itself is checked for size.
				if("+-x/=".indexOf(conStrChar) != -1 && (lastOp_ != ' '))
				{
					if(!checkBig(numBuffer_))
					{
						break;
					}
					conString = GUtil.f(numBuffer_);
				}
				else if(!checkBig(GUtil.str2num(conString)))
				{
					break;
				}

				if(eq)
				{
					// '=' ends the chain, while any other operator becomes pending for the next
					// operand.
					lastOp_ = conStrChar == '=' ? ' ' : conStrChar;
				}

				// An entry wider than the display is treated like an overflow: error message and
				// full clear.
				if(stringWidth(ent_, conString) > ent_.cx - xMargin_)
				{
					errorBox(GTextMsg.getText(12));
					onChange(100, "C", null, null);
					return false;
				}
				ent_.setText(conString);

			}
			break;

		case 101: // calculator button pressed
			// Each button's object is the button itself, so its label goes down the same path as a
			// typed key.
			onChange(100, ((GButton)obj3_).getText(), null, null);
			break;
		}
		return true;
	}

	public boolean onClose(Object obj)
	{
		// good_ holds only when the panel closes with OK, and key capture is released.
		good_ = ((String)obj).equals(GPanel.OK);

		setCaptureKeys(false);
		return true;
	}

	/**
	 * Each opening starts with an empty entry and no total.
	 */
	public boolean onOpen()
	{
		numBuffer_ = 0;
		fResetInput_ = false;
		lastOp_ = ' ';
		numEntered_ = false;
		ent_.setText("");

		setTitle(G.gs_("CUL"));

		setCaptureKeys(true);
		return true;
	}

	public final void onStart()
	{
		ent_ = new GText();
		ent_.setFont(G.getFont("Helvetica", Font.PLAIN, 13));
		ent_.setBackground(Color.black);
		ent_.setForeground(Color.yellow);
		ent_.setJustify(3);
		ent_.setBorderStyle(5);
		int b = 9;
		// The display spans the panel width less 9 pixels on each side.
		add(b, 1, cx - b * 2, 22, ent_);

		buts_ = new GVector(20);

		Font f[] = new Font[2];
		f[0] = G.getFont("Helvetica", Font.BOLD, 12);
		f[1] = G.getFont("Helvetica", Font.PLAIN, 12);

		int x;

		GButton but;
		GVector col = new GVector(3);
		col.addElement(G.COLOR_SELECTED);
		col.addElement(Color.red.darker());
		col.addElement(Color.black);

		int bcx;

		for(x = 0; x < 21; x++)
		{
			but = new GButton(chars_[x]);

			b = colors_[x];
			Color col0 = (Color)col.elementAt(b);
			bcx = 29;
			if(x == 16)
			{
				bcx = 62;
			}
			else if(x == 19)
			{
				bcx = 95;
				but.addImage(G.getImage("renter.gif"), 2);
			}
			but.setBorder(Color.black);
			but.setTabable(false);
			but.setBorderLines(1);
			// Digits (color index 0) are bold; operators and commands are plain.
			but.font_ = f[colors_[x] == 0 ? 0 : 1];
			but.frontColor_ = col0;
			// Making the button its own object is what message 101 in onChange relies on.
			but.setObject(but);
			but.setMessage(101);
			buts_.addElement(but);
		}

		for(x = 0; x < 16; x++)
		{
			but = (GButton)buts_.elementAt(x);
			// Cell x goes to column x%4 and row x/4, 33 pixels apart across and 28 down. For
			// example, cell 5 ("8") lands at 44, 57.
			add(11 + x % 4 * 33, 30 + x / 4 * 28 - 1, cxCell_, cyCell_, but);
		}
		// last row: wide "0" and wide enter button skip grid cells
		for(int xx = 16; xx < 24;)
		{
			// x is the button index and xx the grid cell. "0" takes cell 16 across two cells, so
			// "." goes to 18 and "+" to 19. Enter takes cell 20 across three cells, so "=" goes to
			// cell 23, at 110, 169.
			but = (GButton)buts_.elementAt(x);
			int ax = 11 + xx % 4 * 33;
			int ay = 30 + xx / 4 * 28 - 1;
			int acx = cxCell_;
			if(x == 16)
			{
				acx = 62;
			}
			else if(x == 19)
			{
				acx = 95;
			}
			add(ax, ay, acx, cyCell_, but);
			if(xx == 16)
			{
				xx = 17;
			}
			else if(xx == 20)
			{
				xx = 22;
			}
			x++;
			xx++;
		}
	}

	protected void setItem(GNumCalc it)
	{
		it_ = it;
	}

}
