/*
 * Wraps CL's static routines as a WCCipher with 8-byte blocks. init chooses the mode from the key
 * length and keeps what CL.t returns in desKey_. crypt passes that value and the stored direction
 * to CL.v, so init must run before crypt.
 */
package exc.enc.CL.DES;

import exc.enc.WCCipher;

public class WCCL implements WCCipher {

	private CL cl_;
	/**
	 * 0 until init runs, which then sets it to 1 or 2 depending on the key length.
	 */
	private int cipher_;
	private boolean encrypt_;
	private int[] desKey_;

	public WCCL() {
		cipher_ = 0;
		cl_ = new CL();
	}
	public void crypt(byte[] src, int offset, int cbRaw, byte[] dst, int offsetDst) {
		CL.v(encrypt_, desKey_, null, src, offset, cbRaw, dst, offsetDst);
	}
	public boolean fulfillDataCriteria(int cRawData) {
		// Data must be on an 8 byte boundary
		boolean iReturn = cRawData % 8 == 0;
		return iReturn;
	}
	public int getCipher() {
		return cipher_;
	}
	/**
	 * Always moves past cRawData, even when it is already a multiple of 8: 16 gives 24, and 13
	 * gives 16.
	 */
	public int getNextFullBlock(int cRawData) {
		return (cRawData / 8 + 1) * 8;
	}
	/**
	 * Steps back to the block before the one that holds cRawData: 16 gives 8, 13 gives 0, and any
	 * value from 0 to 7 gives -8.
	 */
	public int getPreviousFullBlock(int cRawData) {
		return (cRawData / 8 - 1) * 8;
	}
	/**
	 * Counts the bytes after the last whole block: 13 gives 5, and 16 gives 0.
	 */
	public int getValidBytesInLastBlock(int cRawData) {
		return cRawData % 8;
	}
	public void init(boolean encrypt, byte[] bytesKey) throws Exception {
		// 24 or more key bytes select triple DES, otherwise single DES on the first 8 bytes
		if (bytesKey.length < 8) {
			throw new Exception("Key is invalid. It must be >8 bytes");
		}
		byte[] kb = null;
		// For example, a 30-byte key keeps only its first 24 bytes, and a 16-byte key keeps only
		// its first 8.
		if (bytesKey.length >= 24) {
			cipher_ = 1; // triple DES
			kb = new byte[24];
			System.arraycopy(bytesKey, 0, kb, 0, 24);
		}
		else {
			cipher_ = 2; // single DES
			kb = new byte[8];
			System.arraycopy(bytesKey, 0, kb, 0, 8);
		}
		cl_ = new CL();
		encrypt_ = encrypt;
		desKey_ = CL.t(encrypt_, kb, 0, kb.length);
	}

}
