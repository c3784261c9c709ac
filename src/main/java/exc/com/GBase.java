/*
 * Constants for READ and WRITE access and for role codes. Each role other than NONE is its own
 * power of two, so roles combine with bitwise OR and are tested with AND: APPROVER | REVIEWER is
 * 10, and 10 & REVIEWER is nonzero.
 */
package exc.com;

public class GBase {
  public static final byte READ = 0;
  public static final byte WRITE = 1;

  public static final int NONE = 0;
  public static final int EMPLOYEE = 1;
  public static final int APPROVER = 2;
  public static final int PREPARER = 4;
  public static final int REVIEWER = 8;
  public static final int DATAENTRY = 0x0010;
  public static final int EXCEPTION_PROCESSOR = 0x0020;
  public static final int POST_AUDITOR = 0x0040;
  public static final int RECEIPT_PROCESSOR = 0x0080;
  public static final int CHECK_APPROVER = 0x0100;
  public static final int TECH_ADMIN = 0x0200;
  public static final int TABLE_ADMIN = 0x0400;
  public static final int CHECK_FINAL_APPROVER = 0x0800;
  public static final int REPORT_ADMIN = 0x1000;
  public static final int SYSTEM_ADMIN = 0x2000;
  public static final int SUBFOR = 0x4000;
  public static final int BYPASS = 0x8000;
  public static final int RELO_PLAN_ADMIN = 0x10000;
  public static final int POOLID = 0x20000;
}
