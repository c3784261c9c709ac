/*
 * Static helpers and shared state for the whole program: the current user's role codes, access
 * mode, form name, type and status, online and test flags, captions and status texts, all kept in
 * static fields that callers set and read. When url_ is set the code runs in applet mode, where
 * file methods first ask the browser for rights chosen by the ie and ns flags and take names
 * relative to homedir_ or url_; init should run then to fill homedir_. Languages flow from
 * loadLanguages into langs_, setLanguage picks one into lang, and format and str2num then use its
 * symbols and parser. String, token, padding, number and quicksort helpers round it out.
 */
package exc.com;

import exc.gx.G;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/********************************************************************************
* File:   GUtil.java
* Desc:   Utility class
*********************************************************************************/
public class GUtil extends GBase
{

	/**
	 * Caption texts for buttons and dialogs; each stays null until something assigns it.
	 */
	public static String YES = null;
	public static String NO = null;
	public static String OK = "OK";		// until the language texts load: the abort box asks for it before
	public static String REJTXT = null;
	public static String CANCEL = null;
	public static String CLOSE = null;
	public static String DELETE = null;

	public static boolean cdel = false;
	/**
	 * Set by setUWho from bit 0x10 of the user code.
	 */
	public static boolean de = false;

	/**
	 * Role codes and access mode of the current user; isCreator tests who_ against fixed values,
	 * and isRead and isWrite treat access_ 0 as read and 1 as write.
	 */
	private static int uwho_ = 0;
	private static int who_ = 0;
	private static int access_ = 0;
	private static String status_ = null;

	private static boolean online_ = true;

	/**
	 * Set together by setTestMode, which trims the role before storing it.
	 */
	private static boolean testmode_ = false;
	private static String testrole_ = null;

	private static String formtype_ = null;
	private static String formName_ = null;

	/**
	 * Type tags numbered 1 to 8; none of them is read in this class.
	 */
	public final static byte TYPE_ALPHA = 1;
	public final static byte TYPE_NUMBER = 2;
	public final static byte TYPE_DATE = 3;
	public final static byte TYPE_ROW = 4;
	public final static byte TYPE_ARRAY = 5;
	public final static byte TYPE_NULL = 6;
	public final static byte TYPE_BYTES = 7;
	public final static byte TYPE_OBJECT = 8;

	/**
	 * Column indices into drSysOptions read by getPrompt, getTabOnEnter and getSaveLocal; each
	 * option counts as on only when its text is exactly "X".
	 */
	public final static int SYSTEM_DROPLIST = 0;
	public final static int SYSTEM_TAB_ON_ENTER = 1;
	public final static int SYSTEM_LISTS = 3;
	public final static int SYSTEM_SVLOCAL = 5;
	public final static int SYSTEM_DATA = 6;

	/**
	 * Starts as null, so it must be assigned before any of the option getters runs, or they throw.
	 */
	protected static GRow drSysOptions = null;

	/**
	 * Decides the result of isCreator when who_ is 32.
	 */
	public static boolean editableTemp_ = true;

	//---------------- Applet properties
	public static URL url_ = null;
	/**
	 * isApplet tests url_, not app_; app_ only serves getAppletContext and must be set before that
	 * call.
	 */
	public static Applet app_ = null;

	/**
	 * Set by init to the user home plus the file separator; deleteFile and fileExists prefix names
	 * with it in applet mode.
	 */
	static public String homedir_ = null;
	/**
	 * Pick which browser's privilege call the file and property methods make; if neither is set,
	 * no privilege is requested.
	 */
	public static boolean ie = false;
	public static boolean ns = false;

	//---------------- Time out properties
	public static boolean timestop_ = false;
	/**
	 * Milliseconds allowed between checkTime calls, 0 disabling the check; timelast_ holds the
	 * time of the previous call and is 0 until the first.
	 */
	public static long timeout_ = 0;
	private static long timelast_ = 0;

	//---------------- Languages
	private static GVector langs_ = new GVector();
	/**
	 * Current language, used by format for its separator symbols and by str2num for parsing; while
	 * null, '.' and '-' and plain Double parsing apply.
	 */
	public static GXLang lang = null;

