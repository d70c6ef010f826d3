package RenvaLin;

/**
 * A function evaluated from argument values alone; evaluateWithContext always throws for it.
 */
abstract class ContextFreeFunction extends Token {
	public abstract Object evaluate(Object[] args,
			boolean is1904);

	public Object evaluateWithContext(Object[] params, int worksheet,
			int cells) {
		throw new FunctionException(
				"The method cannot work with context free functions.");
	}

	public abstract int getMaxArgs();

	public abstract int getMinArgs();

	/** The number format of the result, or null to keep the cell's own. */
	public String getFormat() {
		return null;
	}

	/** The kind of the result format (as CalendarDate.getFormatType), 0 for none. */
	public int getFormatType() {
		return 0;
	}

	/**
	 * The defaults below describe a plain function: not volatile, not aggregate, deterministic,
	 * with no extra argument counts.
	 */
	public boolean isVolatile() {
		return false;
	}

	public boolean isAggregate() {
		return false;
	}

	public boolean isDeterministic() {
		return true;
	}

	public boolean acceptsArgCount(int count) {
		return false;
	}

	/**
	 * Whether argument index takes a reference: a single cell (A5) is then given as a one-cell
	 * RangeReference rather than its value, as ROW, ISREF and SUM need it.
	 */
	public boolean takesReference(int index) {
		return false;
	}

	@Override
	public int getTypeCode() {
		return 0;
	}
}
