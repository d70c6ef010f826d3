package RenvaLin;

/**
 * A SELECT statement:
 * <pre>
 * SELECT [TOP n] [DISTINCT] item [[AS] alias], ... [FROM table [[AS] alias], ...]
 *   [WHERE condition] [GROUP BY expression, ...] [HAVING condition]
 *   [ORDER BY expression [ASC|DESC] [NULLS FIRST|LAST], ...]
 *   [LIMIT n [OFFSET m] | LIMIT m, n | OFFSET m [ROWS] [FETCH FIRST|NEXT n ROWS ONLY]]
 * </pre>
 * TOP n and FETCH give the limit as LIMIT does. The first table of FROM is the
 * table of the statement; all of them are its operands.
 */
public class Formula extends StatementNode {
  private boolean distinct;
  private boolean top;
  private ColumnList<QualifiedName> operands = new ColumnList<QualifiedName>();
  private ColumnList<Expression2> groupBy;
  private ExpressionPart having;

  public Formula(NodeContext context) {
    super(context);
    columns = new ColumnList<Column>();
  }

  /** SELECT columns FROM table. */
  public Formula(ColumnList<Column> columns, QualifiedName table) {
    super(null);
    this.columns = columns == null ? new ColumnList<Column>() : columns;
    if (table != null) {
      setTableName(table);
    }
  }

