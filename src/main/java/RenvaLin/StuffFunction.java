/*
 * SQL STUFF: replaces length characters of the input, starting at a 1-based position, with a new
 * string.
 */
package RenvaLin;

public class StuffFunction extends BaseSqlFunction {
	public StuffFunction() {
		super("STUFF", java.sql.Types.VARCHAR, 4, 4);
	}

	@Override
	public Object evaluate(EvalContext2 evalContext, Object[] args) throws Exception {
		checkArgs(args);
		// A null input gives null, while a null replacement counts as empty, which turns the call
		// into a plain deletion.
		if (isNull(args[0])) {
			return null;
		}

		String inputString = converter.asString(args[0], (String) null);
		String newString = isNull(args[3]) ? "" : converter.asString(args[3], (String) null);

		int startPosition = 0;
		// A start position or length that fails integer conversion becomes a function error with a
		// fixed message.
		try {
			startPosition = converter.asInt(args[1], 0);
		} catch (Exception e) {
			throw ExceptionMessages.newException("Function",
					ExceptionMessages.formatMessage("You must specify an integer for the start position."),
					new Object[0]);
		}

		int length = 0;
		try {
			length = converter.asInt(args[2], 0);
		} catch (Exception e) {
			throw ExceptionMessages.newException("Function",
					ExceptionMessages.formatMessage("You must specify an integer for the length."), new Object[0]);
		}

		// Convert the 1-based start position to a 0-based index.
		startPosition--;

		// A start below 1 or past the last character, or a negative length, gives null; a length
		// of zero inserts without deleting anything.
		if (startPosition < 0 || startPosition >= inputString.length() || length < 0) {
			return null;
		}

		// A length running past the end is clamped. For example, STUFF('abcdef', 2, 3, 'XY') keeps
		// 'a', adds 'XY' and resumes at index 4, giving 'aXYef'.
		return inputString.substring(0, startPosition) + newString
				+ inputString.substring(Math.min(inputString.length(), startPosition + length));
	}
}
