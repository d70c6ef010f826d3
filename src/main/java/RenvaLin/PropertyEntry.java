package RenvaLin;

/** One "Name=value" pair of a property list (PropertyReader). */
public class PropertyEntry {
  public String name;
  public String value;

  public PropertyEntry(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
