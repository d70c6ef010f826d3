package RenvaLin;

/**
 * Finds the metadata of the columns of a statement among the columns of its
 * tables.
 */
abstract class ColumnResolverBase {
  /** The column the column of the statement stands for in the table, or null when there is none. */
  public abstract ColumnInfo resolveColumn(QualifiedName table, Column column) throws Exception;
}
