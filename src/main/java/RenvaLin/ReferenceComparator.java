/*
 * Decides whether two columns are related: their tables must match according to TableMatcher, and
 * then either column's reference must equal the other column's name, compared ignoring case.
 */
package RenvaLin;

final class ReferenceComparator {
    private TableMatcher comparator;

    public ReferenceComparator() {
        comparator = new TableMatcher();
    }

    public boolean isRelated(Column a, Column b) {
        if (!comparator.matches(a.getTable(), b.getTable())) {
            return false;
        }

        boolean result = StringUtil.equalsIgnoreCase(a.getReference(), b.getName());
        if (!result) {
            result = StringUtil.equalsIgnoreCase(b.getReference(), a.getName());
        }

        return result;
    }
}
