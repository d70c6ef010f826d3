package RenvaLin;

public final class TableNameRewriter extends ExpressionVisitor {
    private int maxLength = -1;
    private int matchFlags = 0x07;
    private String defaultCatalog = null;
    private String defaultSchema = null;

    /** The most characters a table name keeps; longer ones are cut (0 or less: any). */
    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setMatchFlags(int flags) {
        matchFlags = flags;
    }

    public void setDefaultSchema(String schema) {
        defaultSchema = schema;
    }

    public void setDefaultTable(String table) {
        defaultCatalog = table;
    }

    @Override
    protected QualifiedName visitTable(QualifiedName qtn) throws Exception {
        if (clause == SqlClause.TABLE) {
            String s1 = qtn.getCatalog();
            String catalog = null;
            if ((matchFlags & 0x04) > 0) {
                catalog = s1;
                if (catalog == null)
                    catalog = defaultSchema;
            }

            String s2 = qtn.getSchema();
            String table = null;
            if ((matchFlags & 0x02) > 0) {
                table = s2;
                if (table == null)
                    table = defaultCatalog;
            }

            String s = qtn.getTable();
            String name = s;
            if (maxLength > 0 && name != null) {
                if (name.length() > maxLength)
                    name = name.substring(0, maxLength);
            }

            boolean b = false;
            if (!StringUtil.equalsIgnoreCase(s1, catalog) ||
                !StringUtil.equalsIgnoreCase(s2, table) ||
                !StringUtil.equalsIgnoreCase(s, name)) {
                b = true;
            }

            if (b) {
                qtn = qtn.rename(catalog, table, name);
            }
        }

        return super.visitTable(qtn);
    }

    @Override
    protected Column visitColumn(Column cInfo) throws Exception {
        if (cInfo instanceof QueryContext) {
            ColumnList<Expression2> arglist = (ColumnList<Expression2>) ((QueryContext) cInfo).getArguments().clone();
            if (rewrite(arglist))
                { ((QueryContext) cInfo).getArguments().clear(); ((QueryContext) cInfo).getArguments().addAll(arglist); }
        }
        cInfo = super.visitColumn(cInfo);
        return cInfo;
    }
}
