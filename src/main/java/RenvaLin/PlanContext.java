package RenvaLin;

import java.sql.Types;

/**
 * The context of one column of a query plan (a cell context): the table and column it is of, the
 * range it covers, the row it is at, the metadata of its columns, its depth in the plan and the
 * context it was made in. As a value it is the name of its column.
 */
class PlanContext implements CellContext {
  private QualifiedName table;
  private final String column;
  private final PlanContext parent;
  private final RangeModel.Area.Range range;
  private ColumnInfo[] columnMeta;
  private int rowIndex = -1;
  private boolean flag;

  public PlanContext(QualifiedName table, String column, PlanContext parent, RangeModel.Area.Range range, int columns) {
    this.table = table;
    this.column = column;
    this.parent = parent;
    this.range = range;
    this.columnMeta = new ColumnInfo[Math.max(0, columns)];
  }

  @Override
  public QualifiedName getTableInfo() {
    return table;
  }

  @Override
  public void setTableInfo(QualifiedName table) {
    this.table = table;
  }

  @Override
  public String getColumnName() {
    return column;
  }

  @Override
  public Expression2 getStartRef() {
    return range == null ? null : new FormulaValue2(ValueType.STRING, range.toString().split(":")[0]);
  }

  @Override
  public Expression2 getEndRef() {
    String[] parts = range == null ? null : range.toString().split(":");
    return parts == null || parts.length < 2 ? null : new FormulaValue2(ValueType.STRING, parts[1]);
  }

  @Override
  public boolean isEmpty() {
    return column == null && table == null;
  }

  @Override
  public void setRowIndex(int rowNumber) {
    rowIndex = rowNumber;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  @Override
  public int getColumnCount() {
    return columnMeta.length;
  }

  @Override
  public void setColumnMeta(int index, ColumnInfo column) {
    if (index >= columnMeta.length) {
      ColumnInfo[] grown = new ColumnInfo[index + 1];
      System.arraycopy(columnMeta, 0, grown, 0, columnMeta.length);
      columnMeta = grown;
    }
    columnMeta[index] = column;
  }

  @Override
  public void visit(NodeVisitor visitor) {
    try {
      visitor.visit(this);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void copyFrom(CellContext source) throws Exception {
    table = source.getTableInfo();
    for (int i = 0; source instanceof PlanContext && i < ((PlanContext) source).columnMeta.length; i++) {
      setColumnMeta(i, ((PlanContext) source).columnMeta[i]);
    }
  }

  @Override
  public void setFlag(boolean handle) {
    flag = handle;
  }

  public boolean getFlag() {
    return flag;
  }

  /** The context of the next column: none after this one. */
  @Override
  public CellContext nextContext() throws Exception {
    return null;
  }

  @Override
  public CellContext childContext(int flags, RangeModel.Area.Range column) throws Exception {
    return new PlanContext(table, this.column, this, column, columnMeta.length);
  }

  @Override
  public int getDepth() {
    return parent == null ? 0 : parent.getDepth() + 1;
  }

  @Override
  public RangeModel.Area.Range getRange() {
    return range;
  }

  @Override
  public StringBuilder appendTo(StringBuilder to) throws Exception {
    if (table != null) {
      to.append(table).append('.');
    }
    return to.append(column == null ? "*" : NameResolver2.quote(column));
  }

  @Override
  public Object getValue() {
    return column;
  }

  @Override
  public int getType() {
    return Types.VARCHAR;
  }

  @Override
  public boolean isNull() {
    return column == null;
  }

  @Override
  public int compare(Evaluator other, Context context) {
    return context.compare(this, other);
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public ColumnInfo getHeader(int row, int column) {
    return column >= 0 && column < columnMeta.length ? columnMeta[column] : null;
  }

  @Override
  public boolean isValid() {
    return !isEmpty();
  }

  @Override
  public boolean usesHeaderRow() {
    return false;
  }

  @Override
  public boolean usesStrictMode() {
    return false;
  }
}
