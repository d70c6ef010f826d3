package RenvaLin;

/**
 * The expression of a computed column, evaluated over the rows of a group.
 */
interface NodeExpression extends Evaluable {
}
