package RenvaLin;

import java.util.HashMap;
import java.util.List;

/**
 * The columnar way for an operation to write its rows: once enabled, each row
 * is given as a list of values with a map from column names to positions, and
 * becomes the output record of the context (in row mode) until it is flushed.
 */
public class ResultColumns {
  private final Connection2 context;
  private boolean enabled;
  private HashMap<String, Integer> columnMap = new HashMap<String, Integer>();

  public ResultColumns(Connection2 context) {
    this.context = context;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setColumnMap(HashMap columnMap) {
    this.columnMap = columnMap;
  }

  /** Makes the row the output record: each mapped column gets the value at its position. */
  public void addRow(List<?> values) {
    AttributeReader output = context.getOutput();
    output.setRowMode(true);
    output.setColumnIndex(columnMap);
    output.setRowValues(values);
  }
}
