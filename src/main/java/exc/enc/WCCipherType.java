package exc.enc;

public class WCCipherType {
	/**
	 * Constant: value to indicate ENC_NONE on a stream
	 */
	public static final int ENC_NONE = 0;
	/**
	 * Constant: value to indicate ENC_128_3DES on a stream.
	 */
	public static final int ENC_128_3DES = 1;
	/**
	 * Constant: value to indicate ENC_56_DES on a stream
	 */
	public static final int ENC_56_DES = 2;	
	/**
	 * Constant: value to indicate ENC_NONE on a stream
	 */
	public static final String ENC_T_NONE = "No encryption";
	/**
	 * Constant: value to indicate ENC_128_3DES on a stream
	 */
	public static final String ENC_T_128_3DES = "128-bit 3DES";
	/**
	 * Constant: value to indicate ENC_56_DES on a stream
	 */
	public static final String ENC_T_56_DES = "56-bit DES";
	/**
	 * Constant: class name of the CLNone cipher
	 */
	private static final String ENC_C_NONE = "exc.enc.CLNone.WCCL";
	/**
	 * Constant: class name of the DES encryption cipher
	 */
	private static final String ENC_C_DES = "exc.enc.CL.DES.WCCL";
	/**
	 * Constant: preamble is the 7-character ASCII string stored at the
	 * head of an encrypted file that provides
	 * the user with an indication that it is an encrypted file.
	 * The immediately following character indicates which 
	 * encryption type is used
	 */
	protected static final String PREAMBLE = "kw8cj39";

	/**
	 * Constructor, private.
	 */
	private WCCipherType() {
	}

	public static WCCipher getCipher(int keyLength) throws Exception {
		WCCipher wcc = null;
		WCCipher externalCL_ = null;
		int cipherKeyLength = keyLength/8;

		String cipherClass;
		if (cipherKeyLength > 0) {
			cipherClass = ENC_C_DES;
		} else if (cipherKeyLength  == 0){
			cipherClass = ENC_C_NONE;
		} else {
			throw new Exception("Please provide a key with an appropriate length");
		}
		
		
		// instantiate the cipher class by name
		wcc = (WCCipher) ((Class)Class.forName(cipherClass)).newInstance();
	
	

		// return the WCCipher
		return wcc;
	}

	public static boolean isCipherSupported(int cipher) {
		if (cipher == ENC_NONE || cipher == ENC_128_3DES || cipher == ENC_56_DES) {
			return true;
		}
		return false;
	}
}
