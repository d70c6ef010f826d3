package RenvaLin;

import java.util.Hashtable;

/**
 * A cell style for output: its index (what BaseCell.getStyleIndex refers to) and its properties by
 * name (font, alignment, number format...).
 */
public class StyleBase
{
  private int index = 0;
  private Hashtable properties = new Hashtable();

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public String getProperty(String name)
  {
    return (String) properties.get(name.toLowerCase());
  }

  public void setProperty(String name, String value)
  {
    if (value == null)
      properties.remove(name.toLowerCase());
    else
      properties.put(name.toLowerCase(), value);
  }
}
