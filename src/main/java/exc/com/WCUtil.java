package exc.com;

import java.text.NumberFormat;

/**
 * <p>Title: WCUtil</p> 
 * <p>Description: Class WCUtil.java - encapsulation of public WebCobol Utilities</p>
 */
public class WCUtil {
	// Reserved characters for user IDs
	/**
	 * Maximum length for a valid userid
 	 */ 	
	public static final int MAX_USERID_LENGTH = 20;
	/**
	 * Array of invalid user id characters.
 	 */ 
	private static final char[] INVALID_USERID_CHARSET = 	{'/','\\','[',']',':',';','|','=',',','+','*','?','<','>'};

	// NumberFormat instance to be used inside the format() method
	private static NumberFormat	numberFormat_ = NumberFormat.getInstance();

	static Class objectStreamClass;


	/**
	 * Load a named class.
	 *
	 * @param className fully qualified name of the class to load
	 *
	 * @return the newly loaded class
	 */
	static Class loadClass(final String className) {
		Class ret = null;
		try  {
			ret = Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}

		return ret;
	}
	/**
	 * Compares 2 byte arrays to see which is greater
	 * 
	 * @param buf1[] the first buffer
	 * @param buf2[] the second buffer
	 * @return the difference between the two buffers
	 */
	public static short compare(final byte buf1[], final byte buf2[]) {
		short niRet = 0;
		int niLen = Math.min(buf1.length, buf2.length);
		for (int niLoop=0; niLoop < niLen; niLoop++) {
			if (buf1[niLoop] != buf2[niLoop]) {
				niRet = (short)((short)(0x00ff&(short)buf1[niLoop]) - (short)(0x00ff&(short)buf2[niLoop]));
				break;
			}
		}
		if (niRet == 0 && buf1.length != buf2.length) {
			niRet = (short)(buf1.length < buf2.length ? -1 : 1);
		}
		return niRet;
	}
	/**
	 * <p>This method is used to format a double into 
	 * a String.</p>
	 *
	 * @param source Number to format
	 * @param precision How many post-decimal point to use for display
	 * @return String holding representation of number formatted 
	 */
	public static final String format(double source, int precision) {
		String llReturn;

		// synchronized on the NumberFormat because the method is static
		synchronized (numberFormat_) {
			NumberFormat lclNumberFormat = WCUtil.numberFormat_;
			lclNumberFormat.setGroupingUsed(false);
			lclNumberFormat.setMaximumFractionDigits(precision);
			lclNumberFormat.setMinimumFractionDigits(precision);
			llReturn = lclNumberFormat.format(source).trim();
		}
		return llReturn;
	}
	

