package RenvaLin;

import java.util.Hashtable;

/**
 * A CREATE TABLE statement:
 * <pre>
 * CREATE TABLE [IF NOT EXISTS] table [(column type [(size)] [NOT NULL | NULL | PRIMARY KEY
 *   | UNIQUE | DEFAULT value | CHECK (condition) | IDENTITY | AUTO_INCREMENT]..., ...
 *   [, [CONSTRAINT name] PRIMARY KEY (column, ...) | UNIQUE (column, ...) | CHECK (condition)])]
 * </pre>
 * Its columns are the column definitions (name and type); getDefinition() gives
 * the sheet it defines.
 */
public class CreateTableStatement extends StatementNode {
  private boolean ifNotExists;
  private ColumnList<ConstraintNode> constraints = new ColumnList<ConstraintNode>();
  private Hashtable<String, Expression2> defaults = new Hashtable<String, Expression2>();
  private Hashtable<String, String> typeTexts = new Hashtable<String, String>();

  public CreateTableStatement(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** Reads the statement from its CREATE on. */
  public CreateTableStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("CREATE");
    in.expectKeyword("TABLE");
    if (in.peek().isKeyword("IF")) {
      in.next();
      in.expectKeyword("NOT");
      in.expectKeyword("EXISTS");
      ifNotExists = true;
    }
    tableName = NameResolver2.parseTable(in, context);
    columns = new ColumnList<Column>();
    if (in.peek().type != TokenType.Open) {
      return;
    }
    in.next();
    do {
      SqlToken p = in.peek();
      if (p.isKeyword("CONSTRAINT") || p.isKeyword("PRIMARY") || p.isKeyword("UNIQUE") || p.isKeyword("CHECK")
          || p.isKeyword("FOREIGN")) {
        parseConstraint(in, null);
        continue;
      }
      String name = NameResolver2.parseColumnName(in);
      String[] type = NameResolver2.parseTypeName(in);
      columns.add(new ColumnDef(name, type[0]));
      typeTexts.put(name.toLowerCase(), type[1]);
      while ((in.peek().type == TokenType.Identifier && !in.peek().quoted && !in.peek().isEmpty())
          || in.peek().type == TokenType.Null) {
        parseConstraint(in, name);
      }
    } while (in.peek().type == TokenType.Comma && in.next() != null);
    in.expect(")");
  }

  /** Reads a constraint of the column, or of the table when column is null. */
  private void parseConstraint(SqlTokenizer in, String column) throws ProviderException {
    String constraintName = null;
    SqlToken t = in.next();
    if (t.isKeyword("CONSTRAINT")) {
      constraintName = NameResolver2.parseColumnName(in);
      t = in.next();
    }
    ConstraintNode c;
    if (t.isKeyword("PRIMARY")) {
      in.expectKeyword("KEY");
      c = new ConstraintNode(ConstraintType.PRIMARY_KEY, columnsOf(in, column));
    } else if (t.isKeyword("UNIQUE")) {
      c = new ConstraintNode(ConstraintType.UNIQUE, columnsOf(in, column));
    } else if (t.isKeyword("CHECK")) {
      in.expect("(");
      c = new CheckConstraintNode(NameResolver2.parseExpression(in, this));
      in.expect(")");
    } else if (column != null && t.isKeyword("NOT")) {
      in.expect("NULL");
      c = new ConstraintNode(ConstraintType.NOT_NULL, single(column));
    } else if (column != null && t.type == TokenType.Null) {
      return;
    } else if (column != null && t.isKeyword("DEFAULT")) {
      defaults.put(column.toLowerCase(), NameResolver2.parseExpression(in, this));
      return;
    } else if (column != null && (t.isKeyword("IDENTITY") || t.isKeyword("AUTO_INCREMENT") || t.isKeyword("AUTOINCREMENT"))) {
      if (in.peek().type == TokenType.Open) {
        in.next();
        NameResolver2.parseCount(in, t.text);
        in.expect(",");
        NameResolver2.parseCount(in, t.text);
        in.expect(")");
      }
      c = new ConstraintNode(ConstraintType.IDENTITY, single(column));
    } else if (t.isKeyword("FOREIGN") || t.isKeyword("REFERENCES")) {
      throw NameResolver2.unsupported(in, "A foreign key");
    } else {
      throw NameResolver2.unexpected(in, t, column == null ? "a column or constraint" : ", or ) after the column type");
    }
    c.setName(constraintName);
    constraints.add(c);
  }

