package RenvaLin;

/** The places a table name stands in a FROM clause. */
enum NameKind {
  /** A table of the source, alone. */
  SimpleTable,
  /** A table joined to another (the right side of a join). */
  JoinPart,
  /** A join of tables given a name of its own ((a JOIN b) AS j). */
  NestedJoin,
  /** A derived table ((SELECT ...) AS q). */
  NestedQuery,
  /** The result of PIVOT or UNPIVOT. */
  Pivot
}
