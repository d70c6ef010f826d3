package RenvaLin;

/** The kinds of column commands of an ALTER TABLE statement. */
public enum CommandType {
  ADD_COLUMN("ADD"),
  DROP_COLUMN("DROP"),
  ALTER_COLUMN("ALTER");

  private final String keyword;

  CommandType(String keyword) {
    this.keyword = keyword;
  }

  /** The keyword the command starts with in SQL. */
  public String getKeyword() {
    return keyword;
  }
}
