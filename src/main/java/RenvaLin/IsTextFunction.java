/*
 * ISTEXT spreadsheet function taking exactly one argument; it is true only when that argument is a
 * String, so null and numbers give false.
 */
package RenvaLin;

class IsTextFunction extends ContextFreeFunction {
    @Override
	public String getName() { return "ISTEXT"; }

	@Override
	public int getMinArgs() {
		return 1;
	}

	@Override
	public int getMaxArgs() {
		return 1;
	}

	@Override
	public Object evaluate(Object[] args, boolean caseInsensitive) {
   	    Object arg = args[0];
    	boolean result = arg instanceof String;
    	return new Boolean(result);
	}
}
