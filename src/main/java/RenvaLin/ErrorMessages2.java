package RenvaLin;

/**
 * The texts of the numbered errors of the compression and OpenPGP code. (ErrorMessages holds the
 * localized provider messages.)
 */
public class ErrorMessages2 {
    public static String getMessage(int code) {
        switch (code) {
        case 105:
            return "There is no data to read.";
        case 106:
            return "There is no destination for the data.";
        case 114:
            return "The key was not found.";
        case 131:
            return "There is no data to write.";
        default:
            return "Error " + code + ".";
        }
    }
}
