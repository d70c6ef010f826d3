/*
 * Holds one cookie's name, value, expiry, domain, path and flags. parse builds a cookie from a
 * cookie string through CookieToken, and equality and hashing use name, domain and path.
 */
package RenvaLin;

import java.util.Vector;

/**
 * Represents a cookie.
 */
public class CookieEntry extends BaseState {
  private String domain;
  private String expires;
  private String name;
  private String path;
  private boolean secure;
  private String value;
  private boolean discard;


  public static CookieEntry parse(String cookieString) {
    Vector tokens = CookieToken.parseCookies(cookieString);
    // The first token supplies the name and value; expires, domain and path are looked up among
    // the tokens, and secure is a bare flag. Parsed cookies get discard false, while the other
    // constructors set it true. An empty token list returns null.
    if (tokens.size() > 0) {
      CookieToken keyValue = (CookieToken) tokens.elementAt(0);
      String name = keyValue.getName();
      String value = keyValue.getValue();
      String expires = CookieToken.findValue(tokens, "expires");
      String domain = CookieToken.findValue(tokens, "domain");
      String path = CookieToken.findValue(tokens, "path");
      boolean isSecure = CookieToken.hasFlag(tokens, "secure");
      return new CookieEntry(name, value, expires, domain, path, isSecure, false);
    }
    return null;
  }

    public CookieEntry() {
        this("", "", "", "", "",false, true);
    }

    public CookieEntry(String name, String value) {
        this(name, value, "", "", "",false, true);
    }

  public CookieEntry(String name, String value, String expires, String domain, String path, boolean secure, boolean discard) {
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = secure;
    this.discard = discard;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getExpires() {
    return expires;
  }

  public String getDomain() {
    return domain;
  }

  public String getPath() {
    return path;
  }

  public boolean isSecure() {
    return secure;
  }

  public boolean isDiscard() {
    return discard;
  }

    @Override
    public boolean equals(Object obj) {
        // A String matches by name alone; another CookieEntry must match name, domain and path, so
        // cookies that differ only in value or expiry are equal.
        if (obj instanceof String) {
            return name.equals(obj);
        } else if (obj instanceof CookieEntry) {
            CookieEntry other = (CookieEntry) obj;
            return name.equals(other.name) && domain.equals(other.domain) && path.equals(other.path);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, with a null field counted as 0.
        int h = name == null ? 0 : name.hashCode();
        h = 31 * h + (domain == null ? 0 : domain.hashCode());
        h = 31 * h + (path == null ? 0 : path.hashCode());
        return h;
    }


    @Override
    public String toString() {
         // Example: name "sid" and value "42" give "sid=42".
         return name + "=" + value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
