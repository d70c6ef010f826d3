package RenvaLin;

/**
 * A rule that rewrites the parts of an expression it matches (JoinBuilder.transform applies it
 * through an expression tree): context is the expression the part is met in, or null.
 */
interface RewriteRule {
  boolean matches(Expression2 e, Expression2 context);

  Expression2 rewrite(Expression2 e, Expression2 context);
}
