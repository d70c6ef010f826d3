/*
 * Extends TaskHandler with a contract whose signatures cover configuration, a delegate of the same
 * type, column and row-source setup, row filtering and per-row processing, verification and commit
 * with a force flag, and status and report queries; many methods throw checked exceptions.
 */
package RenvaLin;

import java.util.List;

public interface CheckCacheHandler extends TaskHandler {
	void configure(int i, int lastProcessedId, int columnsTotal, int cacheId);
	void setDelegate(CheckCacheHandler delegate);
	HandlerSession getSession();
	void setCheckOnly(boolean checkOnly) throws Exception;
	void setColumns(RowSource rs, int idColumns, ColumnInfo[] columns) throws Exception;
	boolean verify(boolean force) throws Exception;
	List<RowData> filter(List<RowData> inrows) throws Exception;
	List<RowData> getRows() throws Exception;
	int getCount();
	ColumnInfo[] getColumns();
	boolean commit(boolean force) throws Exception;
	boolean hasErrors();
	boolean isDone();
	void setListener(ConnectionHolder listener);
	RowData process(RowData row) throws Exception;
	boolean applyChanges(List<JoinKind> source) throws Exception;
	String getReport() throws Exception;
}
