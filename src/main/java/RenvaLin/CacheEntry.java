package RenvaLin;

/** A result held by a ResultCache: a copy of the row it was given. */
class CacheEntry {
    private final ResultCache cache;
    private final Object[] value;

    public CacheEntry(ResultCache cache, Object[] value) {
        this.cache = cache;
        this.value = cache.getSupport().copy(value);
    }

    /** A copy of the cached row. */
    public Object[] getValue() {
        return cache.getSupport().copy(value);
    }
}
