package RenvaLin;

import java.util.List;

/**
 * A name together with a list of values.  Names are compared ignoring case.
 */
public final class NameList implements NameSource {
  public NameList(String name, List<String> values) {
    this.values = values;
    this.name = name;
  }

  public static NameList[] fromNames(String[] names) {
    NameList[] ret = null;

    if(names != null) {
      ret = new NameList[names.length];

      for(int i = 0; i < names.length; i++)
        ret[i] = new NameList(names[i], null);
    }

    return ret;
  }

  public String getName() {
    return name;
  }

  @Override
  public String lookup(String i) {
    return ListUtil.lookup(values, i);
  }

  @Override
  public String[] keys() {
    return ListUtil.keys(values);
  }

  public NameList copy() {
    return new NameList(name, values);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof NameList) {
      NameList that = (NameList)o;
      return sameText(this.getName(), that.getName());
    }

    return false;
  }

  private boolean sameText(String a, String b) {
    if (a == null)
      return b == null;
    else
      return a.equalsIgnoreCase(b);
  }

  @Override
  public int hashCode() {
    if (name == null)
      return 0;
    int h = 0;
    for (int i = 0; i < name.length(); i++)
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
    return h;
  }

  private String name;
  private List<String> values;

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
