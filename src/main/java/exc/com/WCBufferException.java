package exc.com;

/**
 * Thrown when a WCBufferedStream has fewer bytes left than a read needs, or the bytes do not hold
 * what the reader expects.
 */
public class WCBufferException extends Exception {
	public WCBufferException(String message) {
		super(message);
	}
}
