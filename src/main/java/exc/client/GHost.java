package exc.client;

import exc.com.GData;
import exc.com.GRow;

import java.net.URL;

/**
 * <p>Class GHost includes functions to check processing with GExchange
 * server.</p>
 */

public class GHost extends WCRemoteProcletCall {

	/**
	 * Submit form.
	 */
	public static final int SUBMIT = 0;

	/**
	 * Approve form.
	 */
	public static final int APPROVE = 1;

	/**
	 * Reject form.
	 */
	public static final int REJECT = 2;

	/**
	 * Save form draft.
	 */
	public static final int SAVE = 3;

	/**
	 * Cancel form
	 */
	public static final int CANCEL = 4;

	/**
	 * Delete form.
	 */
	public static final int DELETE = 5;

	/**
	 * Prepare for others to fill out form.
	 */
	public static final int PREPARE = 6;

	/**
	 * Remind users to fill out  form.
	 */
	public static final int REMIND = 7;

	/**
	 * Save prep for others to fill out form.
	 */
	public static final int SAVEPREP = 8;

	/**
	 * Save form to be submitted for others.
	 */
	public static final int SAVESUBFOR = 9;

	/**
	 * Unapprove form.
	 */
	public static final int UNAPPROVE = 10;

	// Request names
	private static final String APPROVE_REQUEST = "approve";
	private static final String CANCEL_REQUEST = "cancel";
	private static final String CHANGEPW_REQUEST = "changepw";
	private static final String COMPLETE_REQUEST = "complete";
	private static final String DELETE_REQUEST = "delete";
	private static final String DELETEUSER_REQUEST = "deleteuser";
	private static final String DIRSEARCH_REQUEST = "dirsearch";
	private static final String GETPREFILL_REQUEST = "getprefill";
	private static final String GETPREP_REQUEST = "getprep";
	private static final String GETPROF_REQUEST = "getprof";
	private static final String GETTAB_REQUEST = "gettable";
	private static final String GETTABLIST_REQUEST = "gettablist";
	private static final String LOCKUSER_REQUEST = "lockuser";
	private static final String LOGON_REQUEST = "logon";
	private static final String PREPAREFOR_REQUEST = "prepare";
	private static final String POSTAUDIT_REQUEST = "postaudit";
	private static final String REGISTER_REQUEST = "register";
	private static final String REJECT_REQUEST = "reject";
	private static final String REMIND_REQUEST = "remind";
	private static final String SAVEDIR_REQUEST = "savedir";
	private static final String SAVEDRAFT_REQUEST = "savedraft";
	private static final String SAVEPREP_REQUEST = "saveprep";
	private static final String SAVEPROF_REQUEST = "saveprof";
	private static final String SENDIDPW_REQUEST = "sendidpw";
	private static final String SENDMAIL_REQUEST = "sendmail";
	private static final String SUBMIT_REQUEST = "submit";
	private static final String WORKDATA_REQUEST = "workdata";
	private static final String WORKLIST_REQUEST = "worklist";
	private static final String WORKSTATUS_REQUEST = "workstatus";

	// Request parameters
	private static final String WORKID_PARM = "workid";
	private static final String DESC_PARM = "desc";
	private static final String DATA_PARM = "data";
	private static final String FORMTYPE_PARM = "formtype";
	private static final String WORKERS_PARM = "workers";
	private static final String PREP_PARM = "prep";

	/**
	 * Constructor with host name + port number.
	 *
	 * @param  host String contain host name.
	 * @param  port int port number.
	 */
	public GHost(String host, int port) {

		super(host, port);
	}

	/**
	 * Constructor with proclet URL + servlet path.
	 *
	 * @param  procletUrl proclet URL.
	 * @param  servletPath servlet path.
	 */
	public GHost(URL procletUrl, String servletPath) {

		super(procletUrl, servletPath);
	}

