package RenvaLin;

/**
 * A clause of a statement read from its tokens (FROM ...): its items, and
 * where it starts and ends in the statement text. (SqlClause is the enum of
 * the kinds of clauses.)
 */
abstract class SqlClause2 implements Cloneable {
  protected ColumnList<QualifiedName> items = new ColumnList<QualifiedName>();
  protected String text;
  protected int start = -1;
  protected int end = -1;

  protected SqlClause2() {
  }

  /** A clause that starts at the next token of the reader. */
  protected SqlClause2(SqlTokenizer in) {
    start = in.getOffset();
  }

  public ColumnList<QualifiedName> getItems() {
    return items;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  /** The clause as written in the statement, or null when it was not read from text. */
  public String getText() {
    return text;
  }

  /** Ends the clause before the next token of the reader. */
  protected void finish(SqlTokenizer in) {
    end = in.getOffset();
    if (start >= 0 && end >= start && end <= in.getLine().length()) {
      text = in.getLine().substring(start, end).trim();
    }
  }
}
