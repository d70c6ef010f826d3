package RenvaLin;

class DefaultWindowConfig extends AckConfigBase {
	/**
	 * Creates a new default configuration
	 */
	public DefaultWindowConfig() {
		// This uses the two-argument configure, unlike the session configuration.
		this.configure(19, 4);
	}

}
