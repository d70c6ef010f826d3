/*
 * Collects what the columns of a node depend on by handing each column to a ReferenceResolver
 * together with a visitor that turns every reported reference into a ColumnFactory.
 * listDependencies does this for all columns of the resolver's node and returns the entries in
 * visit order; findDependency resolves one column and keeps only the first entry. The visitor
 * drops resolution errors, so a column that fails simply adds nothing.
 */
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
        // Returns null when the resolver reported no reference for the column.
        return (callback.results.size() > 0) ? callback.results.get(0) : null;
    }

    class ResultCollector implements ReferenceVisitor {
        public final List<ColumnFactory> results = new ArrayList<ColumnFactory>();

        /**
         * Each entry's ordinal is the current list size, so entries are numbered 0, 1, 2 in the
         * order the resolver visits them.
         */
        @Override
        public void visit(ReferenceFinder context, QualifiedName table, Column ref, ColumnInfo info) {
            ColumnFactory currInfo;
            if (ref instanceof TableReference) {
                if (ref.getTable() == null) {
                    currInfo = makeEntry(results.size(), info, null, null);
                } else {
                    currInfo = makeEntry(results.size(), info, table.getTable(), null);
                }
            } else if (ref instanceof ColumnDef) {
                // For a column definition the alias of the qualified name wins over its table
                // name; with no qualified name the alias stays null and makeEntry falls back.
                String aliasName = null;
                if (table != null) {
                    aliasName = (table.getAlias() == null) ? table.getTable() : table.getAlias();
                }
                currInfo = makeEntry(results.size(), info, aliasName, ref.getName());
            } else {
                currInfo = makeEntry(results.size(), info, null, ref.getName());
            }

            results.add(currInfo);
        }

        @Override
        public void visitError(ReferenceFinder context, QualifiedName table, Column ref, ConfigException e, boolean[] monitor) {
            // Errors are ignored.
        }

        /**
         * A null alias falls back to the table name from info, and a null fallback to its column
         * name, so a TableReference without a table takes both from info.
         */
        private ColumnFactory makeEntry(int ordinal, ColumnInfo info, String alias, String fallback) {
            if (alias == null) {
                alias = info.getTableName();
            }
            if (fallback == null) {
                fallback = info.getColumnName();
            }

            return ColumnFactory.from(ordinal, info.getBaseTableName(), alias, info.getColumnName(), fallback, info);
        }
    }
}
