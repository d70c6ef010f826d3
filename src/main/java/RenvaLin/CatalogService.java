package RenvaLin;

import java.util.HashSet;

/** The names of the settings that are registered. */
public class CatalogService {
  private final HashSet<String> names = new HashSet<String>();

  public void register(String name) {
    names.add(name.toLowerCase());
  }

  public boolean contains(String name) {
    return name != null && names.contains(name.toLowerCase());
  }
}
