package RenvaLin;

/**
 * A join between two blocks of a query engine: its kind, the tables joined and the ON condition.
 */
class JoinInfo {
  private final JoinKind kind;
  private final QualifiedName left;
  private final QualifiedName right;
  private final ExpressionPart condition;

  public JoinInfo(JoinKind kind, QualifiedName left, QualifiedName right, ExpressionPart condition) {
    this.kind = kind;
    this.left = left;
    this.right = right;
    this.condition = condition;
  }

  public JoinKind getKind() {
    return kind;
  }

  public QualifiedName getLeft() {
    return left;
  }

  public QualifiedName getRight() {
    return right;
  }

  public ExpressionPart getCondition() {
    return condition;
  }
}
