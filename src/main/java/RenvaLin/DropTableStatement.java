package RenvaLin;

/**
 * A DROP TABLE statement: DROP TABLE [IF EXISTS] table.
 */
public class DropTableStatement extends StatementNode {
  private boolean ifExists;

  public DropTableStatement(NodeContext context) {
    super(context);
  }

  /** Reads the statement from its DROP on. */
  public DropTableStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("DROP");
    in.expectKeyword("TABLE");
    if (in.peek().isKeyword("IF")) {
      in.next();
      in.expectKeyword("EXISTS");
      ifExists = true;
    }
    tableName = NameResolver2.parseTable(in, context);
  }

  @Override
  public StatementType getType() {
    return StatementType.DROP;
  }

  /** Whether the statement said IF EXISTS: a missing table is then no error. */
  public boolean isIfExists() {
    return ifExists;
  }

  @Override
  public String toString() {
    return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + tableName;
  }
}
