package RenvaLin;

import java.util.Hashtable;
import java.util.Map;

/**
 * The names a connection knows tables by besides their own (the tables DefineTables defines): an
 * alias and the table or range it stands for, any case.
 */
class AliasMap {
  private final Hashtable<String, String> aliases = new Hashtable<String, String>();

  public AliasMap(Map<String, String> aliases) {
    if (aliases != null) {
      for (Map.Entry<String, String> e : aliases.entrySet()) {
        this.aliases.put(e.getKey().toLowerCase(), e.getValue());
      }
    }
  }

  /** The table the name stands for, or the name itself. */
  public String resolve(String name) {
    String t = name == null ? null : aliases.get(name.toLowerCase());
    return t == null ? name : t;
  }

  public boolean contains(String name) {
    return name != null && aliases.containsKey(name.toLowerCase());
  }
}
