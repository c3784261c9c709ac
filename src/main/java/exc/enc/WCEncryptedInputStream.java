package exc.enc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Title: WCEncryptedInputStream</p> 
 * <p>Description: Unlike DESInputStream for example, here the invocation of the
 * cipher class can be passed using a String. You will need to call the constructor
 * of the class with the parameters defined by Java documentation.
 * 
 * 
 */

public class WCEncryptedInputStream extends BufferedInputStream {

	private InputStream is_;
	private WCCipher cl_;
	private int size_;
	private int encMark_;

	public WCEncryptedInputStream (InputStream in,int size, byte[] key) throws Exception {
		super(in,size);
		init(in,key);
       }

	public WCEncryptedInputStream (InputStream in, byte[] key) throws Exception {

		super(in,512);
		init(in,key);

        }

	public synchronized int available() throws IOException {
		return count - pos + is_.available();
	}

	private void decrypt(int lenCrypt) throws Exception {
		cl_.crypt(buf, pos, lenCrypt, buf, pos);
	}

	private void fill() throws IOException {
		if(pos >= buf.length){
			pos = 0;
			count = 0;
		}

		int read = is_.read(buf, pos, buf.length - pos);

		if (read == -1){
			return;
		}

		count = read > 0 ? pos + read : pos;

		// If not encrypting, get out of here now!
		if (cl_.getCipher() == 0) {
			return;
		}

		// The following calculations allow us to take only the amount
		// of bytes that the cipher algorithm can handle.
		// First checking if the amount of bytes in the stream is an entire block.
		// (ex. DES accepts only a multiple of 64 as input) that is why we will read
		// only a multiple of DES_block and leave one read byte at the side.

		// The trailing byte holds the number of valid bytes in the last block;
		// it is taken from the stream if exactly one byte remains, otherwise
		// from the end of the buffer.

		if (read != 	 buf.length - pos || is_.available() == 1) {
			int lastByte = is_.available() == 1? is_.read(): (int) buf[pos + --read];
			if (lastByte == 0) {
					count = cl_.getPreviousFullBlock(count) + 8;
			} else {
					count =  cl_.getPreviousFullBlock(count) + lastByte;
			}
		}

		try {
				decrypt(read);
		} catch (Exception e) {
				throw new IOException("Unable to decrypt");
		}
	}

	private void init(InputStream in, byte[] key) throws Exception {
		is_ = in;
		encMark_ = 0;
		// call getCipher method
		cl_ = WCCipherType.getCipher(key.length);
		cl_.init(false, key);
	}

	public synchronized void mark(int readlimit) {
	}

	public boolean markSupported() {
		return false;
	}

	public synchronized int read() throws IOException {
		if(pos >= count){
			fill();
			if(pos >= count)
				return -1;
			}
		return buf[pos++] & 0xff;
	}

	public synchronized int read(byte[] b,int off, int len) throws IOException {
		int avail = count -pos;
		if(avail <= 0){
			fill();
			avail = count - pos;
			if (avail <= 0) {
				return -1;
			}
		}
		int cnt = (avail < len) ? avail: len;
		System.arraycopy(buf,pos,b,off,cnt);
		pos += cnt;
		return cnt;
	}

	public synchronized void reset() throws IOException {
		throw new IOException();
	}

	protected final synchronized void unread(byte[] b, int offset) throws IOException {
		int blen = b.length;
		if(buf.length < (offset + b.length)){
			throw new IOException("Unable to push back read bytes");
		}

		int i = 0;

		for (int j = offset; j < offset + b.length; j++) {
			buf[j] = b[i++];
		}
		pos= offset;
		count += blen;
	}
}
