package RenvaLin;

/**
 * A field line of a QPACK table: name and value; its size counts 32 bytes of overhead (RFC 9204 section 3.2.1).
 */
class DynamicTableEntry {
    private final String name;
    private final String value;

    public DynamicTableEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public long getSize() {
        return StringUtil2.toBytes(name).length + StringUtil2.toBytes(value).length + 32;
    }
}
