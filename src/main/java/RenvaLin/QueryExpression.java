package RenvaLin;

/**
 * An expression of a query as the engine evaluates it, with what the planner asks of it: the join
 * it belongs to (when it is a join condition) and its column there, whether its operands compare
 * left to right, whether NULL is allowed, whether it could be passed down to the source, the SQL
 * type of its values, and the context it evaluates in.
 */
interface QueryExpression {
  JoinSpec getJoinSpec();

  String getJoinColumnName();

  boolean comparesAsLeftDeep();

  boolean allowNull();

  boolean opsAllowPushdown();

  /** The java.sql.Types code of the values. */
  int getDataType();

  void setContext(Context cx) throws Exception;
}
