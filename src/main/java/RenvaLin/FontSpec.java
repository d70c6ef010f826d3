/*
 * Turns a table of per-run text properties into an RTF string. Each run i reads keys with the
 * suffix _i for its text, font, charset, size, color and styles, and RtfBuilder registers fonts
 * and colors and appends the runs. The built string is cached in cachedFont, so changes to
 * properties after the first successful build are not reflected.
 */
package RenvaLin;

import java.util.Hashtable;

public class FontSpec {
  private int version;

  public FontSpec(int Version) {
    version = Version;
  }
  
  public String value = "";
  protected Hashtable properties = new Hashtable();
  protected String cachedFont = null;
  
  public String toFontString() {
    if (cachedFont == null && properties != null) {

      String numStr = null;
      int num = -1;

      if (properties.containsKey("count")) {
        numStr = (String)properties.get("count");
        num = parseInt(numStr, -1);
      }

      // With no count, or a negative one, nothing is built and null is returned; the build is
      // tried again on each call.
      if ( num >= 0 ) {
        RtfBuilder rtf = new RtfBuilder(version);

        // The bound is inclusive, so count "2" produces three runs, numbered 0 to 2.
        for ( int i = 0; i <= num; i++ ) {
          String font = null;
          
          font = getProperty(properties, "rFont_" + i, null);
          // The charset is read twice. The run receives -1 when it is missing, while addFont
          // receives 0.
          int font_charset = parseInt(getProperty(properties, "charset_" + i, null), -1);
          
          int font_index = -1;
          if ( font != null ) {
            font_index = rtf.addFont(font, 
              parseInt(getProperty(properties, "charset_" + i, null), 0));
          }

          String colorValue = null;
          int color_rgb = 0;
          
          colorValue = getProperty(properties, "color_rgb_" + i, null);
          int color_index = -1;
          if ( colorValue != null ) {
            // The hex value is masked to 24 bits and split into bytes; "FF8000" gives red 255,
            // green 128 and blue 0. Without a color, index -1 is passed on, just as it is for a
            // missing font.
            color_rgb = (int)(StringUtil.parseHex(colorValue) & 0xFFFFFF);
            color_index = rtf.addColor(
              ((color_rgb >> 16) & 0xFF), 
              ((color_rgb >> 8) & 0xFF),
              ((color_rgb) & 0xFF));
          }

          rtf.appendText(
            getProperty(properties, "t_" + i, null), 
            font_index,
            color_index, 
            font_charset, 
            parseInt(getProperty(properties, "sz_" + i, null), 0),
            parseBoolean(getProperty(properties, "b_" + i, null), false), 
            parseBoolean(getProperty(properties, "i_" + i, null), false), 
            parseBoolean(getProperty(properties, "strike_" + i, null), false), 
            parseBoolean(getProperty(properties, "outline_" + i, null), false), 
            parseBoolean(getProperty(properties, "shadow_" + i, null), false), 
            getProperty(properties, "u_" + i, null), 
            getProperty(properties, "vertAlign_" + i, null));
        }

        cachedFont = rtf.build();
      }
    }

    return cachedFont;
  }

  private String getProperty(Hashtable props, String key, String defValue) {
    if (props.containsKey(key)) return((String)props.get(key));
    return(defValue);
  }

  /**
   * Accepts TRUE or FALSE in any letter case and returns the default for null or empty input. Any
   * other text throws a RuntimeException, which aborts the whole build.
   */
  private boolean parseBoolean(String value, boolean defVal) {
    if (value == null || value.equals("")) return(defVal);
    
    if (value.toUpperCase().equals("TRUE")) return(true);
    else if (value.toUpperCase().equals("FALSE")) return(false);
    else {
      throw new RuntimeException("Error parsing boolean value [" + value + "].");
    }
  }
  
  /**
   * Malformed numbers are rethrown as an unchecked exception instead of falling back to the
   * default.
   */
  private int parseInt(String value, int defVal) {
    if (value == null || value.equals("")) return(defVal);
    
    try {
      return(Integer.parseInt(value));
    } catch (NumberFormatException e) {
      throw new RuntimeException("Error parsing long value [" + value + "].");
    }
  }
}
