package exc.com;

/**
 * Thrown when WCUtil.newObject cannot create an object of the named class.
 */
public class WCCreateObjectException extends Exception {
	public WCCreateObjectException(String message) {
		super(message);
	}
}
