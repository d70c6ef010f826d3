package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQL FORMAT(value, format[, culture]): a number or date as text. Numbers take the .NET standard
 * formats N, F, C, P, D, E, X and G with an optional precision (N2) or a custom pattern (#,##0.00);
 * dates take the .NET date formats (d, G, yyyy-MM-dd...). The culture (en-US, de-DE...) decides
 * separators and names; NULL for a value that is neither number nor date.
 */
public class FormatFunction extends BaseSqlFunction {
  public FormatFunction() {
    super("FORMAT", java.sql.Types.VARCHAR, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String format = converter.asString(args[1], "");
    Locale locale = args.length > 2 && !isNull(args[2])
        ? Locale.forLanguageTag(converter.asString(args[2], "en-US")) : Locale.US;
    Object value = args[0];
    if (value instanceof Date || value instanceof CalendarDate) {
      return converter.toDate(value, null).format(format, locale);
    }
    Object number = value instanceof Number ? value : TypedValueConverter.toNumber(converter.asString(value, ""));
    if (number instanceof Number) {
      return formatNumber((Number) number, format, locale);
    }
    CalendarDate date = converter.toDate(value, null);
    return date == null ? null : date.format(format, locale);
  }

  static String formatNumber(Number number, String format, Locale locale) throws ProviderException {
    BigDecimal d = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    char kind = format.length() > 0 ? Character.toUpperCase(format.charAt(0)) : 'G';
    String rest = format.length() > 1 ? format.substring(1) : "";
    boolean standard = format.length() == 0 || ("NFCPDEXG".indexOf(kind) >= 0 && rest.matches("\\d{0,2}"));
    if (!standard) {
      DecimalFormat custom = new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale));
      custom.setRoundingMode(RoundingMode.HALF_UP);
      return custom.format(d);
    }
    int precision = rest.length() > 0 ? Integer.parseInt(rest) : -1;
    switch (kind) {
      case 'N':
      case 'F': {
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setGroupingUsed(kind == 'N');
        int p = precision < 0 ? 2 : precision;
        nf.setMinimumFractionDigits(p);
        nf.setMaximumFractionDigits(p);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(d);
      }
      case 'C': {
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        int p = precision < 0 ? 2 : precision;
        nf.setMinimumFractionDigits(p);
        nf.setMaximumFractionDigits(p);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(d);
      }
      case 'P': {
        NumberFormat nf = NumberFormat.getPercentInstance(locale);
        int p = precision < 0 ? 2 : precision;
        nf.setMinimumFractionDigits(p);
        nf.setMaximumFractionDigits(p);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(d);
      }
      case 'D': {
        String digits = d.setScale(0, RoundingMode.DOWN).abs().toPlainString();
        while (digits.length() < precision) {
          digits = "0" + digits;
        }
        return d.signum() < 0 ? "-" + digits : digits;
      }
      case 'X': {
        String hex = Long.toHexString(d.longValue());
        while (hex.length() < precision) {
          hex = "0" + hex;
        }
        return format.charAt(0) == 'x' ? hex : hex.toUpperCase();
      }
      case 'E': {
        int p = precision < 0 ? 6 : precision;
        StringBuilder pattern = new StringBuilder("0");
        if (p > 0) {
          pattern.append('.');
          for (int i = 0; i < p; i++) {
            pattern.append('0');
          }
        }
        pattern.append("E000");
        DecimalFormat e = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(locale));
        String s = e.format(d);
        int at = s.indexOf('E');
        String exp = s.substring(at + 1);
        String sign = exp.startsWith("-") ? "-" : "+";
        return s.substring(0, at) + (format.charAt(0) == 'e' ? "e" : "E") + sign + (exp.startsWith("-") ? exp.substring(1) : exp);
      }
      default:
        return d.stripTrailingZeros().toPlainString().replace(".", DecimalFormatSymbols.getInstance(locale).getDecimalSeparator() + "");
    }
  }
}
