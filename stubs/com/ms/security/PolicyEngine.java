// Stand-in for the Microsoft browser JVM's security policy (a host program, not rebuilt):
// every permission the client asserts is granted.
package com.ms.security;

public class PolicyEngine
{
  public static void assertPermission(PermissionID id)
  {
  }
}
