package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Normalizes column names in a SELECT list.
 *
 * <p>This rewriter can remove vowels (including y) from names and enforce length limits while
 * keeping the names unique per table.</p>
 */
class ColumnNameNormalizer extends ExpressionVisitor {

    /**
     * String.replace is case-sensitive, so both cases are listed.
     */
    private static final String[] VOWELS = new String[] {"a", "e", "i", "o", "u", "y",
            "A", "E", "I", "O", "U", "Y"};

    private boolean removeVowels;
    private int maxLength;
    /**
     * The key is the normalized "table[alias]" and the value is the new name. The same column
     * always gets the same name, and stored values are what conflicts are checked against. Entries
     * persist for the life of the instance.
     */
    private Hashtable<String, String> usedNames = new Hashtable<String, String>();
    /** The statement whose select list is renamed (the outermost one rewritten). */
    private Node root;

    /**
     * Default constructor.
     *
     * @throws ProviderException Creation failed.
     */
    public ColumnNameNormalizer() throws ProviderException {
        super();
    }

    /**
     * Determines the length of the new column name. -1 means do not truncate.
     *
     * @param length int
     */
    public void setMaxLength(int length) {
        maxLength = length;
    }

    /**
     * Determines if remove vowel from column name or not.
     *
     * @param remove boolean
     */
    public void setRemoveVowels(boolean remove) {
        removeVowels = remove;
    }

    /**
     * Gives column definitions their normalized names and rebuilds filter columns whose cloned state matches.
     *
     * @param column the column to rewrite
     * @return the rewritten column
     * @throws Exception Failed to rewrite.
     */
    @Override
    protected Column visitColumn(Column column) throws Exception {
        // Only column definitions in the select list of the root statement are renamed. A subquery
        // column is handled by running the rewrite on a copy.
        if (column instanceof ColumnDef && getStatement() == root && clause == SqlClause.COLUMNS) {
            QualifiedName qn = column.getTable();
            qn = ownerOf(qn);
            String colName = column.getAlias();
            // For example, table "orders" and alias "cust_id" give the key
            // normalize("orders[cust_id]").
            String colKey = StringUtil.normalize(qn.getTable() + "[" + colName
                    + "]");

            if (usedNames.containsKey(colKey)) {
                colName = usedNames.get(colKey);
            } else {
                colName = normalize(usedNames, qn, colName, maxLength, removeVowels);
                usedNames.put(colKey, colName);
            }

            // The same object comes back when the name is unchanged.
            if (colName.equals(column.getAlias())) {
                return column;
            } else {
                return new ColumnDef(column.getTable(), column.getName(),
                        colName);
            }
        } else if (column instanceof ExpressionColumn && column.getExpression() instanceof SubqueryExpression) {
            AbstractBlockState state = (AbstractBlockState) ((SubqueryExpression) column.getExpression()).getQuery().clone();
            ArgumentList args = new ArgumentList(state);
            // A new column is built only when the rewrite reports a change.
            if (rewrite(args)) {
                return new ExpressionColumn(new SubqueryExpression(state, false), column.getAlias());
            }
            return column;
        }
        return super.visitColumn(column);
    }

    @Override
    protected void rewriteNode(Node node) throws Exception {
        // The first node rewritten becomes root. Nested rewrites keep it, so only that statement's
        // columns are renamed.
        if (root == null) {
            root = node;
        }
        super.rewriteNode(node);
    }

    /** The table of the statement the column reference's table names (by name or alias), or its first table. */
    private QualifiedName ownerOf(QualifiedName qn) {
        QualifiedName owner = qn == null ? getDefaultTable() : getStatement().findTable(qn.getTable());
        // Never returns null; it falls back to the reference's own name, then to an empty name.
        return owner != null ? owner : qn != null ? qn : new QualifiedName("");
    }

    /**
     * With maxLength -1 no truncation or conflict resolution happens, but vowels are still
     * removed. Example: "customer_name" with vowel removal and maxLength 8 becomes "cstmr_nm",
     * then "cstmr_n".
     */
    public static String normalize(Hashtable<String, String> usedNames, QualifiedName qn,
                                   String columnName, int maxLength, boolean removeVowels) throws Exception {
        String colName = columnName;

        if (removeVowels) {
            for (String vowel : VOWELS) {
                colName = colName.replace(vowel, "");
            }
        }

        if (maxLength != -1) {
            // The decremented value keeps one character below the limit and is also the limit
            // passed to resolveConflict. maxLength 0 or 1 therefore never truncates.
            if (--maxLength > 0 && colName.length() > maxLength) {
                colName = colName.substring(0, maxLength);
            }

            if (isConflicting(usedNames, qn, colName)) {
                colName = resolveConflict(usedNames, qn, colName, maxLength);
                if (colName == null) {
                    throw Messages.create("ColumnNameNormalizer",
                            "Cannot resolve the conflicted column [{0}]", new Object[]{columnName});
                }
            }
        }

        return colName;
    }

    /**
     * A name conflicts when, ignoring case, it matches a stored name whose key lies in the same
     * table ("table[" prefix). A null map never conflicts.
     */
    private static boolean isConflicting(Hashtable<String, String> usedNames,
                                         QualifiedName qName, String colName) {
        if (usedNames != null) {
            String key = StringUtil.normalize(qName.getTable() + "[");

            for (Enumeration e = usedNames.keys(); e.hasMoreElements(); ) {
                String colKey = (String) e.nextElement();
                String colOrigin = usedNames.get(colKey);
                if (StringUtil.equalsIgnoreCase(colName, colOrigin)) {
                    if (colKey.length() > key.length()
                            && StringUtil.equalsIgnoreCase(key, colKey.substring(0, key.length()))) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Drops the last character and tries numeric suffixes that fit the limit. "cstmr_n" with limit
     * 7 tries "cstmr_0" to "cstmr_9", then "cstmr00" to "cstmr99", and so on. Returns null once
     * the name is used up.
     */
    private static String resolveConflict(Hashtable<String, String> usedNames,
                                          QualifiedName qn, String colName, int maxLength) throws Exception {
        if (StringUtil.isEmpty(colName)) {
            return null;
        }

        String name = colName.substring(0, colName.length() - 1);
        int n = maxLength - name.length();

        for (int i = 0; (i + "").length() <= n; ++i) {
            if (!isConflicting(usedNames, qn, name + i)) {
                return name + i;
            }
        }

        return resolveConflict(usedNames, qn, name, maxLength);
    }
}
