package RenvaLin;

class BigIntTypeInfo extends SqlTypeInfo {
	public BigIntTypeInfo() {
		super(sqlTypeName, java.sql.Types.BIGINT);
	}
}
