package RenvaLin;

/**
 * A task that gives rows of the columns it was made with: execute() initializes it and creates its
 * rows. source is what it reads from (null when it reads nothing).
 */
abstract class BaseTask extends MetadataReaderBase {
  protected final Object source;
  protected final ColumnInfo[] columns;

  protected BaseTask(Object source, ColumnInfo[] columns) {
    super(null, columns);
    this.source = source;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  public abstract void initialize() throws Exception;

  public abstract EvalRow createRow() throws Exception;

  public EvalRow execute() throws Exception {
    initialize();
    return createRow();
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }
}
