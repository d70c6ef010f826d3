package RenvaLin;

/**
 * Visits the contexts of the cells of a query (CellContext.visit): each context and then, nested,
 * those it contains.
 */
interface NodeVisitor {
  /** Visits a context; false stops the visit of the contexts it contains. */
  boolean visit(CellContext context) throws Exception;
}
