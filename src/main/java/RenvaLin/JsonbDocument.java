package RenvaLin;

import java.nio.charset.Charset;
import java.util.Base64;

/** A MySQL binary JSON document read into JSON text: its root value and the charset of its strings. */
class JsonbDocument {
  private final JsonbValue root;
  private final Charset charset;

  public JsonbDocument(JsonbValue root, String encoding) {
    this.root = root;
    this.charset = Charset.forName(StringUtil.isEmpty(encoding) ? "UTF-8" : encoding);
  }

  public JsonbValue getRoot() {
    return root;
  }

  /** Appends the document as JSON text, written as MySQL writes it (", " and ": " separators). */
  public static void appendJson(StringBuilder sb, JsonbDocument document) throws Exception {
    document.append(sb, document.root);
  }

  private void append(StringBuilder sb, JsonbValue value) throws Exception {
    switch (value.getType()) {
      case OBJECT:
        sb.append('{');
        for (int i = 0; i < value.getCount(); i++) {
          if (i > 0) {
            sb.append(", ");
          }
          appendString(sb, value.getKey(i, charset));
          sb.append(": ");
          append(sb, value.getElement(i));
        }
        sb.append('}');
        break;
      case ARRAY:
        sb.append('[');
        for (int i = 0; i < value.getCount(); i++) {
          if (i > 0) {
            sb.append(", ");
          }
          append(sb, value.getElement(i));
        }
        sb.append(']');
        break;
      case LITERAL_NULL:
        sb.append("null");
        break;
      case LITERAL_TRUE:
        sb.append("true");
        break;
      case LITERAL_FALSE:
        sb.append("false");
        break;
      case INT:
      case UINT:
        sb.append(value.getNumberText());
        break;
      case DOUBLE: {
        double d = value.getDouble();
        sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) + ".0" : String.valueOf(d));
        break;
      }
      case STRING:
        appendString(sb, value.getString(charset));
        break;
      default: {
        String text = value.getOpaqueText();
        if (text == null) {
          appendString(sb, "base64:type" + value.getOpaqueType() + ":" + Base64.getEncoder().encodeToString(value.getBytes()));
        } else if (value.getOpaqueType() == 246) {
          sb.append(text);
        } else {
          appendString(sb, text);
        }
      }
    }
  }

  private static void appendString(StringBuilder sb, String s) {
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\b':
          sb.append("\\b");
          break;
        case '\f':
          sb.append("\\f");
          break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    sb.append('"');
  }
}
