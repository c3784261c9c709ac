package exc.enc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Title: WCEncryptedOutputStream</p> 
 * <p>Description: Unlike DESOutputStream for example, here the invocation of the
 * cipher class can be passed using a String. You will need to call the constructor
 * of the class in init() with the parameters defined by Java documentation.
 */

public class WCEncryptedOutputStream extends BufferedOutputStream {

	private OutputStream os_;
	private WCCipher cl_;
	private int size_;

	public WCEncryptedOutputStream(OutputStream out,int size, byte[] key) throws Exception {
		super(out,size);
		init(out,key);
    }

	public WCEncryptedOutputStream (OutputStream out, byte[] key) throws Exception {
		super(out,512);
		init(out,key);
    }

	public void close() throws IOException {
		int lastBytes = 0;

		// Return all the necessary bytes depending on the cipher we have.
		if (cl_.getCipher() != 0 ) {
			// If we have an encryption cipher
			if (cl_.fulfillDataCriteria(count) == false) {
				lastBytes = cl_.getValidBytesInLastBlock(count);
				count = cl_.getNextFullBlock(count);
			}				 
		}

		flush();

		// If we have an encryption cipher, we need to add the last bits.
		if (cl_.getCipher() != 0) {
			os_.write(lastBytes);
		}

		super.flush();
		super.close();
		
	}

	private void encrypt() throws Exception {
		cl_.crypt(buf, 0, count , buf, 0);
	}

	public synchronized void flush() throws IOException {
		if (cl_.getCipher() != 0 ) {
			// If we have an encryption cipher
			if (cl_.fulfillDataCriteria(count) == false) {
				// We are about to flush and we have not yet fulfilled
				//the data criteria
				return;
			} else {
				try {
					encrypt();
				} catch (Exception e) {
					throw new IOException("Unable to encrypt");
				}
			}
		}	
		super.flush();

	}

	private void init(OutputStream out, byte[] key) throws Exception {
		os_ = out;
		// call getCipher method
		cl_ = WCCipherType.getCipher(key.length);
		cl_.init(true, key);
	}

	public synchronized void write(int b) throws IOException {
		if(count >= buf.length){
			// hey the buffer is full make sure you flush it
			// and that you have something useful to write.
			flush();
		}
    	buf[count++] = (byte)b;
    }

	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if(len <= 0) {
			return;
		}

		for(int i = off; i < Math.min(b.length, off + len); i++) {
			write(b[i]);
		}
    }
}
