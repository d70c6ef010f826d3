/*
 * Holds an int that setValue checks against subclass-supplied ranges before storing it.
 */
package RenvaLin;

public abstract class BoundedValue
{

  public void setValue(int newValue) throws KeyException
  {
    if(!KeyUtil.isInRange(valueRanges,newValue))
    {
      KeyUtil.checkRanges(valueRanges);
    }
    this.value = newValue;
  }

  protected int value;
  protected ValueRange[] valueRanges;

}
