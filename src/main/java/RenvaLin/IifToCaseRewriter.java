/*
 * Rewrites IIF calls into CASE calls; matches selects only FunctionCall nodes named IIF, in any
 * case, that have exactly three arguments.
 */
package RenvaLin;

final class IifToCaseRewriter implements FunctionRewriter
   {
   /** Convert the input expression to a new form. */
   @Override
   public Expression2 rewrite(Column source) throws Exception
      {
      // Any other name passes through unchanged. For IIF, the cast and the three get calls rely on
      // matches having accepted the source first.
      if (!StringUtil.equalsIgnoreCase("IIF", source.getName())) return (Expression2) source;
      
      // IIF(X, 1, 0) -> CASE(NULL, X, 1, 0)
      FunctionCall qc = (FunctionCall)source;
      ColumnList caseArguments = new ColumnList<>();
      caseArguments.add((Column)null);
      caseArguments.add(qc.getArguments().get(0));
      caseArguments.add(qc.getArguments().get(1));
      caseArguments.add(qc.getArguments().get(2));
      
      // The alias is carried over so the rewritten column keeps its output name.
      if (source.hasAlias()) return new FunctionCall("CASE", qc.getAlias(), caseArguments);
      else return new FunctionCall("CASE", caseArguments);
      }
   
   /** Return true for expressions that should be converted. */
   @Override
   public boolean matches(Column source)
      {
      if (!(source instanceof FunctionCall)) return false;
      FunctionCall qc = (FunctionCall)source;
      return StringUtil.equalsIgnoreCase("IIF", qc.getName()) && 3 == qc.getArguments().size();
      }
   }
