package RenvaLin;

//
// class: IntersectionOperator
// purpose: Space (intersection) operator; always evaluates to an error value.

class IntersectionOperator extends BinaryOperatorToken {
  @Override
  public Object evaluate(Object[] ops, boolean promote) {
    return ErrorValues.VALUE_ERROR;
  }

  @Override
  public String getSymbol() {
    return " ";
  }

  @Override
  public int getTypeCode() {
    return 8;
  }
}
