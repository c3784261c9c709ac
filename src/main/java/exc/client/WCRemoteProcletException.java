/*
 * Checked exception for failed proclet calls, carrying a numeric result code (-1 unless one is
 * given) and, for failures the server reports, the response that failed.
 */
package exc.client;

public class WCRemoteProcletException
	extends Exception {
// Private member variables
	private int result_;
	/**
	 * Null unless the four-argument constructor supplied it.
	 */
	private WCProcletResponse resp_;

// Constructor
	public WCRemoteProcletException() {
		super();
		result_ = -1;
	}
	public WCRemoteProcletException(String message) {
		super(message);
		result_ = -1;
	}
	public WCRemoteProcletException(String message, int result) {
		super(message);
		result_ = result;
	}
	public WCRemoteProcletException(String message, int result, WCProcletResponse resp) {
		super(message);
		result_ = result;
		resp_ = resp;
	}

// Public methods
	public WCProcletResponse getResponse() {
		return resp_;
	}
	public int getResultCode() {
		return result_;
	}
}//public class WCRemoteProcletException
