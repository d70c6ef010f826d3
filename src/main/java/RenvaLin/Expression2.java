package RenvaLin;

/**
 * A SQL expression: a value, a parameter, a comparison, a list ... Constant
 * expressions give their value.
 */
public abstract class Expression2 extends ExpressionPart {
  private BlockRecord record;

  /** Whether the expression has a value without a row to evaluate it on. */
  public boolean isConstant() {
    return false;
  }

  /** The value of a constant expression. */
  public TypedValue getValue() {
    throw new IllegalStateException(Messages.format("The expression {0} has no constant value.", toString()));
  }

  /**
   * Whether the SQL text of the expression stands as one operand inside another expression
   * (a value, name, call, list or parenthesized condition); others are put in parentheses there.
   */
  public boolean isAtomic() {
    return true;
  }

  /** The SQL text of an operand of another expression, in parentheses when it is not atomic. */
  public static String operand(Expression2 e) {
    if (e == null) {
      return "NULL";
    }
    return e.isAtomic() ? e.toString() : "(" + e + ")";
  }

  /** The record of the block this expression stands for, if any. */
  public BlockRecord getRecord() {
    return record;
  }

  public void setRecord(BlockRecord record) {
    this.record = record;
  }
}
