/*
 * Extends ObjectBuilder with setters that fill a schema description: text slots, columns with
 * defaults, indexes with storage details, schema and qualified names, cell values, entry removal,
 * and binary cells with a size and flags.
 */
package RenvaLin;

public interface SchemaBuilder extends ObjectBuilder {
  void setTextAt(int index, String value);

  void addColumn(String columnName, int columnType, String defaultValue);

  void addIndex(String indexName, String columnName, boolean isUnique, long fileSize,
                String storageType, boolean isVisible);

  void setSchemaName(int index, String schemaName);

  void setQualifiedName(int index, String schemaName, String objectName);

  void setCellValue(int rowIndex, String columnName, String value, String detail);

  void removeEntry(int categoryIndex, String entryName, String detail);

  void setBinaryCell(int rowIndex, String columnName, String value, long size, int data1, byte[] data2,
                     boolean[] flags);
}
