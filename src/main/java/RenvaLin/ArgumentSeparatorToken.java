package RenvaLin;

/**
 * The comma between function arguments; the parser counts these on its operator
 * stack to know how many arguments a function call has.
 */
class ArgumentSeparatorToken extends Token {
    @Override
    public int getTypeCode() {
        return 0;
    }

    @Override
    public String getName() {
        return ",";
    }
}
