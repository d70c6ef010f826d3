/*
 * GREATEST expression: the base function call computes the value. The result is then converted to
 * the argument type chosen by resolveType, which is computed once and cached.
 */
package RenvaLin;

import java.util.List;

final class GreatestFunction2 extends FunctionCallExpression
{

    private TypeInfo bestResult;

    public GreatestFunction2(FunctionCall parent, List<Expression> args)
    {
        super(parent, "GREATEST", args);
    }

    @Override
    public Object evaluate(EvalContext ctx, EvalRow row)
        throws Exception
    {
        // A null from the base evaluation is passed through without conversion.
        Object result = super.evaluate(ctx, row);
        if(result == null)
        {
            return null;
        } else
        {
            TypeInfo info = resolveType(ctx);
            // The resolved type and precision are applied in the conversion, so every non-null
            // GREATEST result has the same type.
            return ctx.getConverter().convert(result, info.type, info.precision, null);
        }
    }

    // The result type is the argument type with the highest precedence.
    @Override
    public TypeInfo resolveType(EvalContext ctx)
        throws Exception
    {
        // The type is resolved only on the first call; later calls return the cached type even
        // with a different context.
        if(bestResult == null)
        {
            int c = getArgumentCount();
            for(int i = 0; i < c; i++)
            {
                Expression arg = getArgument(i);
                TypeInfo result = arg.resolveType(ctx);
                // The first argument's type is taken, then replaced whenever
                // TypePrecedence.isHigher holds for the current best and the next type.
                if(bestResult == null || TypePrecedence.isHigher(bestResult.type, result.type))
                    bestResult = result;
            }

            // Happens only when there are no arguments.
            if(bestResult == null)
                throw Messages.create("Formula", "Invalid GREATEST expression.", new Object[0]);
        }
        return bestResult;
    }
}
