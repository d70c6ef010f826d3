/*
 * Holds a left name and expression list plus an optional right pair; the one-name constructor
 * leaves both right fields null. The references are stored as given and never replaced.
 */
package RenvaLin;

public class ResultColumn {
  private final String leftName;
  private final String rightName;
  private final ColumnList<Expression2> leftType;
  private final ColumnList<Expression2> rightType;

  public ResultColumn(String name, ColumnList<Expression2> type) {
    this(name, null, type, null);
  }

  public ResultColumn(String leftName, String rightName, ColumnList<Expression2> leftType, ColumnList<Expression2> rightType) {
    this.leftName = leftName;
    this.rightName = rightName;
    this.leftType = leftType;
    this.rightType = rightType;
  }

  public ColumnList<Expression2> getRightType() {
    return this.rightType;
  }

  public ColumnList<Expression2> getLeftType() {
    return this.leftType;
  }

  public String getRightName() {
    return this.rightName;
  }

  public String getLeftName() {
    return this.leftName;
  }
}
