package RenvaLin;

/**
 * A query of the changes of a table since a version, built in the SQL of the database it runs on
 * (ChangeTrackingSelect: SQL Server CHANGETABLE; VersionsQueryBuilder: Oracle flashback
 * VERSIONS). evaluate takes a prepared SELECT of the table: the table is its table, the version
 * the value its condition compares the version column with (version > 5, version = @v; 0 when
 * it has none), and the columns those of the table in the database.
 */
abstract class SelectBase implements ChangeTrackingAware {
  protected final SelectContext context;

  /** The table and the versions between which changes are read (endVersion MAXVALUE: to the newest). */
  static class ChangeRef {
    public String tableName;
    public String version;
    public String endVersion = "MAXVALUE";

    public ChangeRef(String tableName, String version) {
      this.tableName = tableName;
      this.version = version;
    }
  }

  public SelectBase(SelectContext context) {
    this.context = context;
  }

  /** The query of the changes of the table of ref after its version, with the columns given. */
  protected abstract String buildQuery(ChangeRef ref, ColumnInfo[] columns);

  /** The SQL for the statement of the row (and its parameter values). */
  public String buildQuery(Row row, FieldSpec spec) throws Exception {
    JdbcProvider db = context.getDatabase();
    Node node = row.getStatement().getNode();
    QualifiedName table = node.getTableName();
    ChangeRef ref = new ChangeRef(db.formatTableName(table), findVersion(node.getCondition(), spec));
    ColumnInfo[] columns = db.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
    if (columns == null || columns.length == 0) {
      throw new ProviderException("ChangeTracking", "The table " + table.getTable() + " does not exist.");
    }
    return buildQuery(ref, columns);
  }

  @Override
  public EvalRow evaluate(Row row, FieldSpec spec) throws Exception {
    String sql = buildQuery(row, spec);
    return context.getDatabase().execute(new Selector(new QueryStatement2(sql, null, StatementType.SELECT), Selector.QUERY), null, 0);
  }

  private String findVersion(ExpressionPart condition, FieldSpec spec) {
    if (condition instanceof LogicalExpr) {
      String v = findVersion(((LogicalExpr) condition).getLeft(), spec);
      return v != null && !v.equals("0") ? v : findVersion(((LogicalExpr) condition).getRight(), spec);
    }
    if (condition instanceof ComparisonExpr) {
      ComparisonExpr c = (ComparisonExpr) condition;
      CompareOperator op = c.getOperator();
      if (c.getLeft() instanceof ColumnDef && context.getVersionColumn().equalsIgnoreCase(((ColumnDef) c.getLeft()).getName())
          && (op == CompareOperator.EQUAL || op == CompareOperator.BIGGER || op == CompareOperator.BIGGER_EQUAL)
          && c.getRight() instanceof FormulaValue2) {
        FormulaValue2 v = (FormulaValue2) c.getRight();
        Object value = null;
        if (v.isParameter() && !v.isConstant()) {
          Parameter p = ConfigValidator.findParameter(spec, v.getName() == null ? String.valueOf(v.getIndex()) : v.getName());
          value = p != null ? p.getValue() : spec != null && v.getIndex() > 0 && v.getIndex() <= spec.size() ? spec.get(v.getIndex() - 1) : null;
        } else if (v.isConstant()) {
          value = v.getValue().getValue();
        }
        if (value != null) {
          String text = String.valueOf(value);
          if (!text.matches("-?\\d+")) {
            throw new IllegalArgumentException("The version " + text + " is not a whole number.");
          }
          return text;
        }
      }
    }
    return "0";
  }
}
