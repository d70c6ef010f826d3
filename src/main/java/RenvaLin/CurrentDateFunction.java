package RenvaLin;

/**
 * Function that returns the current date, formatted with the given format or "G".
 */
public class CurrentDateFunction extends ScalarFunction implements Function {

	/**
	 * @see Function#evaluate(String[])
	 */
	@Override
	public String evaluate(String[] args) throws ProviderException {
		// Null or empty args use the format "G". Passing more than one argument is rejected.
		if (args != null && args.length > 1) {
			throw ExceptionMessages.newException("current_date", "You must set one parameter.");
		}
		else {
			CalendarDate current = CalendarDate.now();
			return current.format((args != null && args.length > 0) ? args[0] : "G");
		}
	}
}
