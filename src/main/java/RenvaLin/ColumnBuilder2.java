package RenvaLin;

/**
 * Builds a column of a statement from another: a copy of the item (its expression copied, so that
 * it can stand in another clause). (ColumnBuilder builds the columns of system tables.)
 */
class ColumnBuilder2 {
  private Column source;

  public ColumnBuilder2 from(Column column) {
    this.source = column;
    return this;
  }

  public Column build() {
    if (source instanceof ExpressionPart) {
      return (Column) ((ExpressionPart) source).clone();
    }
    return source;
  }
}
