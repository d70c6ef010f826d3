package RenvaLin;

class ColumnBuilder {
   public final String name;
   public final String label;
   private ProviderOptions options;

   public ColumnBuilder(String name, String label) {
      this.name = name;
      this.label = label;
   }

   public void setOptions(ProviderOptions options) {
      this.options = options;
   }

   public ColumnInfo createColumn(int index, String tableName) {
      ColumnFactory column = new ColumnFactory(index, this.options.normalizeNames ? StringUtil.normalize("CData") : "CData", this.options.normalizeNames ? StringUtil.normalize("Excel") : "Excel", this.options.normalizeNames ? StringUtil.normalize(tableName) : tableName, this.options.normalizeNames ? StringUtil.normalize(tableName) : tableName, this.options.normalizeNames ? StringUtil.normalize(this.name) : this.name, this.options.normalizeNames ? StringUtil.normalize(this.name) : this.name, 12, 0, 255, 0, 0, false, false, false, true, false, false, false, (String)null, (String)null, (String)null);
      return column;
   }
}
