/*
 * Filter contract: accept tests one object, acceptAll a whole list.
 */
package RenvaLin;

import java.util.List;

public interface ObjectFilter
{
  public boolean accept(Object value);
  public boolean acceptAll(List<Object> values);
}
