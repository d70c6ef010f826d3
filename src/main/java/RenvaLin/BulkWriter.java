package RenvaLin;

import java.sql.ResultSet;

/** Writes many rows into one table of a database in one bulk operation (SQL Server: SQLServerBulkCopy). */
public interface BulkWriter {
  void setTable(QualifiedName tableName) throws Exception;

  /** The columns written, by name (null: all, in order). */
  void setColumns(ColumnInfo[] columns);

  ColumnInfo[] getColumns();

  /** The table as the database names it. */
  String getTableName() throws Exception;

  void write(ResultSet resultSet) throws Exception;
}
