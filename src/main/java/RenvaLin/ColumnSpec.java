/*
 * Holds one column's descriptive settings plus a current value, supplying the default lazily on
 * read and building a display name that marks required columns.
 */
package RenvaLin;

class ColumnSpec {

  private String name;

  private String label;

  private boolean required = false;

  private String format;

  private Class<?> valueClass = String.class;

  private String columnName;

  private Object defaultValue;

  private Object value;

  public String getName() {
    return name;
  }


  public String getDisplayName() {
    // Uses the label when it has text, otherwise the name, and appends an asterisk for required
    // columns; e.g. a blank label, name "Id" and required true give "Id*".
    if (StringUtil.isBlank(label)) {
      return required ? name + "*" : name;
    } else {
      return required ? label + "*" : label;
    }
  }

  public String getFormat() {
    return format;
  }

  public Class<?> getValueClass() {
    return valueClass;
  }

  public String getColumnName() {
    return columnName;
  }

  public Object getValue() {
    // Copies the default into value on the first read while value is null, so the default sticks;
    // setValue(null) lets the next read restore it.
    if (value == null && defaultValue != null) {
      this.value = defaultValue;
    }

    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public boolean isRequired() {
    return required;
  }

  public ColumnSpec(String name, String label, String format,
      Class<?> valueClass, String columnName, Object defaultValue, boolean required) {
    this.name = name;
    this.label = label;
    this.format = format;
    this.valueClass = valueClass;
    this.columnName = columnName;
    this.defaultValue = defaultValue;
    this.required = required;
  }

}
