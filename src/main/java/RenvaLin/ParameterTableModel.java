package RenvaLin;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The parameter grid of DefineTableDialog: one row per parameter of the
 * chosen procedure, its display name (with * when required) and the value the
 * user enters, which is kept in the ColumnSpec. Only the value column is
 * editable; a boolean parameter takes true/false.
 */
class ParameterTableModel extends AbstractTableModel {
  private final ArrayList<ColumnSpec> parameters;

  public ParameterTableModel(ArrayList<ColumnSpec> parameters) {
    this.parameters = parameters == null ? new ArrayList<ColumnSpec>() : parameters;
  }

  /** The parameter shown in the row. */
  public ColumnSpec getRowAt(int row) {
    return parameters.get(row);
  }

  @Override
  public int getRowCount() {
    return parameters.size();
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return column == 1;
  }

  @Override
  public Object getValueAt(int row, int column) {
    ColumnSpec p = parameters.get(row);
    return column == 0 ? p.getDisplayName() : p.getValue();
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    if (column != 1) {
      return;
    }
    ColumnSpec p = parameters.get(row);
    if (p.getValueClass() == Boolean.TYPE && !(value instanceof Boolean)) {
      value = Boolean.valueOf(StringUtil.equalsIgnoreCase(value == null ? null : value.toString().trim(), "true"));
    }
    p.setValue(value);
    fireTableCellUpdated(row, column);
  }
}
