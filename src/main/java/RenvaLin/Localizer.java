package RenvaLin;

import java.util.Locale;

/**
 * Translates and formats messages of a MessageSource in the language of the
 * JVM default locale, and builds ProviderExceptions from them.
 */
public class Localizer {
	/** Language code of the Japanese translations. */
	public static final String JAPANESE = "ja";

	private Localizer() {
	}

	/**
	 * @return the language the messages are shown in: the language of the
	 *         JVM default locale ("ja" for Japanese)
	 */
	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		return lang == null ? "" : lang;
	}

	public static boolean isJapanese() {
		return JAPANESE.equalsIgnoreCase(getLanguage());
	}

	/**
	 * Translates <i>key</i> with the source; the key itself when the source
	 * has no translation.
	 */
	public static String translate(MessageSource source, String key) {
		if (source == null || key == null) {
			return key;
		}
		String text = source.getMessage(getLanguage(), key);
		return (text == null || text.length() == 0) ? key : text;
	}

	/**
	 * Translates <i>key</i> and puts the arguments in its {0}, {1} ... places.
	 */
	public static String format(MessageSource source, String key, Object... args) {
		return formatText(translate(source, key), args);
	}

	/**
	 * Replaces each {n} in the text by the n-th argument. Places without an
	 * argument stay as they are; quotes are plain text (unlike MessageFormat).
	 */
	public static String formatText(String text, Object... args) {
		if (text == null || args == null || args.length == 0 || text.indexOf('{') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (c == '{') {
				int j = i + 1;
				while (j < n && Character.isDigit(text.charAt(j))) {
					j++;
				}
				if (j > i + 1 && j < n && text.charAt(j) == '}' && j - i <= 10) {
					int index = Integer.parseInt(text.substring(i + 1, j));
					if (index < args.length) {
						sb.append(String.valueOf(args[index]));
						i = j + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Builds the exception <i>name</i> with the translated, formatted message.
	 */
	public static ProviderException createException(MessageSource source, String name, String key, Object... args) {
		return new ProviderException(name, format(source, key, args));
	}
}
