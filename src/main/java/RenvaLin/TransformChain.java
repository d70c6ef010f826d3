package RenvaLin;

import java.util.Iterator;
import java.util.List;

/**
 * Class TransformChain chains a list of transformers. A statement or
 * expression is handed to the first transformer that accepts it; if none
 * does, the base transformation is applied.
 *
 */
public final class TransformChain extends BaseTransformer
{
	private final List<FunctionRewriter> transforms;

	/**
	 * Constructor TransformChain
	 *
	 */
	public TransformChain(List<FunctionRewriter> transforms)
	{
		// The list is kept by reference, so later changes to it affect later transformations. List
		// order decides which transformer wins.
		this.transforms = transforms;
	}

	/**
	 * Method transformStatement
	 *
	 * @param    statement           a  SQLStatement
	 *
	 * @exception    Exception
	 *
	 */
	@Override
	protected Expression2 transformStatement(Expression2 statement) throws Exception
	{
		// process physical query if the statement is a query
		if (statement instanceof FunctionCall)
		{
			// look for the first matching transformer
			for (Iterator it = transforms.iterator(); it.hasNext();)
			{
				FunctionRewriter obj = (FunctionRewriter) it.next();
				// Only DefaultHandler3 entries apply to statements; other FunctionRewriters are
				// skipped here.
				if (obj instanceof DefaultHandler3)
				{
					DefaultHandler3 trans = (DefaultHandler3)obj;

					// A new TransformContext per handler, so no state carries over between
					// handlers.
					TransformContext tc = new TransformContext();
					tc.context = context;

					// The first accepting handler's result is returned, and super is not called.
					if (trans.accepts((Column)statement, tc))
					{
						return trans.transform((Column)statement, tc);
					}
				}
			}
		}

		// call super
		return super.transformStatement(statement);
	}

	/**
	 * Method transformExpression
	 *
	 * @param    expr           an expression
	 *
	 * @exception    Exception
	 *
	 */
	@Override
	protected Column
		transformExpression(Column expr) throws Exception
	{
		// walk through each transform
		for (Iterator it = transforms.iterator(); it.hasNext();)
		{
			FunctionRewriter obj = (FunctionRewriter) it.next();
			if (obj instanceof DefaultHandler3)
			{
				DefaultHandler3 trans = (DefaultHandler3)obj;

				TransformContext tc = new TransformContext();
				tc.context = context;

				// An accepting handler ends the walk, and its result skips
				// super.transformExpression.
				if (trans.accepts(expr, tc))
				{
					return (Column) trans.transform(expr, tc);
				}
			}
			else if (obj.matches(expr))
			{
				// Plain rewriters apply in turn, each seeing the previous one's output.
				expr = (Column) obj.rewrite(expr);
			}
		}

		// call super
		return super.transformExpression(expr);
	}
}
