// Part of the stand-in for the expense report server (see ExcServer): one user of the server's
// directory, read from stubs/data/users/<userid>.txt.
package server;

import exc.com.GRow;
import exc.com.WCDate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user: plain fields (password, names, role bits, ...) and the rows the server keeps for him
 * (profile, prep, prefill, accum). The file holds lines "name=value"; a name "row.i.j...=value"
 * walks into the row of that name and its nested rows (a step that is not a number names a nested
 * row, as "profile.20.7.CARDS.0.1"). Values: text; "#12.50" a number with as
 * many decimals as digits after the point; "@20261201" a date; "[a|b|c]" a String array.
 */
class User
{
  static final String[] ROWS = { "profile", "prep", "prefill", "accum" };

  // plain fields mirrored into the profile row: field name, profile column
  private static final String[] MIRROR = { "email", "empno", null, "userid", "first", "middle", "last",
    "approver", null, null, null, "locked", null, null, null, null, null, "lang", "ctyid" };

  final String id;
  final Map<String, String> fields = new LinkedHashMap<String, String>();
  final Map<String, GRow> rows = new HashMap<String, GRow>();
  // card charges taken out of the prefill by a form: charge id -> { work id, charge row }
  final Map<String, Object[]> used = new HashMap<String, Object[]>();

  User(String id)
  {
    this.id = id;
    for (int i = 0; i < ROWS.length; i++)
      rows.put(ROWS[i], new GRow());
    fields.put("userid", id);
  }

  static User load(File f) throws Exception
  {
    String name = f.getName();
    User u = new User(name.substring(0, name.length() - 4));
    List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
    for (int n = 0; n < lines.size(); n++)
    {
      String line = lines.get(n).trim();
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      int eq = line.indexOf('=');
      if (eq < 0)
        throw new Exception(f + ":" + (n + 1) + ": no '=' in " + line);
      u.put(line.substring(0, eq).trim(), line.substring(eq + 1));
    }
    u.fillProfile();
    return u;
  }

  /**
   * One line: a plain field, or a path into one of the rows.
   */
  void put(String name, String value) throws Exception
  {
    String[] path = name.split("\\.");
    GRow row = rows.get(path[0]);
    if (row == null || path.length < 2)
    {
      fields.put(name, value);
      return;
    }
    for (int i = 1; i < path.length - 1; i++)
      row = Character.isDigit(path[i].charAt(0)) ? row.getRow(Integer.parseInt(path[i])) : row.getRow(path[i]);
    int col = Integer.parseInt(path[path.length - 1]);
    if (value.startsWith("#"))
    {
      int dot = value.indexOf('.');
      row.defineNumber(col, Double.parseDouble(value.substring(1)), dot < 0 ? 0 : value.length() - dot - 1);
    }
    else if (value.startsWith("@") && value.length() == 9)
    {
      int d = Integer.parseInt(value.substring(1));
      row.setDate(col, WCDate.getDate(d / 10000, d / 100 % 100, d % 100));
    }
    else if (value.startsWith("[") && value.endsWith("]"))
    {
      String s = value.substring(1, value.length() - 1);
      row.setArray(col, s.length() == 0 ? new String[0] : s.split("\\|", -1));
    }
    else
      row.setText(col, value);
  }

  String get(String name)
  {
    String v = fields.get(name);
    return v == null ? "" : v;
  }

  boolean flag(String name)
  {
    return get(name).equalsIgnoreCase("Y");
  }

  int role()
  {
    String r = get("role").trim();
    return r.length() == 0 ? 1 : Integer.parseInt(r);
  }

  GRow row(String name)
  {
    return rows.get(name);
  }

  GRow profile()
  {
    return rows.get("profile");
  }

  /**
   * First, middle and last name with single spaces, as the client joins them.
   */
  String fullName()
  {
    return get("first") + " " + get("middle") + " " + get("last");
  }

  /**
   * Columns 6-8 (or any three from col) of a row get the user's first, middle and last name.
   */
  void names(GRow r, int col)
  {
    r.setText(col, get("first"));
    r.setText(col + 1, get("middle"));
    r.setText(col + 2, get("last"));
  }

  /**
   * The fields fill the profile's directory columns; a field not given takes the profile's text.
   */
  void fillProfile()
  {
    GRow p = profile();
    for (int i = 0; i < MIRROR.length; i++)
    {
      if (MIRROR[i] == null)
        continue;
      if (fields.containsKey(MIRROR[i]))
        p.setText(i, fields.get(MIRROR[i]));
      else if (p.hasField(i) && p.field(i).getType() == 1)
        fields.put(MIRROR[i], p.getText(i));
    }
    p.setText(3, id);
    p.setNumber(12, role());
  }

  /**
   * The directory columns of a saved profile row go back into the fields.
   */
  void takeProfile(GRow p)
  {
    for (int i = 0; i < MIRROR.length; i++)
    {
      if (MIRROR[i] != null && i != 3 && p.hasField(i) && p.field(i).getType() == 1)
        fields.put(MIRROR[i], p.getText(i));
    }
    fillProfile();
  }
}
