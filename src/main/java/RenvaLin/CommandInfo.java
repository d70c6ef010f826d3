package RenvaLin;

/** A command a session runs, as the access check sees it: a name for messages and the command type. */
final class CommandInfo {
  private final String name;
  private final CommandType2 type;

  public CommandInfo(String name, CommandType2 type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public CommandType2 getType() {
    return type;
  }

  /** The privilege the command needs on the database, or null. */
  public PrivilegeType getPrivilege() {
    return type == null ? null : type.getPrivilege();
  }
}
