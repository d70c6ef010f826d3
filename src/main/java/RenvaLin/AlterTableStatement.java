package RenvaLin;

/**
 * An ALTER TABLE statement:
 * <pre>
 * ALTER TABLE table command [, command ...]
 *   command: ADD [COLUMN] [IF NOT EXISTS] column type | DROP [COLUMN] [IF EXISTS] column [CASCADE]
 *          | ALTER [COLUMN] column type
 * </pre>
 * Its columns are the columns the commands name.
 */
public class AlterTableStatement extends StatementNode {
  private final ColumnList<ColumnCommand> commands = new ColumnList<ColumnCommand>();

  public AlterTableStatement(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** Reads the statement from its ALTER on. */
  public AlterTableStatement(SqlTokenizer in, NodeContext context) throws Exception {
    this(context);
    in.expectKeyword("ALTER");
    in.expectKeyword("TABLE");
    tableName = NameResolver2.parseTable(in, context);
    do {
      SqlToken t = in.next();
      CommandType type = t.isKeyword("ADD") ? CommandType.ADD_COLUMN : t.isKeyword("DROP") ? CommandType.DROP_COLUMN
          : t.isKeyword("ALTER") ? CommandType.ALTER_COLUMN : null;
      if (type == null) {
        throw NameResolver2.unexpected(in, t, "ADD, DROP or ALTER");
      }
      if (in.peek().isKeyword("COLUMN")) {
        in.next();
      }
      boolean ifExists = false;
      boolean ifNotExists = false;
      if (in.peek().isKeyword("IF")) {
        in.next();
        if (type == CommandType.ADD_COLUMN) {
          in.expectKeyword("NOT");
          ifNotExists = true;
        } else {
          ifExists = true;
        }
        in.expectKeyword("EXISTS");
      }
      String name = NameResolver2.parseColumnName(in);
      ColumnDef column = new ColumnDef(name, type == CommandType.DROP_COLUMN ? null : NameResolver2.parseTypeName(in)[0]);
      boolean cascade = type == CommandType.DROP_COLUMN && in.peek().isKeyword("CASCADE") && in.next() != null;
      ColumnList<ColumnDef> named = new ColumnList<ColumnDef>();
      named.add(column);
      commands.add(type == CommandType.ALTER_COLUMN ? new AlterColumnCommand(named)
          : new ColumnCommand(type, named, ifExists, ifNotExists, cascade));
      columns.add(column);
    } while (in.peek().type == TokenType.Comma && in.next() != null);
  }

  @Override
  public StatementType getType() {
    return StatementType.ALTER;
  }

  /** The column commands, in the order written. */
  public ColumnList<ColumnCommand> getCommands() {
    return commands;
  }

  @Override
  public String toString() {
    return "ALTER TABLE " + tableName + " " + join(commands);
  }
}
