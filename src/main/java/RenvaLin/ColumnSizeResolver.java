/*
 * Computes a column size from a metadata row. It reads the DataType, DisplaySize and
 * NumericPrecision columns when they are present, returns the precision for numeric types and the
 * display size for every other type, and reports its own result type as INTEGER through a TypeInfo
 * built once and cached.
 */
package RenvaLin;

import java.sql.Types;

class ColumnSizeResolver extends Predicate {
	private TypeInfo typeInfo;

	@Override
	public Object evaluate(AttributeContainer context, EvalRow current)
			throws Exception {

		// These defaults stay in force for any column the row lacks, so a row with no DisplaySize
		// column yields 2000.
		int type = Types.VARCHAR;
		int displaySize = 2000;
		int precision = 0;
		TableInfo2 resolver = new TableInfo2(current.getColumns());
		int index = resolver.indexOf("DataType", null);
		if (index > -1)
			type = (Integer) current.getValue(index, Types.INTEGER);

		// Text values are parsed with -1 given as the fallback; a display size of -1 makes the
		// method return null whatever the type.
		index = resolver.indexOf("DisplaySize", null);
		if (index > -1)
			displaySize = StringUtil.toInt(
					(String) current.getValue(index, Types.VARCHAR), -1);

		index = resolver.indexOf("NumericPrecision", null);
		if (index > -1)
			precision = StringUtil.toInt(
					(String) current.getValue(index, Types.VARCHAR), -1);

		// Example: DataType INTEGER, DisplaySize "11" and NumericPrecision "10" return 10; the
		// same sizes with VARCHAR return 11.
		if (displaySize > -1) {
			switch (type) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				// Numeric types report their precision
				return precision;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
				return displaySize;
			default:
				return displaySize;
			}
		}
		return null;
	}

	@Override
	public TypeInfo resolveType(AttributeContainer context) throws Exception {
		// Resolved on the first call and cached, so later calls return the same TypeInfo whatever
		// context they pass.
		if (typeInfo == null) {
			int[] rtn = TypeResolver.resolve(context.getAllAttributes(),
					Types.INTEGER, null, null, null, false);
			typeInfo = new TypeInfo(Types.INTEGER, rtn[0], rtn[1], rtn[2]);
		}
		return typeInfo;
	}
}
