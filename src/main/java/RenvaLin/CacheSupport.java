package RenvaLin;

/**
 * The helper of a ResultCache (made when first needed): copies the rows that go in and out of
 * the cache, so that a caller who changes an array afterwards does not change the cached one.
 */
class CacheSupport {
    public Object[] copy(Object[] row) {
        return row == null ? null : row.clone();
    }
}
