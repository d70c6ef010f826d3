package RenvaLin;

import java.util.List;

/**
 * This class tries to resolve all table alias
 */
final class TableAliasResolver
        extends AbstractSheetProcessor
{
    /**
     * Class constructor.
     *
     * @param context an instance of Context2
     * @param errors  a list of errors
     */
    public TableAliasResolver(
            Context2  context,
            List<Exception> errors)
    {
        super(NormalizationOption.ResolveTableAlias, context, errors);
    }

    /**
     * @see AbstractSheetProcessor#handle(Node)
     */
    @Override
	protected void handle(
            Node node)
    {
        // A fresh visitor per node, with null as its first argument, reports into the shared
        // errors list. The cast throws for any node that is not an AbstractBlockState.
        new TableAliasVisitor(null, errors).walk(
                (AbstractBlockState) node, target);
    }

    /**
     * @see AbstractSheetProcessor#accepts(Node)
     */
    @Override
	protected boolean accepts(
            Node node)
    {
        // Only nodes accepted here reach handle.
        return isValidTable(node);
    }
}
