package RenvaLin;

import java.util.Hashtable;

/**
 * The context SQL expressions are evaluated in for one statement: it compiles the function calls of
 * the statement, converts values and holds the statement's constants and the resources to release
 * when it closes.
 */
abstract class EvalContext implements EvalContext2 {
  private final Converter converter = new Converter();

  /** Objects kept for the statement; ThrowingAction entries are run on close by FormulaContext. */
  protected Hashtable<String, Object> resources = new Hashtable<String, Object>();

  /** Date and time constants (CURRENT_DATE, ...), filled on first use. */
  protected Hashtable<String, Object> constants;

  /** Whether date-time strings from the source are accepted for date columns. */
  protected boolean acceptDateTimeString;

  /** The function definition a function call of the statement runs. */
  public abstract FunctionDefinition compile(FunctionCall call) throws Exception;

  /** The connection the statement runs on. */
  public abstract ConnectionBase getDatabase();

  @Override
  public Converter getConverter() {
    return converter;
  }

  /** What type resolution needs to know of the source (null when nothing). */
  public Object getSheetInfo() {
    return null;
  }

  public Hashtable<String, Object> getConstants() {
    if (constants == null) {
      constants = new Hashtable<String, Object>();
    }
    return constants;
  }

  public boolean isAcceptDateTimeString() {
    return acceptDateTimeString;
  }

  /** The resolver of function names, null when the statement has none of its own. */
  public FunctionResolver getFunctionResolver() {
    return null;
  }

  /** The resolver for constant values of the statement, null when values are taken as they are. */
  public DataResolver getResolver() {
    return null;
  }

  /** The resolver for values read from the source, null when values are taken as they are. */
  public DataResolver getAltResolver() {
    return null;
  }

  // ---- the rows the statement reads

  private ColumnResolverBase columnResolver;
  private ColumnInfo[] columns;
  private EvalContext outer;
  private EvalRow currentRow;
  private final java.util.IdentityHashMap<Column, ColumnInfo> resolved = new java.util.IdentityHashMap<Column, ColumnInfo>();

  /** The columns of the rows the statement reads, and the resolver that finds a column reference among them. */
  public void setColumnResolver(ColumnResolverBase resolver, ColumnInfo[] columns) {
    this.columnResolver = resolver;
    this.columns = columns;
    resolved.clear();
  }

  public ColumnResolverBase getColumnResolver() {
    return columnResolver;
  }

  /** The columns of the rows the statement reads (each at its index in a row), or null. */
  public ColumnInfo[] getColumns() {
    return columns;
  }

  /** The context of the query around this one (a subquery's), or null. */
  public EvalContext getOuter() {
    return outer;
  }

  public void setOuter(EvalContext outer) {
    this.outer = outer;
  }

  /** The row being evaluated, which subqueries read the columns of this query from. */
  public EvalRow getEvaluatedRow() {
    return currentRow;
  }

  public void setEvaluatedRow(EvalRow currentRow) {
    this.currentRow = currentRow;
  }

  /**
   * The column of the rows the statement reads that a column reference stands for, or null when
   * the rows have none of the name. A reference qualified by a table (t.col) is looked up among the
   * columns of that table; an unqualified one among all, and a name two tables have is an error.
   */
  public ColumnInfo resolveColumn(Column column) throws Exception {
    if (columnResolver == null || column == null) {
      return null;
    }
    if (resolved.containsKey(column)) {
      return resolved.get(column);
    }
    ColumnInfo info = columnResolver.resolveColumn(column.getTable(), column);
    if (info == null && column.getTable() == null && columns != null) {
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].getName().equalsIgnoreCase(column.getName())) {
          if (info != null) {
            throw Messages.create("Formula", "The column name {0} is ambiguous.", new Object[] { column.getName() });
          }
          info = columns[i];
        }
      }
    }
    resolved.put(column, info);
    return info;
  }

  /** The column a custom function of the source stands for, or null when the call is evaluated here. */
  public ColumnInfo resolveFunction(Column ref) throws Exception {
    return null;
  }

  private boolean correlated;

  /** Whether the statement read a column of the query around it (then it is evaluated again for each of its rows). */
  public boolean isCorrelated() {
    return correlated;
  }

  public void setCorrelated(boolean correlated) {
    this.correlated = correlated;
  }

  /** Whether the source computed the call already, so that its value is a column of the rows read. */
  public boolean isSourceResolved(FunctionCall call) {
    return false;
  }

  /** Releases the statement's resources. */
  public void close() {
    resources.clear();
  }
}
