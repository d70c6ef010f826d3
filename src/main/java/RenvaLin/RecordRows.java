package RenvaLin;

import java.util.List;

/**
 * Rows held in memory as records (the output of an operation or a system
 * table): the value of a column is the record's attribute of the column's name.
 */
public class RecordRows implements EvalRow {
  private final ColumnInfo[] columns;
  private final List<AttributeReader> records;
  private int index = -1;

  public RecordRows(ColumnInfo[] columns, List<AttributeReader> records) {
    this.columns = columns;
    this.records = records;
  }

  @Override
  public boolean next() {
    if (index < records.size()) {
      index++;
    }
    return index < records.size();
  }

  @Override
  public boolean previous() {
    if (index >= 0) {
      index--;
    }
    return index >= 0;
  }

  @Override
  public boolean moveTo(int row) {
    if (row < -1 || row > records.size()) {
      return false;
    }
    index = row;
    return row >= 0 && row < records.size();
  }

  @Override
  public boolean isAfterLast() {
    return index >= records.size();
  }

  @Override
  public int getRowIndex() {
    return index;
  }

  @Override
  public int getRowCount() {
    return records.size();
  }

  @Override
  public Object getValue(int column) throws Exception {
    if (index < 0 || index >= records.size()) {
      throw new ProviderException("RecordRows", "There is no current row.");
    }
    return records.get(index).get(columns[column].getName());
  }

  @Override
  public ColumnInfo[] getColumns() {
    return columns;
  }

  @Override
  public void close() {
    index = records.size();
  }
}
