/*
 * SQL dialect whose merge is an INSERT ... SELECT with ON DUPLICATE KEY UPDATE.
 */
package RenvaLin;

import java.util.List;

class SingleStoreDialect extends SqlDialect {
    /** SingleStore writes names in backticks, as MySQL does. */
    public SingleStoreDialect() {
        super("SingleStore", "cdata.jdbc.singlestore.SingleStoreDriver", "`%s`");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.singlestore.SingleStoreDriver";
    }

    @Override
    protected SqlDialect copy() {
        return new SingleStoreDialect();
    }

    /**
     * keyColumns holds indexes into allColumns. Key columns are left out of the update list and
     * every other column is set from VALUES(), so columns a, b, c with key index 0 give
     * b=VALUES(b),c=VALUES(c), each name passed through quoteIdentifier.
     */
    @Override
    public String buildMerge(String fullName, String shortName, List<String> allColumns, int[] keyColumns)
            throws Exception {
        StringBuilder aSQLBuff = new StringBuilder();

        for (int i = 0; i < allColumns.size(); i++) {
            String colName = allColumns.get(i);
            boolean bIsKey = false;
            for (int j = 0; j < keyColumns.length; j++) {
                if (i == keyColumns[j]) {
                    bIsKey = true;
                    break;
                }
            }
            if (!bIsKey) {
                if (aSQLBuff.length() > 0)
                    aSQLBuff.append(",");
                aSQLBuff.append(quoteIdentifier(colName) + "=" + "VALUES(" + quoteIdentifier(colName) + ")");
            }
        }

        // shortName is aliased as B and copied with SELECT *, so its column order has to match
        // that of fullName.
        return "INSERT INTO " + fullName + " SELECT * FROM " + shortName + " AS B ON DUPLICATE KEY UPDATE "
                + aSQLBuff.toString();
    }
}
