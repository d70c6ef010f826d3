package RenvaLin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the queries of a request (operations, or tables defined by schema
 * files) and reads the schema files (.rsd) kept in the Location folder of the
 * connection.
 */
public class SchemaReader {
  private static final Pattern INFO = Pattern.compile("<(?:rsb|api):info\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

  private final ConnectionBase connection;
  private final String location;

  public SchemaReader(ConnectionBase connection, String location) {
    this.connection = connection;
    this.location = location != null ? location : (connection == null ? null : connection.get("Location"));
  }

  /** Runs an operation at the top of the request; the selected inputs are added to its input item. */
  public void executeTask(Connection2 origin, LicenseTask task, Hashtable select) throws ProviderException {
    applySelect(origin, select);
    origin.execute(task);
  }

  /** Runs the script of a schema file, which needs the script engine. */
  public void executeSchema(Connection2 origin, SchemaDefinition schema, Hashtable select) throws ProviderException {
    throw new ProviderException("rsb:schema", "The schema file " + schema.getPath()
        + " defines its table by script, and scripts are not supported by this connection.");
  }

  /** The schema file of the given table in the Location folder, or null. */
  public SchemaDefinition findSchema(String name) {
    File dir = getDirectory();
    if (dir == null || name == null) {
      return null;
    }
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (f.getName().equalsIgnoreCase(name + ".rsd")) {
          return new SchemaDefinition(name, f.getPath());
        }
      }
    }
    return null;
  }

  /** One item per schema file of the Location folder, with its path in rsb:fullpath. */
  public List<AttributeReader> getEntries() {
    List<AttributeReader> entries = new ArrayList<AttributeReader>();
    File dir = getDirectory();
    File[] files = dir == null ? null : dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (f.isFile() && f.getName().toLowerCase().endsWith(".rsd")) {
          AttributeReader entry = new AttributeReader();
          entry.set("rsb:fullpath", f.getName());
          entry.set("rsb:name", f.getName().substring(0, f.getName().length() - 4));
          entries.add(entry);
        }
      }
    }
    return entries;
  }

  public String resolveFullPath(String path) {
    if (path == null) {
      return null;
    }
    File f = new File(path);
    if (!f.isAbsolute() && getDirectory() != null) {
      f = new File(getDirectory(), path);
    }
    return f.getPath();
  }

  /** The info records of a schema file: one item per rsb:info element, with its attributes. */
  public List<AttributeReader> findRecords(String fullPath) throws Exception {
    List<AttributeReader> records = new ArrayList<AttributeReader>();
    String text = new String(Files.readAllBytes(new File(fullPath).toPath()), StandardCharsets.UTF_8);
    Matcher m = INFO.matcher(text);
    while (m.find()) {
      AttributeReader record = new AttributeReader();
      Matcher a = ATTRIBUTE.matcher(m.group(1));
      while (a.find()) {
        record.set(a.group(1), StringUtil.unescape(a.group(2)));
      }
      records.add(record);
    }
    return records;
  }

  private File getDirectory() {
    if (StringUtil.isEmpty(location)) {
      return null;
    }
    File dir = new File(location);
    return dir.isDirectory() ? dir : null;
  }

  private static void applySelect(Connection2 origin, Hashtable select) {
    if (select == null) {
      return;
    }
    Enumeration keys = select.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = select.get(key);
      origin.getProperties().set(String.valueOf(key), value == null ? null : String.valueOf(value));
    }
  }
}
