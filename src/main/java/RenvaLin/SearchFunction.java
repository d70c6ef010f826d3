package RenvaLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SEARCH(find_text, within_text, [start_num]): the 1-based position of find_text in
 * within_text from start_num on, ignoring case; find_text may use the wildcards * and ?
 * (~ escapes them). #VALUE! when it is not found.
 */
class SearchFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "SEARCH";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        if (args[0] instanceof RangeReference || args[1] instanceof RangeReference) {
            return ErrorValues.VALUE_ERROR;
        }
        String find = SpreadsheetUtils.toText(args[0]);
        String within = SpreadsheetUtils.toText(args[1]);
        double[] start = { 1 };
        if (args.length > 2 && !SpreadsheetUtils.convertToDouble(args[2], start, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        int from = (int) Math.floor(start[0]);
        if (from < 1 || from > within.length() + (find.length() == 0 ? 1 : 0)) {
            return ErrorValues.VALUE_ERROR;
        }
        if (find.length() == 0) {
            return Double.valueOf(from);
        }
        Matcher m = Pattern.compile(SpreadsheetUtils.wildcardToRegex(find), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(within);
        if (!m.find(from - 1)) {
            return ErrorValues.VALUE_ERROR;
        }
        return Double.valueOf(m.start() + 1);
    }
}
