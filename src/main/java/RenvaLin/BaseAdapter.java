/*
 * Adds no members of its own and only exposes AlgorithmIdentifier under another package-private
 * type.
 */
package RenvaLin;

class BaseAdapter extends AlgorithmIdentifier
{
}
