/*
 * Holds one user's permissions per form: a role bit mask for each form name, plus two org lists
 * per form that restrict types 32 and 64, and an assigned count for each of those types. It is
 * built from a GRow, or read from a stream that carries only the userid, auth and form roles. amI
 * answers permission questions, getAssignedCount and incrAssignedCount track counts per form and
 * type, and update takes over a newer role while keeping counts for forms whose org lists did not
 * change. The query, count and update methods are synchronized on the instance.
 */
package exc.client;

import exc.com.GBase;
import exc.com.GRow;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

import java.util.Arrays;

public class WCRole
	extends GBase
	implements 	WCObjectStream {

// Public constants

	public final static int ROL_ROLES = 0;
	public final static int ROL_EXPROC_ORGS = 1;
	public final static int ROL_POSTAUD_ORGS = 2;
	
	/**
	 * An org equal to this value passes any non-null org list, and a list entry equal to it admits
	 * every org.
	 */
	private final static String DEFAULT_ORG = "XXXXX";
	/**
	 * Column indexes into each assigned_ row.
	 */
	private final static int EXPROC = 0;
	private final static int POSTAUD = 1;
	
// Private member variables
	private int[][] assigned_;
	private int auth_;
	private String[][] exProcOrgs_;
	private String[] forms_;
	private int[] formsRole_;
	private String[][] postAudOrgs_;
	private String userid_;
	
// Constructors
	public WCRole() {
		userid_ = "";
		forms_ = new String[0];
		formsRole_ = new int[0];
		formsRole_ = new int[0];
		exProcOrgs_ = new String[0][];
		postAudOrgs_ = new String[0][];
		assigned_ = new int[0][];
	}

	/**
	 * Expects child row ROL_ROLES to hold one row per form: its name, role bits in number 0, and
	 * org arrays at ROL_EXPROC_ORGS and ROL_POSTAUD_ORGS. auth_ becomes the OR of all form roles,
	 * e.g. roles 32 and 64 give 96; counts start at 0.
	 */
	public WCRole(GRow rw) {
		GRow rl;
		int i;
		
		userid_ = rw.getName();
		rl = rw.getRow(ROL_ROLES);
		int nrl = rl.count();
		forms_ = new String[nrl];
		formsRole_ = new int[nrl];
		exProcOrgs_ = new String[nrl][];
		postAudOrgs_ = new String[nrl][];
		assigned_ = new int[nrl][2];
		for(i = 0; i < nrl; i++) {
			GRow r2 = rl.getRow(i);
			forms_[i] = r2.getName();
			formsRole_[i] = (int)r2.getNumber(0);
			auth_ |= formsRole_[i];
			exProcOrgs_[i] = trimOrgs(
															r2.getArray(ROL_EXPROC_ORGS));
			postAudOrgs_[i] = trimOrgs(
															r2.getArray(ROL_POSTAUD_ORGS));
		}
	}

// Public methods
	public boolean amI(String form, int type) {
		return amI(DEFAULT_ORG, form, type);
	}
	/**
	 * Form names match case-insensitively, and the form's role must share a bit with type. Type 32
	 * is then also checked against exProcOrgs_ and type 64 against postAudOrgs_; any other type
	 * needs no org check.
	 */
	public synchronized boolean amI(String org, String form, int type) {
		boolean result = false;
		
		int formNbr = getFormIndex(form);
		if (formNbr >= 0
				&& (formsRole_[formNbr] & type) != 0) {
			if (type == 32) {
				result = isOrgValid(exProcOrgs_[formNbr], org);
			} else if (type == 64) {
				result = isOrgValid(postAudOrgs_[formNbr], org);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Must read in the order toStream writes. Org lists and counters are not in the stream and
	 * keep their previous values unless the form count changes, when they start empty.
	 */
	public void fromStream(WCBufferedStream bs)
			throws WCBufferException {
		bs.unbufferClassName();
		userid_ = bs.unbufferString();
		auth_ = bs.unbufferInt();
		int n = bs.unbufferInt();
		forms_ = new String[n];
		formsRole_ = new int[n];
		if (exProcOrgs_.length != n) {
			exProcOrgs_ = new String[n][];
			postAudOrgs_ = new String[n][];
			assigned_ = new int[n][2];
		}
		for(int i = 0; i < n; i++) {
			forms_[i] = bs.unbufferString();
			formsRole_[i] = bs.unbufferInt();
		}
	}

	/**
	 * Returns -1 when the form is unknown, the org is not allowed, or the type is neither 32 nor
	 * 64; otherwise the count kept for that form and type.
	 */
	public synchronized int getAssignedCount(String org, String form, int type){
		int result = -1;
		
		int formIdx = getFormIndex(form);
		if (formIdx >= 0) {
			if (type == 32) {
				if (isOrgValid(exProcOrgs_[formIdx], org)) 
						result = assigned_[formIdx][EXPROC];
			} else if (type == 64) {
				if (isOrgValid(postAudOrgs_[formIdx], org))
						result = assigned_[formIdx][POSTAUD];
			}
		}
		return result;
	}

	public synchronized int getAuth() {
		return auth_;
	}

	private int getFormIndex(String form) {
		int result = -1;
		
		for(int i = 0; i < forms_.length; i++) {
			if (form.equalsIgnoreCase(forms_[i])) {
				result = i;
				break;
			}
		}
		return result;
	}
	public String getUserId() {
		return userid_;
	}
	/**
	 * Adds one under the same checks as getAssignedCount, and does nothing when they fail.
	 */
	public synchronized void incrAssignedCount(String org, String form, int type) {
		int formIdx = getFormIndex(form);
		if (formIdx >= 0) {
			if (type == 32) {
				if (isOrgValid(exProcOrgs_[formIdx], org)) {
					assigned_[formIdx][EXPROC]++;
				}
			} else if (type == 64) {
				if (isOrgValid(postAudOrgs_[formIdx], org)) {
					assigned_[formIdx][POSTAUD]++;
				}
			}
		}
	}
	/**
	 * A null list admits nothing, not even DEFAULT_ORG, while an empty list admits only
	 * DEFAULT_ORG. The org is trimmed and compared case-insensitively with entries already trimmed
	 * by trimOrgs.
	 */
	private boolean isOrgValid(String[] ids, String org) {
		boolean valid = false;
		
		if (ids != null) {
			String tOrg = org.trim();
			if (tOrg.equals(DEFAULT_ORG)) {
				valid = true;
			} else {	//validate org with ids
				for(int i = 0; i < ids.length; i++) {
					if (tOrg.equalsIgnoreCase(ids[i])
							|| ids[i].equals(DEFAULT_ORG)) {
						valid = true;
						break;
					}
				}
			}
		}
		return valid;
	}
	public synchronized void setAuth(int auth) {
		auth_ = auth;
	}
	/**
	 * Layout: class name, userid, auth, form count, then a name and role pair per form.
	 */
	public WCBufferedStream toStream() {
		WCBufferedStream bs = new WCBufferedStream(128);
		bs.bufferClassName(this);
		bs.bufferString(userid_);
		bs.bufferInt(auth_);
		bs.bufferInt(forms_.length);
		for(int i = 0; i < forms_.length; i++) {
			bs.bufferString(forms_[i]);
			bs.bufferInt(formsRole_[i]);
		}
		return bs;
	}
	/**
	 * Null and empty arrays come back as the same object; otherwise a new array of trimmed entries
	 * is returned.
	 */
	private String[] trimOrgs(String[] ids){
		String[] result;
		
		if (ids == null || ids.length <= 0) {
			result = ids;
		} else {
			result = new String[ids.length];
			for(int i = 0; i < ids.length; i++){
				result[i] = ids[i].trim();
			}
		}
		return result;
	}
	/**
	 * The two auth steps leave auth_ equal to role's auth: old 96 and new 32 give (32 & 96) | 32 =
	 * 32. The other role's arrays are taken over as shared objects, so count changes show in both
	 * roles.
	 */
	public synchronized void update(WCRole role) {
		String[][] wOrg1;
		String[][] wOrg2;
		int[][] wCount;
		int auth = getAuth();
		
		auth_=role.getAuth(); auth_ &= auth;
		auth_|=role.getAuth();

		wOrg1 = exProcOrgs_; wOrg2 = postAudOrgs_;
		wCount = assigned_;
		
		exProcOrgs_ = role.exProcOrgs_;
		postAudOrgs_ = role.postAudOrgs_;
		assigned_ = role.assigned_;
		
		forms_ = role.forms_;
		formsRole_ = role.formsRole_;
		
		// Each new form takes its count from the first old form whose org list is equal under
		// Arrays.equals, which also matches two null lists.
		for(int i = 0; i < postAudOrgs_.length; i++) {
			for(int j = 0; j < wOrg2.length; j++) {
				if (Arrays.equals(postAudOrgs_[i], wOrg2[j])) {
					assigned_[i][POSTAUD] = wCount[j][POSTAUD];
					break;
				}
			}
		}
		for(int i = 0; i < exProcOrgs_.length; i++) {
			for(int j = 0; j < wOrg2.length; j++) {
				if (Arrays.equals(exProcOrgs_[i], wOrg1[j])) {
					assigned_[i][EXPROC] = wCount[j][EXPROC];
					break;
				}
			}
		}
	}
}
