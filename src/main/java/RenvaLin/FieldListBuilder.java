package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the answer of COM_FIELD_LIST: the argument is the table name, a NUL, then an optional
 * wildcard (LIKE pattern) for the column names. The table is found among the database's tables
 * ignoring case; a table that is not there is the MySQL error 1146.
 */
final class FieldListBuilder {
  private final ServerSession session;
  private String database;
  private String table = "";
  private String wildcard;
  private TableInfo[] tables = new TableInfo[0];

  public FieldListBuilder(ServerSession session) {
    this.session = session;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  /** The command's argument: "table\0wildcard". */
  public void setTable(String argument) {
    String text = argument == null ? "" : argument;
    int nul = text.indexOf('\0');
    table = nul < 0 ? text : text.substring(0, nul);
    String rest = nul < 0 ? "" : text.substring(nul + 1);
    if (rest.endsWith("\0")) {
      rest = rest.substring(0, rest.length() - 1);
    }
    wildcard = StringUtil.isEmpty(rest) ? null : rest;
  }

  public void setTables(TableInfo[] tables) {
    this.tables = tables == null ? new TableInfo[0] : tables;
  }

  public Object build() throws Exception {
    TableInfo found = null;
    for (TableInfo t : tables) {
      if (t.getName().equalsIgnoreCase(table)) {
        found = t;
        break;
      }
    }
    if (found == null) {
      throw new ProviderException("NoSuchTable", Messages.format("Table '{0}.{1}' doesn't exist", database, table));
    }
    ColumnInfo[] columns = session.getMetadata().getDatabase(database).metadata.getColumns(null, null, found.getName());
    List<ColumnInfo> matching = new ArrayList<ColumnInfo>();
    for (ColumnInfo c : columns) {
      if (wildcard == null || StringUtil.matches(wildcard, c.getName())) {
        matching.add(c);
      }
    }
    return new FieldListResult(found.getName(), matching.toArray(new ColumnInfo[0]));
  }
}
