package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds JSON text as it goes, putting the commas between members and items: startObject, key,
 * field(name, value), item(value), raw(json), writeField(name, value, quote), endObject... A builder
 * used without an enclosing object or array holds a list of members or items, which raw() puts
 * into another builder.
 */
public class JsonBuilder {
  private final StringBuilder sb = new StringBuilder();
  private final List<Boolean> first = new ArrayList<Boolean>();
  private boolean afterKey;
  private boolean jsonMode = true;

  public JsonBuilder() {
    first.add(Boolean.TRUE);
  }

  /** JSON mode (the default) quotes and escapes string values; off, values are written as given. */
  public void setJsonMode(boolean jsonMode) {
    this.jsonMode = jsonMode;
  }

  private void beforeValue() {
    if (afterKey) {
      afterKey = false;
      return;
    }
    int top = first.size() - 1;
    if (!first.get(top)) {
      sb.append(',');
    }
    first.set(top, Boolean.FALSE);
  }

  private String quote(String value) {
    return jsonMode ? "\"" + JsonUtil.escape(value) + "\"" : value;
  }

  public JsonBuilder startObject() {
    beforeValue();
    sb.append('{');
    first.add(Boolean.TRUE);
    return this;
  }

  public JsonBuilder endObject() {
    first.remove(first.size() - 1);
    sb.append('}');
    return this;
  }

  public JsonBuilder startArray() {
    beforeValue();
    sb.append('[');
    first.add(Boolean.TRUE);
    return this;
  }

  public JsonBuilder endArray() {
    first.remove(first.size() - 1);
    sb.append(']');
    return this;
  }

  /** The name of the next member; its value follows. */
  public JsonBuilder key(String name) {
    beforeValue();
    sb.append('"').append(JsonUtil.escape(name)).append("\":");
    afterKey = true;
    return this;
  }

  /** A member with a string value (null gives null). */
  public JsonBuilder field(String name, String value) {
    key(name);
    afterKey = false;
    sb.append(value == null ? "null" : quote(value));
    return this;
  }

  /** A member whose value is written as given (quote false: JSON text such as true, 12 or an object) or as a string. */
  public JsonBuilder writeField(String name, String value, boolean quote) {
    key(name);
    afterKey = false;
    sb.append(quote ? quote(value) : value);
    return this;
  }

  /** A string item of an array. */
  public JsonBuilder item(String value) {
    beforeValue();
    sb.append(value == null ? "null" : quote(value));
    return this;
  }

  /** JSON text put in as it is: a value, or the members or items another builder holds. */
  public JsonBuilder raw(String json) {
    if (json == null || json.length() == 0) {
      return this;
    }
    beforeValue();
    sb.append(json);
    return this;
  }

  private boolean putMembers;

  /**
   * A member of the JSON object the builder stands for, named by its path (/json/name): a
   * string, or a number or boolean written as given. toString() then gives the whole object.
   */
  public JsonBuilder put(String path, String value, FieldType type) {
    String name = path.startsWith("/json/") ? path.substring(6) : path;
    putMembers = true;
    return type == FieldType.STRING || value == null ? field(name, value) : writeField(name, value, false);
  }

  public boolean isEmpty() {
    return sb.length() == 0;
  }

  public JsonBuilder reset() {
    sb.setLength(0);
    first.clear();
    first.add(Boolean.TRUE);
    afterKey = false;
    putMembers = false;
    return this;
  }

  @Override
  public String toString() {
    return putMembers ? "{" + sb + "}" : sb.toString();
  }
}
