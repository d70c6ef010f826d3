package RenvaLin;

import java.util.Vector;

/**
 * A sheet being built for output: a name and its cells in the order they were added.
 */
public class BaseSheet
{
  private String name = "";
  private Vector cells = new Vector();

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name == null ? "" : name;
  }

  public void addCell(BaseCell cell)
  {
    cells.add(cell);
  }

  public Vector getCells()
  {
    return cells;
  }
}
