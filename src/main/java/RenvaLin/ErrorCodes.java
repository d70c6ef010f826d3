package RenvaLin;

class ErrorCodes
{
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
    
    static {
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
