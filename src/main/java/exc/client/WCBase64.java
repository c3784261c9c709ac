package exc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple class for encoding and decoding data as Base 64.
 */

public class WCBase64 {

	// Data buffer
	private static final int BUFFER_SIZE = 1024;

	// Base 64 encoding characters
	private static byte [] encoding = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',  'I', 'J', 'K', 'L', 'M', 'N',
		'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',  'W', 'X', 'Y', 'Z',
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',  'i', 'j', 'k', 'l', 'm', 'n',
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v',  'w', 'x', 'y', 'z',
		'0', '1', '2', '3', '4', '5', '6', '7',  '8', '9', '+', '/', '='
	};

	/**
	 * Check validity of data.
	 *
	 * @param  data int suspect data.
	 * @return Integer equivalent of data in 0-63 range, 65 for padding,
	 *         or -1 if bad character.
	 */
	private static final int check(int data) {

		// This maps one character to its 6-bit value, e.g. 'a' gives 26 and '0' gives 52. '=' maps
		// to 65, outside 0-63, so decode can spot padding. Any other character, such as the
		// newlines encode inserts, returns -1 and is skipped.
		if (data >= 'A' && data <= 'Z') {
			return data - 'A';
		} else if (data >= 'a' && data <= 'z') {
			return data - 'a' + 26;
		} else if (data >= '0' && data <= '9') {
			return data - '0' + 52;
		}

		switch (data) {
		case '+':
			return 62;

		case '/':
			return 63;

		case '=':
			return 65;
		}
		return -1;
	}

	/**
	 * Decode first of 3 bytes in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer decoded data.
	 */
	private static final int d1(byte[] buffer, int i) {
		// d1, d2 and d3 pack four 6-bit values into three bytes. "TWFu" gives 19, 22, 5, 46, so d1
		// = 19<<2 | 22>>4 = 77, d2 = (22&15)<<4 | 5>>2 = 97 and d3 = (5&3)<<6 | 46 = 110, the
		// bytes of "Man".
		return ((buffer[i] & 0x0000003f) << 2)
			| ((buffer[i + 1] & 0x00000030) >>> 4);
	}

	/**
	 * Decode 2nd of 3 bytes in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer decoded data.
	 */
	private static final int d2(byte[] buffer, int i) {
		return ((buffer[i + 1] & 0x0000000f) << 4)
			| ((buffer[i + 2] & 0x0000003c) >>> 2);
	}

	/**
	 * Decode last of 3 bytes in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer decoded data.
	 */
	private static final int d3(byte[] buffer, int i) {
		return ((buffer[i + 2] & 0x00000003) << 6)
			| (buffer[i + 3] & 0x0000003f);
	}


	/**
	 * Decode data string into byte array.
	 *
	 * @param  data String data to decode.
	 * @return byte [] array of decoded data.
	 * @throws WCBase64Exception if any problem decoding data.
	 */
	public static byte [] decode(String data) throws WCBase64Exception {
		// This uses the platform default charset.
		return decode(data.getBytes());  
	}

	/**
	 * Decode byte array into byte array.
	 *
	 * @param  data byte [] data to decode.
	 * @return byte [] array of decoded data.
	 * @throws WCBase64Exception if any problem decoding data.
	 */
	public static byte [] decode(byte [] data) throws WCBase64Exception {

		// Data buffers
		byte [] buffer = new byte [BUFFER_SIZE];
		// last holds 6-bit values from check(), not characters. It persists across buffer reads,
		// so a group may span two reads.
		byte [] last = new byte [4];
		int lastLen = 0; // Length of last, 0 to 4
		int len = -1; // Length of current input buffer

		InputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			// Read bytes from buffer
			readLoop:
			while ((len = in.read(buffer))> 0) {
				// Decode bytes from buffer
				for (int i = 0; i < len;) {
					// Collect characters to last buffer
					while (lastLen < 4) {
						if (i >= len) {
							// Group incomplete, read more input
							continue readLoop;
						}
						int b = check((int)buffer[i++]);
						// Characters outside the alphabet are dropped without error.
						if (b >= 0) {
							last[lastLen++] = (byte)b;
						}
					}

					// Decode padded group and stop
					if (last[2] == 'A') {
						// The tests just above compare with 'A' as the number 65, the padding
						// value from check(), not as the letter. Padding in position 2 leaves one
						// byte, in position 3 two bytes.
						out.write(d1(last, 0));
						break;
					} else if (last[3] == 'A') {
						out.write(d1(last, 0));
						out.write(d2(last, 0));
						break;
					}

					// Write group and reset collection
					out.write(d1(last, 0));
					out.write(d2(last, 0));
					out.write(d3(last, 0));
					// Resetting lastLen starts the next group. The old values in last are
					// overwritten.
					lastLen = 0;
				}
			}

			// Flush buffer
			out.flush();

		} catch (IOException e) {
			throw new WCBase64Exception("decode: " + e.getMessage());
		}

		// A trailing group of fewer than four valid characters writes nothing.
		return out.toByteArray();
	}

	/**
	 * Encode first character in group.
	 *
	 * @param  buffer byte[] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer encoded data.
	 */
	private static final int e1(byte[] buffer, int i) {
		// e1 to e4 split three bytes into four 6-bit indices into encoding. "Man" (77, 97, 110)
		// gives 19, 22, 5, 46, which encode as "TWFu".
		return (buffer[i] & 0x000000fc) >> 2;
	}

	/**
	 * Encode 2nd of 4 characters in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer encoded data.
	 */
	private static final int e2(byte[] buffer, int i) {
		return ((buffer[i] & 0x00000003) << 4)
			| ((buffer[i + 1] & 0x000000f0) >>> 4);
	}

	/**
	 * Encode 3rd of 4 characters in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer encoded data.
	 */
	private static final int e3(byte[] buffer, int i) {
		return ((buffer[i + 1] & 0x0000000f) << 2)
			| ((buffer[i + 2] & 0x000000c0) >>> 6);
	}

	/**
	 * Encode last of 4 characters in group.
	 *
	 * @param  buffer byte [] data array.
	 * @param  i int offset into buffer array.
	 * @return Integer encoded data.
	 */
	private static final int e4(byte[] buffer, int i) {
		return buffer[i + 2] & 0x0000003f;
	}

	/**
	 * Encode data string into byte array.
	 *
	 * @param  data String data to encode.
	 * @return byte [] array of encoded data.
	 */
	public static byte [] encode(String data) {
		return encode(data.getBytes());  
	}

	/**
	 * Encode byte array into byte array.
	 *
	 * @param  data byte [] data to encode.
	 * @return byte [] array of encoded data.
	 */
	public static byte [] encode(byte [] data) {

		// Data buffers
		byte[] buffer = new byte [BUFFER_SIZE];

		// Line feed counters
		int column = 0;

		// Buffer offsets
		int start = 0; 
		int end = -1;

		// Length of current input buffer
		int len = -1; 

		ByteArrayInputStream in = new ByteArrayInputStream(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Read bytes from buffer
		while ((len = in.read(buffer, start, BUFFER_SIZE - start)) > 0) {
			// Fewer than three new bytes stay at the front of buffer, and the next read appends
			// after them.
			if (start + len < 3) {
				start += len;
			} else {
				end = start + len;
				int bytes = 0;

				// Encode bytes from buffer
				for (int i = 0; (i + 3) <= end; i += 3) {

					// Only whole groups of three are encoded here. bytes counts how many were
					// consumed.
					bytes += 3;
					int e1 = e1(buffer, i);
					int e2 = e2(buffer, i);
					int e3 = e3(buffer, i);
					int e4 = e4(buffer, i);

					// Write data to output
					switch(column) {
					// column counts characters on the current line. Once 76 are reached, a newline
					// is written, inside the group when needed, so these writes never exceed 76
					// per line.
					case 73:
						out.write(encoding[e1]);
						out.write(encoding[e2]);
						out.write(encoding[e3]);
						out.write('\n');
						out.write(encoding[e4]);
						column = 1;
						break;
					case 74:
						out.write(encoding[e1]);
						out.write(encoding[e2]);
						out.write('\n');
						out.write(encoding[e3]);
						out.write(encoding[e4]);
						column = 2;
						break;
					case 75:
						out.write(encoding[e1]);
						out.write('\n');
						out.write(encoding[e2]);
						out.write(encoding[e3]);
						out.write(encoding[e4]);
						column = 3;
						break;
					case 76:
						out.write('\n');
						out.write(encoding[e1]);
						out.write(encoding[e2]);
						out.write(encoding[e3]);
						out.write(encoding[e4]);
						column = 4;
						break;
					default:
						out.write(encoding[e1]);
						out.write(encoding[e2]);
						out.write(encoding[e3]);
						out.write(encoding[e4]);
						column += 4;
						break;
					}
				}

				// Move remaining bytes to buffer
				for (int i = 0; i < 3; i++) {
					// Up to two leftover bytes move to the front, and the rest of the first three
					// slots are zeroed. The padding step therefore reads zeros for missing bytes.
					buffer[i] = i < (end - bytes) ? buffer[bytes + i] : 0;
				}
				start = end - bytes;
			}
		}

		// Complete processing by adding equal signs
		switch (start) {
		// start now holds 0, 1 or 2 leftover bytes. One becomes two characters plus "==", two
		// become three characters plus "=", and none adds nothing.
		case 1:
			out.write(encoding[e1(buffer, 0)]);
			out.write(encoding[e2(buffer, 0)]);
			out.write('=');
			out.write('=');
			break;
		case 2:
			out.write(encoding[e1(buffer, 0)]);
			out.write(encoding[e2(buffer, 0)]);
			out.write(encoding[e3(buffer, 0)]);
			out.write('=');
			break;
		default:
			break;
		}

		return out.toByteArray();
	}

}
