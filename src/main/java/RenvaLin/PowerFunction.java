package RenvaLin;

import java.util.List;

/**
 * Implements POWER() function.
 */
final class PowerFunction extends FunctionCallExpression {
	/** Type of the first argument, resolved once and cached. */
	private TypeInfo operandType;

	/**
	 * Creates a new expression.<p/>
	 *
	 * @param context Statement context.
	 * @param v Function arguments.
	 */
	public PowerFunction(FunctionCall context, List<Expression> v) {
		super(context, "POWER", v);
	}

	/**
	 * Computes the value and converts it to the operand's type.<p/>
	 *
	 * @param context Current execution context.
	 * @param rs Current row to use for resolving column references.
	 * @return The converted value, or <code>null</code> if the base evaluation
	 * returned <code>null</code>.
	 * @exception Exception on error
	 */
	@Override
	public Object evaluate(EvalContext context, EvalRow rs) throws Exception {
		// A null from the base evaluation is passed on without resolving any type.
		Object val = super.evaluate(context, rs);

		if (val == null) {
			return null;
		}

		TypeInfo type = resolveOperand(context);

		// The result takes the first argument's type and scale, not the exponent's.
		return context.getConverter().convert(val, type.type, type.scale, null);
	}

	/**
	 * Returns the type info of the first argument.<p/>
	 *
	 * @param context Context parameter used for resolving types.
	 * @exception Exception on error
	 */
	@Override
	public TypeInfo resolveOperand(EvalContext context) throws Exception {
		// A resolved type is cached for later calls. A failure is not cached, so resolution is
		// retried each time.
		if (operandType == null) {
			if (getArgumentCount() > 0) {
				operandType = getArgument(0).resolveType(context);
			}

			// This case covers a call with no arguments as well as an argument whose type cannot
			// be resolved.
			if (operandType == null) {
				throw Messages.create("Formula", "Invalid {0} expression.", new Object[] {"POWER"});
			}
		}

		return operandType;
	}
}