	/**
	 * <p>Display a debug packet in hexadecimal and ASCII format
	 * to System.out.</p>
	 * 
	 * <p>The debugged bytes are written in 16-byte chunks according
	 * to the following example.<br>
	 * For reference, the range of ASCII codes that are considered
	 * printable are from 0x20 to 0x7e inclusive.
	 * <ul>
	 * <ll>30 31 32 33 34 35 36 37 38 39 3a 3b 3c 3d 3e 3f  0123456789:;<=>?</ll>
	 * <ll>41 64 64 69 74 69 6f 6e 61 6c 20 6c 69 6e 65 73  Additional lines</ll>
	 * <ll>2c 2c 20 63 61 6e 20 66 6f 6c 6c 6f 77 20 68 65  ,, can follow he</ll>
	 * <ll>72 65 2e 0d                                      re..             </ll>
	 * </ul>
	 * </p>
	 * 
	 * @param debugData the actual packet contents to debug
	 */
	public static void hexDump(byte[] debugData) {
		if (debugData == null) {
			// No data to display
			return;
		}

		// We'll be displaying lines of 16 bytes each

		StringBuffer lstrDebug = new StringBuffer(debugData.length * 2);
        StringBuffer nibbleRep = new StringBuffer(32);
        StringBuffer byteRep = new StringBuffer(32);
	
		System.out.println("Debug Data, " + debugData.length + " bytes of data to follow: \n");

		// Loop through creating a line of output on each iteration
		// Each line will contain 16 bytes of data
		for (int npromBlockLoop = 0; npromBlockLoop < debugData.length; npromBlockLoop += 16) {
            
            int npromBlkUpper = Math.min(npromBlockLoop + 16, debugData.length);

            // For each line, take the 16 (or less remaining) bytes of data
            // and display in both hex and ascii format

            nibbleRep.setLength(0);
            byteRep.setLength(0);
        
            // Process the bytes forming the final block for the ASCII representation
            // The block comprises 16 bytes of data or less
            for (int ncurrByte = npromBlockLoop; ncurrByte < npromBlkUpper; ncurrByte++) {
                int currByte = debugData[ncurrByte];
                if (currByte < 0) {
                	currByte = 256 + currByte;
                }
                if (currByte < 16) {
                	byteRep.append("0");
                }
                byteRep.append(Integer.toString(currByte, 16)).append(" ");

                // Only add printable ASCII characters to the final output
                // Replace other non-printable characters with a '.'
                if (currByte >= 32 && currByte <= 126) {
                    nibbleRep.append((char)currByte);
                } else {
                    nibbleRep.append('.');
                }
            }
   
            // Last block occurs when the number of bytes does not correspond exactly with
            // a multiple of 16
            //
            // If this is the case, then pad next line with blanks
            int nblockSize = 16;
            if ((nblockSize - (npromBlkUpper - npromBlockLoop)) > 0) {
                // 16 minus number of bytes processed in this block
                int nnumPad = nblockSize - (npromBlkUpper - npromBlockLoop);
                // Add 3 characters for padding per byte to the size of the buffer
                byteRep.ensureCapacity(byteRep.length() + (nnumPad * 3));

                for (int nnumPadLoop = 0; nnumPadLoop < nnumPad; nnumPadLoop++) {
                    byteRep.append("   ");
                }
            }

            lstrDebug.append(byteRep).append("  ").append(nibbleRep).append("\n");           
        }

		System.out.println(lstrDebug.toString());
	}


	
	// Utility methods to aid the checking of user IDs
    /**
	 * This function allows determination of whether or not the character passed
	 * corresponds to an invalid character for a user ID .
	 * 
	 * @param c the character to check
	 * @return true if the character is invalid, false otherwise
	 */
	protected static boolean isInvalidUseridChar(char c) {
		boolean blRet = false;

		for (int niLoop = 0; niLoop < INVALID_USERID_CHARSET.length; niLoop++) {
			if (c == INVALID_USERID_CHARSET[niLoop]) {
				blRet  = true;
				break;
			}
		}

		return blRet;
	
	}
	
	/**
	 * Validates the given user ID.
	 * 
	 * @param user userid to validate
	 * @return true if the user id is valid, false if otherwise
	 */
	public static boolean isValidUserid(String user) {
		char[] userChars = (user == null) ? new char[0] : user.toCharArray();
		boolean ret = false;

		if (user != null && userChars.length <= MAX_USERID_LENGTH ) {
			if (userChars.length == 0 || userChars[0] == ' ' || userChars[userChars.length-1] == ' ') {
				return false;
			}
			ret = true;
			for (int i = 0; i < userChars.length; i++) {
				if ((userChars[i] != ' ' && !Character.isLetterOrDigit(userChars[i]))	 && isInvalidUseridChar(userChars[i])) {
					ret = false;
					break;								
				}
			}
		}

		return ret;
	}

	
	/**
	 * Creates and returns a new object specified in the passed
	 * WCBufferedStream object.
	 *
	 * The class to create is written to the stream before the
	 * data (as <code>toStream</code> is a polymorphic method) - ie
	 * the para order is object type followed by object.
	 *
	 * @param stream the WCBufferedStream object used to instantiate
	 * new object
	 * @exception WCCreateObjectException wrapper class for any exceptions that may occur.
	 */
	public static Object newObject(WCBufferedStream stream) throws WCCreateObjectException {
		String className = "";

		try {
			stream.markPosition();

			// Find the true class type of the data stream
			className = stream.unbufferClassName();
			stream.resetPosition();

			// If the objectStreamClass is null, use Class.forName() to get
			// the WCObjectStream class instance

			WCObjectStream o = (WCObjectStream) newObject(className,
										(objectStreamClass != null)
										? objectStreamClass
										: (objectStreamClass = loadClass("exc.com.WCObjectStream")));

			// Process the buffered stream
			o.fromStream(stream);

			return o;
		} catch (ClassCastException ccex) {
			throw new WCCreateObjectException("newObject: error casting (" +
										className  + ") to WCObjectStream");
		} catch (WCBufferException bex) {
			throw new WCCreateObjectException("newObject: unbuffer class name failure. " +
				 "Msg=" + bex.getMessage());
		} catch (Throwable e) {
			throw new WCCreateObjectException("newObject: Unexpected exception (" +
					className + "). Exception=" + e.toString());
		}
	}

