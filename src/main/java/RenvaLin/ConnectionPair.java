package RenvaLin;

/**
 * Holds a primary and an optional secondary value with their flags.
 */
public final class ConnectionPair {
	private Expression2 primary;
	private boolean primaryEnabled;
	private Expression2 secondary;
	private boolean secondaryEnabled;
	private boolean secondaryFlag;

	public ConnectionPair(Expression2 primary, boolean primaryEnabled) {
		this.primary = primary;
		this.primaryEnabled = primaryEnabled;
	}

	public void setSecondary(Expression2 secondary, boolean enabled,
			boolean flag) {
		this.secondary = secondary;
		this.secondaryEnabled = enabled;
		this.secondaryFlag = flag;
	}

	public boolean isPrimaryEnabled() {
		return this.primaryEnabled;
	}

	public boolean isSecondaryFlag() {
		return this.secondaryFlag;
	}

	public Expression2 getSecondary() {
		return this.secondary;
	}

	public Expression2 getPrimary() {
		return this.primary;
	}

	public boolean isSecondaryEnabled() {
		return this.secondaryEnabled;
	}
}
