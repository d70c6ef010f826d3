package RenvaLin;

import java.sql.Types;

/**
 * The driver's data type names ("string", "int", "long", "double", "decimal", "bool", "datetime",
 * "date", "time", "binary") and their java.sql.Types codes and Java classes.
 */
final class TypeResolver {
    private TypeResolver() {
    }

    /** Whether the java.sql.Types code is an integer type (TINYINT, SMALLINT, INTEGER, BIGINT). */
    public static boolean isIntegerType(int sqlType) {
        return sqlType == java.sql.Types.TINYINT || sqlType == java.sql.Types.SMALLINT
            || sqlType == java.sql.Types.INTEGER || sqlType == java.sql.Types.BIGINT;
    }

    /** Whether the java.sql.Types code is a type of numbers with a fraction (DECIMAL, NUMERIC, REAL, FLOAT, DOUBLE). */
    public static boolean isDecimalType(int sqlType) {
        return sqlType == java.sql.Types.DECIMAL || sqlType == java.sql.Types.NUMERIC || sqlType == java.sql.Types.REAL
            || sqlType == java.sql.Types.FLOAT || sqlType == java.sql.Types.DOUBLE;
    }

    /** The type name of a java.sql.Types code. */
    public static String toTypeName(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "double";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "decimal";
            case Types.BOOLEAN:
            case Types.BIT:
                return "bool";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "datetime";
            case Types.DATE:
                return "date";
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return "time";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "binary";
            default:
                return "string";
        }
    }

    /** The java.sql.Types code of a type name (also SQL names such as varchar, integer, timestamp); VARCHAR when unknown. */
    public static int fromTypeName(String typeName) {
        String t = typeName == null ? "" : typeName.trim().toLowerCase();
        int paren = t.indexOf('(');
        if (paren > 0) t = t.substring(0, paren).trim();
        switch (t) {
            case "int": case "integer": case "int32": case "smallint": case "tinyint": case "short":
                return Types.INTEGER;
            case "long": case "bigint": case "int64":
                return Types.BIGINT;
            case "double": case "float": case "real": case "number":
                return Types.DOUBLE;
            case "decimal": case "numeric": case "currency": case "money":
                return Types.DECIMAL;
            case "bool": case "boolean": case "bit":
                return Types.BOOLEAN;
            case "datetime": case "timestamp":
                return Types.TIMESTAMP;
            case "date":
                return Types.DATE;
            case "time":
                return Types.TIME;
            case "binary": case "varbinary": case "blob":
                return Types.VARBINARY;
            default:
                return Types.VARCHAR;
        }
    }

    /** The name of the Java class of the values of a java.sql.Types code (as ResultSet.getObject gives them). */
    public static String getClassName(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.DOUBLE:
            case Types.FLOAT:
                return "java.lang.Double";
            case Types.REAL:
                return "java.lang.Float";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "java.math.BigDecimal";
            case Types.BOOLEAN:
            case Types.BIT:
                return "java.lang.Boolean";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "[B";
            default:
                return "java.lang.String";
        }
    }

    /** True for the names of the driver's system tables (sys_tables, sys_tablecolumns ...). */
    public static boolean isReserved(String tableName) {
        return tableName != null && tableName.toLowerCase().startsWith("sys_");
    }

    /**
     * The precision, scale and length of a column of the given type, as {precision, scale, length}: the
     * values given, or where one is null the type's default (unless exact is set, which leaves it 0).
     */
    public static int[] resolve(Object settings, int sqlType, Integer precision, Integer scale, Integer length,
            boolean exact) {
        int p, s = 0, l;
        switch (sqlType) {
            case Types.INTEGER: p = 10; l = 4; break;
            case Types.SMALLINT: p = 5; l = 2; break;
            case Types.TINYINT: p = 3; l = 1; break;
            case Types.BIGINT: p = 19; l = 8; break;
            case Types.DOUBLE: case Types.FLOAT: p = 15; s = 15; l = 8; break;
            case Types.REAL: p = 7; s = 7; l = 4; break;
            case Types.DECIMAL: case Types.NUMERIC: p = 38; s = 18; l = 16; break;
            case Types.BOOLEAN: case Types.BIT: p = 1; l = 1; break;
            case Types.TIMESTAMP: p = 23; s = 3; l = 8; break;
            case Types.DATE: p = 10; l = 4; break;
            case Types.TIME: p = 8; l = 4; break;
            default: p = 2000; l = 2000; break;
        }
        if (exact) {
            p = 0;
            s = 0;
            l = 0;
        }
        return new int[] { precision != null ? precision : p, scale != null ? scale : s, length != null ? length : l };
    }

    /**
     * The columns of a table the engine itself serves: DUAL, one row of one column DUMMY. Another
     * name is an error.
     */
    public static ColumnInfo[] resolveColumns(String catalog, String schema, String tableName) throws ProviderException {
        if (!"dual".equalsIgnoreCase(tableName)) {
            throw new ProviderException("", Messages.format("The table [{0}] does not exist.", tableName));
        }
        return new ColumnInfo[] { new ColumnInfo(0, catalog, schema, "DUAL", "DUMMY", Types.VARCHAR, 0, 1, 1, 0,
            false, false, false, true, true, false, false, null, null, null) };
    }
}
