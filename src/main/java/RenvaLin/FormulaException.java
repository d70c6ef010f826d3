package RenvaLin;

/**
 * A formula could not be parsed or calculated; the code is the provider error code
 * (508 for formula errors).
 */
class FormulaException extends Exception {
    private int code;

    public FormulaException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
