package RenvaLin;

import java.util.EnumSet;
import java.util.Set;

/**
 * An account of the MySQL-protocol server: its name, the host it connects from ('%' for any), its
 * stored authentication string and its global privileges. The authentication string of a password
 * is "SHA1SHA1:" followed by MySQL's native password hash ("*" and the hex of SHA1(SHA1(password))).
 */
class UserInfo {
  private final String name;
  private final String host;
  private final String authString;
  private final Set<PrivilegeType> privileges;

  public UserInfo(String name, String host, String authString, Set<PrivilegeType> privileges) {
    this.name = name;
    this.host = StringUtil.isEmpty(host) ? "%" : host;
    this.authString = authString == null ? "" : authString;
    this.privileges = privileges == null || privileges.isEmpty() ? EnumSet.noneOf(PrivilegeType.class) : EnumSet.copyOf(privileges);
  }

  /** An account of the password, with the privileges given. */
  public static UserInfo withPassword(String name, String password, Set<PrivilegeType> privileges) {
    String auth = StringUtil.isEmpty(password) ? "" : "SHA1SHA1:" + nativeHash(password);
    return new UserInfo(name, "%", auth, privileges);
  }

  /** MySQL's native password hash: "*" and the upper-case hex of SHA1(SHA1(password)). */
  public static String nativeHash(String password) {
    try {
      java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
      byte[] stage1 = sha1.digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      return "*" + StringUtil2.toHex(sha1.digest(stage1)).toUpperCase();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getName() {
    return name;
  }

  public String getHost() {
    return host;
  }

  public String getAuthString() {
    return authString;
  }

  public boolean hasPrivilege(PrivilegeType privilege) {
    return privileges.contains(privilege);
  }

  public Set<PrivilegeType> getPrivileges() {
    return EnumSet.copyOf(privileges);
  }

  /** The same account as signed in from a host. */
  public UserInfo at(String clientHost) {
    return new UserInfo(name, clientHost, authString, privileges);
  }
}
