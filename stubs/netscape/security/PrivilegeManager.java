// Stand-in for the Netscape browser JVM's privilege manager (a host program, not rebuilt):
// every privilege the client asks for is granted.
package netscape.security;

public class PrivilegeManager
{
  public static void enablePrivilege(String target)
  {
  }
}
