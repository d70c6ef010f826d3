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

  /** The record of the block this expression stands for, if any. */
  public BlockRecord getRecord() {
    return record;
  }

  public void setRecord(BlockRecord record) {
    this.record = record;
  }
}