	/**
	 * Creates and returns a new object of a given class type.
	 * 
	 * @param newClassName name of class to create
	 * @param type the type to check whether it is assignable
	 * @return the newly created object of class type
	 */
	public static Object newObject(String newClassName, Class type) throws WCCreateObjectException {
		Object newObject = null;

		// Check to make sure that a class name has been supplied
		if (newClassName == null) {
			throw new WCCreateObjectException("newObject: newClassName parm not supplied.");
		}
		
		// Try calling newInstance() on the supplied class

		try {
			// Create a Class object to call newInstance() on
			Class newClass = Class.forName(newClassName);
			if (type != null && !type.isAssignableFrom(newClass)){
				throw new WCCreateObjectException("newObject:"
					 + type.getName() + " is not assignable from "
					  + newClassName + ".");
			}
			return newClass.newInstance();
		} catch (ClassNotFoundException cnf) {
			throw new WCCreateObjectException("newObject: Class (" +
					newClassName + ") not found. Exception=" + cnf.toString());
		} catch (IllegalAccessException iae) {
			throw new WCCreateObjectException("newObject: Illegal exception from (" +
					newClassName + "). Exception=" + iae.toString());
		} catch (InstantiationException ie) {
			throw new WCCreateObjectException("newObject: Unable to instantiate (" +
					newClassName + "). Exception=" + ie.toString());
		} catch (NoSuchMethodError nsme) {
			throw new WCCreateObjectException("newObject: No default constructor for (" +
					newClassName + "). Exception=" + nsme.toString());
		} catch (Exception ex) {
			throw new WCCreateObjectException("newObject: Unexpected exception (" +
					newClassName + "). Exception=" + ex.toString());
		}
	}	


	/**
	 * Pads a string on the left side to a certain character length
	 * using a certain character
	 * 
	 * @param str string to pad
	 * @param length length to pad to
	 * @param charToPadWith character to pad with
	 * @return the padded string
	 */
	public static String padLeft(String str, int length, char charToPadWith) {
		StringBuffer strPadded= new StringBuffer(length);

		int pad = length - str.length();
		for (int i=0; i < pad; i++) {
			strPadded.append(charToPadWith);
		}
		
		strPadded.append(str);
		return strPadded.toString();
	}


	/**
	 * Pad a string on the right side to a certain character
	 * length using a certain character
	 * 
	 * @param str string to pad
	 * @param length length to pad to
	 * @param charToPadWith character to pad with
	 * @return the padded string
	 */
	public static String padRight(String str, int length, char charToPadWith) {
		StringBuffer strPadded= new StringBuffer(length);

		int pad = length - str.length();
		strPadded.append(str);
		for (int i=0; i < pad; i++) {
			strPadded.append(charToPadWith);
		}
		
		return strPadded.toString();
	}


	/**
	 * Sleep for a certain number of milliseconds
	 *
	 * @param ms number of ms to sleep for
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ignore) {
			Thread.currentThread().interrupt();
		}
	}


	/**
	 * Sort a list of WCComparable objects
	 *
     * @param data the data to be sorted
     * @param asc does the data need to be sorted in ascending order?
	 */
    public static void sortList(WCComparable[] data, boolean asc) {

    	boolean swapped = false;
	    WCComparable lcmpHold;

	    for (int outerLoop = 0; outerLoop < data.length - 1; outerLoop++) {

	    	swapped = false;

	    	for (int innerLoop = data.length - 2; innerLoop >= outerLoop; innerLoop--) {
	    		boolean sortTest = asc ? data[innerLoop].isGreaterThan(data[innerLoop+1], -1) :
	    			data[innerLoop].isLessThan(data[innerLoop+1], -1);

	    		if (sortTest) {
	    			lcmpHold = data[innerLoop];
	    			data[innerLoop] = data[innerLoop+1];
	    			data[innerLoop+1] = lcmpHold;
	    			swapped = true;
	    		}
	    	}

	    	if (swapped == false) {
	    		break;
	    	}
	    }

     }

    /**
     * <p>Converts a String to a double</p>
     */
    public static final double str2double(String val) {
    	try {
    		return Double.valueOf(val).doubleValue();
    	} catch(NumberFormatException e) {
    		return 0.0;
    	}
    }

    /**
     * <p>Converts a String to an int</p>
     */
    public static final int str2int(String val) {
    	try {
    		return Integer.parseInt(val);
    	} catch(NumberFormatException e) {
    		return 0;
    	}
    }

    /**
     * <p>Converts a String to a long</p>
     */
    public static final long str2long(String val) {
    	try {
    		return Long.parseLong(val);
    	} catch(NumberFormatException e) {
    		return 0;
    	}
    }
}
