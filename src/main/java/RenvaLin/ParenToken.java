package RenvaLin;

/**
 * The opening parenthesis while it waits on the parser's operator stack.
 */
class ParenToken extends Token {
    @Override
    public int getTypeCode() {
        return 0;
    }

    @Override
    public String getName() {
        return "(";
    }
}
