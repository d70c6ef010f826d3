package RenvaLin;

/** An expression of two operands (a comparison, an arithmetic operation): its left and right side. */
interface BinaryPart {
  Expression2 getLeft();

  Expression2 getRight();
}
