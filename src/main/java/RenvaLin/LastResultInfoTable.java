package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * System table giving access to the columns and rows of the last result.
 */

class LastResultInfoTable extends AbstractSysTable {

	public LastResultInfoTable() throws Exception {
		super("sys_lastresultinfo");
	}

	@Override
	public void initColumns() throws Exception {
                // No metadata to read
	}       

	@Override
	public ColumnInfo[] getColumns(ResultSource appContext) {
		// appContext must be a ResultSourceImpl; the columns come from the connection's result
		// store.
		List cols = ((ResultSourceImpl)appContext).getConnection().getResultStore()
															.getColumns();
		return (ColumnInfo[])cols.toArray(new ColumnInfo[cols.size()]);
	}       

	/** implement the execution, returning any AttributeMaps */
	@Override
	public List<AttributeReader> execute(ResultSource appContext, AbstractBlockState statement, FieldSpec spec) throws Exception {
		List results = ((ResultSourceImpl)appContext).getConnection().getResultStore()
																	.getRows("LastResultInfo");

		// When nothing has been stored, an empty list is returned instead of null.
		if (results == null) 
			results = new ArrayList<AttributeReader>();

		return results;
	}
}
