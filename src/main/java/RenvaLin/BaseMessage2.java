package RenvaLin;

/**
 * Base of the B2B message components (RosettaNet and AS2-style messages): an id, config
 * settings read and set by name (config, getProperty) and the events they report.
 */
public abstract class BaseMessage2 {
	/** The empty body. */
	public static final byte[] EMPTY = new byte[0];

	private final Object id;

	protected BaseMessage2(Object id) {
		this.id = id;
	}

	public Object getId() {
		return id;
	}

	/** Reads ("Name") or sets ("Name=Value") a config setting. */
	public String config(String setting) throws CompressionException {
		return getProperty(new OptionSet(setting));
	}

	/** The settings this base knows: none; a subclass handles its own first. */
	protected String getProperty(OptionSet setting) throws CompressionException {
		throw new CompressionException(201, "Unknown config setting '" + setting.getName() + "'.");
	}

	/** An event of the message (a code and its text). */
	public void onEvent(int code, String text) {
	}
}
