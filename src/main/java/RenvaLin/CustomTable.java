package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A table the server defines itself: its columns and rows, given whole (the session's variables ...). */
class CustomTable extends MetadataReaderBase {
  private final List<?> rows;

  public CustomTable(ColumnInfo[] columns, List<?> rows) {
    super(null, columns);
    this.rows = rows == null ? new ArrayList<Object>() : rows;
  }

  /** The VARIABLE_NAME and VARIABLE_VALUE rows of the variables (SESSION_VARIABLES). */
  public static CustomTable variables(Map<String, String> variables) {
    ColumnInfo[] columns = { InformationSchemaTables.column(0, "SESSION_VARIABLES", "VARIABLE_NAME", Types.VARCHAR, 64),
        InformationSchemaTables.column(1, "SESSION_VARIABLES", "VARIABLE_VALUE", Types.VARCHAR, 2048) };
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Map.Entry<String, String> e : variables.entrySet()) {
      rows.add(new Object[] { e.getKey(), e.getValue() });
    }
    return new CustomTable(columns, rows);
  }

  @Override
  public EvalRow execute() throws Exception {
    return new DefaultOutcome(context, rows, columns);
  }
}
