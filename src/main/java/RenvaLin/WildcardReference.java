/*
 * Formula reference for the * wildcard, with kind 3. Its display name is taken from the first
 * qualifier, else from the first part, else it is empty; toString adds the row and column.
 */
package RenvaLin;

public class WildcardReference extends FormulaReference
{
  public WildcardReference()
  {
    setKind(3);
    setName("*");
  }
  @Override
  public String getDisplayName()
  {
    if (hasQualifier(0))
      return getQualifier(0).getDisplayName();
    if (getPartCount() > 0) {
      return getPart(0).getDisplayName();
    }
    return "";
  }
  
  @Override
  public String toString() {
    return "{ " + getDisplayName() + "[" + getRow() + "," + 
      getColumn() + "] }";
  }
}
