/*
 * Evaluates SQL ISNULL with exactly two arguments: the first is returned unless it is null or
 * converts to an empty string, otherwise the second. The result is converted to the context's
 * target type when one is given.
 */
package RenvaLin;

class IsNullFunction2 extends BaseSqlFunction {
    private boolean nullable;

    public IsNullFunction2() {
        this(false);
    }

    public IsNullFunction2(boolean nullable) {
        super("ISNULL", -99, 2, 2);
        this.nullable = nullable;
    }

    @Override
    public Object evaluate(EvalContext2 ctxt, Object[] args)
        throws Exception {
        checkArgs(args);
        Object returnVal = null;

        // An empty string counts as null here, so ISNULL('', 'x') yields 'x'.
        if ((args[0] != null) &&
                (converter.asString(args[0], (String) null).length() > 0))
            returnVal = args[0];
        else
            returnVal = args[1];

        TypeInfo typeInfo = ctxt.getTypeInfo();

        if (typeInfo != null)
            return converter.convert(returnVal, typeInfo.type,
                typeInfo.scale, null);

        return returnVal;
    }

    @Override
    public boolean isNullable() {
        return nullable;
    }
}
