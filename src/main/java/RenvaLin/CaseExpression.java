package RenvaLin;

import java.util.List;

/**
 * Handles both CASE forms: with an operand, each WHEN condition is compared for equality against
 * it; without one, each WHEN clause decides its own match.
 */
final class CaseExpression extends FunctionCallExpression
{
	private final Expression operand;
	private final Expression elseExpr;
	private final List<WhenClause> whenClauses;
	private TypeInfo resolved;

	/**
	 * Constructor
	 */
	public CaseExpression( FunctionCall context, Expression testValue, List<WhenClause> whens, Expression elseValue )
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
	public Object evaluate( EvalContext context, EvalRow value ) throws Exception
	{
		// When the source already supplies this CASE as a resolved column, the row's stored value
		// is returned and nothing is re-evaluated. A resolved source with no matching column is an
		// error.
		if( context.isSourceResolved( this.context ) )
		{
			ColumnInfo info = context.resolveColumn( this.context );
			if( info == null )
			{
				throw Messages.create( "Formula", "Unable to find the '{0}' column in the ResultSet.", new Object[] {this.context.getAlias()} );
			}
			return value.getValue( info.getIndex() );
		}

		Object result = evaluateCase( context, value );
		// A null result skips conversion, so a CASE with no match and no ELSE yields null whatever
		// the resolved type is.
		if( result == null )
		{
			return null;
		}

		TypeInfo cell = resolveType( context );
		return context.getConverter().convert( result, cell.type, cell.scale, null );
	}

	/**
	 * Returns the metadata about this context
	 */
	@Override
	public TypeInfo resolveType( EvalContext context ) throws Exception
	{
		// Resolve the result metadata once from the WHEN clauses and the ELSE expression
		if( resolved == null )
		{
			for( int i = 0; i < whenClauses.size(); i++ )
			{
				TypeInfo cell = whenClauses.get( i ).resolveType( context );
				// The first clause's type is taken, then replaced by any later type that outranks
				// it. The highest-ranked type across WHEN and ELSE wins and is cached for later
				// calls.
				if( resolved == null || ( resolved != null && ErrorCodeFilter.isOutrankedBy( resolved.type, cell.type ) ) )
				{
					resolved = cell;
				}
			}

			// An empty WHEN list leaves nothing to resolve and is rejected here.
			if( resolved == null )
			{
				throw Messages.create( "Formula", "Unable to read the WHEN expression.", new Object[0] );
			}

			if( elseExpr != null )
			{
				TypeInfo cell = elseExpr.resolveType( context );
				if( ErrorCodeFilter.isOutrankedBy( resolved.type, cell.type ) )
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
	public boolean isConstant() throws Exception
	{
		if( operand != null && !operand.isConstant() )
		{
			return false;
		}

		for( int i = 0; i < whenClauses.size(); i++ )
		{
			if( !whenClauses.get( i ).isConstant() )
			{
				return false;
			}
		}

		// Without an ELSE, a row that matches nothing gives null, so the expression counts as
		// constant only when an ELSE exists and is itself constant.
		return elseExpr != null && elseExpr.isConstant();
	}

	//	Performs the evaluation of the CASE statement
	private Object evaluateCase( EvalContext context, EvalRow value ) throws Exception
	{
		// Determine if an operand was provided to compare against
		boolean doComparison = false;
		Object test = null;
		if( operand != null )
		{
			test = operand.evaluate( context, value );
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
					Object result = when.getCondition().evaluate( context, value );
					// The first WHEN whose condition equals the operand wins, and later clauses
					// are not evaluated.
					if( context.getComparer().compare( test, result, CompareOperator.EQUAL ) )
					{
						return when.getResult().evaluate( context, value );
					}
				}
				else
				{
					Object result = when.evaluate( context, value );
					// NO_MATCH is a sentinel compared by identity, so a matching clause may still
					// return null.
					if( WhenClause.NO_MATCH != result )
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
			return elseExpr.evaluate( context, value );
		}

		//	No values at all
		return null;
	}
}
