package RenvaLin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Name rules that the query checker and rewriters share: which SQL functions aggregate rows,
 * which refer to other rows of the result, and which table or column names are the driver's own.
 */
public class SqlNameRules {
    private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList(
            "AVG", "COUNT", "COUNT_BIG", "COUNT_DISTINCT", "MAX", "MIN", "SUM", "STDEV", "STDEVP",
            "VAR", "VARP", "GROUP_CONCAT", "STRING_AGG", "LISTAGG", "CHECKSUM_AGG", "FIRST", "LAST"));

    private static final Set<String> REFERENCES = new HashSet<String>(Arrays.asList(
            "ROW_NUMBER", "RANK", "DENSE_RANK", "NTILE", "PERCENT_RANK", "CUME_DIST", "LAG", "LEAD",
            "FIRST_VALUE", "LAST_VALUE", "NTH_VALUE"));

    /** Tells whether the function name (any case, optionally [bracketed] or "quoted") is an SQL aggregate. */
    public static boolean isAggregateFunction(String name) {
        return AGGREGATES.contains(normalize(name));
    }

    /** Tells whether the function reads other rows of the result (ranking and window functions). */
    public static boolean isReferenceFunction(String name) {
        return REFERENCES.contains(normalize(name));
    }

    /**
     * Tells whether the table is one of the driver's own sys_ tables (sys_tables, sys_keycolumns, ...),
     * which have no key columns to list.
     */
    public static boolean isSystemTable(String tableName) {
        String name = unquote(lastPart(tableName));
        return name.length() > 4 && name.regionMatches(true, 0, "sys_", 0, 4);
    }

    /** Tells whether a column name is not a plain column of the source: "*", @parameter or #temporary. */
    public static boolean isSpecialName(String name) {
        String n = unquote(name);
        return n.equals("*") || n.startsWith("@") || n.startsWith("#");
    }

    /** The temporary table (#name) that holds the rows of a batch for the table. */
    public static QualifiedName getTemporaryName(QualifiedName table) {
        String name = unquote(table == null ? "" : table.getTable());
        return new QualifiedName(name.startsWith("#") ? name : "#" + name);
    }

    /** Adds the items of the source the comparator matches (compare gives 0) to the target, in order. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void select(java.util.List source, java.util.List target, Comparator2 comparator) {
        if (source == null) {
            return;
        }
        for (Object item : source) {
            if (comparator.compare(item) == 0) {
                target.add(item);
            }
        }
    }

    private static String normalize(String name) {
        return unquote(name).toUpperCase();
    }

    private static String lastPart(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : name;
    }

    private static String unquote(String name) {
        if (name == null) {
            return "";
        }
        String n = name.trim();
        if (n.length() >= 2) {
            char first = n.charAt(0), last = n.charAt(n.length() - 1);
            if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`')) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n;
    }
}
