package RenvaLin;

/** An error of the AS4 client raised from a method that declares none; keeps the code of the error it wraps. */
public class As4RuntimeException extends RuntimeException {
	private final int code;

	public As4RuntimeException(CompressionException cause) {
		super(cause.getMessage(), cause);
		this.code = cause.getCode();
	}

	public int getCode() {
		return code;
	}
}