	/**
	 * Cancel form.
	 *
	 * @param userid String contain user id.
	 * @param workid String contain work id.
	 * @return Response code from invoke().
	 */
	public int cancelForm(String userid, String workid) {

		// The work id is required, but the user id is optional. cancelForm, completeForm,
		// deleteForm and getWorkStatus all follow this pattern.
		if (workid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " cancelForm: workId is null.");
		}
		WCProcletRequest req = new WCProcletRequest(CANCEL_REQUEST);
		// Null and empty user ids are both left out of the request.
		if (userid != null && userid.length() > 0) {
			req.add("userid", userid);
		}
		req.add(WORKID_PARM, workid);
		return invoke(req);
	}

	/**
	 * Change password.
	 *
	 * @param  newpw   String new password.
	 * @return Response code from invoke().
	 */
	public int changePassword(String newpw) {

		WCProcletRequest req = new WCProcletRequest(CHANGEPW_REQUEST);
		req.add("password", newpw);
		int ret = invoke(req);
		// The stored password is replaced only when the server returns 0. A rejected change leaves
		// the current credentials in place for later calls.
		if (ret == 0) {
			setPassword(newpw);
		}
		return ret;
	}

	/**
	 * Complete form.
	 *
	 * @param userid String form owner id.
	 * @param workid String contain work id task
	 * @return Response code from invoke().
	 */
	public int completeForm(String userid, String workid) {

		if (workid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " completeForm: workId is null.");
		}
		WCProcletRequest req = new WCProcletRequest(COMPLETE_REQUEST);
		if (userid != null && userid.length() > 0) {
			req.add("userid", userid);
		}
		req.add(WORKID_PARM, workid);
		return invoke(req);
	}

	/**
	 * Delete form.
	 *
	 * @return Response code from invoke().
	 */
	public int deleteForm(String userid, String workid) {

		if (workid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " deleteForm: workId is null.");
		}
		WCProcletRequest req = new WCProcletRequest(DELETE_REQUEST);
		if (userid != null && userid.length() > 0) {
			req.add("userid", userid);
		}
		req.add(WORKID_PARM, workid);
		return invoke(req);
	}

	/**
	 * Delete user.
	 *
	 * @param  userid  String user id.
	 * @return Response code from invoke().
	 */
	public int deleteUser(String userid) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " deleteUser: userid is null.");
		}
		WCProcletRequest req = new WCProcletRequest(DELETEUSER_REQUEST);
		req.add("userid", userid);
		return invoke(req);
	}

	/**
	 * Directory search.
	 *
	 * @param  searchbase String base DN
	 * @param  searchaction String action code
	 * @param  responsetype int response return type
	 * @param  attributes String[] additional attributes
	 * @return Response code from invoke()
	 */
	public int dirSearch(String searchbase, String searchaction,
			int responsetype, String[] attributes) {

		// This is shorthand with no filter and no filter parameters.
		return dirSearch(searchbase, searchaction, responsetype, attributes,
			null, null);
	}

	/**
	 * Directory search.
	 *
	 * @param  searchbase String base DN
	 * @param  searchaction String action code
	 * @param  responsetype int response return type
	 * @param  attributes String[] additional attributes
	 * @param  filter Filter for qualifing directory entries
	 * @return Response code from invoke()
	 */
	public int dirSearch(String searchbase, String searchaction,
			int responsetype, String[] attributes, String filter) {

		return dirSearch(searchbase, searchaction, responsetype, attributes,
			filter, null);
	}

	/**
	 * Directory search.
	 *
	 * @param  searchbase String base DN
	 * @param  searchaction String action code
	 * @param  responsetype int response return type
	 * @param  attributes String[] additional attributes
	 * @param  filter Filter for qualifing directory entries
	 * @param  filterparms GRow containing parameters for filter
	 * @return Response code from invoke()
	 */
	public int dirSearch(String searchbase, String searchaction,
			int responsetype, String[] attributes, String filter,
			GRow filterparms) {

		// The search row is positional: column 0 holds the base, column 1 the action, and column 2
		// the response type as decimal text (3 is sent as "3").
		WCProcletRequest req = new WCProcletRequest(DIRSEARCH_REQUEST);
		GRow searchrow = new GRow();
		searchrow.setText(0, searchbase);
		searchrow.setText(1, searchaction);
		searchrow.setText(2, String.valueOf(responsetype));
		req.add("req", searchrow);
		// Attributes keep their array order, one column each. A null array sends no attrs row,
		// while an empty array sends an empty one.
		if (attributes != null) {
			GRow attrow = new GRow();
			for (int i = 0; i < attributes.length; i++) {
				attrow.setText(i, attributes[i]);
			}
			req.add("attrs", attrow);
		}
		if (filter != null) {
			req.add("filter", filter);
			// Filter parameters are sent only together with a filter. Given alone, they are
			// dropped.
			if (filterparms != null) {
				req.add("filterparms", filterparms);
			}
		}
		return invoke(req);
	}

	/**
	 * Execute request by name.
	 *
	 * @param  reqname  String request name
	 * @param  dr GRow containing parameters
	 * @return Response code from invoke().
	 */
	public int exec(String reqname, GRow dr) {

		// This is a generic request. The caller picks the request name, and all parameters travel
		// in the single "parm" row.
		WCProcletRequest req = new WCProcletRequest(reqname);
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Get accumulator rows.
	 *
	 * @param  userid  String user id.
	 * @param  arglist String argument list.
	 * @return Response code from invoke().
	 */
	public int getAccum(String userid, String arglist) {

		if (userid == null) {
			throw new IllegalArgumentException(toString()
				+ ": getAccum() userid is null.");
		}
		// Reading and writing accumulators share the workaccum request. The action value, GET here
		// and SET in setAccum, tells them apart.
		WCProcletRequest req = new WCProcletRequest("workaccum");
		req.add("action", "GET");
		req.add("userid", userid);
		if (arglist != null) {
			req.add("type", arglist);
		}
		return invoke(req);
	}

	/**
	 * Get program code.
	 *
	 * @param  r GRow containing request data 
	 * @return Response code from invoke().
	 */
	public int getCode(GRow r) {
		// getCode and getCodeVersion share the version request and differ only in the key: "get"
		// carries the caller's row, "check" an empty one.
		WCProcletRequest req = new WCProcletRequest("version");
		req.add("get", r);
		return invoke(req);
	}

	/**
	 * Get code version.
	 *
	 * @return Response code from invoke().
	 */
	public int getCodeVersion() {
		WCProcletRequest req = new WCProcletRequest("version");
		req.add("check", new GRow());
		return invoke(req);
	}

	/**
	 * Get configuration.  Null arguments are not sent.
	 *
	 * @param  userid  String user id.
	 * @param  langcode String locale code.
	 * @param  inventory  Inventory GRow
	 * @param plist String[] form profile type list
	 * @return Response code from invoke().
	 */
	public int getConfig(String userid, String langcode,
			GRow inventory, String[] plist) {

		WCProcletRequest req = new WCProcletRequest("config");
		if (userid != null) {
			req.add("userid", userid);
		}
		if (langcode != null) {
			req.add("langcode", langcode);
		}
		if (inventory != null) {
			req.add("inventory", inventory);
		}
		// The profile list is packed as one array into column 0 of its own row.
		if (plist != null) {
			GRow plistrow = new GRow();
			plistrow.setArray(0, plist);
			req.add("proflist", plistrow);
		}
		return invoke(req);
	}
	
	/**
	 * Get configuration tables.
	 *
	 * @param  r GRow containing request data 
	 * @return Response code from invoke().
	 */
	public int getConfigTables(GRow r) {
		return exec("configtbl", r);
	}

	/**
	 * Get prefill data for form generation.
	 * 
	 * @param  userid  String user ID
	 * @return Response code from invoke().
	 */
	public int getPrefill(String userid) {

		WCProcletRequest req = new WCProcletRequest(GETPREFILL_REQUEST);
		req.add("userid", userid);
		return invoke(req);
	}

	/**
	 * Get prep data.
	 *
	 * @param  formtype String contain form type string.
	 * @return Response code from invoke().
	 */
	public int getPrep(String formtype) {

		if (formtype == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getPrep: formType is null.");
		}
		WCProcletRequest req = new WCProcletRequest(GETPREP_REQUEST);
		req.add(FORMTYPE_PARM, formtype);
		return invoke(req);
	}

	/**
	 * Get form profile.
	 *
	 * @param  userid String.
	 * @return Response code from invoke().
	 */
	public int getProfile(String userid) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getProfile: userid is null.");
		}
		WCProcletRequest req = new WCProcletRequest(GETPROF_REQUEST);
		req.add("userid", userid);
		return invoke(req);
	}

	/**
	 * Get table by name.
	 *
	 * @param  table String contain table name.
	 * @return Response code from invoke().
	 */
	public int getTable(String table) {

		if (table == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getTable: table is null.");
		}
		WCProcletRequest req = new WCProcletRequest(GETTAB_REQUEST);
		// The table name goes in the generic parm slot rather than in a named parameter.
		req.add("parm", table);
		return invoke(req);
	}

	/**
	 * Get table list.
	 *
	 * @param  table String contain table name.
	 * @return Response code from invoke().
	 */
	public int getTableList(String table) {
		return getTableList(table, null);
	}

	/**
	 * Get table list with selection index.
	 *
	 * @param  table String contain table name.
	 * @param  index GRow contain index.
	 * @return Response code from invoke().
	 */
	public int getTableList(String table, GRow index) {

		if (table == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getTable: table is null.");
		}
		WCProcletRequest req = new WCProcletRequest(GETTABLIST_REQUEST);
		req.add("parm", table);
		if (index != null) {
			req.add("index", index);
		}
		return invoke(req);
	}

	/**
	 * Get work data.
	 *
	 * @param  creatorid String creator user id.
	 * @param  workid    String work id.
	 * @return Response code from invoke().
	 */
	public int getWorkData(String creatorid, String workid) {

		// Both ids are required. The creator is sent under "creator", not "userid".
		if (creatorid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getWorkData: creatorId is null.");
		}
		if (workid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getWorkData: workId is null.");
		}
		WCProcletRequest req = new WCProcletRequest(WORKDATA_REQUEST);
		req.add("creator", creatorid);
		req.add(WORKID_PARM, workid);
		return invoke(req);
	}

	/**
	 * Get work list.
	 *
	 * @param  userid String user ID.
	 * @return Response code from invoke().
	 */
	public int getWorkList(String userid) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getWorkList: userid is null.");
		}
		WCProcletRequest req = new WCProcletRequest(WORKLIST_REQUEST);
		req.add("parm", userid);
		return invoke(req);
	}

	/**
	 * Get work status.
	 *
	 * @param  userid String.
	 * @param  workid String.
	 * @return Response code from invoke().
	 */
	public int getWorkStatus(String userid, String workid) {

		if (workid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " getWorkStatus: workId is null.");
		}
		WCProcletRequest req = new WCProcletRequest(WORKSTATUS_REQUEST);
		if (userid != null && userid.length() > 0) {
			req.add("userid", userid);
		}
		req.add(WORKID_PARM, workid);
		return invoke(req);
	}

	/**
	 * Lock or unlock user.
	 *
	 * @param  userid  String user id.
	 * @param  lockflag boolean locked or not.
	 * @return Response code from invoke().
	 */
	public int lockUser(String userid, boolean lockflag) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " deleteUser: userid is null.");
		}
		WCProcletRequest req = new WCProcletRequest(LOCKUSER_REQUEST);
		req.add("userid", userid);
		// The flag travels as the text "Y" or "N".
		if (lockflag == true) {
			req.add("locked", "Y");
		} else {
			req.add("locked", "N");
		}
		return invoke(req);
	}

	/**
	 * Logon.
	 *
	 * @param  userid   String.
	 * @param  password String.
	 * @return Response code from invoke().
	 */
	public int logon(String userid, String password) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " logon: userid is null.");
		}
		if (password == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " logon: password is null.");
		}
		// The logon request carries no parameters of its own. The credentials are stored on this
		// object first, and invoke() is called with them in place.
		setUserid(userid);
		setPassword(password);
		int ret = invoke(new WCProcletRequest(LOGON_REQUEST));
		// Any nonzero response resets the stored id and password to empty strings, so a failed
		// logon does not leave the rejected credentials set.
		if (ret != 0) {
			setUserid("");
			setPassword("");
		}
		return ret;
	}

	/**
	 * Logon as alternate user.
	 *
	 * @param  userid   String.
	 * @param  password String.
	 * @param  alt_userid String.
	 * @return Response code from invoke().
	 */
	public int logonAs(String userid, String password, String alt_userid) {

		if (userid == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " logon: userid is null.");
		}
		if (password == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " logon: password is null.");
		}
		setUserid(userid);
		setPassword(password);
		WCProcletRequest req = new WCProcletRequest(LOGON_REQUEST);
		// The alternate id is stored and sent only when given. A null gives a plain logon.
		if (alt_userid != null) {
			setLogonAsUserid(alt_userid);
			req.add("logonas", alt_userid);
		}
		int ret = invoke(req);
		// On failure the alternate id is cleared as well, even when none was set.
		if (ret != 0) {
			setUserid("");
			setPassword("");
			setLogonAsUserid("");
		}
		return ret;
	}

	/**
	 * Post form audit.
	 * 
	 * @param  wid    String work ID. 
	 * @param  d GData data to post. 
	 * @param  comment GRow user comment.
	 * @return Response code from invoke().
	 */
	public int postAudit(String wid, GData d, GRow comment) {

		WCProcletRequest req = new WCProcletRequest(POSTAUDIT_REQUEST);
		req.add(WORKID_PARM, wid);
		// d must not be null, because its bytes are read here before any request is sent.
		req.add("data", d.getDataBytes());
		req.add("cmt", comment);
		return invoke(req);
	}

	/**
	 * Reassign tasks.
	 *
	 * @param  fromuser String from worker id.
	 * @param  touser String to worker id.
	 * @param  workid String work id.
	 * @param  data byte [] contain new form data.
	 * @return Response code from invoke().
	 */
	public int reassign(String fromuser, String touser, String workid,
			byte[] data) {

		WCProcletRequest req = new WCProcletRequest("reassign");
		req.add("fromworker", fromuser);
		req.add("toworker", touser);
		req.add(WORKID_PARM, workid);
		// Form data is optional. The worker ids and the work id are always added.
		if (data != null) {
			req.add(DATA_PARM, data);
		}
		return invoke(req);
	}

	/**
	 * Register new user.
	 *
	 * @param  dr    Row containing user data.
	 * @return Response code from invoke().
	 */
	public int register(GRow dr) {

		if (dr == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " register: dr is null.");
		}
		WCProcletRequest req = new WCProcletRequest(REGISTER_REQUEST);
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Save directory data.
	 *
	 * @param  dr GRow containing directory data 
	 * @return Response code from invoke().
	 */
	public int saveDir(GRow dr) {
		WCProcletRequest req = new WCProcletRequest(SAVEDIR_REQUEST);
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Save prep data.
	 * 
	 * @param  formtype String programmer defined form type identifier.
	 * @param  prepgrow GRow inventory/prep selection
	 * @return Response code from invoke().
	 */
	public int savePrep(String formtype, GRow prepgrow) {

		if (formtype == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " savePrep: formType is null.");
		}
		if (prepgrow == null) {
			throw new IllegalArgumentException(getClass().getName()
				+ " savePrep: prepChanges is null.");
		}
		WCProcletRequest req = new WCProcletRequest(SAVEPREP_REQUEST);
		req.add(FORMTYPE_PARM, formtype);
		req.add(PREP_PARM, prepgrow);
		return invoke(req);
	}

	/**
	 * Save form profile data.
	 *
	 * @param  userid  String user ID, sent only when not null.
	 * @param  dr GRow containing user profile data
	 * @return Response code from invoke().
	 */
	public int saveProfile(String userid, GRow dr) {

		WCProcletRequest req = new WCProcletRequest(SAVEPROF_REQUEST);
		if (userid != null) {
			req.add("userid", userid);
		}
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Send user ID and password reminder notice.
	 * 
	 * @param  userid user name
	 * @return Response code from invoke().
	 */
	public int sendIdPassword(String userid) {

		WCProcletRequest req = new WCProcletRequest(SENDIDPW_REQUEST);
		req.add("userid", userid);
		return invoke(req);
	}

	/**
	 * Send mail notification.
	 *
	 * @param   subject String mail subject.
	 * @param   body String mail body.
	 * @param   recipients String[] recipients.
	 * @return  Response code from invoke().
	 */
    public int sendNote(String subject, String body, String[] recipients) {
		WCProcletRequest req = new WCProcletRequest(SENDMAIL_REQUEST);
		GRow dr = new GRow();
		// This row layout is shared with sendStoredNote: 0 is the subject, 1 the body, 2 the
		// recipients, and sendStoredNote adds 3 for the message id.
		dr.setText(0, subject);
		dr.setText(1, body);
		dr.setArray(2, recipients);
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Send requests.
	 *
	 * @param  reqcode int request action code.
	 * @return Response code from invoke().
	 */
	public int sendRequest(int reqcode, String formtype, String workid,
			GRow newdesc, byte[] newdata, WCVector newworkers) {

		// This overload passes a null creator and prefill, so submitfor and prefill are never sent
		// from here.
		return sendRequest(reqcode, formtype, workid, newdesc,
			newdata, newworkers, null, null);
	}

	/**
	 * Send requests.
	 *
	 * @param  reqcode int request action code.
	 * @return Response code from invoke().
	 */
	public int sendRequest(int reqcode, String formtype, String workid,
			GRow newdesc, byte[] newdata, WCVector newworkers, String creator,
			GRow prefill) {

		WCProcletRequest req = null;
		// Each action builds its own request and uses only some of the arguments; the rest are
		// ignored for that action. Unknown codes throw before anything is sent.
		switch (reqcode) {
		case SUBMIT:
			req = new WCProcletRequest(SUBMIT_REQUEST);
			req.add(FORMTYPE_PARM, formtype);
			req.add(DESC_PARM, newdesc);
			req.add(DATA_PARM, newdata);
			req.add(WORKERS_PARM, newworkers);
			// The work id is sent only when not null, so a submit can go out with or without one.
			if (workid != null) {
				req.add(WORKID_PARM, workid);
			}
			if (creator != null) {
				req.add("submitfor", creator);
			}
			if (prefill != null) {
				req.add("prefill", prefill);
			}
			break;

		case APPROVE:
			req = new WCProcletRequest(APPROVE_REQUEST);
			req.add(WORKID_PARM, workid);
			req.add(DATA_PARM, newdata);
			if (newworkers != null) {
				req.add(WORKERS_PARM, newworkers);
			}
			if (prefill != null) {
				req.add("prefill", prefill);
			}
			break;

		case REJECT:
			req = new WCProcletRequest(REJECT_REQUEST);
			req.add(WORKID_PARM, workid);
			req.add(DATA_PARM, newdata);
			break;

		case SAVE:
			// SAVE, SAVEPREP and SAVESUBFOR all send savedraft. The prep flag tells them apart:
			// absent, "Y" or "S".
			req = new WCProcletRequest(SAVEDRAFT_REQUEST);
			req.add(FORMTYPE_PARM, formtype);
			req.add(DESC_PARM, newdesc);
			req.add(DATA_PARM, newdata);
			if (workid != null) {
				req.add(WORKID_PARM, workid);
			}
			break;

		case CANCEL:
			// Unlike cancelForm and deleteForm, the CANCEL and DELETE cases never send a userid.
			req = new WCProcletRequest(CANCEL_REQUEST);
			req.add(WORKID_PARM, workid);
			break;

		case DELETE:
			req = new WCProcletRequest(DELETE_REQUEST);
			req.add(WORKID_PARM, workid);
			break;

		case PREPARE:
			req = new WCProcletRequest(PREPAREFOR_REQUEST);
			req.add(FORMTYPE_PARM, formtype);
			req.add(DESC_PARM, newdesc);
			req.add(DATA_PARM, newdata);
			req.add(WORKERS_PARM, newworkers);
			if (workid != null) {
				req.add(WORKID_PARM, workid);
			}
			if (prefill != null) {
				req.add("prefill", prefill);
			}
			break;

		case REMIND:
			req = new WCProcletRequest(REMIND_REQUEST);
			req.add(WORKID_PARM, workid);
			break;

		case SAVEPREP:
			req = new WCProcletRequest(SAVEDRAFT_REQUEST);
			req.add(FORMTYPE_PARM, formtype);
			req.add(DESC_PARM, newdesc);
			req.add(DATA_PARM, newdata);
			req.add(PREP_PARM, "Y");
			if (workid != null) {
				req.add(WORKID_PARM, workid);
			}
			break;

		case SAVESUBFOR:
			req = new WCProcletRequest(SAVEDRAFT_REQUEST);
			req.add(FORMTYPE_PARM, formtype);
			req.add(DESC_PARM, newdesc);
			req.add(DATA_PARM, newdata);
			req.add(PREP_PARM, "S");
			if (workid != null) {
				req.add(WORKID_PARM, workid);
			}
			break;

		case UNAPPROVE:
			req = new WCProcletRequest("unapprove");
			req.add(WORKID_PARM, workid);
			break;

		default:
			throw new IllegalArgumentException(getClass().getName()
				+ " sendRequest: Unsupported action=" + reqcode + ".");
		}
		return invoke(req);
	}

	/**
	 * Send stored mail notification.
	 *
	 * @param   subject String mail subject.
	 * @param   msgid String stored message id.
	 * @param   addresses String[] recipients.
	 * @return  Response code from invoke().
	 */
    public int sendStoredNote(String subject, String msgid, String[] addresses) {

		WCProcletRequest req = new WCProcletRequest(SENDMAIL_REQUEST);
		GRow dr = new GRow();
		dr.setText(0, subject);
		// The body slot is filled with an empty string so the recipients stay in column 2 and the
		// message id lands in column 3.
		dr.setText(1, "");
		dr.setArray(2, addresses);
		dr.setText(3, msgid);
		req.add("parm", dr);
		return invoke(req);
	}

	/**
	 * Set accumulator rows.
	 *
	 * @param  userid  String.
	 * @param  dr GRow
	 * @return Response code from invoke().
	 */
	public int setAccum(String userid, GRow dr) {

		if (userid == null) {
			throw new IllegalArgumentException(toString()
				+ ": setAccum() userid is null.");
		}
        if (dr == null) {
            throw new IllegalArgumentException(toString()
				+ ": setAccum() accumRows is null.");
        }
		// This is the same request as getAccum, with action SET. Both the user id and the rows are
		// required.
		WCProcletRequest req = new WCProcletRequest("workaccum");
		req.add("action", "SET");
		req.add("userid", userid);
		req.add("accum", dr);
		return invoke(req);
	}
  }
