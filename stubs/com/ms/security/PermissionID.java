// Stand-in for the Microsoft browser JVM's permission names (a host program, not rebuilt):
// only the constants the client asks for.
package com.ms.security;

public class PermissionID
{
  public static final PermissionID UI = new PermissionID();
  public static final PermissionID FILEIO = new PermissionID();
  public static final PermissionID NETIO = new PermissionID();
  public static final PermissionID PROPERTY = new PermissionID();
  public static final PermissionID PRINTING = new PermissionID();
  public static final PermissionID SYSTEM = new PermissionID();
}
