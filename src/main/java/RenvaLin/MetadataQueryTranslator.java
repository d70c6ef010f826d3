package RenvaLin;

/**
 * Translates the queries of metadata views (SELECT * FROM ASYS_TABLES, ASYS_TABLECOLUMNS...) into SQL
 * over the catalog tables that hold them (asys_tables, asys_tablecolumns...). Table and view types come
 * from the connection's table type list (TABLE and VIEW when the provider names none).
 */
abstract class MetadataQueryTranslator {
    protected final ConnectionBase settings;

    protected MetadataQueryTranslator(ConnectionBase settings) {
        this.settings = settings;
        if (settings.getTableTypeList() == null)
            settings.setTableTypeList(new TableTypeList(new String[] { "TABLE" }, new String[] { "VIEW" }));
    }

    /** The SQL of a metadata view query (spacing and case do not matter), or the query itself when it is not one. */
    public String translate(String query) {
        if (query == null)
            return null;
        String sql = getMetadataQuery(query.trim().replaceAll("\\s+", " "));
        return sql == null ? query : sql;
    }

    /** The SQL of the metadata view query, or null when the query is not one. */
    protected abstract String getMetadataQuery(String query);

    /** The types as a list of SQL literals ('TABLE', 'SYSTEM TABLE'); "" for none. */
    protected String getMetadataQuery(String[] types) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; types != null && i < types.length; i++) {
            if (StringUtil.isEmpty(types[i]))
                continue;
            sb.append(sb.length() > 0 ? ", " : "").append('\'').append(types[i].replace("'", "''")).append('\'');
        }
        return sb.toString();
    }
}
