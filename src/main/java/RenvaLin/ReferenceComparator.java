package RenvaLin;

final class ReferenceComparator {
    private TableMatcher comparator;

    public ReferenceComparator() {
        comparator = new TableMatcher();
    }

    public boolean isRelated(Column a, Column b) {
        if (!comparator.matches(a.getTableName(), b.getTableName())) {
            return false;
        }

        boolean result = StringUtil.equalsIgnoreCase(a.getReference(), b.getColumnName());
        if (!result) {
            result = StringUtil.equalsIgnoreCase(b.getReference(), a.getColumnName());
        }

        return result;
    }
}
