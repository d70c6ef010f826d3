package RenvaLin;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model of grouped rows (RowEntries): two columns, the name
 * and the value; a group's heading shows its title in the first column.
 * ShadedCellRenderer shades the heading rows.
 */
class RowTableModel extends AbstractTableModel {
  private final String[] columnNames;
  private final RowEntries entries;

  public RowTableModel(RowEntries entries, String nameColumn, String valueColumn) {
    this.entries = entries;
    this.columnNames = new String[] { nameColumn, valueColumn };
  }

  /** The row at the index: a RowEntries.GroupRow or a RowEntries.ValueRow. */
  public Object getRow(int row) {
    return entries.get(row);
  }

  @Override
  public int getRowCount() {
    return entries.size();
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Object getValueAt(int row, int column) {
    Object r = entries.get(row);
    if (r instanceof RowEntries.GroupRow) {
      return column == 0 ? ((RowEntries.GroupRow) r).getTitle() : "";
    }
    RowEntries.ValueRow v = (RowEntries.ValueRow) r;
    return column == 0 ? v.getName() : v.getValue();
  }
}
