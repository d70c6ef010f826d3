package RenvaLin;

final class ExpressionRewriter3 extends QueryFilter
   {      
   /** Create the rule, chained to the given one. */
   public ExpressionRewriter3(QueryFilter next)
      {
      super(next);
      }
   
   /**
    * Rewrite a Expression in an argument list.
    */
   @Override
   public ArgumentList apply(ArgumentList arguments)
      {
      try
         {
         Node n = arguments.getNode();
         rewriteNode(n);
         }
      catch (Exception ex)
         {
         if (logger != null) logger.log(2, logTag, StringUtil.getMessage(ex));
         }
      
      if (next != null) return next.apply(arguments);
      return arguments;
      }

   /** 
    * Walk binary expressions and fold the source of each formula
    * without items into its condition.
    */
   private void rewriteNode(Node parent) throws Exception
      {
      ExpressionPart result = null;
      if (parent instanceof SetOperation) 
         {
         rewriteNode(((SetOperation)parent).getLeft());
         rewriteNode(((SetOperation)parent).getRight());      
         }
      
      if (parent instanceof Formula)
         {
         Formula formula = (Formula)parent;
      
         if (formula.getHaving() != null && formula.getOperands().size() == 0) 
            {
            result = JoinBuilder.apply(formula.getCondition(), JoinBuilder.transform((Expression2) formula.getHaving(), null, new ColumnMatcher(formula.getColumns())));
            formula.setCondition(result);
            formula.setHaving((ExpressionPart)null);
            }
         }
      }
   
   /** Replace ColumnDef objects with objects that reference the table column. */
   class ColumnMatcher implements RewriteRule
      {
      private ColumnList<Column> columns;
      
      /** Create an object to match a subset of Column objects. */
      public ColumnMatcher(ColumnList<Column> columns)
         {
         this.columns = columns;
         }
   
      /** Return true for columns that should be matched. */
      @Override
      public boolean matches(Expression2 test, Expression2 parent)
         {
         if (!(test instanceof ColumnDef)) return false;
         Column column = (Column)test;
         for (int i = 0; i < columns.size(); i++)
            {
            if (StringUtil.equalsIgnoreCase(column.getName(), columns.get(i).getAlias())) return true;
            }
         
         return false;
         }
      
      /** Convert the input expression to a new form. */
      @Override
      public Expression2 rewrite(Expression2 test, Expression2 parent)
         {
         Column newColumn = null;
         Column column = (Column)test;
         for (int i = 0; i < columns.size(); i++)
            {
            if (StringUtil.equalsIgnoreCase(column.getName(), columns.get(i).getAlias())) 
               {
               newColumn = columns.get(i);
               break;
               }
            }
         
         if (newColumn == null) return test;
         else if (newColumn.hasAlias()) 
            {
            return ReplaceAliasTransform.expression(newColumn);
            }
         else return (Expression2) newColumn;
         }
      }
   }
