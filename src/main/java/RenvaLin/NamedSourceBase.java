package RenvaLin;

/**
 * A source that wraps another under a name of its own: getName() is that name, getSource() the
 * wrapped source (whose own name stays as it was).
 */
public class NamedSourceBase implements Source {
  private final String name;
  private final Source source;

  public NamedSourceBase(String name, Source source) {
    this.name = name;
    this.source = source;
  }

  @Override
  public String getName() {
    return name == null && source != null ? source.getName() : name;
  }

  public Source getSource() {
    return source;
  }

  @Override
  public String toString() {
    return getName();
  }
}
