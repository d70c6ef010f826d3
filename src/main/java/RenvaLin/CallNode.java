package RenvaLin;

/**
 * A call in a statement: a function name with its arguments (FunctionCall).
 */
interface CallNode {
  String getName();

  ColumnList<Expression2> getArguments();
}
