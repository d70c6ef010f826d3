/*
 * Holds integer error codes as static fields given their values when the class initializes, plus
 * final constants that carry the same numbers under descriptive names for the formula parser.
 */
package RenvaLin;

class ErrorCodes
{
    /**
     * These fields are not final, so their values come from the static block below rather than
     * from compile-time constants.
     */
    public static int ERROR_CODE_101;
    public static int ERROR_CODE_102;
    public static int ERROR_CODE_103;
    public static int ERROR_CODE_104;
    public static int ERROR_CODE_106;
    public static int ERROR_CODE_107;
    public static int ERROR_CODE_109;
    public static int ERROR_CODE_111;
    public static int ERROR_CODE_112;
    public static int ERROR_CODE_113;
    public static int ERROR_CODE_117;
    public static int ERROR_CODE_118;

    // formula parse errors (FormulaParser), in the order of the codes above
    public static final int UNEXPECTED_OPERAND = 101;
    public static final int UNEXPECTED_PARENTHESIS = 102;
    public static final int MISSING_FUNCTION_NAME = 103;
    public static final int TOO_MANY_ARGUMENTS = 104;
    public static final int MISSING_ARGUMENTS = 106;
    public static final int UNEXPECTED_COMMA = 107;
    public static final int INVALID_ARRAY_CONSTANT = 109;
    public static final int INCONSISTENT_ARRAY_ROWS = 111;
    public static final int UNEXPECTED_OPERATOR = 112;
    public static final int UNRECOGNIZED_FORMULA = 113;
    
    static {
        // Each field receives the number in its own name; 117 and 118 have no descriptive constant
        // alongside them.
        ErrorCodes.ERROR_CODE_101 = 101;
        ErrorCodes.ERROR_CODE_102 = 102;
        ErrorCodes.ERROR_CODE_103 = 103;
        ErrorCodes.ERROR_CODE_104 = 104;
        ErrorCodes.ERROR_CODE_106 = 106;
        ErrorCodes.ERROR_CODE_107 = 107;
        ErrorCodes.ERROR_CODE_109 = 109;
        ErrorCodes.ERROR_CODE_111 = 111;
        ErrorCodes.ERROR_CODE_112 = 112;
        ErrorCodes.ERROR_CODE_113 = 113;
        ErrorCodes.ERROR_CODE_117 = 117;
        ErrorCodes.ERROR_CODE_118 = 118;
    }
}
