package RenvaLin;

/**
 * Check Constraint Node
 */
public class CheckConstraintNode extends ConstraintNode
{
    /** Logical expression */
    private Expression2 expression;

    /**
     * Constructor
     *
     * @param expression Logical expression
     */
    public CheckConstraintNode(Expression2 expression)
    {
        // The second argument is null; the CHECK rule is held entirely in the expression.
        super(ConstraintType.CHECK, null);
        this.expression = expression;
    }

    /**
     * Get Logical Expression
     *
     * @return Expression
     */
    public Expression2 getExpression()
    {
        return expression;
    }
}
