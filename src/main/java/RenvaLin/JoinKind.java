package RenvaLin;

/**
 * The kinds of joins of a FROM clause: JOIN / INNER JOIN, LEFT, RIGHT and FULL [OUTER] JOIN,
 * CROSS JOIN, and CROSS APPLY / OUTER APPLY (the right side, a derived table, is read again for
 * each row of the left side and may refer to its columns).
 */
public enum JoinKind {
  INNER("JOIN"),
  LEFT("LEFT JOIN"),
  RIGHT("RIGHT JOIN"),
  FULL("FULL JOIN"),
  CROSS("CROSS JOIN"),
  CROSS_APPLY("CROSS APPLY"),
  OUTER_APPLY("OUTER APPLY"),
  /** NATURAL JOIN and the comma of tables listed in FROM, kinds a source may declare it runs (CapabilityChecker); the parser gives neither. */
  NATURAL("NATURAL JOIN"),
  COMMA(",");

  private final String text;

  JoinKind(String text) {
    this.text = text;
  }

  /** The join as written in SQL. */
  public String getText() {
    return text;
  }

  /** Whether the join has an ON condition. */
  public boolean hasCondition() {
    return this == INNER || this == LEFT || this == RIGHT || this == FULL;
  }

  /** Whether the rows of the left side are kept when nothing on the right matches. */
  public boolean keepsLeft() {
    return this == LEFT || this == FULL || this == OUTER_APPLY;
  }

  /** Whether the rows of the right side are kept when nothing on the left matches. */
  public boolean keepsRight() {
    return this == RIGHT || this == FULL;
  }

  /** Whether the right side is read again for each row of the left side. */
  public boolean isApply() {
    return this == CROSS_APPLY || this == OUTER_APPLY;
  }
}
