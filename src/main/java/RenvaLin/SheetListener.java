package RenvaLin;

/**
 * The caller of the formula engine: it hears the errors found while formulas are parsed and
 * calculated, and calculates the functions the engine does not know.
 */
interface SheetListener {
	/** Reports a formula error: its code and message. */
	void reportError(int code, String message);

	/**
	 * Calculates a function the engine does not know.
	 *
	 * @param args the function name, then the arguments as formula text
	 * @return the result as text; numbers as digits, text in double quotes
	 */
	Object invoke(Object[] args);

	/** Passes on a notice with its name, description and parameters; results go back in parameters. */
	void notify(String name, String description, String[] parameters);
}
