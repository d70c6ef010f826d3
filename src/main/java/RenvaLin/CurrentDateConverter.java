/*
 * Rewrites a CURDATE call with no arguments, matched case-insensitively, into a CURRENT_DATE call
 * that keeps any alias. rewrite casts without checking, so it relies on matches having returned
 * true first.
 */
package RenvaLin;

final class CurrentDateConverter implements FunctionRewriter {
    @Override
    public Expression2 rewrite(Column ele) throws Exception {
        FunctionCall e = (FunctionCall) ele;
        if (ele.hasAlias()) {
            return new FunctionCall("CURRENT_DATE", e.getAlias(), e.getArguments());
        }
        return new FunctionCall("CURRENT_DATE", e.getArguments());
    }

    @Override
    public boolean matches(Column ele) {
        if (!(ele instanceof FunctionCall)) {
            return false;
        }

        FunctionCall e = (FunctionCall) ele;
        return StringUtil.equalsIgnoreCase("CURDATE", e.getName()) && 0 == e.getArguments().size();
    }
}
