/*
 * Implements an AWT panel that edits text by hand from key and mouse events, as a single-line
 * field or a multi-line area, and paints through one off-screen image. setItem binds the panel to
 * an entry item and loads its mask, picture, decimals and exit flags. Many of those settings are
 * static, so every instance shares them, and setItem must run for the item being edited before
 * keys are handled. keyPressed moves the caret and selection or inserts a character. Masked input
 * is edited in the shared szText array through shiftLeft and shiftRight, numeric input is reparsed
 * and right-aligned by checkAndSetValue, and rejected input goes to showError.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import netscape.security.PrivilegeManager;

/**
 * Positions are character indexes into text_: caret_ is the insertion point, and minSel_ up to but
 * not including maxSel_ is the selection. Mask positions marked 'P' are fixed characters copied
 * from szPicture that editing never overwrites.
 */
public class GXTextComponent extends Panel
	implements KeyListener, MouseListener, MouseMotionListener {
	/**
	 * Set to -1 by setBounds whenever the bounds change; nothing else in this class reads them.
	 */
	protected int minSels_ = -1, maxSels_ = -1;
	protected static final int FIELD = 0, AREA = 1;
	/**
	 * The off-screen image and its size are shared by all instances; paint recreates them while
	 * fRebuild_ is set.
	 */
	private static Graphics buffer_graphics_ = null;
	private static Image buffer_image_ = null;
	private static int bcx = 0, bcy = 0;
	private static boolean fRebuild_ = true;	// start fresh
	/**
	 * Chosen once by the first constructor and used for the lower and right outer border lines.
	 */
	protected static Color color1_;
	static final protected int XADJUST = 5;
	protected String text_ = null;
	/**
	 * anchor_ is the fixed end of a shift or drag selection, and xstart_ is the first text
	 * position shown at the left edge.
	 */
	protected int
		caret_ = 0,
		anchor_ = 0,
		xstart_ = 0;
	/**
	 * One scratch buffer shared by every instance; each use starts with setLength(0), so no
	 * content survives between calls.
	 */
	static protected StringBuffer sb = null;
	protected int
		minSel_ = 0,
		maxSel_ = 0;
	/**
	 * A null value means the visible strip must be rebuilt; getMousePos rebuilds it and
	 * mouseDragged treats a drag as a press until then.
	 */
	protected String displayed_ = "";
	protected FontMetrics fm_ = null;
	/**
	 * Cached widths for the first 256 character codes, filled once the panel has a graphics
	 * context.
	 */
	protected int[] widths_ = null;
	static protected Clipboard clipboard_ = null;
	protected int type_;
	protected int
		st_ = 0;
	protected boolean
		vVis_ = false,
		hVis_ = true,
		vScrOk_ = true,
		hScrOk_ = true;
	protected int
		xadjust_;
	private boolean fNumber_ = false;
	protected GXBaseEntry item_ = null;
	private boolean fPostExit_ = false, fPreExit_ = false;
	/**
	 * The mask, its length, picture and working text are static, so they always describe the item
	 * most recently passed to setItem.
	 */
	protected static char[] szMask = null;
	private static int maskLen = 0;
	private static char[] szPicture = null;
	/**
	 * dec_ and integers_ of -1 disable the decimal-digit and integer-digit limits in
	 * checkAndSetValue.
	 */
	private static int dec_ = -1;
	private static DecimalFormatSymbols decFormatSym_ = new DecimalFormatSymbols();
	private static ParsePosition parsePosition_ = new ParsePosition(0);
	private static int integers_ = -1;
	private static String pad_ = null;
	private static int padLength_ = 0;
	private static char szText[] = null;
	protected int cx;
	protected int cy;

	/**
	 * Only the first instance sets up the shared buffer, border colour and clipboard, because sb
	 * stays non-null afterwards. If the privilege request throws, clipboard_ stays null, and the
	 * copy and paste branches of keyPressed then end in their catch blocks.
	 */
	public GXTextComponent(String text) {
		text_ = text;
		if (sb != null)
			return;
		sb = new StringBuffer();
		color1_ = (G.getVendor() == 1) ? G.MS_GRAY : Color.white;
		try {
			try {
				if (GUtil.ie)
					PolicyEngine.assertPermission(PermissionID.SYSTEM);
				else if (GUtil.ns)
					PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
			} catch (Throwable t) {
				return;
			}
			Toolkit kit = Toolkit.getDefaultToolkit();
			clipboard_ = kit.getSystemClipboard();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs once the native peer exists, when getGraphics can return a context; the cached font
	 * metrics and width table come from it. A protected or disabled item gets a light grey
	 * background.
	 */
	public void addNotify() {
		super.addNotify();
		if (item_ != null)
			setBackground(item_.isEnabled() && !item_.isProtected() ? item_.backColor_ : Color.lightGray);
		Graphics g = getGraphics();
		fm_ = g.getFontMetrics();
		widths_ = fm_.getWidths();
		g.dispose();
	}

	/**
	 * Returns 0 until addNotify or setFont has filled the table. Codes below 256 use the cached
	 * array, and other characters are measured one at a time.
	 */
	protected int charWidth(char c) {
		if (widths_ == null)
			return 0;
		if (c < 256)
			return widths_[c];
		char chars[] = {
			c
		};
		return fm_.charsWidth(chars, 0, 1);
	}

	/**
	 * Validates a numeric entry and rewrites the field as the number right-aligned with leading
	 * blanks. The input is cut to its first run of non-blank characters and pos is moved to match;
	 * for example "  12.5 " with pos 5 becomes "12.5" with pos 3. It returns false after showing
	 * an error, and true after setting the text and caret.
	 */
	protected static boolean checkAndSetValue(GXItem item, GXTextComponent cp, String input, int pos) {
		String errMsg = null;
		char decSym = GUtil.lang.getDecSym();
		boolean fValid = true;
		boolean fNumber = true;
		double num = 0d;
		int length = input.length();
		if (length > 0) {
			char value[] = input.toCharArray();
			int start = 0;
			for (; start < length && value[start] == ' '; start++)
				;
			int end = start;
			for (; end < length && value[end] != ' '; end++)
				;
			input = new String(value, start, end - start);//strip leading & trailing blanks
			length = end - start;
			pos -= start;
			if (pos > length)
				pos = length;
		}
		if (length > 0) {
			char c = input.charAt(length - 1);
			// A trailing decimal symbol that is the only one, like "12.", is a number still being
			// typed, so the parse is skipped to let it stand.
			if (c == decSym && dec_ != 0 && input.indexOf(decSym) == length - 1)
				fNumber = false;
			else if (c == GUtil.lang.getMinus() && input.trim().length() == 1) {
				if (!isPositive(item))
					fNumber = false;
				else {
					errMsg = GTextMsg.getText(10);
					fValid = false;
				}
			}
		}
		if (fValid) {
			int i = 0;	// advance to first non-blank
			if (length > 0) {
				if (fNumber && dec_ != -1) {// dec length restriction
					int foundAt = input.indexOf(decSym);
					// Rejects too many decimals: with dec_ 2, "12.345" has the symbol at index 2
					// and length 6, and 6 - 2 = 4 exceeds 3.
					if (foundAt >= 0 && (length - foundAt) > (dec_ + 1)) {
						errMsg = GTextMsg.getText(7, GUtil.f(dec_));
						showError(item, cp, input.length() / 2, errMsg);
						return false;
					}
				}
				char vals[] = input.toCharArray();
				for (; i < length && vals[i] == ' '; i++)
					;
				if (fNumber) {	// verify digit Length
					if (integers_ != -1) {
						int foundAt = input.indexOf(decSym);
						if (foundAt == -1)
							foundAt = length;
						if ((foundAt - i) > integers_) {
							errMsg = GTextMsg.getText(8, GUtil.f(integers_));
							showError(item, cp, input.length() / 2, errMsg);
							return false;
						}
					}
					try {// test for valid num
						num = GUtil.lang.parseNum(input, i, false);
					} catch (Exception e) {
						errMsg = GTextMsg.getText(9);
						showError(item, cp, input.length() / 2, errMsg);
						return false;
					}
					if (isPositive(item) && num < 0) {
						errMsg = GTextMsg.getText(10);
						showError(item, cp, input.length() / 2, errMsg);
						return false;
					}
				}
			}
			pos -= i;
			String digits = input.substring(i);
			Graphics g = cp.getGraphics();
			FontMetrics fm = g.getFontMetrics();
			g.dispose();
			int inputWidth = fm.stringWidth(digits),
				spaceWidth = fm.stringWidth(" "),
				blanks = cp.getSize().width;
			// Counts how many blanks fit beside the number, keeping 7 spaces of margin; a 100 px
			// field with 4 px spaces and a 20 px number gives (100 - 28 - 20) / 4 = 13.
			blanks = (blanks - 7 * spaceWidth - inputWidth) / spaceWidth;
			if (blanks < 0 || num > 100000000000d) {
				errMsg = GTextMsg.getText(12);
				showError(item, cp, input.length() / 2, errMsg);
				return false;
			}
			// The shared pad string only grows, so the substring below always has enough blanks.
			ensurePadWidth(blanks);
			String pad = pad_.substring(0, blanks);
			cp.setText(pad + digits);
			// The caret lands after the character just typed, shifted right by the pad length.
			cp.setCaretPosition(pos + (padLength_ = pad.length()) + 1);
			return true;
		}
		showError(item, cp, input.length() / 2, errMsg);
		return false;
	}

	/**
	 * Checks each position of newData against the mask. Text shorter than the mask leaves zero
	 * characters in the buffer, and those are checked like any other character. Returns false
	 * after reporting the first bad position.
	 */
	protected static boolean checkData(GXItem item, GPanel gPan, String newData, int i, char[] szMask) {
		String errorMsg = null;
		char buffer[] = new char[szMask.length],
			text[] = null;
		GXTextField input = null;
		text = newData.toCharArray();
		System.arraycopy(text, 0, buffer, 0, Math.min(szMask.length, text.length));
		for (int j = 0; j < buffer.length; j++) {
			if (!validChar(buffer[j], szMask[j])) {
				errorMsg = null;
				input = gPan.input_;
				// A blank that fails its mode is accepted when every later position is blank and j
				// + 1 >= i; i of -1 turns that acceptance off.
				if (buffer[j] == ' ') {// field contains blanks -- special check
					int k = j + 1;
					for (; k < buffer.length && buffer[k] == ' '; k++)
						;
					if (k < buffer.length); // fall thru
					else {// rest of field is blank
						if (i != -1 && (j + 1) >= i)
							return true;
						// k becomes the start of the run of blank-accepting positions at the end
						// of the mask. The message reports how many editable positions come before
						// it, using a different text when no such run exists.
						k = szMask.length - 1;
						for (; k >= 0 && isBlankable(szMask[k]); k--)
							;
						k++;
						int unprotectedCount = 0;
						for (int y = 0; y < k; y++) {
							if (szMask[y] != 'P')
								unprotectedCount++;
						}
						errorMsg = GTextMsg.getText((k == szMask.length) ? 15 : 14, Integer.toString(unprotectedCount));
					}
				} // blank char
				if (errorMsg == null)
					errorMsg = getValidCharText(szMask[j]);
				showError(item, input, j, errorMsg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns how many leading characters fit in width pixels. With 5 px characters and a width of
	 * 12, the running total 5, 10, 15 first passes 12 at index 2, so 2 is returned.
	 */
	protected int chopData(FontMetrics fm, String text, int width) {
		char[] chars = text.toCharArray();
		int cur = 0;
		int loc = 0;
		for (; loc < chars.length; loc++) {
			cur += charWidth(chars[loc]);
			if (cur > width)
				break;
		}
		return loc;
	}

	private void consumePaint(KeyEvent ev) {
		ev.consume();
		repaint();
	}

	/**
	 * With a mask, the character at minSel_ is blanked even for an empty selection, so one call
	 * removes one character. shiftLeft then closes the gap, and the result is written back to
	 * text_. Without a mask, the selection is cut out of text_ and the view scrolls back 8
	 * positions if the caret moved left of xstart_.
	 */
	private void deleteSelected() {
		if (szMask != null) {
			int i = minSel_ + 1;
			if (szMask[minSel_] != 'P')
				szText[minSel_] = ' ';
			for (; i < maxSel_; i++) {
				if (szMask[i] != 'P')
					szText[i] = ' ';
			}
			shiftLeft();
			setCaretPosition(minSel_);
            text_ = getString(szText);
			return;
		}
		sb.setLength(0);
		int length = text_.length();
		// Clamps a selection that starts past the end of the text, so the substring calls below
		// stay in range.
		if (minSel_ > length) {
			maxSel_ = length;
			minSel_ = length;
		}
		sb.append(text_.substring(0, minSel_));
		if (maxSel_ < text_.length()) {
			sb.append(text_.substring(maxSel_));
		}
		setCaretPosition(minSel_);
		if (xstart_ >= caret_) {
			setXStart(caret_ - 8);
			if (xstart_ < 0)
				setXStart(0);
		}
        text_ = new String(sb);
	}

	protected void drawBackground(Graphics g, int cx, int cy) {
		g.setColor((item_.isEnabled() & item_.isEditable()) ? item_.backColor_ : Color.lightGray);
		g.fillRect(1, 1, cx - 2, cy - 2);
	}

	/**
	 * The gray and black lines on the top and left, with color1_ and light gray on the bottom and
	 * right, give a sunken look.
	 */
	protected void drawBorder(Graphics g, int cx, int cy) {// draw border: layered for 3d effect
		g.setColor(Color.gray);
		g.drawLine(0, 0, cx, 0);
		g.drawLine(0, 0, 0, cy);
		g.setColor(Color.black);
		g.drawLine(1, 1, cx - 2, 1);
		g.drawLine(1, 1, 1, cy - 2);
		g.setColor(color1_);
		g.drawLine(0, cy, cx, cy);
		g.drawLine(cx, cy, cx, 0);
		g.setColor(Color.lightGray);
		g.drawLine(1, cy - 1, cx - 2, cy - 1);
		g.drawLine(cx - 1, cy - 1, cx - 1, 1);
	}

	protected void drawIt(Graphics g) {}

	private static void ensurePadWidth(int size) {
		if (pad_ == null || pad_.length() < size) {
			char[] buffer = new char[size];
			GUtil.charFill(buffer, ' ');
			pad_ = String.copyValueOf(buffer);
		}
	}

	/**
	 * With a mask, steps left past any 'P' positions onto the next editable one. For mask
	 * "PNNPNN", pos 4 moves to 2, while pos 1 stays at 1 because only a picture character lies to
	 * its left. canWrap clamps a negative result to 0.
	 */
	private final int findLeftPosition(int pos, boolean canWrap) {
		if (szMask != null) {
			int start = pos;
			for (; pos > 0 && szMask[pos - 1] == 'P'; pos--)
				;
			if (pos == 0 && szMask[0] == 'P')
				pos = start;
			else if (pos > -1)
				pos--;
			if (canWrap)
				pos = (pos < 0) ? 0 : pos;
		} else if (pos > 0 && pos > -1)
			pos--;
		return pos;
	}

	/**
	 * With a mask, skips 'P' positions and lands on the next editable one, never beyond maskLen.
	 * For mask "NNPNN", pos 1 moves to 3. Called with -1, it returns the first editable position,
	 * which is how masked Home finds it.
	 */
	private int findRightPosition(int pos) {
		if (szMask != null) {
			int start = pos;
			for (; pos < maskLen - 1 && szMask[pos + 1] == 'P'; pos++)
				;
			if (pos == maskLen && szMask[maskLen - 1] == 'P')
				pos = start;
			else
				pos++;
			pos = (pos > maskLen) ? maskLen : pos;
		} else if (pos < text_.length())
			pos++;
		return pos;
	}

	protected int getAdjustedCaret() {
		return caret_;
	}

	public int getCaretPosition() {
		return caret_;
	}

	protected int getLineLength() {
		return text_.length();
	}

	/**
	 * Maps a click x to a text position. A position is chosen once the summed widths reach the
	 * click plus half the next character's width. With 6 px characters, a click at x 8 gives 6 <
	 * 11 and then 12 >= 11, so position 1. xstart_ is added for scrolled text, and a click left of
	 * the text gives xstart_, or one less when wrapping is allowed.
	 */
	protected int getMousePos(MouseEvent e, boolean canWrapLeft) {// convert mouse x,y -> text position
		int pos = -1;
		String portion = null;
		if (displayed_ == null) {// 1st time in strip must be built
			if (type_ == FIELD) {
				if (szMask != null)
					displayed_ = getTextFull(text_, szMask, szPicture, null);
				else
					displayed_ = text_;
			} else
				displayed_ = "";
		}
		int selected = e.getX() - xadjust_;
		char ch[] = displayed_.toCharArray();
		int length = ch.length;
		int cur = 0;
		if (selected < 0) {// left of text
			pos = xstart_;
			if (canWrapLeft)
				pos--;
		} else {
			int rightAdjust = 0;
			portion = displayed_.trim();
			if (portion.length() != 0) {
				for (pos = 0; pos < length; pos++) {
					cur += charWidth(ch[pos]);
					if ((pos + 1) < length)
						rightAdjust = charWidth(ch[pos + 1]) / 2;
					else    // last char
						rightAdjust = 0;
					if (cur >= selected + rightAdjust)
						break;
				}
			} else
				pos = 0;
			pos += xstart_;
		}
		return pos;
	}

	public int getSelectionEnd() {
		return maxSel_;
	}

	public int getSelectionStart() {
		return minSel_;
	}

	/**
	 * Drops trailing zero characters, which come from stripRight or unfilled array slots, so they
	 * never reach text_.
	 */
	private String getString(char[] value) {
		int i = value.length - 1;
		for (; i >= 0 && value[i] == 0x0000; i--)
			;
        i++;
		return new String(value, 0, i);
	}

	public String getText() {
		return text_;
	}

	/**
	 * Lays raw text into the mask: 'P' slots come from the picture, and the other slots take text
	 * characters in order, with blanks once the text runs out. Mask "NNPNN" with picture "  -  "
	 * and text "1234" gives "12-34". result[0] receives the first editable index, or 0 if there is
	 * none.
	 */
	protected static String getTextFull(String text, char[] mask, char[] szPicture, int[] result) {
		int firstAvail = -1;
		char[] chars = text.toCharArray();
		char[] buffer = new char[mask.length];
		for (int i = 0, y = 0; i < buffer.length; i++) {
			if (mask[i] == 'P')
				buffer[i] = szPicture[i];
			else {
				if (y < chars.length) {
					buffer[i] = chars[y++];
				} else
					buffer[i] = ' ';
				if (firstAvail == -1)
					firstAvail = i;
			}
		}
		if (result != null) {
			result[0] = Math.max(0, firstAvail);
		}
		return new String(buffer);
	}

	/**
	 * Keeps only the characters at non-'P' positions, comparing text and mask position by
	 * position, so "12-34" with mask "NNPNN" gives "1234".
	 */
	protected static String getTextRaw(String text, char[] mask) {
		char[] dest = null;
		char[] src = text.toCharArray();
		int total = 0;
		try {
			dest = new char[mask.length];
		} catch (Exception e) {
			System.out.println("GXTextComponent");
		}
		for (int i = 0, len = Math.min(mask.length, src.length); i < len; i++) {
			if (mask[i] != 'P' && total < src.length)
				dest[total++] = src[i];
		}
		return new String(dest, 0, total);
	}

	/**
	 * Splits text at every \r or \n, so "\r\n" yields an empty string between lines. "a\r\nb"
	 * gives "a", "", "b", the count being one more than the number of break characters. A trailing
	 * break or empty input leaves the last slot null, which is replaced by "".
	 */
	protected String[] getTokens(String source) {
		String items[] = null;
		int start = 0,
			loc = 0;
		int length = source.length();
		int count = 1;
		for (int i = 0; i < length; i++) {
			char ch = source.charAt(i);
			if ((ch == '\n') || (ch == '\r'))
				count++;
		}
		items = new String[count];
		int k = 0;
		for (; start < length; start++) {
			loc = start;
			for (; loc < length; loc++) {
				char ch = source.charAt(loc);
				if ((ch == '\n') || (ch == '\r'))
					break;
			}
			items[k++] = source.substring(start, loc);
			start = loc;
		}
		count = items.length - 1;
		if (items[count] == null)
			items[count] = "";
		return items;
	}

	/**
	 * Mask codes with no case here give index -1.
	 */
	protected static String getValidCharText(char ch) {// return string explaining what a legal entry is
		int index = -1;
		switch (ch) {
			case 'N' :
				index = 3;
				break;
			case 'B' :
			case 'b' :
				index = 2;
				break;
			case 'd' :
				index = 2;
				break;
			case 'n' :
				index = 4;
				break;
			case 'A' :
			case 'a' :
				index = 1;
				break;
			case 'M':
			case 'm' :
			case 'e' :
				index = 6;
				break;
			case 'C' :
			case 'c' :
				index = 5;
				break;
		}
		return GTextMsg.getText(index);
	}

	/**
	 * Lists exactly the modes for which validChar also accepts a space.
	 */
	protected static boolean isBlankable(char mode) {
		boolean result = false;
		switch (mode) {
			case 'B' :
			case 'M' :
			case 'b' :
			case 'd' :
			case 'n' :
			case 'e' :
			case 'm' :
				result = true;
				break;
			default :
				break;
		}
		return result;
	}

	public final boolean isFocusTraversable() {
		return true;	// isFocusable() follows this since JDK 1.4: false refused every requestFocus, no key came in
	}

	/**
	 * Any item that is not a GNumber, including null, counts as not positive-only.
	 */
	protected static boolean isPositive(GXItem item) {
		try {
			return ((GNumber) item).isPositive();
		} catch (Exception e) {}
		return false;
	}

    /**
     * The typed character after any case conversion; shiftRight and stripRight read it.
     */
    private char keyChar;

	/**
	 * Handles editing keys and character insertion, moving caret_, minSel_ and maxSel_ and
	 * rewriting text_. Tracking objects and the panel's capture get the key first, and Alt
	 * combinations are ignored.
	 */
	public void keyPressed(KeyEvent ev) {
		G.event_ = ev;
		int code = 0;
		if (item_ == null)
			return;
		G.setFlyOff(false);
		G.startTip(false);
		if (ev.isConsumed())
			return;
		if (G.trackingObject_ != null && G.trackingObject_.handleKeyEvent(ev)) {
			ev.consume();
			return;
		}
		if (item_.thePan_.processCapture(ev)) {
			ev.consume();
			return;
		}
		keyChar = ev.getKeyChar();
		if (item_.case_ != ' ') {
			char c = item_.case_;
			switch (c) {
				case 'U':
					keyChar = Character.toUpperCase(keyChar);
					break;
				case 'L':
					keyChar = Character.toLowerCase(keyChar);
					break;
			}
		}
		code = ev.getKeyCode();
		boolean rightAdjust = false;
		boolean isCtl = ev.isControlDown(),
			isShift = ev.isShiftDown();
		if (ev.isAltDown())
			return;
		// Masked edits work on szText, which is rebuilt here from text_ because it is shared with
		// every other instance.
		if (szMask != null)
			szText = text_.toCharArray();
		switch (code) {
			case KeyEvent.VK_BACK_SPACE :
				if (minSel_ != maxSel_)
					deleteSelected();
				else {
					if (caret_ == 0)
						return;
					if (szMask != null) {
						// Masked backspace moves the start one editable slot left; deleteSelected
						// then blanks that slot and shifts the later characters left.
						setMin(findLeftPosition(minSel_, true));
						deleteSelected();
					} else {
						// For "abc" with the caret at 2, this selects position 1 through 2, so
						// deleteSelected leaves "ac" with the caret at 1.
						setMin(findLeftPosition(caret_, true));
						setC(minSel_);
						deleteSelected();
						if (xstart_ >= caret_) {
							setXStart(caret_ - 8);
							if (xstart_ < 0)
								setXStart(0);
						}
					}
				}
				consumePaint(ev);
				return;
			// Removes the selection or, when it is empty, widens it to the one character after the
			// caret; at the end of the text nothing happens.
			case 127 :
				int strLen = text_.length();
				if (minSel_ == maxSel_) {
					if (maxSel_ >= strLen)
						return;
					maxSel_++;
				}
				deleteSelected();
				repaint();
				return;
			// Records the caret as the anchor that later shifted moves select from.
			case 16 :
				anchor_ = caret_;
				return;
			case KeyEvent.VK_UP :
				if (type_ == AREA) {
					// The column to keep on the previous line is the caret offset from st_. The
					// code steps back to the start of the current line, then the previous one, and
					// moves forward by that offset, stopping at a line break.
					int offset = caret_ - st_;
					int pos = caret_;
					int h = text_.length();
					if (h == 0)
						return;
					if (pos >= h)
						pos = Math.max(0, h - 1);
					char s = text_.charAt(pos); // get at caret position
					if ((pos > 0) && ((s == '\n') || (s == '\r')))
						pos--; // caret sits on a line end, skip back
					for (; pos > 0; pos--) {
						s = text_.charAt(pos);
						if ((s == '\n') || (s == '\r')) // find start of current line
							break;
					}
					if (pos > 0)
						pos--; // step over the line break
					for (; pos > 0; pos--) {
						s = text_.charAt(pos);
						if ((s == '\n') || (s == '\r')) // find start of previous line
							break;
					}
					if (pos > 0)
						pos++;
					{// move forward to offset
						int y = 0;
						while ((pos < h) && (y < offset)) {
							s = text_.charAt(pos);
							if (((s == '\n') || (s == '\r')) )
								break;
							pos++;
							y++;
						}
					}
					setC((pos > h) ? h : pos);
					setMin(maxSel_ = caret_);
					consumePaint(ev);
					return;
				}
				// Items with type_ 101 or 102 ignore the key; other fields fall through to the
				// left-arrow handling.
				if ((((GXItem) item_).type_ == 101) || ((GXItem) item_).type_ == 102)
					return;
				// otherwise acts as left arrow
			case KeyEvent.VK_LEFT :
				int pos = findLeftPosition(caret_, true);
				int delta = pos - caret_;
				setC(pos);
				if (caret_ > 0) {
					if (caret_ <= st_ + xstart_) {
						// Scrolls 8 positions when horizontal scrolling is on; otherwise delta is
						// negative, so the view moves back by exactly the caret step.
						setXStart(xstart_ - (hVis_ ? 8 : -delta));
					}
					if (xstart_ < 0)
						setXStart(0);
				}
				// With Shift the selection spans the anchor and the new caret in either order;
				// Ctrl jumps to the start; otherwise the selection collapses to the caret.
				if (isShift) {
					if (caret_ > anchor_) {
						setMin(anchor_);
						maxSel_ = caret_;
					} else {
						setMin(caret_);
						maxSel_ = anchor_;
					}
				} else if (isCtl) {
					setCaretPosition(0);
					setXStart(0);
				} else
					setMin(maxSel_ = caret_);
				consumePaint(ev);
				return;
			case KeyEvent.VK_DOWN :
				if (type_ == AREA) {
					// Finds the end of the current line; on the last line there is no break, so
					// the key does nothing. Otherwise the caret moves to the same column of the
					// next line, cut short by that line's own break.
					int offset = caret_ - st_;
					pos = caret_;
					int h = text_.length();
					if (h == 0)
						return; // none
					for (; pos < h; pos++) {
						char s = text_.charAt(pos);
						if ((s == '\n') || (s == '\r')) // find line end
							break;
					}
					if (pos == h)
						return; //not found
					pos++; // move to 1st pos of next line
					{// move forward to offset
						int y = 0;
						while ((pos < h) && (y < offset)) {
							char s = text_.charAt(pos);
							if ((s == '\n') || (s == '\r')) // find line end
								break;
							pos++;
							y++;
						}
					}
					setC((pos > h) ? h : pos);
					setMin(maxSel_ = caret_);
					consumePaint(ev);
					return;
				}
				if ((((GXItem) item_).type_ == 101) || ((GXItem) item_).type_ == 102)
					return;
				// otherwise acts as right arrow
			case KeyEvent.VK_RIGHT :
				int max = text_.length();
				if (caret_ == max)
					return;
				rightAdjust = false;
				// When the caret sits on a line break, the view returns to the left and the caret
				// steps over the break.
				if (hVis_) {
					char ch = text_.charAt(caret_);
					if (((ch == '\n') || (ch == '\r'))) {
						rightAdjust = true;
						setXStart(0);
						setC(caret_ + 1);
					}
				}
				if (!rightAdjust)
					setC(findRightPosition(caret_));
				if (caret_ > max) {
					setC(max);
				}
				if (isShift) {
					if (caret_ > anchor_) {
						maxSel_ = caret_;
						setMin(anchor_);
					} else {
						maxSel_ = anchor_;
						setMin(caret_);
					}
				} else if (isCtl) {
					setCaretPosition(text_.length());
				} else
					setMin(maxSel_ = caret_);
				consumePaint(ev);
				return;
			case KeyEvent.VK_C :
			case KeyEvent.VK_X :
				// Copies the selection to the system clipboard after asking the browser for
				// clipboard privilege; any failure silently ends the handler. Cut then removes the
				// copied text.
				if (isCtl) {// copy string to clipboard
					try {
						try {
							if (GUtil.ie)
								PolicyEngine.assertPermission(PermissionID.SYSTEM);
							else if (GUtil.ns)
								PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
						} catch (Throwable t) {
							return;
						}
						clipboard_.setContents(new StringSelection(text_.substring(minSel_, maxSel_)), null);
					} catch (Exception e) {
						return;
					}
					if (code == KeyEvent.VK_X) {// cut removes the selection, copy leaves it
						deleteSelected();
						consumePaint(ev);
					}
					return;
				}
				break;
			case KeyEvent.VK_V :
				if (isCtl) {
					String s;
					Transferable clipboardContent = null;
					try {
						try {
							if (GUtil.ie)
								PolicyEngine.assertPermission(PermissionID.SYSTEM);
							else if (GUtil.ns)
								PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
						} catch (Throwable t) {
							return;
						}
						clipboardContent = clipboard_.getContents(this);
					} catch (Exception e) {}
					try {
						s = (String) (clipboardContent.getTransferData(DataFlavor.stringFlavor));
						// Control characters in the pasted text become blanks, and the paste
						// replaces the selection. setText then returns the caret to 0 unless the
						// text is unchanged.
						sb.setLength(0);
						sb.append(s);
						int length = s.length();
						for (int i = 0; i < length; i++) {// replace control characters with blanks
							if (Character.getType(sb.charAt(i)) == Character.CONTROL)
								sb.setCharAt(i, ' ');
						}
						s = new String(sb);
						sb.setLength(0);
						if (minSel_ > 0)
							sb.append(text_.substring(0, minSel_));
						sb.append(s);
						sb.append(text_.substring(maxSel_));//append remainder
						setText(new String(sb));
						consumePaint(ev);
					} catch (Exception e) {}
					return;
				}
				break;
			case KeyEvent.VK_TAB :
			case KeyEvent.VK_ENTER :
			case KeyEvent.VK_CLEAR :
			case KeyEvent.VK_CONTROL :
			case KeyEvent.VK_PAGE_DOWN :
			case KeyEvent.VK_PAGE_UP :
			case KeyEvent.VK_ESCAPE :
			case KeyEvent.VK_INSERT :
				// These keys return without consuming the event.
				return;
			case KeyEvent.VK_ADD :
			case KeyEvent.VK_SUBTRACT :
				if (((GXItem) item_).type_ == 102)
					return;
				break;
			case KeyEvent.VK_END :
				// In an area without Ctrl, End goes to the next line break; with Shift the
				// selection then starts from the anchor.
				if ((type_ == AREA) && !isCtl) {
					int loc = caret_;
					int h = text_.length();
					for (; loc < h; loc++) {
						char s = text_.charAt(loc);
						if ((s == '\n') || (s == '\r')) // find line end
							break;
					}
					setCaretPosition(loc);
					if (isShift)
						setMin(anchor_);
					consumePaint(ev);
					return;
				}
				setC((szMask != null) ? maskLen : text_.length());
				if (isShift) {
					setMin(anchor_);
					maxSel_ = caret_;
					if (szMask != null) {
						// The shifted selection ends before trailing picture and blank positions.
						while ((maxSel_ > 0) && (szMask[maxSel_ - 1] == 'P' || szText[maxSel_ - 1] == ' ')) {
							maxSel_--;
						}
					}
				} else {
					setMin(maxSel_ = caret_);
					if (szMask != null) {// work backwards
						// For mask "NNNNN" and text "12   ", the caret moves back from 5 to 2,
						// just after the last entered character.
						while ((minSel_ > 0) && ((szMask[minSel_ - 1] == 'P') || (szText[minSel_ - 1] == ' '))) {
							setMin(minSel_ - 1);
							maxSel_--;
						}
						setC(minSel_);
					}
				}
				consumePaint(ev);
				return;
			case KeyEvent.VK_HOME :
				if ((type_ == AREA) && !isCtl) {
					// In an area, Home finds the start of the current line, stepping back first if
					// the caret is on a break.
					int adjust = caret_ - st_;
					int loc = caret_;
					int h = text_.length();
					if (h == 0)
						return;
					if (loc >= h)
						loc = h - 1;
					char s = text_.charAt(loc);
					if ((loc > 0) && ((s == '\n') || (s == '\r')))
						loc--; // caret sits on a line end, skip back
					for (; loc > 0; loc--) {
						s = text_.charAt(loc);
						if ((s == '\n') || (s == '\r')) // find line start
							break;
					}
					if (loc > 0)
						loc++; // step past the line break
					setCaretPosition(loc);
					setXStart(0);
					if (isShift)
						maxSel_ = anchor_;
					consumePaint(ev);
					return;
				}
				setC(0);
				setXStart(0);
				if (isShift) {
					maxSel_ = anchor_;
					setMin(0);
					if (szMask != null) {
						// With a mask, the selection start advances while the next slot is a
						// picture or a blank. Stopping on the last slot resets it to 0.
						while ((minSel_ < maxSel_) && (minSel_ < maskLen - 1) && (szMask[minSel_ + 1] == 'P' || szText[minSel_ + 1] == ' ')) {
							setMin(minSel_ + 1);
						}
						if (minSel_ == maskLen - 1) // nothing entered past the first slot: the selection starts at the start
							setMin(0);
					}
				} else {
					setMin(maxSel_ = caret_);
					if (szMask != null) {// work forward
						// setMin clamps -1 to 0, while findRightPosition(-1) returns the first
						// editable position, where the caret goes.
						maxSel_ = -1;
						setMin(-1);
						maxSel_ = findRightPosition(maxSel_);
						setC(maxSel_);
					}
				}
				consumePaint(ev);
				return;
			default :// test for control keys of various sorts
				if (!ev.isActionKey())
					break;
				return;
		}
		// Ctrl combinations not handled above never insert a character.
		if (isCtl) // not a function we recognize
			return;		   
		if (szMask != null) {
			// The caret is past the last slot, so the message reports the number of editable
			// positions.
			if (minSel_ >= maskLen) {
				int count = 0;
				for (int y = 0; y < maskLen; y++) {
					if (szMask[y] != 'P')
						count++;
				}
				showError(item_, this, minSel_, GTextMsg.getText(13, GUtil.f(count)));
				ev.consume();
				return;
			}
			keyChar = modifyCase(keyChar, szMask[minSel_]);
			// An item with a pre-exit check can veto the character before mask validation.
			if (fPreExit_ && item_ != null && !item_.isValidPreExit(szText, keyChar, minSel_, maxSel_)) {
				ev.consume();
				return;
			}
			if (!validChar(keyChar, szMask[minSel_])) {
				boolean showErr = true;
				// For a blank-accepting slot, typing the picture character that follows it moves
				// the caret past that character instead of showing an error.
				if (isBlankable(szMask[minSel_])) {// if size suffices and next uneditable char is correct, jump to it
					int next = minSel_ + 1,
						length = szPicture.length;
					if (next < length && szPicture[next] == keyChar) {
						showErr = false;
						if (++next < length)
							setCaretPosition(next);
					}
				}// blankable
				ev.consume();
				if (showErr)
					showError(item_, this, minSel_, getValidCharText(szMask[minSel_]));
				else
					repaint();
				return;
			}
			// A selection longer than one character is blanked and closed up before the insert.
			if ((maxSel_ - minSel_) > 1) {// delete chars in selection
                for (int i = minSel_; i < maxSel_; i++) {
                    if (szMask[i] != 'P')    // never kill a P
                        szText[i] = ' ';
                }
                shiftLeft();
				maxSel_ = minSel_;
				setC(minSel_);
			}
			// Finds the last editable slot; text there means shiftRight would push a character off
			// the end, so the field counts as full.
			int i = maskLen - 1;
			for (; i != 0 && szMask[i] == 'P'; i--)
				;
			if (minSel_ > maskLen - 1 || szText[i] != ' ') {// at right side of string, or last position already holds text
				int count = 0;
				for (int y = 0; y < maskLen; y++) {
					if (szMask[y] != 'P')
						count++;
				}
				showError(item_, this, minSel_, GTextMsg.getText(13, GUtil.f(count)));
				ev.consume();
				return;
			}
			// On a picture slot, the caret moves to the next editable slot and the character is
			// checked again against that slot's mode.
			if (szMask[minSel_] == 'P') {
				setMin(minSel_ - 1);
				maxSel_--;
				setCaretPosition(findRightPosition(minSel_));
			}
			keyChar = modifyCase(keyChar, szMask[minSel_]);
			if (!validChar(keyChar, szMask[minSel_])) {
				GUtil.beep();
				ev.consume();
				return;
			}
            // Inserts keyChar at minSel_ and pushes the later editable characters one slot right.
            shiftRight();
			int pos = caret_;
			setCaretPosition(findRightPosition(caret_));
			if (item_ != null && fPostExit_) {
				// When the post-exit check rejects, the caret returns but text_ is not rewritten,
				// and szText is rebuilt from it on the next key.
				if (!item_.isValidPostExit(szText)) {
					setCaretPosition(pos);
					GUtil.beep();
					ev.consume();
					return;
				}
			}
			if (szMask == null)
				stripRight();
            text_ = getString(szText);
		} else {
			if (minSel_ != maxSel_) {// delete selected text
				deleteSelected();
			}
			sb.setLength(0);
			try {
				// If the caret lies beyond the text, substring throws and the caret is moved to
				// the end.
				sb.append(text_.substring(0, caret_));
			} catch (Exception e) {
				caret_ = text_.length();
			}
			sb.append(keyChar);
			if (caret_ < text_.length())
				sb.append(text_.substring(caret_));
			String newText = new String(sb);
			// Numeric entry hands the whole new text to checkAndSetValue, which sets the text and
			// caret itself.
			if (fNumber_) {
				checkAndSetValue(item_, this, newText, caret_);
			} else {
				if (item_ != null) {
					int limit = item_.maxLength_;
					// A maxLength_ of -1 means no limit.
					if (limit != -1 && newText.length() > limit) {// entry exceeds specified length
						showError(item_, this, minSel_, GTextMsg.getText(13, GUtil.f(limit)));
						ev.consume();
						return;
					}
				}
				text_ = newText;
				setCaretPosition(caret_ + 1);
			}
		}// not select fmt
		consumePaint(ev);
	}

	public void keyReleased(KeyEvent e) {
  }

	public void keyTyped(KeyEvent e) {
		G.event_ = e;
	}

	/**
	 * Upper-cases for modes U, A, B, C and M, lower-cases for d, e and l, and leaves other modes
	 * alone.
	 */
	private char modifyCase(char ch, char mode) {
		char result = ch;
		switch (mode) {
			case 'U' :
				result = Character.toUpperCase(ch);
				break;
			case 'A' :
			case 'B' :
				result = Character.toUpperCase(ch);
				break;
			case 'd' :
				result = Character.toLowerCase(ch);
				break;
			case 'C' :
			case 'M' :
				result = Character.toUpperCase(ch);
				break;
			case 'e' :
				result = Character.toLowerCase(ch);
				break;
			case 'l' :
				result = Character.toLowerCase(ch);
				break;
			default :
				break;
		}
		return result;
	}

	public void mouseClicked(MouseEvent e) {
		if (item_.isFrozen())
			return;
		G.startTip(false);
		G.setFlyOff(false);
		if (e.getSource() != this)
			return;
		if (e.getClickCount() > 1) {// double click:select word
			selectWord(e);
			repaint();
			e.consume();
		}
	}

	public void mouseDragged(MouseEvent e) {
		G.event_ = e;
		if (item_.isFrozen())
			return;
		G.startTip(false);
		G.setFlyOff(true);
		if (e.getSource() != this)
			return;
		if (fNumber_)
			return;
		// Until the visible strip exists, a drag is handled as a press.
		if (displayed_ == null) {// strip not built yet
			mousePressed(e);
			return;
		}
		setC(getMousePos(e, true));
		int i = getAdjustedCaret();
		boolean fHoriz = type_ == FIELD || hVis_;
		// Dragging past either edge scrolls 8 positions. The scroll to the right stops once the
		// caret reaches the line length.
		if (fHoriz) {
			if (i < xstart_) {// left of text
				if (caret_ < 0)
					setC(0);	// adjust for positions left of field
				xstart_ -= 8;   // scroll other way
				setXStart(xstart_);
				if (xstart_ < 0)
					setXStart(0);
			} else {
				int len = displayed_.length();
				if (len > 0 && i >= xstart_ + len &&
					i < getLineLength())
					setXStart(xstart_ += 8);
			}
		}
		// The selection is ordered between anchor and caret, so dragging left of the press point
		// works as well.
		if (caret_ < anchor_) {
			setMin(caret_);
			maxSel_ = anchor_;
		} else {
			setMin(anchor_);
			maxSel_ = caret_;
		}
		repaint();
		e.consume();
	}

	public void mouseEntered(MouseEvent e) {
		G.event_ = e;
		setCursor(Cursor.getPredefinedCursor(item_.isFrozen() ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR));
		item_.getGPanel().fBlockMouseMove_ = true;
		G.setTextWatcher(item_);
	}

	public void mouseExited(MouseEvent e) {
		G.event_ = e;
		G.setTextWatcher(null);
	}

	public void mouseMoved(MouseEvent e) {
		G.event_ = e;
		G.mouseMoved(this, e);
		G.setFlyOff(true);
		int x = e.getX(), y = e.getY();
		// Area coordinates are shifted by the item's position before being handed to the panel.
		if (type_ == AREA) {
			x += item_.x;
			y += item_.y;
		}
		item_.getGPanel().setMousePos(x, y);
	}

	public void mousePressed(MouseEvent e) {
		G.event_ = e;
		if (item_.isFrozen())
			return;
		G.startTip(false);
		G.setFlyOff(true);
		int pos = 0;
		if (e.getSource() != this)
			return;
		if (fNumber_)
			return;
		// The press sets the anchor that a later drag or shifted key extends from.
		pos = getMousePos(e, false);
		setCaretPosition(anchor_ = pos);
		repaint();
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		G.event_ = e;
	}

	/**
	 * The shared buffer is as wide as the screen and ten times this panel's height, and it is
	 * recreated only when fRebuild_ is set. drawIt is empty in this class; it is the hook that
	 * draws into the buffer.
	 */
	public void paint(Graphics g) {
		if (fRebuild_) {
			bcx = GUtil.getScreenSize().width;
			bcy = cy * 10;
			buffer_image_ = createImage(bcx, bcy);
			if (buffer_image_ == null)
				return;
			buffer_graphics_ = buffer_image_.getGraphics();
			fRebuild_ = false;
		}
		drawIt(buffer_graphics_);
		g.drawImage(buffer_image_, 0, 0, null);
	}

	public void select(int start, int end) {
		setMin(start);
		maxSel_ = end;
		setC(maxSel_);
		repaint();
	}

	/**
	 * In numeric mode this selects the first run of non-blank characters, which is the
	 * right-aligned number. A masked field with nothing entered gets an empty selection.
	 */
	public void selectAll() {
		if (!fNumber_) {
			setMin(0);
			maxSel_ = text_.length();
			if (szMask != null && getTextRaw(text_, szMask).trim().length() == 0)
				maxSel_ = 0;
		} else {
			char[] input = text_.toCharArray();
			int i = 0;
			for (; i < input.length && input[i] == ' '; i++)
				;
			setMin(i);
			for (; i < input.length && input[i] != ' '; i++)
				;
			maxSel_ = i;
		}
		setC(maxSel_);
		repaint();
	}

	/**
	 * Widens the click position to the nearest space or line break on each side, with maxSel_
	 * exclusive. In "ab cd", a click at 3 selects 3 to 5, which is "cd".
	 */
	private void selectWord(MouseEvent e) {
		int pos = getMousePos(e, false);
		int length = text_.length();
		if (length == 0)
			return;
		setMin(pos = java.lang.Math.min(length - 1, pos));
		for (int y = pos; y >= 0; y--) {
			char ch = text_.charAt(y);
			if (ch == ' ' || ch == '\n' || ch == '\r')
				break;
			setMin(y);
		}
		maxSel_ = pos;
		int r = pos;
		for (; r < length; r++) {
			char ch = text_.charAt(r);
			if (ch == ' ' || ch == '\n' || ch == '\r')
				break;
			maxSel_ = r;
		}
		maxSel_++;
		anchor_ = minSel_;
		setC(minSel_);
	}

	/**
	 * A real change clears the caret, anchor and visible strip, stores the size in cx and cy, and
	 * asks for a new buffer if the size outgrows the shared one. setLocation and setSize also go
	 * through here.
	 */
	public final void setBounds(int x, int y, int cx, int cy) {
		int x0 = getLocation().x,
			y0 = getLocation().y,
			cx0 = getSize().width,
			cy0 = getSize().height;
		if (x0 != x || y0 != y || cx0 != cx || cy0 != cy) {
			maxSels_ = -1;
			minSels_ = -1;
			anchor_ = 0;
			setCaretPosition(0);
			displayed_ = null;
			super.setBounds(x, y, cx, cy);
			this.cx = cx;
			this.cy = cy;
			fRebuild_ = bcx < cx || bcy < cy;
		}
	}

	protected int setC(int pos) {
		caret_ = pos;
		return pos;
	}

	/**
	 * Collapses the selection onto pos; setMin clamps a negative start to 0, but the caret keeps
	 * the value given.
	 */
	public void setCaretPosition(int pos) {
		maxSel_ = setC(pos);
		setMin(pos);
	}

	protected static void setDecimal(int decimals) {
		dec_ = decimals;
	}

	/**
	 * The caret resets only when the panel's last event was a key event, so a mouse click keeps
	 * its own caret position.
	 */
	public boolean setFocus(boolean b) {
		if (item_ != null) {
			if (item_.getGPanel().lastE_ instanceof KeyEvent)
				setCaretPosition(0);
			repaint();
		}
		return true;
	}

	/**
	 * Before a peer exists getGraphics returns null, and addNotify fills the cached metrics later.
	 */
	public void setFont(Font f) {
		if (f.equals(getFont()))
			return;
		super.setFont(f);
		Graphics g = getGraphics();
		if (g != null) {
			fm_ = g.getFontMetrics();
			widths_ = fm_.getWidths();
			g.dispose();
		}
	}

	/**
	 * A different item resets the caret and anchor. The shared mask fields are replaced, while
	 * maskLen and szPicture change only when a mask exists; they are read only on masked paths.
	 */
	protected void setItem(GXBaseEntry item) {
		if (item != item_) {// new item: reset caret
			anchor_ = 0;
			setCaretPosition(0);
		}
		item_ = item;
		szMask = item_.szMask_;
		fNumber_ = item_.type_ == 1;
		if (fNumber_)
			setDecimal(item_.getDF().getDecimal());
		fPostExit_ = item.fPostExit_;
		fPreExit_ = item.fPreExit_;
		if (szMask == null)
			return;
		maskLen = szMask.length;
		szPicture = item_.szPicture_;
	}

	public final void setLocation(int x, int y) {
		if (getLocation().x != x || getLocation().y != y)
			setBounds(x, y, getSize().width, getSize().height);
	}

	private void setMin(int start) {
		if (start < 0)
			start = 0;
		minSel_ = start;
	}

	public void setSelectionEnd(int end) {
		maxSel_ = end;
		setC(end);
	}

	public void setSelectionStart(int start) {
		setMin(start);
	}

	public final void setSize(int w, int h) {
		if (getSize().width != w || getSize().height != h)
			setBounds(getLocation().x, getLocation().y, w, h);
	}

	public void setText(String text) {
		if (text_.equals(text))
			return;
		text_ = text;
		setCaretPosition(0);
		setXStart(0);
		repaint();
	}

	protected void setText_(String text) {
		text_ = text;
	}

	public void setVisible(boolean visible) {
		if (isVisible() == visible)
			return;
		super.setVisible(visible);
	}

	protected void setXStart(int which) {
		xstart_ = which;
	}

	/**
	 * Closes a deleted gap by moving each later editable character into the next editable slot
	 * from minSel_, and blanks the editable slots left at the end. For mask "NNNN", text "abcd"
	 * and an empty selection at 1, the result is "acd ".
	 */
	private final void shiftLeft() {
		int length = Math.min(maskLen, szText.length - 1);
		char buffer[] = new char[maskLen];
		System.arraycopy(szText, 0, buffer, 0, length);
		int start = maxSel_ + ((maxSel_ - minSel_ == 0) ? 1 : 0),
			into = minSel_;
		while (start < maskLen) {
			for (; start < maskLen && szMask[start] == 'P'; start++)
				;
			if (start < maskLen) {
				for (; szMask[into] == 'P'; into++)
					buffer[into] = szText[into];
				buffer[into] = szText[start]; // move left
			} else {
				start--;
				into--;
			}
			start++;
			into++;
		}
		for (; into < maskLen; into++) {
			if (szMask[into] != 'P')
				buffer[into] = ' ';
		}
		System.arraycopy(buffer, 0, szText, 0, maskLen);
	}

	/**
	 * Writes keyChar at minSel_ and moves each editable character one editable slot right, keeping
	 * picture slots in place. For mask "NNNN", text "ab  " and minSel_ 1, typing 'x' gives "axb ".
	 */
	private final void shiftRight() {
		char buffer[] = new char[maskLen];
		System.arraycopy(szText, 0, buffer, 0, maskLen);
		buffer[minSel_] = keyChar;
		int into = maskLen - 1,
		 i = minSel_,
			start = minSel_ + 1;
		for (; i <= into && start <= into; i++, start++) {
			for (; szMask[i] == 'P'; i++)
				;
			for (; start <= into && szMask[start] == 'P'; start++)
				buffer[start] = szText[start];
			if (start <= into)
				buffer[start] = szText[i]; // move right
		}
		System.arraycopy(buffer, 0, szText, 0, maskLen);
	}

	/**
	 * The error is placed at the pixel width of the text before offset; text areas always use 0.
	 */
	private static void showError(GXItem item, GXTextComponent cp, int offset, String msg) {
		if (cp instanceof GXTextArea)
			offset = -1;
		Graphics g = cp.getGraphics();
		G.error(cp.getParent(), item, (offset == -1) ? 0 : g.getFontMetrics().stringWidth(cp.getText().substring(0, offset)), msg);
		g.dispose();
	}

	protected int stringWidth(String s) {
		int start = 0;
		char ch[] = s.toCharArray();
		for (int i = ch.length - 1; i >= 0; i--) {
			start += charWidth(ch[i]);
		}
		return start;
	}

	/**
	 * Turns trailing blanks into zero characters so getString drops them, unless a blank was just
	 * typed.
	 */
	private void stripRight() {
		if (keyChar == ' ')
			return;
		for (int i = szText.length - 1; i >= 0; i--) {
			if (szText[i] == ' ')
				szText[i] = 0x0000;
			else
				break;
		}
	}

	/**
	 * Calls paint directly instead of the default update, which would clear the area first.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Modes with no case here, such as 'P', accept any character.
	 */
	final static protected boolean validChar(char c, char mode) {
		boolean b = true;
		switch (mode) {
			case 'N' :
				b = Character.isDigit(c);
				break;
			case 'n' :
				b = Character.isDigit(c) || c == ' ';
				break;
			case 'B' :
			case 'b' :
			case 'd' :
				b = Character.isLetter(c) || c == ' ';
				break;
			case 'C' :
			case 'c' :
				b = Character.isLetterOrDigit(c);
				break;
			case 'A' :
			case 'a' :
				b = Character.isLetter(c);
				break;
			case 'M' :
			case 'm' :
			case 'e' :
				b = Character.isLetterOrDigit(c) || c == ' ';
				break;
			default : {}
		}
		return b;
	}
}
