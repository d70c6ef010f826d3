/*
 * Immutable pairing of a Qualifier with an Expression2, with both references fixed by the
 * constructor.
 */
package RenvaLin;

public final class TypedPair {
  private final Qualifier left;
  private final Expression2 right;

  public TypedPair(Qualifier left, Expression2 right) {
    this.left = left;
    this.right = right;
  }

  public Qualifier getLeft() {
    return this.left;
  }

  public Expression2 getRight() {
    return this.right;
  }
}
