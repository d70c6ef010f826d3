package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An operation of a sync block of an updategram on one table: a row only after is inserted, a row
 * only before is deleted (the row whose columns have the values before), a row before and after is
 * updated (the columns after set on the row whose columns have the values before). Its SQL takes the
 * values as parameters (@p1, @p2 ... in parameters).
 */
public class SyncOperation {
  public final List<SyncParameter> parameters = new ArrayList<SyncParameter>();
  private final String table;
  private final Map<String, String> before;
  private final Map<String, String> after;

  /** The operation on the table; before or after is null where the block has no such row. */
  public SyncOperation(String table, Map<String, String> before, Map<String, String> after) {
    this.table = table;
    this.before = before;
    this.after = after;
  }

  public String getTable() {
    return table;
  }

  /** The SQL of the operation with the names quoted as the dialect quotes them. */
  public String toSql(SqlDialect dialect) {
    parameters.clear();
    StringBuilder sql = new StringBuilder();
    if (before == null) {
      sql.append("INSERT INTO ").append(dialect.quoteIdentifier(table)).append(" (");
      StringBuilder values = new StringBuilder();
      for (Map.Entry<String, String> c : after.entrySet()) {
        sql.append(values.length() == 0 ? "" : ", ").append(dialect.quoteIdentifier(c.getKey()));
        values.append(values.length() == 0 ? "" : ", ").append(parameter(c.getValue()));
      }
      return sql.append(") VALUES (").append(values).append(')').toString();
    }
    if (after == null) {
      sql.append("DELETE FROM ").append(dialect.quoteIdentifier(table));
    } else {
      sql.append("UPDATE ").append(dialect.quoteIdentifier(table)).append(" SET ");
      int i = 0;
      for (Map.Entry<String, String> c : after.entrySet()) {
        sql.append(i++ == 0 ? "" : ", ").append(dialect.quoteIdentifier(c.getKey())).append(" = ").append(parameter(c.getValue()));
      }
    }
    int i = 0;
    for (Map.Entry<String, String> c : before.entrySet()) {
      sql.append(i++ == 0 ? " WHERE " : " AND ").append(dialect.quoteIdentifier(c.getKey())).append(" = ").append(parameter(c.getValue()));
    }
    return sql.toString();
  }

  private String parameter(String value) {
    SyncParameter p = new SyncParameter("p" + (parameters.size() + 1), "VARCHAR", value);
    parameters.add(p);
    return "@" + p.name;
  }

  /** The SQL of the operation as the engine reads it (its parameters made again). */
  public String getTarget() {
    return toSql(SqlDialect.ANSI);
  }
}
