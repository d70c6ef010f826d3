package RenvaLin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A named item of attributes, such as a row of a system table, that can sit
 * under a parent item.
 */
public class EntityContext extends AttributeReader {
  protected String name;
  private EntityContext parent;

  public EntityContext() {
    this("");
  }

  public EntityContext(String name) {
    this.name = name;
  }

  /** An item holding the values of the row under their column names (in row mode). */
  public EntityContext(String name, RowData row) {
    this(name);
    setRowMode(true);
    setColumnIndex(row.getColumnIndex());
    setRowValues(row.getValues());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public EntityContext getParent() {
    return parent;
  }

  public void setParent(EntityContext parent) {
    this.parent = parent;
  }

  // ---- the item as the script engine reads it (names are case-insensitive; indexes are 1-based)

  private final Hashtable<String, EntityContext> contexts = new Hashtable<String, EntityContext>();
  private final HashMap mappings = new HashMap();
  private final ArrayList entries = new ArrayList();

  /** An item holding the attributes (all their values) of a record. */
  public EntityContext(String name, AttributeReader values) {
    this(name);
    for (String key : values.keys()) {
      for (int i = 0; i < values.count(key); i++) {
        add(key, values.get(key, i));
      }
    }
  }

  /** The first value of the attribute as the script reads it (special items compute theirs), or null. */
  public String getValue(String name) {
    return getValue(name, false);
  }

  /** The first value of the attribute, looked for in the parent items too when inherit is set; null when there is none. */
  public String getValue(String name, boolean inherit) {
    Vector values = getValues(name, inherit);
    return values == null || values.isEmpty() ? null : (String) values.get(0);
  }

  /** The values of the attribute here, or (inherited) in the nearest parent that has it; null when none has. */
  public Vector getValues(String key, boolean inherited) {
    if (key != null && count(key) > 0) {
      Vector v = new Vector();
      for (int i = 0; i < count(key); i++) {
        v.add(get(key, i));
      }
      return v;
    }
    EntityContext parent = getParent();
    return inherited && parent != null ? parent.getValues(key, true) : null;
  }

  /** The value at the 1-based index (name#index), or null. */
  public String getValueAt(String name, int index) {
    Vector values = getValues(name, false);
    return values == null || index < 1 || index > values.size() ? null : (String) values.get(index - 1);
  }

  /** The attribute names matching the wildcard pattern (null or * for all), with the parents' names when inherit is set. */
  public Vector getNames(String pattern, boolean inherit) {
    Vector result = new Vector();
    for (String key : keys()) {
      if (pattern == null || pattern.equals("*") || StringUtil.matchesPattern(key, pattern)) {
        result.add(key);
      }
    }
    EntityContext parent = getParent();
    if (inherit && parent != null) {
      Vector more = parent.getNames(pattern, true);
      for (int i = 0; i < more.size(); i++) {
        if (count((String) more.get(i)) == 0) {
          result.add(more.get(i));
        }
      }
    }
    return result;
  }

  public Vector getNames(String pattern) {
    return getNames(pattern, false);
  }

  /** Whether the attribute holds the value. */
  public boolean hasValue(String name, String value) {
    Vector values = getValues(name, false);
    return values != null && values.contains(value);
  }

  /** Sets the attribute as a script does (rsb:set); special items check what may be set. A name ending in '#' appends. */
  public void setValue(String key, String value) throws ConfigException {
    set(key, value);
  }

  /** Adds a value to the attribute. */
  public void putValue(String key, String value) throws ConfigException {
    add(key, value);
  }

  /** Sets the attribute to the one value as given (a null value removes it), without the checks of setValue. */
  public void setProperty(String key, String value) {
    if (value == null) {
      remove(key);
    } else {
      remove(key);
      add(key, value);
    }
  }

  /** Replaces the values of the attribute. */
  public void setValues(String key, Vector value) {
    remove(key);
    for (int i = 0; value != null && i < value.size(); i++) {
      add(key, value.get(i) == null ? null : value.get(i).toString());
    }
  }

  /** Sets a variable: "item.attr" sets the attribute of the named item (here or in a parent), any other name this item's. */
  public void setVariable(String name, String value) throws ConfigException {
    int dot = name.indexOf('.');
    if (dot > 0) {
      EntityContext item = findContext(name.substring(0, dot), true);
      if (item != null) {
        item.setValue(name.substring(dot + 1), value);
        return;
      }
    }
    setValue(name, value);
  }

  /**
   * The text a reference stands for: "attr" its value, "attr#2" the second value, "attr#" the number
   * of values, "item.attr" the attribute of a named item; looked for in the parents too. Null when
   * there is no such attribute.
   */
  public String lookup(String key) {
    int dot = key.indexOf('.');
    if (dot > 0) {
      EntityContext item = null;
      try {
        item = findContext(key.substring(0, dot), true);
      } catch (ConfigException e) {
      }
      if (item != null) {
        return item.lookup(key.substring(dot + 1));
      }
    }
    int hash = key.lastIndexOf('#');
    if (hash < 0) {
      return getValue(key, true);
    }
    Vector values = getValues(key.substring(0, hash), true);
    if (hash == key.length() - 1) {
      return String.valueOf(values == null ? 0 : values.size());
    }
    int index = StringUtil.toInt(key.substring(hash + 1), 0);
    return values == null || index < 1 || index > values.size() ? null : (String) values.get(index - 1);
  }

  /** Removes all the attributes. */
  public void clear() {
    for (String key : keys()) {
      remove(key);
    }
  }

  /** An item with the attributes of this one whose names match the wildcard pattern. */
  public EntityContext createFiltered(String pattern, boolean preserveCache) {
    EntityContext copy = new EntityContext(name);
    Vector names = getNames(pattern, false);
    for (int i = 0; i < names.size(); i++) {
      copy.setValues((String) names.get(i), getValues((String) names.get(i), false));
    }
    copy.setParent(getParent());
    return copy;
  }

  // ---- named items under this one

  /** The item of that name under this one (or, inherit, under a parent); null when there is none. */
  public EntityContext findContext(String uri, boolean inherit) throws ConfigException {
    EntityContext item = uri == null ? null : contexts.get(uri.toLowerCase());
    EntityContext parent = getParent();
    return item == null && inherit && parent != null ? parent.findContext(uri, true) : item;
  }

  /** Adds an item under this one by its name; inherit makes this item its parent, so it sees this one's values. */
  public void addContext(EntityContext item, boolean inherit) throws ConfigException {
    if (item.getName() == null || item.getName().length() == 0) {
      throw new ConfigException("rsb:item", "An item added to another must have a name.");
    }
    contexts.put(item.getName().toLowerCase(), item);
    if (inherit) {
      item.setParent(this);
    }
  }

  /** The items under this one (and, inherit, under the parents) whose names match the wildcard pattern. */
  public Vector findAll(String path, boolean inherit) {
    Vector result = new Vector();
    for (EntityContext item : contexts.values()) {
      if (StringUtil.matchesPattern(item.getName(), path)) {
        result.add(item);
      }
    }
    EntityContext parent = getParent();
    if (inherit && parent != null) {
      result.addAll(parent.findAll(path, true));
    }
    return result;
  }

  /** Adds an item to the entries of this one (the records it collects, such as the items of a fetched feed). */
  public void attach(EntityContext iter) {
    entries.add(iter);
  }

  public ArrayList getEntries() {
    return entries;
  }

  /** Sets attributes from a query string: name=value pairs separated by '&', URL-encoded. */
  public void applyQueryString(String query) throws ConfigException {
    if (query == null) {
      return;
    }
    for (String pair : query.split("&")) {
      if (pair.length() == 0) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      setValue(key, value);
    }
  }

  // ---- namespaces of the prefixed attribute names (rss:title, odata:select)

  /** Declares the namespace of a prefix ("xmlns:dc" or "dc"). */
  public void declareNamespace(String qname, String uri) {
    String prefix = qname.startsWith("xmlns:") ? qname.substring(6) : qname;
    mappings.put(prefix, uri);
  }

  /** The declared prefixes and their namespaces. */
  public HashMap getMappings() {
    return mappings;
  }

  /** The namespace declared for the prefix here or in a parent, or null. */
  public String namespaceUri(String prefix) {
    String uri = (String) mappings.get(prefix);
    EntityContext parent = getParent();
    return uri == null && parent != null ? parent.namespaceUri(prefix) : uri;
  }

  /** The namespace of the prefix (here, or inherit, in a parent); an undeclared prefix is an error. */
  public String resolvePrefix(String prefix, boolean inherit) throws ConfigException {
    String uri = inherit ? namespaceUri(prefix) : (String) mappings.get(prefix);
    if (uri == null) {
      throw new ConfigException("rsb:namespace", "The namespace prefix " + prefix + " is not declared.");
    }
    return uri;
  }

  /** The prefix declared for the namespace (here or, inherit, in a parent), or null. */
  public String findPrefix(String uri, boolean inherit) {
    for (Object e : mappings.entrySet()) {
      Map.Entry m = (Map.Entry) e;
      if (m.getValue() != null && m.getValue().equals(uri)) {
        return (String) m.getKey();
      }
    }
    EntityContext parent = getParent();
    return inherit && parent != null ? parent.findPrefix(uri, true) : null;
  }

  /**
   * The parts of a prefixed name: location 0 the expanded name ({namespace}local), 1 the namespace,
   * 2 the local name. A name without prefix is its own local name, in no namespace.
   */
  public String resolveName(String name, boolean inherit, int location) throws ConfigException {
    int colon = name.indexOf(':');
    String local = colon < 0 ? name : name.substring(colon + 1);
    String uri = colon < 0 ? "" : resolvePrefix(name.substring(0, colon), inherit);
    if (location == 1) {
      return uri;
    }
    if (location == 2) {
      return local;
    }
    return uri.length() == 0 ? local : "{" + uri + "}" + local;
  }

  /** The index of a reference: n for name#n, the number of values for name#, else 1 when the attribute is set and 0 when not. */
  public int resolveIndex(String name, boolean inherit) throws ConfigException {
    int hash = name.lastIndexOf('#');
    if (hash >= 0 && hash < name.length() - 1) {
      int index = StringUtil.toInt(name.substring(hash + 1), -1);
      if (index < 1) {
        throw new ConfigException("rsb:index", "Invalid index in " + name + ".");
      }
      return index;
    }
    Vector values = getValues(hash < 0 ? name : name.substring(0, hash), inherit);
    int n = values == null ? 0 : values.size();
    return hash < 0 ? Math.min(n, 1) : n;
  }
}
