package RenvaLin;

/**
 * A table-valued function a table is joined with by CROSS APPLY (CROSS APPLY STRING_SPLIT(tags, ',')
 * AS s): the call, the alias its rows are known by, the columns it gives (FunctionColumnDef; none when the
 * function names them itself) and the function applied after it, if any.
 */
class TableRef {
  private final FunctionCall function;
  private final String alias;
  private final ColumnList<FunctionColumnDef> columns;
  private final TableRef next;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public TableRef(FunctionCall function, String alias, ColumnList columns, TableRef next) {
    this.function = function;
    this.alias = alias;
    this.columns = columns == null ? new ColumnList<FunctionColumnDef>() : columns;
    this.next = next;
  }

  public FunctionCall getFunction() {
    return function;
  }

  public String getAlias() {
    return alias;
  }

  public ColumnList<FunctionColumnDef> getColumns() {
    return columns;
  }

  public TableRef getNext() {
    return next;
  }
}
