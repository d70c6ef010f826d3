package RenvaLin;

/**
 * Transforms a statement: the parts of every expression first, then each column, call or other
 * item that names a value through transformExpression; each item of the select list is also
 * given to transformStatement once transformed. The subclass says what changes.
 */
abstract class BaseTransformer extends ExpressionVisitor {
  /** What the statement's tables are known by, when the caller gives it. */
  protected Context2 context;

  public void setContext(Context2 context) {
    this.context = context;
  }

  @Override
  protected Column visitColumn(Column column) throws Exception {
    Column c = super.visitColumn(column);
    if (!(c instanceof Expression2)) {
      return c;
    }
    Expression2 r = transformStatement((Expression2) c);
    if (r == c) {
      return c;
    }
    setChanged();
    return r instanceof Column ? (Column) r : new ExpressionColumn(r, c.getAlias());
  }

  @Override
  protected Expression2 visitExpression(Expression2 e) throws Exception {
    Expression2 r = super.visitExpression(e);
    if (r instanceof Column) {
      Column t = transformExpression((Column) r);
      if (t != r) {
        setChanged();
        r = (Expression2) t;
      }
    }
    return r;
  }

  /** An item of the select list, transformed; the same by default. */
  protected Expression2 transformStatement(Expression2 statement) throws Exception {
    return statement;
  }

  /** A column, call or other item that names a value, transformed; the same by default. */
  protected Column transformExpression(Column expr) throws Exception {
    return expr;
  }
}
