package RenvaLin;

/**
 * The kind of a statement node that reads or writes a view (a stored query) rather than a table of the source. The normalization resolves
 * the object names of such statements as it does those of queries (AbstractSheetProcessor.isValidRange).
 */
interface ViewNode {
}
