package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas a metadata reader lists, found by name ignoring case.
 */
class SchemaList {
    public List<SchemaEntry> entries = new ArrayList<SchemaEntry>();

    public SchemaList add(SchemaEntry entry) {
        entries.add(entry);
        return this;
    }

    /** The schema of the name, or null. */
    public SchemaEntry find(String name) {
        for (SchemaEntry entry : entries) {
            if (StringUtil.equalsIgnoreCase(entry.schema, name))
                return entry;
        }
        return null;
    }
}
