package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

/**
 * The accounts of the MySQL-protocol server and what they may do: global privileges by user, grants
 * by database, and the check of a client's mysql_native_password answer to the scramble.
 */
class AccessControl {
  private final Hashtable<String, UserInfo> users = new Hashtable<String, UserInfo>();
  private final Hashtable<String, DatabaseGrants> databases = new Hashtable<String, DatabaseGrants>();

  public void addUser(UserInfo user) {
    users.put(user.getName(), user);
  }

  /** Grants the privileges on the database to the user. */
  public void grant(String database, String user, Set<PrivilegeType> privileges) {
    forDatabase(database).grant(user, privileges);
  }

  public String[] getUserNames() {
    String[] names = users.keySet().toArray(new String[0]);
    Arrays.sort(names);
    return names;
  }

  /** The account of the name, or null. */
  public UserInfo getUser(String name) {
    return name == null ? null : users.get(name);
  }

  /** The databases with grants, sorted. */
  public String[] getDatabaseNames() {
    String[] names = databases.keySet().toArray(new String[0]);
    Arrays.sort(names);
    return names;
  }

  /** The grants of the database (names compared ignoring case); an empty set for a database without any. */
  public DatabaseGrants getGrants(String database) {
    return forDatabase(database);
  }

  public synchronized DatabaseGrants forDatabase(String database) {
    String key = database == null ? "" : database.toLowerCase();
    DatabaseGrants grants = databases.get(key);
    if (grants == null) {
      grants = new DatabaseGrants(database);
      databases.put(key, grants);
    }
    return grants;
  }

  /**
   * The account when the answer is the user's mysql_native_password token for the scramble:
   * SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))); an account without a password takes an
   * empty answer. Null when the user is unknown or the answer is wrong.
   */
  public UserInfo authenticate(String user, byte[] scramble, byte[] answer) {
    UserInfo info = getUser(user);
    if (info == null) {
      return null;
    }
    String auth = info.getAuthString();
    if (StringUtil.isEmpty(auth)) {
      return answer == null || answer.length == 0 ? info : null;
    }
    if (!auth.startsWith("SHA1SHA1:*") || answer == null || answer.length != 20) {
      return null;
    }
    try {
      byte[] stored = hexToBytes(auth.substring("SHA1SHA1:*".length()));
      MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
      sha1.update(scramble);
      byte[] mask = sha1.digest(stored);
      byte[] stage1 = new byte[20];
      for (int i = 0; i < 20; i++) {
        stage1[i] = (byte) (answer[i] ^ mask[i]);
      }
      return MessageDigest.isEqual(sha1.digest(stage1), stored) ? info : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** The mysql_native_password answer a client sends for the password and scramble. */
  public static byte[] scramble(String password, byte[] scramble) throws Exception {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] stage1 = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
    byte[] stage2 = sha1.digest(stage1);
    sha1.update(scramble);
    byte[] mask = sha1.digest(stage2);
    for (int i = 0; i < stage1.length; i++) {
      stage1[i] ^= mask[i];
    }
    return stage1;
  }

  private static byte[] hexToBytes(String hex) {
    byte[] b = new byte[hex.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }
}
