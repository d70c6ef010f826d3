package RenvaLin;

/** A MySQL error as an ERR packet gives it: the error number, the SQLSTATE and the message. */
final class SqlError {
  public static final SqlError GENERAL_ERROR = new SqlError(1105, "HY000", "Unknown error");
  public static final SqlError ACCESS_DENIED = new SqlError(1045, "28000", "Access denied");
  public static final SqlError UNKNOWN_DATABASE = new SqlError(1049, "42000", "Unknown database");
  public static final SqlError NO_DATABASE = new SqlError(1046, "3D000", "No database selected");
  public static final SqlError NO_SUCH_TABLE = new SqlError(1146, "42S02", "Table doesn't exist");
  public static final SqlError PARSE_ERROR = new SqlError(1064, "42000", "You have an error in your SQL syntax");
  public static final SqlError UNKNOWN_COMMAND = new SqlError(1047, "08S01", "Unknown command");
  public static final SqlError UNKNOWN_STATEMENT = new SqlError(1243, "HY000", "Unknown prepared statement handler");
  public static final SqlError WRONG_ARGUMENTS = new SqlError(1210, "HY000", "Incorrect arguments");
  public static final SqlError HANDSHAKE_ERROR = new SqlError(1043, "08S01", "Bad handshake");

  private final int code;
  private final String sqlState;
  private final String message;

  public SqlError(int code, String sqlState, String message) {
    this.code = code;
    this.sqlState = sqlState;
    this.message = message;
  }

  /** The error of this number and state with the message given. */
  public SqlError withMessage(String message) {
    return new SqlError(code, sqlState, message);
  }

  public int getCode() {
    return code;
  }

  public String getSqlState() {
    return sqlState;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return "ERROR " + code + " (" + sqlState + "): " + message;
  }
}
