package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exc.client.GHost;
import exc.client.GProgressInt;
import exc.client.WCRole;
import exc.client.WCVector;
import exc.client.WCWorker;
import exc.com.GData;
import exc.com.GRow;
import exc.com.WCBufferedStream;
import exc.com.WCDate;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the stand-in server through GHost as the client does. The data folder is a copy of
 * stubs/data with the test's own users (and the few files the test needs when the copy lacks them).
 */
public class ExcServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private ExcServer server;

	@Before
	public void start() throws Exception {
		data = tmp.newFolder("data");
		Path src = new File("stubs/data").toPath();
		if (Files.isDirectory(src)) {
			try (Stream<Path> all = Files.walk(src)) {
				for (Path p : (Iterable<Path>)all::iterator) {
					Path to = data.toPath().resolve(src.relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(to);
					else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		if (profiles().length == 0) {
			write("config/P_EXPENSE.txt", "FORM=EXP~R~exc.tea~TeaStart~Expense~Expense report~~NLSFORM");
			write("config/D_EXPENSE.txt", "D:MAIN.GEN=General");
			write("config/P_CRFMAIN.txt", "ORDER=EXP");
		}
		if (!new File(data, "config/T_REGINI.txt").exists()) write("config/T_REGINI.txt", "UPDATES=N");
		if (!new File(data, "lang/LANG.txt").exists()) write("lang/LANG.txt", "en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1");
		if (!new File(data, "lang/NLSBASE_en_US.txt").exists()) write("lang/NLSBASE_en_US.txt", "OK=OK");
		String profs = "profiles=" + String.join(",", profiles());
		write("users/tann.txt", "password=secret", "first=Ann", "last=Tstlee", "empno=T1001", "email=ann@example.com",
			"role=1", "approver=tbob", profs, "lang=en_US", "prefill.0.0.15=C1", "prefill.0.0.3=#12.50");
		write("users/tbob.txt", "password=boss", "first=Bob", "last=Tststone", "email=bob@example.com", "role=3", profs);
		write("users/tcy.txt", "password=cy", "first=Cy", "last=Tststern", "role=3", profs);
		write("users/tdan.txt", "password=dan", "last=Tstdole", "locked=Y");
		write("users/teve.txt", "password=old", "last=Tsteden", "expired=Y", profs);
		server = new ExcServer(data, null, new File(data, "mail.txt"));
		server.start(0, 0);
	}

	@After
	public void stop() {
		server.stop();
	}

	private void write(String name, String... lines) throws Exception {
		File f = new File(data, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/** The config profile names (P_ files), the CRF one included. */
	private String[] profiles() {
		String[] names = new File(data, "config").list();
		return names == null ? new String[0] : Arrays.stream(names).filter(n -> n.startsWith("P_"))
			.map(n -> n.substring(2, n.length() - 4)).sorted().toArray(String[]::new);
	}

	private GHost host() {
		return new GHost("127.0.0.1", server.socketPort());
	}

	private GHost signedOn(String user, String password) {
		GHost h = host();
		assertEquals(0, h.logon(user, password));
		return h;
	}

	private static GRow desc(String name) {
		GRow d = new GRow();
		d.setText(0, name);
		return d;
	}

	/** Form data as the client sends it: the rows of G.data as a GXHash stream. */
	private static byte[] form(String owner, String reject) {
		GData d = new GData();
		d.getRow("PROFILE").setText(3, owner);
		d.getRow("CLM").setText(3, "Trip");
		if (reject != null) d.getRow("REJECT").setText(0, reject);
		return d.getDataBytes();
	}

	private static WCVector approvers(String... ids) {
		WCVector v = new WCVector();
		for (String id : ids) v.addElement(new WCWorker(id, 2));
		return v;
	}

	private static GRow workRow(GHost h, String user, String id) {
		assertEquals(0, h.getWorkList(user));
		GRow list = (GRow)h.getResult();
		return list.findRow(0, id);
	}

	private String submitted(GHost ann, GRow prefill) {
		assertEquals(0, ann.sendRequest(GHost.SUBMIT, "EXP", "", desc("Trip"), form("tann", null), approvers("tbob"), null, prefill));
		return ((GRow)ann.getResult()).getText(0);
	}

	@Test
	public void logonOverSocketAnswersRoleAndRights() {
		GHost h = host();
		assertEquals(0, h.logon("tann", "secret"));
		assertEquals(1, ((WCRole)h.getResult()).getAuth());
		assertEquals("U", h.getResult("logonas"));
	}

	@Test
	public void logonOverHttpChecksPassword() throws Exception {
		GHost h = new GHost(new URL("http://127.0.0.1:" + server.httpPort() + "/"), "exc");
		assertEquals(1114, h.logon("tann", "wrong"));
		assertEquals(0, h.logon("tann", "secret"));
	}

	@Test
	public void unknownAndLockedUsersAreRefused() {
		assertEquals(1115, host().logon("nobody", "x"));
		assertEquals(1116, host().logon("tdan", "dan"));
	}

	@Test
	public void expiredPasswordRefusedUntilChanged() {
		GHost h = host();
		assertEquals(1123, h.logon("teve", "old"));
		h.setUserid("teve");
		h.setPassword("old");
		assertEquals(0, h.changePassword("new"));
		assertEquals(0, h.logon("teve", "new"));
	}

	@Test
	public void requestWithoutSessionIsRefused() {
		assertEquals(1117, host().getPrep("XXX"));
	}

	@Test
	public void signOnBatchAsFeLogonSendsIt() {
		GHost h = host();
		h.startBatch();
		h.logon("tann", "secret");
		h.setUserid("tann");
		h.getPrep("XXX");
		h.getProfile("tann");
		h.getWorkList("tann");
		h.getCodeVersion();
		h.getConfig("tann", null, null, null);
		h.getTableList("en_US", new GRow());
		h.getPrefill("tann");
		assertEquals(0, h.invokeBatch());
		assertEquals("tann", ((GRow)h.getResult(2)).getText(3));
		GRow cfg = (GRow)h.getResult(5);
		assertTrue(cfg.findRow(0, "T:REGINI") != null);
		assertEquals("en_US", cfg.findRow(0, "T:REGINI").getText(2));
		assertEquals(Arrays.asList(profiles()), Arrays.asList(((GRow)h.getResult(5, "profiles")).getArray(0)));
		assertEquals("en_US", h.getResult(5, "lang"));
		assertTrue(((GRow)h.getResult(6)).findByName("NLSBASE_EN_US") >= 0);
		assertEquals("C1", ((GRow)h.getResult(7)).getRow(0).getRow(0).getText(15));
	}

	@Test
	public void innerFailureSetsBatchCode() {
		GHost h = host();
		h.startBatch();
		h.logon("tann", "secret");
		h.getProfile("nobody");
		assertEquals(1115, h.invokeBatch());
		assertTrue(h.getText().contains("nobody"));
		assertTrue(h.getResult(0) instanceof WCRole);
	}

	@Test
	public void cachedConfigRowsAreLeftOut() {
		GHost h = signedOn("tann", "secret");
		assertEquals(0, h.getConfig(null, null, null, null));
		GRow all = (GRow)h.getResult();
		GRow inventory = new GRow();
		GRow regini = all.findRow(0, "T:REGINI");
		inventory.addRow(regini);
		assertEquals(0, h.getConfig(null, null, inventory, null));
		assertEquals(all.count() - 1, ((GRow)h.getResult()).count());
	}

	@Test
	public void submittedDraftGoesThroughItsApprovers() {
		GHost ann = signedOn("tann", "secret");
		assertEquals(0, ann.sendRequest(GHost.SAVE, "EXP", "", desc("Trip"), form("tann", null), null));
		String id = ((GRow)ann.getResult()).getText(0);
		assertTrue(id.startsWith("EXP"));
		assertEquals(0, ann.sendRequest(GHost.SUBMIT, "EXP", id, desc("Trip"), form("tann", null), approvers("tbob", "tcy")));
		GHost bob = signedOn("tbob", "boss");
		assertEquals("ACTV", workRow(bob, "tbob", id).getText(4));
		assertEquals(0, bob.sendRequest(GHost.APPROVE, null, id, null, form("tann", null), null));
		GHost cy = signedOn("tcy", "cy");
		assertEquals("ACTV", workRow(cy, "tcy", id).getText(4));
		assertEquals(0, cy.sendRequest(GHost.APPROVE, null, id, null, form("tann", null), null));
		GHost tom = signedOn("tgreen", "tom1");
		GRow proc = workRow(tom, "tgreen", id);
		assertEquals("ACTV 32 1", proc.getText(4) + " " + (int)proc.getNumber(10) + " " + (int)proc.getNumber(9));
		assertEquals(0, tom.sendRequest(GHost.APPROVE, null, id, null, form("tann", null), null));
		assertEquals(0, ann.getWorkStatus(null, id));
		GRow status = (GRow)ann.getResult();
		assertEquals("COMP", status.getText(1));
		GRow route = status.getRow(6);
		assertEquals("SUBM APPR APPR", route.getRow(0).getText(1) + " " + route.getRow(1).getText(1) + " "
			+ route.getRow(2).getText(1));
		assertEquals("tcy", route.getRow(2).getText(6));
		assertEquals(WCDate.today(), route.getRow(2).getDate(2), 0);
	}

	@Test
	public void rejectReturnsFormToCreator() {
		GHost ann = signedOn("tann", "secret");
		String id = submitted(ann, null);
		GHost bob = signedOn("tbob", "boss");
		assertEquals(0, bob.sendRequest(GHost.REJECT, null, id, null, form("tann", "No receipts"), null));
		GRow row = workRow(ann, "tann", id);
		assertEquals("REJC", row.getText(4));
		assertEquals(1, row.getNumber(9), 0);
		assertEquals(0, ann.getWorkData("tann", id));
		GData d = new GData();
		d.setData((byte[])ann.getResult());
		assertEquals("No receipts", d.getRow("REJECT").getText(0));
		assertEquals(id, d.getRow("CONTROL").getText(0));
	}

	@Test
	public void aCopySentOnApprovalKeepsTheApproversStillToCome() {
		GHost ann = signedOn("tann", "secret");
		assertEquals(0, ann.sendRequest(GHost.SUBMIT, "EXP", "", desc("Trip"), form("tann", null), approvers("tbob", "tcy")));
		String id = ((GRow)ann.getResult()).getText(0);
		WCVector copy = new WCVector();
		copy.addElement(new WCWorker("teve", 8));
		GHost bob = signedOn("tbob", "boss");
		assertEquals(0, bob.sendRequest(GHost.APPROVE, null, id, null, form("tann", null), copy));
		assertEquals("ACTV", workRow(bob, "tcy", id).getText(4));
		assertEquals("COPY", workRow(bob, "teve", id).getText(4));
	}

	@Test
	public void usedCardChargeIsRefused() {
		GHost ann = signedOn("tann", "secret");
		GRow applied = new GRow();
		applied.setArray(0, new String[] { "C1" });
		String id = submitted(ann, applied);
		assertEquals(0, ann.getPrefill("tann"));
		assertEquals(0, ((GRow)ann.getResult()).getRow(0).count());
		assertEquals(3511, ann.sendRequest(GHost.SUBMIT, "EXP", "", desc("Trip"), form("tann", null), approvers("tbob"), null, applied));
		assertEquals("C1", ((GRow)ann.getResult()).getRow(0).getText(0));
		assertEquals("The charge is on form " + id + ".", ((GRow)ann.getResult()).getRow(0).getText(1));
	}

	@Test
	public void formsKeptInFolderOutliveServer() throws Exception {
		server.stop();
		File forms = tmp.newFolder("forms");
		server = new ExcServer(data, forms, new File(forms, "mail.txt"));
		server.start(0, 0);
		String id = submitted(signedOn("tann", "secret"), null);
		server.stop();
		server = new ExcServer(data, forms, new File(forms, "mail.txt"));
		server.start(0, 0);
		assertEquals("ACTV", workRow(signedOn("tbob", "boss"), "tbob", id).getText(4));
	}

	@Test
	public void dirsearchReturnsAskedAttributesInOrder() {
		GHost h = host();
		assertEquals(0, h.dirSearch("lastname", "tstst", 50, new String[] { "userid", "firstname" }));
		GRow rows = (GRow)h.getResult("rows");
		assertEquals(2, rows.count());
		assertEquals("tcy Cy", rows.getRow(0).getText(0) + " " + rows.getRow(0).getText(1));
		assertEquals("tbob", rows.getRow(1).getText(0));
	}

	@Test
	public void sendmailWritesMailFile() throws Exception {
		GHost h = signedOn("tann", "secret");
		assertEquals(0, h.sendNote("Lunch", "At noon", new String[] { "tbob" }));
		String mail = new String(Files.readAllBytes(new File(data, "mail.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(mail.contains("To: Bob Tststone <bob@example.com>\n"));
		assertTrue(mail.contains("Subject: Lunch\n\nAt noon\n"));
	}

	@Test
	public void mcencryptGivesStringBack() {
		GHost h = signedOn("tann", "secret");
		GRow parm = new GRow();
		parm.setText(0, "E");
		parm.getRow(1).setText(0, "db password");
		assertEquals(0, h.exec("mcencrypt", parm));
		parm.setText(0, "D");
		parm.getRow(1).setText(0, ((GRow)h.getResult()).getText(0));
		assertEquals(0, h.exec("mcencrypt", parm));
		assertEquals("db password", ((GRow)h.getResult()).getText(0));
	}

	@Test
	public void mcencryptRefusesToDecryptPlainString() {
		GHost h = signedOn("tann", "secret");
		GRow parm = new GRow();
		parm.setText(0, "D");
		parm.getRow(1).setText(0, "db password");
		assertEquals(1140, h.exec("mcencrypt", parm));
	}

	@Test
	public void acctcheckNamesBadAccount() throws Exception {
		write("accounts.txt", "100-200=Y", "300=N");
		GHost h = signedOn("tann", "secret");
		GRow parm = new GRow();
		parm.getRow(0).setText(1, "tann");
		parm.getRow(1).getRow(0).setText(1, "100-200");
		parm.getRow(1).getRow(1).setText(1, "300");
		assertEquals(5001, h.exec("acctcheck", parm));
		assertEquals(1, ((GRow)h.getResult()).getRow(0).getNumber(1), 0);
	}

	@Test
	public void passcheckRefusesWrongPassword() {
		GHost h = signedOn("tann", "secret");
		GRow parm = new GRow();
		parm.setText(0, "WRONG");
		assertEquals(1114, h.exec("passcheck", parm));
	}

	@Test
	public void versionOffersUpdateFiles() throws Exception {
		write("updates/exc1.txt", "new");
		GHost h = host();
		assertEquals(0, h.getCodeVersion());
		GRow files = (GRow)h.getResult();
		assertEquals("exc1.txt", files.getRow(0).getText(0));
		GRow names = new GRow();
		names.setText(0, "exc1.txt");
		assertEquals(0, h.getCode(names));
		WCBufferedStream bs = new WCBufferedStream();
		bs.setBuffer((byte[])h.getResult());
		assertEquals(1, bs.unbufferInt());
		assertEquals("exc1.txt", bs.unbufferString());
		assertEquals("new\n", new String(bs.unbuffer(bs.unbufferInt()), StandardCharsets.UTF_8));
	}

	@Test
	public void socketReplyComesInChunks() {
		GHost h = signedOn("tann", "secret");
		int[] chunks = new int[1];
		h.setProgress(16, new GProgressInt() {
			public boolean progress(int total, int sent) {
				chunks[0]++;
				return true;
			}
		});
		assertEquals(0, h.getTableList("en_US"));
		assertTrue(chunks[0] > 1);
	}
}
