package RenvaLin;

/**
 * The kind of a statement node that reads or writes a range of cells of a sheet (Sheet1#A1:C9) rather than a whole table. The normalization resolves
 * the object names of such statements as it does those of queries (AbstractSheetProcessor.isValidRange).
 */
interface RangeNode {
}
