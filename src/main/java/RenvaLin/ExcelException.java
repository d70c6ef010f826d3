package RenvaLin;

/**
 * Error of the workbook model: a numbered code (5xx) and a message.
 */
public class ExcelException extends RuntimeException {
    private int code;

    public ExcelException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ExcelException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = cause instanceof ExcelException ? ((ExcelException) cause).code : 500;
    }

    public int getCode() {
        return code;
    }
}
