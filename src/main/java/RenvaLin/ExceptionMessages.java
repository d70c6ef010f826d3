/*
 * Message source that maps English message ids to display text and builds exceptions from them. A
 * single shared instance holds the table, and formatMessage and newException hand that instance to
 * Localizer. getMessage returns the table's text only for the Japanese module and otherwise
 * returns the id itself, so the English ids double as the default wording.
 */
package RenvaLin;

import java.util.Hashtable;

public class ExceptionMessages
  implements MessageSource
{
  /**
   * Shared singleton passed to Localizer by both static helpers; the protected constructor fills
   * its table once, when the class is initialized.
   */
  public static ExceptionMessages instance = new ExceptionMessages();
  /**
   * Keyed by the exact message id callers pass, so punctuation and spacing must match, for example
   * the two spaces in "{0}  For xpath = {1}.".
   */
  private Hashtable<String, String> messages = null;
  
  @Override
  public String getMessage(String module, String msgId)
  {
    // The id is the fallback text: a non-Japanese module, an id missing from the table, or an
    // empty entry all return msgId unchanged. For example, "You must set one parameter." with
    // Localizer.JAPANESE returns the Japanese sentence, and with any other module returns the
    // English id. module must be non-null, and so must msgId when the module is Japanese, because
    // equals and Hashtable.get would throw NullPointerException.
    String ret = msgId;
    if (module.equals(Localizer.JAPANESE))
    {
      String temp = messages.get(msgId);
      if (!StringUtil.isEmpty(temp)) {
        ret = temp;
      }
    }
    return ret;
  }
  
  /**
   * Fills the table; each value containing a placeholder such as {0} or {1} carries the same
   * placeholders as its key, so the arguments supplied with the id still fit the text that is
   * looked up.
   */
  protected ExceptionMessages()
  {
    messages = new Hashtable();
    // Most entries in this first group map the text to itself, so the Japanese module gets the
    // same English wording; a few, such as the parameter-range entry, change the wording slightly.
    messages.put("The parameter is not a valid value.", "The parameter is not a valid value.");
    messages.put("Convert String to Date fail.", "Convert String to Date fail.");
    messages.put("{0}  For xpath = {1}.", "{0}  For xpath = {1}.");
    messages.put("Invalid path :{0}, {1}.", "Invalid path :{0}, {1}.");
    messages.put("Invalid expression syntax {0}.", "Invalid expression syntax {0}.");
    messages.put("The value {0} is not a numeric.", "The value {0} is not a numeric.");
    messages.put("The parameters can't be null.", "The parameters can't be null.");
    messages.put("You must set {0} to {1} parameters.", "You must set {0} - {1} parameters.");
    messages.put("It doesn't support to convert the '{0}' to '{1}'.", "It doesn't support to convert the '{0}' to '{1}'.");
    // From here on, the values are Japanese translations of argument-count, argument-value and
    // date-time errors, including the argument-count message that AsciiFunction throws.
    messages.put("You must set one parameter.", "1つのパラメータを設定する必要があります。");
    messages.put("Two parameters are required.", "2つのパラメータを設定する必要があります。");
    messages.put("You must set three parameters.", "3つのパラメータを設定する必要があります。");
    messages.put("You must set four parameters.", "4つのパラメータを設定する必要があります。");
    messages.put("You must set five parameters.", "5つのパラメータを設定する必要があります。");
    messages.put("You must set seven parameters.", "7つのパラメータを設定する必要があります。");
    messages.put("Eight parameters are required.", "8つのパラメータを設定する必要があります。");
    messages.put("At least one parameter is required.", "少なくとも1つのパラメータを設定する必要があります。");
    messages.put("You must set at least two parameters.", "少なくとも2つのパラメータを設定する必要があります。");
    messages.put("You must set two parameters.", "最大で2つのパラメータを設定することができます。");
    messages.put("You can set at most three parameters.", "最大で3つのパラメータを設定することができます。");
    messages.put("You must provide a number to convert.", "変換する数値を設定する必要があります。");
    messages.put("You must specify a positive number for the length.", "長さの値に正数を設定する必要があります。");
    messages.put("You must provide a positive number for the decimal parameter.", "小数のパラメータの値に正数を設定する必要があります。");
    messages.put("You must specify an integer for the start position.", "開始位置の値に整数を指定する必要があります。");
    messages.put("You must specify an integer for the length.", "長さの値に整数を指定する必要があります。");
    messages.put("You must provide a positive number for the repeat count.", "繰り返して集計するために正数を設定する必要があります。");
    messages.put("The count value requires a positive number.", "集計する値に正数を設定する必要があります。");
    messages.put("You must provide a positive number for the characters to count.", "集計する文字の値に正数を設定する必要があります。");
    messages.put("Year is not a valid value.", "年の値が無効です。");
    messages.put("Month is not a valid value.", "月の値が無効です。");
    messages.put("Day is not a valid value.", "日付の値が無効です。");
    messages.put("The date part cannot be null.", "datepartの値をnullにすることはできません。");
    messages.put("Invalid date-time string.", "値は有効な日時文字列ではありません！");
    messages.put("TZoffset is not yet supported.", "TZoffsetはまだサポートされていません。");
    messages.put("No parameters are accepted.", "引数はありません。");
    messages.put("Invalid date-part string.", "datepartの文字列が無効です！");
    messages.put("The datefirst parameter must be an integer from 1 to 7.", "datefirstパラメータの値は、1～7間の整数値である必要があります。");
    messages.put("Hour is not a valid value.", "時間の値が無効です。");
    messages.put("Seconds is not a valid value.", "秒の値が無効です。");
    messages.put("Minutes is not a valid value.", "分の値が無効です。");
    messages.put("Fraction is not valid.", "小数部分の値が無効です。");
    messages.put("Precision parameter is not valid.", "有効桁数の値が無効です。");
    messages.put("Milliseconds are not a valid value.", "ミリ秒の値が無効です！");
    messages.put("The value for start_date is not a valid date.", "start_dateは有効な日付ではありません。");
    messages.put("The value for month_to_add must be an integer.", "month_to_addは整数値である必要があります。");
    messages.put("Value of hour does not fall into the valid range.", "Value of hour does not fall into the valid range.");
    messages.put("Value of minute does not fall into the valid range.", "Value of minute does not fall into the valid range.");
    messages.put("Value of seconds does not fall into the valid range.", "Value of seconds does not fall into the valid range.");
    messages.put("Value of precision does not fall into the valid range.", "Value of seconds does not fall into the valid range.");
    // Placeholders stay in the translated text too; here {0} stands for the value that was
    // provided.
    messages.put("The value is not a valid datetime. Provided [{0}].", "値は有効な日時文字列ではありません。[{0}]が提供されています。");
    messages.put("Year is not yet supported.", "年はまだサポートされていません。");
    messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
    messages.put("Month is not yet supported.", "月はまだサポートされていません。");
    messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
    messages.put("Week is not yet supported.", "週はまだサポートされていません。");
    messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
    messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
    messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
    messages.put("Invalid date part string [{0}],", "datepartの文字列が無効です。[{0}]。");
    messages.put("The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.", "The first parameter of function [{0}] is invalid, please make sure the first parameter is quoted.");
    
    // The remaining entries keep English values, so these messages read in English even for the
    // Japanese module.
    messages.put("Wrong interval specified.", "Wrong interval specified.");
    messages.put("Invalid dataTypes for Function NEGATE.", "Invalid dataTypes for Function NEGATE.");
    messages.put("The format '{0}' in DATE_FORMAT function is not yet supported.", "The format '{0}' in DATE_FORMAT function is not yet supported.");
    messages.put("The parameter is not a numeric.", "The parameter is not a numeric.");
    messages.put("The URI is invalid '{0}'.", "The URI is invalid '{0}'.");
    messages.put("The value '{0}' can't be cast to LONG.", "The value '{0}' can't be cast to LONG.");
    messages.put("The value '{0}' can't be cast to INTEGER.", "The value '{0}' can't be cast to INTEGER.");
    messages.put("The value '{0}' can't be cast to SHORT", "The value '{0}' can't be cast to SHORT");
    messages.put("Wrong list of parameters in the aggregate function {0}", "Wrong list of parameters in the aggregate function {0}");
    messages.put("The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TODAYS function is not reliable.");
    messages.put("The parameter is not valid for function ROW_NUMBER.", "The parameter is not valid for function ROW_NUMBER.");
    messages.put("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.", "The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.");
    messages.put("The parameter '{0}' is not supported!", "The parameter '{0}' is not supported!");
  }
  
  /**
   * Delegates the formatting of message with args to Localizer, passing the shared instance as the
   * message source.
   */
  public static String formatMessage(String message, Object... args)
  {
    return Localizer.format(instance, message, args);
  }
  
  /**
   * Returns the exception rather than throwing it, so callers write throw newException(...), as
   * AsciiFunction does with its own name as the module.
   */
  public static ProviderException newException(String module, String msgId, Object... args)
  {
    return Localizer.createException(instance, module, msgId, args);
  }
}
