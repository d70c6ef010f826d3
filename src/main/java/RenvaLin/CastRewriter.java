package RenvaLin;

/**
 * Rewrites CONVERT(type, value [, style]) (the SQL Server form) into the CAST(value AS type) the
 * engine evaluates: the type is given as a name (INT) or with its size (VARCHAR(10)).
 */
final class CastRewriter implements FunctionRewriter {
  @Override
  public boolean matches(Column call) {
    if (!(call instanceof FunctionCall) || !"CONVERT".equalsIgnoreCase(call.getName())) {
      return false;
    }
    ColumnList<Expression2> args = ((FunctionCall) call).getArguments();
    return (args.size() == 2 || args.size() == 3) && typeName(args.get(0)) != null;
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    FunctionCall qc = (FunctionCall) call;
    ColumnList<Expression2> args = new ColumnList<Expression2>();
    args.add(qc.getArguments().get(1));
    args.add(new FormulaValue2(ValueType.STRING, typeName(qc.getArguments().get(0))));
    return new FunctionCall("CAST", qc.hasAlias() ? qc.getAlias() : null, args);
  }

  /** The type a CONVERT names: a bare name, or a name with sizes (VARCHAR(10), DECIMAL(9, 2)); else null. */
  static String typeName(Expression2 e) {
    if (e instanceof ColumnDef && ((ColumnDef) e).getTable() == null) {
      return ((ColumnDef) e).getName().toUpperCase();
    }
    if (e instanceof FunctionCall && !((FunctionCall) e).getArguments().isEmpty()) {
      StringBuilder sb = new StringBuilder(((FunctionCall) e).getName().toUpperCase()).append('(');
      ColumnList<Expression2> sizes = ((FunctionCall) e).getArguments();
      for (int i = 0; i < sizes.size(); i++) {
        Expression2 s = sizes.get(i);
        boolean max = s instanceof ColumnDef && "MAX".equalsIgnoreCase(((ColumnDef) s).getName());
        if (!max && !(ExpressionUtils.isLiteral(s) && s.getValue().getValue() instanceof Number)) {
          return null;
        }
        sb.append(i == 0 ? "" : ",").append(max ? "MAX" : String.valueOf(s.getValue().getValue()));
      }
      return sb.append(')').toString();
    }
    return null;
  }
}
