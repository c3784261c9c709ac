/*
 * Carries the client's message packets over a TCP socket and keeps a small address cache: a file
 * named after the server name holds the numeric address last reached. The constructor reads that
 * file and connects to the cached address, falling back to the name itself. connect retries once
 * after deleting the cache and doing a fresh DNS lookup, and disconnect writes the peer's actual
 * address back. Each write and read frames one message over the open socket, so connect must come
 * first. File access is synchronized on the class, so instances sharing a server name do not
 * interleave.
 */
package exc.client;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import netscape.security.PrivilegeManager;

public class WCSocketCommunication implements WCCommunication {
	private String name_ = this.getClass().getName();
	private static final boolean debug = false;
  private String serverName_;		// Name on socket 
  private String server_;    // Actual name or IP address
  private int port_;
  private Socket conn_;		// Private reference to socket connection
	/**
	 * Set after the first successful save, so each instance writes the cache at most once.
	 */
	private boolean savedAddress_ = false;
	
// -----------------------
// C O N S T R U C T O R S
// -----------------------
	public WCSocketCommunication(String server, int port) {
    if (server == null) 
			throw new IllegalArgumentException("ServerName is null.");
    serverName_ = server;
		// A missing, unreadable or blank cache file gives null, and the name is then used as
		// given.
		server_ = loadIPAddress(server);
    if (server_ == null) server_ = server;
    port_ = port;
    conn_ = null;
  }

// ---------------
//  M E T H O D S
// ---------------
	public void connect() throws IOException {
		// On failure the cache file is removed and the name is resolved again. If DNS returns the
		// address that just failed, the original exception is rethrown; otherwise server_ switches
		// to the new address and one more attempt is made, whose failure propagates.
		try {
			conn_ = new Socket(server_, port_);
		} catch (IOException e) {
			removeIPAddress();
			try {
				InetAddress addr = InetAddress.getByName(serverName_);
				if (server_.equals(addr.getHostAddress())) {
					throw e;
				}
				server_ = addr.getHostAddress();	// new address
				conn_ = new Socket(server_, port_);
			} catch (UnknownHostException ue) {
				// An unresolvable name is reported with the server name in the message.
				throw new IOException("Unknown server name="+serverName_);
			}
		}
	}
  private void dbg(String str){
    if (debug) System.out.println(str);
  }
  public void disconnect() {
    if (conn_ != null) {
			// Records the address actually reached before closing; close errors are ignored and
			// conn_ is cleared, so isConnected then reports false.
			saveIPAddress(conn_.getInetAddress());
      // actual IP address, may be different from 
      // mapped IP
      try {
        conn_.close();
      } catch (java.io.IOException ie) {
      }
      conn_ = null;
    }
  }
	public String getHost() {
		return server_;
	}
	public boolean isConnected() {
		return (conn_ != null);
	}

  private String loadIPAddress(String fname) {
    String result = null;
    
    // In an applet, reading the file first needs browser file permission; without it the cache is
    // treated as empty.
    if (GUtil.isApplet()) { // ensure can read from file
      try {
        if (GUtil.ie)
          PolicyEngine.assertPermission(PermissionID.FILEIO);
        else if (GUtil.ns) 
          PrivilegeManager.enablePrivilege(
              "UniversalFileAccess");
      } catch (Throwable e) {
        return result;
      }
    }

    BufferedReader fin = null;
    synchronized(getClass()) {
      try {
        fin = new BufferedReader(new FileReader(fname));
        // Only the first line is used, trimmed.
        result = fin.readLine();
        if (result != null) {
          result = result.trim();
          if (result.length() == 0) result = null;
        }
      } catch (java.io.IOException ie) {
        result = null;
      } finally {
        if (fin != null) {
          try {
            fin.close();
          } catch (java.io.IOException ie) {}
        }
      }
    }

    return result;
  }
	public byte[] read() throws IOException {
		return read(null);
	}
	public byte[] read(GProgressInt prgress) throws IOException {
    // Needs an open connection; a new framing stream wraps the socket for each message, and
    // prgress may be null.
    InputStream in = conn_.getInputStream();
    WCMessageInputStream	msgIn = new WCMessageInputStream(in);
    msgIn.receive(prgress);
		byte[] data = msgIn.getBuffer();
		dbg("data len="+data.length);
		return data;
	}
  private void removeIPAddress() {
    // if cant write to file, ignore (applet without privileges enabled)
    synchronized(getClass()) {
      // An applet without file permission leaves the file in place.
      if (GUtil.isApplet()) {
        try {
          if (GUtil.ie)
            PolicyEngine.assertPermission(PermissionID.FILEIO);
          else if (GUtil.ns) 
		        PrivilegeManager.enablePrivilege(
                "UniversalFileAccess");
        } catch (Throwable ie) {
          return;
        }
      }
      (new File(serverName_)).delete();
    }
  }
  private void saveIPAddress(InetAddress addr) {
    PrintWriter fout = null;
    // Skipped in applets, after a save, and when the reached address equals server_, as when the
    // cached address was used. A connect by name, e.g. server_ "db1", saves the numeric address to
    // the file "db1".
    if (GUtil.isApplet()) return; // applets do not save the address
    if (savedAddress_) return;
    if (server_.equals(addr.getHostAddress())) return;

    synchronized(getClass()) {
      // A failed write deletes the file, so loadIPAddress never reads a partial address.
      try {
        fout = new PrintWriter(
                    new BufferedWriter(
                      new FileWriter(serverName_)));
        fout.println(addr.getHostAddress());
        savedAddress_ = true;
      }  catch (IOException e) {
        (new File(serverName_)).delete();
        // disregard; not being able to save the address is not a problem
      } finally {
        if (fout != null) {
          fout.close();
        }
      }
    }
  }
	public void write(byte[] data) throws IOException {
    // Needs an open connection; frames data as one message on the socket and sends it.
    OutputStream out = conn_.getOutputStream();
    WCMessageOutputStream msgOut = new WCMessageOutputStream(out);
	  msgOut.write(data, 0, data.length);
    msgOut.send();
	}
}
