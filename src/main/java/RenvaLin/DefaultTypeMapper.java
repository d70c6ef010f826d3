package RenvaLin;

import java.sql.Types;

/** The column types of standard SQL (ANSI names); databases with other names extend it. */
public class DefaultTypeMapper implements TypeMapper {
  @Override
  public String getTypeName(int sqlType, int size, int scale) {
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return "BOOLEAN";
      case Types.TINYINT:
      case Types.SMALLINT:
        return "SMALLINT";
      case Types.INTEGER:
        return "INTEGER";
      case Types.BIGINT:
        return "BIGINT";
      case Types.REAL:
      case Types.FLOAT:
        return "REAL";
      case Types.DOUBLE:
        return "DOUBLE PRECISION";
      case Types.DECIMAL:
      case Types.NUMERIC:
        return size > 0 ? "DECIMAL(" + size + "," + Math.max(scale, 0) + ")" : "DECIMAL(38,10)";
      case Types.DATE:
        return "DATE";
      case Types.TIME:
        return "TIME";
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return "TIMESTAMP";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        return binaryType(size);
      case Types.CHAR:
      case Types.NCHAR:
        return size > 0 && size <= 255 ? "CHAR(" + size + ")" : textType(size);
      default:
        return textType(size);
    }
  }

  /** A text column of the given size (<= 0 or very large: unbounded). */
  protected String textType(int size) {
    return size > 0 && size <= 4000 ? "VARCHAR(" + size + ")" : "TEXT";
  }

  protected String binaryType(int size) {
    return "BLOB";
  }

  @Override
  public int getSqlType(String typeName) {
    return TypeResolver.fromTypeName(typeName);
  }
}
