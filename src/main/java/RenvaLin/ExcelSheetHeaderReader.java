/*
 * Writes the column schema of one worksheet as rows through the connection: a generated RowId key
 * row first, then one row for each column that getColumns returns for the sheet named by the
 * 'sheet' property. Only Open XML files are accepted, and a missing sheet name is an error. Each
 * row is filled with setValue calls and committed by flush, so all of a row's values must be set
 * before its flush.
 */
package RenvaLin;

import java.util.Vector;

public class ExcelSheetHeaderReader extends ExcelFileExtensions implements LicenseTask {
   @Override
   public String getName() {
      return "";
   }

   @Override
   public void execute(Connection2 connection) throws ProviderException {
      if(!ExcelFileExtensions.isOpenXml(connection)) {
         throw JapaneseMessages.createError("GetHeaderException", "This Excel file version is not supported.", new Object[0]);
      } else {
         String sheetName = connection.getProperty("sheet");
         if(StringUtil.isEmpty(sheetName)) {
            throw JapaneseMessages.createError("GetHeaderException", "You must specify a sheet", new Object[0]);
         } else {
            Vector usableColumns = this.getColumns(connection, sheetName);
            String[] columnNames = new String[usableColumns.size()];
            String[] literals = new String[usableColumns.size()];
            String[] types = new String[usableColumns.size()];
            String headerHint = connection.getProperty("headernames");
            String[] headerNames = new String[0];
            // 'headernames' is a comma-separated list applied by position; with 'Id,Title' and
            // three columns, the third column keeps its sheet name, and names beyond the column
            // count are ignored.
            if(!StringUtil.isEmpty(headerHint)) {
               headerNames = StringUtil.split(headerHint, ",");
            }

            for(int i = 0; i < usableColumns.size(); ++i) {
               SheetColumn cell = (SheetColumn)usableColumns.get(i);
               if(i < headerNames.length) {
                  columnNames[i] = headerNames[i];
               } else {
                  columnNames[i] = cell.name;
               }

               literals[i] = cell.internalName;
               // A column left without a name falls back to its internal name.
               if(StringUtil.isEmpty(columnNames[i])) {
                  columnNames[i] = literals[i];
               }

               types[i] = cell.dataType;
            }

            // RowId takes slot 0 so that makeUniqueNames sees it alongside the sheet columns; the
            // copy back skips that slot and keeps only the sheet column names.
            String[] expandedNames = new String[columnNames.length + 1];
            expandedNames[0] = "RowId";
            System.arraycopy(columnNames, 0, expandedNames, 1, columnNames.length);
            String[] uniqueNames = makeUniqueNames(expandedNames);
            System.arraycopy(uniqueNames, 1, columnNames, 0, columnNames.length);
            connection.setValue("ColumnName", "RowId");
            connection.setValue("InternalColumnName", "RowId");
            connection.setValue("DataTypeName", "int");
            connection.setValue("IsKey", "true");
            connection.setValue("IsReadOnly", "true");
            connection.setValue("Description", "The auto generated primary key of the table");
            connection.flush();

            for(int i = 0; i < columnNames.length; ++i) {
               connection.setValue("ColumnName", columnNames[i]);
               connection.setValue("InternalColumnName", literals[i]);
               connection.setValue("DataTypeName", types[i]);
               connection.setValue("IsKey", "false");
               connection.setValue("IsReadOnly", "false");
               connection.setValue("Description", "The column is auto generated and mapped to a column in the worksheet");
               connection.flush();
            }

         }
      }
   }
}
