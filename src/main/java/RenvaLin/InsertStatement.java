package RenvaLin;

/**
 * An INSERT statement:
 * <pre>
 * INSERT [INTO] table [(column, ...)] VALUES (value | DEFAULT, ...) [, (...)]
 * </pre>
 * Its columns are the column assignments of the first row; getRows() gives
 * every row. Without a column list the assignments have no names: the values
 * go to the columns of the table in order.
 */
public class InsertStatement extends StatementNode {
  private ColumnList<String> columnNames;
  private ColumnList<ColumnList<Column>> rows = new ColumnList<ColumnList<Column>>();
  private Formula select;

  public InsertStatement(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** Reads the statement from its INSERT on. */
  public InsertStatement(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("INSERT");
    if (in.peek().isKeyword("INTO")) {
      in.next();
    }
    tableName = NameResolver2.parseTable(in, context);
    if (in.peek().type == TokenType.Open) {
      in.next();
      columnNames = new ColumnList<String>();
      do {
        columnNames.add(NameResolver2.parseColumnName(in));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
      in.expect(")");
    }
    SqlToken t = in.next();
    if (t.isKeyword("SELECT")) {
      throw NameResolver2.unsupported(in, "INSERT ... SELECT");
    }
    if (!t.isKeyword("VALUES")) {
      throw NameResolver2.unexpected(in, t, "VALUES");
    }
    do {
      in.expect("(");
      ColumnList<Column> row = new ColumnList<Column>();
      do {
        Expression2 value = null;
        if (in.peek().isKeyword("DEFAULT")) {
          in.next();
        } else {
          value = NameResolver2.parseExpression(in, this);
        }
        String name = null;
        if (columnNames != null) {
          if (row.size() >= columnNames.size()) {
            throw in.error(Messages.format("The INSERT statement gives more values than columns (position {0}).",
                Integer.valueOf(in.position())));
          }
          name = columnNames.get(row.size());
        }
        row.add(new ColumnAssignment(name, value));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
      in.expect(")");
      if (columnNames != null && row.size() != columnNames.size()) {
        throw in.error(Messages.format("The INSERT statement names {0} columns but gives {1} values (position {2}).",
            Integer.valueOf(columnNames.size()), Integer.valueOf(row.size()), Integer.valueOf(in.position())));
      }
      rows.add(row);
    } while (in.peek().type == TokenType.Comma && in.next() != null);
    columns = rows.get(0);
  }

  @Override
  public StatementType getType() {
    return StatementType.INSERT;
  }

  /** The names of the column list, or null when the statement has none. */
  public ColumnList<String> getColumnNames() {
    return columnNames;
  }

  /** The query of INSERT ... SELECT whose rows are inserted, or null for INSERT ... VALUES. */
  public Formula getSelect() {
    return select;
  }

  public void setSelect(Formula select) {
    this.select = select;
  }

  /** The values of each row of VALUES in column order: their expressions, null for DEFAULT. */
  public ColumnList<Expression2[]> getValueRows() {
    ColumnList<Expression2[]> values = new ColumnList<Expression2[]>();
    for (ColumnList<Column> row : rows) {
      Expression2[] exprs = new Expression2[row.size()];
      for (int i = 0; i < exprs.length; i++) {
        exprs[i] = ((ColumnAssignment) row.get(i)).getExpression();
      }
      values.add(exprs);
    }
    return values;
  }

  /** The rows of VALUES, each a list of column assignments; the first is getColumns(). */
  public ColumnList<ColumnList<Column>> getRows() {
    return rows;
  }

  @Override
  public void setColumns(ColumnList<Column> columns) {
    super.setColumns(columns);
    rows = new ColumnList<ColumnList<Column>>();
    rows.add(columns);
  }

  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    ColumnList<Column> first = columns;
    for (ColumnList<Column> row : rows) {
      columns = row;
      super.collectExpressions(out);
    }
    columns = first;
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    InsertStatement s = (InsertStatement) source;
    columnNames = s.columnNames == null ? null : new ColumnList<String>(s.columnNames);
    select = s.select == null ? null : (Formula) s.select.clone();
    rows = new ColumnList<ColumnList<Column>>();
    for (ColumnList<Column> row : s.rows) {
      rows.add(row == s.columns ? columns : copyList(row));
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableName);
    if (columnNames != null) {
      sb.append(" (");
      for (int i = 0; i < columnNames.size(); i++) {
        sb.append(i == 0 ? "" : ", ").append(NameResolver2.quote(columnNames.get(i)));
      }
      sb.append(')');
    }
    sb.append(" VALUES ");
    for (int r = 0; r < rows.size(); r++) {
      sb.append(r == 0 ? "(" : ", (");
      ColumnList<Column> row = rows.get(r);
      for (int i = 0; i < row.size(); i++) {
        ColumnAssignment a = (ColumnAssignment) row.get(i);
        sb.append(i == 0 ? "" : ", ").append(a.isDefault() ? "DEFAULT" : String.valueOf(a.getExpression()));
      }
      sb.append(')');
    }
    return sb.toString();
  }
}
