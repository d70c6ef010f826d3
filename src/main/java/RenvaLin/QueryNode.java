package RenvaLin;

/**
 * A node of a query's plan that owns computed values (a computed column): the label its values go
 * under and the node it belongs to (null at the top).
 */
interface QueryNode {
  String getLabel();

  QueryNode getSource();
}
