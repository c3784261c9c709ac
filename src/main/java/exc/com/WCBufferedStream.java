package exc.com;

import exc.enc.WCEncryptedBufferedFileInputStream;
import exc.enc.WCEncryptedBufferedFileOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>Title: WCBufferedStream</p>
 * <p>Description: A growable byte buffer that every row, field, packet and local file is written
 * with. Writing appends at the end; reading runs from its own position, which starts at byte 0, so
 * a stream can be read back right after it was written.</p>
 *
 * <p>Layout: ints and longs big-endian, a double as the bits of its long, a boolean as one byte
 * (0 or 1), a string as an int byte count followed by its UTF-8 bytes (count -1 for null), and a
 * class name as a string.</p>
 */
public class WCBufferedStream {
	/**
	 * Package prefix of relocated classes, e.g. "com.x." before "exc.". Class names are written
	 * without it and read back with it.
	 */
	private static String qualifier_ = null;

	/**
	 * Key of the local encrypted files. Eight bytes select single DES.
	 */
	private static final byte[] key_ = { 0x45, 0x58, 0x43, 0x2d, 0x4c, 0x4f, 0x43, 0x4b };

	private byte[] buf_;
	// write end: the first size_ bytes of buf_ are valid
	private int size_;
	// read position and the one saved read position
	private int pos_;
	private int mark_;

	public WCBufferedStream() {
		this(256);
	}

	public WCBufferedStream(int capacity) {
		buf_ = new byte[capacity > 0 ? capacity : 16];
	}

	public static byte[] getKey() {
		return key_;
	}

	public static void setQualifier(String qualifier) {
		qualifier_ = qualifier;
	}

	/**
	 * Writes the low byte of b, so buffer(6) writes the single byte 6.
	 */
	public void buffer(int b) {
		ensure(1);
		buf_[size_++] = (byte)b;
	}

	/**
	 * Writes the bytes as they are, without a length.
	 */
	public void buffer(byte[] b) {
		buffer(b, 0, b.length);
	}

	public void buffer(byte[] b, int offset, int length) {
		ensure(length);
		System.arraycopy(b, offset, buf_, size_, length);
		size_ += length;
	}

	public void bufferBoolean(boolean b) {
		buffer(b ? 1 : 0);
	}

	/**
	 * The class name of o, without the qualifier, written as a string.
	 */
	public void bufferClassName(Object o) {
		String name = o.getClass().getName();
		if (qualifier_ != null && name.startsWith(qualifier_)) {
			name = name.substring(qualifier_.length());
		}
		bufferString(name);
	}

	public void bufferDouble(double d) {
		bufferLong(Double.doubleToLongBits(d));
	}

	public void bufferInt(int i) {
		ensure(4);
		buf_[size_++] = (byte)(i >>> 24);
		buf_[size_++] = (byte)(i >>> 16);
		buf_[size_++] = (byte)(i >>> 8);
		buf_[size_++] = (byte)i;
	}

	public void bufferLong(long l) {
		bufferInt((int)(l >>> 32));
		bufferInt((int)l);
	}

	public void bufferString(String s) {
		if (s == null) {
			bufferInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		bufferInt(b.length);
		buffer(b);
	}

	private void ensure(int n) {
		if (size_ + n > buf_.length) {
			byte[] nb = new byte[Math.max(buf_.length * 2, size_ + n)];
			System.arraycopy(buf_, 0, nb, 0, size_);
			buf_ = nb;
		}
	}

	/**
	 * The array itself; only the first size() bytes are valid.
	 */
	public byte[] getBuf() {
		return buf_;
	}

	public void markPosition() {
		mark_ = pos_;
	}

	/**
	 * Replaces the contents with the whole file, read through the local file cipher. Plain files
	 * are read as well.
	 */
	public void readFile(String name) throws Exception {
		InputStream in = new WCEncryptedBufferedFileInputStream(name, getKey());
		try {
			reset();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b, 0, b.length)) > 0) {
				buffer(b, 0, n);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Empties the stream.
	 */
	public void reset() {
		size_ = pos_ = mark_ = 0;
	}

	public void resetPosition() {
		pos_ = mark_;
	}

	/**
	 * A copy of the bytes not read yet. The read position does not move.
	 */
	public byte[] restToBytes() {
		byte[] b = new byte[size_ - pos_];
		System.arraycopy(buf_, pos_, b, 0, b.length);
		return b;
	}

	/**
	 * Replaces the contents with b, which is not copied, and reads from its first byte.
	 */
	public void setBuffer(byte[] b) {
		buf_ = b;
		size_ = b.length;
		pos_ = mark_ = 0;
	}

	public int size() {
		return size_;
	}

	/**
	 * A copy of the bytes written.
	 */
	public byte[] toBytes() {
		byte[] b = new byte[size_];
		System.arraycopy(buf_, 0, b, 0, size_);
		return b;
	}

	public byte unbuffer() throws WCBufferException {
		need(1);
		return buf_[pos_++];
	}

	public byte[] unbuffer(int n) throws WCBufferException {
		if (n < 0) {
			throw new WCBufferException("Invalid length " + n);
		}
		need(n);
		byte[] b = new byte[n];
		System.arraycopy(buf_, pos_, b, 0, n);
		pos_ += n;
		return b;
	}

	public boolean unbufferBoolean() throws WCBufferException {
		return unbuffer() != 0;
	}

	/**
	 * A class name with the qualifier put in front, so Class.forName finds relocated classes.
	 */
	public String unbufferClassName() throws WCBufferException {
		String name = unbufferString();
		if (name != null && qualifier_ != null && !name.startsWith(qualifier_)) {
			name = qualifier_ + name;
		}
		return name;
	}

	public double unbufferDouble() throws WCBufferException {
		return Double.longBitsToDouble(unbufferLong());
	}

	public int unbufferInt() throws WCBufferException {
		need(4);
		int i = ((buf_[pos_] & 0xff) << 24) | ((buf_[pos_ + 1] & 0xff) << 16)
			| ((buf_[pos_ + 2] & 0xff) << 8) | (buf_[pos_ + 3] & 0xff);
		pos_ += 4;
		return i;
	}

	public long unbufferLong() throws WCBufferException {
		long high = unbufferInt();
		return (high << 32) | (unbufferInt() & 0xffffffffL);
	}

	/**
	 * May return null, written as count -1.
	 */
	public String unbufferString() throws WCBufferException {
		int n = unbufferInt();
		if (n == -1) {
			return null;
		}
		return new String(unbuffer(n), StandardCharsets.UTF_8);
	}

	private void need(int n) throws WCBufferException {
		if (n > size_ - pos_) {
			throw new WCBufferException("Buffer underflow: " + n + " bytes needed, " + (size_ - pos_) + " left");
		}
	}

	/**
	 * Writes the bytes through the local file cipher.
	 */
	public void writeFile(String name, boolean append) throws Exception {
		OutputStream out = new WCEncryptedBufferedFileOutputStream(name, append, getKey());
		try {
			out.write(buf_, 0, size_);
		} finally {
			out.close();
		}
	}
}
