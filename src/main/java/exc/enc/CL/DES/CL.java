package exc.enc.CL.DES;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES and triple DES block cipher in ECB mode, done by javax.crypto. t() makes the key schedule,
 * v() runs it over 8-byte blocks.
 */
public class CL {

	public CL() {
	}

	/**
	 * The key schedule of len key bytes at off: 8 bytes give DES, 24 give triple DES. The
	 * schedule keeps the key bytes; the direction is given to v().
	 */
	public static int[] t(boolean encrypt, byte[] key, int off, int len) {
		int[] ks = new int[len];
		for (int i = 0; i < len; i++) {
			ks[i] = key[off + i] & 0xff;
		}
		return ks;
	}

	/**
	 * Encrypts or decrypts len bytes of in at inOff into out at outOff, which may be the same
	 * place. A last part shorter than a block is taken as a whole block, so len is rounded up to
	 * a multiple of 8. ref is not used.
	 */
	public static void v(boolean encrypt, int[] ks, Object ref, byte[] in, int inOff, int len, byte[] out, int outOff) {
		byte[] key = new byte[ks.length];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte)ks[i];
		}
		String alg = key.length == 24 ? "DESede" : "DES";
		try {
			Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
			c.doFinal(in, inOff, (len + 7) / 8 * 8, out, outOff);
		} catch (Exception e) {
			throw new IllegalStateException(alg + " failed: " + e);
		}
	}
}
