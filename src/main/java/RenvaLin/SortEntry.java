package RenvaLin;

/** An entry to sort: the key it sorts by and the item it stands for (a SortEntryComparator orders them). */
class SortEntry {
    private final Object key;
    private final Object value;

    public SortEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