  private static ColumnList<String> single(String column) {
    ColumnList<String> list = new ColumnList<String>();
    list.add(column);
    return list;
  }

  /** The columns of PRIMARY KEY/UNIQUE: the column it follows, or the list (column, ...). */
  private static ColumnList<String> columnsOf(SqlTokenizer in, String column) throws ProviderException {
    if (column != null && in.peek().type != TokenType.Open) {
      return single(column);
    }
    in.expect("(");
    ColumnList<String> list = new ColumnList<String>();
    do {
      list.add(NameResolver2.parseColumnName(in));
    } while (in.peek().type == TokenType.Comma && in.next() != null);
    in.expect(")");
    return list;
  }

  @Override
  public StatementType getType() {
    return StatementType.CREATE;
  }

  /** Whether the statement said IF NOT EXISTS. */
  public boolean isIfNotExists() {
    return ifNotExists;
  }

  /** The column definitions. */
  public ColumnList<ColumnDef> getColumnDefinitions() {
    ColumnList<ColumnDef> defs = new ColumnList<ColumnDef>();
    for (Column c : columns) {
      defs.add((ColumnDef) c);
    }
    return defs;
  }

  public ColumnList<ConstraintNode> getConstraints() {
    return constraints;
  }

  /** The DEFAULT of the column, or null. */
  public Expression2 getDefault(String column) {
    return column == null ? null : defaults.get(column.toLowerCase());
  }

  /** The sheet the statement defines. */
  public SheetDefinition getDefinition() {
    return new SheetDefinition(tableName == null ? null : tableName.getTable(), ifNotExists, getColumnDefinitions());
  }

  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    super.collectExpressions(out);
    for (ConstraintNode c : constraints) {
      if (c instanceof CheckConstraintNode) {
        out.add(((CheckConstraintNode) c).getExpression());
      }
    }
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    CreateTableStatement s = (CreateTableStatement) source;
    constraints = new ColumnList<ConstraintNode>(s.constraints);
    defaults = new Hashtable<String, Expression2>(s.defaults);
    typeTexts = new Hashtable<String, String>(s.typeTexts);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CREATE TABLE ");
    if (ifNotExists) {
      sb.append("IF NOT EXISTS ");
    }
    sb.append(tableName);
    if (columns.size() == 0 && constraints.size() == 0) {
      return sb.toString();
    }
    sb.append(" (");
    boolean first = true;
    for (Column c : columns) {
      ColumnDef d = (ColumnDef) c;
      String key = d.getName().toLowerCase();
      sb.append(first ? "" : ", ").append(NameResolver2.quote(d.getName())).append(' ')
          .append(typeTexts.containsKey(key) ? typeTexts.get(key) : d.getDataType());
      for (ConstraintNode k : constraints) {
        if (!(k instanceof CheckConstraintNode) && k.getColumnNames() != null && k.getColumnNames().size() == 1
            && StringUtil.equalsIgnoreCase(k.getColumnNames().get(0), d.getName()) && StringUtil.isEmpty(k.getName())) {
          sb.append(' ').append(k.getType() == ConstraintType.PRIMARY_KEY ? "PRIMARY KEY"
              : k.getType() == ConstraintType.NOT_NULL ? "NOT NULL" : k.getType().name());
        }
      }
      if (defaults.containsKey(key)) {
        sb.append(" DEFAULT ").append(defaults.get(key));
      }
      first = false;
    }
    for (ConstraintNode k : constraints) {
      if (k instanceof CheckConstraintNode || k.getColumnNames() == null || k.getColumnNames().size() != 1
          || !StringUtil.isEmpty(k.getName())) {
        sb.append(first ? "" : ", ").append(k);
        first = false;
      }
    }
    return sb.append(')').toString();
  }
}
