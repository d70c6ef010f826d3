package RenvaLin;

/**
 * The text of a formula, a name or a sheet reference is not valid.
 */
class FormulaParseException extends FormulaException {
    public FormulaParseException(int code, String message) {
        super(code, message);
    }
}
