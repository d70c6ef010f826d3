package RenvaLin;

/**
 * Implementation of the function "SUM"; returns its first argument.
 */
class SumFunction2 extends AggregateFunction
{
    public SumFunction2(boolean isAggregate)
    {
        super("SUM", -99, isAggregate);
    }

    @Override
    public Object evaluate(EvalContext2 context, Object[] args)
            throws Exception
    {
        Object obj = null;
        // Nothing is summed: the first argument is returned as is, or null when args is null or
        // empty.
        if(args == null || args.length <= 0) {
		}else
        	obj = args[0];

        return obj;
    }
}
