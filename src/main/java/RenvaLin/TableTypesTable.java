/*
 * System table sys_tableTypes listing the table and view types a connection reports. initColumns
 * fixes two VARCHAR columns, Name and Type. execute reads the connection's type list through the
 * result source and emits one row per table type tagged TABLE, then one row per view type tagged
 * VIEW. When the connection gives no list, it falls back to plain TABLE and VIEW.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class TableTypesTable
  extends AbstractSysTable
{
  public TableTypesTable()
    throws Exception
  {
    super("sys_tableTypes");
  }
  
  @Override
  public void initColumns()
    throws Exception
  {
    // No column definitions follow the fixed ones, so columns holds exactly two entries, at
    // indices 0 and 1.
    columnOffset = 2;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    // Each name argument is normalized only when settings.localizeNames is set, and the table's
    // own name fills both table-name slots.
    columns[0] = new ColumnFactory(0, settings.localizeNames ? StringUtil.normalize("CData") : "CData", settings.localizeNames ? StringUtil.normalize("Excel") : "Excel", settings.localizeNames ? StringUtil.normalize(name) : name, settings.localizeNames ? StringUtil.normalize(name) : name, settings.localizeNames ? StringUtil.normalize("Name") : "Name", settings.localizeNames ? StringUtil.normalize("Name") : "Name", java.sql.Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
    columns[1] = new ColumnFactory(1, settings.localizeNames ? StringUtil.normalize("CData") : "CData", settings.localizeNames ? StringUtil.normalize("Excel") : "Excel", settings.localizeNames ? StringUtil.normalize(name) : name, settings.localizeNames ? StringUtil.normalize(name) : name, settings.localizeNames ? StringUtil.normalize("Type") : "Type", settings.localizeNames ? StringUtil.normalize("Type") : "Type", java.sql.Types.VARCHAR, 0, 50, 0, 0, false, false, false, false, false, false, false, null, null, null);
    
    super.initColumns();
  }
  
  @Override
  public List<AttributeReader> execute(ResultSource rs, AbstractBlockState cmd, FieldSpec extraData)
    throws Exception
  {
    String[] tableTypes = null;
    String[] viewTypes = null;
    // rs must be a ResultSourceImpl, or the cast throws ClassCastException.
    ConnectionBase rowArray = ((ResultSourceImpl)rs).getConnection();
    TableTypeList params = rowArray.getTableTypeList();
    if (params != null)
    {
      tableTypes = params.getTableTypes();
      viewTypes = params.getViewTypes();
    }
    else
    {
      tableTypes = new String[] { "TABLE" };
      viewTypes = new String[] { "VIEW" };
    }
    List rows = new ArrayList();
    // For example, table types {TABLE, SYSTEM TABLE} and view types {VIEW} give the rows (TABLE,
    // TABLE), (SYSTEM TABLE, TABLE) and (VIEW, VIEW), in that order.
    for (int i = 0; i < tableTypes.length; i++)
    {
      Vector row = new Vector<String>(columns.length);
      // Values go in column order: the reported type as Name, then its category as Type.
      row.add(tableTypes[i]);
      row.add("TABLE");
      rows.add(new AttributeReader(new EntityContext("",  new RowData(false, columnIndex, row, null)), true));
    }
    for (int i = 0; i < viewTypes.length; i++)
    {
      Vector row = new Vector<String>(columns.length);
      row.add(viewTypes[i]);
      row.add("VIEW");
      rows.add(new AttributeReader(new EntityContext("",  new RowData(false, columnIndex, row, null)), true));
    }
    return rows;
  }
}
