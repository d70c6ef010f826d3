/*
 * Implements the one-argument SOUNDEX function, returning VARCHAR: the first character is kept and
 * later consonants become digits, zero-padded to four characters.
 */
package RenvaLin;

/**
 * This implements the SOUNDEX function.
 */
public class SoundexFunction extends BaseSqlFunction {

   /**
    * Creates an instance.
    */
   public SoundexFunction() {
      super("SOUNDEX", java.sql.Types.VARCHAR, 1, 1);
   }

   /**
    * Computes the four-character SOUNDEX code of the first argument.
    *
    * @param context the evaluation context.
    * @param args the parameter list.
    *
    * @return the return value.
    *
    * @throws Exception if an error occurs.
    */
   @Override
   public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
      checkArgs(args);
      // Null or an empty string gives "0000" instead of failing on charAt(0).
      if(args[0] == null) {
         return ("0000");
      }
      if(args[0] instanceof String && ((String)args[0]).length() ==  0) {
         return ("0000");
      }
      String text = converter.asString(args[0], (String)null).toUpperCase();
      // The first character is kept uppercased as is, even if it is not a letter; its own code is
      // never appended.
      String rslt = "" + text.charAt(0);
      char last = 0;
      for(int i = 0; i < text.length() && rslt.length() < 4; i++) {
         char code = 0;
         switch(text.charAt(i)) {
            case 'B':
            case 'F':
            case 'P':
            case 'V':
               code = '1';
               break;
            case 'C':
            case 'G':
            case 'J':
            case 'K':
            case 'Q':
            case 'S':
            case 'X':
            case 'Z':
               code = '2';
               break;
            case 'D':
            case 'T':
               code = '3';
               break;
            case 'L':
               code = '4';
               break;
            case 'M':
            case 'N':
               code = '5';
               break;
            case 'R':
               code = '6';
               break;
         }
         // A digit is appended only when it differs from the previous kept code, e.g. ROBERT gives
         // R163.
         if(i > 0 && code != 0 && code != last) {
            rslt += code;
         }
         // Vowels reset last but H and W do not, so ASHCRAFT skips the C after SH and gives A261.
         if(code != 0 || (text.charAt(i) != 'H' && text.charAt(i) != 'W')) {
            last = code;
         }
      }
      while(rslt.length() < 4) {
         rslt += '0';
      }
      return rslt;
   }
}
