package RenvaLin;

final class CurrentDateConverter implements FunctionRewriter {
    @Override
    public Expression2 rewrite(Column ele) throws Exception {
        QueryContext e = (QueryContext) ele;
        if (ele.hasAlias()) {
            return new QueryContext("CURRENT_DATE", e.getAlias(), e.getArguments());
        }
        return new QueryContext("CURRENT_DATE", e.getArguments());
    }

    @Override
    public boolean matches(Column ele) {
        if (!(ele instanceof QueryContext)) {
            return false;
        }

        QueryContext e = (QueryContext) ele;
        return StringUtil.equalsIgnoreCase("CURDATE", e.getName()) && 0 == e.getArguments().size();
    }
}
