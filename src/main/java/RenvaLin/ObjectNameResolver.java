/*
 * Resolves object names in the nodes it accepts, namely valid tables and valid ranges, by running
 * a new name-resolving walker over each against the target.
 */
package RenvaLin;

import java.util.List;

/**
 * Accepts sources, and resolves their object names.
 */
final class ObjectNameResolver extends AbstractSheetProcessor
{
	public ObjectNameResolver(Context2 context, List<Exception> errors)
	{
		super(NormalizationOption.ResolveObjectNames, 
			context, errors);
	}

	@Override
	protected void handle(Node node)
	{
		(new NameResolver(null, errors)).walk(node, target);
	}

	@Override
	protected boolean accepts(Node node)
	{
		return isValidTable(node) || isValidRange(node);
	}
}
