// Stand-in for the browser's Java plug-in, the host an applet runs in (not part of this program,
// can't be had): it gives exc.fe.FeLaunch its code base, document base and page parameters, then
// calls init() and start() as the plug-in does when the page opens.
package host;

import exc.fe.FeLaunch;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Start, from the repository root after the build:
 *   java -cp target/classes host.AppletHost http://localhost:9402/exc.html [NAME=value ...]
 * The first argument is the page (the document base); the others are the applet's parameters
 * (SESSIONID, URL, WURL, WCGI, HELPURL, ERSSSO). The code base is the folder the classes come
 * from, so /exc/bootini.tbl is read from there. The applet keeps its files in user.home.
 */
public class AppletHost implements AppletStub, AppletContext
{
  private final URL docBase;
  private final URL codeBase;
  private final Map<String, String> params = new HashMap<String, String>();
  private Applet applet;

  public AppletHost(URL docBase, Map<String, String> params)
  {
    this.docBase = docBase;
    this.codeBase = FeLaunch.class.getProtectionDomain().getCodeSource().getLocation();
    this.params.putAll(params);
  }

  public static void main(String[] args) throws Exception
  {
    Map<String, String> p = new HashMap<String, String>();
    for (int i = 1; i < args.length; i++)
      p.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
    new AppletHost(new URL(args[0]), p).run(new FeLaunch());
  }

  /**
   * What the plug-in does when the page opens: stub, init(), start().
   */
  public void run(Applet a)
  {
    applet = a;
    a.setStub(this);
    a.init();
    a.start();
  }

  // AppletStub

  public boolean isActive()
  {
    return applet != null;
  }

  public URL getDocumentBase()
  {
    return docBase;
  }

  public URL getCodeBase()
  {
    return codeBase;
  }

  public String getParameter(String name)
  {
    return params.get(name);
  }

  public AppletContext getAppletContext()
  {
    return this;
  }

  public void appletResize(int width, int height)
  {
  }

  // AppletContext

  public AudioClip getAudioClip(URL url)
  {
    return null;
  }

  public Image getImage(URL url)
  {
    return null;
  }

  public Applet getApplet(String name)
  {
    return null;
  }

  public Enumeration<Applet> getApplets()
  {
    return Collections.enumeration(Collections.singletonList(applet));
  }

  public void showDocument(URL url)
  {
    System.out.println("AppletHost: show " + url);
  }

  public void showDocument(URL url, String target)
  {
    System.out.println("AppletHost: show " + url + " in " + target);
  }

  public void showStatus(String status)
  {
  }

  public void setStream(String key, InputStream stream)
  {
  }

  public InputStream getStream(String key)
  {
    return null;
  }

  public Iterator<String> getStreamKeys()
  {
    return Collections.<String>emptyIterator();
  }
}
