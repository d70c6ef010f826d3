package RenvaLin;

/** An error of a SOAP service request (bad settings, a fault the service reports); unchecked, with a code. */
public class ServiceException extends CompressionException {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(int code, String message) {
        super(code, message);
    }
}
