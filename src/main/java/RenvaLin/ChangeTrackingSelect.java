/*
 * Builds a SQL Server change-tracking query for one table and wraps each evaluated row so that the
 * operation and deleted-row flags travel with it. buildQuery reads the changes since a version
 * from CHANGETABLE and joins each change to its commit time. It then left-joins the live table on
 * the key columns, so deleted rows still appear in the result.
 */
package RenvaLin;

class ChangeTrackingSelect extends SelectBase implements ChangeTrackingAware {

    private boolean withOperation;
    private boolean withDeleted;

    public ChangeTrackingSelect(SelectContext context, boolean withOperation, boolean withDeleted) {
        super(context);
        this.withOperation = withOperation;
        this.withDeleted = withDeleted;
    }

    /**
     * Runs the base evaluation, then wraps its row together with the two flags given to the
     * constructor.
     */
    @Override
    public EvalRow evaluate(Row row, FieldSpec spec) throws Exception {

        EvalRow base = super.evaluate(row, spec);
        return new ChangeTrackingRow(base, withOperation, withDeleted);
    }

    /**
     * Key columns come from the change side [B] because a deleted row has no match in [A]; other
     * columns come from [A] and are null for deletes. For columns id (key) and name, the select
     * list holds [B].[id] and [A].[name], and the ON clause is [A].[id] = [B].[id].
     */
    @Override
    protected String buildQuery(SelectBase.ChangeRef ref, ColumnInfo[] columns) {

        StringBuilder condition = new StringBuilder();
        StringBuilder query = new StringBuilder();
        query.append("SELECT [B].[SYS_CHANGE_VERSION] AS ").append("version").append(", ");

        for (int i = 0; i < columns.length; i++) {

            if (columns[i].isPrimaryKey()) {

                query.append("[B].[").append(columns[i].getName()).append("], ");
                if (condition.length() > 0) {
                    condition.append(" AND ");
                }
                condition.append("[A].[").append(columns[i].getName());
                condition.append("] = [B].[").append(columns[i].getName()).append("]");

            } else {
                query.append("[A].[").append(columns[i].getName()).append("], ");

            }
        }

        // The active flag is 0 for delete operations and 1 for every other operation.
        query.append("CAST ((CASE [B].[SYS_CHANGE_OPERATION] WHEN 'D' THEN 0 ELSE 1 END) AS BIT) AS ")
                .append("_cdatasync_active").append(", ");

        if (withOperation || withDeleted) {
            query.append("[B].[SYS_CHANGE_OPERATION] AS ").append("_cdatasync_operation").append(", ");
        }

        // The commit time becomes the start column, at offset zero.
        query.append("TODATETIMEOFFSET([B].[commit_time], 0) AS ").append("_cdatasync_start");
        query.append(" FROM (" +
                "SELECT * FROM CHANGETABLE(CHANGES "
        )
                .append(ref.tableName)
                .append(", ")
                .append(ref.version)
                .append(") AS [C] JOIN sys.dm_tran_commit_table AS [D] ON [C].[SYS_CHANGE_VERSION] = [D].[commit_ts]) AS [B]");
        query.append(" LEFT OUTER JOIN ").append(ref.tableName).append(" AS [A]");
        query.append(" ON ").append(condition);
        return query.toString();
    }

}
