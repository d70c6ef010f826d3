package RenvaLin;

/**
 * The closing parenthesis: pushing it reduces every pending operator down to the
 * matching opening parenthesis or function; it is never kept on the stack.
 */
class CloseParenToken extends Token {
    @Override
    public int getTypeCode() {
        return 0;
    }

    @Override
    public String getName() {
        return ")";
    }
}
