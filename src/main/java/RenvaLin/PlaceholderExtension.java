/*
 * Adds no members; all behaviour comes from BaseExtension.
 */
package RenvaLin;

public class PlaceholderExtension extends BaseExtension {
	
}
