package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * This class finds the column references in a given context.
 *
 */
public final class ReferenceFinder {
    private ReferenceResolver context;

    public ReferenceFinder(ReferenceResolver context) {
        this.context = context;
    }

    public ReferenceFinder(ConnectionBase connection, Node context) {
        this.context = new ReferenceResolver(connection, context);
    }

    public Node getContext() {
        return context.getNode();
    }

    public List<ColumnFactory> listDependencies() throws Exception {
        ColumnList columns = getContext().getColumns();
        ResultCollector callback = new ResultCollector();
        for (int i = 0; i < columns.size(); i++) {
            context.resolve((Column) columns.get(i),callback);
        }

        return callback.results;
    }

    public ColumnFactory findDependency(Column col) throws Exception {
        ResultCollector callback = new ResultCollector();
        context.resolve(col,callback);
        return (callback.results.size() > 0) ? callback.results.get(0) : null;
    }

    class ResultCollector implements ReferenceVisitor {
        public final List<ColumnFactory> results = new ArrayList<ColumnFactory>();

        @Override
        public void visit(ReferenceFinder context, QualifiedName table, Column ref, ColumnInfo info) {
            ColumnFactory currInfo;
            if (ref instanceof Marker) {
                if (ref.getTableName() == null) {
                    currInfo = makeEntry(results.size(), info, null, null);
                } else {
                    currInfo = makeEntry(results.size(), info, table.getName(), null);
                }
            } else if (ref instanceof ColumnDef) {
                String aliasName = null;
                if (table != null) {
                    aliasName = (table.getAlias() == null) ? table.getName() : table.getAlias().getName();
                }
                currInfo = makeEntry(results.size(), info, aliasName, ref.getColumnName());
            } else {
                currInfo = makeEntry(results.size(), info, null, ref.getColumnName());
            }

            results.add(currInfo);
        }

        @Override
        public void visitError(ReferenceFinder context, QualifiedName table, Column ref, ConfigException e, boolean[] monitor) {
            // Errors are ignored.
        }

        private ColumnFactory makeEntry(int ordinal, ColumnInfo info, String alias, String fallback) {
            if (alias == null) {
                alias = info.getTable();
            }
            if (fallback == null) {
                fallback = info.getColumnName();
            }

            return new ColumnFactory(ordinal, info.getCatalog(), info.getSchema(), info.getTable(), alias, info.getColumnName(), fallback, info.getType(), info.getTypeName(), info.getPrecision(), info.getScale(), info.getNullability(), info
                    .getAutoIncrement(), info.getCaseSensitive(), info.getCurrency(), info.getSigned(), info.getDisplaySize(), info.getSearchable(), info.getReadOnly(), info.getWritable(), info.getDefinitelyWritable(), ColumnSupport.getAttributes(info));
        }
    }
}
