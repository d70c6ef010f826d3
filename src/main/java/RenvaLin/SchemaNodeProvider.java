/*
 * Contract for a SchemaNode that also takes listeners, binds parent parameters, finds child row
 * lists and resolves joins.
 */
package RenvaLin;

import java.util.List;

public interface SchemaNodeProvider extends SchemaNode
{
	void setListeners(List<SchemaNode> listeners);
	void bindParameter(CellRowList parent, int index) throws Exception;

	List<CellRowList> findChildren(Context node) throws Exception;
	Evaluator resolveJoin(CellRowList child, CellRowList parent, int index) throws Exception;
}
