package RenvaLin;

final class ExpressionRewriter extends RewriterBase
   {      
   /** Create the rule, chained to the given one. */
   public ExpressionRewriter(RewriterBase next)
      {
      super(next);
      }
   
   /**
    * Rewrite a Expression in an argument list.
    */
   @Override
   public ArgumentList rewrite(ArgumentList arguments)
      {
      try
         {
         Node n = arguments.getRootNode();
         rewriteNode(n);
         }
      catch (Exception ex)
         {
         if (log != null) log.write(2, ruleName, StringUtil.getMessage(ex));
         }
      
      if (next != null) return next.rewrite(arguments);
      return arguments;
      }

   /** 
    * Walk binary expressions and fold the source of each formula
    * without items into its condition.
    */
   private void rewriteNode(Node parent) throws Exception
      {
      ExpressionPart result = null;
      if (parent instanceof BinaryExpression) 
         {
         rewriteNode(((BinaryExpression)parent).getLeft());
         rewriteNode(((BinaryExpression)parent).getRight());      
         }
      
      if (parent instanceof Formula)
         {
         Formula formula = (Formula)parent;
      
         if (formula.getSource() != null && formula.getItems().size() == 0) 
            {
            result = (ExpressionPart)JoinBuilder.apply(formula.getCondition(), JoinBuilder.apply(formula.getSource(), null, new ColumnMatcher(formula.getColumns())));
            formula.setCondition(result);
            formula.setSource((ExpressionPart)null);
            }
         }
      }
   
   /** Replace ColumnDef objects with objects that reference the table column. */
   class ColumnMatcher implements NodeReplacer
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
      public Expression2 replace(Expression2 test, Expression2 parent)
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
         else if (newColumn.isAliased()) 
            {
            return new ColumnBuilder().setAlias((String)null).withColumn(newColumn).build();
            }
         else return newColumn;
         }
      }
   }
