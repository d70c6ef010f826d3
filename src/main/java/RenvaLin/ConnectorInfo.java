package RenvaLin;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The connection properties of a connector, read from its property catalogue:
 * 19 fields a property (name, display name, type, default, allowed values,
 * description, required, category, visible, flags, ...).
 */
public class ConnectorInfo {
  private static final int FIELDS = 19;
  private final String[] fields;

  public ConnectorInfo(NameListSource catalog) {
    this.fields = catalog.getNames();
  }

  public int getPropertyCount() {
    return fields.length / FIELDS;
  }

  private String field(int property, int field) {
    return fields[property * FIELDS + field];
  }

  /** The index of the property with the given name (case-insensitive), or -1. */
  public int indexOf(String name) {
    for (int i = 0; i < getPropertyCount(); i++) {
      if (field(i, 0).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public String getName(int property) {
    return field(property, 0);
  }

  public String getType(int property) {
    return field(property, 2);
  }

  public String getDefault(int property) {
    return field(property, 3);
  }

  public String getDescription(int property) {
    return field(property, 5);
  }

  public String getCategory(int property) {
    return field(property, 7);
  }

  public boolean isVisible(int property) {
    return "true".equalsIgnoreCase(field(property, 8));
  }

  /** The default value of a property, or null when the catalogue doesn't name it. */
  public String getDefault(String name) {
    int i = indexOf(name);
    return i < 0 ? null : getDefault(i);
  }

  /**
   * The visible properties as java.sql.Driver.getPropertyInfo describes them:
   * the value given in info (or the default), the description, whether it is
   * required and its allowed values.
   */
  public DriverPropertyInfo[] getPropertyInfo(Properties info) {
    List<DriverPropertyInfo> list = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < getPropertyCount(); i++) {
      if (!isVisible(i)) {
        continue;
      }
      String name = getName(i);
      String value = null;
      if (info != null) {
        for (String key : info.stringPropertyNames()) {
          if (key.equalsIgnoreCase(name)) {
            value = info.getProperty(key);
          }
        }
      }
      DriverPropertyInfo p = new DriverPropertyInfo(name, value != null ? value : getDefault(i));
      p.description = getDescription(i);
      p.required = "true".equalsIgnoreCase(field(i, 6));
      String allowed = field(i, 4);
      if (!StringUtil.isEmpty(allowed)) {
        p.choices = allowed.split(",");
      }
      list.add(p);
    }
    return list.toArray(new DriverPropertyInfo[0]);
  }
}
