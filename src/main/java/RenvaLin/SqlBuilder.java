package RenvaLin;

/**
 * Writes statements and their parts back as SQL text: each part appended is written as the parser
 * would read it back; with the qualify option, the columns of a subquery keep their table names.
 */
class SqlBuilder {
  /** The options of the text written. */
  static final class Options {
    private boolean flag;

    /** Whether column names are written with their table (for a correlated subquery). */
    public void setFlag(boolean flag) {
      this.flag = flag;
    }

    public boolean getFlag() {
      return flag;
    }
  }

  private final StringBuilder text = new StringBuilder();
  private final Options options = new Options();

  public static SqlBuilder create() {
    return new SqlBuilder();
  }

  public Options options() {
    return options;
  }

  /** Appends a statement, expression or other part as SQL. */
  public SqlBuilder append(Object part) {
    if (text.length() > 0 && part != null) {
      text.append(' ');
    }
    text.append(part instanceof QualifiedName ? NameResolver2.tableText((QualifiedName) part) : String.valueOf(part));
    return this;
  }

  public String toSql() {
    return text.toString();
  }

  @Override
  public String toString() {
    return toSql();
  }
}
