package RenvaLin;

/**
 * Decides whether a user may do what a command needs on a database: a global privilege of the
 * account or a grant on the database allows it; a command that needs no privilege is allowed.
 */
final class SecurityChecker {
  private final AccessControl accessControl;
  private final DatabaseGrants grants;

  private SecurityChecker(AccessControl accessControl, DatabaseGrants grants) {
    this.accessControl = accessControl;
    this.grants = grants;
  }

  public static SecurityChecker create(AccessControl accessControl, DatabaseGrants grants) {
    return new SecurityChecker(accessControl, grants);
  }

  public boolean isAllowed(String user, PrivilegeType privilege) {
    if (privilege == null) {
      return true;
    }
    UserInfo account = accessControl.getUser(user);
    if (account != null && account.hasPrivilege(privilege)) {
      return true;
    }
    return grants != null && grants.hasPrivilege(user, privilege);
  }
}
