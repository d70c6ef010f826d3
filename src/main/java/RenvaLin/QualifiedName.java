package RenvaLin;

/**
 * The name of a table as a statement gives it: catalog, schema and table,
 * with the alias the statement gives it.
 */
public class QualifiedName {
  private final String catalog;
  private final String schema;
  private final String table;
  private final String alias;

  public QualifiedName(String table) {
    this(null, null, table, null);
  }

  public QualifiedName(String catalog, String schema, String table) {
    this(catalog, schema, table, null);
  }

  public QualifiedName(String catalog, String schema, String table, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.table = table;
    this.alias = alias;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  public String getAlias() {
    return alias;
  }

  public boolean hasSchema() {
    return !StringUtil.isEmpty(schema);
  }

  public boolean hasAlias() {
    return !StringUtil.isEmpty(alias);
  }

  private QualifiedName qualifier;
  private JoinSpec join;
  private String columnName;

  /** The name this one is qualified by (the inner name of a nested reference), or null. */
  public QualifiedName getQualifier() {
    return qualifier;
  }

  public void setQualifier(QualifiedName qualifier) {
    this.qualifier = qualifier;
  }

  public boolean hasQualifier() {
    return qualifier != null;
  }

  /** The join of this table with the next (JOIN next ON condition), or null. */
  public JoinSpec getJoin() {
    return join;
  }

  public void setJoin(JoinSpec join) {
    this.join = join;
  }

  public boolean hasJoin() {
    return join != null;
  }

  /** The column of the table the name stands for in a join (its key), or null. */
  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  private Node query;

  /** The query of a derived table ((SELECT ...) AS alias in FROM), or null for a table of the source. */
  public Node getQuery() {
    return query;
  }

  public void setQuery(Node query) {
    this.query = query;
  }

  /** Gives this table to the collector (which follows its joins when its policy says so). */
  public void collectTables(SqlTableCollector collector) throws Exception {
    collector.collect(this);
  }

  /** The name as catalog.schema.table, each part in brackets, without the parts not given. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema, table }) {
      if (StringUtil.isEmpty(part)) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append('[').append(StringUtil.replace(part, "]", "]]")).append(']');
    }
    return sb.toString();
  }
}
