/*
 * A UniqueSortedList of PrimaryKeyInfo whose base hooks getKey and compare delegate to keyOf and
 * compareItems. As written, keyOf returns null and compareItems ranks every pair equal, so a
 * subclass overrides both to set uniqueness and order.
 */
package RenvaLin;

public class ColumnComparator extends UniqueSortedList {
    public ColumnComparator() {
        super(new PrimaryKeyInfo[0]);
    }

    public PrimaryKeyInfo[] getItems() {
        return items.toArray(new PrimaryKeyInfo[items.size()]);
    }

    public int compareItems(PrimaryKeyInfo a, PrimaryKeyInfo b) {
        return 0;
    }

    protected String keyOf(PrimaryKeyInfo v) {
        return null; //string key of the columns you want to be unique
    }


    @Override
    protected String getKey(Object item) {
        return keyOf((PrimaryKeyInfo) item);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((PrimaryKeyInfo) o1, (PrimaryKeyInfo) o2);
    }
}
