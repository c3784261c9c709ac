/*
 * Holds one action: a type, a condition, a suffix and text. Its command is the type's two letters
 * plus the suffix for RA, RC and BA, and empty for any other type.
 */
package exc.tea;

class TccAction {

	public static final int STOP	= 1;

	public static final int RX		= 2;
	public static final int RU		= 4;
	public static final int E		= 8;
	public static final int RA		= 16;
	public static final int RC		= 32;
	public static final int BA		= 64;

	/**
	 * Each type is its own bit, so masks add them: 2+4+16+32+64 gives 118 and 16+32+64 gives 112.
	 */
	public static final int RTG		= 118;		// rx,ru,ra,rc,ba
	public static final int WFL		= 112;		// ra,rc,ba
	
	protected int type;
	protected String cond = null;
	private String extra = null;
	protected String wtext = null;
	
	/**
	 * Constructor for TccAction.
	 */
	public TccAction(int type, String cond, String extra, String wtext) {
		super();
		this.type = type;
		this.cond = cond;
		this.wtext = wtext;
		this.extra = extra;
	}

	public String getCommand() {
		String aa = "";
		if (extra != null) aa = extra;
		
		String cmd;
			
		// The switch matches exact values, so a combined mask such as RTG gives an empty command.
		switch (type) {
			case RA:
				cmd = "RA" + aa;
				break;
			case RC:
				cmd = "RC" + aa;
				break;
			case BA:
				cmd = "BA" + aa;
				break;
			default:
				cmd = "";
		}
		return cmd;
	}
	
}
