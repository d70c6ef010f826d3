/*
 * Spreadsheet SUBSTITUTE(text, old, new[, instance]). An error in the first argument is passed
 * through, and the other arguments are converted to text. Without an instance every occurrence is
 * replaced; with one, only that occurrence, counting from 1. An empty old text returns the text
 * unchanged.
 */
package RenvaLin;

class SubstituteFunction extends ContextFreeFunction {
   @Override
   public boolean acceptsArgCount(int count) {
      return count == 3;
   }

   @Override
   public Object evaluate(Object[] args, boolean strict) {
      if (args[0] instanceof ErrorValues) {
         return args[0];
      } else {
         String text = SpreadsheetUtils.toText(args[0]);
         String oldText = SpreadsheetUtils.toText(args[1]);
         String newText = SpreadsheetUtils.toText(args[2]);
         if (args.length <= 3) {
            if (oldText.length() == 0) {
               return text;
            } else {
               return text.replace(oldText, newText);
            }
         } else {
            int[] instance = new int[]{0};
            // A non-integer instance or one below 1 gives #VALUE!.
            if (!SpreadsheetUtils.convertToInt(args[3], instance, strict)) {
               return ErrorValues.VALUE_ERROR;
            } else {
               int count = instance[0];
               int end = 0;
               if (count < 1) {
                  return ErrorValues.VALUE_ERROR;
               } else if (oldText.length() == 0) {
                  return text;
               }

               // find the end of the requested occurrence
               for(int i = 1; i <= count; ++i) {
                  // The search resumes after each match, so matches never overlap: text "aaa", old
                  // "aa", instance 2 finds no second match and returns "aaa".
                  int index = text.indexOf(oldText, end);
                  if (index == -1) {
                     return text;
                  }

                  end = index + oldText.length();
               }

               StringBuffer result = new StringBuffer();
               // end minus the old length is where the chosen match starts: "a-b-c", "-", "+", 2
               // gives end 4 and "a-b+c".
               result.append(text.substring(0, end - oldText.length()));
               result.append(newText);
               result.append(text.substring(end));
               return result.toString();
            }
         }
      }
   }

   @Override
   public int getMaxArgs() {
      return 4;
   }

   @Override
   public int getMinArgs() {
      return 3;
   }

   @Override
   public String getName() {
      return "SUBSTITUTE";
   }
}
