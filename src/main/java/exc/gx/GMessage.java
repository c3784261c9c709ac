package exc.gx;

/**
 * Message box. The text is wrapped beside an icon; '|', '^' and '~' break a line. The opt bits pick
 * the buttons (0x1 Yes, 0x2 No, 0x8 OK, 0x4 Cancel) and the icon (0x100 error, 0x200 question,
 * 0x400 information). A box without buttons, such as a "please wait" box, is closed by its
 * caller. A button closes the box with its label, which getClose then returns.
 */
public class GMessage extends GPanel
{
	private static final int			cxText_		= 400;
	private static final int			cyLine_		= 13;
	private static final int			margin_		= 10;
	private static final int			cxIcon_		= 37;
	private static final int			cyIcon_		= 32;
	private static final int			cxSpace_		= 15;
	private static final int			cyButtons_	= 45;

	private static final int			bits_[]		= { 0x1, 0x2, 0x8, 0x4 };

	private String							text_			= null;
	private String							gif_			= null;
	private int								opt_			= 0;
	private int								mode_			= 0;

	public GMessage(String text, int opt)
	{
		this(text, opt, null, 0);
	}

	/**
	 * gif replaces the icon; mode counts from 1 to the default button, 0 meaning the first.
	 */
	public GMessage(String text, int opt, String gif, int mode)
	{
		super(true);
		text_ = text.replace('^', '|').replace('~', '|');
		opt_ = opt;
		mode_ = mode;
		gif_ = gif;
		if(gif_ == null)
		{
			if((opt & 0x100) != 0)
			{
				gif_ = "stop2.gif";
			}
			else if((opt & 0x200) != 0)
			{
				gif_ = "ques2.gif";
			}
			else if((opt & 0x400) != 0)
			{
				gif_ = "hand2.gif";
			}
		}

		int widest[] = new int[1];
		String lines[] = G.wordWrap(text_, G.getFontMetrics(this), cxText_, widest);
		int cxIcon = gif_ != null ? cxIcon_ : 0;
		int cyText = Math.max(lines.length * cyLine_, gif_ != null ? cyIcon_ : 0);
		int n = countButtons();
		int cxButtons = n * (CXBUTTON + cxSpace_) + cxSpace_;
		setSize(Math.max(margin_ + cxIcon + widest[0] + margin_, cxButtons),
				margin_ + cyText + (n > 0 ? cyButtons_ : margin_));
	}

	private int countButtons()
	{
		int n = 0;
		for(int i = 0; i < bits_.length; i++)
		{
			if((opt_ & bits_[i]) != 0)
			{
				n++;
			}
		}
		return n;
	}

	public boolean onChange(int msg, Object obj_, Object obj2_, Object obj3_)
	{
		// Only the buttons send 100; any other message is ignored.
		if(msg == 100)
		{
			close(((GButton)obj3_).getText());
		}
		return true;
	}

	/**
	 * Lays out from cx and cy as they are now, which the caller may have changed since the
	 * constructor; the buttons stay at the bottom.
	 */
	public void onStart()
	{
		int x = margin_;
		if(gif_ != null)
		{
			add(5, 5, new GPicture(gif_));
			x += cxIcon_;
		}
		String lines[] = G.wordWrap(this, text_, cx - x - margin_);
		int y = margin_;
		for(int i = 0; i < lines.length; i++)
		{
			add(x, y, new GText(lines[i]));
			y += cyLine_;
		}

		String labels[] = { YES, NO, OK, CANCEL };
		int n = countButtons();
		if(n == 0)
		{
			return;
		}
		GButtonGroup g = new GButtonGroup();
		add(g);
		x = (cx - n * (CXBUTTON + cxSpace_) + cxSpace_) / 2;
		y = cy - 30;
		int k = 0;
		for(int i = 0; i < bits_.length; i++)
		{
			if((opt_ & bits_[i]) == 0)
			{
				continue;
			}
			GButton b = new GButton(labels[i]);
			b.setMessage(100);
			b.setObject(b);
			add(x, y, CXBUTTON, CYBUTTON, b);
			g.add(b);
			x = b.right() + cxSpace_;
			// The default button also starts with the cursor, so Enter answers with it.
			if(++k == mode_ || (k == 1 && mode_ <= 0))
			{
				g.setDefault(b);
				setCursorIndex(b);
			}
		}
	}
}
