package RenvaLin;

import java.sql.Types;

/**
 * The precedence of SQL types when values of several types meet (GREATEST, CASE): date-times
 * first, then dates and times, the approximate numbers, the exact numbers from DECIMAL down to
 * TINYINT, BIT, then text and binary.
 */
final class TypePrecedence {
  private static final int[] ORDER = { Types.TIMESTAMP, Types.DATE, Types.TIME, Types.DOUBLE, Types.FLOAT,
      Types.REAL, Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT,
      Types.BOOLEAN, Types.BIT, Types.NVARCHAR, Types.NCHAR, Types.LONGVARCHAR, Types.VARCHAR, Types.CHAR,
      Types.VARBINARY, Types.BINARY };

  private TypePrecedence() {
  }

  private static int rank(int type) {
    for (int i = 0; i < ORDER.length; i++) {
      if (ORDER[i] == type) {
        return i;
      }
    }
    return ORDER.length;
  }

  /** Whether the candidate type takes precedence over the current one. */
  public static boolean isHigher(int current, int candidate) {
    return rank(candidate) < rank(current);
  }
}
