/*
 * Oracle SqlDialect. It uses ? markers and reports no LIMIT, boolean or auto-increment support. It
 * treats empty strings as null and pages SELECTs by wrapping them in a ROWNUM filter. It builds
 * MERGE upserts from a temp table and maps booleans to integers, both as SQL types and as values.
 */
package RenvaLin;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

class OracleDialect extends SqlDialect {


	private String driverClassName;

	public OracleDialect(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public OracleDialect() {
		this("oracle.jdbc.OracleDriver");
	}

	/**
	 * One OracleTypeMapper is shared by every instance.
	 */
	public static final TypeMapper typeMapper = new OracleTypeMapper();

	@Override
	public TypeMapper getTypeMapper() {
		return typeMapper;
	}

	@Override
	public String getParameterMarker() {
		return "?";
	}

	@Override
	public boolean treatsEmptyStringAsNull() {
		return true;
	}

	@Override
	public boolean supportsLimitClause() {
		return false;
	}

	@Override
	public boolean supportsBooleanType() {
		return false;
	}

	@Override
	public boolean supportsAutoIncrement() {
		return false;
	}

	@Override
	protected SqlDialect copy() {
		// The copy keeps the driver class name.
		return new OracleDialect(driverClassName);
	}

	@Override
	public String toSql(ArgumentList args) throws Exception {
		// The static buildSelect lets paging run with any quoter and mapper.
		return buildSelect(args, getIdentifierQuoter(), getTypeMapper());
	}

	// Paging is done by wrapping the query and filtering on ROWNUM
	static String buildSelect(ArgumentList args, IdentifierQuoter quoter, TypeMapper mapper)
			throws Exception {
		AbstractBlockState select = args.getStatement();
		SqlWriter gen = SqlWriter.create(mapper);
		gen.setQuoter(quoter);
		if (select != null) {
			// {0} takes the inner SQL and {1} the condition on the ROWNUM alias ROW_NUMBER, which
			// counts from 1.
			String rownumTemplate = "SELECT * FROM "
					+ "( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) "
					+ "WHERE \"ROW_NUMBER\" {1}";			
            // Limit 10 with offset 20 gives > 20 and "ROW_NUMBER" <= 30, selecting rows 21 to 30.
            if (select.getLimit() > 0 && select.getOffset() > 0) {
                String rownumBoundries = "> "
                        + select.getOffset()
                        + " and \"ROW_NUMBER\" <= "
                        + (select.getLimit() + select.getOffset());
                return StringUtil.format(rownumTemplate,
                        new String[] {
                                gen.write(args.getStatement()),
                                rownumBoundries });
            }else if (select.getLimit() > 0 || select.getOffset() > 0) {
                String rownumBoundries = "";
                // In this branch only one of the two is positive, because both positive took the
                // earlier branch. Offset 5 alone gives > 5.
                if (select.getOffset() > 0) {
                    rownumBoundries = "> "
                            + select.getOffset();
                    return StringUtil.format(rownumTemplate,
                            new String[] {
                                    gen.write(args.getStatement()),
                                    rownumBoundries });
                }
                // Limit 10 alone gives <= 10.
                if (select.getLimit() > 0) {
                    rownumBoundries = "<= "
                            + select.getLimit();
                    rownumTemplate = StringUtil.format(rownumTemplate,
                            new String[] {
                                    gen.write(args.getStatement()),
                                    rownumBoundries });
                }
                return rownumTemplate;
            }			
			
		}
		// With no limit or offset, the statement is written without wrapping.
		return gen.write(args.getStatement());
		
	}
	
	@Override
	public String getDriverClassName() {
		return this.driverClassName;
	}

	@Override
	public String buildMerge(String dest, String tmpTable, List<String> cddef, int pks[])
		throws Exception {
		StringBuilder sbCondition = new StringBuilder();
		StringBuilder sbSet = new StringBuilder();
		StringBuilder sbInsertFields = new StringBuilder();
		StringBuilder sbInsertValues = new StringBuilder();
	
		// Each column index is looked up in pks. Key columns form the ON condition and other
		// columns the SET list. Every column joins the INSERT list, with values from B.
		for(int i = 0; i < cddef.size(); i++) {
			String cd = cddef.get(i);
			if (sbInsertFields.length()>0) sbInsertFields.append(",");
			sbInsertFields.append(quoteIdentifier(cd));
			boolean isPk=false;
			for(int k = 0; k < pks.length; k++) {
				if(pks[k]==i) {
					isPk=true;
					if (sbCondition.length()>0) sbCondition.append(" AND ");
					sbCondition.append("A.").append(quoteIdentifier(cd)).append("=B.").append(quoteIdentifier(cd));
					break;
				}
			}
			if (!isPk) {
				if (sbSet.length()>0) sbSet.append(",");
				sbSet.append("A.").append(quoteIdentifier(cd)).append("=B.").append(quoteIdentifier(cd));
			}
			if (sbInsertValues.length()>0) sbInsertValues.append(",");
			sbInsertValues.append("B.").append(quoteIdentifier(cd));
		}
		
		// Columns id, name with pks {0} give MERGE INTO dest A USING tmp B ON (A.id=B.id) WHEN
		// MATCHED THEN UPDATE SET A.name=B.name WHEN NOT MATCHED THEN INSERT (id,name) VALUES
		// (B.id,B.name), with column names quoted. The UPDATE clause is dropped when every column
		// is a key. dest and tmpTable are inserted as given.
		String strSql = "MERGE INTO " +dest+ " A USING "+tmpTable+" B ON ("+sbCondition.toString()+")" +
			( sbSet.length()>0 ? " WHEN MATCHED THEN UPDATE SET " + sbSet.toString() : "" ) + 
			" WHEN NOT MATCHED THEN INSERT ("+sbInsertFields.toString()+")" + 	
			" VALUES ("+sbInsertValues.toString()+")";
		
		return strSql;
	}

	@Override
	public String getVersion() throws Exception {
		// Returns a fixed version string rather than querying the server.
		return "9.0.0";
	}

	@Override
	public Object convertValue(Object obj, int type) throws SQLException {
		// true becomes 1 and false 0, matching BOOLEAN mapped to INTEGER in mapSqlType.
		if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue() ? 1 : 0;
		
		return super.convertValue(obj, type);
	}
	
	// BOOLEAN is mapped to INTEGER
	@Override
	public int mapSqlType(int type) {
		
		switch(type) {
		case Types.BOOLEAN:
			return Types.INTEGER;
		default:
			return type;
		}
		
	}
	
	@Override
	public String formatQuery(String sql) {
		// Non-empty SQL is escaped before String.format puts it into the query template; null or
		// empty SQL is passed as is.
		if(!StringUtil.isEmpty(sql))
			sql = StringUtil.escape(sql);
		return String.format(getQueryTemplate(), sql);
	}

}
