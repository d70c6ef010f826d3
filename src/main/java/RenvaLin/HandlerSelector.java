package RenvaLin;

import java.sql.Types;

/** The factory class for handlers. */
class HandlerSelector {
  /**
   * Returned for every type pair that has no specific handler.
   */
  public static ValueCaster defaultHandler = new DefaultHandler2();

  /**
   * Returns the handler for a pair of types.
   * 
   * @param type - the source type.
   * @param code - the requested type.
   * @return the selected handler.
   */
  public static ValueCaster select(int type, int code) throws Exception {
    switch (type) {
    case Types.VARBINARY:
    case Types.BINARY:
    case Types.LONGVARBINARY:

      // Only binary sources requested as VARCHAR get a dedicated cast; other targets fall through
      // to the default.
      switch (code) {
      case Types.VARCHAR:
        return new ByteArrayToStringCast();
      }
      break;
    }
    return defaultHandler;
  }
}
