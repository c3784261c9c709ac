/*
 * Checks that a WCMessagePacket survives being turned into bytes and read back. roundTrip
 * serializes with toBytes, loads the bytes into a WCBufferedStream and rebuilds a fresh packet
 * with fromStream, the way the receiving side reads it. packet fills in the user id, session id
 * and carried object that every test shares. The tests send requests and responses holding nested
 * rows, vectors and byte arrays, a large random payload, and packets given a URL communication
 * method, and compare each field after the trip.
 */
package exc.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import exc.com.GRow;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

import java.net.URL;
import java.util.Random;

import org.junit.Test;

public class WCMessagePacketTest {

	/** Writes the packet as it is sent and reads it back as the other side does. */
	private static WCMessagePacket roundTrip(WCMessagePacket msg) throws Exception {
		// The buffer is handed straight to the stream, so fromStream reads from its start with no
		// socket or file in between.
		WCBufferedStream bs = new WCBufferedStream();
		bs.setBuffer(msg.toBytes());
		WCMessagePacket back = new WCMessagePacket();
		back.fromStream(bs);
		return back;
	}

	private static WCMessagePacket packet(WCObjectStream o) {
		WCMessagePacket msg = new WCMessagePacket();
		msg.setUserid("alice");
		msg.setSessionId("CLIENT~1");
		msg.setObject(o);
		return msg;
	}

	@Test
	public void zippedRequestReadsBack() throws Exception {
		// Mixes the value kinds a proclet request carries: a row, a string, raw bytes and a vector
		// of workers, each read back by its key.
		GRow row = new GRow();
		row.setText(0, "EXP1");
		WCVector workers = new WCVector();
		workers.addElement(new WCWorker("bob", 2));
		WCProcletRequest req = new WCProcletRequest("submit");
		req.add("desc", row);
		req.add("formtype", "EXP");
		req.add("data", new byte[] { 9, 8 });
		req.add("workers", workers);
		WCMessagePacket back = roundTrip(packet(req));
		assertEquals("alice", back.getUserid());
		assertEquals("CLIENT~1", back.getSessionId());
		WCProcletRequest r = (WCProcletRequest)back.getObject();
		assertEquals("submit", r.getRequest());
		assertEquals("EXP1", ((GRow)r.get("desc")).getText(0));
		assertEquals("EXP", r.get("formtype"));
		assertArrayEquals(new byte[] { 9, 8 }, (byte[])r.get("data"));
		assertEquals("bob", ((WCWorker)((WCVector)r.get("workers")).elementAt(0)).getUserId());
	}

	@Test
	public void zippedResponseReadsBack() throws Exception {
		GRow row = new GRow();
		row.setNumber(0, 7);
		WCProcletResponse resp = new WCProcletResponse();
		// The result code and message travel beside the keyed values, and both are checked along
		// with the row's number slot.
		resp.setResult(1123);
		resp.setMessage("expired");
		resp.add("result", row);
		WCProcletResponse r = (WCProcletResponse)roundTrip(packet(resp)).getObject();
		assertEquals(1123, r.getResultCode());
		assertEquals("expired", r.getMessage());
		assertEquals(7, ((GRow)r.get("result")).getNumber(0), 0);
	}

	@Test
	public void dataThatDoesNotCompressReadsBack() throws Exception {
		// Random seeded with 1 gives the same 300000 bytes on every run, and the assertion
		// compares every one of them.
		byte[] data = new byte[300000];
		new Random(1).nextBytes(data);
		WCProcletResponse resp = new WCProcletResponse();
		resp.add("result", data);
		assertArrayEquals(data, (byte[])((WCProcletResponse)roundTrip(packet(resp)).getObject()).get("result"));
	}

	@Test
	public void httpPacketIsTunneled() throws Exception {
		WCMessagePacket msg = packet(new WCProcletRequest("logon"));
		msg.setCommMethod(new WCUrlCommunication(new URL("http://localhost/"), "exc"));
		// With a URL communication method set, the first four bytes read as ISO-8859-1 must be
		// TUN=, and the same bytes must still read back through fromStream.
		assertEquals("TUN=", new String(msg.toBytes(), 0, 4, "ISO-8859-1"));
		assertEquals("logon", ((WCProcletRequest)roundTrip(msg).getObject()).getRequest());
	}

	@Test
	public void httpPacketsOfAnyLengthReadBack() throws Exception {
		Random random = new Random(1);
		// Every length from 800 to 999 is tried with fresh random bytes, so a failure shows up as
		// the mismatched array of one particular length.
		for (int n = 800; n < 1000; n++) {
			byte[] data = new byte[n];
			random.nextBytes(data);
			WCProcletRequest req = new WCProcletRequest("savedraft");
			req.add("data", data);
			WCMessagePacket msg = packet(req);
			msg.setCommMethod(new WCUrlCommunication(new URL("http://localhost/"), "exc"));
			assertArrayEquals(data, (byte[])((WCProcletRequest)roundTrip(msg).getObject()).get("data"));
		}
	}
}
