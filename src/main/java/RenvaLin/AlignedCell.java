/*
 * A cell that hands its name and value to the base constructor with 8, then sets style index 192.
 */
package RenvaLin;

public class AlignedCell extends BaseCell
{
  public AlignedCell(Object name, Object value)
  {
    super(name, value, 8);
    setStyleIndex(192);
  }
}
