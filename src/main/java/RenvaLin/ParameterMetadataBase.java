/*
 * Answers parameter metadata questions by matching each parameter's name to a column of the given
 * TableInfo2 and reading the type, precision, scale and nullability from that column. Parameter
 * indexes are 1-based and checked against the list size. When no column matches, fixed defaults
 * are returned instead.
 */
package RenvaLin;

import java.sql.SQLException;
import java.util.List;

public abstract class ParameterMetadataBase {
   private boolean closed = false;
   private TableInfo2 connection;
   private List<Parameter> parameters;

   public ParameterMetadataBase(List<Parameter> parameters, TableInfo2 connection) {
      this.parameters = parameters;
      this.connection = connection;
   }

   public int getParameterCount() throws SQLException {
      return this.parameters != null ? this.parameters.size() : 0;
   }

   public String getParameterClassName(int index) throws SQLException {
      ColumnInfo column = this.getParameter(index);
      // 12 is java.sql.Types.VARCHAR, which is used when no column matches.
      return column != null ? TypeResolver.getClassName(column.getType()) : TypeResolver.getClassName(12);
   }

   public int getParameterMode(int index) throws SQLException {
      // Always 1, the JDBC value for an IN parameter.
      return 1;
   }

   public int getParameterType(int index) throws SQLException {
      ColumnInfo column = this.getParameter(index);
      return column != null ? column.getType() : 12;
   }

   public String getParameterTypeName(int index) throws SQLException {
      int type = 12;
      ColumnInfo column = this.getParameter(index);
      if (column != null) {
         type = column.getType();
      }

      try {
         return TypeResolver.toTypeName(type);
      } catch (Exception e) {
         // Any failure of the type name lookup is rethrown through SqlErrors.wrap.
         throw SqlErrors.wrap(e);
      }
   }

   public int getPrecision(int index) throws SQLException {
      ColumnInfo column = this.getParameter(index);
      return column != null ? column.getPrecision() : 0;
   }

   public int getScale(int index) throws SQLException {
      ColumnInfo column = this.getParameter(index);
      return column != null ? column.getScale() : 0;
   }

   public int isNullable(int index) throws SQLException {
      ColumnInfo column = this.getParameter(index);
      // Follows the JDBC codes: 1 for nullable, 0 for no nulls, and 2 for unknown when no column
      // matches.
      return column != null ? (column.isNullable() ? 1 : 0) : 2;
   }

   public boolean isSigned(int index) throws SQLException {
      return false;
   }

   public boolean isWrapperFor(Class<?> type) throws SQLException {
      return false;
   }

   public <T> T unwrap(Class<T> type) throws SQLException {
      return null;
   }

   void checkIndex(int index) throws SQLException {
      int count = this.getParameterCount();
      // With no list the count is 0, so every index fails. Example: with 3 parameters, 1 to 3 are
      // accepted and 0 and 4 are rejected.
      if (index < 1 || index > count) {
         throw SqlErrors.create(Messages.format("Index [{0}] in the parameter metadata is out of range.", index));
      }
   }

   private ColumnInfo getParameter(int index) throws SQLException {
      this.checkIndex(index);
      if (this.parameters != null && this.connection != null) {
         // Converts the 1-based index to a list position. A null connection, or a name the table
         // lacks, gives null.
         String name = this.parameters.get(index - 1).getName();
         if (this.connection.hasColumn(name)) {
            try {
               return this.connection.getColumn(name);
            } catch (Exception e) {
               throw SqlErrors.wrap(e);
            }
         }
      }

      return null;
   }
}
