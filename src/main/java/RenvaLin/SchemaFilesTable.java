package RenvaLin;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * sys_schema_files: the schema files (.rsd) in the folder of the Location
 * property.
 */
class SchemaFilesTable extends AbstractSysTable {
  public SchemaFilesTable() {
    super("sys_schema_files");
  }

  @Override
  public void initColumns() throws Exception {
    columnOffset = 4;
    columnDefs = new ColumnBuilder[0];
    columns = new ColumnInfo[columnOffset + columnDefs.length];
    columns[0] = createColumn(0, "FileName", 512);
    columns[1] = createColumn(1, "FilePath", 2000);
    columns[2] = createBigIntColumn(2, "Size");
    columns[3] = createTimestampColumn(3, "LastModified");
    super.initColumns();
  }

  @Override
  public List<AttributeReader> execute(ResultSource source, AbstractBlockState state, FieldSpec spec) throws Exception {
    String location = ((ResultSourceImpl) source).getConnection().get("Location");
    ReferenceResult fileName = resolveReference(state, "FileName", spec);
    List<AttributeReader> rows = new ArrayList<AttributeReader>();
    File[] files = StringUtil.isEmpty(location) ? null : new File(location).listFiles();
    if (files == null) {
      return rows;
    }
    Arrays.sort(files);
    for (File f : files) {
      if (!f.isFile() || !f.getName().toLowerCase().endsWith(".rsd") || !accepts(fileName, f.getName())) {
        continue;
      }
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      row.set(0, f.getName());
      row.set(1, f.getAbsolutePath());
      row.set(2, String.valueOf(f.length()));
      row.set(3, new Timestamp(f.lastModified()).toString());
      rows.add(toRow(row));
    }
    return rows;
  }
}
