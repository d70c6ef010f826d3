package RenvaLin;

/**
 * A markup document that cannot be tokenized, with the tokenizer's error code. Unchecked: the
 * tokenizer is fed from callbacks that declare no exceptions.
 */
public class ParseException2 extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final int code;

    public ParseException2(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
