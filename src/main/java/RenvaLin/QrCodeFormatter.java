/*
 * Turns each record value into an HTML img tag whose source URL asks a chart service for a QR code
 * image. Optional parameters give width, height and output encoding, which default to 150, 150 and
 * UTF-8. All tags are concatenated into one string, and an empty record yields an empty string.
 */
package RenvaLin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrCodeFormatter
  implements Function
{
  @Override
  public String evaluate(String[] record, String[] parameters)
    throws ProviderException
  {
    String result = "";
    String encoding = "UTF-8";
    String width = "150";
    String height = "150";

    if (parameters.length > 0) {
      width = parameters[0];
    }

    if (parameters.length > 1) {
      height = parameters[1];
    }

    if (parameters.length > 2) {
      encoding = parameters[2];
    }

    for (int i = 0; i < record.length; i++) {
      result = result + "<img src='";
      result = result + "http://chart.apis.google.com/chart?chs=" + encodeComponent(width) + "x" + encodeComponent(height) + 
        "&cht=qr&chl=" + 
        encodeComponent(record[i]) + 
        "&choe=" + encodeComponent(encoding);
      result = result + "'>";
    }

    return result;
  }

  private static String encodeComponent(String value) {
    try {
      // String.valueOf turns null into the text "null" before URL encoding in UTF-8, which every
      // Java platform supports.
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
