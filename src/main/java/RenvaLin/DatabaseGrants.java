package RenvaLin;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Set;

/** The privileges granted on one database, by user (MySQL's mysql.db rows). */
class DatabaseGrants {
  private final String database;
  private final Hashtable<String, Set<PrivilegeType>> grants = new Hashtable<String, Set<PrivilegeType>>();

  public DatabaseGrants(String database) {
    this.database = database;
  }

  public String getDatabase() {
    return database;
  }

  public void grant(String user, Set<PrivilegeType> privileges) {
    Set<PrivilegeType> set = grants.get(user);
    if (set == null) {
      set = EnumSet.noneOf(PrivilegeType.class);
      grants.put(user, set);
    }
    set.addAll(privileges);
  }

  /** The users with a grant on the database, sorted. */
  public String[] getUsers() {
    String[] users = grants.keySet().toArray(new String[0]);
    java.util.Arrays.sort(users);
    return users;
  }

  public boolean hasPrivilege(String user, PrivilegeType privilege) {
    Set<PrivilegeType> set = user == null ? null : grants.get(user);
    return set != null && set.contains(privilege);
  }
}
