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

  /** A derived table: the query, known by the alias. */
  public QualifiedName(Node query, String alias) {
    this(null, null, alias, alias);
    this.query = query;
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

  private QualifiedName nestedTable;

  /**
   * A table whose rows are those of a chain of joined tables, known by a name ((a JOIN b ON ...)
   * AS name, as a query planner makes it: TableRewriter), with the join to the next table.
   */
  public QualifiedName(String catalog, String schema, String table, String alias, JoinSpec join, QualifiedName nestedTable) {
    this(catalog, schema, table, alias);
    this.join = join;
    this.nestedTable = nestedTable;
  }

  /** The first table of the chain of joins the name stands for, or null. */
  public QualifiedName getNestedTable() {
    return nestedTable;
  }

  public void setNestedTable(QualifiedName nestedTable) {
    this.nestedTable = nestedTable;
  }

  /** Whether the name is a derived table ((SELECT ...) AS alias). */
  public boolean isDerived() {
    return query != null;
  }

  /** Whether the name is of a temporary table the driver keeps itself (#name). */
  public boolean isLocal() {
    return table != null && table.startsWith("#");
  }

  private TableRef crossApply;

  /** The table-valued functions applied to this table (CROSS APPLY f(...) AS a), the first of the chain, or null. */
  public TableRef getCrossApply() {
    return crossApply;
  }

  public void setCrossApply(TableRef crossApply) {
    this.crossApply = crossApply;
  }

  public boolean hasCrossApply() {
    return crossApply != null;
  }

  /** A copy of the name with the catalog, schema and table given; its alias, joins and query kept. */
  public QualifiedName rename(String catalog, String schema, String table) {
    QualifiedName r = new QualifiedName(catalog, schema, table, alias);
    r.qualifier = qualifier;
    r.join = join;
    r.columnName = columnName;
    r.query = query;
    r.crossApply = crossApply;
    r.nestedTable = nestedTable;
    return r;
  }

  /** A copy of the name with the join given in place of its own. */
  public QualifiedName withJoin(JoinSpec join) {
    QualifiedName r = rename(catalog, schema, table);
    r.join = join;
    return r;
  }

  /** A copy of the name with the table-valued functions given applied in place of its own. */
  public QualifiedName withCrossApply(TableRef crossApply) {
    QualifiedName r = rename(catalog, schema, table);
    r.crossApply = crossApply;
    return r;
  }

  /** The catalog, schema and table given, each between the open and close characters: [s].[t]. */
  public String toQuotedString(char open, char close) {
    StringBuilder sb = new StringBuilder();
    for (String part : new String[] { catalog, schema, table }) {
      if (!StringUtil.isEmpty(part)) {
        sb.append(sb.length() > 0 ? "." : "").append(open).append(part).append(close);
      }
    }
    return sb.toString();
  }

  /** Whether the name is a table name alone: no catalog or schema, no query, no join. */
  public boolean isBare() {
    return StringUtil.isEmpty(catalog) && StringUtil.isEmpty(schema) && query == null && join == null;
  }

  /** Whether the name names a table (it has a table part, or is a derived table). */
  public boolean isTable() {
    return !StringUtil.isEmpty(table) || query != null;
  }

  /** Whether the name names a schema only (catalog.schema, without a table). */
  public boolean isSchema() {
    return StringUtil.isEmpty(table) && query == null && !StringUtil.isEmpty(schema);
  }

  /** Whether the name stands for a table the engine makes (a derived table, DUAL, a system table sys_...). */
  public boolean isVirtual() {
    return query != null || ("DUAL".equalsIgnoreCase(table) && StringUtil.isEmpty(schema))
        || (table != null && table.regionMatches(true, 0, "sys_", 0, 4));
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
