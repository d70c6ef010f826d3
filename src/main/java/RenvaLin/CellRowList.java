/*
 * Adds Evaluator-typed access, counting, levels and copying to a raw List. List reads such as
 * get(i) are routed to getItem(i), so they use the implementer's own lookup.
 */
package RenvaLin;

import java.util.List;

public interface CellRowList extends List {
	int valueCount();

	int index();

	Evaluator getItem(int index);

	void addItem(Evaluator child);

	void removeItem(Evaluator evaluator);

	CellRowList duplicate() throws Exception;

	void appendAll(CellRowList rs);

	int getCount();

	void setLevel(int l);

	@Override
	default Object get(int i) {
		return getItem(i);
	};
}
