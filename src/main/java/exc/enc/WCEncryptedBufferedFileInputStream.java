package exc.enc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <p>Title: WCEncryptedBufferedFileInputStream</p> 
 * <p>Description: A custom class that reads encrypted files location byte by
 * byte and sends the data to the WCEncryptedInputStream.
 */

public class WCEncryptedBufferedFileInputStream extends InputStream {

	
	
	private FileInputStream fis_;
	private WCEncryptedInputStream eis_;
	private byte[] preamble_;
	
	public WCEncryptedBufferedFileInputStream(File file, byte[] key) throws Exception{
		preamble_ = new byte[WCCipherType.PREAMBLE.length() + 1];
		fis_ = new FileInputStream(file);
		init(key);	
	}
	
	public WCEncryptedBufferedFileInputStream(FileDescriptor fd,byte[] key) throws Exception{
		preamble_ = new byte[WCCipherType.PREAMBLE.length() + 1];
		fis_ = new FileInputStream(fd);	
		init(key);
	}
	
	public WCEncryptedBufferedFileInputStream(String name, byte[] key) throws Exception{
		preamble_ = new byte[WCCipherType.PREAMBLE.length() + 1];
		fis_ = new FileInputStream(name);
		init(key);
	}
	
	public synchronized int available() throws IOException {
		return eis_.available();
	}
	
	private int checkCipher() throws Exception {
		int count = fis_.read(preamble_);
		if (
			(count != preamble_.length)
			|| (new String(preamble_).startsWith(WCCipherType.PREAMBLE) == false)
		) {
			if (count < preamble_.length) {
				preamble_ = Arrays.copyOf(preamble_, Math.max(count, 0));
			}
			return WCCipherType.ENC_NONE;
		} else {
			// read cipher byte, and ensure that it is a cipher that we have
			// available in our system.
			int cipher = preamble_[WCCipherType.PREAMBLE.length()] & 0x00ff;
			if (WCCipherType.isCipherSupported(cipher)) {
				return cipher;
			} else {
				fis_.close();
				throw new Exception("Cipher [" + cipher + "] + is not supported.");
			}
		}
	}

	
	public void close() throws IOException{
		fis_.close();
		super.close();
	}
	
	public FileDescriptor getFD() throws IOException {
		return fis_.getFD();
	}
	
	private void init(byte[] key) throws Exception {
		// check for preamble
		byte[] eisKey = key;

		int cipher = checkCipher();
		if (cipher == WCCipherType.ENC_NONE) {
			// cheat - eisKey should be set to zero-length
			// byte array if cipher is none.
			eisKey = new byte[0];
		}

		eis_ = new WCEncryptedInputStream(fis_, eisKey);
		// if no preamble, then unread from streams
		// and assume no preamble. 
		if (cipher == WCCipherType.ENC_NONE) {
			eis_.unread(preamble_, 0);
		}
	}
	public int read() throws IOException {
		return eis_.read();
	}
	
	public int read(byte []b) throws IOException {
		return eis_.read(b, 0, b.length);
	}
	
	public int read(byte []b, int off, int len) throws IOException {
		return eis_.read(b,off,len);
	}
	
	public long skip(long n) throws IOException {
		return super.skip(n);
	}
}
