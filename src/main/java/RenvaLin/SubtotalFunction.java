package RenvaLin;

/**
 * This function implements the SUBTOTAL function.
 */
class SubtotalFunction extends ContextFreeFunction {
	
	private boolean inUse = false;
	
	/**
	 * Returns true if the number of arguments is within this
	 * function's range. This function has variable parameters
	 * based on the number of arguments needed.
	 *
	 */
	@Override
	public boolean acceptsArgCount(int count) {
		return count > 1;
	}

	/**
	 * Runs the calculation.
	 */
	@Override
	public Object evaluate(Object[] args, boolean isOuter)  {
		if (inUse)
			return FormulaValue.SENTINEL;
		inUse = true;
		
		int[] function = new int[1];
		if (!SpreadsheetUtils.convertToInt(args[0], function, isOuter)) {
			inUse = false;
			return ErrorValues.VALUE_ERROR;
		}

		// take this out of the arguments
		Object[] realargs = new Object[args.length - 1];
		System.arraycopy(args, 1, realargs, 0, args.length - 1);
		
		Object ret;
		switch (function[0]) {
			case 101:
			case 1:
				ret = FunctionRegistry.averageFunction.evaluate(realargs, isOuter);
				break;
			case 102:
			case 2: 
				ret = FunctionRegistry.countFunction.evaluate(realargs, isOuter);
				break;
			case 103:
			case 3: 
				ret = FunctionRegistry.countAFunction.evaluate(realargs, isOuter);
				break;
			case 104:
			case 4: 
				ret = FunctionRegistry.maxFunction.evaluate(realargs, isOuter);
				break;
			case 105:
			case 5: 
				ret = FunctionRegistry.minFunction.evaluate(realargs, isOuter);
				break;
			case 106:
			case 6: 
				ret = FunctionRegistry.productFunction.evaluate(realargs, isOuter);
				break;
			case 107:
			case 7: 
				ret = FunctionRegistry.stdevFunction.evaluate(realargs, isOuter);
				break;
			case 108:
			case 8:
				ret = FunctionRegistry.stdevpFunction.evaluate(realargs, isOuter);
				break;
			case 109:
			case 9: 
				ret = FunctionRegistry.sumFunction.evaluate(realargs, isOuter);
				break;
			case 110:
			case 10: 
				ret = FunctionRegistry.varFunction.evaluate(realargs, isOuter);
				break;
			case 111:
			case 11: 
				ret = FunctionRegistry.varpFunction.evaluate(realargs, isOuter);
				break;
			default:
				ret = ErrorValues.VALUE_ERROR;
		}
		
		inUse = false;
		return ret;
	}

	@Override
	public boolean takesReference(int index) {
		return index > 0;
	}

	@Override
	public int getMaxArgs() {
		return 255;
	}

	@Override
	public int getMinArgs() {
		return 2;
	}
	
	@Override
	public String getName() {
		return "SUBTOTAL";
	}
}
