package RenvaLin;

/**
 * The columns of a result as a MySQL client is told them: each with a name (its label, its name, or
 * ColumnN when it has neither) and a length, text columns of unknown length taking the server's
 * DefaultColumnLength.
 */
final class ResultMetadata {
  private ResultMetadata() {
  }

  public static ColumnInfo[] describe(EvalRow result, ProtocolOptions options) throws Exception {
    ColumnInfo[] columns = result.getColumns();
    int defaultLength = options == null ? 2000 : options.getInt(ServerSettings.DEFAULT_COLUMN_LENGTH, 2000);
    ColumnInfo[] described = new ColumnInfo[columns.length];
    for (int i = 0; i < columns.length; i++) {
      ColumnInfo c = columns[i];
      String name = !StringUtil.isEmpty(c.getLabel()) ? c.getLabel() : !StringUtil.isEmpty(c.getName()) ? c.getName()
          : "Column" + (i + 1);
      int length = c.getLength() > 0 ? c.getLength() : isText(c.getType()) ? defaultLength : c.getDisplaySize();
      described[i] = new ColumnFactory(i, c.getCatalog(), c.getSchema(), c.getBaseTableName(), c.getTableName(),
          c.getBaseColumnName(), name, c.getType(), c.getSubType(), length, c.getPrecision(), c.getScale(),
          c.isPrimaryKey(), c.isAutoIncrement(), c.isCaseSensitive(), c.isNullable(), c.isReadOnly(), c.isHidden(),
          c.isCurrency(), name, c.getDescription(), c.getAttributes());
    }
    return described;
  }

  private static boolean isText(int sqlType) {
    return MysqlTypeCodec.toMysqlTypeCode(sqlType) == 253;
  }
}
