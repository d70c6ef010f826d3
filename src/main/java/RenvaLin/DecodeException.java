package RenvaLin;

/**
 * A CompressionException raised while decoding or validating data (decompression, ASN.1 type
 * validation), so that handlers of CompressionException catch it too.
 */
public class DecodeException extends CompressionException {

    public DecodeException(int code, String message) {
        super(code, message);
    }

    public DecodeException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
