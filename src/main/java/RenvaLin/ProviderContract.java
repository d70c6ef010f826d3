/*
 * An interface that adds no members and joins Evaluator and ToggleOptions into one type.
 */
package RenvaLin;

interface ProviderContract extends Evaluator, ToggleOptions {
}
