/*
 * Defines seven singleton comparison operators, each with a numeric code and a symbol, built in
 * the static block. fromSymbol turns operator text into one of them, and the test methods apply
 * the chosen operator. test(double) takes a signed comparison result and checks it against zero;
 * test(boolean) supports only the equality codes. The empty operator, code 0, behaves the same as
 * EQUAL in both test methods.
 */
package RenvaLin;

class CompareOp
{
    public static final CompareOp EMPTY_OP;
    public static final CompareOp EQUAL;
    public static final CompareOp NOT_EQUAL;
    public static final CompareOp LESS_EQUAL;
    public static final CompareOp LESS;
    public static final CompareOp GREATER;
    public static final CompareOp GREATER_EQUAL;
    private int code;
    private String symbol;

    private CompareOp(int code, String symbol) {
        this.code = code;
        this.symbol = symbol;
    }

    public int getCode()
    {
        return code;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public boolean test(boolean v)
    {
        switch (code) {
        case 0:
        case 1:
            return v;
        case 2:
            return !v;
        default:
            return false;
        }
    }

    /**
     * Negative v means the left side was smaller. For example, with LESS, -3 gives true and 0
     * gives false. Codes outside 0 to 6 give false.
     */
    public boolean test(double v)
    {
        switch (code) {
        case 0:
        case 1:
            return (v == 0);
        case 2:
            return (v != 0);
        case 3:
            return (v <= 0);
        case 4:
            return (v < 0);
        case 5:
            return (v > 0);
        case 6:
            return (v >= 0);
        default:
            return false;
        }
    }

    /**
     * Only the first one or two characters are read. So "<>" gives NOT_EQUAL and "<=x" gives
     * LESS_EQUAL, while "=>" gives EQUAL and "!=" gives EMPTY_OP.
     */
    public static CompareOp fromSymbol(String sym)
    {
        int n = sym.length();
        if( n == 0) {
            return EMPTY_OP;
        }
        switch (sym.charAt(0)) {
        case '<':
            if (n > 1) {
                switch (sym.charAt(1)) {
                case '=':
                    return LESS_EQUAL;
                case '>':
                    return NOT_EQUAL;
                }
            }
            return LESS;
        case '=':
            return EQUAL;
        case '>':
            if (n > 1 && sym.charAt(1) == '=') {
                return GREATER_EQUAL;
            } else {
                return GREATER;
            }
        default:
            return EMPTY_OP;
        }
    }

    static {
        EMPTY_OP     = new CompareOp(0, "");
        EQUAL        = new CompareOp(1, "=");
        NOT_EQUAL    = new CompareOp(2, "<>");
        LESS_EQUAL   = new CompareOp(3, "<=");
        LESS         = new CompareOp(4, "<");
        GREATER      = new CompareOp(5, ">");
        GREATER_EQUAL= new CompareOp(6, ">=");
    }
}
