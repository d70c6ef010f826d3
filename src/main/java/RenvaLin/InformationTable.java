package RenvaLin;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * sys_information: the driver, the data source it reads and where it runs.
 */
class InformationTable extends AbstractSysTable {
  public InformationTable() {
    super("sys_information");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 5;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "Product", 255);
    columns[1] = createColumn(1, "Version", 50);
    columns[2] = createColumn(2, "Datasource", 255);
    columns[3] = createColumn(3, "Location", 2000);
    columns[4] = createColumn(4, "Environment", 255);
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    ConnectionBase conn = ((ResultSourceImpl) source).getConnection();
    DatabaseMetaData md = conn.getMetaData();
    Vector row = new Vector(columns.length);
    row.setSize(columns.length);
    row.set(0, md.getDriverName());
    row.set(1, md.getDriverVersion());
    row.set(2, md.getDatabaseProductName());
    row.set(3, StringUtil.defaultIfEmpty(conn.get("URI"), conn.get("ExcelFile")));
    row.set(4, "Java " + System.getProperty("java.version") + "; " + System.getProperty("os.name"));
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    rows.add(toRow(row));
    return rows;
  }
}
