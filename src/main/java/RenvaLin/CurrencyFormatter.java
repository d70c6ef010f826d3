/*
 * Formats a numeric string as a US currency amount, with the number of fraction digits taken from
 * the first parameter. For example, "1234.5" with parameter "2" gives "$1,234.50".
 */
package RenvaLin;

import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyFormatter extends AbstractFunction implements Function {

  @Override
  public String evaluate(String value, String[] param) throws ProviderException {
    int decimalPlaces = 2;

    // A missing or unparsable parameter keeps two fraction digits, and an unparsable value formats
    // as 0.0.
    if (param != null && param.length > 0)
      decimalPlaces = StringUtil.toInt(param[0], 2);

    double valueDouble = StringUtil.toDouble(value, 0.0);

    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
    // A negative digit count skips both setters, so the US currency formatter keeps its own
    // fraction-digit settings.
    if (decimalPlaces >= 0) {
      format.setMaximumFractionDigits(decimalPlaces);
      format.setMinimumFractionDigits(decimalPlaces);
    }

    return format.format(valueDouble);
  }

}
