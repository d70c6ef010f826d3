package RenvaLin;

/** Receives the tables a visitor meets in a statement (StatementRewriter). */
interface TableHandler {
  /** A table the statement reads; statement is the statement it is met in, or null. */
  void onTable(Node statement, QualifiedName table) throws Exception;
}
