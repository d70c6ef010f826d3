package RenvaLin;

import java.sql.Types;

/**
 * Computes the hexadecimal value of a number or a text.
 * You must pass one parameter, and that parameter must be a long, int, double or string. A null parameter
 * gives the text NULL.
 *
 */
public class HexFunction extends BaseSqlFunction {

    public HexFunction() {
        super("HEX", Types.VARCHAR,  1,1);
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object[] parameters) throws Exception {
        checkArgs(parameters);
        String value = "";
        if (this.isNull(parameters[0])) {
            value="null";
        }
        else if (parameters[0] instanceof Long || parameters[0] instanceof Integer || parameters[0] instanceof Double) {
            value = Long.toHexString(converter.asLong(parameters[0],0L));
        }
        else if (parameters[0] instanceof String) {
            String s = (converter.asString(parameters[0],(String)null));
            // Each char is written in hex with no padding: "A" gives "41", but a char below 0x10
            // gives one digit.
            for (int i = 0; i < s.length(); i++){
                char c = s.charAt(i);
                value += Integer.toHexString(c);
            }
        }
        else {
            throw ExceptionMessages.newException("Function",ExceptionMessages.formatMessage("The parameter is not a valid value."), new Object[0]);
        }
        // Upper-casing also turns the null case into "NULL".
        return value.toUpperCase();
    }
}
