package RenvaLin;

/**
 * The message sink interface, used as a receiver callback.
 */

public interface MessageSink2 {

	/**
	 * Handle an information message.
	 * 
	 * @param code
	 *            The message code.
	 * @param text
	 *            The message text.
	 */
	void onInfo(int code, String text);

	/**
	 * Handle a message with an extra parameter.
	 * 
	 * @param code
	 *            The message code.
	 * @param text
	 *            The message text.
	 * @param param
	 *            The extra parameter.
	 */
	void onWarning(int code, String text, String param);

	/**
	 * Handle an event.
	 * 
	 * @param name
	 *            The event name.
	 * @param scheme
	 *            The event scheme.
	 * @param subType
	 *            The event sub-type.
	 * @param propName
	 *            The event list item.
	 */
	void onEvent(String name, String scheme, String subType, String propName);

	/**
	 * Handle a binary message.
	 * 
	 * @param name
	 *            The message name.
	 * @param scheme
	 *            The message scheme.
	 * @param subType
	 *            The message sub-type.
	 * @param data
	 *            The binary data.
	 */
	void onBinary(String name, String scheme, String subType, byte[] data);
}
