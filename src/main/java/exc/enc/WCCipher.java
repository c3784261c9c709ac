package exc.enc;

/**
 * <p>Title: WCCipher</p> 
 * <p>Description: The WCCipher interface is supposed to provide the necessary methods to your "crypt algorithm class"
 * to allow compatibility with the encryption streams. The methods that need implementation are crypt.
 * You will also need to add a constant that identifies your cipher in WCCipherType.java. </p>
 */

public interface WCCipher {
	// Constants to be used when referring to isEncrypting

	/**
	 * Constant: isEncrypting flag for compatibility with Java
	 * Cipher Classes
	 */
	public static final boolean WC_ENCRYPT = true;

	/**
	 * Constant: isDecrypting flag for compatibility with Java
	 * Cipher Classes.
	 */
	public static final boolean WC_DECRYPT = false;

	/**
	 * Utility Methods:
	 */
	public int getCipher();
	public boolean fulfillDataCriteria(int size);
	public int getValidBytesInLastBlock(int size);
	public int getNextFullBlock(int size);
	public int getPreviousFullBlock(int size);

	/**
	 * Implement this method if you want the stream to work.
	 * This is the actual method, which calls your algorithm class. Make sure you crypt only the amount of bytes you are told to by
	 * the utility methods.
	 * 
	 */	
	public void crypt(byte[] in, int inOffset, int lenCrypt,byte[] out, int outOffset);

	/**
	 * Implement this method to call the constructor of your Java Cipher class.
	 * 
	 * @param isEncrypting if true, the data stream will be encrypted, else decrypted
	 * @param key encryption key 
	 * @throws Exception if the cipher cannot be initialised
	 */	
	public void init(boolean isEncrypting, byte[] key) throws Exception;


}
