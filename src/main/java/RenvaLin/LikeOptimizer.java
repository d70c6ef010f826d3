/*
 * Query filter that turns LIKE conditions whose pattern has no unescaped wildcard into plain
 * equality comparisons, then hands the where clause to the next filter in the chain. Errors during
 * the rewrite are logged at level 2 and skipped, so the clause still moves on.
 */
package RenvaLin;

final class LikeOptimizer extends QueryFilter {
    //***************************************************************
    // Public methods
    //***************************************************************

    public LikeOptimizer(QueryFilter parser) {
        super(parser);
    }

    @Override
    public ArgumentList apply(ArgumentList whereClause) {
        try {
            // The same whereClause object goes on to the next filter after this call.
            new LikeRewriter().rewrite(whereClause);
        } catch (Exception e) {
            if (logger != null)
                logger.log(2, logTag, StringUtil.getMessage(e));
        }
        
        if (next != null)
            return next.apply(whereClause);
            
        return whereClause;
    }

    // rewrites LIKE conditions without wildcards into equality comparisons
    class LikeRewriter extends ExpressionVisitor {
        @Override
        protected Expression2 visitExpression(Expression2 exp) throws Exception {
            // Nodes that are not comparisons go to the base visitor. Comparisons with other
            // operators come back untouched.
            if (!(exp instanceof ComparisonExpr))
                return super.visitExpression(exp);
            
            ComparisonExpr cond = (ComparisonExpr)exp;
            
            if (CompareOperator.LIKE != cond.getOperator())
                return exp;
            
            String rightOp = null;
            char escChar = 0;
            
            Object tmp = cond.getRight();
            // For an UPPER(constant) right side, the upper-cased argument is checked and no escape
            // character is read, so any pattern character there blocks the rewrite.
            if (tmp instanceof FunctionCall && StringUtil.equalsIgnoreCase("UPPER", ((FunctionCall)tmp).getName())
                    && ((FunctionCall)tmp).getArguments().get(0).isConstant()) {
                rightOp = StringUtil.toUpper(((FunctionCall)tmp).getArguments().get(0).getValue().asString(""));
            } else {
                // A pattern that isn't constant can't be checked, so the comparison stays a LIKE.
                if (!cond.getRight().isConstant())
                    return exp;
                rightOp = cond.getRight().getValue().asString("");
                if (cond.getEscape() != null)
                    escChar = cond.getEscape().getValue().asString((String)null).charAt(0);
            }
            
            boolean canRewrite = true;
            boolean inEsc = false;
            // The characters %, [, ] and _ block the rewrite unless the escape character comes
            // right before them. With escape backslash, 'a\_b' passes: the backslash sets inEsc
            // and _ clears it. 'a_b' stops at _.
            String rs = "%[]_";
            
            for (int i = 0; i < rightOp.length(); i++) {
                char cVal = rightOp.charAt(i);
                
                if (rs.indexOf(cVal) != -1) {
                    if (!inEsc) {
                        canRewrite = false;
                        break;
                    }
                    inEsc = false;
                }
                
                if (cVal == escChar)
                    inEsc = true;
            }
            
            // The equality keeps the original right operand, including any UPPER call, and drops
            // the escape clause.
            if (canRewrite)
                return new ComparisonExpr(cond.getLeft(), CompareOperator.EQUAL, cond.getRight());
            else
                return exp;
        }
    }
}
