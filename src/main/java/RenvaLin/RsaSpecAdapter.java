/*
 * An OctetStringRecord subclass with no members of its own.
 */
package RenvaLin;

class RsaSpecAdapter extends OctetStringRecord 
{
}