	//---------------- Error
	private static String err_ = null;

	//---------------- Number properties
	private static int dec_ = 2;

	//---------------- Status codes
	public static Hashtable codes_ = new Hashtable();
	/**
	 * Status texts, null until assigned; codes_ maps keys to status texts for getFormStatus.
	 */
	public static String ACTV = null;
	public static String APPR = null;
	public static String ARCH = null;
	public static String CANC = null;
	public static String COMP = null;
	public static String PAID = null;
	public static String DELT = null;
	public static String DRFT = null;
	public static String PREP = null;
	public static String REJC = null;
	public static String SUBM = null;
	public static String AUDS = null;
	public static String COPY = null;
	public static String PEND = null;
	public static String RECV = null;
	public static String AWAI = null;


	/******************************************************************************
	* Print the error, record it and block the calling thread forever
	*******************************************************************************/
	public static void abort(String err)
	{
		// Prints the message and the current stack, then stores the message so getError returns
		// it; the endless sleep loop means the call never returns, so code after abort on that
		// thread is never reached.
		System.out.println(err);
		new Exception().printStackTrace();
		setError(err);
		while (true) { GUtil.sleep(10000); }
	}


	public static void addLanguage(String lang)
	{
		// Duplicates are kept; getLangInf prefers the match added last.
		langs_.addElement(lang);
	}


	/******************************************************************************
	*  Join an array into a string using a separator character
	*******************************************************************************/
	public static String array2str(String[] arr, char sep)
	{
		// {"a","b"} with ',' gives "a,b"; an empty array gives "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.length; i++)
		{
			if (i > 0) sb.append(sep);
			sb.append(arr[i]);
		}
		return new String(sb);
	}


