package RenvaLin;

/**
 * Describes a function.
 */
public interface FunctionDefinition
{
	/**
	 * Evaluates the function.
	 *
	 * @param ctx Evaluation context
	 * @param args Arguments
	 * @return Result
	 * @throws Exception Error raised by the underlying implementation
	 */
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception;

	/**
	 * Returns the name of the function.
	 */
	public String getName();

	/**
	 * Returns the minimum number of arguments.
	 */
	public int getMinArgs();

	/**
	 * Returns the maximum number of arguments.
	 */
	public int getMaxArgs();

	/**
	 * Returns the category of this function.
	 */
	public int getCategory();

	/**
	 * Returns whether this function is volatile.
	 */
	public boolean isVolatile();

	/**
	 * Returns whether this function has been declared deprecated.
	 */
	public boolean isDeprecated();

	/**
	 * Returns whether this function is an aggregate function.
	 *
	 * @return Whether this function is an aggregate function
	 */
	public boolean isAggregate();
}
