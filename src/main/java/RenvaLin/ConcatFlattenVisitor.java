package RenvaLin;

import java.util.List;

/**
 * Implementation of a concat-flatten visitor.
 */
final class ConcatFlattenVisitor extends AbstractSheetProcessor {

	/**
	 * Constructor.
	 * @param ctx the context.
	 * @param errors Used to track errors.
	 */
	public ConcatFlattenVisitor(Context2 ctx, List<Exception> errors) {
		// Registers this visitor under the ConcatFlatten option.
		super(NormalizationOption.ConcatFlatten, ctx, errors);
	}

	/**
	 * Handle a 'concat-flatten' node with an assumed 'valid' config.
	 * @param node
	 */
	@Override
	protected void handle(Node node) {
		// A new flattener is created for each node. The node is cast, so every accepted node must
		// be an AbstractBlockState.
		new ConcatFlattener(null, errors).walk((AbstractBlockState)node, target);
	}

	/**
	 * Only accept nodes that are table nodes.
	 * @param node
	 */
	@Override
	protected boolean accepts(Node node) {
		// handle is only reached for nodes that pass this table check.
		return isValidTable(node);
	}

}
