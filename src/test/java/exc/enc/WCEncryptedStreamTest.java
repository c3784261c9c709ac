/*
 * Covers the encrypted file streams. A triple-DES file is written and then read back one byte at a
 * time. WCBufferedStream's writeFile and readFile are checked at an exact buffer size and when
 * appending to an existing file.
 */
package exc.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import exc.com.WCBufferedStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WCEncryptedStreamTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tripleDesFileReadsBack() throws Exception {
		String f = tmp.newFile().getPath();
		// The key is 24 bytes, since ISO-8859-1 gives one byte per character.
		byte[] key = "0123456789abcdefghijklmn".getBytes("ISO-8859-1");
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)(i * 7);
		}
		OutputStream out = new WCEncryptedBufferedFileOutputStream(f, key);
		out.write(data);
		out.close();
		byte[] raw = Files.readAllBytes(Paths.get(f));
		assertEquals(1, raw[7]); // triple DES
		// 100 bytes pad to 13 blocks of 8, which is 104 bytes, so the file is 8 + 104 + 1 = 113
		// bytes long.
		assertEquals(8 + 104 + 1, raw.length); // header, whole blocks, count of the last block
		InputStream in = new WCEncryptedBufferedFileInputStream(f, key);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			back.write(b);
		}
		in.close();
		assertArrayEquals(data, back.toByteArray());
	}

	@Test
	public void fileOfWholeBuffersReadsBack() throws Exception {
		// 512 bytes fill the read buffer exactly, so the last-block byte is still in the file
		String f = tmp.newFile().getPath();
		WCBufferedStream s = new WCBufferedStream();
		for (int i = 0; i < 512; i++) {
			s.buffer(i);
		}
		// false writes a new file; the third test passes true to append instead.
		s.writeFile(f, false);
		WCBufferedStream t = new WCBufferedStream();
		t.readFile(f);
		assertArrayEquals(s.toBytes(), t.toBytes());
	}

	@Test
	public void bytesAppendedToALocalFileReadBackAfterTheOldOnes() throws Exception {
		String f = tmp.newFile().getPath();
		WCBufferedStream s = new WCBufferedStream();
		s.bufferString("first");
		s.writeFile(f, false);
		WCBufferedStream a = new WCBufferedStream();
		a.bufferString("second");
		// Appending puts the second string after the first, so a single readFile yields both in
		// write order.
		a.writeFile(f, true);
		WCBufferedStream t = new WCBufferedStream();
		t.readFile(f);
		assertEquals("first", t.unbufferString());
		assertEquals("second", t.unbufferString());
	}
}
