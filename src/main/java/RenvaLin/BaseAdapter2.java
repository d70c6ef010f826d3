/*
 * Package-private subclass of AlgorithmIdentifier adding no members.
 */
package RenvaLin;

class BaseAdapter2 extends AlgorithmIdentifier
{
}
