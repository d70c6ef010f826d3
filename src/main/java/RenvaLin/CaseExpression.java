package RenvaLin;

import java.util.List;

final class CaseExpression extends BaseAggregateFunction
{
	private final Expression operand;
	private final Expression elseExpr;
	private final List<WhenClause> whenClauses;
	private CellContext resolved;

	/**
	 * Constructor
	 */
	public CaseExpression( QueryContext context, Expression testValue, List<WhenClause> whens, Expression elseValue )
	{
		super( context, "CASE", null );
		operand = testValue;
		whenClauses = whens;
		elseExpr = elseValue;
	}

	/**
	 * Triggered during normal processing to produce a value
	 */
	@Override
	public Object a( EvalContext context, EvalRow value ) throws Exception
	{
		if( b( context ).g() )
		{
			ColumnInfo info = context.a( ( Column )c );
			if( info == null )
			{
				throw Messages.create( "Formula", "Unable to find the '{0}' column in the ResultSet.", new Object[] {c.aa_()} );
			}
			return value.d( info.a() );
		}

		Object result = evaluateCase( context, value );
		if( result == null )
		{
			return null;
		}

		CellContext cell = a( context );
		return context.c().a( result, cell.b, cell.e, null );
	}

	/**
	 * Returns the metadata about this context
	 */
	@Override
	public CellContext a( EvalContext context ) throws Exception
	{
		// Resolve the result metadata once from the WHEN clauses and the ELSE expression
		if( resolved == null )
		{
			for( int i = 0; i < whenClauses.size(); i++ )
			{
				CellContext cell = whenClauses.get( i ).a( context );
				if( resolved == null || ( resolved != null && ErrorCodeFilter.containsCode( resolved.b, cell.b ) ) )
				{
					resolved = cell;
				}
			}

			if( resolved == null )
			{
				throw Messages.create( "Formula", "Unable to read the WHEN expression.", new Object[0] );
			}

			if( elseExpr != null )
			{
				CellContext cell = elseExpr.a( context );
				if( ErrorCodeFilter.containsCode( resolved.b, cell.b ) )
				{
					resolved = cell;
				}
			}
		}

		return resolved;
	}

	/*
	 * True if the output values are static and can be calculated once and used for the life of the Formula
	 */
	@Override
	public boolean a() throws Exception
	{
		for( int i = 0; i < whenClauses.size(); i++ )
		{
			if( !whenClauses.get( i ).a() )
			{
				return false;
			}
		}

		return elseExpr != null && elseExpr.a();
	}

	//	Performs the evaluation of the CASE statement
	private Object evaluateCase( EvalContext context, EvalRow value ) throws Exception
	{
		// Determine if an operand was provided to compare against
		boolean doComparison = false;
		Object test = null;
		if( operand != null )
		{
			test = operand.a( context, value );
			doComparison = true;
		}

		// Process all the when expressions
		if( whenClauses != null )
		{
			for( int i = 0; i < whenClauses.size(); i++ )
			{
				WhenClause when = whenClauses.get( i );
				if( doComparison )
				{
					Object result = when.b().a( context, value );
					if( context.e().a( test, result, ComparisonEqual.EQUAL ) )
					{
						return when.c().a( context, value );
					}
				}
				else
				{
					Object result = when.a( context, value );
					if( WhenClause.a != result )
					{
						return result;
					}
				}
			}
		}

		//	If no matching values were found in the WHEN clauses then
		//	evaluate the else clause if there was one
		if( elseExpr != null )
		{
			return elseExpr.a( context, value );
		}

		//	No values at all
		return null;
	}
}