	public final static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}


	/******************************************************************************
	* Repeat a character so that the given array is filled with that given character
	* @param data_ char[] the array to fill
	* @param one_ char character for repition
	* @return nothing
	*******************************************************************************/
	public final static void charFill(char[] data_, char one_) 
	{
		// Fills by doubling: the filled prefix is copied onto the next part, so a length of 5 sets
		// the first char and then copies 1, 2 and 1 chars; an empty array is left alone.
		int len = data_.length;
		if (len > 0) data_[0] = one_;
		for (int j = 1; j < len; j += j)
			System.arraycopy(data_, 0, data_, j, (len - j < j) ? (len - j) : j);
	}


	/*******************************************************************************
	* Set timestop_ when more than timeout_ ms passed since the previous call
	********************************************************************************/
	public static void checkTime()
	{

		// A zero timeout disables the check, and once timestop_ is set it stays set and timelast_
		// is no longer updated.
		if (timeout_ == 0 || timestop_) return;

		long now = System.currentTimeMillis();

		// The first call only records the time, since timelast_ is still 0; after that, a gap
		// longer than timeout_ between two calls trips timestop_.
		if (now - timelast_ > timeout_ && timelast_ != 0)
			timestop_ = true;

		timelast_ = now;

	}


	/******************************************************************************
	*   Compare two strings with case independent
	*******************************************************************************/
	public final static int compareTo(String s1, String s2)
	{

		// The same reference, including both null, counts as equal.
		if (s1 == s2) return 0;

		int n1 = s1.length();
		int n2 = s2.length();
		int min = Math.min(n1, n2);
		int i = 0, j = 0;

		// Characters are compared as they are first and only upper-cased when they differ, so
		// "abc" against "ABD" gives 'C' - 'D' = -1; when one string is a prefix of the other the
		// length difference decides, so "ab" against "ABC" gives -1.
		while (min-- != 0)
		{
			char c1 = s1.charAt(i++);
			char c2 = s2.charAt(j++);
			if (c1 != c2)
			{
				c1 = Character.toUpperCase(c1);
				c2 = Character.toUpperCase(c2);
				if (c1 != c2) return c1 - c2;
			}
		}
		return n1 - n2;
	}


	public static boolean containsBlank(String s)
	{
		// Only the space character counts, not tabs or other whitespace.
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) if (c[i] == ' ') { return true; }
		return false;
	}


	public static int deleteFile(String file)
	{

		int rc = 0;

		// In applet mode the browser must grant file rights first, and a refusal returns -1; the
		// name is then taken relative to homedir_, so init should have run.
		if (isApplet())
		{
			try
			{
				if (GUtil.ie) com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
				else if (GUtil.ns) netscape.security.PrivilegeManager.enablePrivilege("UniversalFileDelete");
			}
			catch (Throwable t)
			{
				return -1;
			}
			file = new StringBuffer(String.valueOf(homedir_)).append(file).toString();
		}

		// 0 when File.delete reports success, -1 otherwise, a missing file included.
		if (rc == 0) rc = (new File(file)).delete() ? 0 : -1;

		return rc;
	}


	/******************************************************************************
	* Format a double to string so that no trailing zero's
	* @param d double the number to convert
	* @return String 
	*******************************************************************************/
	public static String f(double d)
	{
		// Whole values print without a fraction: f(3.0) gives "3" and f(2.5) gives "2.5".
		if ((d % 1) != 0.0) return Double.toString(d);
		return Integer.toString((int)d);
	}


	public static boolean fileExists(String file)
	{
		// Same privilege step and homedir_ prefix as deleteFile; a refused privilege reads as the
		// file not existing.
		if (isApplet())
		{
			try
			{
				if (GUtil.ie) com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
				else if (GUtil.ns) netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
			}
			catch (Throwable t)
			{
				return false;
			}
			file = new StringBuffer(String.valueOf(homedir_)).append(file).toString();
		}
		return new File(file).exists();
	}


	/********************************************************************************
	*   Finds the first occurence of the target and return the index.
	*   If no occurence found then return the index -1.
	*********************************************************************************/
	public final static int find(String[] list, String targ)
	{
		// Exact, case-sensitive match; the first equal element wins.
		for (int i = 0; i < list.length; i++)
			if (list[i].equals(targ)) return i;
		return -1;
	}


	/******************************************************************************
	* Format a number with dec decimals using the language's decimal and minus
	* symbols, expanding exponent notation
	*******************************************************************************/
	public final static String format(double dbl, int dec)
	{
		char[] data;
		StringBuffer sb = new StringBuffer();

		char dsep = '.';
		char msep = '-';

		// Without a language the separators are '.' and '-'.
		if (lang != null)
		{
			dsep = lang.getDecSym();
			msep = lang.getMinus();
		}

		// The value is rounded to dec places first, then its Double.toString text is rewritten
		// character by character.
		String s = Double.toString(round(dbl, dec));
		data = s.toCharArray();
		int ep, dp; // exp. pnt, dec. pnt.

		// Copies the sign and integer digits, swapping '-' for the language minus; dp ends on the
		// '.'.
		for (dp = 0; dp < data.length && data[dp] != '.'; ++dp)
		{
			if (data[dp] == '-') data[dp] = msep;
			sb.append(data[dp]);
		}

		// ep ends on the 'E' of exponent form, or at data.length when there is none.
		for (ep = 0; ep < data.length && data[ep] != 'E'; ++ep) ;

		// With dec 0 and no exponent only the integer part is returned, so -3.0 gives "-3".
		if (dec > 0 || ep < data.length)
		{

			// Step past the '.' to the first fraction digit.
			if (data[dp] == '.') ++dp;

			int m, z = 0;
			if (ep != data.length)
			{
				// m is where the decimal point lands once the exponent is applied; for "1.5E10",
				// dp is 2 and m is 12.
				m = dp + str2int(s.substring(ep + 1));
				if (m < dp)
				{
					// A negative exponent moves the mantissa's single integer digit right of the
					// separator, after leading zeros.
					z = dp - 1 - m;
					// Example 1.5E-4 with dec 6: m is -2 and z is 3, the "1" already copied is
					// removed and "0.000" then "1" are written, leaving z at 4; a lone fraction
					// digit '0', as in "1.0E-4", is skipped.
					sb.setLength(sb.length() - 1);
					sb.append('0').append(dsep);
					for (int k = 0; k < z; ++k) sb.append('0');
					sb.append(data[dp - 2]);
					++z;
					if (dp == ep - 1 && data[dp] == '0') ++dp;
				}
				else
				{
					// Positive exponent: fraction digits move left of the separator and zeros pad
					// up to m, so "1.5E10" writes "15" and nine zeros.
					while (dp < m)
					{
						if (dp < ep) sb.append(data[dp]);
						else sb.append('0');
						++dp;
					}
					// The separator follows only when decimals are wanted.
					if (m > 0 && dec > 0) sb.append(dsep);
				}
			}
			else
			{
				// Plain form: the separator goes before the copied fraction digits.
				sb.append(dsep);
			}

			// m now counts fraction digits written, starting from the zeros and digit already
			// placed for a negative exponent.
			m = z;
			while (dp < ep)
			{
				sb.append(data[dp]);
				++dp;
				++m;
			}

			// Pad with zeros to dec places: 1234.5 with dec 2 becomes "1234.50", and the 1.5E-4
			// case ends as "0.000150".
			while (m < dec)
			{
				sb.append('0');
				++m;
			}

		}

		return sb.toString();
	}


	public static String format(GXDNumber v)
	{
		// Uses the value's own decimal count rather than dec_.
		return format(v.getNumber(), v.getDecimal());
	}


	public final static int getAccess()
	{
		return access_;
	}


	public static AppletContext getAppletContext()
	{
		return app_.getAppletContext();
	}


	public static int getDecimal()
	{
		return dec_;
	}


	public static String getError()
	{
		return err_;
	}


	/******************************************************************************
	* Get the metrics of the default toolkit
	*******************************************************************************/
	public final static FontMetrics getFontMetrics(Font font)
	{
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}


	public final static String getFormName()
	{
		return formName_;
	}


	public final static String getFormStatus(String s)
	{
		// null when codes_ has no entry for the key.
		return (String)codes_.get(s);
	}


	public static final String getFormType()
	{
		return formtype_;
	}


	/******************************************************************************
	* Return the last registered language entry starting with the given id
	* (case independent), or null
	*******************************************************************************/
	public static String getLangInf(String lang)
	{
		// Scans from the last entry back and matches the id against the start of each entry
		// ignoring case, so with entries "ab1" then "AB2", getLangInf("ab") returns "AB2"; entries
		// shorter than the id never match.
		String s = null;
		GVector lst = langs_;
		int n = lang.length(), i;
		for (i = lst.size() - 1; i >= 0; --i)
		{
			s = (String)lst.elementAt(i);
			if (s.regionMatches(true, 0, lang, 0, n)) break;
		}
		// i reaches -1 only when no entry matched, so the last tested entry held in s is not
		// returned then.
		return (i < 0) ? null : s;
	}


	public static GVector getLanguages()
	{
		// Returns the list itself, which loadLanguages clears and refills.
		return langs_;
	}


	public final static boolean getOnline()
	{
		return online_;
	}


	public static boolean getPrompt()
	{
		return drSysOptions.getText(SYSTEM_DROPLIST).equals("X");
	}


	/*******************************************************************************
	* Checks if something should be saved to the local file
	* @return boolean true if it is to be saved to the local file
	********************************************************************************/
	public static boolean getSaveLocal()
	{
		return drSysOptions.getText(SYSTEM_SVLOCAL).equals("X");
	}


	public static Dimension getScreenSize()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}


	public final static String getStatus()
	{
		return status_;
	}


	public static boolean getTabOnEnter()
	{
		return drSysOptions.getText(SYSTEM_TAB_ON_ENTER).equals("X");
	}


	public final static boolean getTestMode()
	{
		return testmode_;
	}


	public final static String getTestRole()
	{
		return testrole_;
	}


	/*******************************************************************************
	* Function: Return element in array at i if string at i has length > 0
	*******************************************************************************/
	public static String getToken(int i, String[] toks, String dflt)
	{
		// An index past the end or an empty token gives dflt; for example, i of 5 with one token
		// returns dflt.
		return (i < toks.length && toks[i].length() > 0) ? toks[i] : dflt;
	}


	/******************************************************************************
	*  Split up a string into an string array
	******************************************************************************/
	public static String[] getTokens(String st, char sep)
	{
		int k = 0;
		int i = 0;

		// The array size is one more than the separator count, so "a,,b" on ',' gives "a", "" and
		// "b".
		int len = st.length();
		int ntks = 1;
		for (k = 0; k < len; k++) if (st.charAt(k) == sep) ntks++;
		String[] toks = new String[ntks];
		int ntok = 0;
		while (i < len)
		{
			int j = i;
			while (i < len && sep != st.charAt(i)) ++i;
			// i stops on the separator or at the end, and the ++ then skips the separator.
			toks[ntok++] = st.substring(j, i);
			++i;
		}
		// there was a trailing sep
		if (toks[ntks - 1] == null) toks[ntks - 1] = "";
		// The same step turns an empty input into a single "" token.
		return toks;
	}


	public final static int getUWho()
	{
		return uwho_;
	}


	public final static int getWho()
	{
		return who_;
	}


	/*******************************************************************************
	* Determine the user's home directory when running as an applet
	********************************************************************************/
	public static void init()
	{
		// Only applet mode needs this; reading properties needs the browser's permission, and on
		// failure homedir_ keeps its previous value.
		if (isApplet())
		{
			try
			{
				if (GUtil.ie) com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.PROPERTY);
				else if (GUtil.ns) netscape.security.PrivilegeManager.enablePrivilege("UniversalPropertyRead");
				homedir_ = new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(System.getProperty("file.separator")).toString();
			}
			catch (Throwable t)
			{
				return;
			}
		}
	}


	public static boolean isApplet()
	{
		return (url_ != null);
	}


	/******************************************************************************
	* @param String s the string to be trimmed of blanks
	* @return boolean
	*******************************************************************************/
	public static boolean isBlank(String s)
	{
		// trim strips spaces and control characters, so "" and " \t" both count as blank.
		return s.trim().length() == 0;
	}


	public final static boolean isCreating()
	{
		// Creating needs write access plus a creator role.
		return (access_ == 1 && isCreator());
	}


	public final static boolean isCreator()
	{
		boolean cr = false;
		// who_ values 1, 4, 16 and 16384 always create; 32 depends on editableTemp_; any other
		// value does not.
		switch (getWho())
		{
			case 1:
			case 4:
			case 16:
				cr = true;
				break;
			case 16384:
				cr = true;
				break;
			case 32:
				cr = editableTemp_;
				break;
		}
		return cr;
	}


	/******************************************************************************
	* Determine if a String contains only Digits
	* Do not support negative numbers or numbers have ','
	* @param str String var
	* @return boolean
	*******************************************************************************/
	public static boolean isDigits(String str)
	{
		// An empty string passes, and Character.isDigit also accepts non-ASCII digits.
		char[] sbuf = str.toCharArray();
		for (int i = 0; i < sbuf.length; i++) if (!Character.isDigit(sbuf[i])) return false;
		return true;
	}


	/******************************************************************************
	* Determine if a String contain only Letters
	* @param str String a
	* @return boolean
	*******************************************************************************/
	public static boolean isLetters(String str)
	{
		char[] sbuf = str.toCharArray();
		for (int i = 0; i < sbuf.length; i++) if (!Character.isLetter(sbuf[i])) return false;
		return true;
	}


	/******************************************************************************
	* Determine if a String contain only Letters or Numbers
	* @param str String a
	* @return boolean
	*******************************************************************************/
	public static boolean isLettersOrDigits(String str)
	{
		char[] sbuf = str.toCharArray();
		for (int i = 0; i < sbuf.length; i++) if (!Character.isLetterOrDigit(sbuf[i])) return false;
		return true;
	}


	public final static boolean isRead()
	{
		// Any access_ other than 0 or 1 counts as neither read nor write.
		return (access_ == 0);
	}


	public final static boolean isWrite()
	{
		return (access_ == 1);
	}


	/******************************************************************************
	* Left-justify s in a string of len characters padded with one
	*******************************************************************************/
	public static String left(String s, int len, char one)
	{
		// left("abc", 5, '.') gives "abc.." and left("abcdef", 3, ' ') gives "abc"; the copy
		// length is clipped to the smaller size.
		char[] a = new char[len];
		charFill(a, one);
		len = Math.min(len, s.length());
		System.arraycopy(s.toCharArray(), 0, a, 0, len);
		return new String(a);
	}


	/******************************************************************************
	* Load the file using a buffer to read one line at a time
	* Return a vector of string
	*******************************************************************************/
	public static GVector loadFile(String file)
	{

		// In applet mode the browser grants file access before reading, and a refusal returns
		// null; unlike deleteFile the name is not prefixed with homedir_, because loadFile_ reads
		// it relative to url_.
		if (isApplet())
		{
			try
			{
				if (GUtil.ie) com.ms.security.PolicyEngine.assertPermission(com.ms.security.PermissionID.FILEIO);
				else if (GUtil.ns) netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
			}
			catch (Throwable t)
			{
				return null;
			}
		}

		return loadFile_(file);

	}


	public static GRow loadFile2GRow(String file)
	{
		GRow grw = new GRow();
		String[] text = loadFile2String(file);
		// A read failure gives null instead of an empty row.
		if (text == null) return null;
		// All lines go into column 0 as one array.
		grw.setArray(0, text);
		return grw;
	}


	public static String[] loadFile2String(String file)
	{
		try
		{
			// When loadFile returns null, toStringArray throws, and that becomes null here.
			return loadFile(file).toStringArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}


	/******************************************************************************
	* Read the lines of a local file, or of a resource relative to the applet URL
	*******************************************************************************/
	private static GVector loadFile_(String file)
	{

		BufferedReader in = null;
		// Outside applet mode the name is a local path; in applet mode it is resolved against url_
		// and read through the URL.
		if (url_ == null)
		{
			FileInputStream f = null;
			try
			{
				f = new FileInputStream(file);
				in = new BufferedReader(new InputStreamReader(f));
			}
			catch (IOException ioe)
			{
				return null;
			}
		}
		else
		{
			URL u = null;
			InputStream is = null;
			try
			{
				u = new URL(url_, file);
				is = u.openStream();
				in = new BufferedReader(new InputStreamReader(is));
			}
			catch (IOException ioe)
			{
				return null;
			}
		}

		String next = null;
		GVector vec = new GVector();

		try
		{
			while (true)
			{
				// readLine returns null at end of input, so next.length() throws
				// NullPointerException, which ends the loop and leaves vec as the result.
				next = in.readLine();
				// skip empty lines and lines starting with '#'
				if (next.length() > 0 && next.charAt(0) != '#')
					vec.addElement(next);
			}
		}
		catch (EOFException eof)
		{
		}
		catch (java.lang.NullPointerException ex)
		{
		}
		catch (IOException ioe)
		{
			return null;
		}
		finally
		{
			// Closing runs on every exit, and a close failure replaces the result with null.
			try
			{
				in.close();
			}
			catch (IOException ioe)
			{
				return null;
			}
		}

		return vec;

	}


	public static void loadLanguages()
	{

		// Replaces the list with the array stored under "SYS@LANG" in G.vars, so setLanguage
		// should come after this call.
		langs_.removeAllElements();
		String[] slst = G.vars.getArray("SYS@LANG");
		for (int i = 0; i < slst.length; i++)
			addLanguage(slst[i]);

	}


	public static GVector loadStream(String file)
	{

		// Reads a local path even in applet mode and, unlike loadFile_, keeps lines starting with
		// '#', dropping only empty ones; end of input ends the loop the same way.
		BufferedReader in = null;
		FileInputStream f = null;
		try
		{
			f = new FileInputStream(file);
			in = new BufferedReader(new InputStreamReader(f));
		}
		catch (IOException ioe)
		{
			return null;
		}

		String next = null;
		GVector vec = new GVector();

		try
		{
			while (true)
			{
				next = in.readLine();
				if (next.length() > 0) vec.addElement(next);
			}
		}
		catch (EOFException eof)
		{
		}
		catch (java.lang.NullPointerException ex)
		{
		}
		catch (IOException ioe)
		{
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException ioe)
			{
			}
		}

		return vec;

	}


	public static String[][] parseArray(String[] token)
	{
		// Each row is split on '^' by getTokens, so rows may differ in length.
		String[][] str = new String[token.length][];
		for (int i = 0; i < token.length; ++i)
			str[i] = getTokens(token[i], '^');
		return str;
	}


	public static String parseText(String text, String[] args)
	{
		return parseText(text, args, '@');
	}


	/******************************************************************************
	* Replace each sep followed by a 1-based number with the matching argument
	*******************************************************************************/
	public static String parseText(String text, String[] args, char sep)
	{
		// Text without the separator is returned as it is.
		if (text.indexOf(sep) == -1) return text;

		char[] chars = text.toCharArray();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int j = 0;
		int ic = 0;
			
		// For "Hi @1 and @2" with args {"x","y"} this gives "Hi x and y".
		for (i = 0; i < chars.length; i++)
		{
			if (chars[i] != sep) { sb.append(chars[i]); ++ic; }
			else
			{
				i++;
				j = i;
				while (i < chars.length && chars[i] >= '0' && chars[i] <= '9') ++i;
				if (j == i)
				{
					// No digits: write the separator itself and step back so the next char is read
					// normally, which also covers a separator at the very end.
					sb.append(chars[--i]);
					ic++;
				}
				else
				{
					// Numbers are 1-based, so @1 selects args[0].
					ic = -1 + (int)str2num(text.substring(j, i));
					if (ic >= 0 && ic < args.length)
					{
						sb.append(args[ic]);
						ic = 0;
						// Step back so the loop's ++ lands on the char after the digits.
						--i;
					}
					else
					{
						ic = 0;
						// Out of range, such as @0, or @5 with two args: write the separator and
						// resume right after it, so the digits are copied as text.
						i = j - 1;
						sb.append(chars[i]);
						ic++;
					}
				}
			}
		}

		return new String(sb);
	}


	/******************************************************************************
	* Round a double to x places
	* note from java.lang.Math --> round(double).
	*******************************************************************************/
	public static double round(double d, int dec)
	{
		// round(3.14159, 2) scales to 314.159, Math.round gives 314 and the result is 3.14; a
		// negative dec rounds left of the point, so round(1234, -2) gives 1200; Math.round takes
		// halves upward, so -2.5 at 0 places gives -2.
		double ten = Math.pow(10, dec);
		return ((double)Math.round(d * ten)) / ten;
	}


	public final static void setAccess(int access)
	{
		access_ = access;
	}


	public static void setDecimal(int dec)
	{
		// Stored only for getDecimal; format takes its own dec.
		dec_ = dec;
	}


	public static void setError(String err)
	{
		err_ = err;
	}


	public final static void setFormName(String fmn)
	{
		formName_ = fmn;
	}


	public static void setFormType(String frmt)
	{
		formtype_ = frmt;
	}


	public static boolean setLanguage(String lang)
	{
		// Without a matching entry lang is left unchanged and false is returned.
		String inf = getLangInf(lang);
		if (inf == null) return false;
		GUtil.lang = new GXLang(inf);
		return true;
	}


	public final static void setOnline(boolean bnln)
	{
		online_ = bnln;
	}


	/*******************************************************************************
	* @param sts the status
	*******************************************************************************/
	public final static void setStatus(String sts)
	{
		status_ = sts;
	}


	public final static void setTestMode(boolean test, String trole)
	{
		testmode_ = test;
		testrole_ = trole.trim();
	}


	public static void setTimeOut(long tout)
	{
		timeout_ = tout;
	}


	public final static void setUWho(int who)
	{
		uwho_ = who;
		// de mirrors bit 0x10, so 0x11 sets it and 0x20 clears it.
		de = (who & 0x10) != 0;
	}


	public final static void setWho(int who)
	{
		who_ = who;
	}


	/*******************************************************************************
	* Function: Sleep for n milliseconds
	*******************************************************************************/
	public static void sleep(long millisec)
	{
		try
		{
			// An interrupt simply ends the sleep early.
			Thread.currentThread().sleep(millisec);
		}
		catch (InterruptedException ie)
		{
			return;
		}
	}


	/******************************************************************************
	* Sort items in a array lst SORT_ASC or SORT_DES
	* This core algorithm is used by sortList
	*******************************************************************************/
	private static void sort(Object[] lst, int l, int r, boolean asc, int seq)
	{
	
		// Quicksort on lst[l..r] around the middle element; ordering comes from the elements'
		// isLessThan and isGreaterThan with seq, and asc false swaps the two tests to sort
		// descending.
		int i = l, j = r;

		// Ranges of zero or one element end here, including an empty list, where r is -1.
		if (i >= r) return;

		Object temp = null;
		WCComparable x = (WCComparable)lst[(l + r) / 2];

		while (i <= j)
		{
			if (asc)
			{
				while (i < r && ((WCComparable)lst[i]).isLessThan(x, seq)) ++i;
				while (j > l && ((WCComparable)lst[j]).isGreaterThan(x, seq)) --j;
			}
			else
			{
				while (i < r && ((WCComparable)lst[i]).isGreaterThan(x, seq)) ++i;
				while (j > l && ((WCComparable)lst[j]).isLessThan(x, seq)) --j;
			}
			// Elements on the wrong side are swapped; once i passes j, the two sides are sorted
			// recursively.
			if (i <= j) { temp = lst[i]; lst[i] = lst[j]; lst[j] = temp; i++; j--; }
		}

		if (l < j) sort(lst, l, j, asc, seq);
		if (i < r) sort(lst, i, r, asc, seq);
	
	}


	/******************************************************************************
	* Sort a string list either SORT_ASC or SORT_DES
	*******************************************************************************/
	private static void sort(String[] lst, int l, int r, int dir)
	{
	
		int i = l, j = r;

		if (i >= r) return;

		String temp = null;
		// Same scheme for strings; dir -1 negates the case-sensitive compareTo to reverse the
		// order.
		String x = lst[(l + r) / 2];

		while (i <= j)
		{
			while (i < r && dir * lst[i].compareTo(x) < 0) ++i;
			while (j > l && dir * lst[j].compareTo(x) > 0) --j;
			if (i <= j) { temp = lst[i]; lst[i] = lst[j]; lst[j] = temp; i++; j--; }
		}

		if (l < j) sort(lst, l, j, dir);
		if (i < r) sort(lst, i, r, dir);
	
	}


	/******************************************************************************
	* Number the items by their current position, then sort them
	*******************************************************************************/
	public static void sortList(GVector lst, boolean asc, int seq)
	{
		// Works on the vector's backing array up to size - 1.
		Object[] vec = lst.elementData;
		int n = lst.size() - 1;
		// Each non-null element is given its current index through setSeq before sorting.
		for (int i = n; i >= 0; --i)
			if (vec[i] != null)((WCComparableEx)vec[i]).setSeq(i);
		sort(vec, 0, n, asc, seq);
	}


	/******************************************************************************
	*  Sort a string list either SORT_ASC or SORT_DES
	*******************************************************************************/
	public static void sortList(String[] lst, boolean asc)
	{
		// asc maps to dir 1 and descending to -1.
		sort(lst, 0, lst.length - 1, asc ? 1 : -1);
	}


	public final static int startsWith(String[] lst, String targ)
	{
		// Case-sensitive prefix test; an empty targ matches the first element.
		for (int i = 0; i < lst.length; i++)
			if (lst[i].startsWith(targ)) return i;
		return -1;
	}


	/******************************************************************************
	* Convert a string to an integer primitive type
	*******************************************************************************/
	public final static int str2int(String s)
	{
		int n;
		try
		{
			// Any text Integer.parseInt rejects, such as "12.5" or "", yields 0.
			n = Integer.parseInt(s);
		}
		catch (NumberFormatException num)
		{
			n = 0;
		}
		return n;
	}


	/******************************************************************************
	* Converts String to double
	*******************************************************************************/
	public final static double str2num(String s)
	{
		double d = 0.0;
		try
		{
			// Surrounding whitespace is trimmed; with a language set its own parser is used, else
			// Double; any exception, a null s included, leaves 0.0.
			if (lang != null) d = lang.parseNum(s.trim(), 0, true);
			else d = (new Double(s.trim())).doubleValue();
		}
		catch (Exception e)
		{
			/* so 0.0 is returned */
		}
		return d;
	}

}
