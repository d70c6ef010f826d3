/*
 * Describes the SQL BIGINT type, passing its type code and the name resolved from it.
 */
package RenvaLin;

class BigIntTypeInfo extends SqlTypeInfo {
	public BigIntTypeInfo() {
		super(TypeResolver.toTypeName(java.sql.Types.BIGINT), java.sql.Types.BIGINT);
	}
}
