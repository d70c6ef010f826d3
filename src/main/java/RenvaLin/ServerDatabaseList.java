package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases a MySQL-protocol server serves, found by name ignoring case. As a validator it
 * gives the name of a database as the server knows it, or null for an unknown one (USE db).
 */
class ServerDatabaseList extends SchemaList implements ValueValidator {
  /** Adds the database of the connection. */
  public SchemaEntry addDatabase(String name, MetadataConnection metadata, ConnectionBase connection) {
    SchemaEntry entry = new SchemaEntry(name, connection);
    entry.metadata = metadata;
    add(entry);
    return entry;
  }

  /** The database of the name; an unknown one is the MySQL error 1049. */
  public SchemaEntry getDatabase(String name) throws ProviderException {
    SchemaEntry entry = find(name);
    if (entry == null) {
      throw new ProviderException("UnknownDatabase", Messages.format("Unknown database '{0}'", name));
    }
    return entry;
  }

  public String[] getDatabaseNames() {
    List<String> names = new ArrayList<String>();
    for (SchemaEntry e : entries) {
      names.add(e.name);
    }
    return names.toArray(new String[0]);
  }

  @Override
  public String validate(String value) {
    SchemaEntry entry = value == null ? null : find(value.trim());
    return entry == null ? null : entry.name;
  }
}
