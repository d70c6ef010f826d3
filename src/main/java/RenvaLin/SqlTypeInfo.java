package RenvaLin;

/**
 * A data type of the driver as DatabaseMetaData.getTypeInfo describes it: its name (the driver's type
 * names, TypeResolver), its java.sql.Types code, precision and how its literals are quoted.
 */
class SqlTypeInfo {
	protected final String typeName;
	protected final int sqlType;

	public SqlTypeInfo(String typeName, int sqlType) {
		this.typeName = typeName;
		this.sqlType = sqlType;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getSqlType() {
		return sqlType;
	}

	/** The largest precision: digits for numbers, characters for text and dates. */
	public int getPrecision() {
		switch (sqlType) {
		case java.sql.Types.BIGINT:
			return 19;
		case java.sql.Types.INTEGER:
			return 10;
		case java.sql.Types.DOUBLE:
			return 15;
		case java.sql.Types.BOOLEAN:
			return 1;
		case java.sql.Types.DATE:
			return 10;
		case java.sql.Types.TIME:
			return 8;
		case java.sql.Types.TIMESTAMP:
			return 23;
		case java.sql.Types.DECIMAL:
			return 38;
		default:
			return 2000;
		}
	}

	/** The quote of a literal of the type ("'" for text, dates and times), or null. */
	public String getLiteralQuote() {
		String name = TypeResolver.toTypeName(sqlType);
		return name.equals("string") || name.equals("date") || name.equals("time") || name.equals("datetime") ? "'" : null;
	}
}
