package RenvaLin;

class NestedNodeList extends NodeListFunction {
	

	public NestedNodeList() {
		super(true, "", null, null, null);
		
	}

	@Override
	public int mergeInto(ResultRowList n, Context context) {		
		// n is cast to Evaluator, so anything passed here must implement it.
		return evaluate((Evaluator)n,context);
	}

	
	@Override
	protected int filter(Evaluator n) {
		return 0;// return node set unchanged
	}

	// nested lists are added directly, other expressions go to the superclass
	@Override
	public void addArgument(Evaluator expr) {
		// Nested lists are kept as their own entries rather than being handled by the superclass.
		if(expr instanceof NestedNodeList)
			this.add(expr);
		else
			super.addArgument(expr);
	}
}
