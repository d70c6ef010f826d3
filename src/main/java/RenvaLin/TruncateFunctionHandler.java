package RenvaLin;

final class TruncateFunctionHandler implements FunctionRewriter
{
	/* (non-Javadoc)
	 * @see RenvaLin.FunctionRewriter#rewrite(RenvaLin.Column)
	 */
	@Override
	public Expression2 rewrite(Column fn) throws Exception
	{
		QueryContext func = (QueryContext)fn;
		if (func.hasAlias())
			return new QueryContext("TRUNC", func.getAlias(), func.getArguments());
		return new QueryContext("TRUNC", func.getArguments());
	}

	/* (non-Javadoc)
	 * @see RenvaLin.FunctionRewriter#matches(RenvaLin.Column)
	 */
	@Override
	public boolean matches(Column fn)
	{
		if (!(fn instanceof QueryContext))
			return false;
		
		return StringUtil.equalsIgnoreCase("TRUNCATE", ((QueryContext)fn).getName());
	}

}
