package RenvaLin;

import java.sql.Types;

/** Oracle's column types: NUMBER for numbers and booleans, VARCHAR2/CLOB for text. */
public class OracleTypeMapper extends DefaultTypeMapper {
  @Override
  public String getTypeName(int sqlType, int size, int scale) {
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return "NUMBER(1)";
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return "NUMBER(10)";
      case Types.BIGINT:
        return "NUMBER(19)";
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return "BINARY_DOUBLE";
      case Types.DECIMAL:
      case Types.NUMERIC:
        return size > 0 ? "NUMBER(" + Math.min(size, 38) + "," + Math.max(scale, 0) + ")" : "NUMBER";
      case Types.TIME:
      case Types.TIMESTAMP:
        return "TIMESTAMP";
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return "TIMESTAMP WITH TIME ZONE";
      default:
        return super.getTypeName(sqlType, size, scale);
    }
  }

  @Override
  protected String textType(int size) {
    return size > 0 && size <= 4000 ? "VARCHAR2(" + size + ")" : "CLOB";
  }

  @Override
  public int getSqlType(String typeName) {
    if (typeName != null && typeName.toUpperCase().startsWith("VARCHAR2")) {
      return Types.VARCHAR;
    }
    if (typeName != null && typeName.toUpperCase().startsWith("NUMBER")) {
      return Types.NUMERIC;
    }
    return super.getSqlType(typeName);
  }
}
