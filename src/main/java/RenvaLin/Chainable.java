/*
 * Extends ResultRowList with a flag setter that returns a Chainable, so calls can chain.
 */
package RenvaLin;

interface Chainable extends ResultRowList
{
	public Chainable withFlag(boolean value);
}
