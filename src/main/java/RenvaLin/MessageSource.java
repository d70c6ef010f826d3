package RenvaLin;

/**
 * A table of translated messages. Localizer asks it for the text of a
 * message key in the current language.
 */
public interface MessageSource {
	/**
	 * @param language the language code (Localizer.JAPANESE for Japanese)
	 * @param key the message in English, which is also its key
	 * @return the translated message, or <i>key</i> if there is no translation
	 */
	String getMessage(String language, String key);
}
