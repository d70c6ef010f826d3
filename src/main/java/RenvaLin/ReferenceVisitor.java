package RenvaLin;

/**
 * Receives the columns ReferenceResolver resolves a column reference of a statement to: the table,
 * the reference and the column of the table; or the error a reference that resolves to none gives
 * (monitor[0] set to true stops the resolution).
 */
interface ReferenceVisitor {
  void visit(ReferenceFinder context, QualifiedName table, Column ref, ColumnInfo info) throws Exception;

  void visitError(ReferenceFinder context, QualifiedName table, Column ref, ConfigException e, boolean[] monitor) throws Exception;
}
