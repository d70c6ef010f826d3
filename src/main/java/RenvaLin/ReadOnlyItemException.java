/*
 * Provider exception carrying a fixed item code and a cannot-be-modified message.
 */
package RenvaLin;

class ReadOnlyItemException extends ProviderException {
	public ReadOnlyItemException() {
		super("rsb:item", "This item cannot be modified.");
	}
}
