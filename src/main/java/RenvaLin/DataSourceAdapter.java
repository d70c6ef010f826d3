/*
 * Declares the contract a data source must fulfil: take a source definition string, list tables
 * and columns, load a qualified node with or without its columns, report whether it is read-only,
 * and create, replace or drop tables from a block state. Most of these operations may throw any
 * Exception.
 */
package RenvaLin;

abstract class DataSourceAdapter {
    public abstract void setSource(String sourceDefinition);

    public abstract String[] listTables(String pkgName) throws Exception;

    public abstract ColumnInfo[] listColumns(String pkgName, String owner, String table) throws Exception;

    public abstract QualifiedName loadNode(QualifiedName name, boolean includeColumns) throws Exception;

    public abstract boolean isReadOnly();

    public abstract boolean createTable(String tableName, AbstractBlockState blockState) throws Exception;

    public abstract boolean replaceTable(String targetTable, AbstractBlockState fromState) throws Exception;

    public abstract boolean dropTable(String tableName) throws Exception;
}
