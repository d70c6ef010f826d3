package RenvaLin;

import java.util.List;

/**
 * If a SELECT DISTINCT is used, and one of the columns in the data is
 * unique, then no duplicate rows will exist, so the DISTINCT token in
 * the AST can be removed.
 */
final class DistinctUniqueRemover extends AbstractSheetProcessor
{
    
    /**
     * @param errorSink a container where exceptions thrown while visiting
     *                  the tree are stored.
     */
    public DistinctUniqueRemover(Context2 evaluatorContext, List<Exception> errorSink)
    {
        super(NormalizationOption.RemoveDistinctIfColumnUnique, evaluatorContext, errorSink);                                                                                     
    }

    @Override
    protected void handle(Node treeRoot)
    {
        AccessFilterVisitor accessor = new AccessFilterVisitor(this.target);
        
        // Failures while visiting are collected in errors, not propagated, so callers must inspect
        // the error sink afterwards.
        try
        {
            treeRoot.accept(accessor);
        }
        catch(Exception e)
        {
            errors.add(e);          
        }
    }

    @Override
    protected boolean accepts(Node node)
    {
        // Only nodes that pass isValidTable are handled.
        return isValidTable(node);
    }
}
