package exc.client;

/**
 * Exception thrown when Base 64 data cannot be processed.
 */

public class WCBase64Exception extends Exception {

	// Result code of exception
	int result_; 

	/**
	 * Default constructor.
	 */
	public WCBase64Exception() {
		super();
		// -1 marks that no result code was given. Only the two-argument constructor sets another
		// value.
		result_ = -1;
	}

	/**
	 * Constructor with description string.
	 */
	public WCBase64Exception(String s) {
		super(s);
		result_ = -1;
	}

	/**
	 * Constructor with description string and result code.
	 */
    public WCBase64Exception(String s, int n) {
		super(s);
        result_ = n;
    }

	/**
	 * Get result code.
	 *
	 * @return integer of exception result code.
	 */
    public int getResultCode() {
		return result_;
   }
}
