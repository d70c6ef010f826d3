package RenvaLin;

/** An attribute name of an item as a renderer shows it: the full name (rss:title) and its prefix (rss), null when it has none. */
public class FieldSpec2 {
  public final String name;
  public final String prefix;

  public FieldSpec2(String name, String prefix) {
    this.name = name;
    this.prefix = prefix;
  }
}
