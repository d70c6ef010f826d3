/*
 * Visitor that rewrites table names in the TABLE clause. It fills in a default catalog and schema,
 * drops the parts whose match flag is cleared, and cuts names to a maximum length. A name is
 * replaced through rename only when some part changes, compared ignoring case. It also rewrites
 * the arguments of function calls in columns and puts the rewritten list back.
 */
package RenvaLin;

public final class TableNameRewriter extends ExpressionVisitor {
    private int maxLength = -1;
    /**
     * Bit 0x04 keeps the catalog and 0x02 keeps the schema; a cleared bit makes that part null.
     */
    private int matchFlags = 0x07;
    private String defaultSchema = null;
    private String defaultCatalog = null;

    /** The most characters a table name keeps; longer ones are cut (0 or less: any). */
    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setMatchFlags(int flags) {
        matchFlags = flags;
    }

    public void setDefaultCatalog(String catalog) {
        defaultCatalog = catalog;
    }

    public void setDefaultSchema(String schema) {
        defaultSchema = schema;
    }

    @Override
    protected QualifiedName visitTable(QualifiedName qtn) throws Exception {
        if (clause == SqlClause.TABLE) {
            String oldCatalog = qtn.getCatalog();
            String catalog = null;
            if ((matchFlags & 0x04) > 0) {
                // With the catalog bit set, a missing catalog takes the default. For example,
                // flags 0x02 turn main.dbo.t into dbo.t with no catalog.
                catalog = oldCatalog;
                if (catalog == null)
                    catalog = defaultCatalog;
            }

            String oldSchema = qtn.getSchema();
            String schema = null;
            if ((matchFlags & 0x02) > 0) {
                schema = oldSchema;
                if (schema == null)
                    schema = defaultSchema;
            }

            String oldName = qtn.getTable();
            String name = oldName;
            // A maxLength of 0 or less leaves names whole; maxLength 5 turns customers into custo.
            if (maxLength > 0 && name != null) {
                if (name.length() > maxLength)
                    name = name.substring(0, maxLength);
            }

            boolean renamed = false;
            // Because the comparison ignores case, a change that only alters case is not applied.
            if (!StringUtil.equalsIgnoreCase(oldCatalog, catalog) ||
                !StringUtil.equalsIgnoreCase(oldSchema, schema) ||
                !StringUtil.equalsIgnoreCase(oldName, name)) {
                renamed = true;
            }

            if (renamed) {
                qtn = qtn.rename(catalog, schema, name);
            }
        }

        return super.visitTable(qtn);
    }

    @Override
    protected Column visitColumn(Column cInfo) throws Exception {
        if (cInfo instanceof FunctionCall) {
            // Arguments are rewritten on a cloned list and copied back into the call only when
            // rewrite reports a change.
            ColumnList<Expression2> arglist = (ColumnList<Expression2>) ((FunctionCall) cInfo).getArguments().clone();
            if (rewrite(arglist))
                { ((FunctionCall) cInfo).getArguments().clear(); ((FunctionCall) cInfo).getArguments().addAll(arglist); }
        }
        cInfo = super.visitColumn(cInfo);
        return cInfo;
    }
}
