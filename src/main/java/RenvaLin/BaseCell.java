package RenvaLin;

/**
 * A cell of a sheet being built for output: its name (address or column), value, cell type code and
 * the index of its style.
 */
public class BaseCell
{
  private Object name;
  private Object value;
  private int type;
  private int styleIndex = 0;

  public BaseCell(Object name, Object value, int type)
  {
    this.name = name;
    this.value = value;
    this.type = type;
  }

  public Object getName()
  {
    return name;
  }

  public Object getValue()
  {
    return value;
  }

  public int getType()
  {
    return type;
  }

  public int getStyleIndex()
  {
    return styleIndex;
  }

  public void setStyleIndex(int styleIndex)
  {
    this.styleIndex = styleIndex;
  }
}
