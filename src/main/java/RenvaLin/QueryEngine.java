/*
 * Declares what a query engine offers over numbered blocks of rows. It covers reading and setting
 * each block's columns and registering, loading, selecting and removing blocks. It also covers
 * reading cell ranges, skipping rows, fetching a column value at an offset and opening result
 * cursors. Beyond that it tracks per-subquery state, column aliases, computed columns, the column
 * list and joins, and exposes a flush step. Several members declare Exception, so callers must
 * handle failures from loading, fetching and flushing.
 */
package RenvaLin;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public interface QueryEngine {
    List<QualifiedName> getColumnsAt(int block);
    
    List<QueryColumn> getAllColumns() throws Exception;
    List<QueryColumn> getSelectColumns();
    List<QueryColumn> getGroupColumns();
    List<List<QueryColumn>> getGroupLists();
    
    int getBlockCount();
    
    Context getContext();
    List<CellRange> readRange(String addressRef) throws Exception;
    
    void skipRows(int rows, int limit) throws Exception;
    FetchedValue fetchValue(QualifiedName column, int offset) throws Exception;
    ResultCursor openCursor(boolean dataOnly, QualifiedName c, Capabilities caps) throws Exception;
    
    AbstractBlockState applyColumns(AbstractBlockState target, QualifiedName from, String[] groups) throws Exception;
    void setColumnsAt(int block, List<QualifiedName> columns);
    void setBatched(boolean isBatched);
    void registerTables(TreeMap<String, TableBlock> initBlocks, boolean dynamicQuery);
    void loadBlock(boolean dynamicQuery, boolean isDefault, List<QualifiedName> dynamicVirtualColumns, Hashtable<String, List<ColumnInfo>> metaToColMap, ColumnInfo[] hciMeta, int expectedRowCount) throws Exception;
    void removeBlock(int index);
    void selectBlock(int index);

    void addColumn(QualifiedName column) throws Exception;
    boolean hasColumn(QualifiedName column);
    void attachState(AbstractBlockState sq, SubqueryState d);
    SubqueryState getState(AbstractBlockState sq);
    void setAlias(QualifiedName c, String value);
    boolean isComputed(QualifiedName column);
    void setColumnList(ColumnList<Column> cols);
    void setJoins(List<JoinInfo> joins);
    void flush() throws Exception;
}
