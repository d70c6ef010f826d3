package RenvaLin;

import java.sql.Types;

/** The precision (digits or characters) of a value of a java.sql.Types type. */
public class TypeSizes {
  public static int getPrecision(int sqlType, int columnSize) {
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.TINYINT:
        return 3;
      case Types.SMALLINT:
        return 5;
      case Types.INTEGER:
        return 10;
      case Types.BIGINT:
        return 19;
      case Types.REAL:
        return 7;
      case Types.FLOAT:
      case Types.DOUBLE:
        return 15;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 12;
      case Types.TIMESTAMP:
        return 23;
      default:
        return columnSize;
    }
  }
}
