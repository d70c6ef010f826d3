package RenvaLin;

/**
 * An operator was evaluated on its own that only has a meaning inside a larger
 * construct (the ':' of a range).
 */
class InvalidOperatorException extends RuntimeException {
    public InvalidOperatorException() {
        super("The operator cannot be evaluated on its own.");
    }
}
