package RenvaLin;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Messages of the SQL engine and the metadata layer: translates them (Japanese
 * when the language is Localizer.JAPANESE), puts arguments into their {0}
 * places and builds ProviderExceptions from them.
 */
public class Messages implements MessageSource {
	public static final Messages INSTANCE = new Messages(null);

	private static final Hashtable<String, String> japanese = new Hashtable<String, String>();

	static {
		japanese.put("Feature is not supported.", "この機能はサポートされていません。");
		japanese.put("You must iterate through the result set and check for the next row before reading from it.", "読み取る前に、結果セットを反復処理して次の行を確認する必要があります。");
		japanese.put("The provider does not allow the \"{0}\" operation.", "プロバイダーは\"{0}\"操作を許可していません。");
		japanese.put("Invalid query [{0}].", "無効なクエリー[{0}]。");
		japanese.put("Unable to get schema.", "スキーマを取得できません。");
		japanese.put("The column '{0}' was not found.", "列'{0}'が見つかりませんでした。");
		japanese.put("Index out of range: The index must be between 1 and {0}.", "インデックスが範囲外です：インデックスは1から{0}の間である必要があります。");
		japanese.put("Parameter {0} was not found in the parameter collection.", "パラメータ{0}がパラメータコレクションに見つかりませんでした。");
		japanese.put("The table [{0}] does not exist.", "テーブル[{0}]は存在しません。");
		japanese.put("Column count does not match value count.", "列数が値の数と一致しません。");
		japanese.put("The read-only data source supports only SELECT queries.", "読み取り専用のデータソースはSELECTクエリーのみをサポートします。");
		japanese.put("Batch operations are not supported.", "バッチ操作はサポートされていません。");
		japanese.put("Views cannot be inserted, updated or deleted.", "ビューに対して挿入、更新、削除を行うことはできません。");
		japanese.put("No prepared SQL statement.", "準備されたSQLステートメントがありません。");
		japanese.put("The Cache Connection property was not set.", "Cache Connectionプロパティが設定されていません。");
		japanese.put("Syntax error near [{0}]", "[{0}]付近に構文エラーがあります");
		japanese.put("[Temporary Table Mode]", "[一時テーブルモード]");
	}

	/** Language of this view; null for the language of the JVM default locale. */
	private String language;

	protected Messages(String language) {
		this.language = language;
	}

	@Override
	public String getMessage(String language, String key) {
		String message = key;
		if (Localizer.JAPANESE.equalsIgnoreCase(language) && key != null) {
			String translated = japanese.get(key);
			if (translated != null && translated.length() > 0) {
				message = translated;
			}
		}
		return message;
	}

	/**
	 * @param locale a java.util.Locale or a locale name such as "ja" or "ja_JP";
	 *               null for the JVM default locale
	 * @return the messages in the language of that locale
	 */
	public Messages forLocale(Object locale) {
		String lang = null;
		if (locale instanceof Locale) {
			lang = ((Locale) locale).getLanguage();
		} else if (locale != null) {
			lang = locale.toString().trim();
			int sep = lang.indexOf('_');
			if (sep < 0) {
				sep = lang.indexOf('-');
			}
			if (sep >= 0) {
				lang = lang.substring(0, sep);
			}
			if (lang.length() == 0) {
				lang = null;
			}
		}
		return lang == null ? INSTANCE : new Messages(lang);
	}

	/** Translates <i>key</i> into the language of this view. */
	public String getText(String key) {
		if (this.language == null) {
			return Localizer.translate(this, key);
		}
		return getMessage(this.language, key);
	}

	/** Translates a message into the current language. */
	public static String translate(String key) {
		return Localizer.translate(INSTANCE, key);
	}

	/** Translates a message and puts the arguments into its {0}, {1} ... places. */
	public static String format(String key, Object... args) {
		return Localizer.format(INSTANCE, key, args);
	}

	/**
	 * Builds the exception <i>name</i> with the translated, formatted message.
	 */
	public static ProviderException create(String name, String key, Object... args) {
		return Localizer.createException(INSTANCE, name, key, args);
	}

	/**
	 * Builds the exception <i>name</i> with the translated, formatted message and its cause.
	 */
	public static ProviderException create(String name, String key, Throwable cause, Object... args) {
		return new ProviderException(name, format(key, args), cause);
	}
}
