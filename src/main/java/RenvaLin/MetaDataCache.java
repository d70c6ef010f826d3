package RenvaLin;

import java.util.Hashtable;

/**
 * Column metadata cache for one provider; entries are added and never removed.
 */
public class MetaDataCache {

  /** The cache. (Key = table.column[@schema[@catalog]], in lower case) */
  private Hashtable<String, ColumnInfo> cache = new Hashtable<String, ColumnInfo>();

  /** The provider. */
  private Capabilities source;

  /**
   * @param source the metadata provider
   */
  public MetaDataCache(Capabilities source) {
    this.source = source;
  }

  /**
   * Builds the key up to table level.
   *
   * @param cellContext
   *            the cell context
   *
   * @return the key (case-insensitive)
   */
  private String buildTableKey(CellContext cellContext) {
    // Key format is table.column[@schema[@catalog]], lowercased, and catalog appears only when
    // schema does. For example, Orders.Id in schema dbo gives "orders.id@dbo".
    QualifiedName tr = cellContext.getTableInfo();
    StringBuilder sb = new StringBuilder(tr.getTable())
        .append(".").append(cellContext.getColumnName());

    String schema = tr.getSchema();
    if (NameUtils.isEmpty(schema)) {
      return sb.toString().toLowerCase();
    }

    sb.append("@").append(schema);
    String catalog = tr.getCatalog();
    if (NameUtils.isEmpty(catalog)) {
      return sb.toString().toLowerCase();
    }

    sb.append("@").append(catalog);
    return sb.toString().toLowerCase();
  }

  /**
   * Builds the key up to column level.
   *
   * @param column
   *            the column
   * @param defaultCatalog
   *            the default catalog name
   * @param defaultSchema
   *            the default schema name
   *
   * @return the key (case-insensitive)
   */
  private String buildColumnKey(ColumnInfo column, String defaultCatalog, String defaultSchema) {
    StringBuilder sb = new StringBuilder(column.getTableName())
        .append(".").append(column.getColumnName());

    // The parts included depend on the requested schema and catalog, not the column's own values,
    // so the key shape matches buildTableKey for the same request.
    if (NameUtils.isEmpty(defaultSchema)) {
      return sb.toString().toLowerCase();
    }

    sb.append("@").append(column.getSchema());
    if (NameUtils.isEmpty(defaultCatalog)) {
      return sb.toString().toLowerCase();
    }

    sb.append("@").append(column.getCatalog());
    return sb.toString().toLowerCase();
  }

  /**
   * Finds the metadata from cache. If not found, then executes the provider.
   *
   * @param cellContext
   *            the cell context
   *
   * @return the metadata
   * @throws Exception
   *             if error occurred.
   */
  public ColumnInfo findMetaData(CellContext cellContext) throws Exception {

    QualifiedName tr = cellContext.getTableInfo();
    // Without table info the provider is not queried and null is returned.
    if (tr == null) {
      return null;
    }

    String key = buildTableKey(cellContext);
    ColumnInfo column = null;

    // A hit may come from an earlier lookup of a sibling column in the same table.
    if (cache.containsKey(key)) {
      column = cache.get(key);

    } else {
      if (DebugLog.enabled) {
        DebugLog.log("[*] Querying meta-data of table '" + tr.getTable() + "'");
      }

      ColumnInfo[] columns = source.listColumns(tr.getCatalog(),
          tr.getSchema(), tr.getTable());

      boolean isDuplicated = false;
      // Every column visited is cached, so later lookups in the same table skip the provider.
      for (ColumnInfo c : columns) {
        String k = buildColumnKey(c, tr.getCatalog(), tr.getSchema());
        cache.put(k, c);

        // Two columns with the same lowercase key make the match ambiguous, and null is returned.
        // No match also yields null.
        if (NameUtils.equalsIgnoreCase(k, key)) {
          if (isDuplicated) {
            // Found two or more candidates
            return null;
          } else {
            // Found first candidate
            column = c;
            isDuplicated = true;
          }
        }
      }
    }

    return column;
  }

}
