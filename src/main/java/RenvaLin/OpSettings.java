package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * How an operation's exporter maps its content to rows, set on the request as its "OpSettings"
 * object: aggregate names and element names (xpath -> column), delimited names (xpath -> column of
 * values joined with ','), the repeat element xpaths of the rows and the sub-repeat elements.
 * Without it the exporter reads them from the request's input (aggregatepath/aggregatename...).
 */
public class OpSettings {
  private final Hashtable aggregateNames = new Hashtable();
  private final Hashtable elementNames = new Hashtable();
  private final Hashtable delimitedNames = new Hashtable();
  private final ArrayList<String> repeatElementXpaths = new ArrayList<String>();
  private final ArrayList<String> subRepeatElements = new ArrayList<String>();

  public Hashtable getAggregateNames() {
    return aggregateNames;
  }

  public Hashtable getElementNames() {
    return elementNames;
  }

  public Hashtable getDelimitedNames() {
    return delimitedNames;
  }

  public ArrayList<String> getRepeatElementXpaths() {
    return repeatElementXpaths;
  }

  public ArrayList<String> getSubRepeatElements() {
    return subRepeatElements;
  }
}
