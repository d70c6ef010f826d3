/*
 * Declares what a cell context must provide on top of ToggleOptions: its qualified table and
 * column name, start and end references and range, row and column metadata setters, visitor
 * traversal, copying from another context, and creation of next or child contexts at some depth.
 */
package RenvaLin;

public interface CellContext extends ToggleOptions {
  QualifiedName getTableInfo();

  void setTableInfo(QualifiedName table);

  String getColumnName();

  Expression2 getStartRef();

  Expression2 getEndRef();

  boolean isEmpty();

  void setRowIndex(int rowNumber);

  int getColumnCount();

  void setColumnMeta(int index, ColumnInfo column);

  void visit(NodeVisitor visitor);

  void copyFrom(CellContext source) throws Exception;

  void setFlag(boolean handle);

  CellContext nextContext() throws Exception;

  CellContext childContext(int flags, RangeModel.Area.Range column) throws Exception;

  int getDepth();

  RangeModel.Area.Range getRange();

  StringBuilder appendTo(StringBuilder to) throws Exception;
}
