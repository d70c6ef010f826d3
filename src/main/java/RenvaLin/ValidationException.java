package RenvaLin;

/**
 * A ProviderException for invalid settings or input (a required connection
 * property missing, a bad path ...), or wrapping the exception that showed it.
 */
public class ValidationException extends ProviderException {

    public ValidationException(String message) {
        super("", message);
    }

    public ValidationException(Exception e) {
        super(e instanceof ProviderException ? ((ProviderException) e).getName() : "",
            messageOf(e), e);
    }

    private static String messageOf(Exception e) {
        if (e == null) {
            return "";
        }
        String msg = e.getMessage();
        return (msg == null || msg.length() == 0) ? e.getClass().getName() : msg;
    }
}
