/*
 * A list of rows whose List.get is routed to getRow, so indexing the list returns the same
 * Evaluator rows.
 */
package RenvaLin;

import java.util.List;

interface ResultRowList extends Evaluator, List {

    int getCount();
    Evaluator getRow(int i);
    void addRow(Evaluator row);
    int mergeInto(ResultRowList target, Context context);
    void setSorted(boolean sortFlag);

    @Override
    default Object get(int i) {
        return getRow(i);
    }
}
