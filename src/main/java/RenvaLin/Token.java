/*
 * Base for tokens. Subclasses may override the defaults of nullable and fixed length. It holds
 * three shared instances: a paren, a close-paren and an argument-separator token.
 */
package RenvaLin;

public abstract class Token {
    //***************************************************************
    // Public methods
    //***************************************************************

    public boolean isNullable() {
        return true;
    }

    public boolean isVariableLength() {
        return false;
    }

    public abstract int getTypeCode();

    public abstract String getName();

    public static final Token DEFAULT_TYPE = new ParenToken();
    public static final Token ALT_TYPE = new CloseParenToken();
    public static final Token OTHER_TYPE = new ArgumentSeparatorToken();
}
