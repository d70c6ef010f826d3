/*
 * Three states, declared in the order Empty, Partial, Full.
 */
package RenvaLin;

enum FillState
{
	Empty, Partial, Full
}
