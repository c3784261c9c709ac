/*
 * Saves and reloads GData. sample builds three rows, and only EXP is meant to persist: TMP is
 * marked by setRowType(false, false, false) and NIL stays empty. The tests check the saved file's
 * header bytes, a file built by hand record by record, and the in-memory form returned by
 * getDataBytes.
 */
package exc.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import exc.enc.WCEncryptedBufferedFileOutputStream;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static GData sample() {
		GData d = new GData();
		d.getRow("EXP").setText(0, "taxi");
		d.getRow("TMP").setText(0, "x");
		d.getRow("TMP").setRowType(false, false, false); // not to be saved
		d.getRow("NIL"); // empty: not saved
		return d;
	}

	@Test
	public void savedRowsLoadBackThroughTheDesFile() throws Exception {
		String f = tmp.newFile().getPath();
		assertTrue(sample().save(f));
		byte[] raw = Files.readAllBytes(Paths.get(f));
		// The file opens with a fixed seven-byte mark, and the eighth byte names the cipher.
		assertEquals("kw8cj39", new String(raw, 0, 7, "ISO-8859-1"));
		assertEquals(2, raw[7]); // single DES
		GData e = new GData();
		e.load(f);
		assertEquals("taxi", e.getRow("EXP").getText(0));
		assertFalse(e.exists("TMP"));
		assertFalse(e.exists("NIL"));
	}

	@Test
	public void plainFileLoadsWithoutKey() throws Exception {
		String f = tmp.newFile().getPath();
		GRow r = new GRow();
		r.setText(0, "plain");
		byte[] row = r.toStream().toBytes();
		DataOutputStream out = new DataOutputStream(new WCEncryptedBufferedFileOutputStream(f, new byte[0]));
		// Each record is the length of the row name, the name's bytes, the length of the row's
		// stream bytes, then those bytes; for EXP this is 3 followed by the three letters.
		out.writeInt(3);
		out.writeBytes("EXP");
		out.writeInt(row.length);
		out.write(row);
		out.close();
		GData e = new GData();
		e.load(f);
		assertEquals("plain", e.getRow("EXP").getText(0));
	}

	@Test
	public void dataBytesCountOnlyTheRowsWritten() throws Exception {
		byte[] b = sample().getDataBytes();
		WCBufferedStream s = new WCBufferedStream();
		s.setBuffer(b);
		// After the class name, the next int is the row count: 1, for EXP alone.
		s.unbufferClassName();
		assertEquals(1, s.unbufferInt());
		GData e = new GData();
		e.setData(b);
		assertEquals("taxi", e.getRow("EXP").getText(0));
		assertFalse(e.exists("TMP"));
	}
}
