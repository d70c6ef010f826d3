/*
 * Holds one key and an untyped value in public mutable fields, with no checks.
 */
package RenvaLin;

final class KeyValuePair
{
	public String key;
	public Object value;
}
