/*
 * Fixes the AckConfigBase settings and kind at construction time.
 */
package RenvaLin;

class DefaultAckConfig extends AckConfigBase{
	
	public DefaultAckConfig() {
		super.configure(10, 4, false);
		super.kind = 3;

	}

}
