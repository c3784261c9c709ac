package exc.sys;

/**
 * System information.
 */
public class Sys {
	private static final String VERSION = "1.0";

	/**
	 * The client version shown in the About box.
	 */
	public static String getVersion() {
		return VERSION;
	}
}
