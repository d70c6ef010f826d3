package RenvaLin;

/**
 * The kind of a statement node that reads or writes every table a name pattern matches (a
 * wildcard such as Sheet*), whose columns are known only once the tables are. The normalization
 * resolves the object names of such statements as it does those of queries
 * (AbstractSheetProcessor.isValidRange).
 */
interface WildcardNode {
}
