package RenvaLin;

abstract class ContextFreeFunction extends TypeDescriptor {
	public abstract Object evaluate(Object[] args,
			boolean factory);

	public Object evaluateWithContext(Object[] params, int worksheet,
			int cells) {
		throw new FunctionException(
				"The method cannot work with context free functions.");
	}

	public abstract int getMaxArgs();

	public abstract int getMinArgs();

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

	@Override
	public int getTypeCode() {
		return 0;
	}
}
