package RenvaLin;

/**
 * Writes column definitions as the text a projection option holds, which
 * LoadFolderStatement reads back: name:type, name:type ...
 */
final class ColumnSerializer {
  private static final ColumnSerializer INSTANCE = new ColumnSerializer();

  private ColumnSerializer() {
  }

  public static ColumnSerializer getInstance() {
    return INSTANCE;
  }

  public String serialize(java.util.List<ColumnDef> columns) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columns.size(); i++) {
      ColumnDef c = columns.get(i);
      sb.append(i == 0 ? "" : ", ").append(NameResolver2.quote(c.getName()));
      if (!StringUtil.isEmpty(c.getDataType())) {
        sb.append(':').append(c.getDataType());
      }
    }
    return sb.toString();
  }
}
