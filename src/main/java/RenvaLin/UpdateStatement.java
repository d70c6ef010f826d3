package RenvaLin;

/**
 * An UPDATE statement:
 * <pre>
 * UPDATE table SET column = value | DEFAULT, ... [WHERE condition]
 * </pre>
 * Its columns are the column assignments of SET.
 */
public class UpdateStatement extends StatementNode {
  public UpdateStatement(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** Reads the statement from its UPDATE on. */
  public UpdateStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("UPDATE");
    tableName = NameResolver2.parseTableReference(in, context);
    in.expectKeyword("SET");
    columns = new ColumnList<Column>();
    do {
      String name = NameResolver2.parseColumnName(in);
      in.expect("=");
      Expression2 value = null;
      if (in.peek().isKeyword("DEFAULT")) {
        in.next();
      } else {
        value = NameResolver2.parseExpression(in, this);
      }
      columns.add(new ColumnAssignment(name, value));
    } while (in.peek().type == TokenType.Comma && in.next() != null);
    if (in.peek().isKeyword("WHERE")) {
      in.next();
      condition = NameResolver2.parseExpression(in, this);
    }
  }

  @Override
  public StatementType getType() {
    return StatementType.UPDATE;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("UPDATE ").append(NameResolver2.tableText(tableName)).append(" SET ");
    sb.append(join(columns));
    if (condition != null) {
      sb.append(" WHERE ").append(condition);
    }
    return sb.toString();
  }
}
