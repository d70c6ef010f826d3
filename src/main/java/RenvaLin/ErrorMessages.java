/*
 * Builds ProviderExceptions through Localizer, with a single shared instance as the message
 * source. getMessage uses the key itself as the message text and swaps in a non-empty table entry
 * only when the provider equals Localizer.JAPANESE.
 */
package RenvaLin;

import java.util.Hashtable;

public class ErrorMessages implements MessageSource {
	private static ErrorMessages INSTANCE = new ErrorMessages();
	private Hashtable<String, String> messages = new Hashtable<String, String>();
	
	private ErrorMessages() {
		messages.put("Column {0} is required", "");
		messages.put("Operator {0} not supported", "");
	}
	
	public static ProviderException error(String provider, String key, Object...args) {
		return Localizer.createException(INSTANCE, provider, key, args);
	}

	@Override
	public String getMessage(String provider, String key) {
		String message = key;
		if (provider.equals(Localizer.JAPANESE)) {
			String override = messages.get(key);
			if (!StringUtil.isEmpty(override))
				message = override;
		}    
		return message;
	}
}