  /** Reads the statement from its SELECT on. */
  public Formula(SqlTokenizer in, NodeContext context) throws Exception {
    super(context);
    in.expectKeyword("SELECT");
    for (int i = 0; i < 2; i++) {
      if (!top && in.peek().isKeyword("TOP")) {
        in.next();
        if (in.peek().type != TokenType.Number && in.peek().type != TokenType.Open) {
          // a column named Top
          in.back();
          break;
        }
        limit = NameResolver2.parseCount(in, "TOP");
        top = true;
      } else if (!distinct && in.peek().isKeyword("DISTINCT")) {
        in.next();
        distinct = true;
      } else if (in.peek().isKeyword("ALL")) {
        in.next();
      }
    }
    columns = new ColumnList<Column>();
    do {
      Expression2 e = NameResolver2.parseExpression(in, this);
      columns.add(NameResolver2.toColumn(e, NameResolver2.parseAlias(in)));
    } while (in.peek().type == TokenType.Comma && in.next() != null);

    if (in.peek().isKeyword("FROM")) {
      FromClause from = new FromClause(in);
      operands = from.getItems();
      tableName = operands.get(0);
      SqlToken p = in.peek();
      if (p.isKeyword("JOIN") || p.isKeyword("INNER") || p.isKeyword("LEFT") || p.isKeyword("RIGHT")
          || p.isKeyword("FULL") || p.isKeyword("CROSS")) {
        in.next();
        throw NameResolver2.unsupported(in, "JOIN");
      }
    }
    if (in.peek().isKeyword("WHERE")) {
      in.next();
      condition = NameResolver2.parseExpression(in, this);
    }
    if (in.peek().isKeyword("GROUP")) {
      in.next();
      in.expectKeyword("BY");
      groupBy = new ColumnList<Expression2>();
      do {
        if (in.peek().type == TokenType.Open && in.next() != null && in.peek().type == TokenType.Close) {
          // GROUP BY (): the one group of all rows, an empty list the normalization (ClauseFilter) clears
          in.next();
          groupBy.add(new ListExpression(new Expression2[0]));
          continue;
        } else if (in.current().type == TokenType.Open) {
          in.back();
        }
        groupBy.add(NameResolver2.parseExpression(in, this));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
    }
    if (in.peek().isKeyword("HAVING")) {
      in.next();
      having = NameResolver2.parseExpression(in, this);
    }
    if (in.peek().isKeyword("ORDER")) {
      in.next();
      in.expectKeyword("BY");
      ColumnList<OrderItem> items = new ColumnList<OrderItem>();
      do {
        items.add(parseOrderItem(in));
      } while (in.peek().type == TokenType.Comma && in.next() != null);
      orderBy = items;
    }
    if (in.peek().isKeyword("LIMIT")) {
      in.next();
      int n = NameResolver2.parseCount(in, "LIMIT");
      if (in.peek().type == TokenType.Comma) {
        in.next();
        offset = n;
        n = NameResolver2.parseCount(in, "LIMIT");
      }
      limit = top ? Math.min(limit, n) : n;
      if (in.peek().isKeyword("OFFSET")) {
        in.next();
        offset = NameResolver2.parseCount(in, "OFFSET");
      }
    } else if (in.peek().isKeyword("OFFSET")) {
      in.next();
      offset = NameResolver2.parseCount(in, "OFFSET");
      if (in.peek().isKeyword("ROWS") || in.peek().isKeyword("ROW")) {
        in.next();
      }
      if (in.peek().isKeyword("FETCH")) {
        in.next();
        SqlToken first = in.next();
        if (!first.isKeyword("FIRST") && !first.isKeyword("NEXT")) {
          throw NameResolver2.unexpected(in, first, "FIRST or NEXT");
        }
        int n = NameResolver2.parseCount(in, "FETCH");
        SqlToken rows = in.next();
        if (!rows.isKeyword("ROWS") && !rows.isKeyword("ROW")) {
          throw NameResolver2.unexpected(in, rows, "ROWS");
        }
        in.expectKeyword("ONLY");
        limit = top ? Math.min(limit, n) : n;
      }
    }
  }

  private OrderItem parseOrderItem(SqlTokenizer in) throws ProviderException {
    Expression2 e = NameResolver2.parseExpression(in, this);
    String collation = null;
    if (in.peek().isKeyword("COLLATE")) {
      in.next();
      collation = in.next().text;
    }
    String direction = "ASC";
    if (in.peek().isKeyword("ASC") || in.peek().isKeyword("DESC")) {
      direction = in.next().text;
    }
    String nulls = null;
    if (in.peek().isKeyword("NULLS")) {
      in.next();
      SqlToken t = in.next();
      if (!t.isKeyword("FIRST") && !t.isKeyword("LAST")) {
        throw NameResolver2.unexpected(in, t, "FIRST or LAST");
      }
      nulls = t.text.toUpperCase();
    }
    return new OrderItem(e, direction, nulls, collation);
  }

  @Override
  public StatementType getType() {
    return StatementType.SELECT;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  /** Whether the select list is * alone. */
  public boolean isSelectAll() {
    return columns != null && columns.size() == 1 && columns.get(0) instanceof TableReference
        && ((TableReference) columns.get(0)).getTable() == null;
  }

  /**
   * Whether the query must be rewritten before a source can run it as one read of a table: it
   * reads several tables (a join) or a derived table.
   */
  public boolean needsRewrite() {
    return operands.size() > 1 || (tableName != null && (tableName.getQuery() != null || tableName.hasJoin()));
  }

  /** The tables of FROM, with their aliases. */
  public ColumnList<QualifiedName> getOperands() {
    return operands;
  }

  /** Sets the tables of FROM, with their joins; the first is the table of the statement. */
  public void setOperands(ColumnList<QualifiedName> operands) {
    this.operands = operands == null ? new ColumnList<QualifiedName>() : operands;
    this.tableName = this.operands.isEmpty() ? null : this.operands.get(0);
  }

  /**
   * Visits the statement: the node, each table of FROM (which brings its joins), each item of the
   * select list (t.* also as the EnterEvent of table t) and the expressions of WHERE, GROUP BY,
   * HAVING, ORDER BY and of the joins. Nested queries are not entered.
   */
  @Override
  public void accept(QueryVisitor visitor) throws Exception {
    visitor.visitNode(this);
    for (QualifiedName t : operands) {
      visitor.visitQuery(t);
    }
    for (Column c : columns) {
      if (c instanceof TableReference && c.getTable() != null) {
        visitor.visitEvent(new EnterEvent(c.getTable().getSchema(), c.getTable().getTable()));
      }
      if (c instanceof ExpressionPart) {
        ((ExpressionPart) c).accept(visitor);
      } else {
        visitor.visitColumn(c);
      }
    }
    java.util.List<ExpressionPart> parts = new java.util.ArrayList<ExpressionPart>();
    if (condition != null) {
      parts.add(condition);
    }
    for (QualifiedName t : operands) {
      for (QualifiedName n = t; n != null && n.hasJoin(); n = n.getJoin().getTable()) {
        if (n.getJoin().getCondition() != null) {
          parts.add(n.getJoin().getCondition());
        }
      }
    }
    if (groupBy != null) {
      parts.addAll(groupBy);
    }
    if (having != null) {
      parts.add(having);
    }
    addOrderExpressions(parts);
    for (ExpressionPart p : parts) {
      if (p != null) {
        p.accept(visitor);
      }
    }
  }

  /** Gives the tables of FROM (each with its joins, as the collector's policy decides) to the collector. */
  @Override
  public void collectTables(SqlTableCollector collector) throws Exception {
    for (QualifiedName t : operands) {
      t.collectTables(collector);
    }
  }

  /** The GROUP BY expressions, or null. */
  public ColumnList<Expression2> getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(ColumnList<Expression2> groupBy) {
    this.groupBy = groupBy;
  }

  /** The HAVING condition, or null. */
  public ExpressionPart getHaving() {
    return having;
  }

  public void setHaving(ExpressionPart having) {
    this.having = having;
  }

  @Override
  public void setTableName(QualifiedName tableName) {
    super.setTableName(tableName);
    operands = new ColumnList<QualifiedName>();
    if (tableName != null) {
      operands.add(tableName);
    }
  }

  /** The table of FROM with the given name or alias, or null. */
  @Override
  public QualifiedName findTable(String name) {
    if (operands != null && name != null) {
      for (QualifiedName t : operands) {
        if (name.equalsIgnoreCase(t.getTable()) || name.equalsIgnoreCase(t.getAlias())) {
          return t;
        }
      }
    }
    return super.findTable(name);
  }

  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    super.collectExpressions(out);
    for (QualifiedName t : operands) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.getQuery() != null) {
          n.getQuery().collectExpressions(out);
        }
        if (n.hasJoin() && n.getJoin().getCondition() != null) {
          out.add(n.getJoin().getCondition());
        }
      }
    }
    if (groupBy != null) {
      out.addAll(groupBy);
    }
    if (having != null) {
      out.add(having);
    }
    addOrderExpressions(out);
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    Formula f = (Formula) source;
    operands = new ColumnList<QualifiedName>(f.operands);
    groupBy = copyList(f.groupBy);
    having = f.having == null ? null : (ExpressionPart) f.having.clone();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("SELECT ");
    if (distinct) {
      sb.append("DISTINCT ");
    }
    if (top && limit >= 0) {
      sb.append("TOP ").append(limit).append(' ');
    }
    for (int i = 0; i < columns.size(); i++) {
      sb.append(i == 0 ? "" : ", ").append(NameResolver2.columnText(columns.get(i)));
    }
    if (operands != null && operands.size() > 0) {
      sb.append(" FROM ");
      for (int i = 0; i < operands.size(); i++) {
        sb.append(i == 0 ? "" : ", ").append(NameResolver2.tableText(operands.get(i)));
      }
    }
    if (condition != null) {
      sb.append(" WHERE ").append(condition);
    }
    if (groupBy != null && groupBy.size() > 0) {
      sb.append(" GROUP BY ").append(join(groupBy));
    }
    if (having != null) {
      sb.append(" HAVING ").append(having);
    }
    if (orderBy != null && orderBy.size() > 0) {
      sb.append(" ORDER BY ").append(join(orderBy));
    }
    if (!top && limit >= 0) {
      sb.append(" LIMIT ").append(limit);
    }
    if (offset >= 0) {
      sb.append(" OFFSET ").append(offset);
    }
    return sb.toString();
  }
}
