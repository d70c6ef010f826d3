/*
 * SQL CONCAT: converts each argument to text with ValueConverter.toText and joins them into a
 * VARCHAR result.
 */
package RenvaLin;

/**
 * Concatenates the given values into one string.
 */
public class ConcatFunction extends BaseSqlFunction {

    public ConcatFunction() {
        super("CONCAT", java.sql.Types.VARCHAR, 1, -1);
    }

    @Override
    public Object evaluate(EvalContext2 qc, Object[] params) throws Exception {
        checkArgs(params);
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < params.length; i++) {
            Object o = params[i];

            // Any null argument makes the whole result null, so CONCAT('a', NULL) yields null, not
            // 'a'.
            if (isNull(o)) {
                return null;
            }

            ret.append(ValueConverter.toText(o, ""));
        }

        return ret.toString();
    }

}
