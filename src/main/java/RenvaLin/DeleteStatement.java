package RenvaLin;

/**
 * A DELETE statement:
 * <pre>
 * DELETE [FROM] table [WHERE condition]
 * </pre>
 */
public class DeleteStatement extends StatementNode {
  public DeleteStatement(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** Reads the statement from its DELETE on. */
  public DeleteStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    columns = new ColumnList<Column>();
    in.expectKeyword("DELETE");
    if (in.peek().isKeyword("FROM")) {
      in.next();
    }
    tableName = NameResolver2.parseTableReference(in, context);
    if (in.peek().isKeyword("WHERE")) {
      in.next();
      condition = NameResolver2.parseExpression(in, this);
    }
  }

  @Override
  public StatementType getType() {
    return StatementType.DELETE;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("DELETE FROM ").append(NameResolver2.tableText(tableName));
    if (condition != null) {
      sb.append(" WHERE ").append(condition);
    }
    return sb.toString();
  }
}
