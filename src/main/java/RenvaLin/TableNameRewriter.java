package RenvaLin;

public final class TableNameRewriter extends QueryVisitor {
    private int maxLength = -1;
    private int matchFlags = 0x07;
    private String defaultCatalog = null;
    private String defaultSchema = null;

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
                qtn = new QualifiedName(catalog, table, name,
                        qtn.hasOriginalName() ? qtn.getOriginalName() : s, qtn.getLinkedServer(), qtn.getDatabase(),
                        qtn.getOwner(), qtn.getHints(), qtn.getIndex(), qtn.getPartition());
            }
        }

        return super.visitTable(qtn);
    }

    @Override
    protected Column visitColumn(Column cInfo) throws Exception {
        if (cInfo instanceof FunctionColumn) {
            ExpressionList arglist = (ExpressionList) ((FunctionCall) cInfo.getExpression()).getArguments().clone();
            if (rewrite(new ArgumentList(arglist)))
                cInfo = new FunctionColumn(cInfo.getColumnName(), new FunctionCall(arglist));
        }
        cInfo = super.visitColumn(cInfo);
        return cInfo;
    }
}
