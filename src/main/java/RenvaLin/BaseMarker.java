/*
 * Declares an empty package-private abstract class with no members.
 */
package RenvaLin;

abstract class BaseMarker
{
}
