package RenvaLin;

import java.util.Vector;

/**
 * One "name=value" (or bare flag) part of a Set-Cookie header. The first part of a header is
 * the cookie itself, the others are its attributes (expires, domain, path, secure...).
 */
public class CookieToken {
  private String name;
  private String value;

  public CookieToken(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /** Splits a Set-Cookie value at ';' into tokens; a value in double quotes loses its quotes. */
  public static Vector parseCookies(String cookieString) {
    Vector tokens = new Vector();
    if (cookieString == null) {
      return tokens;
    }
    int pos = 0;
    int len = cookieString.length();
    while (pos < len) {
      int end = cookieString.indexOf(';', pos);
      if (end < 0) {
        end = len;
      }
      String part = cookieString.substring(pos, end).trim();
      pos = end + 1;
      if (part.length() == 0) {
        continue;
      }
      int eq = part.indexOf('=');
      String name = eq < 0 ? part : part.substring(0, eq).trim();
      String value = eq < 0 ? "" : part.substring(eq + 1).trim();
      if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
        value = value.substring(1, value.length() - 1);
      }
      if (name.length() > 0 || tokens.size() > 0) {
        tokens.addElement(new CookieToken(name, value));
      }
    }
    return tokens;
  }

  /** The value of the attribute of that name (case-insensitive), "" when it is absent. The cookie's own token is not an attribute. */
  public static String findValue(Vector tokens, String name) {
    for (int i = 1; i < tokens.size(); i++) {
      CookieToken t = (CookieToken) tokens.elementAt(i);
      if (t.name.equalsIgnoreCase(name)) {
        return t.value;
      }
    }
    return "";
  }

  /** Whether the attribute of that name (such as "secure" or "httponly") is present. */
  public static boolean hasFlag(Vector tokens, String name) {
    for (int i = 1; i < tokens.size(); i++) {
      if (((CookieToken) tokens.elementAt(i)).name.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return value.length() == 0 ? name : name + "=" + value;
  }
}
