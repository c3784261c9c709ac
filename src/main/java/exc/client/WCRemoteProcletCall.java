/*
 * Sends proclet requests to a server and keeps the results, over either a raw socket or a
 * URL/servlet transport chosen by the constructor. Each request is wrapped in a message packet
 * together with the stored credentials, session, company id, auth bits and password-attempt count.
 * The reply packet updates that state and yields either a response or a WCRemoteProcletException.
 * invoke sends one request at once, or, after startBatch, queues requests until invokeBatch sends
 * them all as one request. Results and the last exception are kept in fields and read back through
 * getResult, getException and getText.
 */
package exc.client;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;

import java.io.IOException;
import java.net.URL;

import netscape.security.PrivilegeManager;

public class WCRemoteProcletCall {

static final boolean debug = false;		
// Constants
	public static final String BATCH_REQUEST = "$batch$";

// Member variables
	protected boolean batchMode_ = false;			// If in batch mode
	/**
	 * Null until startBatch creates it, and only after that can invoke queue requests here.
	 */
	protected WCVector batchCalls_;			// List of proclet calls
	protected String userid_;					// Userid
	protected String password_;					// Userid's password
	protected WCCommunication comm_;				// server connection
	protected WCRemoteProcletException lastException_;	// most recent call exception
	protected WCProcletResponse lastResponse_;			// most recent call results
	/**
	 * Per-call responses of the last batch, taken from the "result" entry of the batch reply;
	 * while non-null, getResult(index, sub) looks up entries here instead of in the single
	 * response.
	 */
	protected WCVector lastBatchResponse_;	// most recent batch call results
	private String name_ = this.getClass().getName();
	/**
	 * Feature bit mask tested by amI; starts at 0 and is replaced by any non-zero value that a
	 * reply carries.
	 */
	private int auth_ = 0;
	private int packetSize_ = 0;
	private int passwordAttempts_; // how many times password has been retried
	/**
	 * Set through setProgress and reset to null at the end of every call, so it applies to one
	 * call only.
	 */
	private GProgressInt progress_ = null;
	private GNotifyInt notify_ = null;
	private String logonAsUserid_;
	/**
	 * Null until a reply or setClientSession sets it, and sent as an empty string while null;
	 * holds '^'-separated entries of '~'-separated fields.
	 */
	private String session_;
	/**
	 * -1 until set by setCompanyId or echoed back by the server.
	 */
	private int companyId_ = -1;
	
// Constructors
	protected WCRemoteProcletCall(String serverName,
						int port) {
		// Socket transport; the URL constructor below differs only in building a servlet
		// transport.
		comm_ = new WCSocketCommunication(serverName, port);
		userid_ = "";
		password_ = "";
		batchMode_ = false;
		batchCalls_ = null;
		lastResponse_ = null;
		lastException_ = null;
		lastBatchResponse_ = null;
		logonAsUserid_ = "";
	}
	protected  WCRemoteProcletCall(
						URL codeBase,
						String servletName) {
		comm_ = new WCUrlCommunication(codeBase, servletName);
		userid_ = "";
		password_ = "";
		batchMode_ = false;
		batchCalls_ = null;
		lastResponse_ = null;
		lastException_ = null;
		lastBatchResponse_ = null;
		logonAsUserid_ = "";
	}
	/**
	 * Bit test against auth_: with auth_ 6, feature 2 gives true and feature 1 gives false.
	 */
	public boolean amI(int feature) {
		boolean result = false;
		if ((feature & auth_) != 0) result = true;
		return result;
	}

