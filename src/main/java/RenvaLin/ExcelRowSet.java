/*
 * An EvalRow whose columns and rows are set from outside and can be reset.
 */
package RenvaLin;

import java.util.List;

interface ExcelRowSet extends EvalRow {
   void setColumns(ColumnInfo[] columns);

   void setRows(List<CellRowList> rows);

   boolean isEmpty();

   void reset();
}
