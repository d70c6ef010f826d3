/*
 * SQL CONTAINS function taking two or three arguments and returning INTEGER 1 when the second
 * argument's text occurs in the first, else 0.
 */
package RenvaLin;

public class ContainsFunction extends BaseSqlFunction {
	public ContainsFunction() {
		super("CONTAINS", java.sql.Types.INTEGER, 2, 3);
	}

	@Override
	public Object evaluate(EvalContext2 context, Object[] args)
			throws Exception {
		checkArgs(args);
		// A null first argument is not an error and yields 0, whereas a null search string throws.
		if (isNull(args[0]))
			return Integer.valueOf(0);
		if (isNull(args[1]))
			throw ExceptionMessages.newException(
					"Function",
					ExceptionMessages
							.formatMessage("The parameter is not a valid value."),
					new Object[0]);
		String s = converter.asString(args[0], (String) null);
		String subStr = converter.asString(args[1], (String) null);
		// Plain case-sensitive substring search; an empty search string is found at index 0, so
		// CONTAINS('abc','') returns 1.
		int i = s.indexOf(subStr);
		return (i >= 0) ? Integer.valueOf(1) : Integer.valueOf(0);
	}
}
