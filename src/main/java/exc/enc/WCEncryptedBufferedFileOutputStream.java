package exc.enc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Title: WCEncryptedBufferedFileOutputStream</p> 
 * <p>Description: A custom class that writes encrypted files location byte by
 * byte from the WCEncryptedOutputStream.
 */

public class WCEncryptedBufferedFileOutputStream extends OutputStream {
	
	
	private FileOutputStream fos_;
	private WCEncryptedOutputStream eos_;
	
	public WCEncryptedBufferedFileOutputStream(File file, byte[] key) throws Exception{

		fos_ = new FileOutputStream(file);
		eos_ = new WCEncryptedOutputStream(fos_,key);

		// write the cipher type.
		writeCipherType(key.length);
	}
	
	public WCEncryptedBufferedFileOutputStream(FileDescriptor fd,byte[] key) throws Exception{
		fos_ = new FileOutputStream(fd);	
		eos_ = new WCEncryptedOutputStream(fos_,key);

		// write the cipher type.
		writeCipherType(key.length);
	
	}
	
	public WCEncryptedBufferedFileOutputStream(String name, boolean append, byte[] key) throws Exception{
		// An encrypted file has one header and one trailer, so appending to it with a key reads
		// what it holds and writes that again ahead of the new bytes.
		byte[] old = null;
		if (append && key.length >= 8 && new File(name).length() > 0) {
			InputStream in = new WCEncryptedBufferedFileInputStream(name, key);
			old = in.readAllBytes();
			in.close();
		}
		fos_ = new FileOutputStream(name,append && old == null);
		eos_ = new WCEncryptedOutputStream(fos_,key);

		// write the cipher type.
		writeCipherType(key.length);
		if (old != null) eos_.write(old);
	}

	public WCEncryptedBufferedFileOutputStream(String name, byte[] key) throws Exception{
		fos_ = new FileOutputStream(name);
		eos_ = new WCEncryptedOutputStream(fos_,key);

		// write the cipher type.
		writeCipherType(key.length);
	
	}
	
	public void close() throws IOException{
		eos_.close();
		super.close();
	}
	
	public FileDescriptor getFD() throws IOException {
		return fos_.getFD();
	}
	
	
	public void write (int b) throws IOException{
		eos_.write(b);
	}
	
	public void write(byte []b) throws IOException {
		eos_.write(b);
	}
	
	public void write(byte []b, int off, int len) throws IOException {
		eos_.write(b,off,len);
	}
	
	private void writeCipherType(int keyLength) throws Exception {
		int cipher = WCCipherType.ENC_NONE;
		
		int cipherKeyLength = keyLength/8;
		
		if (cipherKeyLength >= 3) {
			cipher = WCCipherType.ENC_128_3DES;
		} else if (cipherKeyLength >= 1){
			cipher = WCCipherType.ENC_56_DES; 
		} else if (cipherKeyLength == 0) {
			cipher = WCCipherType.ENC_NONE;
		} else {
			throw new Exception("Unable to write the cipher type. Please provide a key with an appropriate length");
		}
	// write the cipher type
		if (cipher != WCCipherType.ENC_NONE) {
			fos_.write(WCCipherType.PREAMBLE.getBytes());
			fos_.write(cipher);
			fos_.flush();
		}
	}
}
