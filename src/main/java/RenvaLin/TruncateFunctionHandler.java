/*
 * Rewrites a TRUNCATE function call, matched by name regardless of case, into a TRUNC call with
 * the same arguments, keeping any alias.
 */
package RenvaLin;

final class TruncateFunctionHandler implements FunctionRewriter
{
	/* (non-Javadoc)
	 * @see RenvaLin.FunctionRewriter#rewrite(RenvaLin.Column)
	 */
	@Override
	public Expression2 rewrite(Column fn) throws Exception
	{
		// The cast relies on matches having accepted this node first; any other column type would
		// fail here.
		FunctionCall func = (FunctionCall)fn;
		if (func.hasAlias())
			return new FunctionCall("TRUNC", func.getAlias(), func.getArguments());
		return new FunctionCall("TRUNC", func.getArguments());
	}

	/* (non-Javadoc)
	 * @see RenvaLin.FunctionRewriter#matches(RenvaLin.Column)
	 */
	@Override
	public boolean matches(Column fn)
	{
		if (!(fn instanceof FunctionCall))
			return false;
		
		return StringUtil.equalsIgnoreCase("TRUNCATE", ((FunctionCall)fn).getName());
	}

}
