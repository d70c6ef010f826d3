/*
 * Supplies Japanese text for the provider's English message keys, looked up by exact key. A single
 * shared instance is built eagerly with all entries. getMessage returns the stored text only for
 * the Japanese locale and otherwise returns the key. createError hands this instance to Localizer
 * to build a localized exception.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * Japanese translations of the message strings.
 */
public class JapaneseMessages implements MessageSource
{
	/**
	 * Eagerly built shared instance that createError passes to Localizer.
	 */
	public static JapaneseMessages instance = new JapaneseMessages();

	private Hashtable<String, String> messages = null;

	protected JapaneseMessages()
	{
		// Keys are English messages with {0}-style placeholders, and the translated entries keep
		// the same placeholders.
		this.messages = new Hashtable<>();
		this.messages.put("You must specify a sheet", "シートを指定する必要があります");
		this.messages.put("The RowId [{0}] is invalid.", "無効なRowID[{0}]が見つかりました。");
		this.messages.put("This Excel file version is not supported.", "このバージョンのファイルはサポートされていません。");
		this.messages.put("The handle was not specified.", "接続IDを指定する必要があります。");
		this.messages.put("No cells specified", "\"excelUpdateRow\"で属性\"cell#\"が必要です。");
		this.messages.put("The cells and values must match.", "セルと値が一致する必要があります。");
		this.messages.put("Sheet is invalid: {0}", "シートは無効です：{0}");
		this.messages.put("The cell name cannot be null", "セル名をnullにすることはできません");
		this.messages.put("File exists and overwrite was set to false.", "ファイルが存在し、上書きがfalseに設定されました。");
		this.messages.put("The row count to delete from the document was not a positive integer.", "ドキュメントから削除する行数には、正の値を指定する必要があります。");
		this.messages.put("Enable SupportEnhancedSQL to support queries.", "クエリーをサポートするには、SupportEnhancedSQLを有効にしてください。");
		this.messages.put("The operation to execute was not specified.", "executeOperationに対して操作が指定されていませんでした。");
		this.messages.put("The operation [{0}] is not supported.", "操作[{0}]はサポートされていません。");
		this.messages.put("You must specify an Excel file: Set the URI property to an .xlsx file or .xlsm file.", "接続するExcelファイルを指定する必要があります。");
		this.messages.put("Test connection failed: {0}", "接続テストに失敗しました:{0}");


		// Empty text counts as no translation, so these keys come back in English unchanged.
		this.messages.put("The stream data could not be modified", "");
		this.messages.put("The creating ExcelDoc action failed", "");
		this.messages.put("The retrieving columns operation failed.", "");
		this.messages.put("The open operation failed.", "");
		this.messages.put("The stream data could not be reopen.", "");
		this.messages.put("The cell[{0}:{1}] could not be accessed. Please use the Doc Mode.", "");
		this.messages.put("The \"{0}\" method is not supported.", "");
		this.messages.put("The \"{0}\" columnName is invalid.", "");
		// These entries store English text; the last one stores text that differs from its key, so
		// that key's output changes in the Japanese locale.
		this.messages.put("The selected range is out of the index.", "The selected range is out of the index.");
		this.messages.put("The \"{0}\" sheet already exists.", "The \"{0}\" sheet already exists.");
		this.messages.put("The \"{0}\" sheet does not exist", "The \"{0}\" sheet does not exist");
		this.messages.put("Error parsing {0} value [{1}].", "Error parsing {0} value [{1}].");
		this.messages.put("Downloading the excel file failed. Error: {0}", "Downloading the excel file failed. Error: {0}");
		this.messages.put("The value \"{0}\" is not supported in the URI.", "The value \"{0}\" is not supported in the ProviderExcel.");

	}

	/**
	 * Translate a string message based on the locale and key.
	 * @param locale the locale
	 * @param key the key (message)
	 * @return the message or <i>key</i> if no translation is found
	 */
	@Override
	public String getMessage(String locale, String key)
	{
		// Any locale other than Japanese returns the key as given; locale must be non-null because
		// equals is called on it.
		String message = key;
		if (locale.equals(Localizer.JAPANESE))
		{
			message = this.messages.get(key);
			// Example: "The open operation failed." is stored as empty text, so the key itself is
			// returned.
			if (StringUtil.isEmpty(message))
			{
				message = key;
			}
		}
		return message;
	}

	/**
	 * Resolves the key through this instance and passes the connection and format arguments to
	 * Localizer.
	 */
	public static ProviderException createError(String connection, String key, Object... args)
	{
		return Localizer.createException(instance, connection, key, args);
	}
}