	/**
	 * All calls are serialized on the class object, across every instance: a call made while
	 * another is under way on the same connection (a panel's save thread beside the list's) closed
	 * the other's socket.
	 */
	protected WCProcletResponse call(WCProcletRequest req, boolean keepComm)
			throws WCRemoteProcletException {
		WCProcletResponse result;

		synchronized(getClass()) {
			result = callSync(req, keepComm);
		}
		return result;
	}
	/**
	 * Runs under the class lock taken in call; sends one request and returns the successful
	 * response, turning every failure into WCRemoteProcletException.
	 */
	protected WCProcletResponse callSync(WCProcletRequest req, boolean keepComm)
			throws WCRemoteProcletException {
		
		WCProcletResponse result = null;

		// The packet carries the current credentials and session state, and the server's reply is
		// read back into this same packet object below.
		WCMessagePacket msg 
				= new WCMessagePacket();
		msg.setUserid(userid_);
		msg.setPassword(password_);
		msg.setLogonAsUserid(logonAsUserid_);
		msg.setSessionId(session_ == null ? "" : session_);
		msg.setCompanyId(companyId_);
		msg.setObject(req);
		msg.setCommMethod(comm_);
		msg.setAuth(auth_);
		msg.setPasswordAttempts(passwordAttempts_);
		msg.setPacketSize(packetSize_);
		byte[] data = msg.toBytes();

		try {
			// Before a new connection, network permission is requested from the browser's security
			// manager under Internet Explorer or Netscape; any failure there becomes an exception
			// and no connect is tried.
			if (!comm_.isConnected()) {
				// check if can create socket
				try {
					if (GUtil.ie)
						PolicyEngine.assertPermission(PermissionID.NETIO);
					else if (GUtil.ns) 
						PrivilegeManager.enablePrivilege("UniversalConnect");					
				}
				catch(Throwable t) {
					throw new WCRemoteProcletException(name_+" call: Priviledge not granted.");
				}
				comm_.connect();
			}
			comm_.write(data);
			data = comm_.read(progress_);

			WCBufferedStream bs = new WCBufferedStream();
			if (data != null) {
				bs.setBuffer(data);
				msg.fromStream(bs);
				// The reply's session, attempt count and company id always overwrite local state,
				// while the userid is taken only if none was set and auth only if the server sent
				// a non-zero value.
				session_ = msg.getSessionId();
				passwordAttempts_ = msg.getPasswordAttempts();
				companyId_ = msg.getCompanyId();
				if (userid_.length() == 0) {
					userid_ = msg.getUserid();
				}
				if (msg.getAuth() != 0) auth_ = msg.getAuth();
				result = (WCProcletResponse) msg.getObject();
				// An unsuccessful response becomes an exception that carries the response, so
				// invoke can still store it.
				if (!result.isSuccessful()) {
					throw new WCRemoteProcletException(
									result.getMessage(), result.getResultCode(), result);
				}
			} else {
				throw new WCRemoteProcletException(name_+" call: no data returned.");
			}
		} catch (WCBufferException we) {
			// A packet that cannot be parsed gives result code -1.
			throw new WCRemoteProcletException(we.getMessage());
		} catch (IOException e) {
			// Any I/O failure drops the connection so the next call reconnects. The message
			// "CANCEL" becomes code 1 with no notification; otherwise the notify listener, if set,
			// gets the message in column 0 of a row, then a refused connection (message starting
			// "Connection refused" or "<NULL>", any case) gives code 2 and anything else code
			// 1250.
			comm_.disconnect();
			String msg2 = e.getMessage();
			if (msg2 == null) msg2 = e.toString();
			if (msg2.equals("CANCEL")) {
				throw new WCRemoteProcletException("CANCEL", 1);
			}
			GRow rw;
			if (notify_ != null) {
				rw = new GRow();
				rw.setText(0, msg2);
				notify_.notify(0, rw);
			}
			if (msg2.toUpperCase().startsWith("CONNECTION REFUSED") 
							|| (msg2.toUpperCase().startsWith("<NULL>"))) {
				throw new WCRemoteProcletException("Connection refused", 2);
			}
			throw new WCRemoteProcletException("Unable to connect.  Network error: "+msg2, 1250);
		} finally {
			// Runs on success and failure alike: progress settings are cleared, and the connection
			// is closed unless the caller asked to keep it.
			setProgress(0, null);
			if (!keepComm) {
				comm_.disconnect();
			}
		}
		return result;
	}
	private void clearResponses() {
		lastResponse_ = null;
		lastBatchResponse_ = null;
	}
	private void dbg(String str){
		if (debug) System.out.println("WRPC: "+str);
	}
	/**
	 * Returns the second field of the first session entry whose first field is CLIENT, e.g.
	 * "A~1^CLIENT~42" gives "42"; null when there is no session or no such entry.
	 */
	public String getClientSession() {
		String result = null;
		if (session_ != null) {
			String[] sessions = GUtil.getTokens(session_,'^');
			for(int i=0;i < sessions.length; i++) {
				String[] vals = GUtil.getTokens(sessions[i], '~');
				if (vals.length > 0 && vals[0].equals("CLIENT")) {
					result = vals[1];
					break;
				}
			}
		}
		return result;
	}
	public WCRemoteProcletException getException() {
		return lastException_;
	}
	public String getHost() {
		if (comm_ != null) return comm_.getHost();
		else return "";
	}
	public int getLastBatchIndex () {
		if (lastBatchResponse_ != null) {
			return lastBatchResponse_.size() - 1;
		} else {
			return -1;
		}
	}
	public String getPassword() {
		return password_;
	}
	public Object getResult() {
		return getResult("result");
	}
	public Object getResult(int index) {
		return getResult(index, "result");
	}

