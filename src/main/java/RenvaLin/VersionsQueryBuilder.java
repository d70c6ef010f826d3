package RenvaLin;

/**
 * Builds Versions queries, and creates special result set to handle the
 * capture.
 */
class VersionsQueryBuilder extends SelectBase {
    /**
     * True if versions operation should be included in output.
     */
    private boolean includeOperation;
    /**
     * True if version details should be included in output.
     */
    private boolean includeDetails;

    /**
     * Defines a new query builder.
     *
     * @param connection
     *            Oracle database connection.
     * @param includeOperation
     *            True if operation should be included.
     * @param details
     *            True if details should be included.
     */
    public VersionsQueryBuilder(SelectContext connection, boolean includeOperation, boolean details) {
        super(connection);
        this.includeOperation = includeOperation;
        this.includeDetails = details;
    }

    @Override
    public EvalRow evaluate(Row requestedSchema, FieldSpec fieldSpec) throws Exception {
        EvalRow row = super.evaluate(requestedSchema, fieldSpec);
        return new ChangeTrackingRow(row, includeOperation, includeDetails);
    }

    @Override
    protected String buildQuery(SelectBase.ChangeRef p, ColumnInfo[] cols) {
        StringBuilder b = new StringBuilder();

        b.append("SELECT versions_startscn AS \"").append("version").append("\", ");
        for (int i = 0; i < cols.length; i++) {
            b.append("\"").append(cols[i].getName()).append("\"");
            if (i < cols.length - 1)
                b.append(", ");
        }
        b.append(", ");
        b.append("CASE versions_operation when 'D' THEN 0 ELSE 1 END AS \"")
                .append("_cdatasync_active").append("\", ");
        if (includeOperation || includeDetails) {
            b.append("versions_operation AS \"").append("_cdatasync_operation").append("\", ");
        }
        b.append(
                "FROM_TZ(TO_TIMESTAMP(TO_CHAR(versions_starttime, 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT') AS \"")
                .append("_cdatasync_start").append("\"");
        b.append(" FROM ").append(p.tableName).append(" VERSIONS BETWEEN SCN ");
        b.append(p.version).append(" AND ").append(p.endVersion);
        b.append(" where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
        b.append(" (versions_operation = 'D')) ");
        b.append(" AND versions_startscn > ").append(p.version);
        return b.toString();
    }
}
