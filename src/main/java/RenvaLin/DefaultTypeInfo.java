/*
 * An AckConfigBase preset by configure(26, 1, false) with kind set to 3.
 */
package RenvaLin;

class DefaultTypeInfo extends AckConfigBase {
	public DefaultTypeInfo() {		
		this.configure(26, 1, false);
		this.kind = 3;
	}
	
	
	
}
