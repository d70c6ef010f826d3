package RenvaLin;

/**
 * Visits a statement without changing it: the statement node, the tables of its FROM (with their
 * joins), the columns and function calls it names and the other parts of its expressions (each
 * node of a condition, of GROUP BY, HAVING and ORDER BY). Node.accept drives the visit; a
 * visitor overrides what it looks at. The queries nested in the statement (derived tables,
 * subqueries) are not entered: a visitor that needs them visits them itself.
 */
public interface QueryVisitor {
  default void visitNode(Node node) throws Exception {
  }

  /** A table of FROM, with the joins that hang on it. */
  default void visitQuery(QualifiedName table) throws Exception {
  }

  /** A column reference, function call or other item of the statement that names a value. */
  default void visitColumn(Column column) throws Exception {
  }

  /** Any other node of an expression (a comparison, AND/OR, a subquery ...). */
  default void visitExpression(ExpressionPart expression) throws Exception {
  }

  /** A table given by a qualified name outside FROM (t.* in the select list). */
  default void visitEvent(EnterEvent event) throws Exception {
  }
}