	/**
	 * After a batch, index selects that call's response; with no batch, only index 0 is answered,
	 * from the single response.
	 */
	public Object getResult(int index, String sub) {
		Object result = null;
		if (lastBatchResponse_ != null) {
			result = ((WCProcletResponse) lastBatchResponse_.
						elementAt(index)).get(sub);
		} else if (index == 0 && lastResponse_ != null) {
			result = getResult(sub);
		}
		return result;
	}
	/**
	 * Prefers the single response and otherwise falls back to the first batch entry. The two
	 * overloads cannot loop, because the fallback only calls back here when lastResponse_ is set.
	 */
	public Object getResult(String sub) {
		Object result = null;
		if (lastResponse_ != null) result = lastResponse_.get(sub);
		else result = getResult(0, sub);
		return result;
	}
	public int getSecondaryResultCode() {
		if (lastResponse_ != null) return lastResponse_.getSecondaryResultCode();
		else return -1;
	}
	/**
	 * Messages that already contain the '~' line marker are returned unchanged; others get markers
	 * inserted by wordWrap at 60 characters.
	 */
	public String getText(){
		String result = "";
		if (lastException_ != null) { 
			result = lastException_.getMessage();
			if (result != null && result.indexOf('~') < 0)
				result = wordWrap(0, result, 60);
		}
		return result;
	}

	public String getUserid() {
		return userid_;
	}

	public int invoke(WCProcletRequest req) {
		return invoke(req, batchMode_);
	}

	/**
	 * Returns 0 on success or the exception's result code. A direct call clears older results and
	 * closes the connection afterwards; a batched one only queues the request.
	 */
	public int invoke(WCProcletRequest req, boolean asBatch) {
		int result = 0;
		try {
			if (!asBatch) {
				clearResponses();
				lastResponse_ = call(req, false);
			} else { 
				batchCalls_.addElement(req);
			}
		} catch (WCRemoteProcletException e) {
			// During invokeBatch batchMode_ is still true, so a failed batch request records its
			// per-call results in lastBatchResponse_ instead of lastResponse_.
			if (!batchMode_) {
				lastResponse_ = e.getResponse();
			} else {
				if (e.getResponse() != null) {
					lastBatchResponse_ = (WCVector)
						e.getResponse().get("result");
				}
			}
			result = e.getResultCode();
			lastException_ = e;
		}
		return result;
	}
	/**
	 * Sends the queued requests as one request named BATCH_REQUEST, with the list under "batch".
	 * Returns 0 when every call succeeded, -1 when the batch went through but some call failed, or
	 * the error code of the whole request; batch mode ends in every case.
	 */
	public int invokeBatch() {
		int result = 0;
		try {
			int i;
			WCProcletRequest req = new WCProcletRequest(BATCH_REQUEST);
			req.add("batch", batchCalls_);
			result = invoke(req, false);
			if (result == 0) {
				lastBatchResponse_ = (WCVector)lastResponse_.get("result");
				dbg("lastBatchResponse Vector size="+lastBatchResponse_.size());
				for(i = 0; i < lastBatchResponse_.size(); i++) {
					if (!((WCProcletResponse)
									lastBatchResponse_.elementAt(i)).isSuccessful()) {
						return -1;
					}
				}
			}
		} finally {
			batchMode_ = false;
		}
		return result;
	}

	/**
	 * Replaces the whole session string with a single CLIENT entry, which getClientSession then
	 * reads back.
	 */
	public void setClientSession(String sessionId) {
		if (sessionId != null) {
			session_ = "CLIENT~"+sessionId;
		}
	}
	public void setCompanyId(int val) {
		companyId_ = val;
	}

	protected void setLogonAsUserid(String str) {
		if (str != null) logonAsUserid_ = str;
		else logonAsUserid_ = "";
	}
	public void setNotify(GNotifyInt not) {
		notify_ = not;
	}
	public void setPassword(String pwd) {
		if (pwd != null) password_ = pwd;
		else password_ = "";
	}
	/**
	 * A negative packet size leaves both settings unchanged.
	 */
	public void setProgress(int packetSize, GProgressInt prgss) {
		if (packetSize >= 0) {
			progress_ = prgss;
			packetSize_ = packetSize;
		}
	}
	public void setUserid(String uid) {
		if (uid != null) userid_ = uid;
		else userid_ = "";
	}
	public void startBatch() {
		batchMode_ = true;
		batchCalls_ = new WCVector();
		clearResponses();
	}
	/**
	 * Joins lines with '~', breaking at the last space before index maxLen and dropping that
	 * space, then wrapping the rest the same way. For example, "aaa bbb" with maxLen 5 gives
	 * "aaa~bbb". A segment with no space after its first character is kept whole, so it can be
	 * longer than maxLen.
	 */
	public String wordWrap(int start, String str, int maxLen) {
		int first =0;
		String result;
		if (str == null) return "";
		if (str.length() <= maxLen) return str;
		for(first=maxLen - 1; first > 0; first--) {
			char to_find = str.charAt(first);
			if (to_find == ' ') break;
		}
		if (first <= 0) { //Didn't find a wrap point
			result = str;
		} else {
			java.lang.StringBuffer sb = new StringBuffer();
			sb.append(str.substring(0,first));
			sb.append('~');
			sb.append(wordWrap(start+first,
							str.substring(first+1),
							maxLen));
			result = sb.toString();
		}
		return result;
	}
}
