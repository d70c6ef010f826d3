package RenvaLin;

class DefaultSessionConfig extends AckConfigBase {
	/**
	 * Creates a new default session configuration.
	 */
	public DefaultSessionConfig() {
		this.configure(6, 1, false);
		// This is set after configure, so it replaces any kind that configure assigned.
		this.kind = 3;
	}

}
