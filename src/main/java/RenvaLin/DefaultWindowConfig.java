package RenvaLin;

class DefaultWindowConfig extends AckConfigBase {
	/**
	 * Creates a new default configuration
	 */
	public DefaultWindowConfig() {
		this.configureRange(19, 4);
	}

}
