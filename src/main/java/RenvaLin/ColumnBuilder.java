/*
 * Holds a column name and label and turns them into ColumnInfo objects for a named table, using
 * the settings passed to setOptions.
 */
package RenvaLin;

class ColumnBuilder {
   public final String name;
   public final String label;
   private SysTableSettings options;

   public ColumnBuilder(String name, String label) {
      this.name = name;
      this.label = label;
   }

   public void setOptions(SysTableSettings options) {
      this.options = options;
   }

   /**
    * setOptions must be called first. Every column is typed VARCHAR and gets the same fixed
    * numeric arguments. The column name fills two slots and the table name two more, and with
    * localizeNames set each text goes through StringUtil.normalize.
    */
   public ColumnInfo createColumn(int index, String tableName) {
      return new ColumnFactory(index, this.options.localizeNames ? StringUtil.normalize("CData") : "CData", this.options.localizeNames ? StringUtil.normalize("Excel") : "Excel", this.options.localizeNames ? StringUtil.normalize(tableName) : tableName, this.options.localizeNames ? StringUtil.normalize(tableName) : tableName, this.options.localizeNames ? StringUtil.normalize(this.name) : this.name, this.options.localizeNames ? StringUtil.normalize(this.name) : this.name, java.sql.Types.VARCHAR, 0, 255, 0, 0, false, false, false, true, false, false, false, null, null, null);
   }
}
