/*
 * Aggregates key/value pairs into one map per output node. The state built by createState starts a
 * node with an empty MapValue when pos is at or past the row size. accumulate then appends each
 * pair's value to a MapEntryList stored under the key's chainable form, so a repeated key collects
 * all its values instead of replacing them.
 */
package RenvaLin;

import java.util.List;

class MapPutEvaluator extends AggregateEvaluator
{
	public MapPutEvaluator(FunctionCall qctx, NodeEvaluator evaluator)
	{
		super(qctx, evaluator);
	}
	
    @Override
    protected EvaluatorState createState(ToggleOptions header, Context ctx) throws Exception
    {
        return new MapPutEvaluatorState(header.getHeader(-1,1), ctx);
    }
    
    class MapPutEvaluatorState extends EvaluatorState
    {
        public MapPutEvaluatorState(ColumnInfo header, Context ctx)
        {
            super(header, ctx);
        }        
        
        @Override
        public OutputNode createNode(CellRowList row_, int pos, boolean done_)
        {
            OutputNode node = super.createNode(row_, pos, done_);
            // Only a node whose position is at or beyond the row's end gets a fresh map; any other
            // node keeps the value from super.createNode.
            if((row_.size() <= pos)) {
                node.setValue(new MapValue(getColumn()));
            }
            
            return node;         
        }
            
        @Override
        public Item accumulate(
        		OutputNode node, 
        		Item arg,
                List<Item> args_, 
                int argN, 
                boolean done_, 
                int toggleCount
        ) throws Exception {
            // The argument must be an ItemPair holding the key at index 0 and the value at index
            // 1, and any other Item fails the cast.
            ItemPair pair = (ItemPair) arg;
            Item key = pair.get(0);
            Item value = pair.get(1);
            Chainable keyChain = KeyUtil2.toChainable(key);            
            MapValue map = (MapValue) node.getValue();            
            MapEntry mapNode = map.get(keyChain);
            
            // The first occurrence of a key creates its list; later occurrences reuse the same
            // list.
            if(mapNode == null) {
                mapNode = new MapEntryList(0, true, keyChain);
                map.put(keyChain, mapNode);
            }
            
            mapNode.add(value);            
            
            // The same node is returned, with its map changed in place.
            return node;
        }
    }
}
