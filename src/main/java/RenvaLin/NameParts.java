package RenvaLin;

/**
 * The schema and table a query of a metadata table is about: read from the equalities of its WHERE
 * (TABLE_SCHEMA = 'db' AND TABLE_NAME = 't', or the other schema and table columns of the tables).
 */
final class NameParts {
  private static final String[] SCHEMA_COLUMNS = { "TABLE_SCHEMA", "SCHEMA_NAME", "ROUTINE_SCHEMA",
      "CONSTRAINT_SCHEMA", "SPECIFIC_SCHEMA", "TRIGGER_SCHEMA", "INDEX_SCHEMA", "Db" };
  private static final String[] TABLE_COLUMNS = { "TABLE_NAME", "SPECIFIC_NAME", "ROUTINE_NAME" };

  private final String name;
  private String schema;
  private String table;

  /** The parts of the metadata table of the name. */
  public NameParts(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  /** Reads the schema and table the statement's WHERE asks for (ANDed equalities with a literal). */
  public void read(AbstractBlockState statement) {
    if (statement != null) {
      read(statement.getCondition());
    }
  }

  private void read(Object condition) {
    if (condition instanceof LogicalExpr) {
      String text = condition.toString().toUpperCase();
      if (text.contains(" OR ") || text.startsWith("NOT")) {
        return;
      }
      for (Expression2 child : ((LogicalExpr) condition).getChildren()) {
        read(child);
      }
      return;
    }
    if (!(condition instanceof ComparisonExpr) || ((ComparisonExpr) condition).getOperator() != CompareOperator.EQUAL) {
      return;
    }
    java.util.List<Expression2> sides = ((ComparisonExpr) condition).getChildren();
    if (sides.size() != 2 || !(sides.get(0) instanceof ColumnDef) || !(sides.get(1) instanceof FormulaValue2)
        || !((FormulaValue2) sides.get(1)).isConstant()) {
      return;
    }
    String column = ((ColumnDef) sides.get(0)).getName();
    Object value = ((FormulaValue2) sides.get(1)).getValue().getValue();
    if (value == null) {
      return;
    }
    for (String c : SCHEMA_COLUMNS) {
      if (c.equalsIgnoreCase(column)) {
        schema = value.toString();
      }
    }
    for (String c : TABLE_COLUMNS) {
      if (c.equalsIgnoreCase(column)) {
        table = value.toString();
      }
    }
  }
}
